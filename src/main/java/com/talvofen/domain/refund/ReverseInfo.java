/*
 * Stores one reversal or revoke record as an Ebean entity with an id, a numeric state and a time.
 * It has no logic of its own, and saving or loading goes through the methods inherited from Model.
 */
package com.talvofen.domain.refund;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 冲正/撤销单（支付网关写入，后台只读）
 */
@Entity
public class ReverseInfo extends Model {

  @Id
  private Long id;

  /** 状态，9 为撤销（StatesEnum.TradeStatus.REVOKED） */
  private Integer reverseState;

  /**
   * Nothing in this class fills in this time, so it stays null until setReverseTime is called.
   */
  private Date reverseTime;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Integer getReverseState() {
    return reverseState;
  }

  public void setReverseState(Integer reverseState) {
    this.reverseState = reverseState;
  }

  public Date getReverseTime() {
    return reverseTime;
  }

  public void setReverseTime(Date reverseTime) {
    this.reverseTime = reverseTime;
  }
}
