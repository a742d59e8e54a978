/*
 * Task row for reporting one sub-merchant to one bank through a payment channel identified by a
 * trans_type id. It keeps the bank's returned merchant number, the attempt count, the last error
 * text and the result state. payState is set to 1 after the resource pool notifies, and updateDate
 * records the last change.
 */
package com.talvofen.domain.dealer;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 子商户报备任务（子商户向银行报备）
 */
@Entity
public class DealerCodeMchUptask extends Model {

  /**
   * Leave this null on a new task; Ebean assigns the key at insert.
   */
  @Id
  private Integer id;

  /** 子商户编号 */
  private String merchantNo;

  /** 服务商（渠道）编号 */
  private String chanNo;

  /** 报备银行机构号 */
  private String bankNo;

  /** 支付通道（trans_type.id） */
  private Integer centerId;

  /** 银行返回的商户号 */
  private String bankMerchantNo;

  /** 报备次数 */
  private Integer applyCount;

  /** 报备失败原因 */
  private String applyErrMessage;

  /** 报备状态：1 成功，2 失败 */
  private Integer applyState;

  /** 资源池通知后置 1 */
  private Integer payState;

  /**
   * Time of the task's last update. The caller sets it.
   */
  private Date updateDate;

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

  public String getChanNo() {
    return chanNo;
  }

  public void setChanNo(String chanNo) {
    this.chanNo = chanNo;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public Integer getCenterId() {
    return centerId;
  }

  public void setCenterId(Integer centerId) {
    this.centerId = centerId;
  }

  /**
   * The merchant number the bank returned. It is kept next to applyState so a success can be
   * paired with its bank-side id.
   */
  public String getBankMerchantNo() {
    return bankMerchantNo;
  }

  public void setBankMerchantNo(String bankMerchantNo) {
    this.bankMerchantNo = bankMerchantNo;
  }

  /**
   * The class never increments applyCount. The code making each attempt must raise it, for example
   * from 2 to 3 on a retry.
   */
  public Integer getApplyCount() {
    return applyCount;
  }

  public void setApplyCount(Integer applyCount) {
    this.applyCount = applyCount;
  }

  public String getApplyErrMessage() {
    return applyErrMessage;
  }

  public void setApplyErrMessage(String applyErrMessage) {
    this.applyErrMessage = applyErrMessage;
  }

  /**
   * Read applyErrMessage together with state 2 (failure); state 1 (success) uses bankMerchantNo
   * instead.
   */
  public Integer getApplyState() {
    return applyState;
  }

  public void setApplyState(Integer applyState) {
    this.applyState = applyState;
  }

  /**
   * Only 1 (set after the resource pool notifies) is documented for payState.
   */
  public Integer getPayState() {
    return payState;
  }

  public void setPayState(Integer payState) {
    this.payState = payState;
  }

  public Date getUpdateDate() {
    return updateDate;
  }

  public void setUpdateDate(Date updateDate) {
    this.updateDate = updateDate;
  }
}
