/*
 * Holds bank dictionary entries and their filters on top of PageForm's paging state, with a name,
 * an English code and a digit code per bank.
 */
package com.talvofen.form.sys.pays;

import com.talvofen.core.mvc.PageForm;

/**
 * 银行字典表单
 */
public class BankInfoForm extends PageForm {

  private Integer id;

  /** 银行名称 */
  private String name;

  /** 英文代码 */
  private String bankEnCode;

  /** 数字代码 */
  private String bankDigitalCode;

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

  public String getBankEnCode() {
    return bankEnCode;
  }

  public void setBankEnCode(String bankEnCode) {
    this.bankEnCode = bankEnCode;
  }

  public String getBankDigitalCode() {
    return bankDigitalCode;
  }

  /**
   * Digit code kept as text so leading zeros survive: 0102 stays 0102.
   */
  public void setBankDigitalCode(String bankDigitalCode) {
    this.bankDigitalCode = bankDigitalCode;
  }
}
