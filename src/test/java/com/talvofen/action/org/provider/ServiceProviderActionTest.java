/*
 * Covers the admin endpoints for a provider end to end: keeping and updating its record,
 * settlement accounts and rates, then examination and login as the user the approval creates.
 * Accounts and rates exist before the approval, and afterwards the weixin rate is found linked to
 * the weixin account. Editing an account after approval puts examState back to 0. A second test
 * covers the WeChat config and operating settings, read back both through Ebean and through the
 * query endpoints.
 */
package com.talvofen.action.org.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanProWxConfig;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.domain.systems.SystemUserRoleRef;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import stubs.Main;

/** 运营平台的服务商：资料、结算账户、费率、审核与通知、微信配置、运营参数 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class ServiceProviderActionTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    Main.start();
  }

  MockHttpSession admin;

  ResultActions post(String route, Object body) throws Exception {
    return mvc.perform(LoginSupport.postJson(admin, route, body));
  }

  @Test
  void providerIsKeptExaminedAndLogsIn() throws Exception {
    admin = LoginSupport.admin(mvc);
    // The phone is "139" plus the key's last 8 characters, which are digits from nanoTime, giving
    // 11 digits.
    String key = ProviderFixture.key(), phone = "139" + key.substring(key.length() - 8), bank = ProviderFixture.bank(key);
    int wx = ProviderFixture.center(bank, "trade.weixin.native", "0.0038", null);
    int ali = ProviderFixture.center(bank, "trade.alipay.native", "0.0055", null);
    Map<String, Object> form = ProviderFixture.form(key, bank, 1, phone);
    form.remove("shortName");
    // Without shortName the call fails validation with a field message.
    post("/servicepro/addserviceprovider", form).andExpect(jsonPath("$.data.shortName").value("不能为空"));
    form.put("shortName", "甲");
    ChanInfo chan = ProviderFixture.provider(mvc, admin, form);
    // The entity row is keyed by the provider's orgId, and its orgNo is the chan code.
    EntityInfo entity = Ebean.find(EntityInfo.class, chan.getOrgId());
    assertEquals("5", entity.getOrgType());
    assertEquals(chan.getChanCode(), entity.getOrgNo());
    // Posting the same form again is refused on the name.
    post("/servicepro/addserviceprovider", form).andExpect(jsonPath("$.code").value(FailCoding.SERVICE_PROVIDER_NAME_EXIST.code));
    // An update needs the provider's id and orgId in the form.
    form.put("id", chan.getId());
    form.put("orgId", chan.getOrgId());
    form.put("address", "深南大道2号");
    post("/servicepro/updateserviceprovider", form).andExpect(jsonPath("$.code").value(200));
    assertEquals("深南大道2号", Ebean.find(EntityInfo.class, chan.getOrgId()).getAddress());
    // settleStyle cannot change once the provider exists.
    form.put("settleStyle", 0);
    post("/servicepro/updateserviceprovider", form).andExpect(jsonPath("$.code").value(FailCoding.SERVICE_PROVIDER_SETTLESTYLE_NOT_UPDATE.code));

    ProviderFixture.accounts(mvc, admin, chan, "trade.weixin", "trade.alipay");

    ProviderFixture.rate(mvc, admin, chan, "trade.weixin.native", wx);
    ProviderFixture.rate(mvc, admin, chan, "trade.alipay.native", ali);
    // A second rate for trade.weixin.native repeats the transId and is refused.
    post("/servicepro/addChanRateInfo", "{\"orgId\":" + chan.getOrgId() + ",\"chanNo\":\"" + chan.getChanCode() + "\",\"transId\":\"trade.weixin.native\","
        + "\"bankNo\":\"" + bank + "\",\"centerId\":" + wx + ",\"chanShareRule\":1,\"categoryType\":1,\"settleCycle\":1,\"combindId\":0}")
        .andExpect(jsonPath("$.code").value(FailCoding.CHAN_RATE_TRANSID_REPEAT.code));
    ChanRateInfo rate = Ebean.find(ChanRateInfo.class).where().eq("chanNo", chan.getChanCode()).eq("transId", "trade.weixin.native").findUnique();
    // The update carries a providerNo and returns it.
    post("/servicepro/updateChanRateInfo", "{\"id\":" + rate.getId() + ",\"orgId\":" + chan.getOrgId() + ",\"chanNo\":\"" + chan.getChanCode()
        + "\",\"transId\":\"trade.weixin.native\",\"transType\":\"扫码\",\"centerId\":" + wx + ",\"centerName\":\"通道\",\"bankNo\":\"" + bank
        + "\",\"settleRate\":0.0038,\"providerNo\":\"P" + key + "\"}").andExpect(jsonPath("$.data.providerNo").value("P" + key));
    // The result maps each transId to its channel's settle rate; the alipay channel was made with
    // 0.0055.
    post("/servicepro/getChanSettleRate", "{\"chanCode\":\"" + chan.getChanCode() + "\"}")
        .andExpect(jsonPath("$.data['trade.alipay.native']").value(0.0055));

    // The provider is rejected first with examState 2, then approved through the fixture, so the
    // exam log holds two entries.
    post("/servicepro/examine", "{\"id\":" + chan.getId() + ",\"examState\":2,\"examIllu\":\"资料不全\"}").andExpect(jsonPath("$.code").value(200));
    ProviderFixture.examine(mvc, admin, chan);
    List<BankAct> bankActs = Ebean.find(BankAct.class).where().eq("orgId", chan.getOrgId()).findList();
    // One account per transId prefix: trade.weixin and trade.alipay.
    assertEquals(2, bankActs.size());
    rate = Ebean.find(ChanRateInfo.class, rate.getId());
    // After approval, the weixin native rate's pcmAccountId is the trade.weixin account.
    assertEquals(bankActs.stream().filter(a -> a.getTransId().equals("trade.weixin")).findFirst().get().getAcntId(), rate.getPcmAccountId());
    // The provider's login name is chanCode@chanCode.
    String user = chan.getChanCode() + "@" + chan.getChanCode();
    Integer userId = Ebean.find(SystemUserInfo.class).where().eq("userName", user).findUnique().getId();
    assertEquals(1, Ebean.find(SystemUserRoleRef.class).where().eq("subUserId", userId).eq("roleId", 8).eq("appId", "provider_cloud").findCount());
    // Logs in with the SMS password LoginSupport gives for index 1 of this phone; after
    // sendmsgandemail it uses index 2.
    LoginSupport.login(mvc, user, LoginSupport.smsPassword(phone, 1), "provider_cloud");
    post("/servicepro/sendmsgandemail", "{\"id\":" + chan.getId() + "}").andExpect(jsonPath("$.data").value(true));
    LoginSupport.login(mvc, user, LoginSupport.smsPassword(phone, 2), "provider_cloud");
    // The first entry is the approval, the later of the two examinations.
    post("/servicepro/getexamloglist", "{\"orgId\":" + chan.getOrgId() + "}").andExpect(jsonPath("$.data[0].examineStatus").value("审核通过"));

    BankActTemp act = Ebean.find(BankActTemp.class).where().eq("orgId", chan.getOrgId()).eq("transId", "trade.weixin").findUnique();
    // The update body ends at an open transId value, which each call completes.
    String update = "{\"acntId\":" + act.getAcntId() + ",\"bankActId\":" + act.getBankActId() + ",\"orgId\":" + chan.getOrgId() + ",\"type\":\"1\","
        + "\"name\":\"n\",\"bankCode\":\"102\",\"bankName\":\"工商银行\",\"bankCardno\":\"" + key + "\",\"subbranchName\":\"福田\","
        + "\"subbranchCode\":\"1\",\"cardType\":1,\"transId\":\"";
    // Moving the weixin account to trade.alipay clashes with the provider's existing alipay
    // account.
    post("/servicepro/updateBankAct", update + "trade.alipay\"}").andExpect(jsonPath("$.code").value(FailCoding.BANK_ACT_REPEAT_TRANSID_EXIST.code));
    post("/servicepro/updateBankAct", update + "trade.weixin\"}").andExpect(jsonPath("$.data.bankCardno").value(key));
    // Editing an account after approval resets examState to 0.
    assertEquals(0, Ebean.find(ChanInfo.class, chan.getId()).getExamState().intValue());

    // Deleting the weixin rate leaves only the alipay rate, hence a length of 1.
    post("/servicepro/delChanRateInfo", "{\"id\":" + rate.getId() + "}").andExpect(jsonPath("$.code").value(200));
    post("/servicepro/getChanRateList", "{\"orgId\":" + chan.getOrgId() + "}").andExpect(jsonPath("$.data.length()").value(1));
    // The search finds the provider by its name, which is the key.
    post("/servicepro/search/page", "{\"name\":\"" + key + "\"}").andExpect(jsonPath("$.data.innerData[0].chanCode").value(chan.getChanCode()));
  }

  @Test
  void wechatConfigAndOperatingFlags() throws Exception {
    admin = LoginSupport.admin(mvc);
    String key = ProviderFixture.key();
    ChanInfo chan = ProviderFixture.provider(mvc, admin, ProviderFixture.form(key, ProviderFixture.bank(key), 1, "13900000000"));
    String code = "{\"chanCode\":\"" + chan.getChanCode() + "\"";
    // This jsapiPath value is refused with the path error.
    post("/servicepro/addwxconfig", code + ",\"subAppid\":\"wx1\",\"jsapiPath\":\"1|2|3|4|5|6\",\"subscribeAppid\":\"wx2\"}")
        .andExpect(jsonPath("$.code").value(FailCoding.SERVICE_PROVIDER_WXCONFIG_PATH_ERROR.code));
    // The first add is not checked here; the duplicate refusal next shows it was saved.
    post("/servicepro/addwxconfig", code + ",\"subAppid\":\"wx1\",\"jsapiPath\":\"https://a.test/\",\"subscribeAppid\":\"wx2\"}");
    post("/servicepro/addwxconfig", code + ",\"subAppid\":\"wx1\",\"jsapiPath\":\"https://a.test/\",\"subscribeAppid\":\"wx2\"}")
        .andExpect(jsonPath("$.code").value(FailCoding.SERVICE_PROVIDER_WXCONFIG_EXIT.code));
    Integer id = Ebean.find(ChanProWxConfig.class).where().eq("chanCode", chan.getChanCode()).findUnique().getId();
    post("/servicepro/updatewxconfig", code + ",\"id\":" + id + ",\"subAppid\":\"wx3\",\"jsapiPath\":\"https://b.test/\",\"subscribeAppid\":\"wx2\"}");
    post("/servicepro/querywxconfig", code + "}").andExpect(jsonPath("$.data.subAppid").value("wx3"));

    // The limit starts at 0 for a new provider.
    post("/cloud/servicepro/searchtotalfeelimit", code + "}").andExpect(jsonPath("$.data.totalFeeLimit").value(0));
    post("/cloud/servicepro/updatetotalfeelimit", code + ",\"totalFeeLimit\":12345.67}").andExpect(jsonPath("$.data").value(true));
    post("/servicepro/editchanproexamstyle", code + ",\"examStyle\":1}");
    post("/cloud/servicepro/updateusepolling", code + ",\"usePolling\":1}");
    ChanInfo saved = Ebean.find(ChanInfo.class, chan.getId());
    // 12345.67 is stored as 1234567, that is, the limit is kept as the amount times 100.
    assertEquals(1234567L, saved.getTotalFeeLimit().longValue());
    assertEquals(1, saved.getExamStyle().intValue());
    assertEquals(1, saved.getUsePolling().intValue());
    // The settings saved above without checks are read back through their query endpoints as well.
    post("/servicepro/getchanproexamstyle", code + "}").andExpect(jsonPath("$.data.examStyle").value(1));
    post("/cloud/servicepro/getusepolling", code + "}").andExpect(jsonPath("$.data.usePolling").value(1));
  }
}
