/*
 * One money-movement line in the ledger, for either a disbursement account or a fund pool. mchNo
 * and accountNo hold a merchant and an account number, or a pool number in both, so one table
 * serves both cases. Amounts are yuan BigDecimals at scale 2, and transNo holds the source
 * reference, such as a reconciliation number.
 */
package com.talvofen.domain.deal;

import com.avaje.ebean.Model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 代付账户资金流水
 */
@Entity
public class CashRecord extends Model {

  /**
   * The key is a Long, so ids may go past the Integer limit of 2147483647.
   */
  @Id
  private Long id;

  /** 商户编号或资金池编号 */
  private String mchNo;

  /** 账户号或资金池编号 */
  private String accountNo;

  /** 流水号（对账单号 reconNo 等） */
  private String transNo;

  /** 总金额（元） */
  @Column(precision = 18, scale = 2)
  private BigDecimal totalAmount;

  /** 金额（元） */
  @Column(precision = 18, scale = 2)
  private BigDecimal totalFee;

  /** 手续费（元） */
  @Column(precision = 18, scale = 2)
  private BigDecimal procsFee;

  /** 1 入账 */
  private Integer incash;

  /** 摘要 */
  private String body;

  /** 操作人 */
  private String operno;

  /**
   * Creation time of the ledger line. This class never sets it.
   */
  private Date createdAt;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getMchNo() {
    return mchNo;
  }

  public void setMchNo(String mchNo) {
    this.mchNo = mchNo;
  }

  public String getAccountNo() {
    return accountNo;
  }

  public void setAccountNo(String accountNo) {
    this.accountNo = accountNo;
  }

  public String getTransNo() {
    return transNo;
  }

  public void setTransNo(String transNo) {
    this.transNo = transNo;
  }

  /**
   * totalAmount, totalFee and procsFee are three separate yuan amounts. No one of them is derived
   * from the others here, so the writer must keep them consistent.
   */
  public BigDecimal getTotalAmount() {
    return totalAmount;
  }

  public void setTotalAmount(BigDecimal totalAmount) {
    this.totalAmount = totalAmount;
  }

  public BigDecimal getTotalFee() {
    return totalFee;
  }

  public void setTotalFee(BigDecimal totalFee) {
    this.totalFee = totalFee;
  }

  public BigDecimal getProcsFee() {
    return procsFee;
  }

  public void setProcsFee(BigDecimal procsFee) {
    this.procsFee = procsFee;
  }

  /**
   * Only 1 (credit) is documented for incash. Any other value is stored without a check.
   */
  public Integer getIncash() {
    return incash;
  }

  public void setIncash(Integer incash) {
    this.incash = incash;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public String getOperno() {
    return operno;
  }

  public void setOperno(String operno) {
    this.operno = operno;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(Date createdAt) {
    this.createdAt = createdAt;
  }
}
