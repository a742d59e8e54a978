/*
 * Carries the filters for the merchant reconciliation query: a record id, an institution, a
 * partner, a service provider number, a sub-merchant number, a trade type, a payment center, a
 * reconciliation state and a date range. It extends PageForm and only stores and returns what
 * callers set.
 */
package com.talvofen.form.finder.check;

import com.talvofen.core.mvc.PageForm;

import java.util.Date;

/**
 * 商户对账（trade_settle_mch）查询表单
 */
public class PaymentCheckTradeMchForm extends PageForm {

  /** 商户对账 id */
  private Integer id;

  /** 机构号 */
  private String agencyCode;

  /** 合作方标识 */
  private String ally;

  /** 服务商号（按 specNo 过滤） */
  private String merchantNo;

  /** 子商户号 */
  private String secondMchNo;

  /** 交易类型 */
  private String transId;

  /** 支付中心 id */
  private Integer centerId;

  /** 对账状态 */
  private Integer reconState;

  /** 对账日期起 */
  private Date startAt;

  /** 对账日期止 */
  private Date finishAt;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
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

  /**
   * The field is named merchantNo, but it holds the service provider number. A maintainer who maps
   * this form to a query must use it as that number, not as a merchant number.
   */
  public String getMerchantNo() {
    return merchantNo;
  }

  public void setMerchantNo(String merchantNo) {
    this.merchantNo = merchantNo;
  }

  public String getSecondMchNo() {
    return secondMchNo;
  }

  public void setSecondMchNo(String secondMchNo) {
    this.secondMchNo = secondMchNo;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    this.transId = transId;
  }

  /**
   * The center id is a nullable Integer. This form gives no special meaning to -1 here, unlike the
   * summary form's centerId.
   */
  public Integer getCenterId() {
    return centerId;
  }

  public void setCenterId(Integer centerId) {
    this.centerId = centerId;
  }

  public Integer getReconState() {
    return reconState;
  }

  public void setReconState(Integer reconState) {
    this.reconState = reconState;
  }

  /**
   * startAt and finishAt are the start and end of the reconciliation date range. Both are
   * nullable, are stored by reference, and are not checked for order.
   */
  public Date getStartAt() {
    return startAt;
  }

  public void setStartAt(Date startAt) {
    this.startAt = startAt;
  }

  public Date getFinishAt() {
    return finishAt;
  }

  public void setFinishAt(Date finishAt) {
    this.finishAt = finishAt;
  }
}
