/*
 * Carries one trade routing rule, with its id and parent number, for saving or reading; it has no
 * paging and no checks, and every field may be null.
 */
package com.talvofen.form.org.product;

/**
 * 交易路由规则表单
 */
public class TradeRuleConfForm {

  /** 规则 id */
  private Integer id;

  /** 上级编号 */
  private String parentNo;

  /** 规则状态 */
  private Integer ruleState;

  /** 交易类型名称 */
  private String tradeType;

  /** 交易类型 */
  private String tradeId;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getParentNo() {
    return parentNo;
  }

  public void setParentNo(String parentNo) {
    this.parentNo = parentNo;
  }

  public Integer getRuleState() {
    return ruleState;
  }

  public void setRuleState(Integer ruleState) {
    this.ruleState = ruleState;
  }

  public String getTradeType() {
    return tradeType;
  }

  public void setTradeType(String tradeType) {
    this.tradeType = tradeType;
  }

  public String getTradeId() {
    return tradeId;
  }

  public void setTradeId(String tradeId) {
    // tradeId and tradeType are set separately, and nothing here ties one to the other, so they
    // can disagree.
    this.tradeId = tradeId;
  }
}
