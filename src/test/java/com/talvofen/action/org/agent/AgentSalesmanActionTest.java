/*
 * Spring Boot integration test that drives the agent-salesman endpoints through MockMvc against a
 * fresh bank and agent built by Agents. One test walks a salesman through its whole life: add with
 * validation, login as salesmanId@channel, paged searches, listing, detail, update, disabling,
 * password reset, delete and a repeated delete. All steps share the bank session and the ids
 * returned by the add calls, so their order matters, because later steps read rows that earlier
 * steps created.
 */
package com.talvofen.action.org.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.action.sys.SysUsers;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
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

/** 代理商业务员 /org/agentsalesman/*、/org/AgentSalesman/getList */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class AgentSalesmanActionTest {

  /**
   * Injected by AutoConfigureMockMvc; every request goes through it, and the login state travels
   * in the MockHttpSession objects passed to LoginSupport.postJson.
   */
  @Autowired MockMvc mvc;

  /**
   * BeforeAll requires a static method here, so Main.start runs once before any test method in
   * this class.
   */
  @BeforeAll
  static void stubs() throws Exception {
    Main.start();
  }

  @Test
  void salesmanGetsLoginThenIsEditedStoppedAndDeleted() throws Exception {
    // A time-based key keeps each run's bank apart from rows left by earlier runs; Agents.bank
    // returns that key as the bank's org number.
    String bankNo = Agents.bank(Agents.key("J6A"));
    MockHttpSession bank = Agents.bankUser(mvc, bankNo);
    String chan = Agents.addAgent(mvc, bank, bankNo + "甲", "13900000031");
    // The JSON is left open on purpose, so each call appends its own password or channel fields
    // and then the closing brace.
    String add = "{\"realName\":\"业务员一\",\"mobile\":\"13900000032\",\"channelId\":\"" + chan + "\"";
    // With no password, the add is expected to answer with a per-field message map whose password
    // entry reads 不能为空.
    mvc.perform(LoginSupport.postJson(bank, "/org/agentsalesman/add", add + "}")).andExpect(jsonPath("$.data.password").value("不能为空"));
    // The returned salesmanId is reused below, both as a lookup key and as the user-name prefix of
    // salesmanId@channel.
    String one = SysUsers.read(mvc.perform(LoginSupport.postJson(bank, "/org/agentsalesman/add", add + ",\"password\":\"sm1pwd\"}")), "$.data.salesmanId");
    String two = SysUsers.read(mvc.perform(LoginSupport.postJson(bank, "/org/agentsalesman/add", "{\"realName\":\"业务员二\",\"mobile\":\"13900000033\","
        + "\"password\":\"sm2pwd\",\"channelId\":\"" + chan + "\"}")), "$.data.salesmanId");
    // The appended channelId repeats the key with the bank number, which is not an agent code, and
    // the request is expected to fail with PARENT_AGENT_NOT_EXIST.
    mvc.perform(LoginSupport.postJson(bank, "/org/agentsalesman/add", add + ",\"password\":\"x\",\"channelId\":\"" + bankNo + "\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.PARENT_AGENT_NOT_EXIST.code));
    // The bank number stored on the salesman row is expected to match the creating bank, although
    // the add body never sent it.
    assertEquals(bankNo, Ebean.find(ChanSalesman.class).where().eq("salesmanId", one).eq("channelId", chan).findUnique().getBankNo());
    // The login account is salesmanId@channelId on chan_cloud, and the session attribute roleType
    // is expected to be 4.
    MockHttpSession salesman = LoginSupport.login(mvc, one + "@" + chan, "sm1pwd", "chan_cloud");
    assertEquals(4, salesman.getAttribute("roleType"));

    // The bank session sees both salesmen under its agent, so totalRows is 2.
    mvc.perform(LoginSupport.postJson(bank, "/org/agentsalesman/searchpage", "{}")).andExpect(jsonPath("$.data.totalRows").value(2));
    // The salesman session filters by the account prefix "two@", which matches only the second
    // salesman.
    mvc.perform(LoginSupport.postJson(salesman, "/org/agentsalesman/searchpage", "{\"salesmanAccount\":\"" + two + "@\"}"))
        .andExpect(jsonPath("$.data.totalRows").value(1)).andExpect(jsonPath("$.data.innerData[0].realName").value("业务员二"));
    // The list holds 3 entries for two salesmen, because its first entry, named 渠道本身, stands for
    // the channel itself.
    mvc.perform(LoginSupport.postJson(bank, "/org/AgentSalesman/getList", "{\"channelId\":\"" + chan + "\"}"))
        .andExpect(jsonPath("$.data.length()").value(3)).andExpect(jsonPath("$.data[0].realName").value("渠道本身"));
    // The detail response carries the channel's name, which Agents.addAgent set to bankNo + "甲".
    mvc.perform(LoginSupport.postJson(bank, "/org/agentsalesman/getsalesman", "{\"salesmanId\":\"" + one + "\"}"))
        .andExpect(jsonPath("$.data.chanName").value(bankNo + "甲"));

    mvc.perform(LoginSupport.postJson(bank, "/org/agentsalesman/update", "{\"salesmanId\":\"" + one + "\",\"realName\":\"业务员甲\",\"mobile\":\"13900000034\","
        + "\"channelId\":\"" + chan + "\",\"bankNo\":\"" + bankNo + "\"}")).andExpect(jsonPath("$.data.realName").value("业务员甲"));
    // The login user is found by salesmanId@channel, which shows that the update reached the user
    // account and not only the salesman row.
    SystemUserInfo user = Ebean.find(SystemUserInfo.class).where().eq("userName", one + "@" + chan).findUnique();
    assertEquals("13900000034", user.getPhone());
    // Status 0 with a remark is expected to disable the linked login user, so isEnabled drops to
    // 0.
    mvc.perform(LoginSupport.postJson(bank, "/org/agentsalesman/active", "{\"salesmanId\":\"" + one + "\",\"status\":0,\"statusRemark\":\"离职\"}"))
        .andExpect(jsonPath("$.data.status").value(0));
    assertEquals(0, Ebean.find(SystemUserInfo.class, user.getId()).getIsEnabled().intValue());
    // The reset is keyed by the full user name; the next login with sm2new proves that the new
    // password took effect.
    mvc.perform(LoginSupport.postJson(bank, "/org/agentsalesman/resetpwd", "{\"userName\":\"" + two + "@" + chan + "\",\"newPassword\":\"sm2new\"}"))
        .andExpect(jsonPath("$.code").value(200));
    LoginSupport.login(mvc, two + "@" + chan, "sm2new", "chan_cloud");
    // The delete also removes the login user, so no SystemUserInfo with that name remains.
    mvc.perform(LoginSupport.postJson(bank, "/org/agentsalesman/delete", "{\"salesmanId\":\"" + two + "\"}")).andExpect(jsonPath("$.data").value(true));
    assertEquals(0, Ebean.find(SystemUserInfo.class).where().eq("userName", two + "@" + chan).findCount());
    // Deleting the same salesman again must fail with AGENT_SALESMAN_NOT_FOUND rather than return
    // true again.
    mvc.perform(LoginSupport.postJson(bank, "/org/agentsalesman/delete", "{\"salesmanId\":\"" + two + "\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.AGENT_SALESMAN_NOT_FOUND.code));
  }
}
