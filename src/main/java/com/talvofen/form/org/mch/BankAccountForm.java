/*
 * Carries only an organisation id for looking up settlement accounts; it may be null.
 */
package com.talvofen.form.org.mch;

/**
 * 商户结算账户查询表单
 */
public class BankAccountForm {

  /** 机构 id（EntityInfo.id） */
  private Integer orgId;

  public Integer getOrgId() {
    return orgId;
  }

  public void setOrgId(Integer orgId) {
    this.orgId = orgId;
  }
}
