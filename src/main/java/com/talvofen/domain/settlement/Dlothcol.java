/*
 * Holds the reply to a bank batch-payment summary query: one Header for the reply status and one
 * Row per batch. Every field is a public String, so counts and amounts such as totalNumber and
 * totalAmount stay as text, and callers do any parsing.
 */
package com.talvofen.domain.settlement;

/**
 * 银行批量付款汇总查询报文 DLOTHCOL 的应答。
 */
public class Dlothcol {

  /** 应答头 */
  public static class Header {

    public String status;

    public String statusText;

    public Header() {
    }

    /**
     * Fills both fields at once; the no-argument constructor leaves them null so they can be
     * assigned later.
     */
    public Header(String status, String statusText) {
      this.status = status;
      this.statusText = statusText;
    }
  }

  /** 一个批次的汇总：status 0 未处理，1 失败，2 成功 */
  public static class Row {

    public String payAccountNo;

    public String payDate;

    public String clientID;

    public String totalNumber;

    public String totalAmount;

    public String status;

    public String statusText;

    public Row() {
    }

    /**
     * Takes its arguments in the same order as the fields; any field not set stays null.
     */
    public Row(String payAccountNo, String payDate, String clientID, String totalNumber, String totalAmount,
        String status, String statusText) {
      this.payAccountNo = payAccountNo;
      this.payDate = payDate;
      this.clientID = clientID;
      this.totalNumber = totalNumber;
      this.totalAmount = totalAmount;
      this.status = status;
      this.statusText = statusText;
    }
  }
}
