/*
 * Receives one row of aggregated reconciliation figures from a raw SQL query run through Ebean.
 * The Sql annotation marks it as an entity with no table, and the query's column aliases are
 * matched to these property names. It does not extend Model and has no id, so it has no save
 * methods of its own.
 */
package com.talvofen.domain.recon;

import com.avaje.ebean.annotation.Sql;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * 对账汇总统计（RawSql 汇总 trade_settle_sums / trade_settle_ally，别名即属性名，无表）
 */
@Entity
@Sql
public class PayCheckTradeSum {

  /** 对平交易金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal totalFee;

  /** 对平交易笔数 */
  private Long totalQua;

  /** 对平退款金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal refundFee;

  /** 对平退款笔数 */
  private Long refundQua;

  /** 差错金额（交易+退款） */
  @Column(precision = 18, scale = 2)
  private BigDecimal errTotalFee;

  /** 差错笔数（交易+退款） */
  private Long errTotalQua;

  /** 第三方净手续费 */
  @Column(precision = 18, scale = 2)
  private BigDecimal procsFeeEx;

  /**
   * No field has a default, so any column the query returns as NULL reads back here as null.
   */
  public BigDecimal getTotalFee() {
    return totalFee;
  }

  public void setTotalFee(BigDecimal totalFee) {
    this.totalFee = totalFee;
  }

  public Long getTotalQua() {
    return totalQua;
  }

  public void setTotalQua(Long totalQua) {
    this.totalQua = totalQua;
  }

  public BigDecimal getRefundFee() {
    return refundFee;
  }

  public void setRefundFee(BigDecimal refundFee) {
    this.refundFee = refundFee;
  }

  public Long getRefundQua() {
    return refundQua;
  }

  public void setRefundQua(Long refundQua) {
    this.refundQua = refundQua;
  }

  public BigDecimal getErrTotalFee() {
    return errTotalFee;
  }

  public void setErrTotalFee(BigDecimal errTotalFee) {
    this.errTotalFee = errTotalFee;
  }

  public Long getErrTotalQua() {
    return errTotalQua;
  }

  public void setErrTotalQua(Long errTotalQua) {
    this.errTotalQua = errTotalQua;
  }

  /**
   * Holds only what the query supplies under this alias; the class computes no net value itself.
   */
  public BigDecimal getProcsFeeEx() {
    return procsFeeEx;
  }

  public void setProcsFeeEx(BigDecimal procsFeeEx) {
    this.procsFeeEx = procsFeeEx;
  }
}
