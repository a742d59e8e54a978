/*
 * Exercises the reconciliation endpoints end to end. Orders and refunds are created through
 * ReconFixture, the bill is downloaded, init builds the tasks for the day, and recon or machining
 * runs them. The matching-rule tests share one run, built lazily by rules(). It takes the bill
 * first and only then changes local rows, so each change turns into one kind of mismatch that a
 * test reads back from trade_settle_error. Amounts given to the fixture come back divided by 100,
 * so 10000 becomes 100.00.
 */
package com.talvofen.com.talvofen.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.SqlRow;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import stubs.Main;

/**
 * Recon tasks of a day, reconciliation (all tasks of a day, one task by number), and the matching rules
 * of the engine: the bill is the WeChat stand-in's, taken before the local rows change.
 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class ReconActionTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    // Starts the services in the stubs package once for the class, before any bill is downloaded.
    Main.start();
  }

  ResultActions call(String route, String json) throws Exception {
    return mvc.perform(post(route).contentType(MediaType.APPLICATION_JSON).content(json));
  }

  void download(ReconFixture f, String day) throws Exception {
    // Every later step matches against this bill, so a test stops here unless the download reports
    // downState 1.
    call("/cash/thirdbill/download", "{\"partner\":\"" + f.partner + "\",\"date\":\"" + day + "\"}")
        .andExpect(jsonPath("$.data.downState").value(1));
  }

  static SqlRow task(ReconFixture f) {
    // The first task row for the fixture's partner, which is the only one because each fixture
    // gets its own partner.
    return ReconFixture.first("select * from trade_settle_sche where ally=?", f.partner);
  }

  @Test
  void initBuildsOneTaskPerCompanion() throws Exception {
    // Clears the day's tasks from earlier runs, so the count below sees only what this init
    // builds.
    ReconFixture.sql("delete from trade_settle_sche where recon_day='2011-08-05'");
    ReconFixture f = new ReconFixture();
    // Adds a second pay center for the same partner; both center ids must end up on the one task.
    int second = f.addCenter();
    // a trans type not bound to a channel merchant yet, and a channel merchant whose pay center has no rate
    ReconFixture.sql("insert into trans_type(center_id,bank_no,trans_id) values(?,'J8BANK','trade.weixin.j8x')", ReconFixture.newCenter(f.partner + "x"));
    // A partner whose center has its settle rate removed still gets a task, with basic rate 0.0.
    // The unbound trans type inserted above adds no task for f.
    ReconFixture norate = new ReconFixture();
    ReconFixture.sql("update defr_center set settle_rate=null where id=?", norate.center);
    // CheckOutInitJob sends the day with a time part
    call("/cash/recon/init", "{\"date\":\"2011-08-05 00:00:00\"}").andExpect(jsonPath("$.data").value(true));
    List<SqlRow> tasks = ReconFixture.rows("select * from trade_settle_sche where ally=?", f.partner);
    assertEquals(1, tasks.size());
    SqlRow t = tasks.get(0);
    // The task number is the day as yyyyMMdd, then a dash and the partner.
    assertEquals("20110805-" + f.partner, t.getString("sche_no"));
    assertEquals("2011-08-05", t.getString("recon_day"));
    assertEquals(0.006, t.getDouble("basic_rate"));
    assertEquals(2, t.getString("center_ids").split(",").length);
    assertEquals(true, t.getString("center_ids").contains(String.valueOf(second)));
    assertEquals(0.0, task(norate).getDouble("basic_rate"));
    // Without a date, init is refused.
    call("/cash/recon/init", "{}").andExpect(jsonPath("$.code").value(FailCoding.PARAM_VAILD_FAIL.code));
  }

  @Test
  void reconRunsTheTasksOfTheDay() throws Exception {
    ReconFixture.sql("delete from trade_settle_sche where recon_day='2011-08-06'");
    ReconFixture f = new ReconFixture();
    // Two orders of 100.00 and 50.00 and a refund of 30.00 on the first. After the run all three
    // match, giving 2 equal trades totalling 150.00 and 1 equal refund of 30.00.
    String o1 = f.order("-o1", "2011-08-06 09:00:00", 10000, 4);
    f.order("-o2", "2011-08-06 10:00:00", 5000, 2);
    f.refund("-r1", o1, "2011-08-06 11:00:00", 10000, 3000);
    download(f, "2011-08-06");
    call("/cash/recon/init", "{\"date\":\"2011-08-06\"}");

    call("/cash/recon/recon", "{\"date\":\"2011-08-06\"}").andExpect(jsonPath("$.data").value(true));
    // the task shows state 4 before its rows are imported: wait for the rows
    SqlRow mch = null;
    // Polls up to 60 times at 500 ms, about 30 seconds. If no row appears, mch stays null and the
    // assertions below fail.
    for (int i = 0; i < 60 && mch == null; i++) {
      Thread.sleep(500);
      mch = ReconFixture.first("select * from trade_settle_mch where ally=?", f.partner);
    }
    assertEquals(4, task(f).getInteger("treat_state"));
    assertEquals(2, mch.getInteger("eq_total_qua"));
    assertEquals(0, new BigDecimal("150.00").compareTo(mch.getBigDecimal("eq_total_fee")));
    assertEquals(1, mch.getInteger("eq_refund_qua"));
    assertEquals(0, new BigDecimal("30.00").compareTo(mch.getBigDecimal("eq_refund_fee")));
    assertEquals(0, ReconFixture.rows("select * from trade_settle_error where partner=?", f.partner).size());
    assertEquals(1, ReconFixture.rows("select * from trade_settle_sums where ally=?", f.partner).size());
    // a finished task is not run again
    call("/cash/recon/machining", "{\"taskNo\":\"20110806-" + f.partner + "\"}")
        .andExpect(jsonPath("$.code").value(FailCoding.RECON_SUCCESSED.code));
    // Without a task number, machining is refused.
    call("/cash/recon/machining", "{}").andExpect(jsonPath("$.code").value(FailCoding.PARAM_VAILD_FAIL.code));
  }

  @Test
  void merchantWithoutRateSettlesWithoutFee() throws Exception {
    ReconFixture f = new ReconFixture();
    f.order("-o1", "2011-08-09 09:00:00", 10000, 2);
    // With the merchant's rate binding removed, the trade still matches but is settled at rate
    // 0.0.
    ReconFixture.sql("delete from defr_center_mch where id=?", f.mchCenter);
    download(f, "2011-08-09");
    call("/cash/recon/init", "{\"date\":\"2011-08-09\"}");
    call("/cash/recon/machining", "{\"taskNo\":\"20110809-" + f.partner + "\"}").andExpect(jsonPath("$.code").value(200));
    SqlRow mch = ReconFixture.first("select * from trade_settle_mch where ally=?", f.partner);
    assertEquals(1, mch.getInteger("eq_total_qua"));
    assertEquals(0.0, mch.getDouble("settle_rate"));
  }

  /** One day, 2011-08-08: the stand-in's bill is taken, then the local rows change as each case needs. */
  static ReconFixture rules;

  /**
   * Builds the shared day once and caches it in the static field, so every rule test reads the
   * same run; later calls return it at once.
   */
  synchronized ReconFixture rules() throws Exception {
    if (rules != null) {
      return rules;
    }
    ReconFixture f = new ReconFixture();
    f.order("-eq", "2011-08-08 09:00:00", 10000, 2);
    f.order("-fee", "2011-08-08 09:10:00", 6000, 2);
    f.order("-gone", "2011-08-08 09:20:00", 1200, 2);
    String paid = f.order("-paid", "2011-08-07 18:00:00", 9000, 4);
    f.refund("-req", paid, "2011-08-08 10:00:00", 9000, 2000);
    f.refund("-rcross", paid, "2011-08-08 00:00:05", 9000, 3000);
    f.order("-rev", "2011-08-08 11:00:00", 500, 8);
    // The bill is taken here, before the edits below, so it keeps the original rows: -fee at
    // 60.00, -gone present, -new absent, and -rcross on the day itself.
    download(f, "2011-08-08");
    call("/cash/recon/init", "{\"date\":\"2011-08-08\"}");
    // Each edit creates one mismatch: -fee now differs by 1.00, -gone exists only in the bill, and
    // -new exists only locally.
    ReconFixture.sql("update order_info set total_fee=6100 where order_no=?", f.partner + "-fee");
    ReconFixture.sql("delete from order_info where order_no=?", f.partner + "-gone");
    f.order("-new", "2011-08-08 12:00:00", 800, 2);
    // the refund was booked locally the day before; that day's reconciliation left an error for it
    ReconFixture.sql("update refund_info set refund_time='2011-08-07 23:59:58' where refund_no=?", f.partner + "-rcross");
    ReconFixture.sql("insert into trade_settle_error(error_no,recon_no,recon_day,partner,err_level,err_code,refund_no,trade_state,create_time)"
        + " values(?,?,'2011-08-07',?,1,?,?,4,now())", f.partner + "-e1", "20110807-" + f.partner, f.partner,
        String.valueOf(FailCoding.CHECKOUT_REFUND_UNHANDED.code), f.partner + "-rcross");
    // Runs the day's single task by its number, once init has built it and all the edits are in
    // place.
    call("/cash/recon/machining", "{\"taskNo\":\"20110808-" + f.partner + "\"}").andExpect(jsonPath("$.code").value(200));
    rules = f;
    return f;
  }

  static SqlRow error(ReconFixture f, String column, String no) {
    // Finds the error row of the day whose given column holds the partner plus the suffix, or
    // returns null if there is none.
    return ReconFixture.first("select * from trade_settle_error where partner=? and recon_day='2011-08-08' and " + column + "=?",
        f.partner, f.partner + no);
  }

  @Test
  void equalRowsSettleWithoutError() throws Exception {
    ReconFixture f = rules();
    assertNull(error(f, "order_no", "-eq"));
    assertNull(error(f, "refund_no", "-req"));
    SqlRow mch = ReconFixture.first("select * from trade_settle_mch where ally=?", f.partner);
    // Only one order settles as equal; -fee, -gone and -new each leave an error instead.
    assertEquals(1, mch.getInteger("eq_total_qua"));
    // the refund, and the reversal of -rev that only the bill has
    assertEquals(2, mch.getInteger("eq_refund_qua"));
    // 20.00 from -req plus 5.00 from -rev gives 25.00; -rcross is flagged, not counted.
    assertEquals(0, new BigDecimal("25.00").compareTo(mch.getBigDecimal("eq_refund_fee")));
    assertEquals(4, task(f).getInteger("treat_state"));
  }

  @Test
  void amountDiffersKeepsBothAmounts() throws Exception {
    SqlRow e = error(rules(), "order_no", "-fee");
    assertEquals(String.valueOf(FailCoding.RECON_TOTALFEE_UNMATCH.code), e.getString("err_code"));
    // The local 6100 gives 61.00 in total_fee, and the bill's 6000 gives 60.00 in trd_total_fee.
    assertEquals(0, new BigDecimal("61.00").compareTo(e.getBigDecimal("total_fee")));
    assertEquals(0, new BigDecimal("60.00").compareTo(e.getBigDecimal("trd_total_fee")));
    assertEquals(8801, e.getInteger("merchant_id"));
  }

  @Test
  void missingLocallyIsAnError() throws Exception {
    SqlRow e = error(rules(), "order_no", "-gone");
    assertEquals(String.valueOf(FailCoding.RECON_TRADE_MISSED.code), e.getString("err_code"));
    // Only the bill side is known: its 1200 becomes 12.00 in trd_total_fee.
    assertEquals(0, new BigDecimal("12.00").compareTo(e.getBigDecimal("trd_total_fee")));
  }

  @Test
  void missingInBillIsAnError() throws Exception {
    SqlRow e = error(rules(), "order_no", "-new");
    assertEquals(String.valueOf(FailCoding.RECON_TRADE_UNHANDED.code), e.getString("err_code"));
    // Only the local side is known: its 800 becomes 8.00 in total_fee.
    assertEquals(0, new BigDecimal("8.00").compareTo(e.getBigDecimal("total_fee")));
  }

  @Test
  void crossDayRefundIsFlagged() throws Exception {
    SqlRow e = error(rules(), "refund_no", "-rcross");
    assertEquals(String.valueOf(FailCoding.RECON_REFUND_CROSSDAY.code), e.getString("err_code"));
    // The refund was moved locally to just before the day began while the bill still has it on the
    // day; the bill's 3000 appears as 30.00 in trd_refund_fee.
    assertEquals(0, new BigDecimal("30.00").compareTo(e.getBigDecimal("trd_refund_fee")));
  }
}
