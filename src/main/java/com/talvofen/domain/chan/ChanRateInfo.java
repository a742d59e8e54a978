/*
 * Persistent rate row that ties a channel (by orgId and chanNo) and a transaction type to a
 * payment center, a provider number, a fee rate, limits and settlement terms. Ebean's Model base
 * supplies persistence. The rate has precision 20 and scale 6, so 0.0038 is stored as 0.003800.
 * The limits are nullable Integers in fen, which caps any one of them at 2147483647 fen, about
 * 21,474,836.47 in the main unit.
 */
package com.talvofen.domain.chan;

import com.avaje.ebean.Model;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 渠道费率（渠道开通的支付方式与费率）
 */
@Entity
public class ChanRateInfo extends Model {

  /**
   * Integer surrogate key; nothing in this class stops two rows from repeating the same channel,
   * transaction type and category.
   */
  @Id
  private Integer id;

  /** 机构 id（entity_info.id） */
  private Integer orgId;

  /** 渠道编号 */
  private String chanNo;

  /** 银行机构号 */
  private String bankNo;

  /** 交易类型（如 trade.weixin.jspay） */
  private String transId;

  /** 交易类型名称 */
  private String transType;

  /** 行业大类（Enums.CategoryType），0 不区分 */
  private Integer categoryType;

  /** 支付通道 id（trans_type.id） */
  private Integer centerId;

  /** 支付通道名称 */
  private String centerName;

  /** 对端银行通道 id */
  private Integer otherCenterId;

  /** 对端银行机构号 */
  private String otherCenterBank;

  /** 服务商号 */
  private String providerNo;

  /** 合作方标识 */
  private String ally;

  /** 所属合作方唯一标识 */
  private String pcmPartKey;

  /** 结算账户 id（bank_act.acnt_id） */
  private Integer pcmAccountId;

  /** 产品组合 id */
  private Integer combindId;

  /** 费率 */
  @Column(precision = 20, scale = 6)
  private BigDecimal chanRate;

  /** 费率计算规则 */
  private Integer fixFloatRate;

  /** 账户共享规则 */
  private Integer chanShareRule;

  /** 结算周期 */
  private Integer settleCycle;

  /** 单日限额（分） */
  private Integer limitDay;

  /** 单笔最小限额（分） */
  private Integer limitSingleMin;

  /** 单笔最大限额（分） */
  private Integer limitSingleMax;

  /** 币种 */
  private String currency;

  /** 状态（Enums.State）：1 启用，0 停用 */
  private Integer state;

  /** 描述 */
  private String descript;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Integer getOrgId() {
    return orgId;
  }

  public void setOrgId(Integer orgId) {
    this.orgId = orgId;
  }

  /**
   * Holds a ChanInfo.chanCode value; the link is by string only, with no relation mapping
   * declared.
   */
  public String getChanNo() {
    return chanNo;
  }

  public void setChanNo(String chanNo) {
    this.chanNo = chanNo;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    this.transId = transId;
  }

  public String getTransType() {
    return transType;
  }

  public void setTransType(String transType) {
    this.transType = transType;
  }

  /**
   * Because 0 stands for every category, a row for one category and a 0 row can both exist for the
   * same channel and transaction type.
   */
  public Integer getCategoryType() {
    return categoryType;
  }

  public void setCategoryType(Integer categoryType) {
    this.categoryType = categoryType;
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

  public Integer getOtherCenterId() {
    return otherCenterId;
  }

  public void setOtherCenterId(Integer otherCenterId) {
    this.otherCenterId = otherCenterId;
  }

  public String getOtherCenterBank() {
    return otherCenterBank;
  }

  public void setOtherCenterBank(String otherCenterBank) {
    this.otherCenterBank = otherCenterBank;
  }

  public String getProviderNo() {
    return providerNo;
  }

  public void setProviderNo(String providerNo) {
    this.providerNo = providerNo;
  }

  public String getAlly() {
    return ally;
  }

  public void setAlly(String ally) {
    this.ally = ally;
  }

  public String getPcmPartKey() {
    return pcmPartKey;
  }

  public void setPcmPartKey(String pcmPartKey) {
    this.pcmPartKey = pcmPartKey;
  }

  public Integer getPcmAccountId() {
    return pcmAccountId;
  }

  public void setPcmAccountId(Integer pcmAccountId) {
    this.pcmAccountId = pcmAccountId;
  }

  public Integer getCombindId() {
    return combindId;
  }

  public void setCombindId(Integer combindId) {
    this.combindId = combindId;
  }

  /**
   * Keep BigDecimal arithmetic when using this value; turning it into a double can change digits
   * beyond what scale 6 stores.
   */
  public BigDecimal getChanRate() {
    return chanRate;
  }

  public void setChanRate(BigDecimal chanRate) {
    this.chanRate = chanRate;
  }

  public Integer getFixFloatRate() {
    return fixFloatRate;
  }

  public void setFixFloatRate(Integer fixFloatRate) {
    this.fixFloatRate = fixFloatRate;
  }

  public Integer getChanShareRule() {
    return chanShareRule;
  }

  public void setChanShareRule(Integer chanShareRule) {
    this.chanShareRule = chanShareRule;
  }

  public Integer getSettleCycle() {
    return settleCycle;
  }

  public void setSettleCycle(Integer settleCycle) {
    this.settleCycle = settleCycle;
  }

  /**
   * In fen, so 500000 means a daily cap of 5,000.00; null means no value was set.
   */
  public Integer getLimitDay() {
    return limitDay;
  }

  public void setLimitDay(Integer limitDay) {
    this.limitDay = limitDay;
  }

  /**
   * Nothing in this class checks that limitSingleMin stays at or below limitSingleMax or limitDay,
   * so check this before saving.
   */
  public Integer getLimitSingleMin() {
    return limitSingleMin;
  }

  public void setLimitSingleMin(Integer limitSingleMin) {
    this.limitSingleMin = limitSingleMin;
  }

  public Integer getLimitSingleMax() {
    return limitSingleMax;
  }

  public void setLimitSingleMax(Integer limitSingleMax) {
    this.limitSingleMax = limitSingleMax;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  /**
   * A null state equals neither 1 nor 0, so Integer.valueOf(1).equals(state) is false for it.
   */
  public Integer getState() {
    return state;
  }

  public void setState(Integer state) {
    this.state = state;
  }

  public String getDescript() {
    return descript;
  }

  public void setDescript(String descript) {
    this.descript = descript;
  }
}
