/*
 * Stores one back-office login user as an Ebean entity. It holds the login name, the password
 * digest, personal details, the application and institution it belongs to, a role type and several
 * Integer flags that use 1 for yes. Removal is a flag, isRemove, rather than a deleted row. There
 * is no @Version field, so if two copies of a user are saved, the later save overwrites the
 * earlier one.
 */
package com.talvofen.domain.systems;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 后台登录用户
 */
@Entity
public class SystemUserInfo extends Model {

  /**
   * A surrogate key; login uses userName, not this id.
   */
  @Id
  private Integer id;

  /** 登录名（name@机构号） */
  private String userName;

  /** 密码（MD5 小写十六进制） */
  private String userPwd;

  /** 姓名 */
  private String realName;

  /** 手机号 */
  private String phone;

  /** 应用编码 */
  private String appId;

  /** 子应用编码 */
  private String subAppid;

  /** 所属机构号 */
  private String orgNo;

  /** 角色类型（Enums.RoleType，99 为子用户） */
  private Integer roleType;

  /** 是否启用：1 是 */
  private Integer isEnabled;

  /** 是否系统管理员：1 是 */
  private Integer isSysAdmin;

  /** 是否机构管理员：1 是 */
  private Integer isOrgAdmin;

  /** 是否删除：1 是 */
  private Integer isRemove;

  private Date createdTime;

  private Date modifyTime;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getUserName() {
    return userName;
  }

  /**
   * A user ops in institution 1001 logs in as ops@1001; nothing here keeps the part after the @
   * equal to orgNo.
   */
  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getUserPwd() {
    return userPwd;
  }

  /**
   * The string is stored as given with no hashing here; an MD5 digest in hex is always 32
   * characters long.
   */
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

  public Integer getRoleType() {
    return roleType;
  }

  public void setRoleType(Integer roleType) {
    this.roleType = roleType;
  }

  public Integer getIsEnabled() {
    return isEnabled;
  }

  public void setIsEnabled(Integer isEnabled) {
    this.isEnabled = isEnabled;
  }

  public Integer getIsSysAdmin() {
    return isSysAdmin;
  }

  /**
   * isSysAdmin and isOrgAdmin are separate Integers, so a user can have both set to 1.
   */
  public void setIsSysAdmin(Integer isSysAdmin) {
    this.isSysAdmin = isSysAdmin;
  }

  public Integer getIsOrgAdmin() {
    return isOrgAdmin;
  }

  public void setIsOrgAdmin(Integer isOrgAdmin) {
    this.isOrgAdmin = isOrgAdmin;
  }

  public Integer getIsRemove() {
    return isRemove;
  }

  /**
   * Setting the flag to 1 marks the user as removed while keeping the row.
   */
  public void setIsRemove(Integer isRemove) {
    this.isRemove = isRemove;
  }

  public Date getCreatedTime() {
    return createdTime;
  }

  public void setCreatedTime(Date createdTime) {
    this.createdTime = createdTime;
  }

  public Date getModifyTime() {
    return modifyTime;
  }

  public void setModifyTime(Date modifyTime) {
    // The change time is kept by hand; no annotation updates it on save.
    this.modifyTime = modifyTime;
  }
}
