package com.talvofen.domain.order;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 支付订单（支付网关写入，后台只读；对账、结算、账单、查询均按原生列名读取）
 */
@Entity
public class OrderInfo extends Model {

  /**
   * The gateway writes these rows, and reports read them by native column names. Column names come
   * from field names, so renaming a field breaks those readers.
   */
  @Id
  private Long id;

  /** 平台订单号 */
  private String orderNo;

  /** 商户订单号 */
  private String outTradeNo;

  /** outTradeNo.hashCode()，索引查询用 */
  private Integer outnsNoHash;

  /** 第三方订单号 */
  private String transactionId;

  /** transactionId.hashCode()，索引查询用 */
  private Integer transIdHash;

  /** 商户号 */
  private Long merchantNo;

  /** 商户 id（DealerInfo.id） */
  private Integer merchantId;

  private String merchantName;

  /** 一级（上级）商户号 */
  private Long groupno;

  /** 机构号 */
  private Integer bankNo;

  /** 机构号或商户号（查询条件） */
  private String bankTypeNo;

  /** 渠道编号 */
  private String chanNo;

  /** 经销商编号 */
  private String agentno;

  /** 上级经销商编号 */
  private String agentGroup;

  /** 支付中心（DefrCenter.id） */
  private Integer centerId;

  /** 中介方（第三方商户）标识 */
  private String companion;

  /** 商户通道配置（DefrCenterMch.id） */
  private Integer mchtransId;

  /** 交易类型代码 */
  private String transId;

  /** 交易类型名称 */
  private String transType;

  /** 请求类型，100 及以上按经销商归集 */
  private Integer reqtype;

  /** 交易状态（StatesEnum.TradeStatus）：1 未支付，2 成功，3 关闭，4 转入退款，8 冲正，9 撤销，10 支付中，11 支付失败 */
  private Integer tradeState;

  /** 交易时间 */
  private Date tradeTime;

  /** 订单金额（分） */
  private Integer totalFee;

  /** 交易金额（分） */
  private Integer tradeMoney;

  /** 币种（空为 CNY） */
  private String feeType;

  /** 币种（查询条件列，空视为 CNY） */
  private String currency;

  /** 优惠信息 */
  private String discountInfo;

  /** 终端号 */
  private String termno;

  /** 终端类型 */
  private String termtype;

  /** 操作员编号 */
  private String operno;

  /** 部门编号 */
  private String deparno;

  /** 门店号 */
  private String storeNo;

  /** 设备号 */
  private String deviceInfo;

  private String openid;

  private String subAppid;

  /** 付款银行 */
  private String bankType;

  /** 商品描述 */
  private String body;

  /** 附加数据 */
  private String attach;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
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

  public Integer getOutnsNoHash() {
    return outnsNoHash;
  }

