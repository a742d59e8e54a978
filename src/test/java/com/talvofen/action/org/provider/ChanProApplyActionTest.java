/*
 * Drives the provider-declaration endpoints through MockMvc as an admin, then checks what the bank
 * service stub kept for each declaration. provider() builds an examined provider in the own bank,
 * with a weixin account, a rate and a route on the own-bank channel, plus a link to the other
 * bank. Each test must set the bank, other, center and otherCenter fields before calling
 * provider(), because it reads them. The own-bank channel is created mapped to the other bank's
 * channel, so the declared route is expected to carry the other bank's channel. A declaration that
 * the bank service refuses leaves the link marked as failed.
 */
package com.talvofen.action.org.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ProApplybankLink;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.DefrCenterMch;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import stubs.BankService;
import stubs.Main;

/** 服务商向他行报件：一机一码（资料、微信配置、账户、费率、路由）与分账（合作方）两种，经银行服务替身 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class ChanProApplyActionTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    // Runs once before any test in the class; JUnit's default per-method lifecycle requires a
    // @BeforeAll method to be static.
    Main.start();
  }

  /**
   * JUnit creates a fresh instance for each test method, so this field and the ones below start
   * unset in every test and are filled at its start, before post() or provider() is used.
   */
  MockHttpSession admin;

  String bank, other;

  int center, otherCenter;

  /**
   * Sends the body as JSON under the admin session and leaves the response expectations to the
   * caller.
   */
  ResultActions post(String route, Object body) throws Exception {
    return mvc.perform(LoginSupport.postJson(admin, route, body));
  }

  /** 本行服务商：账户、经他行通道的费率与路由，已审核；返回 chan_info */
  ChanInfo provider(String key, int settleStyle) throws Exception {
    // The phone is "139" plus the last 8 digits of nanoTime, 11 digits in all; for example,
    // nanoTime 123456789012345 gives 13989012345, so each provider made in one run gets its own
    // phone.
    String phone = String.valueOf(System.nanoTime());
    Map<String, Object> form = ProviderFixture.form(key, bank, settleStyle, "139" + phone.substring(phone.length() - 8));
    ChanInfo chan = ProviderFixture.provider(mvc, admin, form);
    ProviderFixture.accounts(mvc, admin, chan, "trade.weixin");
    ProviderFixture.rate(mvc, admin, chan, "trade.weixin.jspay", center);
    // Accounts and the rate are added before the examination, so the approval sees them.
    ProviderFixture.examine(mvc, admin, chan);
    // The route uses the same own-bank channel as the rate, with providerNo "WX" plus the key.
    post("/cloud/procentermch/addcentermch", "{\"merchantId\":" + chan.getChanCode() + ",\"agencyCode\":\"" + bank + "\",\"transId\":"
        + "\"trade.weixin.jspay\",\"transType\":\"公众号\",\"ptCenterId\":" + center + ",\"used\":1,\"providerNo\":\"WX" + key + "\"}")
        .andExpect(jsonPath("$.code").value(200));
    // Creates the link to the other bank; the test later relies on it already existing when an
    // identical editlink is refused.
    post("/cloud/chanproapply/editlink", "{\"proNo\":\"" + chan.getChanCode() + "\",\"bankNo\":\"" + other + "\",\"bankName\":\"他行\"}")
        .andExpect(jsonPath("$.code").value(200));
    return chan;
  }

  ProApplybankLink link(ChanInfo chan) {
    // Expects at most one link for this provider and the other bank.
    return Ebean.find(ProApplybankLink.class).where().eq("proNo", chan.getChanCode()).eq("bankNo", other).findUnique();
  }

  @Test
  void providerIsDeclaredToTheOtherBank() throws Exception {
    admin = LoginSupport.admin(mvc);
    String key = ProviderFixture.key();
    bank = ProviderFixture.bank(key);
    other = ProviderFixture.bank(key + "t");
    otherCenter = ProviderFixture.center(other, "trade.weixin.jspay", "0.0030", null);
    // The other bank's channel is created first because the own-bank channel stores its id and
    // bank as the mapping target.
    center = ProviderFixture.center(bank, "trade.weixin.jspay", "0.0040", Ebean.find(DefrCenter.class, otherCenter));
    ChanInfo chan = provider(key, 1);
    String pro = "{\"proNo\":\"" + chan.getChanCode() + "\"";
    // This WeChat config is sent along with the declaration and checked below under
    // chanProWxConfig.
    post("/servicepro/addwxconfig", "{\"chanCode\":\"" + chan.getChanCode() + "\",\"subAppid\":\"wx" + key + "\",\"jsapiPath\":\"https://a.test/\","
        + "\"subscribeAppid\":\"wx\"}");
    // Without bankName the call fails validation, and data.bankName holds the field message.
    post("/cloud/chanproapply/editlink", pro + ",\"bankNo\":\"" + other + "\"}").andExpect(jsonPath("$.data.bankName").value("不能为空"));
    // provider() has already linked this pro/bank pair, so saving it again is refused.
    post("/cloud/chanproapply/editlink", pro + ",\"bankNo\":\"" + other + "\",\"bankName\":\"他行\"}")
        .andExpect(jsonPath("$.code").value(FailCoding.PRO_APPLY_LINK_SAVE_FAIL.code));
    post("/cloud/chanproapply/searchlist", pro + "}").andExpect(jsonPath("$.data[0].bankNo").value(other));

    post("/cloud/chanproapply/proapplybank", pro + ",\"bankNo\":\"" + other + "\"}").andExpect(jsonPath("$.data").value(true));
    ProApplybankLink link = link(chan);
    // applyState is 1 after the bank accepts; the refusal test expects 2.
    assertEquals(1, link.getApplyState().intValue());
    // Reads back what the stub stored under the bankProNo it issued for this link.
    JsonNode kept = BankService.provider(link.getBankProNo());
    assertEquals(other, kept.path("bankNo").asText());
    assertEquals(chan.getChanCode(), kept.path("entityInfo").path("orgNo").asText());
    assertEquals("wx" + key, kept.path("chanProWxConfig").path("subAppid").asText());
    assertEquals("trade.weixin", kept.path("bankActTemps").get(0).path("transId").asText());
    // The rate keeps the own-bank channel id, while the route below is translated to the mapped
    // channel.
    assertEquals(center, kept.path("chanRateInfos").get(0).path("centerId").asInt());
    JsonNode route = kept.path("defrCenterMchs").get(0);
    // ptCenterId and agencyCode now name the other bank's channel, and sourceCenterId keeps the id
    // of the local route row, which is the only DefrCenterMch for this merchant.
    assertEquals(otherCenter, route.path("ptCenterId").asInt());
    assertEquals(other, route.path("agencyCode").asText());
    assertEquals(Ebean.find(DefrCenterMch.class).where().eq("merchantId", chan.getChanCode()).findUnique().getId().intValue(),
        route.path("sourceCenterId").asInt());

    // An update needs id and orgId in the form; only shortName is checked at the bank afterwards.
    Map<String, Object> form = ProviderFixture.form(key, bank, 1, "13900000000");
    form.put("id", chan.getId());
    form.put("orgId", chan.getOrgId());
    form.put("shortName", "改");
    post("/servicepro/updateserviceprovider", form).andExpect(jsonPath("$.code").value(200));
    // Declaring to the same bank again reuses the bankProNo (checked next) and sends the updated
    // record.
    post("/cloud/chanproapply/proapplybank", pro + ",\"bankNo\":\"" + other + "\"}").andExpect(jsonPath("$.data").value(true));
    assertEquals(link.getBankProNo(), link(chan).getBankProNo());
    assertEquals("改", BankService.provider(link.getBankProNo()).path("chanInfo").path("shortName").asText());

    // An empty batch is rejected as a parameter error.
    post("/cloud/chanproapply/addlinkbatch", "[]").andExpect(jsonPath("$.code").value(FailCoding.PRO_APPLY_LINK_ADD_BATCH_PARAMS_ERROR.code));
    String item = pro + ",\"bankNo\":\"" + other + "\",\"bankName\":\"他行\"}";
    // Both items repeat the existing link, so the batch fails, and the next check shows the link
    // unchanged.
    post("/cloud/chanproapply/addlinkbatch", "[" + item + "," + item + "]").andExpect(jsonPath("$.code").value(FailCoding.PRO_APPLY_LINK_SAVE_FAIL.code));
    assertEquals(link.getBankProNo(), link(chan).getBankProNo());

    // The partner (settleStyle 0) uses the same banks and channels, since the fields are
    // unchanged; key+"p" keeps its name distinct.
    ChanInfo partner = provider(key + "p", 0);
    post("/cloud/chanproapply/proapplybank", "{\"proNo\":\"" + partner.getChanCode() + "\",\"bankNo\":\"" + other + "\"}")
        .andExpect(jsonPath("$.data").value(true));
    kept = BankService.provider(link(partner).getBankProNo());
    assertNotNull(kept);
    // For the partner, the declared route's merchantCode is the partner's own chan code.
    assertEquals(partner.getChanCode(), kept.path("defrCenterMchs").get(0).path("merchantCode").asText());
  }

  @Test
  void refusalOfTheBankServiceMarksTheLinkFailed() throws Exception {
    admin = LoginSupport.admin(mvc);
    String key = ProviderFixture.key();
    bank = ProviderFixture.bank(key);
    other = ProviderFixture.bank(key + "t");
    otherCenter = ProviderFixture.center(other, "trade.weixin.jspay", "0.0030", null);
    center = ProviderFixture.center(bank, "trade.weixin.jspay", "0.0040", Ebean.find(DefrCenter.class, otherCenter));
    ChanInfo chan = provider(key, 1);
    // Overwrites the stored bankProNo with one the bank service holds no provider for, so the stub
    // refuses the declaration.
    Ebean.createSqlUpdate("update pro_applybank_link set bank_pro_no = 'unknown' where pro_no = :p").setParameter("p", chan.getChanCode()).execute();
    post("/cloud/chanproapply/proapplybank", "{\"proNo\":\"" + chan.getChanCode() + "\",\"bankNo\":\"" + other + "\"}")
        .andExpect(jsonPath("$.code").value(404));
    // A refusal leaves applyState 2 rather than 1.
    assertEquals(2, link(chan).getApplyState().intValue());
  }
}
