/*
 * Holds the filters for looking up the payment interfaces a user has opened. Unlike the
 * PageForm-based forms it has no paging, and every field may be null.
 */
package com.talvofen.form.org.product;

/**
 * 已开通支付接口查询表单
 */
public class QueryTradeTypeForm {

  /** 用户编号 */
  private String userNo;

  /** 上级渠道编号 */
  private String parentChanNo;

  /** 银行机构号 */
  private String bankNo;

  /** 交易类型 */
  private String transId;

  /** 经营类目编号 */
  private String categoryType;

  /** 渠道业务类别 */
  private Integer categoryTypeChan;

  public String getUserNo() {
    return userNo;
  }

  public void setUserNo(String userNo) {
    this.userNo = userNo;
  }

  public String getParentChanNo() {
    return parentChanNo;
  }

  public void setParentChanNo(String parentChanNo) {
    this.parentChanNo = parentChanNo;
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

  public String getCategoryType() {
    return categoryType;
  }

  public void setCategoryType(String categoryType) {
    // categoryType is a String here while categoryTypeChan is an Integer, so the two cannot be
    // compared directly without conversion.
    this.categoryType = categoryType;
  }

  public Integer getCategoryTypeChan() {
    return categoryTypeChan;
  }

  public void setCategoryTypeChan(Integer categoryTypeChan) {
    this.categoryTypeChan = categoryTypeChan;
  }
}
