/*
 * Ebean entity for one reconciliation discrepancy: it pairs the platform's side of a trade (order
 * and refund numbers, amounts, fee) with the third party's side (trd* merchant numbers, amounts,
 * rate, fee, discount), plus a level, code and message and a handling record. Per the class note,
 * errors wait as JSON before import; rows with handleDay set are updated by id, others are written
 * as new rows. The two sides are held side by side, and no method here compares them.
 */
package com.talvofen.domain.recon;

import com.avaje.ebean.Model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

/**
 * 对账差错流水
 * 对账时先以 JSON 存在 LevelDB（键 ERROR_），已处理的（handleDay 非空）导入时按 id 更新。
 */
@Entity
public class TradeSettleError extends Model {

  /**
   * Key that import uses to find a handled error's stored row, so a handled error must keep the id
   * it was loaded with.
   */
  @Id
  private Integer id;

  /** 差错流水号：对账日 + 合作方 + 序号 */
  private String errorNo;

  /** 对账任务编号（scheNo） */
  private String reconNo;

  /** 对账日 */
  private Date reconDay;

  /** 第三方合作方（companion） */
  private String partner;

  /** 差错级别：1 警示，2 错误 */
  private Integer errLevel;

  /** 差错代码 */
  private String errCode;

  /** 差错说明 */
  private String errMsg;

  /** 处理状态：1 已处理 */
  private Integer handleState;

  /** 处理时间 */
  private Date handleDay;

  /** 处理说明 */
  private String handleDesc;

  /** 支付中心 id */
  private Integer centerId;

  /** 资金机构代码 */
  private String bankNo;

  /** 资金机构名称（查询时补充显示，不入库） */
  @Transient
  private String agencyName;

  /** 交易类型代码 */
  private String transId;

  /** 交易类型名称 */
  private String transType;

  /** 币种 */
  private String currency;

  /** 商户号 */
  private String merchantNo;

  /** 商户 id */
  private Integer merchantId;

  /** 商户名称 */
  private String merchantName;

  /** 集团号 */
  private String groupno;

  /** 渠道编号 */
  private String agentno;

  /** 订单号 */
  private String orderNo;

  /** 商户订单号 */
  private String outTradeNo;

  /** 第三方交易号 */
  private String transactionId;

  /** 退款单号 */
  private String refundNo;

  /** 第三方退款号 */
  private String refundId;

  /** 商户退款单号 */
  private String outRefundNo;

  /** 交易状态：2 成功，4 退款 */
  private Integer tradeState;

  /** 交易金额（元） */
  @Column(precision = 18, scale = 2)
  private BigDecimal totalFee;

  /** 退款金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal refundFee;

  /** 手续费 */
  @Column(precision = 18, scale = 2)
  private BigDecimal procsFee;

  /** 第三方商户号 */
  private String trdMerchantNo;

  /** 第三方子商户号 */
  private String trdSubmchNo;

  /** 第三方交易金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal trdTotalFee;

  /** 第三方退款金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal trdRefundFee;

  /** 费率 */
  @Column(precision = 20, scale = 6)
  private BigDecimal trdBillRate;

  /** 第三方手续费 */
  @Column(precision = 18, scale = 2)
  private BigDecimal trdPodg;

  /** 第三方优惠金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal trdFavTotalFee;

  /**
   * createTime and modifyTime have no automatic timestamp annotation, so they hold only what
   * callers set.
   */
  private Date createTime;

  private Date modifyTime;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getErrorNo() {
    return errorNo;
  }

  /**
   * Built from reconciliation day, partner and a sequence number, so it stays distinct only while
   * the sequence does not repeat for the same day and partner; no unique constraint is declared
   * here.
   */
  public void setErrorNo(String errorNo) {
    this.errorNo = errorNo;
  }

  public String getReconNo() {
    return reconNo;
  }

  /**
   * Holds the reconciliation task number, a different key from the md5 reconNo of TradeSettleMch
   * and TradeSettleSums despite the same field name.
   */
  public void setReconNo(String reconNo) {
    this.reconNo = reconNo;
  }

  public Date getReconDay() {
    return reconDay;
  }

  public void setReconDay(Date reconDay) {
    this.reconDay = reconDay;
  }

  public String getPartner() {
    return partner;
  }

  /**
   * Holds the same companion value that TradeSettleRefund keeps in its ally field.
   */
  public void setPartner(String partner) {
    this.partner = partner;
  }

  public Integer getErrLevel() {
    return errLevel;
  }

  /**
   * 1 marks a warning and 2 an error; other values are stored without a check.
   */
  public void setErrLevel(Integer errLevel) {
    this.errLevel = errLevel;
  }

  public String getErrCode() {
    return errCode;
  }

  public void setErrCode(String errCode) {
    this.errCode = errCode;
  }

  public String getErrMsg() {
    return errMsg;
  }

  public void setErrMsg(String errMsg) {
    this.errMsg = errMsg;
  }

