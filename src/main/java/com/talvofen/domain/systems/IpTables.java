/*
 * Stores an IP whitelist policy as an Ebean entity. It has a business policy number, a name and
 * the address list, which is kept as one large text column (@Lob). This class does not parse or
 * check the addresses.
 */
package com.talvofen.domain.systems;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * IP 白名单策略
 */
@Entity
public class IpTables extends Model {

  /**
   * A surrogate key that is separate from the business key policyNo.
   */
  @Id
  private Integer id;

  /** 策略编号（业务主键，唯一） */
  private String policyNo;

  /** 策略名称 */
  private String policyName;

  /** IP 列表 */
  @Lob
  private String ips;

  /** 最后修改时间 */
  private Date updateAt;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getPolicyNo() {
    return policyNo;
  }

  public void setPolicyNo(String policyNo) {
    this.policyNo = policyNo;
  }

  public String getPolicyName() {
    return policyName;
  }

  public void setPolicyName(String policyName) {
    this.policyName = policyName;
  }

  public String getIps() {
    return ips;
  }

  public void setIps(String ips) {
    // The list is stored as free text; this class does not enforce any separator or address
    // format.
    this.ips = ips;
  }

  public Date getUpdateAt() {
    return updateAt;
  }

  public void setUpdateAt(Date updateAt) {
    // No annotation maintains this time, so it changes only when setUpdateAt is called.
    this.updateAt = updateAt;
  }
}
