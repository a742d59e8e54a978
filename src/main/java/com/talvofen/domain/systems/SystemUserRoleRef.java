/*
 * Ebean entity row that links one sub-user id to one role id within an application code; the Model
 * base class supplies the save and delete calls, and these getters and setters are the only access
 * to its four columns.
 */
package com.talvofen.domain.systems;

import com.avaje.ebean.Model;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 用户-角色关联
 */
@Entity
public class SystemUserRoleRef extends Model {

  /**
   * Identity of the link row itself, separate from the user and role ids it joins.
   */
  @Id
  private Integer id;

  /** 用户 id */
  private Integer subUserId;

  /** 角色 id */
  private Integer roleId;

  /** 应用编码 */
  private String appId;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Integer getSubUserId() {
    return subUserId;
  }

  public void setSubUserId(Integer subUserId) {
    this.subUserId = subUserId;
  }

  public Integer getRoleId() {
    return roleId;
  }

  public void setRoleId(Integer roleId) {
    this.roleId = roleId;
  }

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }
}
