/*
 * Binds one function permission entry and also carries PageForm paging state. The entry links an
 * application and a menu node id to a permission group and code, a display name, a request path
 * and a sort position.
 */
package com.talvofen.form.sys.platforms;

import com.talvofen.core.mvc.PageForm;

/**
 * 功能权限表单
 */
public class SystemPermissionForm extends PageForm {

  /**
   * Record id. It is boxed and stays null until it is bound.
   */
  private Integer id;

  /** 应用编码 */
  private String appId;

  /** 所属菜单 id */
  private Integer treeId;

  /** 权限分组 */
  private String authgroup;

  /** 权限编码 */
  private String authcode;

  /** 功能名称 */
  private String actionName;

  /** 请求路径 */
  private String actionPath;

  /** 排序 */
  private Integer orderBy;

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

  /**
   * Boxed menu reference, null when unbound.
   */
  public Integer getTreeId() {
    return treeId;
  }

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

  /**
   * Stored as bound; no path normalization happens here.
   */
  public String getActionPath() {
    return actionPath;
  }

  public void setActionPath(String actionPath) {
    this.actionPath = actionPath;
  }

  /**
   * Boxed sort position, null when unbound.
   */
  public Integer getOrderBy() {
    return orderBy;
  }

  public void setOrderBy(Integer orderBy) {
    this.orderBy = orderBy;
  }
}
