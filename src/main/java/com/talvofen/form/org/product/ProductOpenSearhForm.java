/*
 * Serves both the paged search of product openings and their upkeep, with paging from PageForm.
 * Besides flat filters it carries an array of CustomTradetype objects, so one request can submit a
 * whole set of payment settings along with the opening's id and product id.
 */
package com.talvofen.form.org.product;

import com.talvofen.core.mvc.PageForm;
import com.talvofen.domain.payment.CustomTradetype;

/**
 * 产品开通查询与维护表单
 */
public class ProductOpenSearhForm extends PageForm {

  /** 开通记录 id（CustomCombindTemp.id） */
  private Integer id;

  /** 产品 id（CustomCombind.id） */
  private Integer combId;

  /** 产品名称 */
  private String combName;

  /** 银行机构号 */
  private String bankNo;

  /** 用户编号（商户号或渠道号） */
  private String userNo;

  /** 用户名称 */
  private String userName;

  /** 用户类型 */
  private Integer userType;

  /** 开通状态 */
  private Integer state;

  /** 业务类别 */
  private Integer categoryType;

  /** 支付配置 */
  private CustomTradetype[] tradetypes;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Integer getCombId() {
    return combId;
  }

  public void setCombId(Integer combId) {
    this.combId = combId;
  }

  public String getCombName() {
    return combName;
  }

  public void setCombName(String combName) {
    this.combName = combName;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public String getUserNo() {
    return userNo;
  }

  public void setUserNo(String userNo) {
    this.userNo = userNo;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public Integer getUserType() {
    return userType;
  }

  public void setUserType(Integer userType) {
    this.userType = userType;
  }

  public Integer getState() {
    return state;
  }

  public void setState(Integer state) {
    this.state = state;
  }

  public Integer getCategoryType() {
    return categoryType;
  }

  public void setCategoryType(Integer categoryType) {
    // categoryType is an Integer here, while QueryTradeTypeForm stores a field of the same name as
    // a String.
    this.categoryType = categoryType;
  }

  public CustomTradetype[] getTradetypes() {
    return tradetypes;
  }

  public void setTradetypes(CustomTradetype[] tradetypes) {
    // The setter stores the given array reference itself, not a copy, so later writes to that
    // array by the caller show through this form; null and an empty array are both accepted.
    this.tradetypes = tradetypes;
  }
}
