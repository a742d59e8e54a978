/*
 * Ebean entity for one per-merchant line under a channel profit-share settlement, sharing
 * AbstractTradeSettleCanal with TradeSettleCanal. Per the class note its values are copied from
 * the parent TradeSettleCanal, and it adds the trade day, the merchant and three rates behind the
 * share. Unlike the parent, its fields have no defaults, so any value not copied stays null.
 */
package com.talvofen.domain.recon;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * 渠道分润明细（每个特殊商户结算行一条，属性由 TradeSettleCanal 拷贝）
 */
@Entity
public class TradeSettleCanalDetail extends AbstractTradeSettleCanal {

  /** 交易笔数 */
  private Integer totalQua;

  /** 交易净额 */
  @Column(precision = 20, scale = 6)
  private BigDecimal totalFee;

  /** 佣金 */
  @Column(precision = 20, scale = 6)
  private BigDecimal cashPodg;

  /** 实际分润 */
  @Column(precision = 20, scale = 6)
  private BigDecimal cashTotalFee;

  /** 提现状态：0 未提现，1 已提现 */
  private Integer cashState;

  /** 交易日（对账日） */
  private Date tradeTime;

  /** 商户号 */
  private String merchantNo;

  /** 商户名称 */
  private String merchantName;

  /** 渠道费率 */
  private Double atRate;

  /** 上级费率 */
  private Double parentRate;

  /** 费率差 */
  private Double difRate;

  public Integer getTotalQua() {
    return totalQua;
  }

  public void setTotalQua(Integer totalQua) {
    this.totalQua = totalQua;
  }

  public BigDecimal getTotalFee() {
    return totalFee;
  }

  /**
   * Scale 6 here, against scale 2 on TradeSettleCanal, so a merchant line keeps up to six decimals
   * before the parent total is rounded to cents.
   */
  public void setTotalFee(BigDecimal totalFee) {
    this.totalFee = totalFee;
  }

  public BigDecimal getCashPodg() {
    return cashPodg;
  }

  public void setCashPodg(BigDecimal cashPodg) {
    this.cashPodg = cashPodg;
  }

  public BigDecimal getCashTotalFee() {
    return cashTotalFee;
  }

  public void setCashTotalFee(BigDecimal cashTotalFee) {
    this.cashTotalFee = cashTotalFee;
  }

  public Integer getCashState() {
    return cashState;
  }

  public void setCashState(Integer cashState) {
    this.cashState = cashState;
  }

  public Date getTradeTime() {
    return tradeTime;
  }

  /**
   * Holds the reconciliation day as a Date; any time-of-day part passed in is stored as given.
   */
  public void setTradeTime(Date tradeTime) {
    this.tradeTime = tradeTime;
  }

  public String getMerchantNo() {
    return merchantNo;
  }

  public void setMerchantNo(String merchantNo) {
    this.merchantNo = merchantNo;
  }

  public String getMerchantName() {
    return merchantName;
  }

  public void setMerchantName(String merchantName) {
    this.merchantName = merchantName;
  }

  public Double getAtRate() {
    return atRate;
  }

  /**
   * The three rates are Double, not BigDecimal like the amounts, so they hold binary
   * approximations of decimal rates.
   */
  public void setAtRate(Double atRate) {
    this.atRate = atRate;
  }

  public Double getParentRate() {
    return parentRate;
  }

  public void setParentRate(Double parentRate) {
    this.parentRate = parentRate;
  }

  public Double getDifRate() {
    return difRate;
  }

  /**
   * Nothing in this class derives difRate from atRate and parentRate, so whoever sets the rates
   * keeps the three consistent.
   */
  public void setDifRate(Double difRate) {
    this.difRate = difRate;
  }
}
