/*
 * Maps one product opened by a merchant or channel to a row of its own table. It keeps the
 * product's number, name, institution, user types and product type as its own columns rather than
 * a reference to a product row. It adds the holder's number, name and type and the opening state.
 * Its payment types are kept in separate rows that refer to this id.
 */
package com.talvofen.domain.payment;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 商户或渠道开通的产品
 */
@Entity
public class CustomCombindTemp extends Model {

  @Id
  private Integer id;

  /** 产品编号（默认产品以 _DEF 结尾） */
  private String combNo;

  /** 产品名称 */
  private String combName;

  /** 所属机构号 */
  private String bankNo;

  /** 适用用户类型，逗号分隔 */
  private String applyType;

  /** 产品类型：0 标准产品 */
  private Integer productType;

  /** 商户号或渠道编号 */
  private String userNo;

  /** 商户或渠道名称 */
  private String userName;

  /** 用户类型（Enums.ProductUserType） */
  private Integer userType;

  /** 开通状态（Enums.ProductOpenState） */
  private Integer state;

  /**
   * Set by calling code; no auto-fill annotation is present.
   */
  private Date createTime;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * A default product's number ends in _DEF per the field comment, so an endsWith check separates
   * X_DEF from X.
   */
  public String getCombNo() {
    return combNo;
  }

  public void setCombNo(String combNo) {
    this.combNo = combNo;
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
    this.applyType = applyType;
  }

  public Integer getProductType() {
    return productType;
  }

  public void setProductType(Integer productType) {
    this.productType = productType;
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

  /**
   * A boxed Integer, so a row saved without a state reads back as null rather than as any enum
   * value.
   */
  public Integer getState() {
    return state;
  }

  public void setState(Integer state) {
    this.state = state;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }
}
