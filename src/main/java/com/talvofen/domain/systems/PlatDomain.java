/*
 * Stores one platform domain, a white-label site, as an Ebean entity. It links a host name to an
 * acceptance institution and an application code, and records an enabled flag and who created or
 * changed the row. The @Version field puts updates under optimistic locking, so a save from an
 * older copy of the row is rejected. The class has no logic beyond plain accessors.
 */
package com.talvofen.domain.systems;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Version;

/**
 * 平台域名（白标站点）
 */
@Entity
public class PlatDomain extends Model {

  /**
   * A surrogate key; lookups by host name go through hosts, not this id.
   */
  @Id
  private Integer id;

  /** 名称 */
  private String name;

  /** 主域名（唯一，登录时按 Host 头匹配） */
  private String hosts;

  /** 所属受理机构号 */
  private String bankNo;

  /** 应用编码 */
  private String appId;

  /** 描述 */
  private String descript;

  /** 是否启用 */
  private Boolean isEnabled;

  /** 创建人 */
  private String creator;

  /**
   * The creation time is kept by hand and no annotation fills it in.
   */
  private Date createdTime;

  /** 修改人 */
  private String modifyBy;

  /**
   * The change time is also kept by hand; the ORM advances only updateVersion by itself.
   */
  private Date modifyTime;

  /** 乐观锁版本 */
  @Version
  private Long updateVersion;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getHosts() {
    return hosts;
  }

  public void setHosts(String hosts) {
    this.hosts = hosts;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public String getDescript() {
    return descript;
  }

  public void setDescript(String descript) {
    this.descript = descript;
  }

  /**
   * The flag is a Boolean object, so it is null when the column is null; testing it with a plain
   * if statement in that case throws NullPointerException on unboxing.
   */
  public Boolean getIsEnabled() {
    return isEnabled;
  }

  public void setIsEnabled(Boolean isEnabled) {
    this.isEnabled = isEnabled;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public Date getCreatedTime() {
    return createdTime;
  }

  public void setCreatedTime(Date createdTime) {
    this.createdTime = createdTime;
  }

  public String getModifyBy() {
    return modifyBy;
  }

  public void setModifyBy(String modifyBy) {
    this.modifyBy = modifyBy;
  }

  public Date getModifyTime() {
    return modifyTime;
  }

  public void setModifyTime(Date modifyTime) {
    this.modifyTime = modifyTime;
  }

  /**
   * The ORM compares this value on update and increments it after a successful save.
   */
  public Long getUpdateVersion() {
    return updateVersion;
  }

  /**
   * Setting the version by hand changes the value that the next update is checked against.
   */
  public void setUpdateVersion(Long updateVersion) {
    this.updateVersion = updateVersion;
  }
}
