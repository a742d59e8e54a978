/*
 * Binds one page configuration entry of a platform domain and also serves as a paged query form
 * through PageForm. The entry has an id, an owning domain, descriptive text and a typed content
 * string. The accessors only store and return values: nothing here checks, defaults or parses a
 * field.
 */
package com.talvofen.form.sys.platforms;

import com.talvofen.core.mvc.PageForm;

/**
 * 域名页面配置表单
 */
public class PlatDomainCfgForm extends PageForm {

  /**
   * Record id. It is boxed, so it stays null when the request does not bind it.
   */
  private Integer id;

  /** 域名 id，0 为通用 */
  private Integer domainId;

  /** 配置编码 */
  private String confCode;

  /** 配置名称 */
  private String confName;

  /** 配置说明 */
  private String confDescript;

  /** 配置类型 */
  private String confType;

  /** 配置属性 */
  private String confProperty;

  /** 配置内容 */
  private String confContent;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * Returns null when unbound, which is a different value from 0, the domain id that the field
   * comment reserves for entries common to all domains.
   */
  public Integer getDomainId() {
    return domainId;
  }

  public void setDomainId(Integer domainId) {
    this.domainId = domainId;
  }

  public String getConfCode() {
    return confCode;
  }

  public void setConfCode(String confCode) {
    this.confCode = confCode;
  }

  public String getConfName() {
    return confName;
  }

  public void setConfName(String confName) {
    this.confName = confName;
  }

  public String getConfDescript() {
    return confDescript;
  }

  public void setConfDescript(String confDescript) {
    this.confDescript = confDescript;
  }

  public String getConfType() {
    return confType;
  }

  public void setConfType(String confType) {
    this.confType = confType;
  }

  public String getConfProperty() {
    return confProperty;
  }

  public void setConfProperty(String confProperty) {
    this.confProperty = confProperty;
  }

  /**
   * Returned exactly as bound, whatever confType says; nothing here interprets the content.
   */
  public String getConfContent() {
    return confContent;
  }

  public void setConfContent(String confContent) {
    this.confContent = confContent;
  }
}
