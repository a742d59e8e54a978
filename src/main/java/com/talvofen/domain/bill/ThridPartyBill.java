/*
 * Persistent settings row telling the bill job how to fetch and parse one partner's third-party
 * bills. Extending Ebean's Model gives each instance save, update and delete. The row names a bank
 * and a payment center, the download window, and the suffixes used to pick the download and parse
 * beans; classParams holds JSON for the parser. ThridPartyBillRecord points back to a row through
 * its thridBillId field.
 */
package com.talvofen.domain.bill;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * 第三方账单配置（每个合作方一条）
 */
@Entity
public class ThridPartyBill extends Model {

  /**
   * Long primary key; ThridPartyBillRecord keeps a reference to it in an Integer field named
   * thridBillId.
   */
  @Id
  private Long id;

  /** 第三方合作方 */
  private String companion;

  /** 资金机构代码 */
  private String bankNo;

  /** 支付中心 id（新增时为 0） */
  private Integer centerId;

  /** 支付中心名称 */
  private String centerName;

  /** 账单类型：0 本地账单（不下载） */
  private Integer billType;

  /** 下载开始时间 */
  private Integer downBegin;

  /** 下载结束时间 */
  private Integer downEnd;

  /** 下载类 bean 名后缀（bill.download.*） */
  private String downClass;

  /** 解析类 bean 名后缀（bill.analyze.*） */
  private String parseClass;

  /** 解析参数（JSON，trade_type 决定解析方式） */
  @Lob
  private String classParams;

  /**
   * No timestamp annotation sets this field, so the code that creates the row must assign it.
   */
  private Date createdTime;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getCompanion() {
    return companion;
  }

  public void setCompanion(String companion) {
    this.companion = companion;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public Integer getCenterId() {
    return centerId;
  }

  public void setCenterId(Integer centerId) {
    this.centerId = centerId;
  }

  public String getCenterName() {
    return centerName;
  }

  public void setCenterName(String centerName) {
    this.centerName = centerName;
  }

  /**
   * A nullable Integer: null is not the same as 0 (a local bill), so compare with equals or check
   * for null before unboxing.
   */
  public Integer getBillType() {
    return billType;
  }

  public void setBillType(Integer billType) {
    this.billType = billType;
  }

  /**
   * Stored as a bare Integer; nothing in this class checks that downBegin is below downEnd.
   */
  public Integer getDownBegin() {
    return downBegin;
  }

  public void setDownBegin(Integer downBegin) {
    this.downBegin = downBegin;
  }

  public Integer getDownEnd() {
    return downEnd;
  }

  public void setDownEnd(Integer downEnd) {
    this.downEnd = downEnd;
  }

  public String getDownClass() {
    return downClass;
  }

  public void setDownClass(String downClass) {
    this.downClass = downClass;
  }

  public String getParseClass() {
    return parseClass;
  }

  public void setParseClass(String parseClass) {
    this.parseClass = parseClass;
  }

  /**
   * Returned as raw JSON text with no checking; the caller parses it and reads trade_type from it.
   */
  public String getClassParams() {
    return classParams;
  }

  public void setClassParams(String classParams) {
    this.classParams = classParams;
  }

  public Date getCreatedTime() {
    return createdTime;
  }

  public void setCreatedTime(Date createdTime) {
    this.createdTime = createdTime;
  }
}
