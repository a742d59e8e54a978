/*
 * Ebean entity for a special (group) merchant reconciliation result that, per its note, is merged
 * from merchant results and feeds settlement batches. Clearing writes the batch number back into
 * settleNo and flips cashState, which starts at 0 so new rows read as not cleared; chanProcsFee
 * starts at zero so channel shares can be added to it. Its md5 reconNo hashes the settlement
 * account where TradeSettleMch hashes currency.
 */
package com.talvofen.domain.recon;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * 特殊商户（集团）对账结果，清算批次的数据来源
 * 由商户对账结果拷贝合并而来，对账时先以 JSON 存在 LevelDB。
 */
@Entity
public class TradeSettleSpec extends AbstractTradeSettleMch {

  /** 对账编号（合作方、商户号、对账日、交易类型、结算账户的 md5） */
  private String reconNo;

  /** 资金机构名称（对账时不写入，随商户数据拷贝而来） */
  private String agencyName;

  /** 清算批次号（清算时回写） */
  private Long settleNo;

  /** 清算状态：0 未清算，1 已清算 */
  private Integer cashState = 0;

  /** 渠道累计分润 */
  @Column(precision = 20, scale = 6)
  private BigDecimal chanProcsFee = BigDecimal.ZERO;

  /** 上级费率（渠道分润计算用） */
  @Column(precision = 20, scale = 6)
  private BigDecimal baseChanRate;

  public String getReconNo() {
    return reconNo;
  }

  public void setReconNo(String reconNo) {
    this.reconNo = reconNo;
  }

  public String getAgencyName() {
    return agencyName;
  }

  public void setAgencyName(String agencyName) {
    this.agencyName = agencyName;
  }

  public Long getSettleNo() {
    return settleNo;
  }

  public void setSettleNo(Long settleNo) {
    this.settleNo = settleNo;
  }

  public Integer getCashState() {
    return cashState;
  }

  public void setCashState(Integer cashState) {
    this.cashState = cashState;
  }

  public BigDecimal getChanProcsFee() {
    return chanProcsFee;
  }

  public void setChanProcsFee(BigDecimal chanProcsFee) {
    this.chanProcsFee = chanProcsFee;
  }

  public BigDecimal getBaseChanRate() {
    return baseChanRate;
  }

  /**
   * Unlike chanProcsFee this has no default, so it stays null until the parent rate is set.
   */
  public void setBaseChanRate(BigDecimal baseChanRate) {
    this.baseChanRate = baseChanRate;
  }
}
