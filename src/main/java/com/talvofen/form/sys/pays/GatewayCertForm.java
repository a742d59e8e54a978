/*
 * Holds gateway certificate records and filters on top of PageForm's paging state. The String id
 * takes either a third-party merchant number or a payment center id depending on certType, so the
 * same field serves both kinds.
 */
package com.talvofen.form.sys.pays;

import com.talvofen.core.mvc.PageForm;

/**
 * 网关证书表单
 */
public class GatewayCertForm extends PageForm {

  /** 主键：商户证书为第三方商户号，通道证书为支付中心 id */
  private String id;

  /** 证书类型：1 第三方商户证书，0 支付中心证书，-1 表示不限 */
  private Integer certType;

  /** 第三方商户号 */
  private String thridMerchantNo;

  /** 支付中心 id */
  private Integer centerId;

  /** 证书密码 */
  private String certPwd;

  /** 退款操作员 */
  private String refundUserId;

  /** 退款操作员密码 */
  private String refundUserPwd;

  public String getId() {
    return id;
  }

  /**
   * For a center certificate the numeric center id must be given as text, so 12 becomes "12";
   * centerId holds the same center as an Integer.
   */
  public void setId(String id) {
    this.id = id;
  }

  public Integer getCertType() {
    return certType;
  }

  public void setCertType(Integer certType) {
    this.certType = certType;
  }

  public String getThridMerchantNo() {
    return thridMerchantNo;
  }

  public void setThridMerchantNo(String thridMerchantNo) {
    this.thridMerchantNo = thridMerchantNo;
  }

  public Integer getCenterId() {
    return centerId;
  }

  public void setCenterId(Integer centerId) {
    this.centerId = centerId;
  }

  public String getCertPwd() {
    return certPwd;
  }

  /**
   * Stored and returned as given, with no encoding in this class.
   */
  public void setCertPwd(String certPwd) {
    this.certPwd = certPwd;
  }

  public String getRefundUserId() {
    return refundUserId;
  }

  public void setRefundUserId(String refundUserId) {
    this.refundUserId = refundUserId;
  }

  public String getRefundUserPwd() {
    return refundUserPwd;
  }

  public void setRefundUserPwd(String refundUserPwd) {
    this.refundUserPwd = refundUserPwd;
  }
}
