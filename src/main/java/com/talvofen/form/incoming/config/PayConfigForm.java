/*
 * Carries a merchant's WeChat official-account payment settings: the merchant's id and number, the
 * JSAPI authorization directory, a linked appid and a follow-recommendation appid. It does not
 * extend PageForm, so it holds no paging data. Every accessor only gets or sets its field.
 */
package com.talvofen.form.incoming.config;

/**
 * 微信公众号支付配置表单
 */
public class PayConfigForm {

  /** 商户 id（DealerInfo.id） */
  private Integer mchId;

  /** 商户号 */
  private String merchantNo;

  /** JSAPI 支付授权目录 */
  private String jsapiPath;

  /** 关联的公众号/小程序 appid */
  private String subAppid;

  /** 推荐关注的公众号 appid */
  private String subscribeAppid;

  /**
   * mchId and merchantNo both identify the merchant, one by id and one by number. The form does
   * not check that the two refer to the same merchant.
   */
  public Integer getMchId() {
    return mchId;
  }

  public void setMchId(Integer mchId) {
    this.mchId = mchId;
  }

  public String getMerchantNo() {
    return merchantNo;
  }

  public void setMerchantNo(String merchantNo) {
    this.merchantNo = merchantNo;
  }

  public String getJsapiPath() {
    return jsapiPath;
  }

  public void setJsapiPath(String jsapiPath) {
    this.jsapiPath = jsapiPath;
  }

  public String getSubAppid() {
    return subAppid;
  }

  public void setSubAppid(String subAppid) {
    this.subAppid = subAppid;
  }

  public String getSubscribeAppid() {
    return subscribeAppid;
  }

  public void setSubscribeAppid(String subscribeAppid) {
    this.subscribeAppid = subscribeAppid;
  }
}
