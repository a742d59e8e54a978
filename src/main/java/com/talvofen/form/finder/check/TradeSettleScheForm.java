/*
 * Carries one form used both to search reconciliation tasks and to maintain a single task. The
 * search fields are partner, handling state and a date range. The task fields are its file path,
 * refund type and reconciliation type. It extends PageForm, and its accessors only store and
 * return values.
 */
package com.talvofen.form.finder.check;

import com.talvofen.core.mvc.PageForm;

import java.util.Date;

/**
 * 对账任务（trade_settle_sche）查询与维护表单
 */
public class TradeSettleScheForm extends PageForm {

  /** 对账任务 id */
  private Long id;

  /** 合作方标识 */
  private String ally;

  /** 处理状态 */
  private Integer treatState;

  /** 对账日期起 */
  private Date searchStartTime;

  /** 对账日期止 */
  private Date searchEndTime;

  /** 对账文件路径 */
  private String reconPath;

  /** 退款类型 */
  private Integer refundType;

  /** 对账类型 */
  private Integer reconType;

  /**
   * The task id is a Long, while the ids in the other reconciliation forms are Integer. Code that
   * copies ids between these forms has to convert the type.
   */
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getAlly() {
    return ally;
  }

  public void setAlly(String ally) {
    this.ally = ally;
  }

  public Integer getTreatState() {
    return treatState;
  }

  public void setTreatState(Integer treatState) {
    this.treatState = treatState;
  }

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

  /**
   * The path is an unchecked String. The form does not test that it exists or that it is well
   * formed.
   */
  public String getReconPath() {
    return reconPath;
  }

  public void setReconPath(String reconPath) {
    this.reconPath = reconPath;
  }

  public Integer getRefundType() {
    return refundType;
  }

  public void setRefundType(Integer refundType) {
    this.refundType = refundType;
  }

  public Integer getReconType() {
    return reconType;
  }

  public void setReconType(Integer reconType) {
    this.reconType = reconType;
  }
}
