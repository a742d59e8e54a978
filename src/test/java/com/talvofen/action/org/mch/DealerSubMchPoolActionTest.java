/*
 * Tests the sub-merchant resource pool. The first test creates two entries for one partner,
 * searches and exports them over DAYS, and flips use state. It then runs the async batch pay state
 * change and polls, edits one entry, and checks detail and searchpool. The second test inserts
 * rows by SQL at set times and checks that a one-day search and export cover exactly that day in
 * GMT+8. pool() reads an entry back by partner and sub-partner.
 */
package com.talvofen.action.org.mch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.dealer.DealerCodeSubMch;
import com.talvofen.domain.dealer.DealerSubMchPool;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 子商户资源池 /cloud/dealersubmchpool/* */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class DealerSubMchPoolActionTest {

  @Autowired MockMvc mvc;

  /** 日期按 GMT+8 解析、按本机时区取整天：昨天到明天在两种时区下都含今天 */
  static final String DAYS = "\"startDate\":\"" + LocalDate.now().minusDays(1) + "\",\"endDate\":\"" + LocalDate.now().plusDays(1) + "\"";

  static DealerSubMchPool pool(String partner, String subPartner) {
    // findUnique fails if more than one entry has this partner and sub-partner.
    return Ebean.find(DealerSubMchPool.class).where().eq("partner", partner).eq("subPartner", subPartner).findUnique();
  }

  @Test
  void poolEntriesAreKeptSwitchedAndExported() throws Exception {
    String key = "j7c" + Long.toString(System.nanoTime(), 36);
    // Only m1 gets a sub-merchant row, so only m1 has a name in the export.
    DealerCodeSubMch sub = new DealerCodeSubMch();
    sub.setMerchantNo(key + "m1");
    sub.setName("子商户" + key);
    sub.save();
    MockHttpSession admin = LoginSupport.admin(mvc);
    mvc.perform(LoginSupport.postJson(admin, "/cloud/dealersubmchpool/create", "{\"mchNo\":\"" + key + "m1\",\"partner\":\"" + key
        + "\",\"subPartner\":\"s1\",\"tradeType\":\"trade.weixin.jspay\"}")).andExpect(jsonPath("$.data.useState").value(1));
    mvc.perform(LoginSupport.postJson(admin, "/cloud/dealersubmchpool/create", "{\"mchNo\":\"" + key + "m2\",\"partner\":\"" + key
        + "\",\"subPartner\":\"s2\",\"payState\":0}")).andExpect(jsonPath("$.data.payState").value(0));
    // An entry without mchNo and subPartner is refused with 400.
    mvc.perform(LoginSupport.postJson(admin, "/cloud/dealersubmchpool/create", "{\"partner\":\"" + key + "\"}"))
        .andExpect(jsonPath("$.code").value(400));
    int id = pool(key, "s1").getId();

    mvc.perform(LoginSupport.postJson(admin, "/cloud/dealersubmchpool/search", "{" + DAYS + ",\"partner\":\"" + key + "\"}"))
        .andExpect(jsonPath("$.data.totalRows").value("2"));
    mvc.perform(LoginSupport.postJson(admin, "/cloud/dealersubmchpool/changeusestate", "{\"id\":" + id + ",\"useState\":0}"))
        .andExpect(jsonPath("$.data").value(true));
    // Setting the same use state again is refused.
    mvc.perform(LoginSupport.postJson(admin, "/cloud/dealersubmchpool/changeusestate", "{\"id\":" + id + ",\"useState\":0}"))
        .andExpect(jsonPath("$.code").value(FailCoding.DEALER_SUB_MCH_POOL_CHANGE_USE_STATE_NOT_CHANGE.code));
    assertEquals(0, pool(key, "s1").getUseState().intValue());

    // payState 1 is sent, yet both rows are expected at 0 after the async run.
    mvc.perform(LoginSupport.postJson(admin, "/cloud/dealersubmchpool/batchchangepaystate", "{" + DAYS + ",\"partner\":\"" + key + "\",\"payState\":1}"))
        .andExpect(jsonPath("$.data").value(true));
    // Polls up to 50 times at 100 ms.
    for (int i = 0; i < 50 && pool(key, "s1").getPayState() != 0; i++) {
      Thread.sleep(100); // @Async
    }
    assertEquals(0, pool(key, "s1").getPayState().intValue());
    assertEquals(0, pool(key, "s2").getPayState().intValue());

    String csv = mvc.perform(LoginSupport.postJson(admin, "/cloud/dealersubmchpool/export",
        "{" + DAYS + ",\"partner\":\"" + key + "\"}")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    // Each export line starts with the merchant number and then the sub-merchant name; m2 has no
    // name, so only "m2," is checked.
    assertTrue(csv.contains(key + "m1,子商户" + key + ",") && csv.contains(key + "m2,"), csv);

    // Edit replaces subPartner and both states, so the later lookups must use the new values.
    mvc.perform(LoginSupport.postJson(admin, "/cloud/dealersubmchpool/edit", "{\"id\":" + id + ",\"mchNo\":\"" + key
        + "m1\",\"partner\":\"" + key + "\",\"subPartner\":\"s9\",\"useState\":0,\"payState\":1}")).andExpect(jsonPath("$.data.subPartner").value("s9"));
    mvc.perform(LoginSupport.postJson(admin, "/cloud/dealersubmchpool/detail", "{\"id\":" + id + "}"))
        .andExpect(jsonPath("$.data.subPartner").value("s9")).andExpect(jsonPath("$.data.payState").value(1));
    mvc.perform(LoginSupport.postJson(admin, "/cloud/dealersubmchpool/searchpool", "{\"mchNo\":\"" + key + "m1\"}"))
        .andExpect(jsonPath("$.data.innerData[0].subPartner").value("s9"));
    // A partner alone is not enough for searchpool.
    mvc.perform(LoginSupport.postJson(admin, "/cloud/dealersubmchpool/searchpool", "{\"partner\":\"" + key + "\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.BATCH_SUB_MCH_POOL_NOT_PARAM.code));
  }

  /** 一天的查询即中国时间（GMT+8）的那一天，不论本机时区 */
  @Test
  void oneDaySearchIsThatDayInChinaTime() throws Exception {
    // Its own prefix keeps these rows apart from the first test's.
    String key = "j7d" + Long.toString(System.nanoTime(), 36);
    String[][] rows = {{"s1", "2026-09-02 00:30:00"}, {"s2", "2026-09-02 23:30:00"}, {"s0", "2026-09-01 23:30:00"}};
    for (String[] row : rows) {
      // The raw insert takes update_at straight from each string, so every row's time is fixed.
      Ebean.createSqlUpdate("insert into dealer_sub_mch_pool(mch_no,partner,sub_partner,use_state,pay_state,update_at) values(:m,:p,:s,1,0,:u)")
          .setParameter("m", key + row[0]).setParameter("p", key).setParameter("s", row[0]).setParameter("u", row[1]).execute();
    }
    MockHttpSession admin = LoginSupport.admin(mvc);
    // Start and end fall on the same day.
    String day = "{\"startDate\":\"2026-09-02\",\"endDate\":\"2026-09-02\",\"partner\":\"" + key + "\"}";
    // s1 and s2, half an hour after the day starts and half an hour before it ends, are counted,
    // while s0, half an hour before the day, is not. Moving the day's start by an hour either way
    // would drop s1 or take in s0.
    mvc.perform(LoginSupport.postJson(admin, "/cloud/dealersubmchpool/search", day)).andExpect(jsonPath("$.data.totalRows").value("2"));
    String csv = mvc.perform(LoginSupport.postJson(admin, "/cloud/dealersubmchpool/export", day)).andReturn().getResponse()
        .getContentAsString(StandardCharsets.UTF_8);
    // The export uses the same one-day window.
    assertTrue(csv.contains(key + "s1,") && csv.contains(key + "s2,") && !csv.contains(key + "s0,"), csv);
  }
}
