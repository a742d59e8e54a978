/*
 * Stores one role as an Ebean entity. The same table holds both role groups and roles: a group has
 * parentIds "0", and a role's parentIds holds the rolecode of its group. orgNo narrows a role to
 * one institution. The checked field is marked @Transient, so it is only set for screens and is
 * never saved.
 */
package com.talvofen.domain.systems;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

/**
 * 角色（parentIds 为 "0" 的是角色组）
 */
@Entity
public class SystemRole extends Model {

  /**
   * A surrogate key; grant rows may refer to a role by this id.
   */
  @Id
  private Integer id;

  /** 角色名称 */
  private String roleName;

  /** 描述 */
  private String description;

  /** 应用编码 */
  private String appId;

  /** 子应用编码 */
  private String subAppid;

  /** 机构号，空为通用角色 */
  private String orgNo;

  /** 角色组编码（与 parentIds 比较） */
  private String rolecode;

  /** 上级角色组编码，"0" 表示本身是角色组 */
  private String parentIds;

  /**
   * The creation time is kept by hand; no annotation fills it in.
   */
  private Date createdTime;

  /** 修改人 */
  private String modifyBy;

  private Date modifyTime;

  /** 用户角色页面的勾选标记（不入库） */
  @Transient
  private boolean checked;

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

  public String getParentIds() {
    return parentIds;
  }

  /**
   * For example, a group row has rolecode "G1" and parentIds "0", and a role in that group has
   * parentIds "G1".
   */
  public void setParentIds(String parentIds) {
    this.parentIds = parentIds;
  }

  public Date getCreatedTime() {
    return createdTime;
  }

  public void setCreatedTime(Date createdTime) {
    this.createdTime = createdTime;
  }

  public String getModifyBy() {
    return modifyBy;
  }

  public void setModifyBy(String modifyBy) {
    this.modifyBy = modifyBy;
  }

  public Date getModifyTime() {
    return modifyTime;
  }

  public void setModifyTime(Date modifyTime) {
    this.modifyTime = modifyTime;
  }

  /**
   * The field is not persisted, so it is false on every load until a screen sets it.
   */
  public boolean getChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }
}
