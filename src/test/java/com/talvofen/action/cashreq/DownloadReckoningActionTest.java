/*
 * Tests three cash request routes under one admin session that is logged in lazily: the daily
 * merchant bill writer, the UMS agent-pay bill download and the payout order xls export. Each test
 * inserts its own rows through Cashreq with per-run keys and calls the route. It then reads the
 * file the route produced: a CSV from the merchant bill directory, the downloaded CSV answer, or a
 * jxl workbook. Order and payout amounts are inserted in fen and asserted in yuan, so 12345 fen
 * shows as 123.45.
 */
package com.talvofen.action.cashreq;

import static com.talvofen.action.cashreq.Cashreq.RUN;
import static com.talvofen.action.cashreq.Cashreq.TAG;
import static com.talvofen.action.cashreq.Cashreq.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.DateTools;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.core.Boot;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import stubs.Main;

/** Merchant bills of a day, UMS agent-pay bill download (stand-in), payout order xls export */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class DownloadReckoningActionTest {

  @Autowired MockMvc mvc;

  MockHttpSession session;

  @BeforeAll
  static void stubs() throws Exception {
    // Starts the stub servers once, before the tests of this class run.
    Main.start();
  }

  /**
   * JUnit builds a new instance for each test, so each test logs in on its first call and reuses
   * that session afterwards.
   */
  ResultActions call(String route, String json) throws Exception {
    if (session == null) {
      session = LoginSupport.admin(mvc);
    }
    return mvc.perform(LoginSupport.postJson(session, route, json));
  }

  /**
   * order_no is the merchant number plus the suffix, and out_trade_no prefixes that with out;
   * total_fee and trade_money both take the fen amount.
   */
  static void order(String mchNo, int mchId, String groupno, String no, String time, int fen, int state) {
    sql("insert into order_info(order_no,out_trade_no,merchant_no,merchant_id,groupno,trade_state,trade_time,total_fee,trade_money,fee_type,body)"
        + " values(?,?,?,?,?,?,?,?,?,'CNY','j11')", mchNo + no, "out" + mchNo + no, mchNo, mchId, groupno, state, time, fen, fen);
  }

  /**
   * refund_no is built like order_no. groupno is the merchant number, total_fee is fixed at 5000
   * fen, and every refund falls on the bill day.
   */
  static void refund(String mchNo, int mchId, String no, String orderNo, int fen, int state) {
    sql("insert into refund_info(refund_no,order_no,merchant_no,merchant_id,groupno,currency,total_fee,refund_fee,refund_state,refund_time)"
        + " values(?,?,?,?,?,'CNY',5000,?,?,'2012-04-02 13:00:00')", mchNo + no, orderNo, mchNo, mchId, mchNo, fen, state);
  }

  /**
   * Reads the file named merchant number, underscore, compact day and .csv from the day's merchant
   * bill directory; a missing file fails the test with an IOException.
   */
  static List<String> bill(String mchNo) throws Exception {
    return Files.readAllLines(new File(ReconUtil.getMchBillDir(DateTools.toDate("2012-04-02")), mchNo + "_20120402.csv").toPath());
  }

  @Test
  void saveBillWritesEachMerchantsBillOfTheDay() throws Exception {
    // Numeric merchant numbers unique to this run, so rows from earlier runs do not enter these
    // bills.
    String a = "91" + RUN;
    String b = "92" + RUN;
    int ida = Cashreq.merchant(a, "j11甲", null);
    int idb = Cashreq.merchant(b, "j11乙", null);
    order(a, ida, a, "-o1", "2012-04-02 09:00:00", 12345, 2);
    order(a, ida, a, "-o2", "2012-04-02 10:00:00", 5000, 4);
    order(a, ida, a, "-o3", "2012-04-02 11:00:00", 700, 8); // reversed: not in the bill
    order(a, ida, a, "-o4", "2012-04-03 00:00:00", 900, 2); // next day
    order(b, idb, null, "-o5", "2012-04-02 12:00:00", 800, 2); // no group number: the merchant's own bill
    refund(a, ida, "-r1", a + "-o2", 2000, 1);
    refund(a, ida, "-r2", a + "-o2", 1000, 2); // failed refund: not in the bill

    call("/cashreq/bill/save", "{\"billTime\":\"2012-04-02\"}").andExpect(jsonPath("$.code").value(200));
    List<String> billA = bill(a);
    // A has six lines: index 1 holds o1, index 3 the r1 refund and index 5 the totals.
    assertEquals(6, billA.size(), String.join("\n", billA));
    assertTrue(billA.get(1).startsWith("`2012-04-02 09:00:00,`" + a + ",`" + a + ",`,`" + a + "-o1,"), billA.get(1));
    assertTrue(billA.get(1).contains(",`SUCCESS,") && billA.get(1).contains(",`123.45,"), billA.get(1));
    assertTrue(billA.get(3).contains(",`REFUND,") && billA.get(3).contains(",`" + a + "-r1,") && billA.get(3).contains(",`20.00,"));
    // Totals for A: 2 orders (o1 in state 2 and o2 in state 4), 12345 + 5000 = 17345 fen = 173.45,
    // and refunds of 2000 fen = 20.00; o3, o4 and the failed r2 are left out.
    assertEquals("`2,`173.45,`20.00,`0", billA.get(5));
    List<String> billB = bill(b);
    // B's order has no group number, so the group column is empty.
    assertTrue(billB.get(1).startsWith("`2012-04-02 12:00:00,`,`" + b + ","), billB.get(1));
    assertEquals("`1,`8.00,`0.00,`0", billB.get(3));

    // one merchant again, with its refunds
    FileUtils.forceDelete(new File(ReconUtil.getMchBillDir(DateTools.toDate("2012-04-02")), a + "_20120402.csv"));
    call("/cashreq/bill/save", "{\"billTime\":\"2012-04-02\",\"merchantNo\":\"" + a + "\"}").andExpect(jsonPath("$.code").value(200));
    assertEquals(billA, bill(a));
    // Without billTime the route answers with this message.
    call("/cashreq/bill/save", "{\"merchantNo\":\"" + a + "\"}").andExpect(jsonPath("$.message").value("未包含billTime"));
  }

  @Test
  void umsAgentpayDownloadSavesTheAccountsBill() throws Exception {
    String act = TAG + "a";
    // The account points at a UMSAP pool, an interface_config row coded as the account number plus
    // _UMSAP is added, and the cash_record row is what the bill should list.
    sql("insert into cash_pool(pool_no,api_code,balance,current_amount,total_amount) values(?,'UMSAP',0,0,0)", act + "p");
    sql("insert into cash_account(account_no,organ_no,account_id,cashpool_no,current_amount) values(?,'j11',0,?,0)", act, act + "p");
    sql("insert into interface_config(code,name,ally) values(?,'j11','898000000000008')", act + "_UMSAP");
    sql("insert into cash_record(mch_no,account_no,trans_no,total_amount,total_fee,procs_fee,incash,body,created_at)"
        + " values('j11',?,?,100.00,99.50,0.50,1,'入账','2012-04-03 09:30:00')", act, act + "-c1");

    // LoginSupport.file also waits for the connection pool to go idle before saving the answer.
    File path = LoginSupport.file(call("/cashreq/down/agentpay/ums", "{\"accountNo\":\"" + act + "\",\"date\":\"2012-04-03\"}")
        .andExpect(header().string("Content-Disposition", "attachment; filename=20120403_" + act + ".csv")));
    String text = FileUtils.readFileToString(path, StandardCharsets.UTF_8);
    // The record shows up as a pipe-separated line with its time written 093000, the amount 99.50
    // and the charge 0.50.
    assertTrue(text.contains("|" + act + "-c1|") && text.contains("|" + act + "|20120403|093000|21|EACCOUNT||99.50|00|0.50|"), text);
    // An account number that was never inserted is rejected with AGENTPAY_ACCOUNT_NOT_EXIST.
    call("/cashreq/down/agentpay/ums", "{\"accountNo\":\"" + act + "x\",\"date\":\"2012-04-03\"}")
        .andExpect(jsonPath("$.code").value(FailCoding.AGENTPAY_ACCOUNT_NOT_EXIST.code));
  }

  /**
   * Amounts are in fen. trans_no is t plus out_trade_no, and every row shares one payee and one
   * trade time.
   */
  static void cashTrans(String mchNo, String no, int state, long fee, int procsFee, long amount) {
    sql("insert into cash_trans(mch_no,mch_name,out_trade_no,trans_no,pay_name,pay_card_no,trade_state,total_fee,procs_fee,total_amount,trade_time)"
        + " values(?,?,?,?,'张三','6222000011112222',?,?,?,?,'2012-04-03 10:00:00')", mchNo, mchNo + "名", mchNo + no, "t" + mchNo + no, state, fee, procsFee, amount);
  }

  /**
   * Casts to NumberCell, so a text cell at that place fails the test with a ClassCastException.
   */
  static double number(Sheet sheet, int col, int row) {
    return ((NumberCell) sheet.getCell(col, row)).getValue();
  }

  @Test
  void payCashExportWritesTheOrdersAndTheSumsPerMerchant() throws Exception {
    cashTrans(TAG, "-p1", 1, 10000, 200, 10200);
    cashTrans(TAG, "-p2", 2, 5000, 100, 5100);
    cashTrans(TAG + "x", "-p3", 1, 30000, 300, 30300); // another merchant

    Workbook wb = Workbook.getWorkbook(LoginSupport.file(call("/cashreq/export/paycash", "{\"mchNo\":\"" + TAG + "\"}")));
    Sheet detail = wb.getSheet(0);
    // Header, the two orders of TAG and the totals row; the other merchant's order is filtered out
    // by mchNo.
    assertEquals(4, detail.getRows());
    assertEquals("合计：", detail.getCell(0, 3).getContents());
    // Totals: charges 200 + 100 = 300 fen = 3.0, fees 10000 + 5000 = 15000 fen = 150.0, and
    // amounts 10200 + 5100 = 15300 fen = 153.0.
    assertEquals(3.0, number(detail, 7, 3));
    assertEquals(150.0, number(detail, 8, 3));
    assertEquals(153.0, number(detail, 9, 3));
    Sheet sums = wb.getSheet(1);
    // One header row and one row for each merchant; column 4 holds the order count, 2.
    assertEquals(2, sums.getRows());
    assertEquals(TAG + "名", sums.getCell(1, 1).getContents());
    assertEquals(150.0, number(sums, 2, 1));
    assertEquals(3.0, number(sums, 3, 1));
    assertEquals(2.0, number(sums, 4, 1));
    assertEquals(153.0, number(sums, 5, 1)); // the total, not the fees
    wb.close();
  }
}
