/*
 * Carries one payment configuration row of a product, identified by id and tied to its product by
 * combindId. It has no paging and no checks, and every field is boxed or a reference type and may
 * be null.
 */
package com.talvofen.form.org.product;

import java.math.BigDecimal;

/**
 * 产品支付配置表单（复制到 CustomTradetype）
 */
public class CustomTradetypeForm {

  /** 配置 id */
  private Integer id;

  /** 产品 id */
  private Integer combindId;

  /** 适用用户类型 */
  private Integer sellType;

  /** 交易类型 */
  private String transId;

  /** 交易类型名称 */
  private String transType;

  /** 业务类别 */
  private Integer categoryType;

  /** 结算费率 */
  private BigDecimal settleRate;

  /** 结算周期 */
  private Integer settleCycle;

  /** 分润规则 */
  private Integer shareRule;

  /** 固定/浮动费率 */
  private Integer fixFloatRate;

  /** 单日限额（分） */
  private Integer limitDay;

  /** 单笔上限（分） */
  private Integer limitSingle;

  /** 单笔下限（分） */
  private Integer limitSingleMin;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Integer getCombindId() {
    return combindId;
  }

  public void setCombindId(Integer combindId) {
    this.combindId = combindId;
  }

  public Integer getSellType() {
    return sellType;
  }

  public void setSellType(Integer sellType) {
    this.sellType = sellType;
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

  public BigDecimal getSettleRate() {
    return settleRate;
  }

  public void setSettleRate(BigDecimal settleRate) {
    // settleRate is a BigDecimal, so a rate such as 0.38 is held exactly; its scale is kept, so
    // 0.38 and 0.380 differ under equals but compare equal with compareTo.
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

  public Integer getLimitDay() {
    return limitDay;
  }

  public void setLimitDay(Integer limitDay) {
    // Held in fen as an Integer, limitDay tops out at 2147483647 fen, about 21474836 yuan.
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
    // limitSingleMin and limitSingle are set separately, with no check that the minimum is at most
    // the maximum or that either stays within limitDay, so a minimum of 500 and a maximum of 100
    // are both stored as given.
    this.limitSingleMin = limitSingleMin;
  }
}
