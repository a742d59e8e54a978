/*
 * Describes one trade type offered by a payment center, keyed by center id and trade type code.
 * Alongside those keys it carries the bank, partner merchant number, channel marker, channel and
 * connect types, third-party app credentials, a separate appid for authorization and audit times.
 * It also carries list filters on top of PageForm's paging state. Accessors store and return each
 * value unchanged, and every field starts as null.
 */
package com.talvofen.form.sys.pays;

import com.talvofen.core.mvc.PageForm;

import java.util.Date;

/**
 * 支付中心交易类型表单
 */
public class TransTypeForm extends PageForm {

  /** 支付中心 id */
  private Integer centerId;

  /** 所属机构号 */
  private String bankNo;

  /** 交易类型代码 */
  private String transId;

  /** 交易类型名称 */
  private String transType;

  /** 第三方商户号（合作方标识） */
  private String companion;

  /** 通道标识 */
  private String tradeChan;

  /** 通道类型（同 DefrCenter.tradeType） */
  private Integer centerPattern;

  /** 接入方式 */
  private Integer connectType;

  /** 第三方 appid */
  private String appid;

  /** 第三方签名密钥 */
  private String signkey;

  /** 微信授权 appid */
  private String wxOauthAppid;

  /** 分行查询时的渠道号 */
  private String chanNo;

  /**
   * Creation time, set only by callers.
   */
  private Date createdTime;

  /**
   * Update time, set only by callers.
   */
  private Date updatedTime;

  public Integer getCenterId() {
    return centerId;
  }

  public void setCenterId(Integer centerId) {
    this.centerId = centerId;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    this.transId = transId;
  }

  public String getTransType() {
    return transType;
  }

  public void setTransType(String transType) {
    this.transType = transType;
  }

  public String getCompanion() {
    return companion;
  }

  public void setCompanion(String companion) {
    this.companion = companion;
  }

  public String getTradeChan() {
    return tradeChan;
  }

  public void setTradeChan(String tradeChan) {
    this.tradeChan = tradeChan;
  }

  public Integer getCenterPattern() {
    return centerPattern;
  }

  /**
   * Uses the same codes as the center's tradeType, so a change to one code list must be mirrored
   * in the other.
   */
  public void setCenterPattern(Integer centerPattern) {
    this.centerPattern = centerPattern;
  }

  public Integer getConnectType() {
    return connectType;
  }

  public void setConnectType(Integer connectType) {
    this.connectType = connectType;
  }

  public String getAppid() {
    return appid;
  }

  public void setAppid(String appid) {
    this.appid = appid;
  }

  public String getSignkey() {
    return signkey;
  }

  /**
   * Kept as plain text in this holder and returned by the getter as is.
   */
  public void setSignkey(String signkey) {
    this.signkey = signkey;
  }

  public String getWxOauthAppid() {
    return wxOauthAppid;
  }

  public void setWxOauthAppid(String wxOauthAppid) {
    this.wxOauthAppid = wxOauthAppid;
  }

  public String getChanNo() {
    return chanNo;
  }

  /**
   * A filter for branch queries only, not part of the trade type itself.
   */
  public void setChanNo(String chanNo) {
    this.chanNo = chanNo;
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
