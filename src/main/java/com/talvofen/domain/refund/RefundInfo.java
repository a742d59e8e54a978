/*
 * Ebean entity for one refund record. It names the refund by platform, merchant and third-party
 * numbers, links back to the original order by the same three kinds of number, and carries
 * merchant, dealer, payment-center, transaction-type and terminal context. Amounts are Integer
 * cents, so one record holds at most 2,147,483,647 cents, about 21.47 million yuan. The class has
 * only accessors. Other code reads these rows by native column names, so renaming a field or
 * changing its mapping can break those queries.
 */
package com.talvofen.domain.refund;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 退款单（支付网关写入，后台只读；对账、账单、查询均按原生列名读取）
 */
@Entity
public class RefundInfo extends Model {

  /**
   * Long surrogate key, distinct from the three refund numbers below.
   */
  @Id
  private Long id;

  /** 平台退款单号 */
  private String refundNo;

  /** 商户退款单号 */
  private String outRefundNo;

  /** 第三方退款单号 */
  private String refundid;

  /** 原平台订单号 */
  private String orderNo;

  /** 原商户订单号 */
  private String outTradeNo;

  /** 原第三方订单号 */
  private String transactionId;

  /** 商户号 */
  private String merchantNo;

  /** 商户 id（DealerInfo.id） */
  private Integer merchantId;

  /**
   * Stored on the refund row itself; nothing in this class keeps it in step with the merchant
   * record.
   */
  private String merchantName;

  /** 一级（上级）商户号 */
  private String groupno;

  /** 机构号 */
  private String bankNo;

  /** 经销商编号 */
  private String agentno;

  /** 上级经销商编号 */
  private String agentGroup;

  /** 支付中心（DefrCenter.id） */
  private Integer centerId;

  /** 交易类型代码 */
  private String transId;

  /** 交易类型名称 */
  private String transType;

  /** 币种（空为 CNY） */
  private String currency;

  /** 原订单金额（分） */
  private Integer totalFee;

  /** 退款金额（分） */
  private Integer refundFee;

  /** 退款状态（StatesEnum.RefundStatus）：0 初始，1 成功，2 失败，3 处理中，4 未确定，5 转入代发 */
  private Integer refundState;

  /** 原订单状态（交易汇总按此过滤） */
  private Integer orderState;

  /** 退款时间 */
  private Date refundTime;

  /** 终端号 */
  private String termno;

  /** 终端类型 */
  private String termtype;

  /** 操作员编号 */
  private String operno;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getRefundNo() {
    return refundNo;
  }

  public void setRefundNo(String refundNo) {
    this.refundNo = refundNo;
  }

  public String getOutRefundNo() {
    return outRefundNo;
  }

  public void setOutRefundNo(String outRefundNo) {
    this.outRefundNo = outRefundNo;
  }

  public String getRefundid() {
    return refundid;
  }

  public void setRefundid(String refundid) {
    this.refundid = refundid;
  }

  public String getOrderNo() {
    return orderNo;
  }

  public void setOrderNo(String orderNo) {
    this.orderNo = orderNo;
  }

  public String getOutTradeNo() {
    return outTradeNo;
  }

  public void setOutTradeNo(String outTradeNo) {
    this.outTradeNo = outTradeNo;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public String getMerchantNo() {
    return merchantNo;
  }

  public void setMerchantNo(String merchantNo) {
    this.merchantNo = merchantNo;
  }

  public Integer getMerchantId() {
    return merchantId;
  }

  public void setMerchantId(Integer merchantId) {
    this.merchantId = merchantId;
  }

  public String getMerchantName() {
    return merchantName;
  }

  public void setMerchantName(String merchantName) {
    this.merchantName = merchantName;
  }

  public String getGroupno() {
    return groupno;
  }

  public void setGroupno(String groupno) {
    this.groupno = groupno;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public String getAgentno() {
    return agentno;
  }

  public void setAgentno(String agentno) {
    this.agentno = agentno;
  }

  public String getAgentGroup() {
    return agentGroup;
  }

  public void setAgentGroup(String agentGroup) {
    this.agentGroup = agentGroup;
  }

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

  public String getTransType() {
    return transType;
  }

  public void setTransType(String transType) {
    this.transType = transType;
  }

  /**
   * Returns the stored value as is; reading an empty value as CNY is left to callers.
   */
  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  /**
   * Original order amount, not the refund: totalFee 10000 with refundFee 2500 means 25.00 of
   * 100.00 yuan was refunded.
   */
  public Integer getTotalFee() {
    return totalFee;
  }

  public void setTotalFee(Integer totalFee) {
    this.totalFee = totalFee;
  }

  /**
   * Integer, so an unset fee is null, and unboxing it in int arithmetic throws
   * NullPointerException.
   */
  public Integer getRefundFee() {
    return refundFee;
  }

  public void setRefundFee(Integer refundFee) {
    this.refundFee = refundFee;
  }

  /**
   * Raw code with no conversion to StatesEnum.RefundStatus; callers compare numbers, for example 1
   * for success and 3 while processing.
   */
  public Integer getRefundState() {
    return refundState;
  }

  public void setRefundState(Integer refundState) {
    this.refundState = refundState;
  }

  /**
   * Separate from refundState: a refund keeps its own state and can still be filtered by the
   * original order's state.
   */
  public Integer getOrderState() {
    return orderState;
  }

  public void setOrderState(Integer orderState) {
    this.orderState = orderState;
  }

  /**
   * Returns the field's own Date object, not a copy, so changing it changes this entity's value.
   */
  public Date getRefundTime() {
    return refundTime;
  }

  public void setRefundTime(Date refundTime) {
    this.refundTime = refundTime;
  }

  public String getTermno() {
    return termno;
  }

  public void setTermno(String termno) {
    this.termno = termno;
  }

  public String getTermtype() {
    return termtype;
  }

  public void setTermtype(String termtype) {
    this.termtype = termtype;
  }

  public String getOperno() {
    return operno;
  }

  public void setOperno(String operno) {
    this.operno = operno;
  }
}
