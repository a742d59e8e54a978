/*
 * Stores the definition and the latest run state of one scheduled task as an Ebean entity. The
 * definition is a cron expression, the full name of the class to run, and parameters kept as JSON
 * text. runState, lastBeginTime and lastEndTime record the most recent run. There is no @Version
 * here, so concurrent saves of one row are not checked against each other.
 */
package com.talvofen.domain.systems;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 定时任务
 */
@Entity
public class SchedulerTask extends Model {

  /**
   * The key is a String with no generation annotation, so whoever creates the row has to supply
   * it.
   */
  @Id
  private String id;

  /** 任务名 */
  private String taskName;

  /** 任务组 */
  private String groupName;

  /** cron 表达式 */
  private String cronExp;

  /** cron 说明 */
  private String cronDesc;

  /** 执行类（JobExecution 实现类全名） */
  private String targetClass;

  /** 外部参数（JSON） */
  private String outsideParams;

  /** 启用状态 */
  private Integer useState;

  /** 运行状态：1 运行中，0 正常结束，2 异常结束 */
  private Integer runState;

  /**
   * The creation time is kept by hand; no annotation fills it in.
   */
  private Date createTime;

  /**
   * It is set separately from lastEndTime, and nothing here keeps the two in order, so lastEndTime
   * can be earlier than lastBeginTime.
   */
  private Date lastBeginTime;

  private Date lastEndTime;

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

  public String getCronExp() {
    return cronExp;
  }

  /**
   * The expression is stored as given; this class does not parse or check the cron syntax.
   */
  public void setCronExp(String cronExp) {
    this.cronExp = cronExp;
  }

  public String getCronDesc() {
    return cronDesc;
  }

  public void setCronDesc(String cronDesc) {
    this.cronDesc = cronDesc;
  }

  public String getTargetClass() {
    return targetClass;
  }

  /**
   * The class name is stored as text and is not checked here, so a misspelled name is saved
   * without any error.
   */
  public void setTargetClass(String targetClass) {
    this.targetClass = targetClass;
  }

  public String getOutsideParams() {
    return outsideParams;
  }

  /**
   * The JSON is kept as raw text; it is not parsed or checked when set.
   */
  public void setOutsideParams(String outsideParams) {
    this.outsideParams = outsideParams;
  }

  public Integer getUseState() {
    return useState;
  }

  public void setUseState(Integer useState) {
    this.useState = useState;
  }

  public Integer getRunState() {
    return runState;
  }

  /**
   * The value is stored as given; this setter does not check it against the run states listed on
   * the field.
   */
  public void setRunState(Integer runState) {
    this.runState = runState;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public Date getLastBeginTime() {
    return lastBeginTime;
  }

  public void setLastBeginTime(Date lastBeginTime) {
    this.lastBeginTime = lastBeginTime;
  }

  public Date getLastEndTime() {
    return lastEndTime;
  }

  public void setLastEndTime(Date lastEndTime) {
    this.lastEndTime = lastEndTime;
  }
}
