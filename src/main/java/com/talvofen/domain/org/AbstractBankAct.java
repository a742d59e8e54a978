package com.talvofen.domain.org;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Version;

/**
 * 结算账户与其临时表（审核后拷入 BankAct）的公共属性
 */
@MappedSuperclass
public abstract class AbstractBankAct extends Model {

  @Id
  private Integer acntId;

  /** 所属机构 id（EntityInfo） */
  private Integer orgId;

  /** 账户类型 */
  private String type;

  /** 户名 */
  private String name;

  /** 账户证件号 */
  private String acntIden;

  /** 开户行编码 */
  private String bankCode;

  /** 开户行名称 */
  private String bankName;

  /** 银行卡号 */
  private String bankCardno;

  /** 支行名称 */
  private String subbranchName;

  /** 支行联行号（列名 subbanrch_code，拼写照旧） */
  private String subbanrchCode;

  /** 卡类型 */
  private Integer cardType;

  /** 适用的支付类型，逗号分隔 */
  private String transId;

  /** 结算类型 */
  private String settleType;

  /** 状态 */
  private Integer status;

  private Date statusChangeTime;

  /** 乐观锁版本 */
  @Version
  private Long updateVersion;

  public Integer getAcntId() {
    return acntId;
  }

  public void setAcntId(Integer acntId) {
    this.acntId = acntId;
  }

  public Integer getOrgId() {
    return orgId;
  }

  public void setOrgId(Integer orgId) {
    this.orgId = orgId;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getAcntIden() {
    return acntIden;
  }

  public void setAcntIden(String acntIden) {
    this.acntIden = acntIden;
  }

  public String getBankCode() {
    return bankCode;
  }

  public void setBankCode(String bankCode) {
    this.bankCode = bankCode;
  }

  public String getBankName() {
    return bankName;
  }

  public void setBankName(String bankName) {
    this.bankName = bankName;
  }

  public String getBankCardno() {
    return bankCardno;
  }

  public void setBankCardno(String bankCardno) {
    this.bankCardno = bankCardno;
  }

  public String getSubbranchName() {
    return subbranchName;
  }

  public void setSubbranchName(String subbranchName) {
    this.subbranchName = subbranchName;
  }

  public String getSubbanrchCode() {
    return subbanrchCode;
  }

  /**
   * The column name is derived from this spelling, so correcting the field name also renames the
   * column.
   */
  public void setSubbanrchCode(String subbanrchCode) {
    this.subbanrchCode = subbanrchCode;
  }

  public Integer getCardType() {
    return cardType;
  }

  public void setCardType(Integer cardType) {
    this.cardType = cardType;
  }

  public String getTransId() {
    return transId;
  }

  /**
   * A comma-separated list. Test membership by splitting on commas, because a substring match on
   * one code can also hit a longer code that contains it.
   */
  public void setTransId(String transId) {
    this.transId = transId;
  }

  public String getSettleType() {
    return settleType;
  }

  public void setSettleType(String settleType) {
    this.settleType = settleType;
  }

  public Integer getStatus() {
    return status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  public Date getStatusChangeTime() {
    return statusChangeTime;
  }

  /**
   * setStatus does not touch this field, so the caller updates both together.
   */
  public void setStatusChangeTime(Date statusChangeTime) {
    this.statusChangeTime = statusChangeTime;
  }

  public Long getUpdateVersion() {
    return updateVersion;
  }

  /**
   * Setting this by hand changes which row version the next update expects, and a mismatch makes
   * that update fail.
   */
  public void setUpdateVersion(Long updateVersion) {
    this.updateVersion = updateVersion;
  }
}
