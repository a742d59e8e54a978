/*
 * Takes a bank staff session through /bankagentinfo: adding agents with validation and
 * duplicate-name checks, listing them, and entering single and batch rates. Agents sets up the
 * bank, its user and its agents, and creates the settlement accounts that rates depend on. Results
 * are checked both in the responses and by reading ChanInfo, EntityInfo and ChanRateInfo through
 * Ebean.
 */
package com.talvofen.action.org.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.org.EntityInfo;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 银行人员：新增代理商、代理商列表、录入费率 /bankagentinfo/* */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class AgentForBankActionTest {

  @Autowired MockMvc mvc;

  @Test
  void bankStaffAddsAgentsListsThemAndEntersRates() throws Exception {
    String bankNo = Agents.bank(Agents.key("J6A"));
    MockHttpSession bank = Agents.bankUser(mvc, bankNo);
    // Without shortName the request is rejected, and data maps that field to its validation
    // message.
    mvc.perform(LoginSupport.postJson(bank, "/bankagentinfo/addagentdetail", "{\"name\":\"" + bankNo + "甲\",\"orgEmail\":\"a@test.local\",\"shareRule\":0}"))
        .andExpect(jsonPath("$.data.shortName").value("不能为空"));
    String a = Agents.addAgent(mvc, bank, bankNo + "甲", "13900000001");
    String b = Agents.addAgent(mvc, bank, bankNo + "乙", "13900000002");
    // Reusing the first agent's name gives AGENT_NAME_EXIST, even with every field filled in.
    mvc.perform(LoginSupport.postJson(bank, "/bankagentinfo/addagentdetail", "{\"name\":\"" + bankNo + "甲\",\"shortName\":\"甲\",\"orgEmail\":\"a@test.local\",\"shareRule\":0}"))
        .andExpect(jsonPath("$.code").value(FailCoding.AGENT_NAME_EXIST.code));
    ChanInfo chanB = Ebean.find(ChanInfo.class).where().eq("chanCode", b).findUnique();
    // The agent takes the bank code of the staff session that created it.
    assertEquals(bankNo, chanB.getBankCode());
    // The agent number is the last three characters of bankNo followed by a three-digit sequence.
    // b is the bank's second agent, so its number ends in 002.
    assertEquals(bankNo.substring(bankNo.length() - 3) + "002", chanB.getAgentno());
    assertEquals("3", Ebean.find(EntityInfo.class, chanB.getOrgId()).getOrgType());

    // Both agents come back, with the later-added b first, and bankName is bankNo followed by
    // "银行".
    mvc.perform(LoginSupport.postJson(bank, "/bankagentinfo/searchpage", "{}"))
        .andExpect(jsonPath("$.data.totalRows").value(2)).andExpect(jsonPath("$.data.innerData[0].chanCode").value(b))
        .andExpect(jsonPath("$.data.innerData[0].bankName").value(bankNo + "银行"));

    Integer orgA = Ebean.find(ChanInfo.class).where().eq("chanCode", a).findUnique().getOrgId();
    String rate = "{\"orgId\":" + orgA + ",\"chanNo\":\"" + a + "\",\"transId\":\"trade.weixin.native\",\"chanShareRule\":0,"
        + "\"categoryType\":1,\"settleCycle\":1,\"combindId\":0,\"chanRate\":0.003,\"state\":1}";
    // While the agent has no account, the rate is refused with AGENT_RATE_ACT_NOT_EXIST.
    mvc.perform(LoginSupport.postJson(bank, "/bankagentinfo/addagentrate", rate))
        .andExpect(jsonPath("$.code").value(FailCoding.AGENT_RATE_ACT_NOT_EXIST.code));
    // Agents.act gives org A an account for the trade family of the rate's transId, which the next
    // call needs.
    Agents.act(orgA, "trade.weixin");
    mvc.perform(LoginSupport.postJson(bank, "/bankagentinfo/addagentrate", rate)).andExpect(jsonPath("$.data").value(true));
    // Sending the same rate a second time gives AGENT_RATE_EXIST.
    mvc.perform(LoginSupport.postJson(bank, "/bankagentinfo/addagentrate", rate))
        .andExpect(jsonPath("$.code").value(FailCoding.AGENT_RATE_EXIST.code));
    // The request carried no bankNo, yet the stored rate holds the bank's number.
    assertEquals(bankNo, Ebean.find(ChanRateInfo.class).where().eq("chanNo", a).findUnique().getBankNo());

    // b's account covers both families, so both entries of the batch pass the account check.
    Agents.act(chanB.getOrgId(), "trade.weixin,trade.alipay");
    mvc.perform(LoginSupport.postJson(bank, "/bankagentinfo/addbatchagentrate", "[{\"orgId\":" + chanB.getOrgId() + ",\"chanNo\":\"" + b
        + "\",\"transId\":\"trade.weixin.native\",\"categoryType\":1,\"state\":1},{\"orgId\":" + chanB.getOrgId() + ",\"chanNo\":\"" + b
        + "\",\"transId\":\"trade.alipay.native\",\"categoryType\":1,\"state\":0}]")).andExpect(jsonPath("$.data").value(true));
    // Ordered by transId, the entry sent with state 0 comes first and the one with state 1 second.
    List<ChanRateInfo> rates = Ebean.find(ChanRateInfo.class).where().eq("chanNo", b).orderBy("transId").findList();
    assertEquals(2, rates.size());
    assertEquals(bankNo, rates.get(1).getBankNo());
    assertEquals(0, rates.get(0).getState().intValue());
    // An empty array is refused with AGENT_RATE_ARRAY_UNDEFINE.
    mvc.perform(LoginSupport.postJson(bank, "/bankagentinfo/addbatchagentrate", "[]"))
        .andExpect(jsonPath("$.code").value(FailCoding.AGENT_RATE_ARRAY_UNDEFINE.code));
  }
}
