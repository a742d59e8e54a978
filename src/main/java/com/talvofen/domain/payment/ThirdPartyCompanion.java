/*
 * Maps one third-party companion (intermediary) record. It holds the identifier and name, both
 * described as unique, the owning institution number, the card number and holder name of the
 * account it pays out from, and a link to a settlement account.
 */
package com.talvofen.domain.payment;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 第三方合作方（中介方）及其出款账户
 */
@Entity
public class ThirdPartyCompanion extends Model {

  @Id
  private Integer id;

  /** 合作方标识（唯一，即 ally） */
  private String companion;

  /** 合作方名称（唯一） */
  private String companionName;

  /** 所属机构号 */
  private String bankNo;

  /** 出款账户卡号 */
  private String payAccountCardno;

  /** 出款账户户名 */
  private String payAccountName;

  /** 结算账户（BankAct.acntId） */
  private Integer settleAccountId;

  /**
   * No Ebean timestamp annotation, so it is null unless set before saving.
   */
  private Date createTime;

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
   * Plain Integer column rather than a mapped relation, so the settlement account row has to be
   * fetched by this id in a separate query.
   */
  public Integer getSettleAccountId() {
    return settleAccountId;
  }

  public void setSettleAccountId(Integer settleAccountId) {
    this.settleAccountId = settleAccountId;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }
}
