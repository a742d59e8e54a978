/*
 * Holds filters for a paged bank-organisation search, with paging from PageForm. orgNo and
 * notOrgNo are independent strings, so a request can name the same number in both.
 */
package com.talvofen.form.org.org;

import com.talvofen.core.mvc.PageForm;

/**
 * 受理银行机构模糊查询表单
 */
public class BankOrgForm extends PageForm {

  /** 机构号 */
  private String orgNo;

  /** 机构名称 */
  private String name;

  /** 英文前缀 */
  private String preEnName;

  /** 排除的机构号 */
  private String notOrgNo;

  /** 开通的交易类型 */
  private String transId;

  public String getOrgNo() {
    return orgNo;
  }

  public void setOrgNo(String orgNo) {
    this.orgNo = orgNo;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPreEnName() {
    return preEnName;
  }

  public void setPreEnName(String preEnName) {
    this.preEnName = preEnName;
  }

  public String getNotOrgNo() {
    return notOrgNo;
  }

  public void setNotOrgNo(String notOrgNo) {
    this.notOrgNo = notOrgNo;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    // transId is a single string with no splitting done here, so a list must be handled by
    // whatever reads it.
    this.transId = transId;
  }
}
