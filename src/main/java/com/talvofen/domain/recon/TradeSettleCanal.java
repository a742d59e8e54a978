/*
 * Ebean entity for channel profit-share settlement, one row per batch, transaction type and
 * channel, extending AbstractTradeSettleCanal. Counts and amounts start at zero and cashState at
 * 0, so a new row can be added to without null checks. The public transient details list and
 * isHideChan flag live only in memory; per the note the details are saved alongside this row.
 */
package com.talvofen.domain.recon;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * 渠道分润结算（按批次、交易类型、渠道汇总）
 */
@Entity
public class TradeSettleCanal extends AbstractTradeSettleCanal {

  /** 交易笔数 */
  private Integer totalQua = 0;

  /** 交易净额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal totalFee = BigDecimal.ZERO;

  /** 佣金 */
  @Column(precision = 18, scale = 2)
  private BigDecimal cashPodg = BigDecimal.ZERO;

  /** 实际分润 */
  @Column(precision = 18, scale = 2)
  private BigDecimal cashTotalFee = BigDecimal.ZERO;

  /** 提现状态：0 未提现，1 已提现 */
  private Integer cashState = 0;

  /** 分润明细（保存渠道结算时一并保存，不入库） */
  @Transient
  public List<TradeSettleCanalDetail> details;

  /** 是否平台（隐藏）渠道分润（不入库） */
  @Transient
  public boolean isHideChan;

  public Integer getTotalQua() {
    return totalQua;
  }

  public void setTotalQua(Integer totalQua) {
    this.totalQua = totalQua;
  }

  public BigDecimal getTotalFee() {
    return totalFee;
  }

  /**
   * Stored at scale 2, while TradeSettleCanalDetail stores the same figures at scale 6, so a value
   * written here keeps two decimals once saved.
   */
  public void setTotalFee(BigDecimal totalFee) {
    this.totalFee = totalFee;
  }

  public BigDecimal getCashPodg() {
    return cashPodg;
  }

  public void setCashPodg(BigDecimal cashPodg) {
    this.cashPodg = cashPodg;
  }

  public BigDecimal getCashTotalFee() {
    return cashTotalFee;
  }

  public void setCashTotalFee(BigDecimal cashTotalFee) {
    this.cashTotalFee = cashTotalFee;
  }

  public Integer getCashState() {
    return cashState;
  }

  public void setCashState(Integer cashState) {
    this.cashState = cashState;
  }
}
