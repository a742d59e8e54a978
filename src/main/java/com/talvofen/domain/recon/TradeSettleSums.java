/*
 * Ebean entity for a reconciliation summary grouped by partner, day and transaction type,
 * extending AbstractTradeSettleRecon with an md5 reconNo, the payment center id, the type code and
 * name, and the third-party rate. agencyName and centerName are transient: queries fill them for
 * display and save skips them, so centerId is the only stored link to the center.
 */
package com.talvofen.domain.recon;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * 对账概要（按合作方、对账日、交易类型汇总）
 * 对账时先以 JSON 存在 LevelDB（键 SUM_），导入时整批写入。
 */
@Entity
public class TradeSettleSums extends AbstractTradeSettleRecon {

  /** 对账编号（md5） */
  private String reconNo;

  /** 资金机构名称（查询时补充显示，不入库） */
  @Transient
  private String agencyName;

  /** 支付中心 id */
  private Integer centerId;

  /** 支付中心名称（查询时补充显示，不入库） */
  @Transient
  private String centerName;

  /** 交易类型代码 */
  private String transId;

  /** 交易类型名称 */
  private String transName;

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

  public void setAgencyName(String agencyName) {
    this.agencyName = agencyName;
  }

  public Integer getCenterId() {
    return centerId;
  }

  public void setCenterId(Integer centerId) {
    this.centerId = centerId;
  }

  public String getCenterName() {
    return centerName;
  }

  public void setCenterName(String centerName) {
    this.centerName = centerName;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    this.transId = transId;
  }

  public String getTransName() {
    return transName;
  }

  public void setTransName(String transName) {
    this.transName = transName;
  }

  public BigDecimal getTrdSettleRate() {
    return trdSettleRate;
  }

  /**
   * Scale 6 keeps six decimals, so 0.003800 stays whole, while at scale 2 it would round to 0.00.
   */
  public void setTrdSettleRate(BigDecimal trdSettleRate) {
    this.trdSettleRate = trdSettleRate;
  }
}
