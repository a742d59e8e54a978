/*
 * Ebean entity for payout rows regrouped by channel, adding to AbstractTradeSettleCash sync
 * bookkeeping and the channel code and name. This class never changes syncStatus or retryTimes, so
 * the syncing job must advance both.
 */
package com.talvofen.domain.recon;

import javax.persistence.Entity;

/**
 * 渠道商出款汇总明细（由出款明细拷贝，按渠道归组）
 */
@Entity
public class TradeSettleCashProvider extends AbstractTradeSettleCash {

  /** 同步重试次数 */
  private Integer retryTimes;

  /** 同步状态：0 未同步，1 同步中，2 成功，3 失败，4 异常 */
  private Integer syncStatus;

  /** 是否人工处理 */
  private Boolean syncMode;

  /** 渠道号 */
  private String chanCode;

  /** 渠道名称 */
  private String chanName;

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

  /**
   * A boxed Boolean, so it may be null besides true and false; unboxing a null throws.
   */
  public void setSyncMode(Boolean syncMode) {
    this.syncMode = syncMode;
  }

  public String getChanCode() {
    return chanCode;
  }

  public void setChanCode(String chanCode) {
    this.chanCode = chanCode;
  }

  public String getChanName() {
    return chanName;
  }

  public void setChanName(String chanName) {
    this.chanName = chanName;
  }
}
