/*
 * Ebean entity for a merchant reconciliation result, adding to AbstractTradeSettleMch an md5
 * reconNo and two transient display names that queries fill and saves skip. Because reconNo hashes
 * partner, merchant, day, type and currency, two results agreeing on all five share one key.
 */
package com.talvofen.domain.recon;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * 商户对账结果（按合作方、商户、对账日、交易类型、币种汇总）
 * 对账时先以 JSON 存在 LevelDB，导入时整批写入。
 */
@Entity
public class TradeSettleMch extends AbstractTradeSettleMch {

  /** 对账编号（合作方、商户号、对账日、交易类型、币种的 md5） */
  private String reconNo;

  /** 资金机构名称（查询时补充显示，不入库） */
  @Transient
  private String agencyName;

  /** 支付中心名称（查询时补充显示，不入库） */
  @Transient
  private String centerName;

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

  public String getCenterName() {
    return centerName;
  }

  public void setCenterName(String centerName) {
    this.centerName = centerName;
  }
}
