/*
 * Ebean entity for a merchant's refund limits on one transaction type: how many days after a trade
 * a refund is allowed, how many refunds per day, and the single and daily amount caps. The caller
 * sets its md5Hex(merchantNo&transId) key, so one row exists per merchant and type, and transId *
 * covers all payment types.
 */
package com.talvofen.domain.refund;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 商户退款策略
 */
@Entity
public class DealerRefundLimit extends Model {

  /** 主键：md5Hex(merchantNo&transId) */
  @Id
  private String id;

  /** 商户号 */
  private String merchantNo;

  /** 交易类型代码 */
  private String transId;

  /** 交易类型名称，* 时为"全部支付类型" */
  private String transType;

  /** 启用状态 */
  private Integer useState;

  /** 可退款天数 */
  private Integer refundDayRange;

  /** 日退款笔数上限 */
  private Integer dayRefundCount;

  /** 单笔退款限额（分） */
  private Integer singleRefundFee;

  /** 日退款限额（分） */
  private Integer dayRefundFee;

  private String creator;

  private Date createdTime;

  private Date modifyTime;

  public String getId() {
    return id;
  }

  /**
   * Nothing here computes the md5, so the caller builds it from merchantNo and transId before save
   * and rebuilds it if either changes.
   */
  public void setId(String id) {
    this.id = id;
  }

  public String getMerchantNo() {
    return merchantNo;
  }

  public void setMerchantNo(String merchantNo) {
    this.merchantNo = merchantNo;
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

  public Integer getUseState() {
    return useState;
  }

  public void setUseState(Integer useState) {
    this.useState = useState;
  }

  public Integer getRefundDayRange() {
    return refundDayRange;
  }

  /**
   * Boxed Integer, so an unset range reads as null, and unboxing null throws.
   */
  public void setRefundDayRange(Integer refundDayRange) {
    this.refundDayRange = refundDayRange;
  }

  public Integer getDayRefundCount() {
    return dayRefundCount;
  }

  public void setDayRefundCount(Integer dayRefundCount) {
    this.dayRefundCount = dayRefundCount;
  }

  public Integer getSingleRefundFee() {
    return singleRefundFee;
  }

  /**
   * Amounts are integer cents, unlike the yuan BigDecimal amounts of the recon entities: 100.50
   * yuan is stored as 10050, and Integer caps a limit at 2147483647 cents, about 21.47 million
   * yuan.
   */
  public void setSingleRefundFee(Integer singleRefundFee) {
    this.singleRefundFee = singleRefundFee;
  }

  public Integer getDayRefundFee() {
    return dayRefundFee;
  }

  /**
   * Same cents unit as singleRefundFee, so the two can be compared directly.
   */
  public void setDayRefundFee(Integer dayRefundFee) {
    this.dayRefundFee = dayRefundFee;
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

  /**
   * createdTime and modifyTime have no automatic annotation, so callers set them.
   */
  public void setCreatedTime(Date createdTime) {
    this.createdTime = createdTime;
  }

  public Date getModifyTime() {
    return modifyTime;
  }

  public void setModifyTime(Date modifyTime) {
    this.modifyTime = modifyTime;
  }
}
