/*
 * Carries one row of a native-SQL aggregate of submitted and successful transactions per day,
 * trade type and merchant, together with the traded amount. Ebean fills the fields from the
 * query's result columns; the class has no id and no table behind it.
 */
package com.talvofen.domain.payment;

import com.avaje.ebean.Model;
import com.avaje.ebean.annotation.Sql;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * 交易成功率分页统计（dealer_trade_book 聚合，原生 SQL 结果，无表）
 */
@Entity
@Sql
public class PaymentOrderSuccessRatio extends Model {

  /** 统计日（book_time） */
  private Date countTime;

  /** 交易类型代码 */
  private String tradeType;

  /** 商户名称 */
  private String mchName;

  /** 交易类型名称 */
  private String tradeName;

  /** 提交笔数 */
  private Integer allNum;

  /** 成功笔数 */
  private Integer sucNum;

  /** 交易金额（分） */
  @Column(precision = 18, scale = 2)
  private BigDecimal totalFee;

  /**
   * Returns the same mutable Date the row holds.
   */
  public Date getCountTime() {
    return countTime;
  }

  public void setCountTime(Date countTime) {
    this.countTime = countTime;
  }

  public String getTradeType() {
    return tradeType;
  }

  public void setTradeType(String tradeType) {
    this.tradeType = tradeType;
  }

  public String getMchName() {
    return mchName;
  }

  public void setMchName(String mchName) {
    this.mchName = mchName;
  }

  public String getTradeName() {
    return tradeName;
  }

  public void setTradeName(String tradeName) {
    this.tradeName = tradeName;
  }

  public Integer getAllNum() {
    return allNum;
  }

  public void setAllNum(Integer allNum) {
    this.allNum = allNum;
  }

  /**
   * The ratio itself is not stored: sucNum 45 over allNum 50 gives 90%, and an allNum of zero
   * leaves it undefined.
   */
  public Integer getSucNum() {
    return sucNum;
  }

  public void setSucNum(Integer sucNum) {
    this.sucNum = sucNum;
  }

  public BigDecimal getTotalFee() {
    return totalFee;
  }

  public void setTotalFee(BigDecimal totalFee) {
    this.totalFee = totalFee;
  }
}
