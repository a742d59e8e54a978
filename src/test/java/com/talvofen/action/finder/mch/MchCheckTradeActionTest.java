/*
 * Checks that a merchant user sees only its own trade_settle_spec rows through /mch/checktrade,
 * and a store user only its own trade_settle_mch rows through /store/checktrade. Both are checked
 * through paged search, totals and the spreadsheet export. Settlement rows are inserted directly
 * with settle, merchants are registered and logged in through Finder, and a second merchant's rows
 * are always present so that any filtering shows up in the results. Exports are opened with jxl,
 * and individual cells are checked by column and row.
 */
package com.talvofen.action.finder.mch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.action.finder.Finder;
import com.talvofen.core.Boot;


import jxl.Sheet;
import jxl.Workbook;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 商户对账 /mch/checktrade/*（trade_settle_spec）与门店对账 /store/checktrade/*（trade_settle_mch） */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class MchCheckTradeActionTest {

  @Autowired MockMvc mvc;
  Finder f = new Finder();

  /**
   * Inserts one settled row with raw SQL. recon_day is day -1 and cash_day is day 0 by f.gmt8,
   * trans_id and trans_name both take transName, trd_podg is fixed at 0.01 and poundage2 takes
   * podg. cash_total_fee is computed in SQL as fee minus podg, for example 35.00 - 0.30 = 34.70.
   * The cash_state column is written only for a table whose name ends in "spec"; for any other
   * table cashState is ignored.
   */
  void settle(String table, String merchantNo, String specNo, String transName, int qua, String fee, String podg, int cashState) throws Exception {
    Ebean.createSqlUpdate("insert into " + table + "(recon_no,trans_id,trans_name,recon_day,cash_day,merchant_no,merchant_name,spec_no,"
        + "eq_total_qua,eq_total_fee,eq_refund_qua,eq_refund_fee,err_total_qua,err_total_fee,err_refund_qua,err_refund_fee,trd_podg,"
        + "trd_refund_podg,poundage2,refund_podg2,cash_total_fee" + (table.endsWith("spec") ? ",cash_state" : "") + ") values('j10b',:tn,:tn,:rd,:cd,:m,:mn,"
        + ":s,:q,:fee,0,0,0,0,0,0,0.01,0,:p,0,:fee-:p" + (table.endsWith("spec") ? "," + cashState : "") + ")").setParameter("tn", transName)
        .setParameter("rd", f.gmt8(-1)).setParameter("cd", f.gmt8(0)).setParameter("m", merchantNo).setParameter("mn", "名" + merchantNo)
        .setParameter("s", specNo).setParameter("q", qua).setParameter("fee", fee).setParameter("p", podg).execute();
  }

  @Test
  void merchantSeesCountsAndExportsItsOwnDailySettlement() throws Exception {
    String m1 = f.no(1), m2 = f.no(2);
    f.mch(m1, "商户一", 0, null, null, null);
    f.mch(m2, "商户二", 0, null, null, null);
    settle("trade_settle_spec", m1, m1, "微信", 2, "35.00", "0.30", 1);
    settle("trade_settle_spec", m1, m1, "支付宝", 1, "10.00", "0.10", 0);
    settle("trade_settle_spec", m2, m2, "微信", 1, "7.00", "0.07", 1);
    MockHttpSession mch = f.login(mvc, "mch_cloud", m1, 5);
    // Both bounds are day 0, which is the cash_day that settle writes.
    String range = "{\"beginTime\":\"" + f.day(0) + "\",\"endTime\":\"" + f.day(0) + "\"}";
    // m1 has two rows and m2 has one; only m1's two come back.
    mvc.perform(LoginSupport.postJson(mch, "/mch/checktrade/searchforpage", range)).andExpect(jsonPath("$.data.totalRows").value(2))
        .andExpect(jsonPath("$.data.innerData[*].merchantNo", Matchers.everyItem(Matchers.is(m1))));
    // The totals cover m1's rows only: quantity 2 + 1 = 3, fee 35.00 + 10.00 = 45.00, and cash
    // 34.70 + 9.90 = 44.60. m2's 7.00 is left out.
    mvc.perform(LoginSupport.postJson(mch, "/mch/checktrade/tradecount", range)).andExpect(jsonPath("$.data.totalQua").value(3))
        .andExpect(jsonPath("$.data.totalFee").value(45.0)).andExpect(jsonPath("$.data.cashTotalFee").value(44.6));
    // With endTime omitted from the request, the response still carries an endTime, which the
    // endpoint fills in.
    mvc.perform(LoginSupport.postJson(mch, "/mch/checktrade/tradecount", "{\"beginTime\":\"" + f.day(0) + "\"}"))
        .andExpect(jsonPath("$.data.endTime").exists());
    // LoginSupport.file turns the download into a file that jxl opens as a workbook; sheet 0 holds
    // the export.
    Sheet sheet = Workbook.getWorkbook(LoginSupport.file(mvc.perform(LoginSupport.postJson(mch, "/mch/checktrade/tradeexport", range)))).getSheet(0);
    // Four rows: a header, m1's two rows and a totals row.
    assertEquals(4, sheet.getRows());
    // Column 2 holds the merchant_name that settle builds from the merchant number.
    assertEquals("名" + m1, sheet.getCell(2, 1).getContents());
    assertEquals("合计：", sheet.getCell(0, 3).getContents());
    // Column 5 of the totals row is the fee sum, written with two decimals.
    assertEquals("45.00", sheet.getCell(5, 3).getContents());
  }

  @Test
  void storeSeesOnlyItsOwnRowsAndItsMerchantSeesAllStores() throws Exception {
    String m1 = f.no(1), store = f.no(2), m2 = f.no(3);
    f.mch(m1, "商户一", 0, null, null, null);
    // The store is registered with type 2 instead of 0. Its settlement row below has merchant_no
    // set to its own number and spec_no set to m1.
    f.mch(store, "门店", 2, null, null, null);
    f.mch(m2, "商户二", 0, null, null, null);
    settle("trade_settle_mch", m1, m1, "微信", 1, "20.00", "0.20", 0);
    settle("trade_settle_mch", store, m1, "微信", 1, "15.00", "0.10", 0);
    settle("trade_settle_mch", m2, m2, "微信", 1, "7.00", "0.07", 0);
    String range = "{\"beginTime\":\"" + f.day(0) + "\",\"endTime\":\"" + f.day(0) + "\"}";
    MockHttpSession storeUser = f.login(mvc, "mch_cloud", store, 7);
    // Matchers.contains needs exactly the listed items in order, so the store sees its single row
    // and nothing of m1's or m2's.
    mvc.perform(LoginSupport.postJson(storeUser, "/store/checktrade/searchForPage", range))
        .andExpect(jsonPath("$.data.innerData[*].merchantNo", Matchers.contains(store)));
    mvc.perform(LoginSupport.postJson(storeUser, "/store/checktrade/countt", range)).andExpect(jsonPath("$.data.totalFee").value(15.0));
    Sheet sheet = Workbook.getWorkbook(LoginSupport.file(mvc.perform(LoginSupport.postJson(storeUser, "/store/checktrade/export", range)))).getSheet(0);
    // Three rows: a header, the store's row and a totals row. Column 2 here holds the store
    // number, and column 7 of the totals row holds 15.00.
    assertEquals(3, sheet.getRows());
    assertEquals(store, sheet.getCell(2, 1).getContents());
    assertEquals("15.00", sheet.getCell(7, 2).getContents());
    // Logged in as m1, the same endpoint returns m1's own row and then the store's row, and none
    // of m2's.
    mvc.perform(LoginSupport.postJson(f.login(mvc, "mch_cloud", m1, 5), "/store/checktrade/searchForPage", range))
        .andExpect(jsonPath("$.data.innerData[*].merchantNo", Matchers.contains(m1, store)));
  }
}
