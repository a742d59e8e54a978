/*
 * Ebean entity keeping a refund record from reconciliation by partner, day and timestamps; per the
 * class note it waits as JSON before import writes it.
 */
package com.talvofen.domain.recon;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 对账退款原始记录
 * 对账时以 JSON 存在 LevelDB（键 RECORD_），导入时写入。
 */
@Entity
public class TradeSettleRefund extends Model {

  @Id
  private Integer id;

  /** 第三方合作方（companion） */
  private String ally;

  /** 对账日 */
  private Date reconDay;

  /**
   * These timestamps have no automatic annotation, so the importer sets them.
   */
  private Date createTime;

  private Date modifyTime;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getAlly() {
    return ally;
  }

  public void setAlly(String ally) {
    this.ally = ally;
  }

  public Date getReconDay() {
    return reconDay;
  }

  public void setReconDay(Date reconDay) {
    this.reconDay = reconDay;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public Date getModifyTime() {
    return modifyTime;
  }

  public void setModifyTime(Date modifyTime) {
    this.modifyTime = modifyTime;
  }
}
