/*
 * Holds the reply to a bank batch-payment detail query: one Header with the status, the paying
 * account and the record count, and one Row for each payment's result. All fields are public
 * Strings, so totalRecords and tranAmount are text, not numbers.
 */
package com.talvofen.domain.settlement;

/**
 * 银行批量付款明细查询报文 DLOTHDET 的应答。
 */
public class Dlothdet {

  /** 应答头：status 为 "1" 或 "2" 时明细可用 */
  public static class Header {

    public String status;

    public String statusText;

    public String payAccountNo;

    /**
     * The record count arrives as text, for example "25", and has to be parsed before it can be
     * compared with the number of rows.
     */
    public String totalRecords;

    public Header() {
    }

    public Header(String status, String statusText, String payAccountNo, String totalRecords) {
      this.status = status;
      this.statusText = statusText;
      this.payAccountNo = payAccountNo;
      this.totalRecords = totalRecords;
    }
  }

  /** 一笔付款的结果：seqNo 为提交时的 "记录id_重试次数" */
  public static class Row {

    /**
     * Under the scheme on this Row, a record with id 1024 sent on retry 2 comes back as "1024_2";
     * splitting at the last underscore gives both parts back.
     */
    public String seqNo;

    public String recAccountNo;

    public String recAccountName;

    public String tranAmount;

    public String status;

    public String statusText;

    public Row() {
    }

    public Row(String seqNo, String recAccountNo, String recAccountName, String tranAmount, String status,
        String statusText) {
      this.seqNo = seqNo;
      this.recAccountNo = recAccountNo;
      this.recAccountName = recAccountName;
      this.tranAmount = tranAmount;
      this.status = status;
      this.statusText = statusText;
    }
  }
}
