/*
 * Maps one card BIN record to a row of its own table: a card-number prefix, the expected card
 * length and the issuing bank's codes and names, with plain accessors.
 */
package com.talvofen.domain.payment;

import com.avaje.ebean.Model;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 银联卡 BIN（发卡行识别码）
 */
@Entity
public class BankCardbin extends Model {

  /**
   * Surrogate key; the card BIN itself is a separate column.
   */
  @Id
  private Integer id;

  /** 卡 BIN（唯一） */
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

  /**
   * Held as a string so that leading zeros in the prefix are kept, which an integer column would
   * drop.
   */
  public String getCardBin() {
    return cardBin;
  }

  public void setCardBin(String cardBin) {
    this.cardBin = cardBin;
  }

  /**
   * Null when no length is recorded, since the field is a boxed Integer.
   */
  public Integer getCardLeg() {
    return cardLeg;
  }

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
