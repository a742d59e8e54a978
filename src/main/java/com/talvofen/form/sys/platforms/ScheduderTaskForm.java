/*
 * Binds one scheduled task definition and also carries PageForm paging state. The definition has a
 * name and group, a cron expression with its description, the executing class name, JSON
 * parameters and an enabled state. All of these are stored as bound, with no parsing or
 * validation.
 */
package com.talvofen.form.sys.platforms;

import com.talvofen.core.mvc.PageForm;

/**
 * 定时任务配置表单
 */
public class ScheduderTaskForm extends PageForm {

  /**
   * The id is a String here, unlike the Integer ids of the other forms in this package.
   */
  private String id;

  /** 任务名 */
  private String taskName;

  /** 任务组 */
  private String groupName;

  /** cron 表达式 */
  private String cronExp;

  /** cron 说明 */
  private String cronDesc;

  /** 执行类全名 */
  private String targetClass;

  /** 外部参数（JSON） */
  private String outsideParams;

  /** 启用状态 */
  private Integer useState;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getTaskName() {
    return taskName;
  }

  public void setTaskName(String taskName) {
    this.taskName = taskName;
  }

  public String getGroupName() {
    return groupName;
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  /**
   * Nothing here checks that the expression is valid cron syntax.
   */
  public String getCronExp() {
    return cronExp;
  }

  public void setCronExp(String cronExp) {
    this.cronExp = cronExp;
  }

  public String getCronDesc() {
    return cronDesc;
  }

  public void setCronDesc(String cronDesc) {
    this.cronDesc = cronDesc;
  }

  /**
   * Only the class name string is held here; nothing in this class loads or checks the class.
   */
  public String getTargetClass() {
    return targetClass;
  }

  public void setTargetClass(String targetClass) {
    this.targetClass = targetClass;
  }

  /**
   * Raw JSON text, returned unparsed.
   */
  public String getOutsideParams() {
    return outsideParams;
  }

  public void setOutsideParams(String outsideParams) {
    this.outsideParams = outsideParams;
  }

  /**
   * Boxed, so an unbound state is null rather than any particular number.
   */
  public Integer getUseState() {
    return useState;
  }

  public void setUseState(Integer useState) {
    this.useState = useState;
  }
}
