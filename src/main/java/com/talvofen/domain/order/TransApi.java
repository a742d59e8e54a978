package com.talvofen.domain.order;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Version;

/**
 * 支付接口（机构可用的交易类型）
 */
@Entity
public class TransApi extends Model {

  @Id
  private Long id;

  /** 机构号 */
  private String bankNo;

  /** 交易类型代码 */
  private String transId;

  /** 交易类型名称 */
  private String transType;

  /** 接口类型 */
  private Integer apiType;

  /**
   * Nothing in this class sets either timestamp; the caller fills both.
   */
  private Date createdTime;

  private Date updatedTime;

  @Version
  private Long updateVersion;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getBankNo() {
    return bankNo;
  }

  /**
   * A String here, while OrderInfo.bankNo is an Integer, so comparing or joining the two needs a
   * conversion.
   */
  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    this.transId = transId;
  }

  public String getTransType() {
    return transType;
  }

  public void setTransType(String transType) {
    this.transType = transType;
  }

  public Integer getApiType() {
    return apiType;
  }

  public void setApiType(Integer apiType) {
    this.apiType = apiType;
  }

  public Date getCreatedTime() {
    return createdTime;
  }

  public void setCreatedTime(Date createdTime) {
    this.createdTime = createdTime;
  }

  public Date getUpdatedTime() {
    return updatedTime;
  }

  public void setUpdatedTime(Date updatedTime) {
    this.updatedTime = updatedTime;
  }

  public Long getUpdateVersion() {
    return updateVersion;
  }

  public void setUpdateVersion(Long updateVersion) {
    this.updateVersion = updateVersion;
  }
}
