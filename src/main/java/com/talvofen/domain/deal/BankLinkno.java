/*
 * Lookup row that pairs a branch's interbank link number with the branch name. Rows are saved and
 * queried through Ebean via Model.
 */
package com.talvofen.domain.deal;

import com.avaje.ebean.Model;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 支行联行号
 */
@Entity
public class BankLinkno extends Model {

  @Id
  private Integer id;

  /** 联行号 */
  private String linkNo;

  /** 支行名称 */
  private String subBankName;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * The link number is a String, so leading zeros are kept.
   */
  public String getLinkNo() {
    return linkNo;
  }

  public void setLinkNo(String linkNo) {
    this.linkNo = linkNo;
  }

  public String getSubBankName() {
    return subBankName;
  }

  public void setSubBankName(String subBankName) {
    this.subBankName = subBankName;
  }
}
