/*
 * Holds the header of a bank batch-payment submission reply, with its status and text as public
 * Strings.
 */
package com.talvofen.domain.settlement;

/**
 * 银行批量付款提交报文 DLOTHSUB 的应答。
 */
public class Dlothsub {

  /** 应答头：status 为 "00" 时受理成功 */
  public static class Header {

    public String status;

    public String statusText;

    public Header() {
    }

    public Header(String status, String statusText) {
      this.status = status;
      this.statusText = statusText;
    }

    @Override
    public String toString() {
      // String concatenation prints a null field as "null", so a fresh Header renders as
      // Dlothsub.Header(null, null).
      return "Dlothsub.Header(" + status + ", " + statusText + ")";
    }
  }
}
