/*
 * Adds per-merchant settlement attributes on top of AbstractTradeSettleRecon. An entity extending
 * this class therefore maps the inherited recon counts and amounts together with these merchant,
 * provider, cycle and rate columns into a single table. Unlike the inherited fields, most fields
 * here start null; only trdRevokeQua defaults to zero.
 */
package com.talvofen.domain.recon;

import java.util.Date;

import javax.persistence.MappedSuperclass;

/**
 * 商户与特殊商户对账结果的公共属性（特殊商户对账结果由商户对账结果拷贝合并而来）
 */
@MappedSuperclass
public abstract class AbstractTradeSettleMch extends AbstractTradeSettleRecon {

  /** 支付中心 id */
  private Integer centerId;

  /** 交易类型代码 */
  private String transId;

  /** 交易类型名称 */
  private String transName;

  /** 结算日 */
  private Date cashDay;

  /** 商户号 */
  private String merchantNo;

  /** 商户 id */
  private Integer merchantId;

  /** 商户名称 */
  private String merchantName;

  /** 特殊商户号（集团号） */
  private String specNo;

  /** 部门号（仅查询条件使用） */
  private String deparno;

  /** 所属渠道编号 */
  private String agentno;

  /** 平台渠道编号 */
  private String agentSpecno;

  /** 结算对象编号：默认集团号，渠道结算时为渠道号 */
  private String providerNo;

  /** 结算对象名称 */
  private String providerName;

  /** 结算对象账户 id */
  private Integer providerActId;

  /** 结算方式：1 渠道结算 */
  private Integer settleStyle;

  /** 结算周期（天；≥100 时取对 100 的余数） */
  private Integer settleCycle;

  /** 商户费率 */
  private Double settleRate;

  /** 手续费规则：0 单笔模式（不记差价） */
  private Integer feeRuleType;

  /** 商户结算账户 id */
  private Integer actId;

  /** 第三方撤销笔数 */
  private Long trdRevokeQua = 0L;

  /** 第三方子商户号 */
  private String trdSubmchNo;

  /** 第三方费率 */
  private Double trdSettleRate;

  public Integer getCenterId() {
    return centerId;
  }

  public void setCenterId(Integer centerId) {
    this.centerId = centerId;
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

  public Date getCashDay() {
    return cashDay;
  }

  public void setCashDay(Date cashDay) {
    this.cashDay = cashDay;
  }

  public String getMerchantNo() {
    return merchantNo;
  }

  public void setMerchantNo(String merchantNo) {
    this.merchantNo = merchantNo;
  }

  public Integer getMerchantId() {
    return merchantId;
  }

  public void setMerchantId(Integer merchantId) {
    this.merchantId = merchantId;
  }

  public String getMerchantName() {
    return merchantName;
  }

  /**
   * Has the same property name as merchantName in AbstractTradeSettleCash, but the two classes are
   * separate hierarchies and share no field.
   */
  public void setMerchantName(String merchantName) {
    this.merchantName = merchantName;
  }

  public String getSpecNo() {
    return specNo;
  }

  public void setSpecNo(String specNo) {
    this.specNo = specNo;
  }

  public String getDeparno() {
    return deparno;
  }

  public void setDeparno(String deparno) {
    this.deparno = deparno;
  }

  public String getAgentno() {
    return agentno;
  }

  public void setAgentno(String agentno) {
    this.agentno = agentno;
  }

  public String getAgentSpecno() {
    return agentSpecno;
  }

  public void setAgentSpecno(String agentSpecno) {
    this.agentSpecno = agentSpecno;
  }

  public String getProviderNo() {
    return providerNo;
  }

  /**
   * Set separately from specNo, so this class does not enforce any default of the provider number
   * to the group number.
   */
  public void setProviderNo(String providerNo) {
    this.providerNo = providerNo;
  }

  public String getProviderName() {
    return providerName;
  }

  public void setProviderName(String providerName) {
    this.providerName = providerName;
  }

  public Integer getProviderActId() {
    return providerActId;
  }

  /**
   * A different column from the merchant's own actId; each of the two account ids is set on its
   * own.
   */
  public void setProviderActId(Integer providerActId) {
    this.providerActId = providerActId;
  }

  public Integer getSettleStyle() {
    return settleStyle;
  }

  public void setSettleStyle(Integer settleStyle) {
    this.settleStyle = settleStyle;
  }

  public Integer getSettleCycle() {
    return settleCycle;
  }

  /**
   * Stored as given, with no reduction in the setter: 103 is read back as 103.
   */
  public void setSettleCycle(Integer settleCycle) {
    this.settleCycle = settleCycle;
  }

  public Double getSettleRate() {
    return settleRate;
  }

  /**
   * A Double, unlike the BigDecimal trdSettleRate of TradeSettleAlly. Moving a rate between the
   * two needs a conversion such as BigDecimal.valueOf, and Double arithmetic on it is not exact.
   */
  public void setSettleRate(Double settleRate) {
    this.settleRate = settleRate;
  }

  public Integer getFeeRuleType() {
    return feeRuleType;
  }

  public void setFeeRuleType(Integer feeRuleType) {
    this.feeRuleType = feeRuleType;
  }

  public Integer getActId() {
    return actId;
  }

  public void setActId(Integer actId) {
    this.actId = actId;
  }

  /**
   * Starts at 0L, so adding to it is null-safe, unless a caller has passed null to the setter.
   */
  public Long getTrdRevokeQua() {
    return trdRevokeQua;
  }

  public void setTrdRevokeQua(Long trdRevokeQua) {
    this.trdRevokeQua = trdRevokeQua;
  }

  public String getTrdSubmchNo() {
    return trdSubmchNo;
  }

  public void setTrdSubmchNo(String trdSubmchNo) {
    this.trdSubmchNo = trdSubmchNo;
  }

  public Double getTrdSettleRate() {
    return trdSettleRate;
  }

  /**
   * A Double here, whereas in TradeSettleAlly the same property name is a BigDecimal column at
   * scale 6.
   */
  public void setTrdSettleRate(Double trdSettleRate) {
    this.trdSettleRate = trdSettleRate;
  }
}
