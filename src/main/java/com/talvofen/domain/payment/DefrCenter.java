/*
 * Maps one payment centre, a channel, to a row of its own table, with its owning institution,
 * settlement side, fee rounding rule and rate. A channel-type centre also records the id and
 * institution number of an upstream centre, so centres can form a chain followed by id lookups.
 * Disabling sets a flag rather than deleting the row.
 */
package com.talvofen.domain.payment;

import com.avaje.ebean.Model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 支付中心（通道）
 */
@Entity
public class DefrCenter extends Model {

  @Id
  private Integer id;

  /** 名称（唯一） */
  private String name;

  /** 所属机构号 */
  private String bankNo;

  /** 结算方 */
  private Integer settleParty;

  /** 通道类型：2 渠道通道（Enums.CenterType.CHANNEL），指向 otherCenterId/otherCenterBank */
  private Integer tradeType;

  /** 手续费取整规则：1 按 6 位向下取整，其他四舍五入到 2 位 */
  private Integer feeRuleType;

  /** 通道费率（千分比，使用时除以 1000） */
  @Column(precision = 20, scale = 6)
  private BigDecimal settleRate;

  /** 关联的上游支付中心 id */
  private Integer otherCenterId;

  /** 上游支付中心所属机构号 */
  private String otherCenterBank;

  /** 停用：1 是，0 否 */
  private Integer isDeleted;

  /**
   * Both timestamps are plain fields set by calling code.
   */
  private Date createTime;

  private Date updateTime;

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

  public void setSettleParty(Integer settleParty) {
    this.settleParty = settleParty;
  }

  /**
   * Only the value 2 gives otherCenterId and otherCenterBank their upstream meaning, per the field
   * comment.
   */
  public Integer getTradeType() {
    return tradeType;
  }

  public void setTradeType(Integer tradeType) {
    this.tradeType = tradeType;
  }

  /**
   * For a raw fee of 0.1234567, rule 1 gives 0.123456 and any other value gives 0.12.
   */
  public Integer getFeeRuleType() {
    return feeRuleType;
  }

  public void setFeeRuleType(Integer feeRuleType) {
    this.feeRuleType = feeRuleType;
  }

  /**
   * Divided by 1000 before use, so a stored 6 gives 0.006, which is a fee of 60 fen on 10000 fen.
   */
  public BigDecimal getSettleRate() {
    return settleRate;
  }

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

  /**
   * A stopped centre stays in the table with this set to 1.
   */
  public Integer getIsDeleted() {
    return isDeleted;
  }

  public void setIsDeleted(Integer isDeleted) {
    this.isDeleted = isDeleted;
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
}
