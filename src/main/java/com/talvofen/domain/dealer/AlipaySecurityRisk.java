/*
 * Stores one risk notice that Alipay risk control pushed about a merchant. It is keyed by the
 * Alipay sub-merchant id smid and tied to the platform merchant, channel and bank by their number
 * strings. The risk type and disposal code are kept as the strings received, and synState records
 * the sync status.
 */
package com.talvofen.domain.dealer;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 支付宝风险商户（支付宝风控推送的商户风险信息）
 */
@Entity
public class AlipaySecurityRisk extends Model {

  @Id
  private Integer id;

  /** 支付宝二级商户号（smid） */
  private String smid;

  /** 商户编号 */
  private String merchantNo;

  /** 商户名称 */
  private String merchantName;

  /** 服务商（渠道）编号 */
  private String chanNo;

  /** 所属银行机构号 */
  private String bankNo;

  /** 风险类型 */
  private String risktype;

  /** 处置编码 */
  private String processCode;

  /** 同步状态 */
  private Integer synState;

  /**
   * Creation time of the row. The class sets no default.
   */
  private Date createTime;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * smid is the Alipay-side id of the merchant. DealerInfo holds the same kind of id in
   * alipayMchNo, so the two fields can be matched.
   */
  public String getSmid() {
    return smid;
  }

  public void setSmid(String smid) {
    this.smid = smid;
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

  public String getChanNo() {
    return chanNo;
  }

  public void setChanNo(String chanNo) {
    this.chanNo = chanNo;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public String getRisktype() {
    return risktype;
  }

  public void setRisktype(String risktype) {
    this.risktype = risktype;
  }

  /**
   * processCode is stored exactly as received. No mapping of its codes appears in this class.
   */
  public String getProcessCode() {
    return processCode;
  }

  public void setProcessCode(String processCode) {
    this.processCode = processCode;
  }

  /**
   * No codes are documented for synState. The Integer is stored as given.
   */
  public Integer getSynState() {
    return synState;
  }

  public void setSynState(Integer synState) {
    this.synState = synState;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }
}
