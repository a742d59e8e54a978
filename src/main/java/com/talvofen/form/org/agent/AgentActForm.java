/*
 * Carries an edit to an agent's settlement account: the account and organization ids, the bank,
 * the card number, the branch, and who made the change. It does not extend PageForm. Each accessor
 * only reads or writes its field.
 */
package com.talvofen.form.org.agent;

/**
 * 代理商结算账户修改表单
 */
public class AgentActForm {

  /** 账户 id（BankActTemp.acntId） */
  private Integer acntId;

  /** 机构 id（EntityInfo.id） */
  private Integer orgId;

  /** 开户银行 */
  private String bankName;

  /** 银行卡号 */
  private String bankCardno;

  /** 开户支行名称 */
  private String subbranchName;

  /** 修改人，由登录信息填入 */
  private String modifyBy;

  /**
   * acntId picks the account record and orgId picks the organization. The form does not check that
   * the account belongs to that organization.
   */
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

  /**
   * modifyBy is an ordinary settable field. Whatever value was last set is what the getter
   * returns.
   */
  public String getModifyBy() {
    return modifyBy;
  }

  public void setModifyBy(String modifyBy) {
    this.modifyBy = modifyBy;
  }
}
