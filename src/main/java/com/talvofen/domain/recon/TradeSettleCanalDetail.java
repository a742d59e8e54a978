package com.talvofen.domain.recon;

import com.avaje.ebean.Model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 渠道分润明细（每个特殊商户结算行一条，属性由 TradeSettleCanal 拷贝）
 */
@Entity
public class TradeSettleCanalDetail extends Model {

  @Id
  private Integer id;

  /** 清算批次号 */
  private Long settleNo;

  /** 对账日（生成日） */
  private Date reconDay;

  /** 渠道号 */
  private String canalNo;

  /** 渠道名称 */
  private String canalName;

  /** 渠道层级 */
  private Integer treeLevel;

  /** 资金机构代码 */
  private String agencyCode;

  /** 资金机构名称 */
  private String agencyName;

  /** 第三方合作方 */
  private String ally;

  /** 渠道编号 */
  private String agentno;

  /** 币种 */
  private String currency;

  /** 交易类型代码 */
  private String transId;

  /** 交易类型名称 */
  private String transType;

  /** 结算类型：0 渠道分润，1 技术服务费，2 资金机构佣金 */
  private Integer cashType;

  /** 结算账户 id */
  private Integer actId;

  /** 交易笔数 */
  private Integer totalQua;

  /** 交易净额 */
  @Column(precision = 20, scale = 6)
  private BigDecimal totalFee;

  /** 佣金 */
  @Column(precision = 20, scale = 6)
  private BigDecimal cashPodg;

  /** 实际分润 */
  @Column(precision = 20, scale = 6)
  private BigDecimal cashTotalFee;

  /** 提现状态：0 未提现，1 已提现 */
  private Integer cashState;

  /** 交易日（对账日） */
  private Date tradeTime;

  /** 商户号 */
  private String merchantNo;

  /** 商户名称 */
  private String merchantName;

  /** 渠道费率 */
  private Double atRate;

  /** 上级费率 */
  private Double parentRate;

  /** 费率差 */
  private Double difRate;

  private Date createTime;

  private Date modifyTime;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Long getSettleNo() {
    return settleNo;
  }

  public void setSettleNo(Long settleNo) {
    this.settleNo = settleNo;
  }

  public Date getReconDay() {
    return reconDay;
  }

  public void setReconDay(Date reconDay) {
    this.reconDay = reconDay;
  }

  public String getCanalNo() {
    return canalNo;
  }

  public void setCanalNo(String canalNo) {
    this.canalNo = canalNo;
  }

  public String getCanalName() {
    return canalName;
  }

  public void setCanalName(String canalName) {
    this.canalName = canalName;
  }

  public Integer getTreeLevel() {
    return treeLevel;
  }

  public void setTreeLevel(Integer treeLevel) {
    this.treeLevel = treeLevel;
  }

  public String getAgencyCode() {
    return agencyCode;
  }

  public void setAgencyCode(String agencyCode) {
    this.agencyCode = agencyCode;
  }

  public String getAgencyName() {
    return agencyName;
  }

  public void setAgencyName(String agencyName) {
    this.agencyName = agencyName;
  }

  public String getAlly() {
    return ally;
  }

  public void setAlly(String ally) {
    this.ally = ally;
  }

  public String getAgentno() {
    return agentno;
  }

  public void setAgentno(String agentno) {
    this.agentno = agentno;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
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

  public Integer getCashType() {
    return cashType;
  }

  public void setCashType(Integer cashType) {
    this.cashType = cashType;
  }

  public Integer getActId() {
    return actId;
  }

  public void setActId(Integer actId) {
    this.actId = actId;
  }

  public Integer getTotalQua() {
    return totalQua;
  }

  public void setTotalQua(Integer totalQua) {
    this.totalQua = totalQua;
  }

  public BigDecimal getTotalFee() {
    return totalFee;
  }

  public void setTotalFee(BigDecimal totalFee) {
    this.totalFee = totalFee;
  }

  public BigDecimal getCashPodg() {
    return cashPodg;
  }

  public void setCashPodg(BigDecimal cashPodg) {
    this.cashPodg = cashPodg;
  }

  public BigDecimal getCashTotalFee() {
    return cashTotalFee;
  }

  public void setCashTotalFee(BigDecimal cashTotalFee) {
    this.cashTotalFee = cashTotalFee;
  }

  public Integer getCashState() {
    return cashState;
  }

  public void setCashState(Integer cashState) {
    this.cashState = cashState;
  }

  public Date getTradeTime() {
    return tradeTime;
  }

  public void setTradeTime(Date tradeTime) {
    this.tradeTime = tradeTime;
  }

  public String getMerchantNo() {
    return merchantNo;
  }

  public void setMerchantNo(String merchantNo) {
    this.merchantNo = merchantNo;
  }

  public String getMerchantName() {
    return merchantName;
  }

  public void setMerchantName(String merchantName) {
    this.merchantName = merchantName;
  }

  public Double getAtRate() {
    return atRate;
  }

  public void setAtRate(Double atRate) {
    this.atRate = atRate;
  }

  public Double getParentRate() {
    return parentRate;
  }

  public void setParentRate(Double parentRate) {
    this.parentRate = parentRate;
  }

  public Double getDifRate() {
    return difRate;
  }

  public void setDifRate(Double difRate) {
    this.difRate = difRate;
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
