/*
 * Holds the filter fields for a paged search of third-party partners, with paging inherited from
 * PageForm; each field is stored as given and may be null.
 */
package com.talvofen.form.org.bankact;

import com.talvofen.core.mvc.PageForm;

/**
 * 第三方合作方查询表单
 */
public class ThirdPartyCompanionForm extends PageForm {

  /** 银行机构号 */
  private String bankNo;

  /** 合作方名称（模糊查询） */
  private String name;

  /** 合作方编号 */
  private String companion;

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getCompanion() {
    return companion;
  }

  public void setCompanion(String companion) {
    this.companion = companion;
  }
}
