/*
 * Stores one node of the function menu tree as an Ebean entity. Nodes are linked only by the
 * parent id, and top-level nodes have parent 0. Siblings are ranked by ordered, and the isShow and
 * isActive flags use 1 for yes. The checked field is marked @Transient, so it is never written to
 * the database. It therefore starts as false on every load, until a screen sets it.
 */
package com.talvofen.domain.systems;

import com.avaje.ebean.Model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

/**
 * 功能菜单树
 */
@Entity
public class SystemFuncTree extends Model {

  /**
   * This id is the value that other nodes put in parent and that menu grants use as their node id.
   */
  @Id
  private Integer id;

  /** 菜单名称 */
  private String name;

  /** 模块路径 */
  private String module;

  /** 图标样式 */
  private String iconClass;

  /** 排序（大的在前） */
  private Integer ordered;

  /** 父节点 id，0 为一级菜单 */
  private Integer parent;

  /** 应用编码 */
  private String appId;

  /** 子应用编码 */
  private String subAppid;

  /** 是否显示：1 是 */
  private Integer isShow;

  /** 是否可用：1 是 */
  private Integer isActive;

  /** 角色授权页面的勾选标记（不入库） */
  @Transient
  private boolean checked;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getModule() {
    return module;
  }

  public void setModule(String module) {
    this.module = module;
  }

  public String getIconClass() {
    return iconClass;
  }

  public void setIconClass(String iconClass) {
    this.iconClass = iconClass;
  }

  public Integer getOrdered() {
    return ordered;
  }

  /**
   * Higher values come first, so siblings with ordered 10 and 5 are shown in the order 10, then 5.
   */
  public void setOrdered(Integer ordered) {
    this.ordered = ordered;
  }

  public Integer getParent() {
    return parent;
  }

  /**
   * A node with parent 12 sits directly under the node whose id is 12.
   */
  public void setParent(Integer parent) {
    this.parent = parent;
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

  public Integer getIsShow() {
    return isShow;
  }

  public void setIsShow(Integer isShow) {
    this.isShow = isShow;
  }

  public Integer getIsActive() {
    return isActive;
  }

  public void setIsActive(Integer isActive) {
    this.isActive = isActive;
  }

  /**
   * Java Beans accepts getX as well as isX for a primitive boolean, so bean tools still see a
   * property named checked.
   */
  public boolean getChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }
}
