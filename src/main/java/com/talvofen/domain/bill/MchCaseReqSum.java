/*
 * Row bean for a payout total computed by a raw SQL query. @Entity with Ebean's @Sql marks it as
 * having no table of its own; each column alias in the query must equal a property name, and any
 * property with no matching alias stays null. Every amount has precision 18 and scale 2, so it
 * holds up to 16 integer digits and exactly two decimal places. ntProcsFee has no query alias here
 * and is filled only through its setter.
 */
package com.talvofen.domain.bill;

import com.avaje.ebean.annotation.Sql;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * 出款统计（RawSql 汇总 trade_settle_cash / trade_settle_md_cash，别名即属性名，无表）
 */
@Entity
@Sql
public class MchCaseReqSum {

  /** 笔数 */
  private Long totalCount;

  /** 出款金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal ntTotalFee;

  /** 交易金额（未查询） */
  @Column(precision = 18, scale = 2)
  private BigDecimal totalFee;

  /** 退款金额（未查询） */
  @Column(precision = 18, scale = 2)
  private BigDecimal refundFee;

  /** 第三方手续费（未查询） */
  @Column(precision = 18, scale = 2)
  private BigDecimal thiProcsFee;

  /** 净手续费（计算得出） */
  @Column(precision = 18, scale = 2)
  private BigDecimal ntProcsFee;

  /**
   * Long rather than long, so a row with no value for the count gives null instead of 0.
   */
  public Long getTotalCount() {
    return totalCount;
  }

  public void setTotalCount(Long totalCount) {
    this.totalCount = totalCount;
  }

  /**
   * May be null when the result row has no value for it, so guard before calling BigDecimal
   * arithmetic such as add.
   */
  public BigDecimal getNtTotalFee() {
    return ntTotalFee;
  }

  public void setNtTotalFee(BigDecimal ntTotalFee) {
    this.ntTotalFee = ntTotalFee;
  }

  public BigDecimal getTotalFee() {
    return totalFee;
  }

  public void setTotalFee(BigDecimal totalFee) {
    this.totalFee = totalFee;
  }

  public BigDecimal getRefundFee() {
    return refundFee;
  }

  public void setRefundFee(BigDecimal refundFee) {
    this.refundFee = refundFee;
  }

  public BigDecimal getThiProcsFee() {
    return thiProcsFee;
  }

  public void setThiProcsFee(BigDecimal thiProcsFee) {
    this.thiProcsFee = thiProcsFee;
  }

  /**
   * Nothing in this class derives the value from the other amounts; whichever code does the
   * calculation must call setNtProcsFee.
   */
  public BigDecimal getNtProcsFee() {
    return ntProcsFee;
  }

  public void setNtProcsFee(BigDecimal ntProcsFee) {
    this.ntProcsFee = ntProcsFee;
  }
}
