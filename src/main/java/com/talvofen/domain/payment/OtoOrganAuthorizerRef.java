/*
 * Maps one link between an institution or merchant and an authorized WeChat official account, and
 * names the third-party platform through which the authorization was made. Each row stores both
 * ids and display names for the organ, the account and the platform, so the names read back
 * without joining other tables.
 */
package com.talvofen.domain.payment;

import com.avaje.ebean.Model;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 机构（商户）与微信公众号的授权关系
 */
@Entity
public class OtoOrganAuthorizerRef extends Model {

  @Id
  private Integer id;

  /** 机构号 */
  private String organNo;

  /**
   * Stored as its own column beside organNo; nothing in this class keeps it in step with the
   * institution's current name.
   */
  private String organName;

  /** 商户号 */
  private String mchNo;

  /** 机构或商户 */
  private String organOrMch;

  /** 公众号授权 id */
  private Integer authId;

  /** 公众号名称 */
  private String authName;

  /** 授权类型 */
  private String authTypeVal;

  /** 第三方平台（OtoWechatThirdPlat.id） */
  private Integer platId;

  private String platName;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getOrganNo() {
    return organNo;
  }

  public void setOrganNo(String organNo) {
    this.organNo = organNo;
  }

  public String getOrganName() {
    return organName;
  }

  public void setOrganName(String organName) {
    this.organName = organName;
  }

  public String getMchNo() {
    return mchNo;
  }

  public void setMchNo(String mchNo) {
    this.mchNo = mchNo;
  }

  public String getOrganOrMch() {
    return organOrMch;
  }

  public void setOrganOrMch(String organOrMch) {
    this.organOrMch = organOrMch;
  }

  public Integer getAuthId() {
    return authId;
  }

  public void setAuthId(Integer authId) {
    this.authId = authId;
  }

  public String getAuthName() {
    return authName;
  }

  public void setAuthName(String authName) {
    this.authName = authName;
  }

  public String getAuthTypeVal() {
    return authTypeVal;
  }

  public void setAuthTypeVal(String authTypeVal) {
    this.authTypeVal = authTypeVal;
  }

  /**
   * Plain Integer column, not a mapped relation, so the platform entity has to be loaded
   * separately by this id.
   */
  public Integer getPlatId() {
    return platId;
  }

  public void setPlatId(Integer platId) {
    this.platId = platId;
  }

  public String getPlatName() {
    return platName;
  }

  public void setPlatName(String platName) {
    this.platName = platName;
  }
}
