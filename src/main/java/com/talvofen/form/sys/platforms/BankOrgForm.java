/*
 * Holds search filters for acquiring bank institutions on top of PageForm's paging state. Some
 * fields narrow the result by value, while others exclude entries: notOrgNo drops one given number
 * and isShowCurrent drops the logged-in institution, so both can be set together.
 */
package com.talvofen.form.sys.platforms;

import com.talvofen.core.mvc.PageForm;

/**
 * 收单银行机构查询表单
 */
public class BankOrgForm extends PageForm {

  /** 机构 id（EntityInfo.id） */
  private Integer orgId;

  /** 机构号 */
  private String orgNo;

  /** 机构名称 */
  private String name;

  /** 英文前缀 */
  private String preEnName;

  /** 状态，1 时按状态过滤 */
  private Integer status;

  /** 排除的机构号 */
  private String notOrgNo;

  /** 1 表示排除当前登录机构 */
  private Integer isShowCurrent;

  /** 创建人，由登录信息填入 */
  private String creator;

  public Integer getOrgId() {
    return orgId;
  }

  public void setOrgId(Integer orgId) {
    this.orgId = orgId;
  }

  public String getOrgNo() {
    return orgNo;
  }

  public void setOrgNo(String orgNo) {
    this.orgNo = orgNo;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPreEnName() {
    return preEnName;
  }

  public void setPreEnName(String preEnName) {
    this.preEnName = preEnName;
  }

  public Integer getStatus() {
    return status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  public String getNotOrgNo() {
    return notOrgNo;
  }

  /**
   * Holds one number as a plain string; nothing here splits it into several.
   */
  public void setNotOrgNo(String notOrgNo) {
    this.notOrgNo = notOrgNo;
  }

  public Integer getIsShowCurrent() {
    return isShowCurrent;
  }

  /**
   * Values other than 1 are not rejected here.
   */
  public void setIsShowCurrent(Integer isShowCurrent) {
    this.isShowCurrent = isShowCurrent;
  }

  public String getCreator() {
    return creator;
  }

  /**
   * Stays null until a caller copies it from the login.
   */
  public void setCreator(String creator) {
    this.creator = creator;
  }
}
