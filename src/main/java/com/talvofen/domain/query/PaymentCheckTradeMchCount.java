/*
 * Carries one row of a native-SQL daily settlement summary for a merchant and trade type. It holds
 * balanced trade and refund counts and amounts, third-party and merchant fees, error-trade
 * figures, settlement amounts and totals, the cash-out state, and the settlement and
 * reconciliation days. Ebean fills each mapped field from the query's result. cashPodg2 is
 * transient, so it stays null until code computes it from poundage2 and trdPodg.
 */
package com.talvofen.domain.query;

import com.avaje.ebean.Model;
import com.avaje.ebean.annotation.Sql;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * 商户日结统计（trade_settle_spec / trade_settle_mch 聚合，原生 SQL 结果，无表）
 */
@Entity
@Sql
public class PaymentCheckTradeMchCount extends Model {

  /** 结算日（cash_day） */
  private Date checkTime;

  /** 出款状态 */
  private Integer cashState;

  /** 对账日 */
  private Date reconDay;

  private String merchantName;

  /** 交易类型名称 */
  private String transName;

  /** 对平交易笔数 */
  private Integer totalQua;

  /** 对平交易笔数（按商户分组时） */
  private Integer eqTotalQua;

  /** 对平交易额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal totalFee;

  /** 结算金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal cashTotalFee;

  /** 结算金额合计 */
  @Column(precision = 18, scale = 2)
  private BigDecimal ntTotalFeeSum;

  /** 对平退款笔数 */
  private Integer refundQua;

  /** 对平退款额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal refundFee;

  /** 第三方手续费（扣除退款手续费） */
  @Column(precision = 18, scale = 2)
  private BigDecimal trdPodg;

  /** 商户手续费（2 位） */
  @Column(precision = 18, scale = 2)
  private BigDecimal poundage2;

  /** 商户手续费合计 */
  @Column(precision = 18, scale = 2)
  private BigDecimal procsFeeSum;

  /** 差错交易笔数 */
  private Integer errTotalQua;

  /** 差错交易额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal errTotalFee;

  /** 差错退款笔数 */
  private Integer errRefundQua;

  /** 差错退款额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal errRefundFee;

  /** 手续费差额（poundage2 - trdPodg） */
  @Transient
  @Column(precision = 18, scale = 2)
  private BigDecimal cashPodg2;

  /**
   * Returns the row's own mutable Date; this and reconDay are separate columns and need not match.
   */
  public Date getCheckTime() {
    return checkTime;
  }

  public void setCheckTime(Date checkTime) {
    this.checkTime = checkTime;
  }

  /**
   * Integer code with no values listed here; unboxing a null to int throws NullPointerException.
   */
  public Integer getCashState() {
    return cashState;
  }

  public void setCashState(Integer cashState) {
    this.cashState = cashState;
  }

  public Date getReconDay() {
    return reconDay;
  }

  public void setReconDay(Date reconDay) {
    this.reconDay = reconDay;
  }

  public String getMerchantName() {
    return merchantName;
  }

  public void setMerchantName(String merchantName) {
    this.merchantName = merchantName;
  }

  public String getTransName() {
    return transName;
  }

  public void setTransName(String transName) {
    this.transName = transName;
  }

  /**
   * Counts are Integer, so each holds at most 2147483647 and may be null when the query yields no
   * value.
   */
  public Integer getTotalQua() {
    return totalQua;
  }

  public void setTotalQua(Integer totalQua) {
    this.totalQua = totalQua;
  }

  public Integer getEqTotalQua() {
    return eqTotalQua;
  }

  public void setEqTotalQua(Integer eqTotalQua) {
    this.eqTotalQua = eqTotalQua;
  }

  /**
   * Amounts are BigDecimal; compare them with compareTo, since equals also checks scale and 1.6
   * does not equal 1.60.
   */
  public BigDecimal getTotalFee() {
    return totalFee;
  }

  public void setTotalFee(BigDecimal totalFee) {
    this.totalFee = totalFee;
  }

  public BigDecimal getCashTotalFee() {
    return cashTotalFee;
  }

  public void setCashTotalFee(BigDecimal cashTotalFee) {
    this.cashTotalFee = cashTotalFee;
  }

  public BigDecimal getNtTotalFeeSum() {
    return ntTotalFeeSum;
  }

  public void setNtTotalFeeSum(BigDecimal ntTotalFeeSum) {
    this.ntTotalFeeSum = ntTotalFeeSum;
  }

  public Integer getRefundQua() {
    return refundQua;
  }

  public void setRefundQua(Integer refundQua) {
    this.refundQua = refundQua;
  }

  public BigDecimal getRefundFee() {
    return refundFee;
  }

  public void setRefundFee(BigDecimal refundFee) {
    this.refundFee = refundFee;
  }

  /**
   * Net of refund fees, for example 4.00 in fees less 0.40 on refunds gives 3.60.
   */
  public BigDecimal getTrdPodg() {
    return trdPodg;
  }

  public void setTrdPodg(BigDecimal trdPodg) {
    this.trdPodg = trdPodg;
  }

  public BigDecimal getPoundage2() {
    return poundage2;
  }

  public void setPoundage2(BigDecimal poundage2) {
    this.poundage2 = poundage2;
  }

  public BigDecimal getProcsFeeSum() {
    return procsFeeSum;
  }

  public void setProcsFeeSum(BigDecimal procsFeeSum) {
    this.procsFeeSum = procsFeeSum;
  }

  public Integer getErrTotalQua() {
    return errTotalQua;
  }

  public void setErrTotalQua(Integer errTotalQua) {
    this.errTotalQua = errTotalQua;
  }

  public BigDecimal getErrTotalFee() {
    return errTotalFee;
  }

  public void setErrTotalFee(BigDecimal errTotalFee) {
    this.errTotalFee = errTotalFee;
  }

  public Integer getErrRefundQua() {
    return errRefundQua;
  }

  public void setErrRefundQua(Integer errRefundQua) {
    this.errRefundQua = errRefundQua;
  }

  public BigDecimal getErrRefundFee() {
    return errRefundFee;
  }

  public void setErrRefundFee(BigDecimal errRefundFee) {
    this.errRefundFee = errRefundFee;
  }

  /**
   * Null until set, because as a transient field it is skipped by the SQL mapping. With poundage2
   * at 5.20 and trdPodg at 3.60 the difference is 1.60; a negative value means the third-party fee
   * exceeded the merchant fee.
   */
  public BigDecimal getCashPodg2() {
    return cashPodg2;
  }

  public void setCashPodg2(BigDecimal cashPodg2) {
    this.cashPodg2 = cashPodg2;
  }
}
