/*
 * Holds one IP whitelist policy as plain strings, plus the paging state inherited from PageForm.
 * The IP list is kept as a single string, and this class does no splitting or checking of it.
 */
package com.talvofen.form.sys.platforms;

import com.talvofen.core.mvc.PageForm;

/**
 * IP 白名单策略表单
 */
public class IpTableForm extends PageForm {

  /** 策略编号 */
  private String policyNo;

  /** 策略名称 */
  private String policyName;

  /** IP 列表 */
  private String ips;

  public String getPolicyNo() {
    return policyNo;
  }

  public void setPolicyNo(String policyNo) {
    this.policyNo = policyNo;
  }

  public String getPolicyName() {
    return policyName;
  }

  public void setPolicyName(String policyName) {
    this.policyName = policyName;
  }

  public String getIps() {
    return ips;
  }

  public void setIps(String ips) {
    this.ips = ips;
  }
}
