/*
 * Tests merchant onboarding through the channel stubs started once by `Main.start`, for Alipay,
 * WeChat, QQ, JD and the ZX bank WeChat route, plus WeChat account configuration, the Alipay level
 * query and the trade-permission switch. Each test builds a `Mch` fixture: an approved merchant
 * with its entity, settlement account and category, then `center` adds a payment center, its
 * `TransType`, a gateway cert and one pending pay type. `apply` turns that pay type into the
 * request body. After the call, the tests read back the pay type's `ally` and `applyState` (2 on
 * success, 3 on refusal), the report log, and what the stub recorded. `config` merges single
 * entries into JSON-map system parameters that the JD route reads.
 */
package com.talvofen.action.org.mch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanProWxConfig;
import com.talvofen.domain.dealer.DealerCategory;
import com.talvofen.domain.dealer.DealerCategoryJd;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.dealer.DealerReportLog;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.domain.payment.GatewayCert;
import com.talvofen.domain.payment.TransType;
import com.talvofen.domain.systems.SystemGlobalConfig;
import com.talvofen.supports.lib.Json;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

import stubs.AlipayIndirect;
import stubs.JdpayMerchant;
import stubs.Main;
import stubs.PayGateway;
import stubs.QqpaySubMch;
import stubs.WeixinSubMch;
import stubs.ZxhzMerchant;

