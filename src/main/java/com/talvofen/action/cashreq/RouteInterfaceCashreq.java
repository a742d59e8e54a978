/*
 * Request path constants used by the cashreq controllers' mappings; interface fields are
 * implicitly public static final.
 */
package com.talvofen.action.cashreq;

public interface RouteInterfaceCashreq {

    String saveBill = "/cashreq/bill/save";

    String umsAgentpayDownload = "/cashreq/down/agentpay/ums";

    String payCashExport ="/cashreq/export/paycash";

    String downloadBillRecord = "/billrecord/download";

    String syncCashPool = "/cashreq/cashAccount/syncCashPool";

}
