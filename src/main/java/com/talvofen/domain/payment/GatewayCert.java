/*
 * Maps one payment-gateway certificate row through Ebean, and covers both third-party merchant
 * certificates and payment-center certificates as told apart by certType. Because it extends
 * Model, an instance can save, update and delete itself, and each field is read and written only
 * through the plain getters and setters below. The certificate body, its password and the refund
 * operator's credentials are held as strings, with certContent mapped as a large object column.
 */
package com.talvofen.domain.payment;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * 支付网关证书
 */
@Entity
public class GatewayCert extends Model {

  /** 主键：商户证书为第三方商户号，通道证书为支付中心 id */
  @Id
  private String id;

  /** 证书类型：1 第三方商户证书，0 支付中心证书 */
  private Integer certType;

  /** 名称（支付中心名或商户名） */
  private String certName;

  /** 第三方商户号 */
  private String thridMerchantNo;

  /** 证书内容（Base64） */
  @Lob
  private String certContent;

  /** 证书密码 */
  private String certPwd;

  /** 退款操作员 */
  private String refundUserId;

  /** 退款操作员密码 */
  private String refundUserPwd;

  /** 证书已上传：1 是，0 否 */
  private Integer certSet;

  /**
   * Plain mapped column with no Ebean timestamp annotation, so it stays null unless a caller sets
   * it before saving.
   */
  private Date createdTime;

  private Date updatedTime;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public Integer getCertType() {
    return certType;
  }

  public void setCertType(Integer certType) {
    this.certType = certType;
  }

  public String getCertName() {
    return certName;
  }

  public void setCertName(String certName) {
    this.certName = certName;
  }

  public String getThridMerchantNo() {
    return thridMerchantNo;
  }

  public void setThridMerchantNo(String thridMerchantNo) {
    this.thridMerchantNo = thridMerchantNo;
  }

  /**
   * Returns the Base64 text as stored, without decoding it.
   */
  public String getCertContent() {
    return certContent;
  }

  public void setCertContent(String certContent) {
    this.certContent = certContent;
  }

  public String getCertPwd() {
    return certPwd;
  }

  public void setCertPwd(String certPwd) {
    this.certPwd = certPwd;
  }

  public String getRefundUserId() {
    return refundUserId;
  }

  public void setRefundUserId(String refundUserId) {
    this.refundUserId = refundUserId;
  }

  public String getRefundUserPwd() {
    return refundUserPwd;
  }

  public void setRefundUserPwd(String refundUserPwd) {
    this.refundUserPwd = refundUserPwd;
  }

  public Integer getCertSet() {
    return certSet;
  }

  public void setCertSet(Integer certSet) {
    this.certSet = certSet;
  }

  /**
   * Returns the same Date object the entity holds, so changing that object changes the entity's
   * value without going through the setter.
   */
  public Date getCreatedTime() {
    return createdTime;
  }

  public void setCreatedTime(Date createdTime) {
    this.createdTime = createdTime;
  }

  public Date getUpdatedTime() {
    return updatedTime;
  }

  public void setUpdatedTime(Date updatedTime) {
    this.updatedTime = updatedTime;
  }
}
