/*
 * Holds the criteria for a paged search of login log rows, with paging inherited from PageForm.
 * Every field is a plain nullable property with a getter and a setter. The form enforces no rule
 * of its own, such as a required filter or the order of the two time bounds, and leaves all such
 * checks to the code that builds the query from it.
 */
package com.talvofen.form.sys.loggs;

import com.talvofen.core.mvc.PageForm;

import java.util.Date;

/**
 * 登录日志表单
 */
public class SystemLoginLogForm extends PageForm {

  private Long id;

  /** 用户 id */
  private Integer userId;

  /** 登录名 */
  private String userName;

  /** 姓名 */
  private String realName;

  /** 平台域名 id */
  private Integer domainId;

  /** 请求域名，查询时换成 domainId */
  private String host;

  /** 登录的客户端地址 */
  private String ipaddress;

  /** 登录时间起 */
  private Date loginTime;

  /** 登录时间止 */
  private Date lastLoginAt;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Integer getUserId() {
    return userId;
  }

  public void setUserId(Integer userId) {
    this.userId = userId;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getRealName() {
    return realName;
  }

  public void setRealName(String realName) {
    this.realName = realName;
  }

  public Integer getDomainId() {
    return domainId;
  }

  public void setDomainId(Integer domainId) {
    this.domainId = domainId;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public String getIpaddress() {
    return ipaddress;
  }

  public void setIpaddress(String ipaddress) {
    this.ipaddress = ipaddress;
  }

  public Date getLoginTime() {
    return loginTime;
  }

  public void setLoginTime(Date loginTime) {
    this.loginTime = loginTime;
  }

  public Date getLastLoginAt() {
    return lastLoginAt;
  }

  public void setLastLoginAt(Date lastLoginAt) {
    this.lastLoginAt = lastLoginAt;
  }
}
