/*
 * Checks the daily merchant ranking under /mchdaybillsort. Rows go straight into trade_settle_mch
 * through day. Merchants are registered under two banks, so that the admin ranking over all
 * merchants can be told apart from a bank's ranking over only its own merchants. The endpoint
 * works out each merchant's share of the day's fee total, its average fee and its previous day's
 * fee.
 */
package com.talvofen.action.finder.mch;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.action.finder.Finder;
import com.talvofen.core.Boot;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/** 商户日交易排名 /mchdaybillsort/*：按当日交易额排序，占当日总额的比例（4 位小数）与前一日交易额 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class MchDayBillSortActionTest {

  @Autowired MockMvc mvc;
  Finder f = new Finder();

  /**
   * Writes one trade_settle_mch row with recon_day and cash_day both at the given day offset, the
   * same number as merchant_no and spec_no, and only fee and quantity as totals.
   */
  void day(String spec, String name, int day, String fee, int qua) throws Exception {
    Ebean.createSqlUpdate("insert into trade_settle_mch(recon_no,recon_day,cash_day,currency,merchant_no,merchant_name,spec_no,trd_total_fee,"
        + "trd_total_qua) values('j10b',:d,:d,'CNY',:s,:n,:s,:fee,:q)").setParameter("d", f.gmt8(day)).setParameter("s", spec)
        .setParameter("n", name).setParameter("fee", fee).setParameter("q", qua).execute();
  }

  @Test
  void merchantsRankedByDayFeeWithShareAndYesterday() throws Exception {
    String bank = f.no(1), bank2 = f.no(2), m1 = f.no(3), m2 = f.no(4), m3 = f.no(5);
    f.mch(m1, "商户一", 0, bank, null, null);
    f.mch(m2, "商户二", 0, bank, null, null);
    f.mch(m3, "商户三", 0, bank2, null, null);
    // m1's two day-0 rows sum to 400.00 over 4 trades; its day -1 row gives the previous day's
    // 50.00.
    day(m1, "商户一-总店", 0, "300.00", 3);
    day(m1, "商户一-总店", 0, "100.00", 1);
    day(m1, "商户一-总店", -1, "50.00", 1);
    day(m2, "商户二", 0, "200.00", 4);
    day(m3, "商户三", 0, "700.00", 7);
    String bill = "{\"billTime\":\"" + f.day(0) + "\"}";
    // The day totals are m3 700, m1 400 and m2 200, so the order is m3, m1, m2. m1's share is 400
    // / 1300 = 0.3077 to four places. Its name is the one passed to f.mch, not the row's
    // merchant_name.
    mvc.perform(LoginSupport.postJson(LoginSupport.admin(mvc), "/mchdaybillsort/query", bill))
        .andExpect(jsonPath("$.data.innerData[*].specNo", Matchers.contains(m3, m1, m2)))
        .andExpect(jsonPath("$.data.innerData[1].mchName").value("商户一"))
        .andExpect(jsonPath("$.data.innerData[1].thiTotalCountRatio").value("0.3077"));
    // 银行只排本行的商户
    mvc.perform(LoginSupport.postJson(f.login(mvc, "bank_cloud", bank, 1), "/mchdaybillsort/bybank", bill))
        .andExpect(jsonPath("$.data.innerData[*].specNo", Matchers.contains(m1, m2)))
        .andExpect(jsonPath("$.data.innerData[0].avgFee").value(100.0)).andExpect(jsonPath("$.data.innerData[0].yestodayFee").value(50.0))
        .andExpect(jsonPath("$.data.innerData[0].thiTotalCountRatio").value("0.6667"));
    // With no billTime in the request, the response still names a billTime, which the endpoint
    // fills in.
    mvc.perform(LoginSupport.postJson(LoginSupport.admin(mvc), "/mchdaybillsort/query", "{}")).andExpect(jsonPath("$.data.billTime").exists());
  }
}
