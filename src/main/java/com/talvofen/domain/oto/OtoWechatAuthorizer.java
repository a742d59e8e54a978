/*
 * Maps one authorized WeChat official account to a row of its own table. Because it extends
 * Ebean's Model, an instance can be saved, updated or deleted directly. The follow QR code column
 * is a @Lob, so it can hold text far longer than an ordinary string column.
 */
package com.talvofen.domain.oto;

import com.avaje.ebean.Model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * 授权的微信公众号
 */
@Entity
public class OtoWechatAuthorizer extends Model {

  /**
   * Null on a new instance until an id is assigned or generated on insert.
   */
  @Id
  private Integer id;

  /** 名称 */
  private String name;

  /** 昵称 */
  private String nickName;

  /** 公众号 appid */
  private String appid;

  /** 公众号原始 id */
  private String userName;

  /** 关注二维码 */
  @Lob
  private String followCode;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getNickName() {
    return nickName;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public String getAppid() {
    return appid;
  }

  public void setAppid(String appid) {
    this.appid = appid;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getFollowCode() {
    return followCode;
  }

  public void setFollowCode(String followCode) {
    this.followCode = followCode;
  }
}
