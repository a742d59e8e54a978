/*
 * Stores one API permission as an Ebean entity. It ties an authority code and an endpoint path to
 * a menu node through treeId, and records a group, an order and a stored hash value. The checked
 * field is marked @Transient, so it is only used for display and is never saved.
 */
package com.talvofen.domain.systems;

import com.avaje.ebean.Model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

/**
 * 功能权限（接口）
 */
@Entity
public class SystemPermission extends Model {

  /**
   * A surrogate key; the permission is identified in business terms by authcode.
   */
  @Id
  private Integer id;

  /** 应用编码 */
  private String appId;

  /** 所属菜单节点 id */
  private Integer treeId;

  /** 权限分组 */
  private String authgroup;

  /** 权限编码（唯一） */
  private String authcode;

  /** 权限名称 */
  private String actionName;

  /** 接口路径 */
  private String actionPath;

  /** 权限散列值 */
  private Integer actionHash;

  /** 排序 */
  private Integer orderBy;

  /** 角色授权页面的勾选标记（不入库） */
  @Transient
  private boolean checked;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public Integer getTreeId() {
    return treeId;
  }

  /**
   * The value is an Integer of the same type as SystemFuncTree's id.
   */
  public void setTreeId(Integer treeId) {
    this.treeId = treeId;
  }

  public String getAuthgroup() {
    return authgroup;
  }

  public void setAuthgroup(String authgroup) {
    this.authgroup = authgroup;
  }

  public String getAuthcode() {
    return authcode;
  }

  public void setAuthcode(String authcode) {
    this.authcode = authcode;
  }

  public String getActionName() {
    return actionName;
  }

  public void setActionName(String actionName) {
    this.actionName = actionName;
  }

  public String getActionPath() {
    return actionPath;
  }

  public void setActionPath(String actionPath) {
    this.actionPath = actionPath;
  }

  public Integer getActionHash() {
    return actionHash;
  }

  /**
   * The hash is stored as given; this class does not derive it from actionPath.
   */
  public void setActionHash(Integer actionHash) {
    this.actionHash = actionHash;
  }

  public Integer getOrderBy() {
    return orderBy;
  }

  public void setOrderBy(Integer orderBy) {
    this.orderBy = orderBy;
  }

  /**
   * This class uses the isX form, while SystemFuncTree and SystemRole use getChecked; both are
   * valid bean accessors for a boolean.
   */
  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }
}
