/*
 * Tests the bill download endpoint, for which the stub services build a channel bill from a
 * ReconFixture merchant's order_info and refund_info rows. Each test checks the row in
 * thrid_party_bill_record and the parsed entries in the LiveDBManager store under the day's work
 * directory. Cases cover a single-day download with its error answers, the download of yesterday's
 * bills for all partners, and a JdBill pair whose forced re-download replaces the first bill
 * before reconciliation. A last case covers the UniqueAnalyze parser. Entries are keyed TRADE_
 * plus order number or REFUND_ plus refund number, with amounts as yuan doubles.
 */
package com.talvofen.com.talvofen.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.SqlRow;
import com.talvofen.commons.CUtil;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.settle.ReconBean;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.core.Boot;
import com.talvofen.service.bill.livedb.LiveDBManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import stubs.Main;

/** Third-party bill download (WeChat and JD Pay bill stand-ins), parsed into the LevelDB bill store */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class ThirdBillActionTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    // Every test downloads a bill, so the services start once before any of them.
    Main.start();
  }

  ResultActions call(String route, String json) throws Exception {
    return mvc.perform(post(route).contentType(MediaType.APPLICATION_JSON).content(json));
  }

  @Test
  void downloadStoresTheDaysBill() throws Exception {
    ReconFixture f = new ReconFixture();
    String o1 = f.order("-o1", "2011-08-03 10:00:00", 10000, 2);
    String o2 = f.order("-o2", "2011-08-03 11:00:00", 2550, 4);
    // o2 is refunded 1000 of its 2550 fen.
    String r1 = f.refund("-r1", o2, "2011-08-03 12:00:00", 2550, 1000);
    // Midnight of the 4th lies outside the bill of the 3rd.
    f.order("-o3", "2011-08-04 00:00:00", 700, 2);

    call("/cash/thirdbill/download", "{\"partner\":\"" + f.partner + "\",\"date\":\"2011-08-03\",\"force\":\"0\"}")
        .andExpect(jsonPath("$.code").value(200))
        .andExpect(jsonPath("$.data.downState").value(1));
    // The record id is the day as yyyyMMdd, an ampersand and the partner, e.g. 20110803&j8abc.
    SqlRow rec = ReconFixture.first("select * from thrid_party_bill_record where id=?", "20110803&" + f.partner);
    assertEquals(1, rec.getInteger("down_state"));
    // parse_path is relative to the day's work directory; try-with-resources closes the store
    // after the reads.
    try (LiveDBManager db = new LiveDBManager(new File(ReconUtil.getWorkDir(CUtil.toDate("2011-08-03")), rec.getString("parse_path")))) {
      // Amounts come back in yuan: 10000 fen as 100.0, 2550 as 25.5, and the 1000 fen refund as
      // 10.0.
      assertEquals(100.0, ReconUtil.deserialize(db.get("TRADE_" + o1)).getTotalFee());
      assertEquals(25.5, ReconUtil.deserialize(db.get("TRADE_" + o2)).getTotalFee());
      ReconBean refund = ReconUtil.deserialize(db.get("REFUND_" + r1));
      assertEquals(10.0, refund.getRefundFee());
      assertEquals(o2, refund.getOrderNo());
      // No entry exists for the order at 00:00:00 of the 4th.
      assertNull(db.get("TRADE_" + f.partner + "-o3"));
    }

    // a day without payments: the channel's "no bill" answer, recorded as not downloaded
    call("/cash/thirdbill/download", "{\"partner\":\"" + f.partner + "\",\"date\":\"2011-08-02\"}")
        .andExpect(jsonPath("$.code").value(FailCoding.BILL_DOWN_ERROR.code))
        .andExpect(jsonPath("$.message").value(Matchers.containsString("No Bill Exist")));
    // A record is still written for the failed day, with down_state 0.
    assertEquals(0, ReconFixture.first("select down_state from thrid_party_bill_record where id=?", "20110802&" + f.partner).getInteger("down_state"));
    // An unknown partner has no bill configuration and is rejected.
    call("/cash/thirdbill/download", "{\"partner\":\"j8-nobody\",\"date\":\"2011-08-03\"}")
        .andExpect(jsonPath("$.code").value(FailCoding.PARTY_BILL_NOT_EXIST.code));
    // Without a date the request fails validation.
    call("/cash/thirdbill/download", "{\"partner\":\"" + f.partner + "\"}")
        .andExpect(jsonPath("$.code").value(FailCoding.PARAM_VAILD_FAIL.code));
  }

  @Test
  void downloadAllFetchesYesterdaysBills() throws Exception {
    ReconFixture f = new ReconFixture();
    // Yesterday is taken from the current date, so the order falls in the bill that download/all
    // fetches.
    Date yesterday = DateUtils.addDays(CUtil.dateNow(), -1);
    f.order("-o1", CUtil.dateTime(DateUtils.addHours(yesterday, 9)), 1200, 2);
    // Record id of yesterday's bill, in the same day&partner form.
    String id = ReconUtil.yyyMMdd(yesterday) + "&" + f.partner;

    call("/cash/thirdbill/download/all", "{}").andExpect(jsonPath("$.code").value(200));
    SqlRow rec = null;
    // download/all answers before the record exists, so it is polled every 500 ms for up to about
    // 30 seconds.
    for (int i = 0; i < 60 && rec == null; i++) {
      Thread.sleep(500);
      rec = ReconFixture.first("select * from thrid_party_bill_record where id=?", id);
    }
    assertNotNull(rec, "no bill record for " + id);
    // err_msg serves as the assertion message when the state is not 1.
    assertEquals(1, rec.getInteger("down_state"), rec.getString("err_msg"));
    // save_path, the raw downloaded file, lies under yesterday's work directory.
    assertTrue(new File(ReconUtil.getWorkDir(yesterday), rec.getString("save_path")).isFile());
  }

  @Test
  void jdBillOfTheDayIsReconciled() throws Exception {
    // Switches this fixture's bill to the Jd download and parse classes, with trade type
    // trade.jdpay in class_params.
    ReconFixture f = new ReconFixture().bill("JdBillDownload", "JdBillAnalyze", "trade.jdpay");
    String o1 = f.order("-o1", "2011-09-06 12:00:00", 10000, 4);
    String o2 = f.order("-o2", "2011-09-06 12:30:00", 5000, 2);
    f.refund("-r1", o1, "2011-09-06 13:00:00", 10000, 3000);
    String r2 = f.refund("-r2", o2, "2011-09-06 14:00:00", 5000, 1200);
    call("/cash/thirdbill/download", "{\"partner\":\"" + f.partner + "\",\"date\":\"2011-09-06\"}")
        .andExpect(jsonPath("$.data.downState").value(1));
    // the second refund fails afterwards: the forced re-download's bill alone counts, without it
    ReconFixture.sql("update refund_info set refund_state=2 where refund_no=?", r2);
    call("/cash/thirdbill/download", "{\"partner\":\"" + f.partner + "\",\"date\":\"2011-09-06\",\"force\":\"1\"}")
        .andExpect(jsonPath("$.data.downState").value(1));
    // The task is built only after the forced download, so reconciliation reads the second bill.
    call("/cash/recon/init", "{\"date\":\"2011-09-06\"}");
    // Local o2 becomes 5100 fen while the bill keeps 5000, which gives the single mismatch.
    ReconFixture.sql("update order_info set total_fee=5100 where order_no=?", o2);
    call("/cash/recon/machining", "{\"taskNo\":\"20110906-" + f.partner + "\"}").andExpect(jsonPath("$.code").value(200));
    SqlRow mch = ReconFixture.first("select * from trade_settle_mch where ally=?", f.partner);
    // Only o1 matches, at 100.00; the one equal refund is r1's 30.00, and no error row is raised
    // for r2.
    assertEquals(1, mch.getInteger("eq_total_qua"));
    assertEquals(0, new BigDecimal("100.00").compareTo(mch.getBigDecimal("eq_total_fee")));
    assertEquals(1, mch.getInteger("eq_refund_qua"));
    assertEquals(0, new BigDecimal("30.00").compareTo(mch.getBigDecimal("eq_refund_fee")));
    List<SqlRow> errors = ReconFixture.rows("select * from trade_settle_error where partner=?", f.partner);
    assertEquals(1, errors.size());
    assertEquals(o2, errors.get(0).getString("order_no"));
    assertEquals(String.valueOf(FailCoding.RECON_TOTALFEE_UNMATCH.code), errors.get(0).getString("err_code"));
    assertEquals(0, new BigDecimal("50.00").compareTo(errors.get(0).getBigDecimal("trd_total_fee")));

    // A day without payments gives the Jd parser's own no-bill message.
    call("/cash/thirdbill/download", "{\"partner\":\"" + f.partner + "\",\"date\":\"2011-09-05\"}")
        .andExpect(jsonPath("$.code").value(FailCoding.BILL_DOWN_ERROR.code))
        .andExpect(jsonPath("$.message").value(Matchers.containsString("账单不存在")));
  }

  /** the MyBank WeChat bill: the companion's rows whose sub-merchant is not in dealer_info_wechat_sub */
  @Test
  void uniqueBillKeepsTheCompanionsRows() throws Exception {
    // The UniqueAnalyze parser reads trade type trade.unique, while the bill is still fetched by
    // the Wx download class.
    ReconFixture f = new ReconFixture().bill("WxBillDownload", "UniqueAnalyze", "trade.unique");
    // Two sub-merchant ids are listed; both orders are still expected in the parsed bill.
    ReconFixture.sql("insert into dealer_info_wechat_sub(sub_mch_id) values(?),(?)", f.partner + "-s1", f.partner + "-s2");
    String o1 = f.order("-u1", "2011-09-07 12:00:00", 2000, 2);
    String o2 = f.order("-u2", "2011-09-07 12:30:00", 3000, 2);
    call("/cash/thirdbill/download", "{\"partner\":\"" + f.partner + "\",\"date\":\"2011-09-07\"}")
        .andExpect(jsonPath("$.data.downState").value(1));
    SqlRow rec = ReconFixture.first("select * from thrid_party_bill_record where id=?", "20110907&" + f.partner);
    try (LiveDBManager db = new LiveDBManager(new File(ReconUtil.getWorkDir(CUtil.toDate("2011-09-07")), rec.getString("parse_path")))) {
      // 2000 and 3000 fen are stored as 20.0 and 30.0 yuan.
      assertEquals(20.0, ReconUtil.deserialize(db.get("TRADE_" + o1)).getTotalFee());
      assertEquals(30.0, ReconUtil.deserialize(db.get("TRADE_" + o2)).getTotalFee());
    }
  }
}
