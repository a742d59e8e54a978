/*
 * Holds one area code entry, or the filters for listing them, on top of PageForm's paging state.
 */
package com.talvofen.form.sys.pays;

import com.talvofen.core.mvc.PageForm;

/**
 * 地区码表单
 */
public class PaymentAreaForm extends PageForm {

  private Integer id;

  /** 地区码 */
  private String areaCode;

  /**
   * A second code kept beside areaCode; the two are separate fields, and setting one leaves the
   * other unchanged.
   */
  private String adCode;

  /** 地区名称 */
  private String name;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getAreaCode() {
    return areaCode;
  }

  public void setAreaCode(String areaCode) {
    this.areaCode = areaCode;
  }

  public String getAdCode() {
    return adCode;
  }

  public void setAdCode(String adCode) {
    this.adCode = adCode;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
