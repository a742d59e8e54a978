/*
 * Carries a product's fields for paged search, for create or edit and for review, with paging from
 * PageForm. All fields are stored as given with no checks, and the review fields exmineDes and
 * examineUser share the bean with the search filters.
 */
package com.talvofen.form.org.product;

import com.talvofen.core.mvc.PageForm;

/**
 * 产品（支付组合）表单
 */
public class CustomCombindForm extends PageForm {

  /** 产品 id */
  private Integer id;

  /** 产品名称 */
  private String combName;

  /** 银行机构号 */
  private String bankNo;

  /** 申请用户类型，逗号分隔 */
  private String applyType;

  /** 产品类型 */
  private Integer productType;

  /** 产品状态 */
  private Integer productState;

  /** 是否默认 */
  private Integer defaultUsed;

  /** 审核说明 */
  private String exmineDes;

  /** 审核人，由登录信息填入 */
  private String examineUser;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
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

  public String getApplyType() {
    return applyType;
  }

  public void setApplyType(String applyType) {
    // applyType holds the comma-separated user types as one string that is neither split nor
    // sorted, so "1,2" and "2,1" are different values.
    this.applyType = applyType;
  }

  public Integer getProductType() {
    return productType;
  }

  public void setProductType(Integer productType) {
    this.productType = productType;
  }

  public Integer getProductState() {
    return productState;
  }

  public void setProductState(Integer productState) {
    this.productState = productState;
  }

  public Integer getDefaultUsed() {
    return defaultUsed;
  }

  public void setDefaultUsed(Integer defaultUsed) {
    // defaultUsed, productState and productType are boxed, so each is null when not supplied
    // rather than 0.
    this.defaultUsed = defaultUsed;
  }

  public String getExmineDes() {
    return exmineDes;
  }

  public void setExmineDes(String exmineDes) {
    this.exmineDes = exmineDes;
  }

  public String getExamineUser() {
    return examineUser;
  }

  public void setExamineUser(String examineUser) {
    this.examineUser = examineUser;
  }
}
