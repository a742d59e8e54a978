/*
 * Carries the fields used both to search salespeople and to create or update one: id, account,
 * name, mobile, password, channel, institution, status, a status note and the creator. It extends
 * PageForm, and each accessor only gets or sets its field.
 */
package com.talvofen.form.org.agent;

import com.talvofen.core.mvc.PageForm;

/**
 * 业务员查询与维护表单
 */
public class AgentSalesmanForm extends PageForm {

  /** 业务员编号（可带 @渠道号） */
  private String salesmanId;

  /** 业务员登录账号（模糊查询） */
  private String salesmanAccount;

  /** 姓名 */
  private String realName;

  /** 手机号 */
  private String mobile;

  /** 登录密码（新增时） */
  private String password;

  /** 所属渠道编号 */
  private String channelId;

  /** 所属银行机构号 */
  private String bankNo;

  /** 状态，-1 表示不过滤 */
  private Integer status;

  /** 状态说明 */
  private String statusRemark;

  /** 创建人，由登录信息填入 */
  private String createdBy;

  public String getSalesmanId() {
    return salesmanId;
  }

  public void setSalesmanId(String salesmanId) {
    this.salesmanId = salesmanId;
  }

  public String getSalesmanAccount() {
    return salesmanAccount;
  }

  public void setSalesmanAccount(String salesmanAccount) {
    this.salesmanAccount = salesmanAccount;
  }

  public String getRealName() {
    return realName;
  }

  public void setRealName(String realName) {
    this.realName = realName;
  }

  public String getMobile() {
    return mobile;
  }

  public void setMobile(String mobile) {
    this.mobile = mobile;
  }

  /**
   * The password is held and returned exactly as set. This class does not transform it in any way.
   */
  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getChannelId() {
    return channelId;
  }

  public void setChannelId(String channelId) {
    this.channelId = channelId;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  /**
   * A status of -1 means the list is not filtered by status. A null status is a different value,
   * and the form does not map it to -1.
   */
  public Integer getStatus() {
    return status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  public String getStatusRemark() {
    return statusRemark;
  }

  public void setStatusRemark(String statusRemark) {
    this.statusRemark = statusRemark;
  }

  public String getCreatedBy() {
    return createdBy;
  }

  public void setCreatedBy(String createdBy) {
    this.createdBy = createdBy;
  }
}
