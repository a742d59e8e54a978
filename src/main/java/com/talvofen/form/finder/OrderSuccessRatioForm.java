/*
 * Carries the filters for the trade success-ratio monitoring query: a merchant, a trade type, an
 * institution, an agentno, a statistic date, a trade date range and a single date for hourly
 * figures. It extends PageForm and adds only plain fields with matching getters and setters, so
 * each value is stored and returned exactly as the caller set it, with no checks or defaults.
 */
package com.talvofen.form.finder;

import com.talvofen.core.mvc.PageForm;

import java.util.Date;

/**
 * 交易成功率监控查询表单
 */
public class OrderSuccessRatioForm extends PageForm {

  /** 商户，-1 表示全部 */
  private Integer merchantId;

  /** 交易类型 */
  private String transId;

  /** 机构号 */
  private String bankNo;

  /** 码商号 */
  private String agentno;

  /** 统计日期 */
  private Date statisticTime;

  /** 交易日期起 */
  private Date tradeTimeStart;

  /** 交易日期止 */
  private Date tradeTimeEnd;

  /** 按小时统计的日期 */
  private Date tradeTime;

  /**
   * Null and -1 are different values here. Null means the filter was never set, and -1 is the "all
   * merchants" marker. The form does not turn one into the other, so query code has to test for
   * both.
   */
  public Integer getMerchantId() {
    return merchantId;
  }

  public void setMerchantId(Integer merchantId) {
    this.merchantId = merchantId;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    this.transId = transId;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public String getAgentno() {
    return agentno;
  }

  public void setAgentno(String agentno) {
    this.agentno = agentno;
  }

  public Date getStatisticTime() {
    return statisticTime;
  }

  public void setStatisticTime(Date statisticTime) {
    this.statisticTime = statisticTime;
  }

  public Date getTradeTimeStart() {
    return tradeTimeStart;
  }

  public void setTradeTimeStart(Date tradeTimeStart) {
    this.tradeTimeStart = tradeTimeStart;
  }

  public Date getTradeTimeEnd() {
    return tradeTimeEnd;
  }

  public void setTradeTimeEnd(Date tradeTimeEnd) {
    this.tradeTimeEnd = tradeTimeEnd;
  }

  /**
   * Returns the same Date instance that was set, not a copy, so changing the returned object also
   * changes this form's hourly date.
   */
  public Date getTradeTime() {
    return tradeTime;
  }

  public void setTradeTime(Date tradeTime) {
    this.tradeTime = tradeTime;
  }
}
