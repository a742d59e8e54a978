/*
 * Holds a routing channel's name, code and on/off state, or the filters for listing channels, on
 * top of PageForm's paging state.
 */
package com.talvofen.form.sys.pays;

import com.talvofen.core.mvc.PageForm;

/**
 * 路由渠道表单
 */
public class PaymentChannelForm extends PageForm {

  private Integer id;

  /** 渠道名称 */
  private String routeChannelName;

  /** 渠道编码 */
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

  public Integer getState() {
    return state;
  }

  /**
   * Boxed, so null is possible besides 1 and 0; no other value is rejected here.
   */
  public void setState(Integer state) {
    this.state = state;
  }
}
