/*
 * Collects the filters and labels for generating a settlement batch. They cover who is included
 * (agency, ally, merchant, spec number, center), which trades (trade type, cash state, cycle),
 * which day range and how that range is read, plus a title, remark and creator for the batch. It
 * is a plain holder: accessors store and return values unchanged, and every field is null until
 * set.
 */
package com.talvofen.form.settle;

import com.talvofen.core.data.format.Formats;

import java.util.Date;

/**
 * 清算批次生成表单（请求参数绑定）
 */
public class TradeSettleCashForm {

  /** 机构号 */
  private String agencyCode;

  /** 合作方标识 */
  private String ally;

  /** 商户号 */
  private String merchantNo;

  /** 服务商号 */
  private String specNo;

  /** 支付中心 id */
  private Integer centerId;

  /** 交易类型（trans_id），-1 表示全部 */
  private String tradeType;

  /** 日期类型：1 按对账日，其他按清算日 */
  private String searchType;

  /** 清算状态 */
  private Integer cashState;

  /** 结算周期（settle_cycle） */
  private Integer cashCycle;

  /** 开始日期 */
  @Formats.DateTime(pattern = "yyyy-MM-dd")
  private Date beginTime;

  /** 结束日期 */
  @Formats.DateTime(pattern = "yyyy-MM-dd")
  private Date endTime;

  /** 批次标题 */
  private String settleTitle;

  /** 批次说明 */
  private String remark;

  /** 创建人 */
  private String createdBy;

  public String getAgencyCode() {
    return agencyCode;
  }

  public void setAgencyCode(String agencyCode) {
    this.agencyCode = agencyCode;
  }

  public String getAlly() {
    return ally;
  }

  public void setAlly(String ally) {
    this.ally = ally;
  }

  public String getMerchantNo() {
    return merchantNo;
  }

  public void setMerchantNo(String merchantNo) {
    this.merchantNo = merchantNo;
  }

  public String getSpecNo() {
    return specNo;
  }

  public void setSpecNo(String specNo) {
    this.specNo = specNo;
  }

  public Integer getCenterId() {
    return centerId;
  }

  public void setCenterId(Integer centerId) {
    this.centerId = centerId;
  }

  public String getTradeType() {
    return tradeType;
  }

  /**
   * Kept as a String so the sentinel -1 for all types sits beside real trans_id codes; a caller
   * comparing it must use the text -1, not the number.
   */
  public void setTradeType(String tradeType) {
    this.tradeType = tradeType;
  }

  public String getSearchType() {
    return searchType;
  }

  /**
   * Only the text 1 selects the reconciliation date per the field note; any other value falls to
   * the clearing date.
   */
  public void setSearchType(String searchType) {
    this.searchType = searchType;
  }

  public Integer getCashState() {
    return cashState;
  }

  public void setCashState(Integer cashState) {
    this.cashState = cashState;
  }

  public Integer getCashCycle() {
    return cashCycle;
  }

  public void setCashCycle(Integer cashCycle) {
    this.cashCycle = cashCycle;
  }

  public Date getBeginTime() {
    return beginTime;
  }

  /**
   * Both bounds carry the same yyyy-MM-dd pattern annotation, so they parse alike and bring in
   * only day precision from text input.
   */
  public void setBeginTime(Date beginTime) {
    this.beginTime = beginTime;
  }

  public Date getEndTime() {
    return endTime;
  }

  public void setEndTime(Date endTime) {
    this.endTime = endTime;
  }

  public String getSettleTitle() {
    return settleTitle;
  }

  public void setSettleTitle(String settleTitle) {
    this.settleTitle = settleTitle;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public String getCreatedBy() {
    return createdBy;
  }

  public void setCreatedBy(String createdBy) {
    this.createdBy = createdBy;
  }
}
