/*
 * Pairs a merchant with a bank as that bank's sub-merchant and records the industry category used
 * for it. The merchant, bank and category are plain strings, and this class declares no uniqueness
 * on them.
 */
package com.talvofen.domain.dealer;

import com.avaje.ebean.Model;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 银行子商户
 */
@Entity
public class DealerBankSubMch extends Model {

  @Id
  private Integer id;

  /** 商户编号 */
  private String merchantNo;

  /** 所属银行机构号 */
  private String bankNo;

  /** 行业类别编号（dealer_category.category_no） */
  private String categoryType;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getMerchantNo() {
    return merchantNo;
  }

  public void setMerchantNo(String merchantNo) {
    this.merchantNo = merchantNo;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  /**
   * Holds a dealer_category.category_no value. It is matched as a string, not through a mapped
   * relation.
   */
  public String getCategoryType() {
    return categoryType;
  }

  public void setCategoryType(String categoryType) {
    this.categoryType = categoryType;
  }
}
