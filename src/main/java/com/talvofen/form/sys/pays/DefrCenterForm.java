/*
 * Describes a payment center for listing, creation and editing on top of PageForm's paging state.
 * A center has its bank, settlement party, channel type, fee rounding rule and rate, an optional
 * upstream center with that center's bank, a disabled flag and the creation time carried through
 * edits. Two extra fields, searchType and transId, are filters rather than center attributes.
 * Accessors store and return values unchanged.
 */
package com.talvofen.form.sys.pays;

import com.talvofen.core.mvc.PageForm;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 支付中心（通道）表单
 */
public class DefrCenterForm extends PageForm {

  private Integer id;

  /** 名称 */
  private String name;

  /** 所属机构号 */
  private String bankNo;

  /** 结算方，-1 表示不限 */
  private Integer settleParty;

  /** 通道类型 */
  private Integer tradeType;

  /** 手续费取整规则 */
  private Integer feeRuleType;

  /** 通道费率（千分比） */
  private BigDecimal settleRate;

  /** 关联的上游支付中心 id */
  private Integer otherCenterId;

  /** 上游支付中心所属机构号 */
  private String otherCenterBank;

  /** 停用：1 是，0 否 */
  private Integer isDeleted;

  /** 修改时带回原创建时间 */
  private Date createTime;

  /** 查询类型：1 支付宝，2 微信，3 QQ 钱包 */
  private String searchType;

  /** 按交易类型代码查询 */
  private String transId;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public Integer getSettleParty() {
    return settleParty;
  }

  /**
   * Boxed Integer, so null is possible besides the -1 sentinel and real party codes.
   */
  public void setSettleParty(Integer settleParty) {
    this.settleParty = settleParty;
  }

  public Integer getTradeType() {
    return tradeType;
  }

  public void setTradeType(Integer tradeType) {
    this.tradeType = tradeType;
  }

  public Integer getFeeRuleType() {
    return feeRuleType;
  }

  public void setFeeRuleType(Integer feeRuleType) {
    this.feeRuleType = feeRuleType;
  }

  public BigDecimal getSettleRate() {
    return settleRate;
  }

  /**
   * BigDecimal keeps the per-mille rate exact; read as per-mille, a rate of 6 on an amount of 1000
   * gives 6, and 0.6 gives 0.6.
   */
  public void setSettleRate(BigDecimal settleRate) {
    this.settleRate = settleRate;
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

  public Integer getIsDeleted() {
    return isDeleted;
  }

  /**
   * 1 marks the center disabled and 0 active; other values are not rejected here.
   */
  public void setIsDeleted(Integer isDeleted) {
    this.isDeleted = isDeleted;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public String getSearchType() {
    return searchType;
  }

  public void setSearchType(String searchType) {
    this.searchType = searchType;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    this.transId = transId;
  }
}
