/*
 * Logs in as an agent of a test bank and drives its self-service endpoints: adding and listing
 * sub-agents, setting a sub-agent's rates, and creating staff logins. OrgFixture builds the bank,
 * the agent, its user and an already approved sub-agent directly. Each step then reads rows back
 * through Ebean to check what the endpoints stored.
 */
package com.talvofen.action.org.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.action.org.common.OrgFixture;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.chan.ChanSalesman;
import com.talvofen.domain.systems.SystemUserInfo;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

import stubs.Main;

/** 代理商自助：下级代理商、下级费率、本机构人员 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class ChannelManageActionTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    Main.start();
  }

  @Test
  void agentManagesSubAgentsTheirRatesAndOwnStaff() throws Exception {
    // The key makes each name unique per run; chan is the agent's code and also part of its login
    // name.
    String key = OrgFixture.key(), chan = key + "A", name = key + "子一";
    OrgFixture.bank(key);
    OrgFixture.agent(chan, key, key + "001", "0", 1);
    OrgFixture.user(chan + "@" + chan, chan, 3, "chan_cloud", 3);
    // The agent session that every call below uses.
    MockHttpSession agent = OrgFixture.login(mvc, chan, "chan_cloud");

    String detail = "{\"name\":\"" + name + "\",\"shortName\":\"子一\",\"orgEmail\":\"" + key + "@test.local\",\"shareRule\":\"1\"}";
    // The first sub-agent's number extends the parent's key+"001" by three digits, giving
    // key+"001001".
    mvc.perform(LoginSupport.postJson(agent, "/chan/info/adddetail", detail)).andExpect(jsonPath("$.data.agentno").value(key + "001001"));
    ChanInfo sub = Ebean.find(ChanInfo.class).where().eq("name", name).findUnique();
    // Parent and bank come from the logged-in agent, not from the request.
    assertEquals(chan, sub.getParentChanCode());
    assertEquals(key, sub.getBankCode());
    // Adding the same name again is refused.
    mvc.perform(LoginSupport.postJson(agent, "/chan/info/adddetail", detail)).andExpect(jsonPath("$.code").value(FailCoding.AGENT_NAME_EXIST.code));
    // This body has no orgEmail and gets 400.
    mvc.perform(LoginSupport.postJson(agent, "/chan/info/adddetail", "{\"name\":\"" + key + "子二\",\"shortName\":\"子二\",\"shareRule\":\"1\"}"))
        .andExpect(jsonPath("$.code").value(400));

    // 列表：searchpage 含本机构及全部下级，searchallpage 只列已审核的下级
    ChanInfo approved = OrgFixture.agent(key + "S", key, key + "001009", chan, 1);
    // Three rows: the agent itself, the sub-agent added above, and the approved one.
    mvc.perform(LoginSupport.postJson(agent, "/chan/info/searchpage", "{}")).andExpect(jsonPath("$.data.totalRows").value(3));
    mvc.perform(LoginSupport.postJson(agent, "/chan/info/searchallpage", "{}"))
        .andExpect(jsonPath("$.data.totalRows").value(1)).andExpect(jsonPath("$.data.innerData[0].chanCode").value(key + "S"));

    // 下级费率：bankNo 取登录代理商所属银行
    String rate = "\"orgId\":" + approved.getOrgId() + ",\"chanNo\":\"" + key + "S\",\"categoryType\":1,\"settleCycle\":1,\"fixFloatRate\":1,\"chanShareRule\":1";
    // The request sends no bankNo at all.
    mvc.perform(LoginSupport.postJson(agent, "/chan/paycfg/add", "{" + rate + ",\"transId\":\"trade.weixin.jspay\",\"chanRate\":0.005}"))
        .andExpect(jsonPath("$.data.bankNo").value(key));
    Integer id = Ebean.find(ChanRateInfo.class).where().eq("chanNo", key + "S").findUnique().getId();
    // The update targets the row by id and returns the new chanRate.
    mvc.perform(LoginSupport.postJson(agent, "/chan/paycfg/update", "{" + rate + ",\"id\":" + id + ",\"transId\":\"trade.weixin.jspay\",\"chanRate\":0.006}"))
        .andExpect(jsonPath("$.data.chanRate").value(0.006));
    // The batch leaves only the alipay rate, since the weixin rate added above is gone, as the
    // next lookup finds a single row.
    mvc.perform(LoginSupport.postJson(agent, "/chan/paycfgs/add", "[{" + rate + ",\"transId\":\"trade.alipay.native\",\"chanRate\":0.004}]"))
        .andExpect(jsonPath("$.data").value(true));
    ChanRateInfo left = Ebean.find(ChanRateInfo.class).where().eq("chanNo", key + "S").findUnique();
    assertEquals("trade.alipay.native", left.getTransId());
    assertEquals(key, left.getBankNo());

    // 本机构人员：建登录账户（渠道业务员），可登录，并出现在列表中
    mvc.perform(LoginSupport.postJson(agent, "/chan/salesman/add", "{\"realName\":\"" + key + "员\",\"mobile\":\"13966\"}"))
        .andExpect(jsonPath("$.code").value(400));
    mvc.perform(LoginSupport.postJson(agent, "/chan/salesman/add", "{\"realName\":\"" + key + "员\",\"mobile\":\"13966\",\"password\":\"sale123\"}"))
        .andExpect(jsonPath("$.data.bankNo").value(key));
    // channelId holds the agent's code, and exactly one staff row exists for it.
    ChanSalesman man = Ebean.find(ChanSalesman.class).where().eq("channelId", chan).findUnique();
    // The staff login name is salesmanId@agentCode.
    SystemUserInfo user = Ebean.find(SystemUserInfo.class).where().eq("userName", man.getSalesmanId() + "@" + chan).findUnique();
    assertEquals(4, user.getRoleType().intValue());
    // The new staff member can log in to chan_cloud with the password given at creation.
    LoginSupport.login(mvc, user.getUserName(), "sale123", "chan_cloud");
    mvc.perform(LoginSupport.postJson(agent, "/chan/salesman/searchpage", "{}"))
        .andExpect(jsonPath("$.data.totalRows").value(1)).andExpect(jsonPath("$.data.innerData[0].realName").value(key + "员"));
  }
}
