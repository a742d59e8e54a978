/*
 * Row bean for a raw SQL query that adds up profit-share amounts per channel name. @Entity with
 * Ebean's @Sql means there is no backing table, so each column alias in the query must equal a
 * property name or that property stays null. Every amount uses precision 18 and scale 2, which
 * allows 16 integer digits and two decimal places.
 */
package com.talvofen.domain.bill;

import com.avaje.ebean.annotation.Sql;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * 渠道分润统计（RawSql 汇总 trade_settle_canal，别名即属性名，无表）
 */
@Entity
@Sql
public class PayCheckTradeChanSum {

  /** 渠道名称（列 canal_name） */
  private String canalName;

  /** 分润合计 */
  @Column(precision = 18, scale = 2)
  private BigDecimal totalFeeSum;

  /** 资金机构佣金合计（cashType 2） */
  @Column(precision = 18, scale = 2)
  private BigDecimal bankTotalFeeSum;

  /** 渠道分润合计（cashType 0） */
  @Column(precision = 18, scale = 2)
  private BigDecimal chanTotalFeeSum;

  /** 技术服务费合计（cashType 1） */
  @Column(precision = 18, scale = 2)
  private BigDecimal techTotalFeeSum;

  public String getCanalName() {
    return canalName;
  }

  public void setCanalName(String canalName) {
    this.canalName = canalName;
  }

  /**
   * Nothing here forces totalFeeSum to equal the bank, channel and tech sums added together; each
   * holds exactly what its own query column returned.
   */
  public BigDecimal getTotalFeeSum() {
    return totalFeeSum;
  }

  public void setTotalFeeSum(BigDecimal totalFeeSum) {
    this.totalFeeSum = totalFeeSum;
  }

  public BigDecimal getBankTotalFeeSum() {
    return bankTotalFeeSum;
  }

  public void setBankTotalFeeSum(BigDecimal bankTotalFeeSum) {
    this.bankTotalFeeSum = bankTotalFeeSum;
  }

  /**
   * Null, not zero, when the query gives no value for this cash type, so add a null check before
   * any arithmetic.
   */
  public BigDecimal getChanTotalFeeSum() {
    return chanTotalFeeSum;
  }

  public void setChanTotalFeeSum(BigDecimal chanTotalFeeSum) {
    this.chanTotalFeeSum = chanTotalFeeSum;
  }

  public BigDecimal getTechTotalFeeSum() {
    return techTotalFeeSum;
  }

  public void setTechTotalFeeSum(BigDecimal techTotalFeeSum) {
    this.techTotalFeeSum = techTotalFeeSum;
  }
}
