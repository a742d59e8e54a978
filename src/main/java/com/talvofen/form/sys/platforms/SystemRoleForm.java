/*
 * Binds role data for role creation, editing and lookup, plus PageForm paging state. It also
 * carries a login name for looking up the roles a user already holds, and an array of menu or
 * permission ids to assign. A role group and an ordinary role share this form and are told apart
 * by the parent ids string.
 */
package com.talvofen.form.sys.platforms;

import com.talvofen.core.mvc.PageForm;

/**
 * 角色表单
 */
public class SystemRoleForm extends PageForm {

  /**
   * Role id. It is boxed and stays null until it is bound.
   */
  private Integer id;

  /** 角色名 */
  private String roleName;

  /** 描述 */
  private String description;

  /** 应用编码 */
  private String appId;

  /** 子应用 */
  private String subAppid;

  /** 机构号 */
  private String orgNo;

  /** 角色组编码 */
  private String rolecode;

  /** 上级角色组，"0" 表示角色组 */
  private String parentIds;

  /** 修改人 */
  private String modifyBy;

  /** 登录名，查询用户已有角色用 */
  private String username;

  /** 分配的菜单或权限 id */
  private Integer[] nodeIds;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getRoleName() {
    return roleName;
  }

  public void setRoleName(String roleName) {
    this.roleName = roleName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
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

  public String getRolecode() {
    return rolecode;
  }

  public void setRolecode(String rolecode) {
    this.rolecode = rolecode;
  }

  /**
   * A String, so the group marker is the text "0", not the number 0. Null is a third case,
   * separate from both.
   */
  public String getParentIds() {
    return parentIds;
  }

  public void setParentIds(String parentIds) {
    this.parentIds = parentIds;
  }

  public String getModifyBy() {
    return modifyBy;
  }

  public void setModifyBy(String modifyBy) {
    this.modifyBy = modifyBy;
  }

  /**
   * Used as a lookup key for a user's existing roles rather than as a role attribute.
   */
  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  /**
   * Returns the stored array itself, so a caller that writes into it changes this form's contents.
   * It is null when nothing was bound.
   */
  public Integer[] getNodeIds() {
    return nodeIds;
  }

  /**
   * Keeps the caller's array reference without copying it.
   */
  public void setNodeIds(Integer[] nodeIds) {
    this.nodeIds = nodeIds;
  }
}
