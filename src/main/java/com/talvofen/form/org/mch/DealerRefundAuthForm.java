/*
 * Carries a merchant's refund authorisation for paged listing and for create or edit, with paging
 * from PageForm. Fields are stored as given. authId is a String rather than a number, and transId
 * may hold the wildcard, so a single transId can stand for all trade types.
 */
package com.talvofen.form.org.mch;

import com.talvofen.core.mvc.PageForm;

/**
 * 商户退款授权表单
 */
public class DealerRefundAuthForm extends PageForm {

  /** 授权 id */
  private String authId;

  /** 商户号 */
  private String merchantNo;

  /** 交易类型，* 表示全部 */
  private String transId;

  /** 交易类型名称 */
  private String transType;

  /** 退款权限，逗号分隔 */
  private String refundAuth;

  /** 审核方式 */
  private String examType;

  /** 是否启用 */
  private Integer isEnabled;

  /** 操作人，由登录信息填入 */
  private String operator;

  public String getAuthId() {
    return authId;
  }

  public void setAuthId(String authId) {
    this.authId = authId;
  }

  public String getMerchantNo() {
    return merchantNo;
  }

  public void setMerchantNo(String merchantNo) {
    this.merchantNo = merchantNo;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    this.transId = transId;
  }

  public String getTransType() {
    return transType;
  }

  public void setTransType(String transType) {
    this.transType = transType;
  }

  public String getRefundAuth() {
    return refundAuth;
  }

  public void setRefundAuth(String refundAuth) {
    // refundAuth keeps the comma-separated list as one string, so "a,b" and "b,a" are different
    // values here even though they list the same rights.
    this.refundAuth = refundAuth;
  }

  public String getExamType() {
    return examType;
  }

  public void setExamType(String examType) {
    this.examType = examType;
  }

  public Integer getIsEnabled() {
    return isEnabled;
  }

  public void setIsEnabled(Integer isEnabled) {
    this.isEnabled = isEnabled;
  }

  public String getOperator() {
    return operator;
  }

  public void setOperator(String operator) {
    this.operator = operator;
  }
}
