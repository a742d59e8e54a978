/*
 * Request form carrying either a task number for reprocessing or a date string for starting
 * reconciliation. Both are plain strings, and nothing here checks their format.
 */
package com.talvofen.form;

/**
 * 对账任务请求（ReconAction）：按任务号重新处理（taskNo），或按日期初始化/开始对账（date，"yyyy-MM-dd"）。
 * <p>
 * 与 form.cashreq.cash.CashForm（结算请求：agencyCode、cashDay、ally）不是同一个表单。
 */
public class CashForm {

  /** 对账任务号（trade_settle_sche.sche_no，如 20240501-1230000001） */
  private String taskNo;

  /** 对账日期 "yyyy-MM-dd"（初始化任务时也可带时间部分） */
  private String date;

  public String getTaskNo() {
    return taskNo;
  }

  public void setTaskNo(String taskNo) {
    this.taskNo = taskNo;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }
}
