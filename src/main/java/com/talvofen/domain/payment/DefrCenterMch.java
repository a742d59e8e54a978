/*
 * Maps one payment-channel setting for one trade code to a row of its own table, for a merchant or
 * for a channel in a merchant's place. A row carries the chosen payment centre, rates and limits,
 * the settlement account, third-party merchant and key data, onboarding state and its source
 * product. Concurrent edits are guarded by the @Version column, so an update based on a stale copy
 * fails instead of overwriting. Related records are referred to by plain ids and codes, none of
 * which are mapped relations.
 */
package com.talvofen.domain.payment;

import com.avaje.ebean.Model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Version;

/**
 * 商户（或渠道）的支付通道配置
 */
@Entity
public class DefrCenterMch extends Model {

  /**
   * Surrogate key, separate from merchantId and transId, which say whose setting this is and for
   * which trade code.
   */
  @Id
  private Integer id;

  /** 商户 id（DealerInfo.id；渠道行存渠道编号） */
  private Integer merchantId;

  /** 交易类型代码 */
  private String transId;

  /** 支付中心（DefrCenter.id） */
  private Integer ptCenterId = 0;

  /** 启用：1 是，0 否 */
  private Integer used;

  /** 商户费率（千分比） */
  @Column(precision = 20, scale = 6)
  private BigDecimal settleRate;

  /** 单笔限额（分） */
  private Integer limitSingle;

  /** 日限额（分） */
  private Integer limitDay;

  /**
   * Neither timestamp carries an auto-fill annotation; calling code sets them.
   */
  private Date createTime;

  private Date updateTime;

  /**
   * Ebean sets this on insert, adds it to the WHERE clause of each update and increments it. A
   * save from a copy loaded at version 4 fails with an optimistic lock exception once another save
   * has moved the row to 5.
   */
  @Version
  private Long updateVersion;

  /** 单笔最小额（分） */
  private Integer limitSingleMin;

  /** 交易类型名称 */
  private String transType;

  /** 结算账户开户支行 */
  private String bankBranchName;

  /** 结算账户卡号 */
  private String bankCardNo;

  /** 结算账户户名 */
  private String bankCardHolder;

  /** 结算账户开户行 */
  private String bankName;

  /** 第三方商户号 */
  private String thirdMchId;

  /** 第三方 appid */
  private String thirdAppid;

  /** 结算账户类型 */
  private Integer settleActType;

  /** 支付宝卖家账号 */
  private String sellerAccount;

  /** 支付宝私钥 */
  @Lob
  private String alipayPrikey;

  /** 支付宝公钥 */
  @Lob
  private String alipayPukey;

  private String alipayPartner;

  private String alipayPartkey;

  /** 第三方子商户号（特约商户号） */
  private String ally;

  /** 第三方签名密钥 */
  private String pcmPartkey;

  /** 退款操作员 */
  private String refundsId;

  /** 退款操作员密码 */
  private String refundsPwd;

  /** 成本费率 */
  @Column(precision = 20, scale = 6)
  private BigDecimal costRate;

  /** 结算周期（天，取对 100 的余数） */
  private Integer settleCycle;

  /** 基础手续费率 */
  @Column(precision = 20, scale = 6)
  private BigDecimal basicRate;

  /** 通道所属机构号 */
  private String agencyCode;

  private String appKey;

  /** 结算账户（BankAct.acntId） */
  private Integer pcmAccountId;

  /** 子联盟标识 */
  private String subAlly;

  /** 说明 */
  private String descript;

  /** 手续费计算规则 */
  private Integer feeRuleType;

  /** 商户号（渠道行为渠道编号） */
  private String merchantCode;

  /** 来源产品（CustomCombindTemp.id） */
  private Integer combindId;

  /** 进件状态：0 未进件，3 等待进件，其余见进件流程 */
  private Integer applyState;

  /** 服务商号，可逗号分隔多个 */
  private String providerNo;

  /** 商户分账规则 */
  private Integer mchShareRule;

  /** 生效费率（列名如此；仅原生 SQL 列出） */
  @Column(precision = 20, scale = 6)
  private BigDecimal settleReteImpl;

