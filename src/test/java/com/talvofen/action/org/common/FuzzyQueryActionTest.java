/*
 * Integration test showing that the query endpoints scope their results by the logged-in role. It
 * seeds one bank with a parent agent and a sub-agent, an agent under another bank, accounts for
 * bank, cloud, agent and merchant, two dealers, four rates, one TransApi and one merchant channel.
 * It then checks the row counts each session sees, the store filter and the rule for which trade
 * types a sub-agent may use.
 */
package com.talvofen.action.org.common;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.talvofen.LoginSupport;
import com.talvofen.core.Boot;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.order.TransApi;
import com.talvofen.domain.payment.DefrCenterMch;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 查询：按登录角色限定的渠道、商户、支付方式、费率与商户通道 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class FuzzyQueryActionTest {

  @Autowired MockMvc mvc;

  /**
   * Saves a minimal rate in category 1, with transType equal to transId; state 1 counts as enabled
   * in the trade-type checks below.
   */
  static void rate(String chan, String transId, int state) {
    ChanRateInfo rate = new ChanRateInfo();
    rate.setChanNo(chan);
    rate.setTransId(transId);
    rate.setTransType(transId);
    rate.setCategoryType(1);
    rate.setState(state);
    rate.save();
  }

  /**
   * Saves a submitted, not-removed dealer; mchRole decides whether the isStore filter includes it.
   */
  static void dealer(String no, String bankNo, String agentno, int mchRole) {
    DealerInfo mch = new DealerInfo();
    mch.setMerchantNo(no);
    mch.setName(no);
    mch.setBankNo(bankNo);
    mch.setAgentno(agentno);
    mch.setMchRole(mchRole);
    mch.setIsSubmit(1);
    mch.setIsRemove(0);
    mch.save();
  }

  @Test
  void lookupsAreScopedByTheLoggedInRole() throws Exception {
    String key = OrgFixture.key(), chan = key + "A", sub = key + "S";
    OrgFixture.bank(key);
    OrgFixture.agent(chan, key, key + "001", "0", 1);
    // The sub-agent names chan as its parent, and its agentno extends the parent's: key001 becomes
    // key001001.
    OrgFixture.agent(sub, key, key + "001001", chan, 0);
    // This agent belongs to a different bank, so the bank session must not see it, but the cloud
    // session can.
    OrgFixture.agent(key + "X", "other" + key, key + "X", "0", 0);
    OrgFixture.user(key + "@" + key, key, 1, "bank_cloud", 1);
    OrgFixture.user(key + "c@20000", "20000", 9, "bank_cloud", 1);
    OrgFixture.user(chan + "@" + chan, chan, 3, "chan_cloud", 3);
    OrgFixture.user(key + "M@" + key + "M", key + "M", 5, "mch_cloud", 5);
    MockHttpSession bank = OrgFixture.login(mvc, key + "@" + key, "bank_cloud");
    MockHttpSession cloud = OrgFixture.login(mvc, key + "c@20000", "bank_cloud");
    MockHttpSession agent = OrgFixture.login(mvc, chan, "chan_cloud");
    // Both dealers share agentno key001; M has role 0 and T has role 2.
    dealer(key + "M", key, key + "001", 0);
    dealer(key + "T", key, key + "001", 2);
    // Parent chan has both types enabled, while the sub-agent has jspay enabled and alipay.native
    // at state 0.
    rate(chan, "trade.weixin.jspay", 1);
    rate(chan, "trade.alipay.native", 1);
    rate(sub, "trade.weixin.jspay", 1);
    rate(sub, "trade.alipay.native", 0);
    TransApi api = new TransApi();
    api.setBankNo(key);
    api.setTransId("trade.weixin.jspay");
    api.setTransType("微信公众号");
    api.save();
    DefrCenterMch centerMch = new DefrCenterMch();
    centerMch.setMerchantCode(key + "M");
    centerMch.setTransType("微信公众号");
    centerMch.save();

    // 银行只见本行渠道与商户；门店/非门店筛选
    mvc.perform(LoginSupport.postJson(bank, "/query/chaninfo", "{}")).andExpect(jsonPath("$.data.totalRows").value(2));
    // The cloud session searching by key sees all three agents, including the one under the other
    // bank.
    mvc.perform(LoginSupport.postJson(cloud, "/query/chaninfo", "{\"name\":\"" + key + "\"}")).andExpect(jsonPath("$.data.totalRows").value(3));
    // isStore 1 returns only T, the role 2 dealer.
    mvc.perform(LoginSupport.postJson(bank, "/query/dealerinfo", "{\"isStore\":1}"))
        .andExpect(jsonPath("$.data.totalRows").value(1)).andExpect(jsonPath("$.data.innerData[0].merchantNo").value(key + "T"));
    // The agent session sees only M, not T, although both share its agentno.
    mvc.perform(LoginSupport.postJson(agent, "/chan/query/getmchinfo", "{}"))
        .andExpect(jsonPath("$.data.totalRows").value(1)).andExpect(jsonPath("$.data.innerData[0].merchantNo").value(key + "M"));
    mvc.perform(LoginSupport.postJson(bank, "/query/gettransapi", "{}")).andExpect(jsonPath("$.data[0].transId").value("trade.weixin.jspay"));

    // 下级可用支付方式 = 上级已启用且自身已启用的
    mvc.perform(LoginSupport.postJson(cloud, "/cloud/query/gettranstype", "{\"categoryType\":\"1\",\"parentChanNo\":\"" + chan + "\"}"))
        .andExpect(jsonPath("$.data.length()").value(2));
    // Adding userNo narrows the result to types that are also enabled for the sub-agent, so
    // alipay.native at state 0 drops out.
    mvc.perform(LoginSupport.postJson(cloud, "/cloud/query/gettranstype", "{\"categoryType\":\"1\",\"parentChanNo\":\"" + chan
        + "\",\"userNo\":\"" + sub + "\"}")).andExpect(jsonPath("$.data.length()").value(1)).andExpect(jsonPath("$.data[0].transId").value("trade.weixin.jspay"));
    // Leaving out categoryType is expected to fail with code 400.
    mvc.perform(LoginSupport.postJson(cloud, "/cloud/query/gettranstype", "{\"parentChanNo\":\"" + chan + "\"}")).andExpect(jsonPath("$.code").value(400));

    // The agent session gets its own two rates, not the sub-agent's.
    mvc.perform(LoginSupport.postJson(agent, "/chan/query/getchanrateinfo", "{}")).andExpect(jsonPath("$.data.length()").value(2));
    MockHttpSession mch = OrgFixture.login(mvc, key + "M", "mch_cloud");
    // The merchant session sees its single channel row, matched by merchant code.
    mvc.perform(LoginSupport.postJson(mch, "/mch/query/getcentermch", "{}"))
        .andExpect(jsonPath("$.data.length()").value(1)).andExpect(jsonPath("$.data[0].transType").value("微信公众号"));
  }
}
