/*
 * Ebean entity tracking one payout submission to a bank as a three-step task. initSave stores a
 * new row at status 0, startTask moves it to 1 once submitted, and finalTask to 2 when the query
 * is done. Each call writes at once, and the last two call update(), so they run only after
 * initSave has stored the row, in that order, on the same instance.
 */
package com.talvofen.domain.recon;

import com.avaje.ebean.Model;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 出款同步任务（每批提交一条，状态 1 时轮询银行结果）
 */
@Entity
public class TradeSettleCashTask extends Model {

  @Id
  private Integer id;

  /** 资金机构代码 */
  private String bankNo;

  /** 提交流水号 */
  private String preNo;

  /** 出款日期（yyyyMMdd） */
  private String settleDate;

  /** 状态：0 已创建，1 已提交待查询，2 已完成 */
  private Integer status;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public String getPreNo() {
    return preNo;
  }

  public void setPreNo(String preNo) {
    this.preNo = preNo;
  }

  public String getSettleDate() {
    return settleDate;
  }

  public void setSettleDate(String settleDate) {
    this.settleDate = settleDate;
  }

  public Integer getStatus() {
    return status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  /** 创建任务并保存 */
  public void initSave(String bankNo, String preNo, String settleDate) {
    setBankNo(bankNo);
    setPreNo(preNo);
    setSettleDate(settleDate);
    // A new task always starts at 0, whatever status was set before.
    setStatus(0);
    save();
  }

  /** 已提交银行，等待查询结果 */
  public void startTask() {
    // Status 1 marks the tasks whose bank result is still to be polled.
    setStatus(1);
    update();
  }

  /** 查询完成 */
  public void finalTask() {
    setStatus(2);
    update();
  }
}
