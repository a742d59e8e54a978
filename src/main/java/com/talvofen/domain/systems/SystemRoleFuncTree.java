/*
 * Stores one link between a role and a menu node as an Ebean entity. Each row names a role or role
 * group, a node id, a node type, an application code and an optional institution number. The class
 * holds values only, and one row stands for one grant.
 */
package com.talvofen.domain.systems;

import com.avaje.ebean.Model;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 角色-菜单授权
 */
@Entity
public class SystemRoleFuncTree extends Model {

  @Id
  private Integer id;

  /** 角色 id 或角色组编码 */
  private Integer roleId;

  /** 菜单节点 id */
  private Integer nodeId;

  /** 节点类型 */
  private Integer nodeType;

  /** 应用编码 */
  private String appId;

  /** 机构号，空为通用配置 */
  private String orgNo;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Integer getRoleId() {
    return roleId;
  }

  /**
   * The field is an Integer, so a role group code can only be stored here if it is numeric.
   */
  public void setRoleId(Integer roleId) {
    this.roleId = roleId;
  }

  public Integer getNodeId() {
    return nodeId;
  }

  /**
   * The value is a SystemFuncTree id.
   */
  public void setNodeId(Integer nodeId) {
    this.nodeId = nodeId;
  }

  public Integer getNodeType() {
    return nodeType;
  }

  public void setNodeType(Integer nodeType) {
    this.nodeType = nodeType;
  }

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public String getOrgNo() {
    return orgNo;
  }

  public void setOrgNo(String orgNo) {
    this.orgNo = orgNo;
  }
}
