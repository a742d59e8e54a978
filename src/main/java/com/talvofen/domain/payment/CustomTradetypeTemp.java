/*
 * Adds links that place a payment type under one opened product and one merchant or channel, on
 * top of the shared payment-type columns. It also records the channel institution, payment centre,
 * fee rule and settlement account, all stored in a table of its own.
 */
package com.talvofen.domain.payment;

import javax.persistence.Entity;

/**
 * 商户或渠道已开通产品的支付类型
 */
@Entity
public class CustomTradetypeTemp extends AbstractCustomTradetype {

  /** 所属开通产品（CustomCombindTemp.id） */
  private Integer combId;

  /** 商户号或渠道编号 */
  private String merchantCode;

  /** 用户类型（Enums.ProductUserType） */
  private Integer sellType;

  /** 通道所属机构号 */
  private String agencyCode;

  /** 支付中心（DefrCenter.id），0 为未指定 */
  private Integer ptCenterId;

  /** 手续费计算规则 */
  private Integer feeRuleType;

  /** 结算账户（BankAct.acntId） */
  private Integer pcmAccountId;

  /**
   * Links by id only; the opened product is not loaded with this row.
   */
  public Integer getCombId() {
    return combId;
  }

  public void setCombId(Integer combId) {
    this.combId = combId;
  }

  public String getMerchantCode() {
    return merchantCode;
  }

  public void setMerchantCode(String merchantCode) {
    this.merchantCode = merchantCode;
  }

  public Integer getSellType() {
    return sellType;
  }

  public void setSellType(Integer sellType) {
    this.sellType = sellType;
  }

  public String getAgencyCode() {
    return agencyCode;
  }

  public void setAgencyCode(String agencyCode) {
    this.agencyCode = agencyCode;
  }

  /**
   * 0 and null are different states, so code that treats this as unassigned has to check for both.
   */
  public Integer getPtCenterId() {
    return ptCenterId;
  }

  public void setPtCenterId(Integer ptCenterId) {
    this.ptCenterId = ptCenterId;
  }

  public Integer getFeeRuleType() {
    return feeRuleType;
  }

  public void setFeeRuleType(Integer feeRuleType) {
    this.feeRuleType = feeRuleType;
  }

  public Integer getPcmAccountId() {
    return pcmAccountId;
  }

  public void setPcmAccountId(Integer pcmAccountId) {
    this.pcmAccountId = pcmAccountId;
  }
}
