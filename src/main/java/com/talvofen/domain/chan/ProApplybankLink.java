/*
 * Records one report that a service provider filed with a bank. It stores the bank, the provider
 * number the bank returned, the outcome state and the time of the attempt. It extends Model, so a
 * record can save itself through Ebean.
 */
package com.talvofen.domain.chan;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 服务商向银行报件记录
 */
@Entity
public class ProApplybankLink extends Model {

  /**
   * Leave this null on a new record; Ebean assigns the key when the row is inserted.
   */
  @Id
  private Integer id;

  /** 服务商编号 */
  private String proNo;

  /** 银行机构号 */
  private String bankNo;

  /** 银行名称 */
  private String bankName;

  /** 银行返回的服务商编号 */
  private String bankProNo;

  /** 报件状态：1 成功，2 失败 */
  private Integer applyState;

  /**
   * Time of the report attempt. Read it together with applyState to know when that success or
   * failure happened.
   */
  private Date applyTime;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getProNo() {
    return proNo;
  }

  public void setProNo(String proNo) {
    this.proNo = proNo;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public String getBankName() {
    return bankName;
  }

  public void setBankName(String bankName) {
    this.bankName = bankName;
  }

  public String getBankProNo() {
    return bankProNo;
  }

  public void setBankProNo(String bankProNo) {
    this.bankProNo = bankProNo;
  }

  /**
   * Only 1 (success) and 2 (failure) are documented. This class does not check the value, so any
   * other integer or null is stored unchanged.
   */
  public Integer getApplyState() {
    return applyState;
  }

  public void setApplyState(Integer applyState) {
    this.applyState = applyState;
  }

  public Date getApplyTime() {
    return applyTime;
  }

  public void setApplyTime(Date applyTime) {
    this.applyTime = applyTime;
  }
}
