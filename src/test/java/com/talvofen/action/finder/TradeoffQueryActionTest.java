/*
 * Seeds two banks, a channel of the first bank and one merchant under each bank. It adds three
 * orders and one refund, then checks the trade query routes of the admin, bank, channel and
 * merchant sessions. A scoped role sees only its own orders, whatever bank or merchant number the
 * body names, and lists come newest first. Summaries count the seeded orders and their money in
 * stored units, and the scoped ones add the refund. A lookup by order number, out trade number or
 * transaction id outside the scope fails with TRADEOFF_QUERY_DATA_NOT_EXIST.
 */
package com.talvofen.action.finder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;


import jxl.Sheet;
import jxl.Workbook;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 交易查询 /tradeoffquery/*、/chan/trade/*、/mch/tradeoffquery/*：银行 B 的商户 M1（渠道 C）两笔订单一笔退款，银行 B2 的商户 M2 一笔 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class TradeoffQueryActionTest {

  @Autowired MockMvc mvc;
  Finder f = new Finder();
  /**
   * Set in rows() before each test. range spans f.day(0) to f.day(1), which holds all three orders
   * and the refund.
   */
  String bank, bank2, chan, m1, m2, range;

  /**
   * trade_state is 2 for every order, which the merchant export shows as 支付成功, and total_fee and
   * trade_money both take money. The hash columns take String.hashCode of OUT+n and TX+n. With a
   * null chanNo, chan_no is null but agentno becomes "Anull" through string concatenation.
   */
  void order(String n, String mch, String bankNo, String chanNo, int money, String time) {
    Ebean.createSqlUpdate("insert into order_info(order_no,out_trade_no,outns_no_hash,transaction_id,trans_id_hash,merchant_no,groupno,"
        + "bank_no,chan_no,agentno,trade_state,trade_time,total_fee,trade_money,sub_appid) values(:o,:out,:oh,:tx,:th,:m,:m,:b,:c,:a,2,:t,:f,:f,'s')")
        .setParameter("o", "J10B" + n).setParameter("out", "OUT" + n).setParameter("oh", ("OUT" + n).hashCode())
        .setParameter("tx", "TX" + n).setParameter("th", ("TX" + n).hashCode()).setParameter("m", mch).setParameter("b", bankNo)
        .setParameter("c", chanNo).setParameter("a", "A" + chanNo).setParameter("t", f.day(0) + " " + time).setParameter("f", money).execute();
  }

  @BeforeEach
  void rows() {
    bank = f.no(1); bank2 = f.no(2); chan = f.no(3); m1 = f.no(4); m2 = f.no(5);
    range = "\"tradeTimeStart\":\"" + f.day(0) + "\",\"tradeTimeEnd\":\"" + f.day(1) + "\"";
    // The insert…select adds the 31-day search limit only when no ORDER_SEARCH_MAX_DAY row exists.
    // Reruns therefore leave a single row and keep any value already there.
    Ebean.createSqlUpdate("insert into system_global_config(key_code,conf_name,module_code,conf_type,value,is_show,domain_id,add_time,"
        + "update_version) select 'ORDER_SEARCH_MAX_DAY','交易查询最大天数','trade','text','31',1,0,now(),1 from dual"
        + " where not exists (select 1 from system_global_config where key_code = 'ORDER_SEARCH_MAX_DAY')").execute();
    // The channel belongs to bank and uses agentno "A"+chan, the same agentno that m1's orders and
    // the refund carry.
    Ebean.createSqlUpdate("insert into chan_info(chan_code,name,chan_type,bank_code,agentno,is_remove) values(:c,'j10b渠道','0',:b,:a,0)")
        .setParameter("c", chan).setParameter("b", bank).setParameter("a", "A" + chan).execute();
    f.mch(m1, "商户一", 0, bank, chan, "A" + chan);
    f.mch(m2, "商户二", 0, bank2, null, null);
    order(m1 + "-1", m1, bank, chan, 1000, "10:00:00");
    order(m1 + "-2", m1, bank, chan, 2500, "11:00:00");
    order(m2 + "-3", m2, bank2, null, 700, "12:00:00");
    // One refund of 500 on m1's second order, inside the range; it appears in the scoped summaries
    // below.
    Ebean.createSqlUpdate("insert into refund_info(refund_no,order_no,merchant_no,groupno,bank_no,agentno,refund_fee,refund_state,refund_time)"
        + " values(:r,:o,:m,:m,:b,:a,500,1,:t)").setParameter("r", "R" + m1).setParameter("o", "J10B" + m1 + "-2").setParameter("m", m1)
        .setParameter("b", bank).setParameter("a", "A" + chan).setParameter("t", f.day(0) + " 15:00:00").execute();
  }

  @Test
  void eachRoleListsItsOwnOrders() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    // merchantNo is written unquoted, so it is sent as a JSON number.
    mvc.perform(LoginSupport.postJson(admin, "/tradeoffquery/orderquerybycloud", "{" + range + ",\"merchantNo\":" + m2 + "}"))
        .andExpect(jsonPath("$.data.totalRows").value(1)).andExpect(jsonPath("$.data.innerData[0].orderNo").value("J10B" + m2 + "-3"));
    // Without tradeTimeEnd the answer is code 400, with the missing field named under data.
    mvc.perform(LoginSupport.postJson(admin, "/tradeoffquery/orderquerybycloud", "{\"tradeTimeStart\":\"" + f.day(0) + "\"}"))
        .andExpect(jsonPath("$.code").value(400)).andExpect(jsonPath("$.data.tradeTimeEnd").exists());
    String mine = "$.data.innerData[*].orderNo";
    // 银行只看本行（页面带的别行机构号被覆盖），渠道只看本渠道，商户只看自己（页面带的商户号被覆盖）
    mvc.perform(LoginSupport.postJson(f.login(mvc, "bank_cloud", bank, 1), "/tradeoffquery/orderquerybybank", "{" + range + ",\"bankNo\":" + bank2 + "}"))
        .andExpect(jsonPath(mine, Matchers.contains("J10B" + m1 + "-2", "J10B" + m1 + "-1")));
    mvc.perform(LoginSupport.postJson(f.login(mvc, "chan_cloud", chan, 3), "/chan/trade/orders", "{" + range + "}"))
        .andExpect(jsonPath(mine, Matchers.contains("J10B" + m1 + "-2", "J10B" + m1 + "-1")));
    MockHttpSession mch = f.login(mvc, "mch_cloud", m1, 5);
    mvc.perform(LoginSupport.postJson(mch, "/mch/tradeoffquery/orderquerybymch", "{" + range + ",\"merchantNo\":" + m2 + "}"))
        .andExpect(jsonPath(mine, Matchers.contains("J10B" + m1 + "-2", "J10B" + m1 + "-1")));
    // A start later than the end is rejected with its own code.
    mvc.perform(LoginSupport.postJson(mch, "/mch/tradeoffquery/orderquerybymch", "{\"tradeTimeStart\":\"" + f.day(1) + "\",\"tradeTimeEnd\":\"" + f.day(0) + "\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.TRADEOFF_QUERY_START_GT_END_TIME.code));
  }

  @Test
  void orderNumbersAreFoundOnlyInsideTheUsersScope() throws Exception {
    mvc.perform(LoginSupport.postJson(LoginSupport.admin(mvc), "/tradeoffquery/ordernoquerybycloud", "{\"outTradeNo\":\"OUT" + m2 + "-3\"}"))
        .andExpect(jsonPath("$.data.innerData[0].orderNo").value("J10B" + m2 + "-3"));
    MockHttpSession bankUser = f.login(mvc, "bank_cloud", bank, 1);
    mvc.perform(LoginSupport.postJson(bankUser, "/tradeoffquery/ordernoquerybybank", "{\"orderNo\":\"J10B" + m1 + "-1\"}"))
        .andExpect(jsonPath("$.data.totalRows").value(1));
    // m2's order belongs to bank2, so for this bank user it does not exist.
    mvc.perform(LoginSupport.postJson(bankUser, "/tradeoffquery/ordernoquerybybank", "{\"orderNo\":\"J10B" + m2 + "-3\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.TRADEOFF_QUERY_DATA_NOT_EXIST.code));
    MockHttpSession mch = f.login(mvc, "mch_cloud", m1, 5);
    mvc.perform(LoginSupport.postJson(mch, "/mch/tradeoffquery/ordernoquerybymch", "{\"transactionId\":\"TX" + m1 + "-2\"}"))
        .andExpect(jsonPath("$.data.innerData[0].orderNo").value("J10B" + m1 + "-2"));
    mvc.perform(LoginSupport.postJson(mch, "/mch/tradeoffquery/ordernoquerybymch", "{\"transactionId\":\"TX" + m2 + "-3\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.TRADEOFF_QUERY_DATA_NOT_EXIST.code));
    // With no order number, out trade number or transaction id, the lookup is refused.
    mvc.perform(LoginSupport.postJson(mch, "/mch/tradeoffquery/ordernoquerybymch", "{}")).andExpect(jsonPath("$.code").value(FailCoding.TRADEOFF_ORDERINFO_NOT_PARAM.code));
  }

  @Test
  void totalsCountPaidOrdersAndRefundsOfTheScope() throws Exception {
    // Admin totals cover all three orders, 3 and 1000 + 2500 + 700 = 4200, both returned as
    // strings.
    mvc.perform(LoginSupport.postJson(LoginSupport.admin(mvc), "/tradeoffquery/summaryquerybycloud", "{" + range + "}"))
        .andExpect(jsonPath("$.data.tradeNum").value("3")).andExpect(jsonPath("$.data.money").value("4200"));
    // Each entry is a role, a login number, the third argument of f.login and a summary route.
    // Each scoped role sees 2 orders, 1000 + 2500 = 3500, and the refund of 500.
    String[][] scoped = {{"bank_cloud", bank, "1", "/tradeoffquery/summaryquerybybank"}, {"chan_cloud", chan, "3", "/chan/trade/summary"},
        {"mch_cloud", m1, "5", "/mch/tradeoffquery/summaryquerybymch"}};
    for (String[] s : scoped) {
      mvc.perform(LoginSupport.postJson(f.login(mvc, s[0], s[1], Integer.parseInt(s[2])), s[3], "{" + range + "}"))
          .andExpect(jsonPath("$.data.tradeNum").value("2")).andExpect(jsonPath("$.data.money").value("3500"))
          .andExpect(jsonPath("$.data.refundNum").value("1")).andExpect(jsonPath("$.data.refundFee").value("500"));
    }
    // With termtype "-1", the bank's refund figures stay the same.
    mvc.perform(LoginSupport.postJson(f.login(mvc, "bank_cloud", bank, 1), "/tradeoffquery/summaryquerybybank", "{" + range + ",\"termtype\":\"-1\"}"))
        .andExpect(jsonPath("$.data.refundNum").value("1")).andExpect(jsonPath("$.data.refundFee").value("500"));
  }

  @Test
  void detailShowsTheOrderWithItsChannelName() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    // chanName is the name seeded in chan_info for chan, and tradeMoney is the first order's 1000.
    mvc.perform(LoginSupport.postJson(admin, "/tradeoffquery/orderinfo", "{\"orderNo\":\"J10B" + m1 + "-1\"}"))
        .andExpect(jsonPath("$.data.chanName").value("j10b渠道")).andExpect(jsonPath("$.data.tradeMoney").value(1000));
    mvc.perform(LoginSupport.postJson(admin, "/tradeoffquery/orderinfo", "{}")).andExpect(jsonPath("$.code").value(FailCoding.TRADEOFF_ORDERINFO_NOT_PARAM.code));
  }

  @Test
  void merchantExportsItsOwnOrdersWithTheirTotal() throws Exception {
    Sheet sheet = Workbook.getWorkbook(LoginSupport.file(mvc.perform(LoginSupport.postJson(f.login(mvc, "mch_cloud", m1, 5),
        "/mch/tradeoffquery/orderexportbymch", "{" + range + "}")))).getSheet(0);
    // Five rows: a header, m1's two orders newest first, and two more rows. jxl's getCell takes
    // the column first, then the row.
    assertEquals(5, sheet.getRows());
    assertEquals("J10B" + m1 + "-2", sheet.getCell(3, 1).getContents());
    assertEquals("J10B" + m1 + "-1", sheet.getCell(3, 2).getContents());
    assertEquals("支付成功", sheet.getCell(6, 1).getContents());
    // The 35.0 in column 7 of the last row is 3500, the money of the two orders, divided by 100.
    assertEquals("35.0", sheet.getCell(7, 4).getContents());
  }
}