  /** 复制来源（DefrCenterMch.id） */
  private Integer sourceCenterId;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Integer getMerchantId() {
    return merchantId;
  }

  public void setMerchantId(Integer merchantId) {
    this.merchantId = merchantId;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    this.transId = transId;
  }

  /**
   * Starts at 0 on a new instance because of the field initializer, not null; passing null to the
   * setter replaces that default.
   */
  public Integer getPtCenterId() {
    return ptCenterId;
  }

  public void setPtCenterId(Integer ptCenterId) {
    this.ptCenterId = ptCenterId;
  }

  public Integer getUsed() {
    return used;
  }

  public void setUsed(Integer used) {
    this.used = used;
  }

  /**
   * settleRate, costRate, basicRate and settleReteImpl are all stored with up to six decimal
   * places and 14 integer digits, so a rate of 0.38 is written as 0.380000.
   */
  public BigDecimal getSettleRate() {
    return settleRate;
  }

  public void setSettleRate(BigDecimal settleRate) {
    this.settleRate = settleRate;
  }

  /**
   * Limits are counted in fen, so a single limit of 500000 allows 5000 yuan per payment. Nothing
   * here keeps the minimum below the single limit or the single limit below the daily one.
   */
  public Integer getLimitSingle() {
    return limitSingle;
  }

  public void setLimitSingle(Integer limitSingle) {
    this.limitSingle = limitSingle;
  }

  public Integer getLimitDay() {
    return limitDay;
  }

