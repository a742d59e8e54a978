/*
 * A plain mutable bean that carries a settlement account's fields between a request and the
 * account code, with no validation, so every field is null until set and every setter stores
 * exactly what it is given. acntId and bankActId are separate ids, and nothing here copies one
 * into the other. The branch code has two getter/setter pairs, and both pairs read and write one
 * field.
 */
package com.talvofen.form.org.bankact;

/**
 * 结算账户表单（对应 BankActTemp）
 */
public class BankActForm {

  /** 账户 id（BankActTemp.acntId） */
  private Integer acntId;

  /** 机构 id（EntityInfo.id） */
  private Integer orgId;

  /** 账户类型 */
  private String type;

  /** 账户名称 */
  private String name;

  /** 账户证件号 */
  private String acntIden;

  /** 银行编码 */
  private String bankCode;

  /** 开户银行 */
  private String bankName;

  /** 银行卡号 */
  private String bankCardno;

  /** 开户支行名称 */
  private String subbranchName;

  /** 开户支行联行号（实体拼写） */
  private String subbanrchCode;

  /** 卡类型 */
  private Integer cardType;

  /** 结算的交易类型，逗号分隔 */
  private String transId;

  /** 正式账户 id（BankAct.acntId） */
  private Integer bankActId;

  public Integer getAcntId() {
    return acntId;
  }

  public void setAcntId(Integer acntId) {
    this.acntId = acntId;
  }

  public Integer getOrgId() {
    return orgId;
  }

  public void setOrgId(Integer orgId) {
    this.orgId = orgId;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getAcntIden() {
    return acntIden;
  }

  public void setAcntIden(String acntIden) {
    this.acntIden = acntIden;
  }

  public String getBankCode() {
    return bankCode;
  }

  public void setBankCode(String bankCode) {
    this.bankCode = bankCode;
  }

  public String getBankName() {
    return bankName;
  }

  public void setBankName(String bankName) {
    this.bankName = bankName;
  }

  public String getBankCardno() {
    return bankCardno;
  }

  public void setBankCardno(String bankCardno) {
    this.bankCardno = bankCardno;
  }

  public String getSubbranchName() {
    return subbranchName;
  }

  public void setSubbranchName(String subbranchName) {
    this.subbranchName = subbranchName;
  }

  public String getSubbanrchCode() {
    return subbanrchCode;
  }

  public void setSubbanrchCode(String subbanrchCode) {
    this.subbanrchCode = subbanrchCode;
  }

  /** 同 subbanrchCode：校验（Form.Valid）用的拼写 */
  public String getSubbranchCode() {
    // The correctly spelled getter returns the same field as getSubbanrchCode, so binding by
    // either property name yields one value.
    return subbanrchCode;
  }

  public void setSubbranchCode(String subbranchCode) {
    // Writes the same field as setSubbanrchCode, so if a request binds both property names,
    // whichever setter runs last decides the stored code.
    this.subbanrchCode = subbranchCode;
  }

  public Integer getCardType() {
    return cardType;
  }

  public void setCardType(Integer cardType) {
    this.cardType = cardType;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    // The comma-separated list is kept as one string with no splitting or trimming, so a value
    // like "a, b" keeps its space for whatever parses it.
    this.transId = transId;
  }

  public Integer getBankActId() {
    return bankActId;
  }

  public void setBankActId(Integer bankActId) {
    this.bankActId = bankActId;
  }
}
