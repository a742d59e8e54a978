/*
 * Holds filters for a paged payment-center search, with paging from PageForm; each field is stored
 * as given and may be null.
 */
package com.talvofen.form.org.org;

import com.talvofen.core.mvc.PageForm;

/**
 * 支付中心模糊查询表单
 */
public class DefrCenterForm extends PageForm {

  /** 支付中心名称 */
  private String name;

  /** 结算方，-1 表示不过滤 */
  private Integer settleParty;

  /** 银行机构号 */
  private String bankNo;

  /** 交易类型 */
  private String transId;

  /** 上级渠道或商户编号 */
  private String parentChanCode;

  /** 业务类别 */
  private Integer categoryType;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Integer getSettleParty() {
    return settleParty;
  }

  public void setSettleParty(Integer settleParty) {
    // settleParty is boxed, so it has three states, null, the -1 sentinel and a real party value,
    // and readers must handle null and -1 separately unless they map one onto the other.
    this.settleParty = settleParty;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    this.transId = transId;
  }

  public String getParentChanCode() {
    return parentChanCode;
  }

  public void setParentChanCode(String parentChanCode) {
    this.parentChanCode = parentChanCode;
  }

  public Integer getCategoryType() {
    return categoryType;
  }

  public void setCategoryType(Integer categoryType) {
    // categoryType is an Integer here, unlike the String categoryType in QueryTradeTypeForm.
    this.categoryType = categoryType;
  }
}
