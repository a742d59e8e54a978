/*
 * A disbursement electronic account that belongs to a merchant and hangs under a fund pool through
 * cashpoolNo. Its links to other tables are plain number strings and an integer id, not mapped JPA
 * relations, so any join has to be written in the query.
 */
package com.talvofen.domain.deal;

import com.avaje.ebean.Model;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 代付电子账户（挂在资金池下）
 */
@Entity
public class CashAccount extends Model {

  @Id
  private Integer id;

  /** 账户号 */
  private String accountNo;

  /** 商户编号 */
  private String organNo;

  /** 结算账户 id（trade_settle_spec.act_id） */
  private Integer accountId;

  /** 所属资金池编号 */
  private String cashpoolNo;

  /** 当前余额（元） */
  @Column(precision = 18, scale = 2)
  private BigDecimal currentAmount;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getAccountNo() {
    return accountNo;
  }

  public void setAccountNo(String accountNo) {
    this.accountNo = accountNo;
  }

  public String getOrganNo() {
    return organNo;
  }

  public void setOrganNo(String organNo) {
    this.organNo = organNo;
  }

  /**
   * accountId copies trade_settle_spec.act_id as a plain integer. Changing it here does not touch
   * the settlement row.
   */
  public Integer getAccountId() {
    return accountId;
  }

  public void setAccountId(Integer accountId) {
    this.accountId = accountId;
  }

  public String getCashpoolNo() {
    return cashpoolNo;
  }

  public void setCashpoolNo(String cashpoolNo) {
    this.cashpoolNo = cashpoolNo;
  }

  /**
   * Current balance in yuan, stored at scale 2; for example, 10.5 is kept as 10.50.
   */
  public BigDecimal getCurrentAmount() {
    return currentAmount;
  }

  public void setCurrentAmount(BigDecimal currentAmount) {
    this.currentAmount = currentAmount;
  }
}
