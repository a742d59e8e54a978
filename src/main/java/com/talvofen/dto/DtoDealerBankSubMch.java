/*
 * Plain data holder for a sub-merchant record reported to a bank. It carries the merchant's
 * identity and contact details, business category, channel and bank numbers, an application
 * merchant number, a result callback address, and outside merchant and batch numbers. Every field
 * is a String with a plain getter and setter, so the object enforces no rules of its own. Any
 * format or required-field checks belong to the code that fills or sends it.
 */
package com.talvofen.dto;

/**
 * 报备到银行的子商户信息（由 DealerCodeSubMch 复制而来）
 */
public class DtoDealerBankSubMch {

  /** 商户号 */
  private String merchantNo;

  /** 商户名称 */
  private String name;

  /** 商户简称 */
  private String shortName;

  /** 经营地址 */
  private String address;

  /** 客服电话 */
  private String customerPhone;

  /** 联系人 */
  private String linkman;

  /** 联系电话 */
  private String phone;

  /** 联系邮箱 */
  private String email;

  /** 经营类目 */
  private String categoryType;

  /** 备注 */
  private String remark;

  /** 渠道编号 */
  private String chanNo;

  /** 银行机构号 */
  private String bankNo;

  /** 进件商户号 */
  private String applyMchid;

  /** 平台服务商编号（取 chanNo） */
  private String platProNo;

  /** 结果回调地址 */
  private String notifyUrl;

  /** 外部商户号 */
  private String outerMchNo;

  /** 外部批次号 */
  private String outerBatchId;

  public String getMerchantNo() {
    return merchantNo;
  }

  /**
   * Like every setter here, stores the value as given with no trimming, validation or null check,
   * so empty or null values pass straight through to whatever serializes the object.
   */
  public void setMerchantNo(String merchantNo) {
    this.merchantNo = merchantNo;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getShortName() {
    return shortName;
  }

  public void setShortName(String shortName) {
    this.shortName = shortName;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getCustomerPhone() {
    return customerPhone;
  }

  public void setCustomerPhone(String customerPhone) {
    this.customerPhone = customerPhone;
  }

  public String getLinkman() {
    return linkman;
  }

  public void setLinkman(String linkman) {
    this.linkman = linkman;
  }

  public String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getCategoryType() {
    return categoryType;
  }

  public void setCategoryType(String categoryType) {
    this.categoryType = categoryType;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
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

  public String getApplyMchid() {
    return applyMchid;
  }

  public void setApplyMchid(String applyMchid) {
    this.applyMchid = applyMchid;
  }

  public String getPlatProNo() {
    return platProNo;
  }

  /**
   * Kept separate from chanNo: nothing in this class copies one into the other, so the caller that
   * fills the object has to set both.
   */
  public void setPlatProNo(String platProNo) {
    this.platProNo = platProNo;
  }

  public String getNotifyUrl() {
    return notifyUrl;
  }

  /**
   * Stored as plain text; the class does not check that the value is a well-formed address.
   */
  public void setNotifyUrl(String notifyUrl) {
    this.notifyUrl = notifyUrl;
  }

  public String getOuterMchNo() {
    return outerMchNo;
  }

  public void setOuterMchNo(String outerMchNo) {
    this.outerMchNo = outerMchNo;
  }

  public String getOuterBatchId() {
    return outerBatchId;
  }

  /**
   * Paired with outerMchNo for the outside side of the record; no relation between the two is
   * enforced here.
   */
  public void setOuterBatchId(String outerBatchId) {
    this.outerBatchId = outerBatchId;
  }
}
