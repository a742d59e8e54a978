/*
 * Maps one trade-routing rule per parent number, where ruleState chooses between automatic routing
 * and a fixed trade type given by tradeType and tradeId.
 */
package com.talvofen.domain.payment;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 交易路由规则
 */
@Entity
public class TradeRuleConf extends Model {

  @Id
  private Integer id;

  /** 上级编号（唯一） */
  private String parentNo;

  /** 规则状态：1 自动（Enums.State.ENABLED） */
  private Integer ruleState;

  /** 指定交易类型名称（自动时为空） */
  private String tradeType;

  /** 指定交易类型代码（自动时为空） */
  private String tradeId;

  /**
   * Plain Date column; nothing in this class updates it when the rule changes.
   */
  private Date updateTime;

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

  /**
   * Empty, like tradeType, when ruleState marks the rule automatic, so the pair is filled only for
   * a rule with a fixed trade type.
   */
  public String getTradeId() {
    return tradeId;
  }

  public void setTradeId(String tradeId) {
    this.tradeId = tradeId;
  }

  public Date getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(Date updateTime) {
    this.updateTime = updateTime;
  }
}
