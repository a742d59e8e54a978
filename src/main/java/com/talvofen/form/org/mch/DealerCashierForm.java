/*
 * Carries a cashier's details for paged listing and for create or edit, with paging inherited from
 * PageForm. Fields hold the raw request values and nothing here checks them, including the phone
 * and password strings.
 */
package com.talvofen.form.org.mch;

import com.talvofen.core.mvc.PageForm;

/**
 * 商户收银员表单
 */
public class DealerCashierForm extends PageForm {

  /** 收银员 id */
  private Integer id;

  /** 商户号 */
  private String merchantNo;

  /** 上级商户号 */
  private String parentMchNo;

  /** 姓名 */
  private String realName;

  /** 手机号 */
  private String phone;

  /** 登录密码 */
  private String userPwd;

  /** 启用状态 */
  private Integer activeState;

  /** 创建人，由登录信息填入 */
  private String createdBy;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getMerchantNo() {
    return merchantNo;
  }

  public void setMerchantNo(String merchantNo) {
    this.merchantNo = merchantNo;
  }

  public String getParentMchNo() {
    return parentMchNo;
  }

  public void setParentMchNo(String parentMchNo) {
    // parentMchNo and merchantNo are independent strings, and nothing here enforces any link
    // between them.
    this.parentMchNo = parentMchNo;
  }

  public String getRealName() {
    return realName;
  }

  public void setRealName(String realName) {
    this.realName = realName;
  }

  public String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public String getUserPwd() {
    return userPwd;
  }

  public void setUserPwd(String userPwd) {
    this.userPwd = userPwd;
  }

  public Integer getActiveState() {
    return activeState;
  }

  public void setActiveState(Integer activeState) {
    // activeState is a boxed Integer, so an omitted value stays null rather than defaulting to 0.
    this.activeState = activeState;
  }

  public String getCreatedBy() {
    return createdBy;
  }

  public void setCreatedBy(String createdBy) {
    this.createdBy = createdBy;
  }
}