/** 商户进件 /apply/mchapply、/mchmanager/mchapply 经各通道进件替身；微信公众号配置、支付宝间连等级、支付权限验证 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class MchChannelApplyTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    Main.start();
  }

  /** 一个已审核商户（实体、结算账户、行业类别）及其在某支付中心的一个待进件支付类型 */
  static class Mch {
    /**
     * One key per fixture, reused as org number, merchant number, category, channel code, cert id
     * and merchant code, so every row it creates can be found again by it.
     */
    final String key = "j7s" + System.nanoTime();
    final EntityInfo entity = new EntityInfo();
    final DealerInfo info = new DealerInfo();
    DefrCenter center;
    DefrCenterMch centerMch;

    Mch(String bankNo) {
      entity.setOrgNo(key);
      entity.setOrgName(key);
      // The category type equals the key so it matches the `DealerCategory` saved below with
      // category number `key`.
      entity.setCategoryType(key);
      entity.setLinkman("联系人" + key);
      entity.setPhone("13800000000");
      entity.setEmail(key + "@test.local");
      entity.setOperatorIdno("440300199001010011");
      entity.setComAddress("深圳市南山区" + key);
      entity.save();
      info.setMerchantNo(key);
      info.setName("商户" + key);
      info.setShortName("简称" + key);
      info.setCustomerPhone("0755-1234567");
      info.setCategoryType(key);
      info.setOrgId(entity.getId());
      info.setOrgNo(key);
      info.setBankNo(bankNo);
      info.setChanNo(key);
      // Already examined, with trade permission off, so the WeChat and trade-auth tests can watch
      // `tradeAuth` change from 0 to 1.
      info.setExamState(1);
      info.setTradeAuth(0);
      info.save();
      BankAct act = new BankAct();
      act.setOrgId(entity.getId());
      act.setType("1");
      act.setName("结算户" + key);
      act.setBankCardno("6222" + key);
      act.setBankCode("102");
      act.setBankName("工商银行");
      act.setSubbranchName("深圳分行");
      // The account serves both `trade.alipay` and `trade.weixin`, so the same fixture fits every
      // channel test.
      act.setTransId("trade.alipay,trade.weixin");
      act.save();
      DealerCategory category = new DealerCategory();
      category.setCategoryNo(key);
      category.setName("餐饮");
      category.setAlipayTypeno("2015050700000000");
      category.save();
    }

    /** 支付中心（TransType 主键即中心 id）与商户在该中心的支付类型（待进件） */
    Mch center(String transId, String companion, String tradeChan, String providerNo) {
      do { // a TransType saved without its DefrCenter may already hold the next id
        center = new DefrCenter();
        center.setName("中心" + key);
        center.setBankNo(info.getBankNo());
        center.setTradeType(1);
        center.save();
      } while (Ebean.find(TransType.class, center.getId()) != null);
      TransType type = new TransType();
      // Keyed by the center id, which lets the Alipay test read the companion back with
      // `Ebean.find(TransType.class, center.getId())`.
      type.setCenterId(center.getId());
      type.setBankNo(info.getBankNo());
      type.setTransId(transId);
      type.setTransType(transId);
      // The companion is the channel-side merchant or partner number, such as the Alipay PID or
      // the QQ `mch_id` that the stubs are expected to echo.
      type.setCompanion(companion);
      type.setTradeChan(tradeChan);
      type.setAppid("wx" + key);
      type.setSignkey("key" + key);
      type.save();
      GatewayCert cert = new GatewayCert();
      // The cert id is the fixture key, and its third-party merchant number is the same companion
      // as the `TransType`.
      cert.setId(key);
      cert.setThridMerchantNo(companion);
      cert.setCertContent("cert" + key);
      cert.save();
      return payType(transId, providerNo);
    }

    /**
     * Can be called again to add a second pay type under the same center; `centerMch` is then
     * replaced, so a caller who needs the earlier row must keep it, as the QQ test does.
     */
    Mch payType(String transId, String providerNo) {
      centerMch = new DefrCenterMch();
      centerMch.setMerchantId(info.getId());
      centerMch.setMerchantCode(key);
      centerMch.setTransId(transId);
      centerMch.setTransType(transId);
      centerMch.setPtCenterId(center.getId());
      centerMch.setAgencyCode(info.getBankNo());
      centerMch.setProviderNo(providerNo);
      centerMch.setUsed(1);
      // State 0 marks the pay type as not yet applied; the tests expect 2 after a successful apply
      // and 3 after a channel refusal.
      centerMch.setApplyState(0);
      centerMch.save();
      return this;
    }

    /**
     * The bank number goes in as `agencyCode`; the Alipay test renames this key to show the field
     * is required.
     */
    String apply() {
      return "{\"id\":" + centerMch.getId() + ",\"merchantId\":" + info.getId() + ",\"agencyCode\":\"" + info.getBankNo()
          + "\",\"ptCenterId\":" + center.getId() + "}";
    }

    DefrCenterMch reload() {
      return Ebean.find(DefrCenterMch.class, centerMch.getId());
    }

    DealerReportLog log(String providerNo) {
      // `findUnique` allows at most one log per merchant and provider number, which is how the QQ
      // test shows a single report.
      return Ebean.find(DealerReportLog.class).where().eq("mchNo", key).eq("chanProviderNo", providerNo).findUnique();
    }
  }

  @Test
  void alipayApplyRegistersMerchantAndLevelIsRead() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    // Alipay uses a PID-style companion and no provider number.
    Mch mch = new Mch("j7sBANK").center("trade.alipay.native", "2088PID" + System.nanoTime(), "ALIPAY", null);
    String pid = Ebean.find(TransType.class, mch.center.getId()).getCompanion();
    mvc.perform(LoginSupport.postJson(admin, "/apply/mchapply", mch.apply())).andExpect(jsonPath("$.data").value(true));
    // `ally` is the merchant id the channel assigns and the service stores on the pay type.
    String ally = mch.reload().getAlly();
    assertEquals(2, mch.reload().getApplyState().intValue());
    // The Alipay stub is expected to hold the merchant under that id, with `external_id` set to
    // our merchant number and `source` set to the PID.
    assertEquals(mch.key, AlipayIndirect.merchant(ally).path("external_id").asText());
    assertEquals(pid, AlipayIndirect.merchant(ally).path("source").asText());
    assertEquals(ally, mch.log(pid).getMchIdenCode());

    // The level query is expected to store `INDIRECT_LEVEL_M3` from the stub on the merchant
    // record.
    mvc.perform(LoginSupport.postJson(admin, "/mchmanager/getalipaymchlive", "{\"id\":" + mch.info.getId() + "}"))
        .andExpect(jsonPath("$.data").value(true));
    assertEquals("INDIRECT_LEVEL_M3", Ebean.find(DealerInfo.class, mch.info.getId()).getAlipayMchLive());
    // With `agencyCode` renamed, the required field is missing, and the error data is expected to
    // name `agencyCode`.
    mvc.perform(LoginSupport.postJson(admin, "/apply/mchapply", mch.apply().replace("agencyCode", "bankNo")))
        .andExpect(jsonPath("$.data.agencyCode").exists());
  }

  @Test
  void weixinApplyVerifiesTradeAuthAndKeepsDevConfig() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    // The provider number (`CH…`) is expected to reach the WeChat stub as `channel_id`.
    Mch mch = new Mch("j7sBANK").center("trade.weixin.jspay", "WXMCH" + System.nanoTime(), "WXPAY", "CH" + System.nanoTime());
    mvc.perform(LoginSupport.postJson(admin, "/apply/mchapply", mch.apply())).andExpect(jsonPath("$.data").value(true));
    String ally = mch.reload().getAlly();
    assertEquals(mch.key, WeixinSubMch.subMch(ally).data.get("merchant_remark"));
    assertEquals(mch.centerMch.getProviderNo(), WeixinSubMch.subMch(ally).data.get("channel_id"));
    // A successful WeChat apply is expected to turn trade permission on and have the pay gateway
    // stub record this merchant as its latest verification.
    assertEquals(1, Ebean.find(DealerInfo.class, mch.info.getId()).getTradeAuth().intValue());
    assertEquals(mch.key, PayGateway.verifiedMchs().get(PayGateway.verifiedMchs().size() - 1));

    // One authorisation path, one sub-appid and one subscribe appid, which the search below
    // returns as lists.
    String config = "{\"mchId\":" + mch.info.getId() + ",\"jsapiPath\":\"https://" + mch.key + ".test/pay/\",\"subAppid\":\"wxsub"
        + mch.key + "\",\"subscribeAppid\":\"wxsubscribe" + mch.key + "\"}";
    mvc.perform(LoginSupport.postJson(admin, "/mchmanager/accountconfig", config)).andExpect(jsonPath("$.code").value(200));
    // A path that is not https is rejected, and the message contains "授权目录格式错误".
    mvc.perform(LoginSupport.postJson(admin, "/mchmanager/accountconfig", "{\"mchId\":" + mch.info.getId() + ",\"jsapiPath\":\"ftp://x\"}"))
        .andExpect(jsonPath("$.message").value(org.hamcrest.Matchers.containsString("授权目录格式错误")));
    mvc.perform(LoginSupport.postJson(admin, "/mchmanager/searchaccountconfig", "{\"mchId\":" + mch.info.getId() + "}"))
        .andExpect(jsonPath("$.data[0].ally").value(ally))
        .andExpect(jsonPath("$.data[0].jsapiPathList[0]").value("https://" + mch.key + ".test/pay/"))
        .andExpect(jsonPath("$.data[0].subAppidList[0].subAppid").value("wxsub" + mch.key))
        .andExpect(jsonPath("$.data[0].subscribeAppid").value("wxsubscribe" + mch.key));
  }

  @Test
  void qqApplyOfTwoPayTypesReportsMerchantOnce() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    String companion = "QQMCH" + System.nanoTime();
    // Two QQ pay types under one center; `first` keeps the native one, because `payType`
    // overwrites `centerMch` with the micropay row.
    Mch mch = new Mch("j7sBANK").center("trade.qqpay.native", companion, "QQPAY", null);
    DefrCenterMch first = mch.centerMch;
    mch.payType("trade.qqpay.micropay", null);
    // Applying the second pay type is expected to give both pay types the same `ally`, which means
    // one merchant registration is reused.
    mvc.perform(LoginSupport.postJson(admin, "/mchmanager/mchapply", mch.apply())).andExpect(jsonPath("$.data").value(true));
    String ally = Ebean.find(DefrCenterMch.class, first.getId()).getAlly();
    assertEquals(ally, mch.reload().getAlly());
    assertEquals(2, mch.reload().getApplyState().intValue());
    assertEquals(companion, QqpaySubMch.subMch(ally).get("mch_id"));
    assertEquals(ally, mch.log(companion).getMchIdenCode());
  }

  @Test
  void jdApplyRegistersMerchantWithAgentKey() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    String mchNo9 = "777000001";
    // The JD key and flag are stored under the nine-digit agent number, and the companion below
    // starts with those same nine digits.
    config("JD_MCHSYNC_CONFIG", mchNo9, "jdkey");
    config("JD_MCHSYNC_FLAG_CONFIG", mchNo9, "1");
    Mch mch = new Mch("j7sBANK").center("trade.jdpay.native", mchNo9 + "001", "JDPAY", null);
    // The JD category maps our category number to `JD<key>`, which the stub is expected to receive
    // as `category`.
    DealerCategoryJd jd = new DealerCategoryJd();
    jd.setCategoryNo(mch.key);
    jd.setTypeNo("JD" + mch.key);
    jd.save();
    // The channel row matches the merchant's channel code `key` and supplies `channel_name`.
    ChanInfo chan = new ChanInfo();
    chan.setChanCode(mch.key);
    chan.setName("服务商" + mch.key);
    chan.setChanType("1");
    chan.save();
    mvc.perform(LoginSupport.postJson(admin, "/apply/mchapply", mch.apply())).andExpect(jsonPath("$.data").value(true));
    Map<String, String> held = JdpayMerchant.merchant(mchNo9, mch.key);
    assertEquals(held.get("merchant_no"), mch.reload().getAlly());
    assertEquals("JD" + mch.key, held.get("category"));
    assertEquals("服务商" + mch.key, held.get("channel_name"));
    assertEquals("1", held.get("online_flag"));
  }

  @Test
  void zxApplySettlesWeixinSubMerchantWithProviderConfig() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    // Bank number `20000` with trade channel `ZXBANK_WX` takes the ZX route, which needs a WeChat
    // config for the merchant's channel.
    Mch mch = new Mch("20000").center("trade.weixin.jspay", "ZXMCH" + System.nanoTime(), "ZXBANK_WX", null);
    ChanInfo chan = new ChanInfo();
    chan.setChanCode(mch.key);
    chan.setChanType("1");
    chan.save();
    // Until a `ChanProWxConfig` exists for the channel, the apply fails with
    // `MCH_ZXHZ_WXCONFIG_NO_EXIT`.
    mvc.perform(LoginSupport.postJson(admin, "/apply/mchapply", mch.apply()))
        .andExpect(jsonPath("$.code").value(FailCoding.MCH_ZXHZ_WXCONFIG_NO_EXIT.code));
    ChanProWxConfig wx = new ChanProWxConfig();
    wx.setChanCode(mch.key);
    wx.setSubAppid("wxzx" + mch.key);
    wx.setJsapiPath("https://zx.test/");
    wx.save();
    mvc.perform(LoginSupport.postJson(admin, "/apply/mchapply", mch.apply())).andExpect(jsonPath("$.data").value(true));
    Map<String, String> held = ZxhzMerchant.merchant(mch.key, mch.key, "trade.weixin.jspay");
    // On this route the channel's sub-merchant id is stored in `subAlly`, and the account number
    // sent is the fixture's `6222<key>` card.
    assertEquals(held.get("sub_mch_id"), mch.reload().getSubAlly());
    assertEquals("wxzx" + mch.key, held.get("sub_appid"));
    assertEquals("6222" + mch.key, held.get("acct_no"));
    assertNotNull(mch.log(mch.key));
  }

  @Test
  void channelRefusalLeavesPayTypeFailed() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    Mch mch = new Mch("j7sBANK").center("trade.weixin.native", "WXMCH" + System.nanoTime(), "WXPAY", "CH" + System.nanoTime());
    // With the customer phone cleared, the WeChat stub refuses the merchant, and its message
    // naming `service_phone` is passed back.
    mch.info.setCustomerPhone(null);
    mch.info.update();
    mvc.perform(LoginSupport.postJson(admin, "/apply/mchapply", mch.apply()))
        .andExpect(jsonPath("$.code").value(FailCoding.APPLY_STATE_ERROR.code))
        .andExpect(jsonPath("$.message").value(org.hamcrest.Matchers.containsString("service_phone")));
    // A refusal leaves the pay type in state 3 with no `ally`.
    assertEquals(3, mch.reload().getApplyState().intValue());
    assertTrue(mch.reload().getAlly() == null);
  }

  @Test
  void changeTradeAuthPassesGatewayVerify() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    Mch mch = new Mch("j7sBANK").center("trade.weixin.native", "WXMCH" + System.nanoTime(), "WXPAY", null);
    // The pay type is marked as already applied (an `ally` and state 2) without going through a
    // channel.
    mch.centerMch.setAlly("1234" + System.nanoTime() % 100000);
    mch.centerMch.setApplyState(2);
    mch.centerMch.update();
    mvc.perform(LoginSupport.postJson(admin, "/mchmanager/changetradeauth", "{\"id\":" + mch.info.getId() + "}"))
        .andExpect(jsonPath("$.data.tradeAuth").value(1));
    assertEquals(1, Ebean.find(DealerInfo.class, mch.info.getId()).getTradeAuth().intValue());
    assertEquals(mch.key, PayGateway.verifiedMchs().get(PayGateway.verifiedMchs().size() - 1));
    // A second call on the same merchant is expected to fail with
    // `PAYMENT_MCH_CHANGE_TRADEAUTH_FAIL`.
    mvc.perform(LoginSupport.postJson(admin, "/mchmanager/changetradeauth", "{\"id\":" + mch.info.getId() + "}"))
        .andExpect(jsonPath("$.code").value(FailCoding.PAYMENT_MCH_CHANGE_TRADEAUTH_FAIL.code));
  }

  /** 在 JSON 字典型系统参数中加入本测试的一项（没有该参数时新建） */
  static void config(String keyCode, String key, String value) {
    // `setMaxRows(1)` keeps `findUnique` to a single row even if several rows share the key code.
    SystemGlobalConfig cfg = Ebean.find(SystemGlobalConfig.class).where().eq("keyCode", keyCode).setMaxRows(1).findUnique();
    if (cfg == null) {
      cfg = new SystemGlobalConfig();
      cfg.setKeyCode(keyCode);
      cfg.setConfName(keyCode);
      // A new parameter starts as an empty JSON object, so the parse below always gets a map.
      cfg.setValue("{}");
      cfg.save();
    }
    @SuppressWarnings("unchecked")
    Map<String, String> map = Json.fromJson(Json.parse(cfg.getValue()), Map.class);
    map.put(key, value);
    // The whole map is written back, so other entries survive: `{"A":"x"}` plus key `777000001`
    // and value `jdkey` becomes `{"A":"x","777000001":"jdkey"}`.
    cfg.setValue(Json.toJson(map).toString());
    cfg.update();
  }
}
