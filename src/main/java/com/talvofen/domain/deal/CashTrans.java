/*
 * A disbursement order placed by a merchant. It carries the merchant's own order number, the
 * platform transfer number, the payee's name and card number, a state from the CASH_ORDER_STATUS
 * dictionary, and amounts in fen. CashRecord and CashPool hold yuan as BigDecimal, but here
 * amounts are whole integers: 12.50 yuan is stored as 1250, so divide by 100 before comparing with
 * those tables.
 */
package com.talvofen.domain.deal;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 代付订单
 */
@Entity
public class CashTrans extends Model {

  /**
   * A Long key, so ids may exceed the Integer range.
   */
  @Id
  private Long id;

  /** 商户编号 */
  private String mchNo;

  /** 商户名称 */
  private String mchName;

  /** 商户单号 */
  private String outTradeNo;

  /** 代付单号 */
  private String transNo;

  /** 收款账户名 */
  private String payName;

  /** 收款卡号 */
  private String payCardNo;

  /** 交易状态（字典 CASH_ORDER_STATUS） */
  private Integer tradeState;

  /** 代付金额（分） */
  private Long totalFee;

  /** 手续费（分） */
  private Integer procsFee;

  /** 总金额（分） */
  private Long totalAmount;

  /**
   * Time of the trade. It stays null unless the caller sets it.
   */
  private Date tradeTime;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getMchNo() {
    return mchNo;
  }

  public void setMchNo(String mchNo) {
    this.mchNo = mchNo;
  }

  public String getMchName() {
    return mchName;
  }

  public void setMchName(String mchName) {
    this.mchName = mchName;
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

  public void setPayCardNo(String payCardNo) {
    this.payCardNo = payCardNo;
  }

  public Integer getTradeState() {
    return tradeState;
  }

  public void setTradeState(Integer tradeState) {
    this.tradeState = tradeState;
  }

  /**
   * totalFee and totalAmount are Long, while procsFee is an Integer. Unboxing any of them throws
   * NullPointerException when the column is null, so check for null before doing arithmetic.
   */
  public Long getTotalFee() {
    return totalFee;
  }

  public void setTotalFee(Long totalFee) {
    this.totalFee = totalFee;
  }

  public Integer getProcsFee() {
    return procsFee;
  }

  public void setProcsFee(Integer procsFee) {
    this.procsFee = procsFee;
  }

  public Long getTotalAmount() {
    return totalAmount;
  }

  public void setTotalAmount(Long totalAmount) {
    this.totalAmount = totalAmount;
  }

  public Date getTradeTime() {
    return tradeTime;
  }

  public void setTradeTime(Date tradeTime) {
    this.tradeTime = tradeTime;
  }
}
