/*
 * Carries one service provider's official-account payment settings as a plain mutable holder: an
 * id, the provider code, the linked sub appid, the JSAPI directories and the recommended follow
 * appid, each set and read through its own accessor pair with no checks.
 */
package com.talvofen.form.org.provider;

/**
 * 服务商微信公众号配置表单
 */
public class ChanProWxConfigForm {

  /** 配置 id */
  private Integer id;

  /** 服务商编号 */
  private String chanCode;

  /** 关联的公众号/小程序 appid */
  private String subAppid;

  /** JSAPI 支付授权目录，| 分隔 */
  private String jsapiPath;

  /** 推荐关注的公众号 appid */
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

  public String getJsapiPath() {
    return jsapiPath;
  }

  /**
   * Stored as one string, so two directories are kept as first|second; splitting them is left to
   * whoever reads the value.
   */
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
