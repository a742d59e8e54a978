/*
 * Carries an institution's settlement account details and the filters for finding accounts, on top
 * of PageForm's paging state. Besides the account's own fields it holds three control values:
 * optionType picks which role an account is set to, mchNo names a merchant whose accounts are
 * wanted, and isAll can narrow out type 3 accounts. Accessors store and return values unchanged.
 */
package com.talvofen.form.sys.platforms;

import com.talvofen.core.mvc.PageForm;

/**
 * 机构结算账户表单
 */
public class BankAccountForm extends PageForm {

  /** 账户 id */
  private Integer acntId;

  /** 机构 id（EntityInfo.id） */
  private Integer orgId;

  /** 账户类型，查询时可用逗号分隔多个 */
  private String type;

  /** 户名 */
  private String name;

  /** 银行数字代码 */
  private String bankCode;

  /** 银行名称 */
  private String bankName;

  /** 卡号 */
  private String bankCardno;

  /** 支行名称 */
  private String subbranchName;

  /** 支行联行号（拼写同 BankAct） */
  private String subbanrchCode;

  /** 卡类型 */
  private Integer cardType;

  /** 状态 */
  private Integer status;

  /** 1 设为机构结算账户，2 设为技术服务费账户 */
  private String optionType;

  /** 商户号，按商户查询账户时用 */
  private String mchNo;

  /** 0 表示不含类型 3 的账户 */
  private String isAll;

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

  /**
   * A single type or a comma-joined list such as 1,2 is stored as one string; splitting is left to
   * the caller.
   */
  public void setType(String type) {
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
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

  /**
   * Text, so long card numbers and leading zeros are kept exactly.
   */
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

  /**
   * Accessor names follow the field's spelling, so callers must use getSubbanrchCode and
   * setSubbanrchCode.
   */
  public void setSubbanrchCode(String subbanrchCode) {
    this.subbanrchCode = subbanrchCode;
  }

  public Integer getCardType() {
    return cardType;
  }

  public void setCardType(Integer cardType) {
    this.cardType = cardType;
  }

  public Integer getStatus() {
    return status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  public String getOptionType() {
    return optionType;
  }

  public void setOptionType(String optionType) {
    this.optionType = optionType;
  }

  public String getMchNo() {
    return mchNo;
  }

  public void setMchNo(String mchNo) {
    this.mchNo = mchNo;
  }

  public String getIsAll() {
    return isAll;
  }

  /**
   * Only the text 0 carries the exclusion in the field note; the field is a String, so a caller
   * comparing it must use "0", not the number.
   */
  public void setIsAll(String isAll) {
    this.isAll = isAll;
  }
}
