/*
 * Carries operation-log search filters, the operator name and a creation time range, on top of
 * PageForm's paging state; accessors store and return values unchanged.
 */
package com.talvofen.form.sys.loggs;

import com.talvofen.core.mvc.PageForm;

import java.util.Date;

/**
 * 操作日志查询表单
 */
public class SystemOperationLogForm extends PageForm {

  /**
   * Log row id, a Long so it can exceed the Integer range.
   */
  private Long id;

  /** 操作人 */
  private String userName;

  /** 时间起 */
  private Date createdTime;

  /** 时间止 */
  private Date lastCreated;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public Date getCreatedTime() {
    return createdTime;
  }

  public void setCreatedTime(Date createdTime) {
    this.createdTime = createdTime;
  }

  public Date getLastCreated() {
    return lastCreated;
  }

  public void setLastCreated(Date lastCreated) {
    this.lastCreated = lastCreated;
  }
}
