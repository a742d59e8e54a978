/*
 * Persistent salesperson record that belongs to one channel through the channel code in channelId,
 * and is referred to from ChanInfo.salesmanNo. Since salesmanId is unique only inside a channel,
 * both are needed to name a person; for example s01 in channel A001 logs in as s01@A001. Ebean's
 * Model base supplies persistence. status and examineStatus are separate flags, so an enabled
 * record can still be unreviewed.
 */
package com.talvofen.domain.chan;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 渠道业务员
 */
@Entity
public class ChanSalesman extends Model {

  @Id
  private Integer id;

  /** 业务员编号（渠道内唯一，登录名为 salesmanId@channelId） */
  private String salesmanId;

  /** 姓名 */
  private String realName;

  /** 手机号 */
  private String mobile;

  /** 所属渠道编号 */
  private String channelId;

  /** 所属银行机构号 */
  private String bankNo;

  /** 状态：1 启用，0 停用 */
  private Integer status;

  /** 状态说明 */
  private String statusRemark;

  /** 审核状态：1 通过 */
  private Integer examineStatus;

  /**
   * No timestamp annotation fills createTime, so the code that inserts the row must set it.
   */
  private Date createTime;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * Unique per channel, not across all channels, so a lookup by this value alone can return
   * several rows.
   */
  public String getSalesmanId() {
    return salesmanId;
  }

  public void setSalesmanId(String salesmanId) {
    this.salesmanId = salesmanId;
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
   * Set separately from examineStatus; changing one never changes the other.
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

  public Integer getExamineStatus() {
    return examineStatus;
  }

  public void setExamineStatus(Integer examineStatus) {
    this.examineStatus = examineStatus;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }
}
