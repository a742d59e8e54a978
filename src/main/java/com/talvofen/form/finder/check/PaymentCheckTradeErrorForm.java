/*
 * Carries the filters for the reconciliation-error query: a record id, an institution, a partner,
 * a handling state, an order or refund identifier on either the platform or the third-party side,
 * and a check date range. It extends PageForm, and each accessor only gets or sets its field, with
 * no defaults or validation.
 */
package com.talvofen.form.finder.check;

import com.talvofen.core.mvc.PageForm;

import java.util.Date;

/**
 * 对账差错（trade_settle_error）查询表单
 */
public class PaymentCheckTradeErrorForm extends PageForm {

  /** 差错记录 id */
  private Integer id;

  /** 机构号 */
  private String bankNo;

  /** 合作方标识 */
  private String partner;

  /** 处理状态，-1 表示全部 */
  private Integer handleState;

  /** 平台订单号 */
  private String orderNo;

  /** 第三方订单号 */
  private String transactionId;

  /** 平台退款单号 */
  private String refundNo;

  /** 第三方退款单号 */
  private String refundId;

  /** 对账日期起 */
  private Date checkTimeStart;

  /** 对账日期止 */
  private Date checkTimeEnd;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public String getPartner() {
    return partner;
  }

  public void setPartner(String partner) {
    this.partner = partner;
  }

  /**
   * The handling state uses -1 to mean "all states". Null, which is an unset Integer, is a
   * separate value, and the form does not map it to -1.
   */
  public Integer getHandleState() {
    return handleState;
  }

  public void setHandleState(Integer handleState) {
    this.handleState = handleState;
  }

  /**
   * The platform order number and the third-party transaction id are two separate fields. Setting
   * one does not fill or check the other, and the same holds for refundNo and refundId.
   */
  public String getOrderNo() {
    return orderNo;
  }

  public void setOrderNo(String orderNo) {
    this.orderNo = orderNo;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public String getRefundNo() {
    return refundNo;
  }

  public void setRefundNo(String refundNo) {
    this.refundNo = refundNo;
  }

  public String getRefundId() {
    return refundId;
  }

  public void setRefundId(String refundId) {
    this.refundId = refundId;
  }

  /**
   * The check dates are independent and nullable. The getter hands back the stored Date object
   * itself, so mutating it also changes this form.
   */
  public Date getCheckTimeStart() {
    return checkTimeStart;
  }

  public void setCheckTimeStart(Date checkTimeStart) {
    this.checkTimeStart = checkTimeStart;
  }

  public Date getCheckTimeEnd() {
    return checkTimeEnd;
  }

  public void setCheckTimeEnd(Date checkTimeEnd) {
    this.checkTimeEnd = checkTimeEnd;
  }
}
