/*
 * Carries the filters for the channel profit-sharing daily report: cash type and cash state, trade
 * type, institution, partner, agentno, channel number, channel vendor and a bill date range. It
 * extends PageForm, and every accessor only reads or writes its field. No value is validated, and
 * none is related to another.
 */
package com.talvofen.form.finder;

import com.talvofen.core.mvc.PageForm;

import java.util.Date;

/**
 * 渠道分润日报查询表单
 */
public class TradeSettleCanalForm extends PageForm {

  /** 出款类型：0 渠道，1 技术，2 银行 */
  private Integer cashType;

  /** 交易类型 */
  private String transId;

  /** 机构号 */
  private String agencyCode;

  /** 合作方标识 */
  private String ally;

  /** 对账日期起 */
  private Date billTimeStart;

  /** 对账日期止 */
  private Date billTimeEnd;

  /** 渠道层级编号 */
  private String agentno;

  /** 清算状态 */
  private Integer cashState;

  /** 渠道号 */
  private String canalNo;

  /** 通道厂商（渠道 id） */
  private String chanProNo;

  /**
   * The value is an Integer, so an unset cash type stays null and is not 0. Null must not be read
   * as the channel type 0, which is the first value in the field's own list.
   */
  public Integer getCashType() {
    return cashType;
  }

  public void setCashType(Integer cashType) {
    this.cashType = cashType;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    this.transId = transId;
  }

  public String getAgencyCode() {
    return agencyCode;
  }

  public void setAgencyCode(String agencyCode) {
    this.agencyCode = agencyCode;
  }

  public String getAlly() {
    return ally;
  }

  public void setAlly(String ally) {
    this.ally = ally;
  }

  /**
   * The start and end bill dates are stored independently. A start later than the end is accepted
   * here. The form keeps the same Date object it was given, so a caller that later mutates that
   * object also changes this filter.
   */
  public Date getBillTimeStart() {
    return billTimeStart;
  }

  public void setBillTimeStart(Date billTimeStart) {
    this.billTimeStart = billTimeStart;
  }

  public Date getBillTimeEnd() {
    return billTimeEnd;
  }

  public void setBillTimeEnd(Date billTimeEnd) {
    this.billTimeEnd = billTimeEnd;
  }

  public String getAgentno() {
    return agentno;
  }

  public void setAgentno(String agentno) {
    this.agentno = agentno;
  }

  public Integer getCashState() {
    return cashState;
  }

  public void setCashState(Integer cashState) {
    this.cashState = cashState;
  }

  public String getCanalNo() {
    return canalNo;
  }

  public void setCanalNo(String canalNo) {
    this.canalNo = canalNo;
  }

  public String getChanProNo() {
    return chanProNo;
  }

  public void setChanProNo(String chanProNo) {
    this.chanProNo = chanProNo;
  }
}
