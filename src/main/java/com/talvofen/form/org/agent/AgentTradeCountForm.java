/*
 * Carries the filters for the institution trade statistics query: a statistic type, an
 * institution, a channel code, an agentno prefix and a start and end date. It extends PageForm and
 * only stores what callers set.
 */
package com.talvofen.form.org.agent;

import com.talvofen.core.mvc.PageForm;

/**
 * 机构交易统计查询表单
 */
public class AgentTradeCountForm extends PageForm {

  /** 统计类型 */
  private Integer type;

  /** 银行机构号 */
  private String bankNo;

  /** 渠道编号 */
  private String chanCode;

  /** 代理商层级编号（前缀匹配） */
  private String agentno;

  /** 开始日期 yyyy-MM-dd */
  private String startDate;

  /** 结束日期 yyyy-MM-dd */
  private String endDate;

  public Integer getType() {
    return type;
  }

  public void setType(Integer type) {
    this.type = type;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public String getChanCode() {
    return chanCode;
  }

  public void setChanCode(String chanCode) {
    this.chanCode = chanCode;
  }

  public String getAgentno() {
    return agentno;
  }

  public void setAgentno(String agentno) {
    this.agentno = agentno;
  }

  /**
   * The dates are Strings in yyyy-MM-dd form, not Date objects, and the form does not parse or
   * validate them. Because they share that fixed-width format, comparing two of them as strings
   * orders them the same way as the dates. For example, "2023-01-09" sorts before "2023-01-10".
   */
  public String getStartDate() {
    return startDate;
  }

  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }

  public String getEndDate() {
    return endDate;
  }

  public void setEndDate(String endDate) {
    this.endDate = endDate;
  }
}
