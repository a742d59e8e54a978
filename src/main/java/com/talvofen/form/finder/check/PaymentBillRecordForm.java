/*
 * Carries the filters for listing third-party bill download records: a partner and a bill date
 * range. It extends PageForm and only stores what the caller sets.
 */
package com.talvofen.form.finder.check;

import com.talvofen.core.mvc.PageForm;

import java.util.Date;

/**
 * 第三方账单下载记录查询表单
 */
public class PaymentBillRecordForm extends PageForm {

  /** 第三方合作方 */
  private String companion;

  /** 账单日期起 */
  private Date searchStartTime;

  /** 账单日期止 */
  private Date searchEndTime;

  public String getCompanion() {
    return companion;
  }

  public void setCompanion(String companion) {
    this.companion = companion;
  }

  /**
   * The start and end dates are separate, nullable, and stored by reference. Neither is required,
   * and they are not checked against each other.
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