  /**
   * Must equal outTradeNo.hashCode() whenever outTradeNo is set, because lookups use this indexed
   * hash and a stale value hides the order. Different strings can share a hash, so check any hash
   * match against outTradeNo itself.
   */
  public void setOutnsNoHash(Integer outnsNoHash) {
    this.outnsNoHash = outnsNoHash;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public Integer getTransIdHash() {
    return transIdHash;
  }

  /**
   * Same rule as outnsNoHash: keep it equal to transactionId.hashCode(). Calling hashCode on a
   * null transactionId throws, so the writer has to handle a missing third-party id separately.
   */
  public void setTransIdHash(Integer transIdHash) {
    this.transIdHash = transIdHash;
  }

  public Long getMerchantNo() {
    return merchantNo;
  }

  public void setMerchantNo(Long merchantNo) {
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

  public Long getGroupno() {
    return groupno;
  }

  public void setGroupno(Long groupno) {
    this.groupno = groupno;
  }

  public Integer getBankNo() {
    return bankNo;
  }

  public void setBankNo(Integer bankNo) {
    this.bankNo = bankNo;
  }

  /**
   * Holds either an institution number or a merchant number. A filter on it cannot tell which one
   * it matched.
   */
  public String getBankTypeNo() {
    return bankTypeNo;
  }

  public void setBankTypeNo(String bankTypeNo) {
    this.bankTypeNo = bankTypeNo;
  }

  public String getChanNo() {
    return chanNo;
  }

  public void setChanNo(String chanNo) {
    this.chanNo = chanNo;
  }

  public String getAgentno() {
    return agentno;
  }

  public void setAgentno(String agentno) {
    this.agentno = agentno;
  }

  public String getAgentGroup() {
    return agentGroup;
  }

  public void setAgentGroup(String agentGroup) {
    this.agentGroup = agentGroup;
  }

  public Integer getCenterId() {
    return centerId;
  }

  public void setCenterId(Integer centerId) {
    this.centerId = centerId;
  }

  public String getCompanion() {
    return companion;
  }

  public void setCompanion(String companion) {
    this.companion = companion;
  }

  public Integer getMchtransId() {
    return mchtransId;
  }

  public void setMchtransId(Integer mchtransId) {
    this.mchtransId = mchtransId;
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
   * Orders with reqtype 100 or above are grouped under their dealer, not their merchant, so
   * reports that group orders depend on this threshold.
   */
  public Integer getReqtype() {
    return reqtype;
  }

  public void setReqtype(Integer reqtype) {
    this.reqtype = reqtype;
  }

  public Integer getTradeState() {
    return tradeState;
  }

  /**
   * Only 2 means success. The listed codes skip 5 to 7, so treat them as separate labels, not an
   * ordered range.
   */
  public void setTradeState(Integer tradeState) {
    this.tradeState = tradeState;
  }

  public Date getTradeTime() {
    return tradeTime;
  }

  public void setTradeTime(Date tradeTime) {
    this.tradeTime = tradeTime;
  }

  public Integer getTotalFee() {
    return totalFee;
  }

  /**
   * Amounts are integer fen, so 12.34 yuan is stored as 1234. An Integer caps one order at
   * 2147483647 fen, about 21.47 million yuan.
   */
  public void setTotalFee(Integer totalFee) {
    this.totalFee = totalFee;
  }

  public Integer getTradeMoney() {
    return tradeMoney;
  }

  /**
   * Also in fen. Nothing in this class derives tradeMoney from totalFee or the reverse, so the
   * writer sets each one.
   */
  public void setTradeMoney(Integer tradeMoney) {
    this.tradeMoney = tradeMoney;
  }

  public String getFeeType() {
    return feeType;
  }

  public void setFeeType(String feeType) {
    this.feeType = feeType;
  }

  public String getCurrency() {
    return currency;
  }

  /**
   * A blank value means CNY here and in feeType, so currency filters must treat blank and CNY as
   * the same.
   */
  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public String getDiscountInfo() {
    return discountInfo;
  }

  public void setDiscountInfo(String discountInfo) {
    this.discountInfo = discountInfo;
  }

  public String getTermno() {
    return termno;
  }

  public void setTermno(String termno) {
    this.termno = termno;
  }

  public String getTermtype() {
    return termtype;
  }

  public void setTermtype(String termtype) {
    this.termtype = termtype;
  }

  public String getOperno() {
    return operno;
  }

  public void setOperno(String operno) {
    this.operno = operno;
  }

  public String getDeparno() {
    return deparno;
  }

  public void setDeparno(String deparno) {
    this.deparno = deparno;
  }

  public String getStoreNo() {
    return storeNo;
  }

  public void setStoreNo(String storeNo) {
    this.storeNo = storeNo;
  }

  public String getDeviceInfo() {
    return deviceInfo;
  }

  public void setDeviceInfo(String deviceInfo) {
    this.deviceInfo = deviceInfo;
  }

  public String getOpenid() {
    return openid;
  }

  public void setOpenid(String openid) {
    this.openid = openid;
  }

  public String getSubAppid() {
    return subAppid;
  }

  public void setSubAppid(String subAppid) {
    this.subAppid = subAppid;
  }

  public String getBankType() {
    return bankType;
  }

  public void setBankType(String bankType) {
    this.bankType = bankType;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public String getAttach() {
    return attach;
  }

  public void setAttach(String attach) {
    this.attach = attach;
  }
}
