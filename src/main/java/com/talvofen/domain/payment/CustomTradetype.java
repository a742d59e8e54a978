/*
 * Adds the owning product id and the user type the setting applies to, on top of the shared
 * payment-type columns inherited from the mapped superclass, stored in a table of its own.
 */
package com.talvofen.domain.payment;

import java.util.Date;

import javax.persistence.Entity;

/**
 * 产品的支付类型配置
 */
@Entity
public class CustomTradetype extends AbstractCustomTradetype {

  /** 所属产品（CustomCombind.id） */
  private Integer combindId;

  /** 适用用户类型（Enums.ProductUserType） */
  private Integer sellType;

  /**
   * Set by calling code.
   */
  private Date createTime;

  public Integer getCombindId() {
    return combindId;
  }

  public void setCombindId(Integer combindId) {
    this.combindId = combindId;
  }

  public Integer getSellType() {
    return sellType;
  }

  public void setSellType(Integer sellType) {
    this.sellType = sellType;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }
}
