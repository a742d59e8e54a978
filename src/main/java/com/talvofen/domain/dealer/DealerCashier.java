/*
 * A cashier login under a merchant. It holds a user name of the form sequence@merchantNo, an MD5
 * password hash, a sequence number with its two-digit code, and an active flag. For a store,
 * parentMchNo holds the group merchant's number; otherwise it holds the merchant's own number.
 * Querying by parentMchNo therefore gathers the cashiers of a group together with its stores.
 */
package com.talvofen.domain.dealer;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 商户收银员
 */
@Entity
public class DealerCashier extends Model {

  @Id
  private Integer id;

  /** 所属商户编号 */
  private String merchantNo;

  /** 上级商户编号（门店为集团商户号，否则为本商户号） */
  private String parentMchNo;

  /** 登录名（序号@商户号） */
  private String userName;

  /** 登录密码（MD5） */
  private String userPwd;

  /** 姓名 */
  private String realName;

  /**
   * The cashier's phone number.
   */
  private String phone;

  /** 收银员序号 */
  private Integer cashNum;

  /** 收银员编码（两位序号） */
  private String cashCode;

  /** 启用状态：1 启用 */
  private Integer activeState;

  /**
   * Creation time of the cashier. The class sets no default.
   */
  private Date createTime;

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

  public String getParentMchNo() {
    return parentMchNo;
  }

  public void setParentMchNo(String parentMchNo) {
    this.parentMchNo = parentMchNo;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  /**
   * This holds the MD5 hash, not the plain password. A login check must hash the input the same
   * way before comparing.
   */
  public String getUserPwd() {
    return userPwd;
  }

  public void setUserPwd(String userPwd) {
    this.userPwd = userPwd;
  }

  public String getRealName() {
    return realName;
  }

  public void setRealName(String realName) {
    this.realName = realName;
  }

  public String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  /**
   * cashNum and cashCode carry the same sequence; for example, cashNum 3 goes with cashCode "03".
   * This class does not derive one from the other, so set both together.
   */
  public Integer getCashNum() {
    return cashNum;
  }

  public void setCashNum(Integer cashNum) {
    this.cashNum = cashNum;
  }

  public String getCashCode() {
    return cashCode;
  }

  public void setCashCode(String cashCode) {
    this.cashCode = cashCode;
  }

  /**
   * Only 1 (enabled) is documented. Any other value passes through unchecked.
   */
  public Integer getActiveState() {
    return activeState;
  }

  public void setActiveState(Integer activeState) {
    this.activeState = activeState;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }
}
