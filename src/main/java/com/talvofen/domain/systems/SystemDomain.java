/*
 * Stores one system application as an Ebean entity: its name, its unique code, an enabled flag
 * stored as an Integer, and two timestamps. The class only holds values, and there is no version
 * field for optimistic locking.
 */
package com.talvofen.domain.systems;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 系统应用
 */
@Entity
public class SystemDomain extends Model {

  /**
   * A surrogate key; other tables refer to applications through string application codes rather
   * than this id.
   */
  @Id
  private Integer id;

  /** 应用名称 */
  private String appname;

  /** 应用编码（唯一） */
  private String appCode;

  /** 是否启用：1 是 */
  private Integer isEnabled;

  private Date createdTime;

  private Date updatedAt;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getAppname() {
    return appname;
  }

  public void setAppname(String appname) {
    this.appname = appname;
  }

  public String getAppCode() {
    return appCode;
  }

  public void setAppCode(String appCode) {
    this.appCode = appCode;
  }

  public Integer getIsEnabled() {
    return isEnabled;
  }

  /**
   * The flag is an Integer, where 1 means enabled; 0, null and any other value do not equal 1.
   */
  public void setIsEnabled(Integer isEnabled) {
    this.isEnabled = isEnabled;
  }

  public Date getCreatedTime() {
    return createdTime;
  }

  public void setCreatedTime(Date createdTime) {
    this.createdTime = createdTime;
  }

  public Date getUpdatedAt() {
    return updatedAt;
  }

  public void setUpdatedAt(Date updatedAt) {
    // No annotation maintains this time; it changes only when setUpdatedAt is called.
    this.updatedAt = updatedAt;
  }
}
