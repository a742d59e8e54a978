/*
 * Binds one system application record, made of an id, a display name and a code, and also carries
 * PageForm paging state.
 */
package com.talvofen.form.sys.platforms;

import com.talvofen.core.mvc.PageForm;

/**
 * 系统应用表单
 */
public class SystemDomainForm extends PageForm {

  /**
   * Record id. It is boxed and stays null until it is bound.
   */
  private Integer id;

  /** 应用名称 */
  private String appname;

  /** 应用编码 */
  private String appCode;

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
}
