/*
 * Ebean entity for a merchant's refund permissions on one transaction type, or on all types when
 * transId is *. Its key is derived, not generated: md5Hex of merchantNo&transId, and MD5 of
 * merchantNo alone for the default grant. So each merchant and type pair maps to one row, and a
 * second grant for the same pair targets the same key.
 */
package com.talvofen.domain.refund;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 商户退款授权
 */
@Entity
public class DealerRefundAuth extends Model {

  /** 主键：md5Hex(merchantNo&transId)，默认授权为 MD5(merchantNo) */
  @Id
  private String authId;

  /** 商户号 */
  private String merchantNo;

  /** 交易类型代码，* 为全部 */
  private String transId;

  /** 交易类型名称 */
  private String transType;

  /** 退款权限，逗号分隔（API_REFUND、ADMIN_REFUND、SPAY_AUDIT） */
  private String refundAuth;

  /** 审核方式，如 UN_AUDIT */
  private String examType;

  /** 启用：1 是 */
  private Integer isEnabled;

  /**
   * creator, addTime, modifyBy and modifyTime carry no automatic annotation, so callers fill them
   * on create and edit.
   */
  private String creator;

  private Date addTime;

  private String modifyBy;

  private Date modifyTime;

  public String getAuthId() {
    return authId;
  }

  /**
   * Nothing here computes the key, so the caller sets it before save; changing merchantNo or
   * transId later leaves it pointing at the old pair.
   */
  public void setAuthId(String authId) {
    this.authId = authId;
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

  public String getRefundAuth() {
    return refundAuth;
  }

  /**
   * Several permission names in one comma-joined string, such as API_REFUND,ADMIN_REFUND, so a
   * check must split it rather than compare the whole value.
   */
  public void setRefundAuth(String refundAuth) {
    this.refundAuth = refundAuth;
  }

  public String getExamType() {
    return examType;
  }

  public void setExamType(String examType) {
    this.examType = examType;
  }

  public Integer getIsEnabled() {
    return isEnabled;
  }

  /**
   * Only 1 means enabled; 0, any other value, or null does not.
   */
  public void setIsEnabled(Integer isEnabled) {
    this.isEnabled = isEnabled;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public Date getAddTime() {
    return addTime;
  }

  public void setAddTime(Date addTime) {
    this.addTime = addTime;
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
