/*
 * Ebean entity for a transitional payout: private payouts of one partner are merged into this
 * record and paid from one account. It adds to AbstractTradeSettleCash the payer account, a payout
 * order number, sync bookkeeping like TradeSettleCashProvider's, a payout state and the merged
 * detail ids.
 */
package com.talvofen.domain.recon;

import javax.persistence.Entity;
import javax.persistence.Lob;

/**
 * 过渡出款单据（同一合作方的对私出款合并后经统一账户代付）
 */
@Entity
public class TradeSettleMdCash extends AbstractTradeSettleCash {

  /** 结算方式：1 渠道结算 */
  private Integer settleStyle;

  /** 同步重试次数 */
  private Integer retryTimes;

  /** 同步状态：0 未同步，1 同步中，2 成功，3 失败，4 异常 */
  private Integer syncStatus;

  /** 是否人工处理 */
  private Boolean syncMode;

  /** 付款账号 */
  private String payerCardNo;

  /** 付款账户名 */
  private String payerCardName;

  /** 代付单号 */
  private String outTradeNo;

  /** 代付状态：0 未付，1 处理中，2 成功，3 失败，5 退款成功 */
  private Integer finalState;

  /** 合并的出款明细 id（逗号分隔） */
  @Lob
  private String cashIds;

  public Integer getSettleStyle() {
    return settleStyle;
  }

  public void setSettleStyle(Integer settleStyle) {
    this.settleStyle = settleStyle;
  }

  public Integer getRetryTimes() {
    return retryTimes;
  }

  public void setRetryTimes(Integer retryTimes) {
    this.retryTimes = retryTimes;
  }

  public Integer getSyncStatus() {
    return syncStatus;
  }

  public void setSyncStatus(Integer syncStatus) {
    this.syncStatus = syncStatus;
  }

  public Boolean getSyncMode() {
    return syncMode;
  }

  public void setSyncMode(Boolean syncMode) {
    this.syncMode = syncMode;
  }

  public String getPayerCardNo() {
    return payerCardNo;
  }

  public void setPayerCardNo(String payerCardNo) {
    this.payerCardNo = payerCardNo;
  }

  public String getPayerCardName() {
    return payerCardName;
  }

  public void setPayerCardName(String payerCardName) {
    this.payerCardName = payerCardName;
  }

  public String getOutTradeNo() {
    return outTradeNo;
  }

  public void setOutTradeNo(String outTradeNo) {
    this.outTradeNo = outTradeNo;
  }

  public Integer getFinalState() {
    return finalState;
  }

  /**
   * Payout result, separate from syncStatus; the two lists differ (only this one has 5, refund
   * success), so the codes are not interchangeable.
   */
  public void setFinalState(Integer finalState) {
    this.finalState = finalState;
  }

  public String getCashIds() {
    return cashIds;
  }

  public void setCashIds(String cashIds) {
    this.cashIds = cashIds;
  }
}