  public Integer getHandleState() {
    return handleState;
  }

  /**
   * Set apart from handleDay; import looks at handleDay, so handleState 1 without a handleDay does
   * not send the row to the by-id update.
   */
  public void setHandleState(Integer handleState) {
    this.handleState = handleState;
  }

  public Date getHandleDay() {
    return handleDay;
  }

  public void setHandleDay(Date handleDay) {
    this.handleDay = handleDay;
  }

  public String getHandleDesc() {
    return handleDesc;
  }

  public void setHandleDesc(String handleDesc) {
    this.handleDesc = handleDesc;
  }

  public Integer getCenterId() {
    return centerId;
  }

  public void setCenterId(Integer centerId) {
    this.centerId = centerId;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public String getAgencyName() {
    return agencyName;
  }

  /**
   * Transient: a query fills it for display, save never writes it, and a freshly loaded row has it
   * null until filled.
   */
  public void setAgencyName(String agencyName) {
    this.agencyName = agencyName;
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

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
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

  public void setMerchantName(String merchantName) {
    this.merchantName = merchantName;
  }

  public String getGroupno() {
    return groupno;
  }

  public void setGroupno(String groupno) {
    this.groupno = groupno;
  }

  public String getAgentno() {
    return agentno;
  }

  public void setAgentno(String agentno) {
    this.agentno = agentno;
  }

  public String getOrderNo() {
    return orderNo;
  }

  public void setOrderNo(String orderNo) {
    this.orderNo = orderNo;
  }

  public String getOutTradeNo() {
    return outTradeNo;
  }

  public void setOutTradeNo(String outTradeNo) {
    this.outTradeNo = outTradeNo;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public String getRefundNo() {
    return refundNo;
  }

  public void setRefundNo(String refundNo) {
    this.refundNo = refundNo;
  }

  public String getRefundId() {
    return refundId;
  }

  public void setRefundId(String refundId) {
    this.refundId = refundId;
  }

  public String getOutRefundNo() {
    return outRefundNo;
  }

  public void setOutRefundNo(String outRefundNo) {
    this.outRefundNo = outRefundNo;
  }

  public Integer getTradeState() {
    return tradeState;
  }

  public void setTradeState(Integer tradeState) {
    this.tradeState = tradeState;
  }

  public BigDecimal getTotalFee() {
    return totalFee;
  }

  /**
   * Amounts are yuan at scale 2, so a figure received in cents, such as 1234, is stored as 12.34.
   */
  public void setTotalFee(BigDecimal totalFee) {
    this.totalFee = totalFee;
  }

  public BigDecimal getRefundFee() {
    return refundFee;
  }

  public void setRefundFee(BigDecimal refundFee) {
    this.refundFee = refundFee;
  }

  public BigDecimal getProcsFee() {
    return procsFee;
  }

  public void setProcsFee(BigDecimal procsFee) {
    this.procsFee = procsFee;
  }

  public String getTrdMerchantNo() {
    return trdMerchantNo;
  }

  public void setTrdMerchantNo(String trdMerchantNo) {
    this.trdMerchantNo = trdMerchantNo;
  }

  public String getTrdSubmchNo() {
    return trdSubmchNo;
  }

  public void setTrdSubmchNo(String trdSubmchNo) {
    this.trdSubmchNo = trdSubmchNo;
  }

  public BigDecimal getTrdTotalFee() {
    return trdTotalFee;
  }

  public void setTrdTotalFee(BigDecimal trdTotalFee) {
    this.trdTotalFee = trdTotalFee;
  }

  public BigDecimal getTrdRefundFee() {
    return trdRefundFee;
  }

  public void setTrdRefundFee(BigDecimal trdRefundFee) {
    this.trdRefundFee = trdRefundFee;
  }

  public BigDecimal getTrdBillRate() {
    return trdBillRate;
  }

  /**
   * Scale 6 keeps a rate such as 0.006000 intact; at the amounts' scale 2 it would round to 0.01.
   */
  public void setTrdBillRate(BigDecimal trdBillRate) {
    this.trdBillRate = trdBillRate;
  }

  public BigDecimal getTrdPodg() {
    return trdPodg;
  }

  /**
   * The third party's fee, kept beside procsFee, the platform's fee, so the two can be set against
   * each other.
   */
  public void setTrdPodg(BigDecimal trdPodg) {
    this.trdPodg = trdPodg;
  }

  public BigDecimal getTrdFavTotalFee() {
    return trdFavTotalFee;
  }

  /**
   * Discount granted by the third party, held apart from trdTotalFee rather than netted into it.
   */
  public void setTrdFavTotalFee(BigDecimal trdFavTotalFee) {
    this.trdFavTotalFee = trdFavTotalFee;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public Date getModifyTime() {
    return modifyTime;
  }

  public void setModifyTime(Date modifyTime) {
    this.modifyTime = modifyTime;
  }
}
