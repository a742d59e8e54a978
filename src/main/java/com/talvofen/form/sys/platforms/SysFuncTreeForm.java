/*
 * Binds one node of the function menu tree and also carries PageForm paging state. The node has a
 * name, module path, icon, sort order, parent link, application and sub-application codes, and a
 * show flag. The tree shape exists only through the parent id; this class holds a single node and
 * no children.
 */
package com.talvofen.form.sys.platforms;

import com.talvofen.core.mvc.PageForm;

/**
 * 功能菜单树表单
 */
public class SysFuncTreeForm extends PageForm {

  /**
   * Node id. It is boxed and stays null until it is bound.
   */
  private Integer id;

  /** 菜单名称 */
  private String name;

  /** 模块路径 */
  private String module;

  /** 图标样式 */
  private String iconClass;

  /** 排序 */
  private Integer ordered;

  /** 上级菜单 id，0 为一级 */
  private Integer parent;

  /** 应用编码 */
  private String appId;

  /** 子应用 */
  private String subAppid;

  /** 是否显示 */
  private Integer isShow;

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

  /**
   * Sort position among sibling nodes. It is null when unbound.
   */
  public Integer getOrdered() {
    return ordered;
  }

  public void setOrdered(Integer ordered) {
    this.ordered = ordered;
  }

  /**
   * Returns null when unbound, which differs from 0, the value the field comment reserves for a
   * first-level menu.
   */
  public Integer getParent() {
    return parent;
  }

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

  /**
   * The show flag is an Integer, not a Boolean, so any number can be bound here.
   */
  public Integer getIsShow() {
    return isShow;
  }

  public void setIsShow(Integer isShow) {
    this.isShow = isShow;
  }
}
