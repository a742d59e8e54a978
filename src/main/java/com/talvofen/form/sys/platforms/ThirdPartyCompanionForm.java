/*
 * Binds one third-party partner record and also carries PageForm paging state. The record has a
 * partner key and name, an owning organization, a payout card number and holder name, and a
 * settlement account id.
 */
package com.talvofen.form.sys.platforms;

import com.talvofen.core.mvc.PageForm;

/**
 * 第三方合作方表单
 */
public class ThirdPartyCompanionForm extends PageForm {

  /**
   * Record id. It is boxed and stays null until it is bound.
   */
  private Integer id;

  /** 合作方标识 */
  private String companion;

  /** 合作方名称 */
  private String companionName;

  /** 所属机构号 */
  private String bankNo;

  /** 出款账户卡号 */
  private String payAccountCardno;

  /** 出款账户户名 */
  private String payAccountName;

  /** 结算账户（BankAct.acntId） */
  private Integer settleAccountId;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getCompanion() {
    return companion;
  }

  public void setCompanion(String companion) {
    this.companion = companion;
  }

  public String getCompanionName() {
    return companionName;
  }

  public void setCompanionName(String companionName) {
    this.companionName = companionName;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  /**
   * Kept as a String, so leading zeros in a card number are preserved.
   */
  public String getPayAccountCardno() {
    return payAccountCardno;
  }

  public void setPayAccountCardno(String payAccountCardno) {
    this.payAccountCardno = payAccountCardno;
  }

  public String getPayAccountName() {
    return payAccountName;
  }

  public void setPayAccountName(String payAccountName) {
    this.payAccountName = payAccountName;
  }

  /**
   * Numeric account reference. It is boxed and stays null when unbound.
   */
  public Integer getSettleAccountId() {
    return settleAccountId;
  }

  public void setSettleAccountId(Integer settleAccountId) {
    this.settleAccountId = settleAccountId;
  }
}
