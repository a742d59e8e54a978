/*
 * Carries the filters for the partner reconciliation query: a record id, a partner, a
 * reconciliation state and a date range. It extends PageForm and only holds values.
 */
package com.talvofen.form.finder.check;

import com.talvofen.core.mvc.PageForm;

import java.util.Date;

/**
 * 合作方对账（trade_settle_ally）查询表单
 */
public class TradeSettleAllyForm extends PageForm {

  /** 合作方对账 id */
  private Integer id;

  /** 合作方标识 */
  private String ally;

  /** 对账状态 */
  private Integer reconState;

  /** 对账日期起 */
  private Date searchStartTime;

  /** 对账日期止 */
  private Date searchEndTime;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getAlly() {
    return ally;
  }

  public void setAlly(String ally) {
    this.ally = ally;
  }

  public Integer getReconState() {
    return reconState;
  }

  public void setReconState(Integer reconState) {
    this.reconState = reconState;
  }

  /**
   * Both search dates are optional and are kept as the Date objects that were passed in. Their
   * order is not checked.
   */
  public Date getSearchStartTime() {
    return searchStartTime;
  }

  public void setSearchStartTime(Date searchStartTime) {
    this.searchStartTime = searchStartTime;
  }

  public Date getSearchEndTime() {
    return searchEndTime;
  }

  public void setSearchEndTime(Date searchEndTime) {
    this.searchEndTime = searchEndTime;
  }
}
