/*
 * Exercises the route endpoints for a provider: add, search, update, enable/disable, batch replace
 * and delete. declared() registers a provider and one route at the bank service over HTTP, then
 * stores the matching local link. Once that link exists, a delete is sent to the bank before the
 * local row is removed. When the bank service refuses the deletion, the local route is expected to
 * stay.
 */
package com.talvofen.action.org.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.airb.http.core.Http;
import com.avaje.ebean.Ebean;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ProApplybankLink;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.supports.lib.Json;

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

/** 服务商路由（defr_center_mch）：新增、修改、启停、批量替换、删除（已报件的先经银行服务删除） */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class ChanProCenterMchActionTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    Main.start();
  }

  MockHttpSession admin;

  /**
   * Posts a JSON string under the admin session that each test sets first.
   */
  ResultActions post(String route, String body) throws Exception {
    return mvc.perform(LoginSupport.postJson(admin, route, body));
  }

  /** 已在银行服务登记、带一条 transId 路由的报件关系 */
  static void declared(ChanInfo chan, String bankNo, String transId) {
    // Calls the bank service directly at the configured http.service.url instead of going through
    // the declare endpoint.
    Http http = Http.custom().url(ConfigManager.getStr("http.service.url")).build();
    JsonNode saved = http.post("/bank/saveProvider", Json.parse("{\"bankNo\":\"" + bankNo + "\",\"chanInfo\":{\"chanCode\":\""
        + chan.getChanCode() + "\"},\"entityInfo\":{}}"), JsonNode.class).left.get();
    // The bankProNo issued by saveProvider identifies this provider in every later bank call.
    String no = saved.path("bankProNo").asText();
    // Registers a single route carrying only the transId, so the later deletion can be checked by
    // this list becoming empty.
    http.post("/bank/setProviderTransType", Json.parse("{\"bankNo\":\"" + bankNo + "\",\"bankProNo\":\"" + no + "\","
        + "\"defrCenterMchs\":[{\"transId\":\"" + transId + "\"}]}"), JsonNode.class);
    // Saving the link locally makes the provider count as declared for the route endpoints.
    ProApplybankLink link = new ProApplybankLink();
    link.setProNo(chan.getChanCode());
    link.setBankNo(bankNo);
    link.setBankProNo(no);
    link.save();
  }

  @Test
  void routesOfAProviderAreKeptAndDeletedAtTheBankFirst() throws Exception {
    admin = LoginSupport.admin(mvc);
    String key = ProviderFixture.key(), bank = ProviderFixture.bank(key), other = ProviderFixture.bank(key + "t");
    int wx = ProviderFixture.center(bank, "trade.weixin.native", "0.0038", null);
    int ali = ProviderFixture.center(bank, "trade.alipay.native", "0.0055", null);
    ChanInfo chan = ProviderFixture.provider(mvc, admin, ProviderFixture.form(key, bank, 1, "13900000000"));
    ProviderFixture.accounts(mvc, admin, chan, "trade.weixin", "trade.alipay");
    ProviderFixture.rate(mvc, admin, chan, "trade.weixin.native", wx);
    ProviderFixture.examine(mvc, admin, chan);
    // The shared prefix ends at "transId": so each use appends the quoted transId and the
    // remaining fields.
    String route = "{\"merchantId\":" + chan.getChanCode() + ",\"agencyCode\":\"" + bank + "\",\"transType\":\"扫码\",\"used\":1,\"transId\":";
    String wxRoute = route + "\"trade.weixin.native\",\"ptCenterId\":" + wx;

    // Without providerNo this weixin route is refused.
    post("/cloud/procentermch/addcentermch", wxRoute + "}").andExpect(jsonPath("$.code").value(FailCoding.CHAN_PRO_CENTER_MCH_PROVIDER_NOT_NULL.code));
    // The weixin account, found by the prefix trade.weixin of the route's trade.weixin.native.
    Integer act = Ebean.find(BankAct.class).where().eq("orgId", chan.getOrgId()).eq("transId", "trade.weixin").findUnique().getAcntId();
    // The saved route takes that account as pcmAccountId, gets applyState 2, and copies
    // merchantCode from merchantId.
    post("/cloud/procentermch/addcentermch", wxRoute + ",\"providerNo\":\"WX1\"}").andExpect(jsonPath("$.data.pcmAccountId").value(act))
        .andExpect(jsonPath("$.data.applyState").value(2)).andExpect(jsonPath("$.data.merchantCode").value(chan.getChanCode()));
    // Adding the same route again is refused.
    post("/cloud/procentermch/addcentermch", wxRoute + ",\"providerNo\":\"WX1\"}").andExpect(jsonPath("$.code").value(FailCoding.CHAN_PRO_CENTER_MCH_FAIL.code));
    // ptCenterName is the channel name, which ProviderFixture.center builds as bank number plus
    // transId.
    post("/cloud/procentermch/search", "{\"merchantId\":" + chan.getChanCode() + "}")
        .andExpect(jsonPath("$.data[0].ptCenterName").value(bank + "trade.weixin.native"));
    Integer id = Ebean.find(DefrCenterMch.class).where().eq("merchantId", chan.getChanCode()).findUnique().getId();
    post("/cloud/procentermch/updatecentermch", wxRoute + ",\"id\":" + id + ",\"providerNo\":\"WX2\"}").andExpect(jsonPath("$.data.providerNo").value("WX2"));
    // Replacing the bank number, which the route carries as agencyCode, with the other bank makes
    // the update fail.
    post("/cloud/procentermch/updatecentermch", wxRoute.replace(bank, other) + ",\"id\":" + id + ",\"providerNo\":\"WX2\"}")
        .andExpect(jsonPath("$.code").value(FailCoding.CHAN_PRO_CENTER_MCH_UPDATE_FAIL.code));
    // Switching the route off with used 0 sets applyState 3.
    post("/cloud/procentermch/updatestate", "{\"id\":" + id + ",\"used\":0}").andExpect(jsonPath("$.data").value(true));
    assertEquals(3, Ebean.find(DefrCenterMch.class, id).getApplyState().intValue());

    // The batch replaces the merchant's routes: the old row is gone, and a weixin route plus an
    // alipay route, the latter without providerNo, take its place.
    post("/cloud/procentermch/addcentermchbatch", "[" + wxRoute + ",\"providerNo\":\"WX3\"}," + route + "\"trade.alipay.native\",\"ptCenterId\":"
        + ali + "}]").andExpect(jsonPath("$.data").value(true));
    assertEquals(0, Ebean.find(DefrCenterMch.class).where().eq("id", id).findCount());
    DefrCenterMch alipay = Ebean.find(DefrCenterMch.class).where().eq("merchantId", chan.getChanCode()).eq("transId", "trade.alipay.native").findUnique();

    // Declares the provider to the other bank with only the alipay route.
    declared(chan, other, "trade.alipay.native");
    // The only link for this provider, the one declared() saved.
    String no = Ebean.find(ProApplybankLink.class).where().eq("proNo", chan.getChanCode()).findUnique().getBankProNo();
    String del = "{\"id\":" + alipay.getId() + ",\"merchantId\":" + chan.getChanCode();
    // A delete needs transId, which names the route at the bank.
    post("/cloud/procentermch/delcentermch", del + "}").andExpect(jsonPath("$.data.transId").value("不能为空"));
    post("/cloud/procentermch/delcentermch", del + ",\"transId\":\"trade.alipay.native\"}").andExpect(jsonPath("$.data").value(true));
    // The bank's route list is now empty, and the one local row left is the weixin route.
    assertEquals(0, BankService.provider(no).path("defrCenterMchs").size());
    assertEquals(1, Ebean.find(DefrCenterMch.class).where().eq("merchantId", chan.getChanCode()).findCount());
  }

  @Test
  void routeStaysWhenTheBankServiceRefusesTheDeletion() throws Exception {
    admin = LoginSupport.admin(mvc);
    String key = ProviderFixture.key(), bank = ProviderFixture.bank(key);
    ChanInfo chan = ProviderFixture.provider(mvc, admin, ProviderFixture.form(key, bank, 1, "13900000000"));
    ProviderFixture.accounts(mvc, admin, chan, "trade.alipay");
    // Unlike the weixin route above, this alipay route is accepted without providerNo.
    post("/cloud/procentermch/addcentermch", "{\"merchantId\":" + chan.getChanCode() + ",\"agencyCode\":\"" + bank + "\",\"transType\":\"扫码\","
        + "\"used\":1,\"transId\":\"trade.alipay.native\",\"ptCenterId\":1}").andExpect(jsonPath("$.code").value(200));
    // A link whose bankProNo the bank service does not know, so the delete call comes back as 404.
    ProApplybankLink link = new ProApplybankLink();
    link.setProNo(chan.getChanCode());
    link.setBankNo(bank);
    link.setBankProNo("unknown");
    link.save();
    Integer id = Ebean.find(DefrCenterMch.class).where().eq("merchantId", chan.getChanCode()).findUnique().getId();
    post("/cloud/procentermch/delcentermch", "{\"id\":" + id + ",\"merchantId\":" + chan.getChanCode() + ",\"transId\":\"trade.alipay.native\"}")
        .andExpect(jsonPath("$.code").value(404));
    // The local row survives, so the local delete follows only a bank deletion that succeeds.
    assertEquals(1, Ebean.find(DefrCenterMch.class).where().eq("id", id).findCount());
  }
}
