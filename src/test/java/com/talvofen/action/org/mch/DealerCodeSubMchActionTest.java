/*
 * Covers sub-merchant review and bank reporting. The first test reviews one record through
 * /cloud/examsubmch, then reviews a channel's records through the batch exam and batch back
 * endpoints, polling with examState() because the batch work runs later. The second test builds a
 * center with its trade type, a sub-merchant, a provider saved at the service named by
 * http.service.url, two bank links and two tasks dated on a private day. It then runs synctask for
 * that day and checks the tasks, the service's stored sub-merchant and the sub-merchant's
 * applyMchid. A pool notice finally marks the reported task as paid.
 */
package com.talvofen.action.org.mch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.airb.http.core.Http;
import com.avaje.ebean.Ebean;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.chan.ProApplybankLink;
import com.talvofen.domain.dealer.DealerCodeMchUptask;
import com.talvofen.domain.dealer.DealerCodeSubMch;
import com.talvofen.domain.dealer.DealerSubMchPool;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.TransType;
import com.talvofen.supports.lib.Json;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

import stubs.BankService;
import stubs.Main;

/** 子商户审核 /cloud/dealercodesubmch/*、/cloud/*examsubmch；报备银行 synctask（经银行服务替身）与资源池回调 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class DealerCodeSubMchActionTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    Main.start();
  }

  /**
   * Sub-merchant named "子商户" plus its number, with a sign key so the lists can be checked for
   * hiding it.
   */
  static DealerCodeSubMch sub(String merchantNo, String chanNo, String bankNo, int examState) {
    DealerCodeSubMch sub = new DealerCodeSubMch();
    sub.setMerchantNo(merchantNo);
    sub.setName("子商户" + merchantNo);
    sub.setChanNo(chanNo);
    sub.setBankNo(bankNo);
    sub.setSignkey("secret");
    sub.setExamState(examState);
    sub.save();
    return sub;
  }

  static int examState(DealerCodeSubMch sub) {
    // Re-reads by id so that changes from the async batch calls are seen.
    return Ebean.find(DealerCodeSubMch.class, sub.getId()).getExamState();
  }

  @Test
  void subMerchantsAreReviewedOneByOneAndInBatch() throws Exception {
    // A run-unique channel code, so the lists hold only this test's rows.
    String chan = "j7c" + Long.toString(System.nanoTime(), 36);
    DealerCodeSubMch a = sub(chan + "a", chan, null, 0);
    DealerCodeSubMch b = sub(chan + "b", chan, null, 0);
    MockHttpSession admin = LoginSupport.admin(mvc);
    mvc.perform(LoginSupport.postJson(admin, "/cloud/dealercodesubmch/searchpagelist", "{\"chanNo\":\"" + chan + "\"}"))
        .andExpect(jsonPath("$.data.totalRows").value("2")).andExpect(jsonPath("$.data.innerData[0].signkey").doesNotExist());
    mvc.perform(LoginSupport.postJson(admin, "/cloud/dealercodesubmch/getsubmch", "{\"id\":" + a.getId() + "}"))
        .andExpect(jsonPath("$.data.merchantNo").value(chan + "a")).andExpect(jsonPath("$.data.signkey").doesNotExist());

    String exam = "{\"merchantNo\":\"" + chan + "a\",\"examIllu\":\"资料齐全\",\"examState\":";
    // Moving from 0 to 3 is refused.
    mvc.perform(LoginSupport.postJson(admin, "/cloud/examsubmch", exam + "3}"))
        .andExpect(jsonPath("$.code").value(FailCoding.MCH_PAYMENT_STATUS_CHANGE_ERROR.code));
    // Moving from 0 to 1 is accepted and records the operator.
    mvc.perform(LoginSupport.postJson(admin, "/cloud/examsubmch", exam + "1}")).andExpect(jsonPath("$.data.operationEmp").value("管理员"));
    // Going back from 1 to 0 is refused, with a different code.
    mvc.perform(LoginSupport.postJson(admin, "/cloud/examsubmch", exam + "0}"))
        .andExpect(jsonPath("$.code").value(FailCoding.MCH_PAYMENT_STATUS_CHANGE_ERROR_S.code));
    assertEquals(1, examState(a));

    // Only b is still in state 0, and it is expected to move to 1.
    mvc.perform(LoginSupport.postJson(admin, "/cloud/batchexamsubmch", "{\"chanNo\":\"" + chan + "\",\"examState\":0}"))
        .andExpect(jsonPath("$.data").value(true));
    // Polls up to 50 times at 100 ms.
    for (int i = 0; i < 50 && examState(b) != 1; i++) {
      Thread.sleep(100); // @Async
    }
    assertEquals(1, examState(b));
    // Batch back from state 0 is refused.
    mvc.perform(LoginSupport.postJson(admin, "/cloud/batchbacksubmch", "{\"chanNo\":\"" + chan + "\",\"examState\":0}"))
        .andExpect(jsonPath("$.code").value(FailCoding.MCH_BATCH_BACK_STATE_ERROR.code));
    // Batch back from state 1; the response is not checked, but both rows are expected at 2 after
    // polling.
    mvc.perform(LoginSupport.postJson(admin, "/cloud/batchbacksubmch", "{\"chanNo\":\"" + chan + "\",\"examState\":1}"));
    for (int i = 0; i < 50 && (examState(a) != 2 || examState(b) != 2); i++) {
      Thread.sleep(100);
    }
    assertEquals(2, examState(a));
    assertEquals(2, examState(b));
  }

  /**
   * A task in state 0 with no tries yet; updateDate is set to the day passed to synctask below.
   */
  static DealerCodeMchUptask task(String merchantNo, String chan, String bankNo, int centerId, Date updated) {
    DealerCodeMchUptask task = new DealerCodeMchUptask();
    task.setMerchantNo(merchantNo);
    task.setChanNo(chan);
    task.setBankNo(bankNo);
    task.setCenterId(centerId);
    task.setApplyCount(0);
    task.setApplyState(0);
    task.setUpdateDate(updated);
    task.save();
    return task;
  }

  static void link(String chan, String bankNo, String bankProNo) {
    ProApplybankLink link = new ProApplybankLink();
    // proNo is the channel code, and bankProNo is the provider number at that bank.
    link.setProNo(chan);
    link.setBankNo(bankNo);
    link.setBankProNo(bankProNo);
    link.save();
  }

  @Test
  void syncReportsSubMerchantsToBanksAndPoolNoticeMarksTasks() throws Exception {
    String chan = "j7c" + Long.toString(System.nanoTime(), 36);
    DefrCenter center;
    do { // a TransType saved without its DefrCenter may already hold the next id
      center = new DefrCenter();
      center.setName(chan);
      center.save();
    } while (Ebean.find(TransType.class, center.getId()) != null);
    // The TransType shares the center id, and its transType text is what searchuptask returns.
    TransType type = new TransType();
    type.setCenterId(center.getId());
    type.setBankNo("20000");
    type.setTransId("trade." + chan + ".native");
    type.setTransType("测试" + chan);
    type.save();
    // An examined sub-merchant under the run's channel.
    DealerCodeSubMch sub = sub(chan + "a", chan, null, 1);
    // Registers a provider for bank chan+"A" at the configured service and takes bankProNo from
    // the reply.
    JsonNode provider = Http.custom().url(ConfigManager.getStr("http.service.url")).build().post("/bank/saveProvider",
        Json.parse("{\"bankNo\":\"" + chan + "A\",\"chanInfo\":{\"chanCode\":\"" + chan + "\"},\"entityInfo\":{}}"), JsonNode.class).left.get();
    link(chan, chan + "A", provider.get("bankProNo").asText());
    // Bank chan+"Z" gets a provider number other than the one the service returned, and its task
    // is expected to be refused.
    link(chan, chan + "Z", "unknown");
    // a day of its own, far back, so that only these tasks are in the window
    LocalDate day = LocalDate.of(1900, 1, 1).plusDays(Math.floorMod(System.nanoTime(), 40000));
    // floorMod keeps the offset between 0 and 39999 even when nanoTime is negative. Noon keeps the
    // instant on that calendar day for any zone offset within twelve hours.
    Date updated = Date.from(day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant());
    DealerCodeMchUptask ok = task(chan + "a", chan, chan + "A", center.getId(), updated);
    // Same merchant and center, but for bank chan+"Z".
    DealerCodeMchUptask refused = task(chan + "a", chan, chan + "Z", center.getId(), updated);

    // Sent without a login. A 404 code is expected in the body, yet the tasks are still checked as
    // processed.
    mvc.perform(LoginSupport.postJson(new MockHttpSession(), "/cloud/dealercodesubmch/synctask", "{\"date\":\"" + day + "\"}"))
        .andExpect(jsonPath("$.code").value(404));
    ok = Ebean.find(DealerCodeMchUptask.class, ok.getId());
    // The reported task is at state 1 and holds the bank merchant number it was given.
    assertEquals(1, ok.getApplyState().intValue());
    String bankMchNo = ok.getBankMerchantNo();
    assertEquals("子商户" + chan + "a", BankService.subMch(bankMchNo).path("dealerBankSubMch").path("name").asText());
    assertEquals(chan, BankService.subMch(bankMchNo).path("dealerBankSubMch").path("platProNo").asText());
    // applyMchid is a JSON object mapping bank number to bank merchant number.
    assertEquals("{\"" + chan + "A\":\"" + bankMchNo + "\"}", Ebean.find(DealerCodeSubMch.class, sub.getId()).getApplyMchid());
    refused = Ebean.find(DealerCodeMchUptask.class, refused.getId());
    // The refused task goes to state 2, with one try counted.
    assertEquals(2, refused.getApplyState().intValue());
    assertEquals(1, refused.getApplyCount().intValue());

    MockHttpSession admin = LoginSupport.admin(mvc);
    // transType comes from the TransType of the task's center.
    mvc.perform(LoginSupport.postJson(admin, "/cloud/dealercodesubmch/searchuptask", "{\"merchantNo\":\"" + chan + "a\"}"))
        .andExpect(jsonPath("$.data[0].transType").value("测试" + chan));
    // Both tasks are listed.
    mvc.perform(LoginSupport.postJson(admin, "/cloud/dealercodesubmch/searchmchuptasklist", "{\"merchantNo\":\"" + chan + "a\"}"))
        .andExpect(jsonPath("$.data.length()").value(2));

    // Pool notice, also sent without a login, for the reported bank merchant number.
    mvc.perform(LoginSupport.postJson(new MockHttpSession(), "/cloud/dealercodesubmch/submchpoolnotity",
        "{\"mchNo\":\"" + chan + "a\",\"chanNo\":\"" + chan + "\",\"bankMchNo\":\"" + bankMchNo + "\",\"partner\":\"p" + chan
            + "\",\"subPartner\":\"s" + chan + "\",\"payState\":1,\"transId\":\"trade." + chan + ".micropay\"}"))
        .andExpect(jsonPath("$.data").value("SUCCESS"));
    // A pool row keyed by the partner from the notice.
    DealerSubMchPool pool = Ebean.find(DealerSubMchPool.class).where().eq("partner", "p" + chan).findUnique();
    assertEquals(bankMchNo, pool.getBankMchno());
    assertEquals(1, pool.getPayState().intValue());
    // The matching task is marked paid as well.
    assertEquals(1, Ebean.find(DealerCodeMchUptask.class, ok.getId()).getPayState().intValue());
  }
}
