/*
 * Holds one authorizing official account's details and list filters on top of PageForm's paging
 * state; each accessor stores or returns its field as is.
 */
package com.talvofen.form.sys.oto;

import com.talvofen.core.mvc.PageForm;

/**
 * 微信公众号（授权方）表单
 */
public class OtoWechatAuthorizerForm extends PageForm {

  private Integer id;

  /** 名称 */
  private String name;

  /** 昵称 */
  private String nickName;

  private String appid;

  /**
   * Has no field note; the accessors pass it through unchanged and it starts as null.
   */
  private String userName;

  /** 关注二维码 */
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

  /**
   * Kept as a string; the form neither renders nor checks the QR content.
   */
  public void setFollowCode(String followCode) {
    this.followCode = followCode;
  }
}
