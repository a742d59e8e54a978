/*
 * Summary row read by a raw SQL query over cash_trans, giving either one overall total or one row
 * per merchant. The sums are Long values in fen, the same unit as the CashTrans amounts. For
 * example, two orders of 1000 and 250 give a totalFeeSum of 1250.
 */
package com.talvofen.domain.deal;

import com.avaje.ebean.annotation.Sql;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 代付订单汇总（RawSql：cash_trans 合计/按商户分组）
 */
@Entity
@Sql
public class CashTransCount {

  /** 不映射列；Ebean 8 的 findUnique 在只有一个条件时会比对主键名，没有主键时抛 NPE */
  @Id
  private Long id;

  /** 商户名称 */
  private String mchName;

  /** 笔数 */
  private Integer totalCount;

  /** 代付金额合计（分） */
  private Long totalFeeSum;

  /** 手续费合计（分） */
  private Long procsFeeSum;

  /** 总金额合计（分） */
  private Long totalAmountSum;

  public String getMchName() {
    return mchName;
  }

  public void setMchName(String mchName) {
    this.mchName = mchName;
  }

  /**
   * In SQL, SUM over no rows returns NULL. When no order matches, the sums can read back as null
   * rather than 0, so check them before unboxing.
   */
  public Integer getTotalCount() {
    return totalCount;
  }

  public void setTotalCount(Integer totalCount) {
    this.totalCount = totalCount;
  }

  public Long getTotalFeeSum() {
    return totalFeeSum;
  }

  public void setTotalFeeSum(Long totalFeeSum) {
    this.totalFeeSum = totalFeeSum;
  }

  public Long getProcsFeeSum() {
    return procsFeeSum;
  }

  public void setProcsFeeSum(Long procsFeeSum) {
    this.procsFeeSum = procsFeeSum;
  }

  public Long getTotalAmountSum() {
    return totalAmountSum;
  }

  public void setTotalAmountSum(Long totalAmountSum) {
    this.totalAmountSum = totalAmountSum;
  }
}
