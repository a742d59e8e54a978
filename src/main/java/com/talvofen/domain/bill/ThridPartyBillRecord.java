/*
 * Persistent log row for one day's bill fetch from one partner. It links back to its settings row
 * by thridBillId, and tracks the saved file name, the directory of parsed output and any error
 * text. Ebean's Model base gives save and update. A new instance starts with downState 0, so it
 * counts as not done until some code sets the state to 1.
 */
package com.talvofen.domain.bill;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * 第三方账单下载记录（id 为 yyyyMMdd&合作方）
 */
@Entity
public class ThridPartyBillRecord extends Model {

  /**
   * The caller builds this String key from the date and the partner, so each partner gets one
   * record per day; saving a second record for the same pair reuses the same primary key.
   */
  @Id
  private String id;

  /** 第三方合作方 */
  private String companion;

  /** 账单日期 */
  private Date recordDate;

  /** 账单配置 id */
  private Integer thridBillId;

  /** 交易渠道 */
  private String tradeChan;

  /** 下载状态：0 未下载/解析失败，1 已下载并解析 */
  private Integer downState = 0;

  /** 账单文件名 */
  private String savePath;

  /** 解析结果（LevelDB）目录名 */
  private String parsePath;

  /** 错误信息（下载失败时为上游返回内容） */
  @Lob
  private String errMsg;

  private Date createdTime;

  /**
   * No timestamp annotation fills createdTime or updatedTime; whoever saves or changes the record
   * must set them.
   */
  private Date updatedTime;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getCompanion() {
    return companion;
  }

  public void setCompanion(String companion) {
    this.companion = companion;
  }

  public Date getRecordDate() {
    return recordDate;
  }

  public void setRecordDate(Date recordDate) {
    this.recordDate = recordDate;
  }

  public Integer getThridBillId() {
    return thridBillId;
  }

  public void setThridBillId(Integer thridBillId) {
    this.thridBillId = thridBillId;
  }

  public String getTradeChan() {
    return tradeChan;
  }

  public void setTradeChan(String tradeChan) {
    this.tradeChan = tradeChan;
  }

  /**
   * Starts at 0 on a new instance and is never null unless a caller passes null to the setter.
   */
  public Integer getDownState() {
    return downState;
  }

  public void setDownState(Integer downState) {
    this.downState = downState;
  }

  public String getSavePath() {
    return savePath;
  }

  public void setSavePath(String savePath) {
    this.savePath = savePath;
  }

  public String getParsePath() {
    return parsePath;
  }

  public void setParsePath(String parsePath) {
    this.parsePath = parsePath;
  }

  public String getErrMsg() {
    return errMsg;
  }

  public void setErrMsg(String errMsg) {
    this.errMsg = errMsg;
  }

  public Date getCreatedTime() {
    return createdTime;
  }

  public void setCreatedTime(Date createdTime) {
    this.createdTime = createdTime;
  }

  public Date getUpdatedTime() {
    return updatedTime;
  }

  public void setUpdatedTime(Date updatedTime) {
    this.updatedTime = updatedTime;
  }
}
