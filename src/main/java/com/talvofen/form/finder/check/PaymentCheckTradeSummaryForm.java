/*
 * Carries the filters for the reconciliation summary query: a record id, an institution, a
 * currency, a partner, a payment center, a trade type, a reconciliation state and a bill date
 * range. It extends PageForm, and each accessor only reads or writes its field.
 */
package com.talvofen.form.finder.check;

import com.talvofen.core.mvc.PageForm;

import java.util.Date;

/**
 * 对账概要（trade_settle_sums）查询表单
 */
public class PaymentCheckTradeSummaryForm extends PageForm {

  /** 对账概要 id */
  private Integer id;

  /** 机构号 */
  private String agencyCode;

  /** 币种 */
  private String currency;

  /** 合作方标识 */
  private String ally;

  /** 支付中心 id，-1 表示全部 */
  private Integer centerId;

  /** 交易类型 */
  private String transId;

  /** 对账状态 */
  private Integer reconState;

  /** 对账日期起 */
  private Date billTimeStart;

  /** 对账日期止 */
  private Date billTimeEnd;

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

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public String getAlly() {
    return ally;
  }

  public void setAlly(String ally) {
    this.ally = ally;
  }

  /**
   * The centerId uses -1 as the marker for all centers. A null centerId is a different value, and
   * this form does not treat it as -1.
   */
  public Integer getCenterId() {
    return centerId;
  }

  public void setCenterId(Integer centerId) {
    this.centerId = centerId;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    this.transId = transId;
  }

  public Integer getReconState() {
    return reconState;
  }

  public void setReconState(Integer reconState) {
    this.reconState = reconState;
  }

  /**
   * The bill date bounds are stored exactly as given. An end date earlier than the start date is
   * not rejected here. The getters return the stored Date instances rather than copies.
   */
  public Date getBillTimeStart() {
    return billTimeStart;
  }

  public void setBillTimeStart(Date billTimeStart) {
    this.billTimeStart = billTimeStart;
  }

  public Date getBillTimeEnd() {
    return billTimeEnd;
  }

  public void setBillTimeEnd(Date billTimeEnd) {
    this.billTimeEnd = billTimeEnd;
  }
}
