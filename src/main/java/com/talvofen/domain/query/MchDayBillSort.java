/*
 * Carries one merchant's daily trade total from a native-SQL aggregate, along with the sum over
 * all merchants that the ranking is measured against. Ebean fills the mapped fields from the
 * query. The two transient fields are not read from it and stay null until code sets them.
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
 * 商户日交易排行（trade_settle_mch 聚合，原生 SQL 结果，无表）
 */
@Entity
@Sql
public class MchDayBillSort extends Model {

  /** 交易额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal totalFee;

  /** 交易笔数 */
  private Integer totalCount;

  /** 笔均交易额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal avgFee;

  /** 一级商户号 */
  private String specNo;

  /** 商户名称 */
  private String mchName;

  /** 账单日（cash_day） */
  private Date billTime;

  /** 全部商户交易额合计 */
  @Column(precision = 18, scale = 2)
  private BigDecimal totalFeeSum;

  /** 占交易额合计的比例 */
  @Transient
  private String thiTotalCountRatio;

  /** 前一日交易额 */
  @Transient
  @Column(precision = 18, scale = 2)
  private BigDecimal yestodayFee;

  public BigDecimal getTotalFee() {
    return totalFee;
  }

  public void setTotalFee(BigDecimal totalFee) {
    this.totalFee = totalFee;
  }

  public Integer getTotalCount() {
    return totalCount;
  }

  public void setTotalCount(Integer totalCount) {
    this.totalCount = totalCount;
  }

  /**
   * Per-transaction mean at scale 2: a totalFee of 300.00 over a totalCount of 4 gives 75.00.
   */
  public BigDecimal getAvgFee() {
    return avgFee;
  }

  public void setAvgFee(BigDecimal avgFee) {
    this.avgFee = avgFee;
  }

  public String getSpecNo() {
    return specNo;
  }

  public void setSpecNo(String specNo) {
    this.specNo = specNo;
  }

  public String getMchName() {
    return mchName;
  }

  public void setMchName(String mchName) {
    this.mchName = mchName;
  }

  public Date getBillTime() {
    return billTime;
  }

  public void setBillTime(Date billTime) {
    this.billTime = billTime;
  }

  public BigDecimal getTotalFeeSum() {
    return totalFeeSum;
  }

  public void setTotalFeeSum(BigDecimal totalFeeSum) {
    this.totalFeeSum = totalFeeSum;
  }

  /**
   * Share of totalFeeSum held as text and formatted by whoever sets it; a totalFee of 250.00
   * against a totalFeeSum of 1000.00 is one quarter.
   */
  public String getThiTotalCountRatio() {
    return thiTotalCountRatio;
  }

  public void setThiTotalCountRatio(String thiTotalCountRatio) {
    this.thiTotalCountRatio = thiTotalCountRatio;
  }

  /**
   * Transient, so a second query or a caller must supply it.
   */
  public BigDecimal getYestodayFee() {
    return yestodayFee;
  }

  public void setYestodayFee(BigDecimal yestodayFee) {
    this.yestodayFee = yestodayFee;
  }
}
