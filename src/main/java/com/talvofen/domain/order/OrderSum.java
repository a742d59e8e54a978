package com.talvofen.domain.order;

import com.avaje.ebean.Model;
import com.avaje.ebean.annotation.Sql;

import javax.persistence.Entity;

/**
 * 交易、退款汇总（order_info / refund_info 聚合，原生 SQL 结果，无表）
 */
@Entity
@Sql
public class OrderSum extends Model {

  /** 交易笔数 */
  private String tradeNum;

  /** 交易金额（分） */
  private String money;

  /** 退款笔数 */
  private String refundNum;

  /** 退款金额（分） */
  private String refundFee;

  /**
   * Aggregates arrive as strings, so parse them before doing arithmetic. SQL SUM over no rows
   * gives null, so the amount fields can be null when nothing matched.
   */
  public String getTradeNum() {
    return tradeNum;
  }

  public void setTradeNum(String tradeNum) {
    this.tradeNum = tradeNum;
  }

  public String getMoney() {
    return money;
  }

  public void setMoney(String money) {
    this.money = money;
  }

  public String getRefundNum() {
    return refundNum;
  }

  public void setRefundNum(String refundNum) {
    this.refundNum = refundNum;
  }

  public String getRefundFee() {
    return refundFee;
  }

  public void setRefundFee(String refundFee) {
    this.refundFee = refundFee;
  }
}
