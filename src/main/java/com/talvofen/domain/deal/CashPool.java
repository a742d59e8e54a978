/*
 * A fund pool behind disbursement accounts. It holds three yuan amounts, each with precision 18
 * and scale 2. CashAccount rows point to a pool by its number, and CashPoolChange rows record that
 * pool's balance movements under the same poolNo.
 */
package com.talvofen.domain.deal;

import com.avaje.ebean.Model;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 代付资金池
 */
@Entity
public class CashPool extends Model {

  @Id
  private Integer id;

  /** 资金池编号 */
  private String poolNo;

  /** 通道接口编码（interface_config.code = accountNo_apiCode） */
  private String apiCode;

  /** 通道余额（元） */
  @Column(precision = 18, scale = 2)
  private BigDecimal balance;

  /** 当前余额（元） */
  @Column(precision = 18, scale = 2)
  private BigDecimal currentAmount;

  /** 累计入账（元） */
  @Column(precision = 18, scale = 2)
  private BigDecimal totalAmount;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getPoolNo() {
    return poolNo;
  }

  public void setPoolNo(String poolNo) {
    this.poolNo = poolNo;
  }

  /**
   * apiCode is the interface_config code built as accountNo and apiCode joined by an underscore. A
   * lookup has to use the whole joined string.
   */
  public String getApiCode() {
    return apiCode;
  }

  public void setApiCode(String apiCode) {
    this.apiCode = apiCode;
  }

  /**
   * balance, currentAmount and totalAmount are separate columns, and this class keeps none of them
   * in step with the others. Code that moves money must set each amount it means to change.
   */
  public BigDecimal getBalance() {
    return balance;
  }

  public void setBalance(BigDecimal balance) {
    this.balance = balance;
  }

  public BigDecimal getCurrentAmount() {
    return currentAmount;
  }

  public void setCurrentAmount(BigDecimal currentAmount) {
    this.currentAmount = currentAmount;
  }

  public BigDecimal getTotalAmount() {
    return totalAmount;
  }

  public void setTotalAmount(BigDecimal totalAmount) {
    this.totalAmount = totalAmount;
  }
}
