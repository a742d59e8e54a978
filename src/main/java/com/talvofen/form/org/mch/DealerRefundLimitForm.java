/*
 * Carries a merchant's refund limits for paged listing and for create or edit, with paging from
 * PageForm. The limits are boxed Integers with no range checks, so null, zero and negative values
 * all pass through unchanged.
 */
package com.talvofen.form.org.mch;

import com.talvofen.core.mvc.PageForm;

/**
 * 商户退款策略表单
 */
public class DealerRefundLimitForm extends PageForm {

  /** 策略 id */
  private String id;

  /** 商户号 */
  private String merchantNo;

  /** 交易类型，* 表示全部 */
  private String transId;

  /** 交易类型名称 */
  private String transType;

  /** 是否启用 */
  private Integer useState;

  /** 可退款天数 */
  private Integer refundDayRange;

  /** 单日退款次数 */
  private Integer dayRefundCount;

  /** 单笔退款限额（元，入库乘 100） */
  private Integer singleRefundFee;

  /** 单日退款限额（元，入库乘 100） */
  private Integer dayRefundFee;

  /** 操作人，由登录信息填入 */
  private String operator;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getMerchantNo() {
    return merchantNo;
  }

  public void setMerchantNo(String merchantNo) {
    this.merchantNo = merchantNo;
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

  public Integer getUseState() {
    return useState;
  }

  public void setUseState(Integer useState) {
    this.useState = useState;
  }

  public Integer getRefundDayRange() {
    return refundDayRange;
  }

  public void setRefundDayRange(Integer refundDayRange) {
    this.refundDayRange = refundDayRange;
  }

  public Integer getDayRefundCount() {
    return dayRefundCount;
  }

  public void setDayRefundCount(Integer dayRefundCount) {
    this.dayRefundCount = dayRefundCount;
  }

  public Integer getSingleRefundFee() {
    return singleRefundFee;
  }

  public void setSingleRefundFee(Integer singleRefundFee) {
    // singleRefundFee holds whole yuan as an Integer, so a limit of 99.50 cannot be expressed.
    // Scaled by 100, 500 becomes 50000, and any value above 21474836 overflows if the scaling is
    // done in int arithmetic.
    this.singleRefundFee = singleRefundFee;
  }

  public Integer getDayRefundFee() {
    return dayRefundFee;
  }

  public void setDayRefundFee(Integer dayRefundFee) {
    // dayRefundFee uses the same unit, and nothing here checks that it is at least
    // singleRefundFee.
    this.dayRefundFee = dayRefundFee;
  }

  public String getOperator() {
    return operator;
  }

  public void setOperator(String operator) {
    this.operator = operator;
  }
}
