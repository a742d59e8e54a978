/*
 * Drives the /paymentthridbill save, search, edit and delete routes as a system admin against the
 * running Boot application. It checks results both in the JSON replies and directly in the
 * database through Ebean. A per-run key built from System.nanoTime goes into bankNo and companion,
 * so rows left by earlier runs don't change the counts.
 */
package com.talvofen.action.sys.bill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.avaje.ebean.Ebean;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.bill.ThridPartyBill;
import com.talvofen.supports.lib.Json;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 第三方账单下载配置：合作方唯一、按合作方查询、修改保留创建时间、删除 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PaymentThridBillActionTest {

  @Autowired MockMvc mvc;

  /**
   * Created by the first call and reused for every later request on this test instance.
   */
  MockHttpSession session;

  /**
   * JSON can be written with single quotes: every ' is turned into " before posting, so no value
   * may itself contain a quote. The reply is decoded as UTF-8 and parsed into a JsonNode.
   */
  JsonNode call(String route, String json) throws Exception {
    if (session == null) {
      session = LoginSupport.admin(mvc);
    }
    return Json.parse(mvc.perform(LoginSupport.postJson(session, route, json.replace('\'', '"')))
        .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
  }

  /**
   * If the reply has no "code" field, path/asInt gives 0.
   */
  static int code(JsonNode res) {
    return res.path("code").asInt();
  }

  @Test
  void billConfigsKeptPerCompanion() throws Exception {
    // The key is "j5b" plus nanoTime in base 36, a short string that differs on each run.
    String k = "j5b" + Long.toString(System.nanoTime(), 36);
    // The ALI row gets billType 1 and a download window of 1 to 5. Its id is kept for the delete
    // at the end.
    long ali = call("/paymentthridbill/save", "{'bankNo':'" + k + "','companion':'" + k + "ALI','billType':1,'downBegin':1,'downEnd':5}")
        .path("data").path("id").asLong();
    long wx = call("/paymentthridbill/save", "{'bankNo':'" + k + "','companion':'" + k + "WX','billType':2}").path("data").path("id").asLong();
    // centerName was never sent, yet it is stored as "default", so the save path fills it in.
    assertEquals("default", Ebean.find(ThridPartyBill.class, ali).getCenterName());
    // Saving companion k+"ALI" a second time is refused even with a different billType, so the
    // companion is treated as taken.
    assertEquals(FailCoding.PAY_THRIDBILL_PARTNER_FAIL.code, code(call("/paymentthridbill/save", "{'bankNo':'" + k + "','companion':'" + k + "ALI','billType':3}")));
    // Leaving out billType gives the save-fail code. Leaving out companion on the next line gives
    // 400 instead.
    assertEquals(FailCoding.PAY_THRIDBILL_SAVE_FAIL.code, code(call("/paymentthridbill/save", "{'bankNo':'" + k + "','companion':'" + k + "QQ'}")));
    assertEquals(400, code(call("/paymentthridbill/save", "{'bankNo':'" + k + "','billType':3}")));

    // Only the two rows saved above share this bankNo, so the total is 2.
    assertEquals(2, call("/paymentthridbill/searchforpage", "{'bankNo':'" + k + "'}").path("data").path("totalRows").asInt());
    // The partial value k+"W" finds the WX row. The single result shows the ALI row is not
    // matched.
    JsonNode found = call("/paymentthridbill/searchbyproperty", "{'companion':'" + k + "W'}");
    assertEquals(1, found.path("data").size());
    assertEquals(wx, found.path("data").path(0).path("id").asLong());

    // Renaming WX to the companion the ALI row already uses is refused on edit as well.
    assertEquals(FailCoding.PAY_THRIDBILL_PARTNER_FAIL.code, code(call("/paymentthridbill/edit", "{'id':" + wx + ",'bankNo':'" + k + "','companion':'" + k + "ALI','billType':2}")));
    assertEquals(200, code(call("/paymentthridbill/edit", "{'id':" + wx + ",'bankNo':'" + k + "','companion':'" + k + "WEIXIN','billType':2,'downClass':'x.Down'}")));
    ThridPartyBill edited = Ebean.find(ThridPartyBill.class, wx);
    assertEquals(k + "WEIXIN", edited.getCompanion());
    assertEquals("x.Down", edited.getDownClass());
    // The creation time is still there after the edit.
    assertNotNull(edited.getCreatedTime());
    assertEquals(200, code(call("/paymentthridbill/delete", "{'id':" + ali + "}")));
    assertNull(Ebean.find(ThridPartyBill.class, ali));
    // Deleting the same id again reports that it does not exist, not 200.
    assertEquals(FailCoding.PAY_THRIDBILL_NO_EXIST.code, code(call("/paymentthridbill/delete", "{'id':" + ali + "}")));
  }
}
