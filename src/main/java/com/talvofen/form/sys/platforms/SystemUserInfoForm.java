/*
 * One form shared by login, password change and user management, plus PageForm paging state. Login
 * uses the name, password and captcha; a password change adds the new password. Management uses
 * the profile, scope and status fields, the original creation time and the assigned role ids.
 * Which fields are filled depends on the request; none are checked here.
 */
package com.talvofen.form.sys.platforms;

import com.talvofen.core.mvc.PageForm;

import java.util.Date;

/**
 * 后台用户表单（登录、改密、用户管理）
 */
public class SystemUserInfoForm extends PageForm {

  /**
   * User id. It is boxed and stays null until it is bound.
   */
  private Integer id;

  /** 登录名 */
  private String userName;

  /** 密码 */
  private String userPwd;

  /** 新密码 */
  private String newPassword;

  /** 验证码 */
  private String captcha;

  /** 姓名 */
  private String realName;

  /** 手机号 */
  private String phone;

  /** 应用编码 */
  private String appId;

  /** 子应用 */
  private String subAppid;

  /** 机构号 */
  private String orgNo;

  /** 角色类型，-1 表示不限 */
  private Integer roleType;

  /** 是否启用 */
  private Integer isEnabled;

  /** 修改时带回原创建时间 */
  private Date createdTime;

  /** 分配的角色 id */
  private Integer[] roleIds;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  /**
   * The password exactly as submitted; this class does no hashing or checking.
   */
  public String getUserPwd() {
    return userPwd;
  }

  public void setUserPwd(String userPwd) {
    this.userPwd = userPwd;
  }

  /**
   * Bound only on a password change; null otherwise.
   */
  public String getNewPassword() {
    return newPassword;
  }

  public void setNewPassword(String newPassword) {
    this.newPassword = newPassword;
  }

  /**
   * Held as submitted; comparing it with the issued captcha happens outside this class.
   */
  public String getCaptcha() {
    return captcha;
  }

  public void setCaptcha(String captcha) {
    this.captcha = captcha;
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

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public String getSubAppid() {
    return subAppid;
  }

  public void setSubAppid(String subAppid) {
    this.subAppid = subAppid;
  }

  public String getOrgNo() {
    return orgNo;
  }

  public void setOrgNo(String orgNo) {
    this.orgNo = orgNo;
  }

  /**
   * Boxed: null when unbound is a separate case from -1, the value the field comment gives for no
   * role restriction.
   */
  public Integer getRoleType() {
    return roleType;
  }

  public void setRoleType(Integer roleType) {
    this.roleType = roleType;
  }

  /**
   * An Integer status, not a Boolean.
   */
  public Integer getIsEnabled() {
    return isEnabled;
  }

  public void setIsEnabled(Integer isEnabled) {
    this.isEnabled = isEnabled;
  }

  /**
   * Returns the stored Date object itself, which is mutable, so changes made through it reach this
   * form.
   */
  public Date getCreatedTime() {
    return createdTime;
  }

  public void setCreatedTime(Date createdTime) {
    this.createdTime = createdTime;
  }

  /**
   * Returns the stored array reference; it is null when no roles were bound.
   */
  public Integer[] getRoleIds() {
    return roleIds;
  }

  public void setRoleIds(Integer[] roleIds) {
    this.roleIds = roleIds;
  }
}
