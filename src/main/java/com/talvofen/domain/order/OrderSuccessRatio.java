package com.talvofen.domain.order;

import com.avaje.ebean.Model;
import com.avaje.ebean.annotation.Sql;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * 交易成功率趋势（dealer_trade_book 聚合，原生 SQL 结果，无表）
 */
@Entity
@Sql
public class OrderSuccessRatio extends Model {

  /** 统计日 */
  private Date bookTime;

  /** 按小时统计时的时间 */
  private Date createdAt;

  /** 小时，yyyyMMddHH */
  private Long hourTime;

  /** 交易类型代码 */
  private String transId;

  /** 交易类型名称 */
  private String transType;

  /** 提交笔数 */
  private Integer allNum;

  /** 成功笔数 */
  private Integer successNum;

  /** 交易金额（分） */
  @Column(precision = 18, scale = 2)
  private BigDecimal totalFee;

  /** 成功率（0-1） */
  private Double successRatio;

  public Date getBookTime() {
    return bookTime;
  }

  public void setBookTime(Date bookTime) {
    this.bookTime = bookTime;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(Date createdAt) {
    this.createdAt = createdAt;
  }

  public Long getHourTime() {
    return hourTime;
  }

  public void setHourTime(Long hourTime) {
    this.hourTime = hourTime;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    this.transId = transId;
  }

  public String getTransType() {
    return transType;
  }

  public void setTransType(String transType) {
    this.transType = transType;
  }

  public Integer getAllNum() {
    return allNum;
  }

  public void setAllNum(Integer allNum) {
    this.allNum = allNum;
  }

  public Integer getSuccessNum() {
    return successNum;
  }

  public void setSuccessNum(Integer successNum) {
    this.successNum = successNum;
  }

  public BigDecimal getTotalFee() {
    return totalFee;
  }

  /**
   * The value is still in fen. The two decimal places only matter for sums or averages the query
   * produces.
   */
  public void setTotalFee(BigDecimal totalFee) {
    this.totalFee = totalFee;
  }

  public Double getSuccessRatio() {
    return successRatio;
  }

  /**
   * A fraction, not a percent: 45 successes out of 50 submitted gives 0.9. When allNum is 0 the
   * ratio is undefined, so the query has to guard it.
   */
  public void setSuccessRatio(Double successRatio) {
    this.successRatio = successRatio;
  }
}
