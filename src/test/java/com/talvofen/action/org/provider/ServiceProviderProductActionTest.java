/*
 * Runs a provider's product life cycle through the /serviceproProduct endpoints as the admin and
 * checks each step's effect on stored rows. A product template, a CustomCombind with two
 * CustomTradetype rows, is saved directly. Opening it makes a per-provider copy in
 * CustomCombindTemp and CustomTradetypeTemp that later calls edit, and examining that copy is what
 * writes or updates the provider's ChanRateInfo rows. The steps build on one another and must keep
 * their order: open, edit, examine, close, reopen, edit, examine, then a product the provider
 * defines itself.
 */
package com.talvofen.action.org.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.payment.CustomCombind;
import com.talvofen.domain.payment.CustomCombindTemp;
import com.talvofen.domain.payment.CustomTradetype;
import com.talvofen.domain.payment.CustomTradetypeTemp;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/** 服务商开通产品：开通、改支付方式、审核（同步费率）、关闭、重新开通、自定义产品 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class ServiceProviderProductActionTest {

  @Autowired MockMvc mvc;

  MockHttpSession admin;

  /**
   * Every request goes out with the admin session, so admin must be set before the first call.
   */
  ResultActions post(String route, String body) throws Exception {
    return mvc.perform(LoginSupport.postJson(admin, route, body));
  }

  /**
   * Saves one trade type of a template, with transId reused as transType and a fixed cycle, share
   * rule and zero float; rate is parsed by BigDecimal, so it must be a plain decimal string.
   */
  static void tradetype(Integer combId, String transId, String rate) {
    CustomTradetype type = new CustomTradetype();
    type.setCombindId(combId);
    type.setSellType(2);
    type.setTransId(transId);
    type.setTransType(transId);
    type.setCategoryType(1);
    type.setUsed(1);
    type.setSettleRate(new BigDecimal(rate));
    type.setSettleCycle(1);
    type.setShareRule(1);
    type.setFixFloatRate(0);
    type.save();
  }

  /**
   * Looks up the provider's rate for one trade type; findUnique expects at most one such row.
   */
  ChanRateInfo rate(ChanInfo chan, String transId) {
    return Ebean.find(ChanRateInfo.class).where().eq("chanNo", chan.getChanCode()).eq("transId", transId).findUnique();
  }

  @Test
  void providerOpensExaminesClosesAndReopensAProduct() throws Exception {
    admin = LoginSupport.admin(mvc);
    String key = ProviderFixture.key(), bank = ProviderFixture.bank(key);
    ChanInfo chan = ProviderFixture.provider(mvc, admin, ProviderFixture.form(key, bank, 1, "13900000000"));
    ProviderFixture.accounts(mvc, admin, chan, "trade.weixin", "trade.alipay");
    CustomCombind product = new CustomCombind();
    product.setCombNo("J6D" + key.substring(key.length() - 9));
    product.setCombName(key);
    product.setBankNo(bank);
    product.setApplyType("1,2");
    product.setProductType(0);
    product.setProductState(1);
    product.save();
    tradetype(product.getId(), "trade.weixin.native", "0.0060");
    tradetype(product.getId(), "trade.alipay.native", "0.0070");
    // Unclosed JSON prefix naming the provider; each request appends its own fields and the
    // closing brace.
    String user = "{\"userNo\":\"" + chan.getChanCode() + "\"";

    // Before opening, the list shows the new template with state 4, and listing its trade types
    // for state 4 yields both of them.
    post("/serviceproProduct/list", user + "}").andExpect(jsonPath("$.data[0].combNo").value(product.getCombNo()))
        .andExpect(jsonPath("$.data[0].state").value(4));
    post("/serviceproProduct/listTradeType", "{\"id\":" + product.getId() + ",\"state\":4}").andExpect(jsonPath("$.data.length()").value(2));
    post("/serviceproProduct/open", user + ",\"combId\":" + product.getId() + "}").andExpect(jsonPath("$.data").value(true));
    // A second open of the same product by the same provider is refused.
    post("/serviceproProduct/open", user + ",\"combId\":" + product.getId() + "}").andExpect(jsonPath("$.code").value(FailCoding.PRODUCT_OPEN_IS_EXIST.code));
    // Opening made exactly one copy for this provider, found by userNo; its trade types are edited
    // through their own ids, not the template's.
    CustomCombindTemp opened = Ebean.find(CustomCombindTemp.class).where().eq("userNo", chan.getChanCode()).findUnique();
    CustomTradetypeTemp wx = Ebean.find(CustomTradetypeTemp.class).where().eq("combId", opened.getId()).eq("transId", "trade.weixin.native").findUnique();
    post("/serviceproProduct/updateTradetype", "{\"id\":" + wx.getId() + ",\"transId\":\"trade.weixin.native\",\"used\":1,\"settleRate\":0.0065,"
        + "\"settleCycle\":1,\"shareRule\":1,\"fixFloatRate\":0}").andExpect(jsonPath("$.data.settleRate").value(0.0065));

    // Examining with state 1 pushes the edited copy into the provider's rates.
    post("/serviceproProduct/examine", "{\"id\":" + opened.getId() + ",\"state\":1}").andExpect(jsonPath("$.data").value(true));
    assertEquals(1, Ebean.find(CustomCombindTemp.class, opened.getId()).getState().intValue());
    // The edited 0.0065 lands in ChanRateInfo; compareTo ignores scale, so 0.0065 and 0.006500
    // count as equal here.
    assertEquals(0, new BigDecimal("0.0065").compareTo(rate(chan, "trade.weixin.native").getChanRate()));
    // The other trade type's rate is bound to the copy's id rather than the template's.
    assertEquals(opened.getId(), rate(chan, "trade.alipay.native").getCombindId());

    post("/serviceproProduct/close", "{\"id\":" + opened.getId() + "}").andExpect(jsonPath("$.data").value(true));
    // Closing sets the rate's state to 0; reopening and editing change nothing until the next
    // examine.
    assertEquals(0, rate(chan, "trade.weixin.native").getState().intValue());
    post("/serviceproProduct/openAgain", "{\"id\":" + opened.getId() + "}").andExpect(jsonPath("$.data").value(true));
    // The list edit turns the second trade type off with used 0, so after the next examine its
    // rate has state 0 while the first is back at 1.
    post("/serviceproProduct/updateTradetypeList", "{\"id\":" + opened.getId() + ",\"tradetypes\":[{\"transId\":\"trade.weixin.native\","
        + "\"categoryType\":1,\"used\":1,\"settleRate\":0.0062},{\"transId\":\"trade.alipay.native\",\"categoryType\":1,\"used\":0,"
        + "\"settleRate\":0.0071}]}").andExpect(jsonPath("$.data.payTypes.length()").value(2));
    post("/serviceproProduct/examine", "{\"id\":" + opened.getId() + ",\"state\":1}").andExpect(jsonPath("$.data").value(true));
    assertEquals(1, rate(chan, "trade.weixin.native").getState().intValue());
    assertEquals(0, rate(chan, "trade.alipay.native").getState().intValue());

    // A product the provider defines, with one trade type; the same name a second time is refused,
    // and the stored copy takes the provider's bank though the request names none.
    String custom = user + ",\"combName\":\"" + key + "自\",\"tradetypes\":[{\"transId\":\"trade.weixin.micropay\",\"categoryType\":1}]}";
    post("/serviceproProduct/add", custom).andExpect(jsonPath("$.data").value(true));
    post("/serviceproProduct/add", custom).andExpect(jsonPath("$.code").value(FailCoding.PRODUCT_NAME_IS_EXIST.code));
    assertEquals(bank, Ebean.find(CustomCombindTemp.class).where().eq("combName", key + "自").findUnique().getBankNo());
  }
}
