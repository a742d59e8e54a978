/*
 * Carries the filters for loading a role's menu and permission tree. Unlike the other forms in
 * this package it does not extend PageForm, so it carries no paging state.
 */
package com.talvofen.form.sys.platforms;

/**
 * 角色菜单与权限树查询表单
 */
public class TreeSearchForm {

  /** 应用编码 */
  private String appId;

  /** 角色 id */
  private Integer roleId;

  /** 机构号 */
  private String organNo;

  /** 上级角色组编码，0 表示无 */
  private Integer parentRoleId;

  /** 是否显示 */
  private Integer isShow;

  /** 子应用 */
  private String subAppid;

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public Integer getRoleId() {
    return roleId;
  }

  public void setRoleId(Integer roleId) {
    this.roleId = roleId;
  }

  public String getOrganNo() {
    return organNo;
  }

  public void setOrganNo(String organNo) {
    this.organNo = organNo;
  }

  /**
   * An Integer despite the field comment calling it a code. Null when unbound differs from 0,
   * which the field comment gives for no parent.
   */
  public Integer getParentRoleId() {
    return parentRoleId;
  }

  public void setParentRoleId(Integer parentRoleId) {
    this.parentRoleId = parentRoleId;
  }

  /**
   * Boxed show flag, null when unbound.
   */
  public Integer getIsShow() {
    return isShow;
  }

  public void setIsShow(Integer isShow) {
    this.isShow = isShow;
  }

  public String getSubAppid() {
    return subAppid;
  }

  public void setSubAppid(String subAppid) {
    this.subAppid = subAppid;
  }
}
