/*
 * Pairs an organisation number with a public key string for saving or reading a key setting; both
 * are stored exactly as set, with no format check.
 */
package com.talvofen.form.org.common;

/**
 * 机构 RSA 公钥配置表单
 */
public class SystemRsakeyConfigForm {

  /** 机构号 */
  private String orgNo;

  /** RSA 公钥 */
  private String rsaPublicKey;

  public String getOrgNo() {
    return orgNo;
  }

  public void setOrgNo(String orgNo) {
    this.orgNo = orgNo;
  }

  public String getRsaPublicKey() {
    return rsaPublicKey;
  }

  public void setRsaPublicKey(String rsaPublicKey) {
    this.rsaPublicKey = rsaPublicKey;
  }
}
