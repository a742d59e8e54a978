/*
 * Extends the shared recon columns with a recon number and a third-party rate to form a per-ally
 * summary entity with its own table, plus one transient name field.
 */
package com.talvofen.domain.recon;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * 第三方合作方对账汇总（按合作方、对账日）
 * 由 LevelDB 中键 ALLY_ 的 TradeSettleSums JSON 读出，属性名须与 TradeSettleSums 一致。
 */
@Entity
public class TradeSettleAlly extends AbstractTradeSettleRecon {

  /** 对账编号（md5） */
  private String reconNo;

  /** 资金机构名称（查询时补充显示，不入库） */
  @Transient
  private String agencyName;

  /** 第三方费率 */
  @Column(precision = 20, scale = 6)
  private BigDecimal trdSettleRate;

  public String getReconNo() {
    return reconNo;
  }

  public void setReconNo(String reconNo) {
    this.reconNo = reconNo;
  }

  public String getAgencyName() {
    return agencyName;
  }

  /**
   * Because the field is Transient, values set here are never written, and a row loaded from the
   * database has a null name until something fills it in.
   */
  public void setAgencyName(String agencyName) {
    this.agencyName = agencyName;
  }

  public BigDecimal getTrdSettleRate() {
    return trdSettleRate;
  }

  public void setTrdSettleRate(BigDecimal trdSettleRate) {
    this.trdSettleRate = trdSettleRate;
  }
}
