/*
 * Serves card BIN listing, creation and editing with one holder on top of PageForm's paging state;
 * the same accessors carry both search filters and the values to save.
 */
package com.talvofen.form.sys.pays;

import com.talvofen.core.mvc.PageForm;

/**
 * 卡 BIN 表单（查询、新增、编辑）
 */
public class BankCardbinForm extends PageForm {

  private Integer id;

  /** 卡 BIN */
  private String cardBin;

  /** 卡号长度 */
  private Integer cardLeg;

  /** 发卡行机构代码 */
  private String orgBankno;

  /** 银行简称 */
  private String smallName;

  /** 银行全称 */
  private String fullName;

  /** 联行号 */
  private String bankLinkno;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getCardBin() {
    return cardBin;
  }

  /**
   * Text, so a BIN with a leading zero keeps it; numeric storage would turn 012345 into 12345.
   */
  public void setCardBin(String cardBin) {
    this.cardBin = cardBin;
  }

  public Integer getCardLeg() {
    return cardLeg;
  }

  /**
   * Integer card number length, for example 16 or 19 digits; being boxed, it can also be null when
   * no length was given.
   */
  public void setCardLeg(Integer cardLeg) {
    this.cardLeg = cardLeg;
  }

  public String getOrgBankno() {
    return orgBankno;
  }

  public void setOrgBankno(String orgBankno) {
    this.orgBankno = orgBankno;
  }

  public String getSmallName() {
    return smallName;
  }

  public void setSmallName(String smallName) {
    this.smallName = smallName;
  }

  public String getFullName() {
    return fullName;
  }

  public void setFullName(String fullName) {
    this.fullName = fullName;
  }

  public String getBankLinkno() {
    return bankLinkno;
  }

  public void setBankLinkno(String bankLinkno) {
    this.bankLinkno = bankLinkno;
  }
}
