/*
 * Carries two ways to name a merchant, a numeric id and a merchant number string, for a
 * configuration lookup; neither setter checks that the two agree.
 */
package com.talvofen.form.org.mch;

/**
 * 公众号配置查询表单
 */
public class AccountConfigForm {

  /** 商户 id（DealerInfo.id） */
  private Integer mchId;

  /** 商户号 */
  private String merchantNo;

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
}
