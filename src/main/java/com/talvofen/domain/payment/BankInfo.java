/*
 * Maps one entry of the bank dictionary to a row of its own table, pairing a bank name with an
 * English code and a numeric code kept as text.
 */
package com.talvofen.domain.payment;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 银行字典
 */
@Entity
public class BankInfo extends Model {

  @Id
  private Integer id;

  /** 银行名称 */
  private String name;

  /** 英文代码 */
  private String bankEnCode;

  /** 数字代码（BankAct.bankCode 引用） */
  private String bankDigitalCode;

  /**
   * Not filled automatically, since no creation-timestamp annotation is present; callers set it.
   */
  private Date createTime;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getBankEnCode() {
    return bankEnCode;
  }

  public void setBankEnCode(String bankEnCode) {
    this.bankEnCode = bankEnCode;
  }

  public String getBankDigitalCode() {
    return bankDigitalCode;
  }

  public void setBankDigitalCode(String bankDigitalCode) {
    this.bankDigitalCode = bankDigitalCode;
  }

  /**
   * Returns the stored Date object itself, so changing it through the returned reference changes
   * this entity.
   */
  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }
}
