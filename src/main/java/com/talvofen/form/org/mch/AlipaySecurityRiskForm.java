/*
 * Holds the filters for a paged risk-merchant search, with paging inherited from PageForm. Every
 * field is a plain value with no checks, so null means the filter was not supplied, and the two
 * time strings are neither parsed nor ordered here.
 */
package com.talvofen.form.org.mch;

import com.talvofen.core.mvc.PageForm;

/**
 * 支付宝风险商户查询表单
 */
public class AlipaySecurityRiskForm extends PageForm {

  /** 创建时间起，原样作为 between 下界 */
  private String createStartTime;

  /** 创建时间止，原样作为 between 上界 */
  private String createEndTime;

  /** 支付宝二级商户号 */
  private String smid;

  /** 商户名称 */
  private String merchantName;

  /** 商户号 */
  private String merchantNo;

  /** 渠道编号 */
  private String chanNo;

  /** 风险类型 */
  private String risktype;

  /** 处理方式 */
  private String processCode;

  /** 同步状态 */
  private Integer synState;

  /** 银行机构号 */
  private String bankNo;

  public String getCreateStartTime() {
    return createStartTime;
  }

  /**
   * Kept as a String and not parsed, so its format must match whatever the between clause compares
   * against; a start later than the end is not rejected here.
   */
  public void setCreateStartTime(String createStartTime) {
    this.createStartTime = createStartTime;
  }

  public String getCreateEndTime() {
    return createEndTime;
  }

  public void setCreateEndTime(String createEndTime) {
    this.createEndTime = createEndTime;
  }

  public String getSmid() {
    return smid;
  }

  public void setSmid(String smid) {
    this.smid = smid;
  }

  public String getMerchantName() {
    return merchantName;
  }

  public void setMerchantName(String merchantName) {
    this.merchantName = merchantName;
  }

  public String getMerchantNo() {
    return merchantNo;
  }

  public void setMerchantNo(String merchantNo) {
    this.merchantNo = merchantNo;
  }

  public String getChanNo() {
    return chanNo;
  }

  public void setChanNo(String chanNo) {
    this.chanNo = chanNo;
  }

  public String getRisktype() {
    return risktype;
  }

  public void setRisktype(String risktype) {
    this.risktype = risktype;
  }

  public String getProcessCode() {
    return processCode;
  }

  public void setProcessCode(String processCode) {
    this.processCode = processCode;
  }

  public Integer getSynState() {
    return synState;
  }

  /**
   * A boxed Integer, so an unset state stays null, which is distinct from a state of 0.
   */
  public void setSynState(Integer synState) {
    this.synState = synState;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }
}
