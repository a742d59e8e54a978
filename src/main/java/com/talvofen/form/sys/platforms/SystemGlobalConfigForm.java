/*
 * Binds one system parameter entry and also carries PageForm paging state. The entry has a key,
 * name, module, value type, value text, echo flag and owning domain. The value is always held as a
 * single string, whatever the declared type.
 */
package com.talvofen.form.sys.platforms;

import com.talvofen.core.mvc.PageForm;

/**
 * 系统参数配置表单
 */
public class SystemGlobalConfigForm extends PageForm {

  /**
   * Record id. It is boxed and stays null until it is bound.
   */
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
  private String value;

  /** 是否回显：1 是 */
  private Integer isShow;

  /** 域，0 为全局 */
  private Integer domainId;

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

  /**
   * Plain text even when confType is json or select; this class parses nothing.
   */
  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /**
   * Boxed: null when unbound. Only 1 has a meaning given by the field comment.
   */
  public Integer getIsShow() {
    return isShow;
  }

  public void setIsShow(Integer isShow) {
    this.isShow = isShow;
  }

  /**
   * Null when unbound, which differs from 0, the value the field comment gives to a global
   * parameter.
   */
  public Integer getDomainId() {
    return domainId;
  }

  public void setDomainId(Integer domainId) {
    this.domainId = domainId;
  }
}
