/*
 * Persistent per-provider settings for a direct official-account payment setup. Each row is keyed
 * by an Integer id and linked to a channel by chanCode. Ebean's Model base supplies save and
 * update, and jsapiPath is stored as one large text column.
 */
package com.talvofen.domain.chan;

import com.avaje.ebean.Model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * 服务商微信公众号配置（微信直连）
 */
@Entity
public class ChanProWxConfig extends Model {

  @Id
  private Integer id;

  /** 服务商编号 */
  private String chanCode;

  /** 公众号 appid */
  private String subAppid;

  /** JSAPI 支付授权目录（最多 5 个，以竖线分隔） */
  @Lob
  private String jsapiPath;

  /** 推荐关注公众号 appid */
  private String subscribeAppid;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getChanCode() {
    return chanCode;
  }

  public void setChanCode(String chanCode) {
    this.chanCode = chanCode;
  }

  public String getSubAppid() {
    return subAppid;
  }

  public void setSubAppid(String subAppid) {
    this.subAppid = subAppid;
  }

  /**
   * Split on the bar to get the directories, so "p1|p2|p3" gives three. Java's String.split takes
   * a regex, so the bar must be escaped as "\\|". Nothing in this class limits how many entries
   * there are.
   */
  public String getJsapiPath() {
    return jsapiPath;
  }

  public void setJsapiPath(String jsapiPath) {
    this.jsapiPath = jsapiPath;
  }

  public String getSubscribeAppid() {
    return subscribeAppid;
  }

  public void setSubscribeAppid(String subscribeAppid) {
    this.subscribeAppid = subscribeAppid;
  }
}
