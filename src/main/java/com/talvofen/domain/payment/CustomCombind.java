/*
 * Maps one product definition to a row of its own table: a named combination of payment types
 * owned by an institution number. Its payment types live in separate rows that refer back to this
 * id.
 */
package com.talvofen.domain.payment;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 产品定义（支付类型组合）
 */
@Entity
public class CustomCombind extends Model {

  @Id
  private Integer id;

  /** 产品编号（机构缩写 + id） */
  private String combNo;

  /** 产品名称 */
  private String combName;

  /** 所属机构号 */
  private String bankNo;

  /** 适用用户类型，逗号分隔（Enums.ProductUserType） */
  private String applyType;

  /** 产品类型：0 标准产品 */
  private Integer productType;

  /** 审核状态（Enums.ProductState） */
  private Integer productState;

  /** 默认产品：1 是 */
  private Integer defaultUsed;

  /**
   * Neither timestamp has an auto-fill annotation; calling code sets both.
   */
  private Date createTime;

  private Date updateTime;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * Per the field comment, the number is the institution abbreviation followed by the id. When the
   * id is generated on insert, the number can only be built after the first save.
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

  /**
   * Holds several user types joined by commas, e.g. 1,2. Test membership by splitting the value,
   * since a substring test for 1 would also match 12.
   */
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
    this.defaultUsed = defaultUsed;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public Date getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(Date updateTime) {
    this.updateTime = updateTime;
  }
}