  public void setLimitDay(Integer limitDay) {
    this.limitDay = limitDay;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public Date getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(Date updateTime) {
    this.updateTime = updateTime;
  }

  public Long getUpdateVersion() {
    return updateVersion;
  }

  /**
   * Changing this by hand changes the version the next update is checked against, so it can make a
   * valid save fail or let a stale one through.
   */
  public void setUpdateVersion(Long updateVersion) {
    this.updateVersion = updateVersion;
  }

  public Integer getLimitSingleMin() {
    return limitSingleMin;
  }

  public void setLimitSingleMin(Integer limitSingleMin) {
    this.limitSingleMin = limitSingleMin;
  }

  public String getTransType() {
    return transType;
  }

  public void setTransType(String transType) {
    this.transType = transType;
  }

  public String getBankBranchName() {
    return bankBranchName;
  }

  public void setBankBranchName(String bankBranchName) {
    this.bankBranchName = bankBranchName;
  }

  public String getBankCardNo() {
    return bankCardNo;
  }

  public void setBankCardNo(String bankCardNo) {
    this.bankCardNo = bankCardNo;
  }

  public String getBankCardHolder() {
    return bankCardHolder;
  }

  public void setBankCardHolder(String bankCardHolder) {
    this.bankCardHolder = bankCardHolder;
  }

  public String getBankName() {
    return bankName;
  }

  public void setBankName(String bankName) {
    this.bankName = bankName;
  }

  public String getThirdMchId() {
    return thirdMchId;
  }

  public void setThirdMchId(String thirdMchId) {
    this.thirdMchId = thirdMchId;
  }

  public String getThirdAppid() {
    return thirdAppid;
  }

  public void setThirdAppid(String thirdAppid) {
    this.thirdAppid = thirdAppid;
  }

  public Integer getSettleActType() {
    return settleActType;
  }

  public void setSettleActType(Integer settleActType) {
    this.settleActType = settleActType;
  }

  public String getSellerAccount() {
    return sellerAccount;
  }

  public void setSellerAccount(String sellerAccount) {
    this.sellerAccount = sellerAccount;
  }

  public String getAlipayPrikey() {
    return alipayPrikey;
  }

  public void setAlipayPrikey(String alipayPrikey) {
    this.alipayPrikey = alipayPrikey;
  }

  public String getAlipayPukey() {
    return alipayPukey;
  }

  public void setAlipayPukey(String alipayPukey) {
    this.alipayPukey = alipayPukey;
  }

  public String getAlipayPartner() {
    return alipayPartner;
  }

  public void setAlipayPartner(String alipayPartner) {
    this.alipayPartner = alipayPartner;
  }

  public String getAlipayPartkey() {
    return alipayPartkey;
  }

  public void setAlipayPartkey(String alipayPartkey) {
    this.alipayPartkey = alipayPartkey;
  }

  /**
   * Holds the sub-merchant number, separate from thirdMchId, which holds the third-party merchant
   * number.
   */
  public String getAlly() {
    return ally;
  }

  public void setAlly(String ally) {
    this.ally = ally;
  }

  public String getPcmPartkey() {
    return pcmPartkey;
  }

  public void setPcmPartkey(String pcmPartkey) {
    this.pcmPartkey = pcmPartkey;
  }

  public String getRefundsId() {
    return refundsId;
  }

  public void setRefundsId(String refundsId) {
    this.refundsId = refundsId;
  }

  public String getRefundsPwd() {
    return refundsPwd;
  }

  public void setRefundsPwd(String refundsPwd) {
    this.refundsPwd = refundsPwd;
  }

  public BigDecimal getCostRate() {
    return costRate;
  }

  public void setCostRate(BigDecimal costRate) {
    this.costRate = costRate;
  }

  /**
   * Per the field comment, the day count is the stored value mod 100. The getter returns the raw
   * value, so the reader must reduce 101 to 1 and 100 to 0.
   */
  public Integer getSettleCycle() {
    return settleCycle;
  }

  public void setSettleCycle(Integer settleCycle) {
    this.settleCycle = settleCycle;
  }

  public BigDecimal getBasicRate() {
    return basicRate;
  }

  public void setBasicRate(BigDecimal basicRate) {
    this.basicRate = basicRate;
  }

  public String getAgencyCode() {
    return agencyCode;
  }

  public void setAgencyCode(String agencyCode) {
    this.agencyCode = agencyCode;
  }

  public String getAppKey() {
    return appKey;
  }

  public void setAppKey(String appKey) {
    this.appKey = appKey;
  }

  public Integer getPcmAccountId() {
    return pcmAccountId;
  }

  public void setPcmAccountId(Integer pcmAccountId) {
    this.pcmAccountId = pcmAccountId;
  }

  public String getSubAlly() {
    return subAlly;
  }

  public void setSubAlly(String subAlly) {
    this.subAlly = subAlly;
  }

  public String getDescript() {
    return descript;
  }

  public void setDescript(String descript) {
    this.descript = descript;
  }

  public Integer getFeeRuleType() {
    return feeRuleType;
  }

  public void setFeeRuleType(Integer feeRuleType) {
    this.feeRuleType = feeRuleType;
  }

  public String getMerchantCode() {
    return merchantCode;
  }

  /**
   * On a merchant row this holds the merchant number alongside the numeric merchantId; on a
   * channel row both hold the channel number.
   */
  public void setMerchantCode(String merchantCode) {
    this.merchantCode = merchantCode;
  }

  /**
   * Refers to an opened product row, not to a product definition, per the field comment.
   */
  public Integer getCombindId() {
    return combindId;
  }

  public void setCombindId(Integer combindId) {
    this.combindId = combindId;
  }

  public Integer getApplyState() {
    return applyState;
  }

  public void setApplyState(Integer applyState) {
    this.applyState = applyState;
  }

  /**
   * Several provider numbers may be joined by commas, e.g. a,b, so split the value rather than
   * compare it whole.
   */
  public String getProviderNo() {
    return providerNo;
  }

  public void setProviderNo(String providerNo) {
    this.providerNo = providerNo;
  }

  public Integer getMchShareRule() {
    return mchShareRule;
  }

  public void setMchShareRule(Integer mchShareRule) {
    this.mchShareRule = mchShareRule;
  }

  /**
   * Renaming this field changes the column it maps to under Ebean's default naming, so SQL that
   * lists the column by name would no longer match.
   */
  public BigDecimal getSettleReteImpl() {
    return settleReteImpl;
  }

  public void setSettleReteImpl(BigDecimal settleReteImpl) {
    this.settleReteImpl = settleReteImpl;
  }

  /**
   * Refers to another row of this same table by id; no mapped relation loads that row.
   */
  public Integer getSourceCenterId() {
    return sourceCenterId;
  }

  public void setSourceCenterId(Integer sourceCenterId) {
    this.sourceCenterId = sourceCenterId;
  }
}
