package com.talvofen.domain.loggs;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 操作日志（只读）
 */
@Entity
public class SystemOperationLog extends Model {

  /**
   * The class comment marks these rows read-only, but the inherited Model save() and delete()
   * would still write them.
   */
  @Id
  private Long id;

  /** 操作人 */
  private String userName;

  private Date createdTime;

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
}
