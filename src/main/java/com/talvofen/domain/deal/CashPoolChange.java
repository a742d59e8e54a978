/*
 * Audit row for one balance change of a fund pool. It stores the pool's balance before the change,
 * the balance the channel reported, the increase and a timestamp. It links to CashPool only
 * through poolNo.
 */
package com.talvofen.domain.deal;

import com.avaje.ebean.Model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 资金池余额变动记录
 */
@Entity
public class CashPoolChange extends Model {

  @Id
  private Integer id;

  /** 资金池编号 */
  private String poolNo;

  /** 变动前余额（元） */
  @Column(precision = 18, scale = 2)
  private BigDecimal poolBalance;

  /** 通道返回的余额（元） */
  @Column(precision = 18, scale = 2)
  private BigDecimal chanBalance;

  /** 增加额（元） */
  @Column(precision = 18, scale = 2)
  private BigDecimal increase;

  /**
   * Creation time of this change row. The class sets no default, so the code that writes the row
   * must fill it.
   */
  private Date createdAt;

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

  public BigDecimal getPoolBalance() {
    return poolBalance;
  }

  public void setPoolBalance(BigDecimal poolBalance) {
    this.poolBalance = poolBalance;
  }

  public BigDecimal getChanBalance() {
    return chanBalance;
  }

  public void setChanBalance(BigDecimal chanBalance) {
    this.chanBalance = chanBalance;
  }

  /**
   * increase is stored exactly as given; it is not computed from poolBalance or chanBalance. For
   * example, a pool at 100.00 that receives 25.50 has 25.50 here only if the caller sets that
   * value.
   */
  public BigDecimal getIncrease() {
    return increase;
  }

  public void setIncrease(BigDecimal increase) {
    this.increase = increase;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(Date createdAt) {
    this.createdAt = createdAt;
  }
}
