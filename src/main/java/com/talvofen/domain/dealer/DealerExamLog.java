/*
 * One audit entry for a review or change of a merchant, channel, service provider or product.
 * merchantId points to entity_info.id, and customCombindId identifies a product combination for
 * product reviews. The entry also records who acted, when, a status text and a remark.
 */
package com.talvofen.domain.dealer;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 审核日志（商户、渠道、服务商与产品的审核/修改记录）
 */
@Entity
public class DealerExamLog extends Model {

  /**
   * Leave this null on a new entry; Ebean assigns the key at insert.
   */
  @Id
  private Integer id;

  /** 机构 id（entity_info.id） */
  private Integer merchantId;

  /** 产品组合 id（产品审核日志） */
  private Integer customCombindId;

  /** 操作人 */
  private String examineUser;

  /**
   * Time of the review or change.
   */
  private Date examineTime;

  /** 审核状态说明 */
  private String examineStatus;

  /** 审核说明 */
  private String examineRemark;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Integer getMerchantId() {
    return merchantId;
  }

  public void setMerchantId(Integer merchantId) {
    this.merchantId = merchantId;
  }

  /**
   * Set only on product review entries. The field is an Integer, so it stays null on entries about
   * merchants or channels.
   */
  public Integer getCustomCombindId() {
    return customCombindId;
  }

  public void setCustomCombindId(Integer customCombindId) {
    this.customCombindId = customCombindId;
  }

  public String getExamineUser() {
    return examineUser;
  }

  public void setExamineUser(String examineUser) {
    this.examineUser = examineUser;
  }

  public Date getExamineTime() {
    return examineTime;
  }

  public void setExamineTime(Date examineTime) {
    this.examineTime = examineTime;
  }

  /**
   * examineStatus is descriptive text, not a numeric code, so it cannot be compared directly with
   * examState integers.
   */
  public String getExamineStatus() {
    return examineStatus;
  }

  public void setExamineStatus(String examineStatus) {
    this.examineStatus = examineStatus;
  }

  public String getExamineRemark() {
    return examineRemark;
  }

  public void setExamineRemark(String examineRemark) {
    this.examineRemark = examineRemark;
  }
}
