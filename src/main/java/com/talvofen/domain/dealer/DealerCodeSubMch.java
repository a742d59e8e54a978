/*
 * A sub-merchant that a code merchant registers on the platform. It holds identity and contact
 * details, the industry category, the owning channel and bank, a signing key, and a JSON map of
 * the merchant numbers each bank assigned. examState controls review: a new record starts at 0,
 * and 0 may move only to 1 or 2, while 3 and 4 may only be reached from 1. The class just stores
 * the value, so callers must check the current state before setting a new one.
 */
package com.talvofen.domain.dealer;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * 平台子商户（码商户注册的子商户，审核后报备到银行）
 */
@Entity
public class DealerCodeSubMch extends Model {

  /**
   * Leave this null on a new record; Ebean assigns the key at insert.
   */
  @Id
  private Integer id;

  /** 子商户编号 */
  private String merchantNo;

  /** 商户名称 */
  private String name;

  /** 商户简称 */
  private String shortName;

  /** 详细地址 */
  private String address;

  /** 客服电话 */
  private String customerPhone;

  /** 联系人 */
  private String linkman;

  /** 联系人电话 */
  private String phone;

  /** 联系人邮箱 */
  private String email;

  /** 行业类别编号（dealer_category.category_no） */
  private String categoryType;

  /**
   * Free-text remark.
   */
  private String remark;

  /** 服务商（渠道）编号 */
  private String chanNo;

  /** 所属银行机构号 */
  private String bankNo;

  /** 外部批次号 */
  private String outerBatchId;

  /** 签名密钥（不回显） */
  private String signkey;

  /** 各银行的商户号（JSON：bankNo → 银行商户号） */
  @Lob
  private String applyMchid;

  /** 审核状态：0 待创建（只能改为 1 或 2）；3、4 只能从 1 变更 */
  private Integer examState;

  /** 审核说明 */
  private String examIllu;

  /**
   * Time of review, recorded alongside the reviewer in operationEmp and the note in examIllu.
   */
  private Date examTime;

  /** 审核人 */
  private String operationEmp;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getMerchantNo() {
    return merchantNo;
  }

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

  public String getOuterBatchId() {
    return outerBatchId;
  }

  public void setOuterBatchId(String outerBatchId) {
    this.outerBatchId = outerBatchId;
  }

  /**
   * The getter returns the signing key exactly as stored. Any output that must not show the key
   * has to leave this value out.
   */
  public String getSignkey() {
    return signkey;
  }

  public void setSignkey(String signkey) {
    this.signkey = signkey;
  }

  /**
   * A JSON object from bank number to that bank's merchant number, stored as a large object. To
   * add a bank, read the string, add the new pair and write the whole string back.
   */
  public String getApplyMchid() {
    return applyMchid;
  }

  public void setApplyMchid(String applyMchid) {
    this.applyMchid = applyMchid;
  }

  public Integer getExamState() {
    return examState;
  }

  /**
   * Allowed moves under the documented rule: from 0 only to 1 or 2, and into 3 or 4 only from 1.
   * So 0 to 3 is not allowed, while 0 to 1 and then 1 to 3 is.
   */
  public void setExamState(Integer examState) {
    this.examState = examState;
  }

  public String getExamIllu() {
    return examIllu;
  }

  public void setExamIllu(String examIllu) {
    this.examIllu = examIllu;
  }

  public Date getExamTime() {
    return examTime;
  }

  public void setExamTime(Date examTime) {
    this.examTime = examTime;
  }

  public String getOperationEmp() {
    return operationEmp;
  }

  public void setOperationEmp(String operationEmp) {
    this.operationEmp = operationEmp;
  }
}
