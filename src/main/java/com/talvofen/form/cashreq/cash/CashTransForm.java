/*
 * Holds the query filters for exporting payout transactions: merchant number, state, time range,
 * order and serial numbers, payee name and card number. The class only stores the values. How null
 * fields or an open-ended time range are handled is up to the code that reads the form.
 */
package com.talvofen.form.cashreq.cash;

import java.util.Date;

/**
 * 代付交易导出查询表单
 */
public class CashTransForm {

  /** 商户号 */
  private String mchNo;

  /** 交易状态 */
  private Integer tradeState;

  /** 交易时间起 */
  private Date startDate;

  /** 交易时间止 */
  private Date endDate;

  /** 商户订单号 */
  private String outTradeNo;

  /** 交易流水号 */
  private String transNo;

  /** 收款人姓名 */
  private String payName;

  /** 收款卡号 */
  private String payCardNo;

  public String getMchNo() {
    return mchNo;
  }

  public void setMchNo(String mchNo) {
    this.mchNo = mchNo;
  }

  public Integer getTradeState() {
    return tradeState;
  }

  public void setTradeState(Integer tradeState) {
    this.tradeState = tradeState;
  }

  public Date getStartDate() {
    return startDate;
  }

  /**
   * Stored as given; nothing here checks that startDate comes before endDate.
   */
  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public Date getEndDate() {
    return endDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public String getOutTradeNo() {
    return outTradeNo;
  }

  public void setOutTradeNo(String outTradeNo) {
    this.outTradeNo = outTradeNo;
  }

  public String getTransNo() {
    return transNo;
  }

  public void setTransNo(String transNo) {
    this.transNo = transNo;
  }

  public String getPayName() {
    return payName;
  }

  public void setPayName(String payName) {
    this.payName = payName;
  }

  public String getPayCardNo() {
    return payCardNo;
  }

  /**
   * The card number is kept as plain text with no masking or format check.
   */
  public void setPayCardNo(String payCardNo) {
    this.payCardNo = payCardNo;
  }
}
