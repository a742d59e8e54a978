package com.talvofen.domain.org;

import javax.persistence.Entity;

/**
 * 结算账户（临时表，审核后拷入 BankAct）
 */
@Entity
public class BankActTemp extends AbstractBankAct {

  /** 对应正式表 BankAct 的 acntId */
  private Integer bankActId;

  /**
   * Points to the BankAct row's acntId. It is separate from this temp row's own inherited acntId
   * key.
   */
  public Integer getBankActId() {
    return bankActId;
  }

  public void setBankActId(Integer bankActId) {
    this.bankActId = bankActId;
  }
}
