/*
 * Binds one platform domain record (name, host string, owning organization, application,
 * description and enabled flag) and also carries PageForm paging state for list queries. Every
 * accessor is a plain field read or write.
 */
package com.talvofen.form.sys.platforms;

import com.talvofen.core.mvc.PageForm;

/**
 * 平台域名表单
 */
public class PlatDomainForm extends PageForm {

  /**
   * Record id. It is boxed and stays null until it is bound.
   */
  private Integer id;

  /** 名称 */
  private String name;

  /** 主域名 */
  private String hosts;

  /** 所属机构号 */
  private String bankNo;

  /** 应用编码 */
  private String appId;

  /** 说明 */
  private String descript;

  /** 是否启用 */
  private Boolean isEnabled;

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

  /**
   * The host string is kept as one value; nothing here splits or checks it.
   */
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
   * A boxed Boolean, so there are three states: null when unbound, true and false.
   */
  public Boolean getIsEnabled() {
    return isEnabled;
  }

  public void setIsEnabled(Boolean isEnabled) {
    this.isEnabled = isEnabled;
  }
}
