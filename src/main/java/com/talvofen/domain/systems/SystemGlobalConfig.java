/*
 * Stores one configuration parameter as an Ebean entity. It has a key, a display name, a module, a
 * value type, the value as large text, and a domain scope. The value is raw text whatever confType
 * says, so callers interpret it. The @Version field makes updates optimistic: a save from an older
 * copy of the row is rejected.
 */
package com.talvofen.domain.systems;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Version;

/**
 * 系统参数配置（domainId 0 为全局）
 */
@Entity
public class SystemGlobalConfig extends Model {

  /**
   * A surrogate key; parameters are identified by keyCode within a domain.
   */
  @Id
  private Integer id;

  /** 参数键 */
  private String keyCode;

  /** 参数名 */
  private String confName;

  /** 模块 */
  private String moduleCode;

  /** 值类型：text、json、select */
  private String confType;

  /** 参数值 */
  @Lob
  private String value;

  /** 是否回显：1 是 */
  private Integer isShow;

  /** 域 */
  private Integer domainId;

  /**
   * The time the parameter was added, kept by hand and not changed by updates.
   */
  private Date addTime;

  /**
   * The ORM compares this value on update and increments it after each successful save.
   */
  @Version
  private Long updateVersion;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getKeyCode() {
    return keyCode;
  }

  public void setKeyCode(String keyCode) {
    this.keyCode = keyCode;
  }

  public String getConfName() {
    return confName;
  }

  public void setConfName(String confName) {
    this.confName = confName;
  }

  public String getModuleCode() {
    return moduleCode;
  }

  public void setModuleCode(String moduleCode) {
    this.moduleCode = moduleCode;
  }

  public String getConfType() {
    return confType;
  }

  public void setConfType(String confType) {
    this.confType = confType;
  }

  public String getValue() {
    return value;
  }

  /**
   * The value is stored unparsed, so a value that is meant to be json is not checked for JSON
   * syntax here.
   */
  public void setValue(String value) {
    this.value = value;
  }

  public Integer getIsShow() {
    return isShow;
  }

  public void setIsShow(Integer isShow) {
    this.isShow = isShow;
  }

  public Integer getDomainId() {
    return domainId;
  }

  /**
   * 0 makes the row global; a row with domainId 5 belongs to domain 5 only.
   */
  public void setDomainId(Integer domainId) {
    this.domainId = domainId;
  }

  public Date getAddTime() {
    return addTime;
  }

  public void setAddTime(Date addTime) {
    this.addTime = addTime;
  }

  public Long getUpdateVersion() {
    return updateVersion;
  }

  public void setUpdateVersion(Long updateVersion) {
    this.updateVersion = updateVersion;
  }
}
