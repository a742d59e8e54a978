/*
 * Carries the fields of an SMS request. One object serves both the verification-code form and the
 * template-message form, so a given request fills only part of the fields.
 */
package com.talvofen.form.decor;

/**
 * 短信请求：验证码（mobile、code、templateid）与模板短信（templateid、mobiles、params，均为 JSON 数组文本）
 */
public class SendMsgForm {

  /** 短信模板编号 */
  private String templateid;

  /** 接收验证码的手机号 */
  private String mobile;

  /** 验证码 */
  private String code;

  /** 接收模板短信的手机号，JSON 数组 */
  private String mobiles;

  /** 模板参数，JSON 数组 */
  private String params;

  public String getTemplateid() {
    return templateid;
  }

  public void setTemplateid(String templateid) {
    this.templateid = templateid;
  }

  public String getMobile() {
    return mobile;
  }

  public void setMobile(String mobile) {
    this.mobile = mobile;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getMobiles() {
    return mobiles;
  }

  public void setMobiles(String mobiles) {
    // Kept as raw JSON array text; this class neither parses nor checks it.
    this.mobiles = mobiles;
  }

  public String getParams() {
    return params;
  }

  public void setParams(String params) {
    this.params = params;
  }
}
