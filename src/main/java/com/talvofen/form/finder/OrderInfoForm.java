/*
 * Carries the filters for querying, totaling and exporting trade orders, and extends PageForm. The
 * fields cover order numbers from each party; merchant, institution, channel and agent
 * identifiers; terminal, operator, department and store details; currency; trade state; an amount
 * range; and a time range. The class stores values only. Converting the yuan amounts and deciding
 * what nulls mean are left to the code that builds the query.
 */
package com.talvofen.form.finder;

import com.talvofen.core.mvc.PageForm;

import java.util.Date;

/**
 * 交易订单查询、统计与导出表单
 */
public class OrderInfoForm extends PageForm {

  /** 平台订单号 */
  private String orderNo;

  /** 商户订单号 */
  private String outTradeNo;

  /** 第三方订单号 */
  private String transactionId;

  /** 机构订单号 */
  private String bankTypeNo;

  /** 商户号 */
  private Long merchantNo;

  /** 二级商户号 */
  private String secondMchNo;

  /** 机构号 */
  private Integer bankNo;

  /** 渠道号 */
  private String chanNo;

  /** 经销商编号 */
  private String agentno;

  /** 上级商户（业务员） */
  private String creator;

  /** 支付中心 id */
  private Integer centerId;

  /** 交易类型 */
  private String transId;

  /** 终端号 */
  private String termno;

  /** 终端类型 */
  private String termtype;

  /** 操作员编号 */
  private String operno;

  /** 部门号 */
  private String deparno;

  /** 门店号 */
  private String storeNo;

  /** 币种 */
  private String currency;

  /** 中介方标识 */
  private String companion;

  /** 交易状态，-1 表示全部 */
  private Integer tradeState;

  /** 交易金额起（元） */
  private Double minMoney;

  /** 交易金额止（元） */
  private Double maxMoney;

  /** 交易时间起 */
  private Date tradeTimeStart;

  /** 交易时间止 */
  private Date tradeTimeEnd;

  public String getOrderNo() {
    return orderNo;
  }

  /**
   * Each setter stores its argument as given without trimming, so blank text is not turned into
   * null here.
   */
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

  public String getBankTypeNo() {
    return bankTypeNo;
  }

  public void setBankTypeNo(String bankTypeNo) {
    this.bankTypeNo = bankTypeNo;
  }

  public Long getMerchantNo() {
    return merchantNo;
  }

  /**
   * merchantNo is a Long while secondMchNo is a String, so callers must parse text input before
   * setting it, and a non-numeric value cannot be held here.
   */
  public void setMerchantNo(Long merchantNo) {
    this.merchantNo = merchantNo;
  }

  public String getSecondMchNo() {
    return secondMchNo;
  }

  public void setSecondMchNo(String secondMchNo) {
    this.secondMchNo = secondMchNo;
  }

  public Integer getBankNo() {
    return bankNo;
  }

  public void setBankNo(Integer bankNo) {
    this.bankNo = bankNo;
  }

  public String getChanNo() {
    return chanNo;
  }

  public void setChanNo(String chanNo) {
    this.chanNo = chanNo;
  }

  public String getAgentno() {
    return agentno;
  }

  public void setAgentno(String agentno) {
    this.agentno = agentno;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public Integer getCenterId() {
    return centerId;
  }

  /**
   * centerId is an Integer, so null and 0 are distinct values to any code that checks it.
   */
  public void setCenterId(Integer centerId) {
    this.centerId = centerId;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    this.transId = transId;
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

  public String getDeparno() {
    return deparno;
  }

  public void setDeparno(String deparno) {
    this.deparno = deparno;
  }

  public String getStoreNo() {
    return storeNo;
  }

  public void setStoreNo(String storeNo) {
    this.storeNo = storeNo;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public String getCompanion() {
    return companion;
  }

  public void setCompanion(String companion) {
    this.companion = companion;
  }

  public Integer getTradeState() {
    return tradeState;
  }

  /**
   * Stored as given; treating -1 as all states is up to the reader of the form, since nothing here
   * maps it.
   */
  public void setTradeState(Integer tradeState) {
    this.tradeState = tradeState;
  }

  public Double getMinMoney() {
    return minMoney;
  }

  /**
   * Amounts are Doubles in yuan; nothing here rounds them to cents or checks that minMoney does
   * not exceed maxMoney.
   */
  public void setMinMoney(Double minMoney) {
    this.minMoney = minMoney;
  }

  public Double getMaxMoney() {
    return maxMoney;
  }

  public void setMaxMoney(Double maxMoney) {
    this.maxMoney = maxMoney;
  }

  public Date getTradeTimeStart() {
    return tradeTimeStart;
  }

  /**
   * Dates are kept as given, with no check that the start comes before the end.
   */
  public void setTradeTimeStart(Date tradeTimeStart) {
    this.tradeTimeStart = tradeTimeStart;
  }

  public Date getTradeTimeEnd() {
    return tradeTimeEnd;
  }

  /**
   * The form keeps the exact instant; whether the end day is included in full depends on how the
   * query compares against it.
   */
  public void setTradeTimeEnd(Date tradeTimeEnd) {
    this.tradeTimeEnd = tradeTimeEnd;
  }
}
