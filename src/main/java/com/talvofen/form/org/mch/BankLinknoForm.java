package com.talvofen.form.org.mch;

import com.talvofen.core.mvc.PageForm;

/**
 * Form adding two string fields to what it inherits from PageForm; its accessors store and return
 * them unchanged.
 */
public class  BankLinknoForm extends PageForm {

  /**
    * 联行号
    */
  private String linkNo;

  /**
   * 支行名称
   */
  private String subBankName;

  public String getLinkNo() {
    return linkNo;
  }

  public void setLinkNo(String linkNo) {
    this.linkNo = linkNo;
  }

  public String getSubBankName() {
    return subBankName;
  }

  public void setSubBankName(String subBankName) {
    this.subBankName = subBankName;
  }
}
