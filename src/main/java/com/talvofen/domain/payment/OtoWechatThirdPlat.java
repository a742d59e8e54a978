/*
 * Maps the configuration of one WeChat third-party platform per institution. It holds the display
 * name and type, the token, appid and appsecret credentials, and the platform and
 * authorization-callback domains. As an Ebean Model each instance persists itself, and all values
 * pass unchanged through the getters and setters.
 */
package com.talvofen.domain.payment;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 微信第三方平台（每个机构一个）
 */
@Entity
public class OtoWechatThirdPlat extends Model {

  /**
   * Integer surrogate key; organNo, not this id, is the column described as unique per
   * institution.
   */
  @Id
  private Integer id;

  /** 机构号（唯一） */
  private String organNo;

  private String organName;

  /** 平台名称 */
  private String name;

  /** 平台类型 */
  private String type;

  private String token;

  private String appid;

  private String appsecret;

  /** 平台域名 */
  private String host;

  /** 授权回调域名 */
  private String authHost;

  /**
   * Plain mapped Date with no Ebean timestamp annotation, so it is null unless set before saving,
   * and getCreatedAt hands back the same mutable instance.
   */
  private Date createdAt;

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

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getAppid() {
    return appid;
  }

  public void setAppid(String appid) {
    this.appid = appid;
  }

  public String getAppsecret() {
    return appsecret;
  }

  public void setAppsecret(String appsecret) {
    this.appsecret = appsecret;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public String getAuthHost() {
    return authHost;
  }

  public void setAuthHost(String authHost) {
    this.authHost = authHost;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(Date createdAt) {
    this.createdAt = createdAt;
  }
}
