/*
 * Declares the columns that a product's payment-type setting and a merchant's or channel's opened
 * copy of it have in common, with a plain accessor pair for each. As a @MappedSuperclass it gets
 * no table of its own. Each subclass entity stores these columns in its own table and adds its own
 * ownership fields. All fields are boxed types, so any of them can be null on a new or partly
 * filled row.
 */
package com.talvofen.domain.payment;

import com.avaje.ebean.Model;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * 已开通产品的支付类型与其临时表的公共属性
 */
@MappedSuperclass
public abstract class AbstractCustomTradetype extends Model {

  /**
   * Declared here once, so both subclass tables get this key column and its accessors.
   */
  @Id
  private Integer id;

  /** 交易类型代码 */
  private String transId;

  /** 交易类型名称 */
  private String transType;

  /** 类目类型（Enums.CategoryType） */
  private Integer categoryType;

  /** 启用：1 是，0 否 */
  private Integer used;

  /** 费率（千分比） */
  @Column(precision = 20, scale = 6)
  private BigDecimal settleRate;

  /** 结算周期 */
  private Integer settleCycle;

  /** 分账规则 */
  private Integer shareRule;

  private Integer fixFloatRate;

  /** 日限额（分） */
  private Integer limitDay;

  /** 单笔限额（分） */
  private Integer limitSingle;

  /** 单笔最小额（分） */
  private Integer limitSingleMin;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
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

  public Integer getCategoryType() {
    return categoryType;
  }

  public void setCategoryType(Integer categoryType) {
    this.categoryType = categoryType;
  }

  /**
   * Only 1 and 0 are given a meaning by the field comment; a null flag is neither.
   */
  public Integer getUsed() {
    return used;
  }

  public void setUsed(Integer used) {
    this.used = used;
  }

  /**
   * Read as the per-mille rate the field comment names, 3.8 means 0.38%, which is 38 fen on an
   * amount of 10000 fen.
   */
  public BigDecimal getSettleRate() {
    return settleRate;
  }

  public void setSettleRate(BigDecimal settleRate) {
    this.settleRate = settleRate;
  }

  public Integer getSettleCycle() {
    return settleCycle;
  }

  public void setSettleCycle(Integer settleCycle) {
    this.settleCycle = settleCycle;
  }

  public Integer getShareRule() {
    return shareRule;
  }

  public void setShareRule(Integer shareRule) {
    this.shareRule = shareRule;
  }

  public Integer getFixFloatRate() {
    return fixFloatRate;
  }

  public void setFixFloatRate(Integer fixFloatRate) {
    this.fixFloatRate = fixFloatRate;
  }

  /**
   * The limits are ints counted in fen, so the largest storable limit is 2147483647 fen, about
   * 21.47 million yuan.
   */
  public Integer getLimitDay() {
    return limitDay;
  }

  public void setLimitDay(Integer limitDay) {
    this.limitDay = limitDay;
  }

  public Integer getLimitSingle() {
    return limitSingle;
  }

  public void setLimitSingle(Integer limitSingle) {
    this.limitSingle = limitSingle;
  }

  public Integer getLimitSingleMin() {
    return limitSingleMin;
  }

  public void setLimitSingleMin(Integer limitSingleMin) {
    this.limitSingleMin = limitSingleMin;
  }
}
