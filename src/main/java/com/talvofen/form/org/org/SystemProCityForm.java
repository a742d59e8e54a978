/*
 * Carries one area code for a province, city or county lookup; it may be null.
 */
package com.talvofen.form.org.org;

/**
 * 省市区查询表单
 */
public class SystemProCityForm {

  /** 区域代码 */
  private String areaCode;

  public String getAreaCode() {
    return areaCode;
  }

  public void setAreaCode(String areaCode) {
    this.areaCode = areaCode;
  }
}
