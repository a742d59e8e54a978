/*
 * Holds the columns shared by channel profit-share settlement records and their detail rows. As an
 * Ebean mapped superclass it has no table of its own. Each concrete subclass maps these fields,
 * including the id key, into its own table, and inherits the getters and setters and Model's save
 * and query methods. Rows carry a clearing batch number and a reconciliation day, and describe a
 * channel, a funding agency, a trade type and which of three settlement kinds applies.
 */
package com.talvofen.domain.recon;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * 渠道分润结算与其明细的公共属性（明细的属性由 TradeSettleCanal 拷贝）
 */
@MappedSuperclass
public abstract class AbstractTradeSettleCanal extends Model {

  /**
   * Declared here so every subclass shares the same Integer key column and getId/setId.
   */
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

  /**
   * Neither createTime nor modifyTime has an Ebean timestamp annotation, so both stay null unless
   * set, and their getters hand out the stored mutable Date.
   */
  private Date createTime;

  private Date modifyTime;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * Long, unlike the Integer id, so a batch number may exceed 2147483647.
   */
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

  /**
   * Null until set; unboxing it to int for a switch over the three codes throws
   * NullPointerException when it is null.
   */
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
