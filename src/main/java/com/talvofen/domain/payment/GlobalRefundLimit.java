/*
 * Maps the refund limits of one payment center as a single Ebean row. It holds how many days back
 * a refund may reach, a daily count cap, and per-refund and per-day amount caps in fen, with state
 * switching the rule on. The row is keyed by limitNo, which is derived from centerId, and the
 * audit fields record who created and last modified it and when.
 */
package com.talvofen.domain.payment;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 全局退款限额（每个支付中心一条）
 */
@Entity
public class GlobalRefundLimit extends Model {

  /** 主键：md5Hex(centerId) */
  @Id
  private String limitNo;

  /** 支付中心（DefrCenter.id） */
  private Integer centerId;

  /** 可退款天数 */
  private Integer limitDayRange;

  /** 日退款笔数上限 */
  private Integer dayRefundCount;

  /** 单笔退款限额（分） */
  private Integer singleRefundFee;

  /** 日退款限额（分） */
  private Integer dayRefundFee;

  /** 启用：1 是 */
  private Integer state;

  /** 修改说明 */
  private String updateRemark;

  private String tradeType;

  private String creator;

  /**
   * Neither this nor modifyTime carries an Ebean timestamp annotation, so both stay null unless
   * callers set them.
   */
  private Date createdTime;

  private String modifyBy;

  private Date modifyTime;

  public String getLimitNo() {
    return limitNo;
  }

  public void setLimitNo(String limitNo) {
    this.limitNo = limitNo;
  }

  /**
   * Plain Integer column rather than a mapped relation, so the payment center itself needs its own
   * lookup by this id.
   */
  public Integer getCenterId() {
    return centerId;
  }

  public void setCenterId(Integer centerId) {
    this.centerId = centerId;
  }

  public Integer getLimitDayRange() {
    return limitDayRange;
  }

  public void setLimitDayRange(Integer limitDayRange) {
    this.limitDayRange = limitDayRange;
  }

  public Integer getDayRefundCount() {
    return dayRefundCount;
  }

  public void setDayRefundCount(Integer dayRefundCount) {
    this.dayRefundCount = dayRefundCount;
  }

  /**
   * Amounts are whole fen: 10000 means 100.00, and an Integer tops out at 2147483647 fen, or
   * 21474836.47.
   */
  public Integer getSingleRefundFee() {
    return singleRefundFee;
  }

  public void setSingleRefundFee(Integer singleRefundFee) {
    this.singleRefundFee = singleRefundFee;
  }

  public Integer getDayRefundFee() {
    return dayRefundFee;
  }

  public void setDayRefundFee(Integer dayRefundFee) {
    this.dayRefundFee = dayRefundFee;
  }

  public Integer getState() {
    return state;
  }

  public void setState(Integer state) {
    this.state = state;
  }

  public String getUpdateRemark() {
    return updateRemark;
  }

  public void setUpdateRemark(String updateRemark) {
    this.updateRemark = updateRemark;
  }

  public String getTradeType() {
    return tradeType;
  }

  public void setTradeType(String tradeType) {
    this.tradeType = tradeType;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public Date getCreatedTime() {
    return createdTime;
  }

  public void setCreatedTime(Date createdTime) {
    this.createdTime = createdTime;
  }

  public String getModifyBy() {
    return modifyBy;
  }

  public void setModifyBy(String modifyBy) {
    this.modifyBy = modifyBy;
  }

  public Date getModifyTime() {
    return modifyTime;
  }

  public void setModifyTime(Date modifyTime) {
    this.modifyTime = modifyTime;
  }
}
