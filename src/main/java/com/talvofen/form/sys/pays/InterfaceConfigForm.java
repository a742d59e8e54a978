/*
 * Holds an interface configuration, keyed by its code, with its name, agency code and interface
 * merchant number, plus creation and update times, on top of PageForm's paging state; accessors
 * pass values through unchanged.
 */
package com.talvofen.form.sys.pays;

import com.talvofen.core.mvc.PageForm;

import java.util.Date;

/**
 * 接口配置表单
 */
public class InterfaceConfigForm extends PageForm {

  /** 接口编码 */
  private String code;

  /** 名称 */
  private String name;

  /** 所属机构号 */
  private String agencyCode;

  /** 接口商户号 */
  private String ally;

  /**
   * Creation time; nothing here sets it, so it stays null unless a caller fills it.
   */
  private Date createTime;

  /**
   * Last update time, likewise set only by callers.
   */
  private Date updateTime;

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getAgencyCode() {
    return agencyCode;
  }

  public void setAgencyCode(String agencyCode) {
    this.agencyCode = agencyCode;
  }

  public String getAlly() {
    return ally;
  }

  public void setAlly(String ally) {
    this.ally = ally;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public Date getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(Date updateTime) {
    this.updateTime = updateTime;
  }
}
