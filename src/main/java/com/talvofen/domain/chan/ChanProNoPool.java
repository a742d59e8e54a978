/*
 * Persistent pool entry that links a channel code, a transaction type and a payment center id to
 * one provider number, so several rows for the same channel and type make up the choice of
 * provider numbers. Ebean's Model base supplies persistence. The key is an Integer id, and nothing
 * here enforces uniqueness across the other columns.
 */
package com.talvofen.domain.chan;

import com.avaje.ebean.Model;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 服务商号池（渠道在某通道下可用的服务商号）
 */
@Entity
public class ChanProNoPool extends Model {

  @Id
  private Integer id;

  /** 渠道编号 */
  private String chanNo;

  /** 交易类型 */
  private String transId;

  /** 支付通道 id */
  private Integer centerId;

  /** 服务商号 */
  private String providerNo;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * Holds a ChanInfo.chanCode value as a plain string, with no mapped relation.
   */
  public String getChanNo() {
    return chanNo;
  }

  public void setChanNo(String chanNo) {
    this.chanNo = chanNo;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    this.transId = transId;
  }

  public Integer getCenterId() {
    return centerId;
  }

  public void setCenterId(Integer centerId) {
    this.centerId = centerId;
  }

  public String getProviderNo() {
    return providerNo;
  }

  public void setProviderNo(String providerNo) {
    this.providerNo = providerNo;
  }
}
