/*
 * Maps one routing payment channel as an Ebean row: a display name, a code described as unique,
 * and an on/off state.
 */
package com.talvofen.domain.payment;

import com.avaje.ebean.Model;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 路由支付渠道
 */
@Entity
public class PaymentChannel extends Model {

  /**
   * Integer surrogate key; routeChannelCode is the column described as unique.
   */
  @Id
  private Integer id;

  /** 渠道名称 */
  private String routeChannelName;

  /** 渠道编码（唯一） */
  private String routeChannelCode;

  /** 状态：1 开启，0 关闭 */
  private Integer state;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getRouteChannelName() {
    return routeChannelName;
  }

  public void setRouteChannelName(String routeChannelName) {
    this.routeChannelName = routeChannelName;
  }

  public String getRouteChannelCode() {
    return routeChannelCode;
  }

  public void setRouteChannelCode(String routeChannelCode) {
    this.routeChannelCode = routeChannelCode;
  }

  /**
   * Null when unset; unboxing a null state to int throws NullPointerException.
   */
  public Integer getState() {
    return state;
  }

  public void setState(Integer state) {
    this.state = state;
  }
}
