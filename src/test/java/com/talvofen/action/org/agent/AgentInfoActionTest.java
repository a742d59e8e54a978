/*
 * Checks /agentinfo for a sub-agent: creating it under a parent agent, listing the parent's
 * children, saving and reading bank accounts, reading detail and rates, and field validation. The
 * parent is made through Agents and the child through the endpoint; SysUsers.read takes the
 * child's chanCode from the response. The remaining requests are keyed on these two codes.
 */
package com.talvofen.action.org.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.action.sys.SysUsers;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.org.BankActTemp;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 代理商详情、下级、账户 /agentinfo/* */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class AgentInfoActionTest {

  @Autowired MockMvc mvc;

  @Test
  void agentGetsSubAgentAccountsAndDetail() throws Exception {
    String bankNo = Agents.bank(Agents.key("J6A"));
    MockHttpSession bank = Agents.bankUser(mvc, bankNo);
    String parent = Agents.addAgent(mvc, bank, bankNo + "甲", "13900000003");
    // parentChanCode ties the new agent to parent; shareRule is 1 here.
    String child = SysUsers.read(mvc.perform(LoginSupport.postJson(bank, "/agentinfo/addagentdetail", "{\"name\":\"" + bankNo + "丁\","
        + "\"shortName\":\"丁\",\"orgEmail\":\"d@test.local\",\"shareRule\":1,\"parentChanCode\":\"" + parent + "\"}")), "$.data.chanCode");
    ChanInfo sub = Ebean.find(ChanInfo.class).where().eq("chanCode", child).findUnique();
    assertEquals(bankNo, sub.getBankCode());
    // The creator is the bank staff user name, bankNo@bankNo. treelevel 2 places the child one
    // level below the parent.
    assertEquals(bankNo + "@" + bankNo, sub.getCreator());
    assertEquals(2, sub.getTreelevel().intValue());
    mvc.perform(LoginSupport.postJson(bank, "/agentinfo/childagent", "{\"chanCode\":\"" + parent + "\"}"))
        .andExpect(jsonPath("$.data.totalRows").value(1)).andExpect(jsonPath("$.data.innerData[0].parentAgentName").value(bankNo + "甲"));
    // querySub with showCurrent false returns the parent's sub-agents but not the parent itself.
    mvc.perform(LoginSupport.postJson(bank, "/agentinfo/searchpage", "{\"querySub\":true,\"showCurrent\":false,\"parentChanCode\":\"" + parent + "\"}"))
        .andExpect(jsonPath("$.data.totalRows").value(1)).andExpect(jsonPath("$.data.innerData[0].chanCode").value(child));

    String act = "{\"orgId\":" + sub.getOrgId() + ",\"type\":\"2\",\"name\":\"丁\",\"bankName\":\"工商银行\",\"bankCardno\":\"62220001\","
        + "\"subbranchName\":\"南山支行\",\"transId\":\"trade.weixin\"}";
    // The body is an array, so one call can save several accounts.
    mvc.perform(LoginSupport.postJson(bank, "/agentinfo/agentaccountmanager", "[" + act + "]")).andExpect(jsonPath("$.data").value(true));
    // A second account for the same transId on the same org gives BANK_ACT_REPEAT_TRANSID_EXIST.
    mvc.perform(LoginSupport.postJson(bank, "/agentinfo/agentaccountmanager", "[" + act + "]"))
        .andExpect(jsonPath("$.code").value(FailCoding.BANK_ACT_REPEAT_TRANSID_EXIST.code));
    // findUnique would fail on two rows, so this also shows that the repeated call stored nothing.
    assertEquals("1", Ebean.find(BankActTemp.class).where().eq("orgId", sub.getOrgId()).findUnique().getSettleType());
    mvc.perform(LoginSupport.postJson(bank, "/agentinfo/getagentact", "{\"chanCode\":\"" + child + "\"}"))
        .andExpect(jsonPath("$.data[0].bankCardno").value("62220001"));
    mvc.perform(LoginSupport.postJson(bank, "/agentinfo/getagentdetail", "{\"chanCode\":\"" + child + "\"}"))
        .andExpect(jsonPath("$.data.parentChanName").value(bankNo + "甲")).andExpect(jsonPath("$.data.bankName").value(bankNo + "银行"))
        .andExpect(jsonPath("$.data.id").value(sub.getId()));
    // A bank number is not an agent code, so the detail lookup gives AGENT_NOT_EXIST.
    mvc.perform(LoginSupport.postJson(bank, "/agentinfo/getagentdetail", "{\"chanCode\":\"" + bankNo + "\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.AGENT_NOT_EXIST.code));
    // No rate has been entered for the child, so the list is empty.
    mvc.perform(LoginSupport.postJson(bank, "/agentinfo/getagentrate", "{\"chanCode\":\"" + child + "\"}"))
        .andExpect(jsonPath("$.data.length()").value(0));
    // Without chanType the request fails validation, and data carries the message under that
    // field.
    mvc.perform(LoginSupport.postJson(bank, "/agentinfo/childmch", "{\"chanCode\":\"" + child + "\"}"))
        .andExpect(jsonPath("$.data.chanType").value("不能为空"));
  }
}
