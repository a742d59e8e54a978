/*
 * Row bean for a raw SQL query that totals the profit-share detail rows per channel. Ebean's @Sql
 * on an @Entity means there is no table behind it; the query's column aliases must match the
 * property names exactly, or those properties stay null. Both amounts use precision 18 and scale
 * 2.
 */
package com.talvofen.domain.bill;

import com.avaje.ebean.annotation.Sql;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * 渠道分润明细统计（RawSql 汇总 trade_settle_canal_detail，别名即属性名，无表）
 */
@Entity
@Sql
public class PayCheckTradeChandetlSum {

  /** 渠道名称 */
  private String chanName;

  /** 交易笔数合计 */
  private Long totalCountSum;

  /** 交易净额合计 */
  @Column(precision = 18, scale = 2)
  private BigDecimal totalFeeSum;

  /** 分润合计 */
  @Column(precision = 18, scale = 2)
  private BigDecimal ntTotalFeeSum;

  public String getChanName() {
    return chanName;
  }

  public void setChanName(String chanName) {
    this.chanName = chanName;
  }

  /**
   * A Long, so a count above the int range still fits, and a missing value reads as null instead
   * of 0.
   */
  public Long getTotalCountSum() {
    return totalCountSum;
  }

  public void setTotalCountSum(Long totalCountSum) {
    this.totalCountSum = totalCountSum;
  }

  public BigDecimal getTotalFeeSum() {
    return totalFeeSum;
  }

  public void setTotalFeeSum(BigDecimal totalFeeSum) {
    this.totalFeeSum = totalFeeSum;
  }

  /**
   * Kept apart from totalFeeSum; neither value is computed from the other in this class.
   */
  public BigDecimal getNtTotalFeeSum() {
    return ntTotalFeeSum;
  }

  public void setNtTotalFeeSum(BigDecimal ntTotalFeeSum) {
    this.ntTotalFeeSum = ntTotalFeeSum;
  }
}
