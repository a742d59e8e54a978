/*
 * Ebean entity for one payout line, adding settlement style, bank-sync and agent-payment tracking
 * fields to the columns inherited from AbstractTradeSettleCash. retryTimes, syncStatus and
 * finalState start at 0 both in Java and through their column defaults, so new objects and
 * inserted rows begin unsynced, with no retries and unpaid. syncMode also starts false in Java but
 * has no column default. payAccountNo is transient, so a value placed in it is never stored.
 * ICashExport implementations receive lists of these rows to build bank files and reports.
 */
package com.talvofen.domain.recon;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * 出款（打款）明细
 * 由清算批次 INSERT ... SELECT 生成，再由银行同步（CashSyncService）和代付（HrBatchAgentPayService）更新。
 */
@Entity
public class TradeSettleCash extends AbstractTradeSettleCash {

  /** 结算方式：1 渠道结算 */
  private Integer settleStyle;

  /** 同步重试次数 */
  @Column(columnDefinition = "integer default 0")
  private Integer retryTimes = 0;

  /** 同步状态：0 未同步，1 同步中，2 成功，3 失败，4 异常 */
  @Column(columnDefinition = "integer default 0")
  private Integer syncStatus = 0;

  /** 是否人工处理 */
  private Boolean syncMode = false;

  /** 付款账户名 */
  private String payerCardName;

  /** 代付单号 */
  private String outTradeNo;

  /** 代付状态：0 未付，1 处理中，2 成功，3 失败，5 退款成功 */
  @Column(columnDefinition = "integer default 0")
  private Integer finalState = 0;

  /** 付款账号（同步时临时填入，不入库） */
  @Transient
  private String payAccountNo;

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

  public void setFinalState(Integer finalState) {
    this.finalState = finalState;
  }

  public String getPayAccountNo() {
    return payAccountNo;
  }

  /**
   * Lives only on this instance; code that needs the account after reloading the row must set it
   * again.
   */
  public void setPayAccountNo(String payAccountNo) {
    this.payAccountNo = payAccountNo;
  }
}
