/*
 * Exercises the agent lifecycle endpoints under /agentmanager and /agentManager as bank staff. The
 * first test covers the first approval, which creates the agent's login and sends it by mail and
 * SMS. The second covers edits to an agent's detail, rates and account. The third follows a
 * product through application, approval, closing and reopening, and then opens a bank's standard
 * product for a sub-agent. Stub services from stubs.Main receive the outgoing mail: mailTo polls
 * it, and LoginSupport.smsPassword reads a password sent by SMS. Agents builds banks, agents and
 * accounts, while rate saves rates directly; each outcome is checked in the response and by Ebean
 * reads.
 */
package com.talvofen.action.org.agent;

import static com.talvofen.LoginSupport.smsPassword;
import static com.talvofen.LoginSupport.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.action.sys.SysUsers;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.CustomCombind;
import com.talvofen.domain.payment.CustomCombindTemp;
import com.talvofen.domain.payment.CustomTradetype;
import com.talvofen.domain.systems.PlatDomain;
import com.talvofen.domain.systems.SystemUserInfo;

import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

import stubs.Main;

/** 代理商审核（登录账户、邮件短信）、维护、产品 /agentmanager/*、/agentManager/* */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class AgentManagerActionTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    Main.start();
  }

  /** 发往 to 的邮件正文（异步发送，等待） */
  static String mailTo(String to) throws Exception {
    // Mail is sent asynchronously, so the received messages are scanned up to 100 times, 100 ms
    // apart, about ten seconds in all, before giving up.
    for (int i = 0; i < 100; i++) {
      for (MimeMessage mail : Main.smtp().getReceivedMessages()) {
        // Only the first recipient of each message is compared with to; the first match found is
        // returned.
        if (to.equals(mail.getAllRecipients()[0].toString())) {
          return text(mail.getContent());
        }
      }
      Thread.sleep(100);
    }
    // An AssertionError makes a missing mail count as a test failure.
    throw new AssertionError("no mail to " + to);
  }

  /**
   * Adds an agent through Agents.addAgent and loads its ChanInfo by the returned chanCode.
   */
  ChanInfo agent(MockHttpSession bank, String name, String phone) throws Exception {
    return Ebean.find(ChanInfo.class).where().eq("chanCode", Agents.addAgent(mvc, bank, name, phone)).findUnique();
  }

  /** 代理商的一条费率 */
  static ChanRateInfo rate(ChanInfo chan, String transId) {
    // Saves the rate straight to the database, bypassing the rate endpoints, with the agent's org,
    // code and bank, categoryType 1 and state 1. Callers use the returned object's id.
    ChanRateInfo rate = new ChanRateInfo();
    rate.setOrgId(chan.getOrgId());
    rate.setChanNo(chan.getChanCode());
    rate.setBankNo(chan.getBankCode());
    rate.setTransId(transId);
    rate.setCategoryType(1);
    rate.setState(1);
    rate.save();
    return rate;
  }

  @Test
  void firstApprovalCreatesAgentLoginSentByMailAndSms() throws Exception {
    String bankNo = Agents.bank(Agents.key("J6A"));
    MockHttpSession bank = Agents.bankUser(mvc, bankNo);
    // A PlatDomain for this bank with appId chan_cloud is saved before approval. The maintenance
    // test saves none, and there the send call fails with SEND_EMAIL_PLAT_NOT_FOUND.
    PlatDomain domain = new PlatDomain();
    domain.setName(bankNo);
    domain.setHosts(bankNo.toLowerCase() + ".test");
    domain.setBankNo(bankNo);
    domain.setAppId("chan_cloud");
    domain.save();
    // The phone ends with the last eight characters of bankNo, which gives each bank's agent its
    // own number for looking up the SMS and the mail.
    String phone = "139" + bankNo.substring(bankNo.length() - 8);
    ChanInfo chan = agent(bank, bankNo + "甲", phone);
    String audit = "{\"id\":" + chan.getId() + ",\"chanCode\":\"" + chan.getChanCode() + "\",\"examState\":1,\"examIllu\":\"资料齐全\"}";
    // Approving an agent that has no rate yet is refused with AGENT_NOT_HAVE_RATE.
    mvc.perform(LoginSupport.postJson(bank, "/agentmanager/auditagent", audit)).andExpect(jsonPath("$.code").value(FailCoding.AGENT_NOT_HAVE_RATE.code));
    // An account and a rate for the same trade family let the approval pass.
    Agents.act(chan.getOrgId(), "trade.weixin");
    rate(chan, "trade.weixin.native");
    mvc.perform(LoginSupport.postJson(bank, "/agentmanager/auditagent", audit)).andExpect(jsonPath("$.data.examState").value(1));

    // Approval creates a BankAct. Its acntId is linked back from the BankActTemp and written into
    // the rate as pcmAccountId.
    BankAct act = Ebean.find(BankAct.class).where().eq("orgId", chan.getOrgId()).findUnique();
    assertEquals(act.getAcntId(), Ebean.find(BankActTemp.class).where().eq("orgId", chan.getOrgId()).findUnique().getBankActId());
    assertEquals(act.getAcntId(), Ebean.find(ChanRateInfo.class).where().eq("chanNo", chan.getChanCode()).findUnique().getPcmAccountId());
    // The login name is the agent code twice, joined by @, and its role type is 3.
    String userName = chan.getChanCode() + "@" + chan.getChanCode();
    assertEquals(3, Ebean.find(SystemUserInfo.class).where().eq("userName", userName).findUnique().getRoleType().intValue());
    String password = smsPassword(phone, 1);
    // The first SMS password sent to the phone must match the initial password in the mail, which
    // also gives the login name; the address is built from the phone.
    assertTrue(mailTo("a" + phone + "@test.local").contains("用户名：" + userName + "，初始密码：" + password));
    MockHttpSession agent = LoginSupport.login(mvc, userName, password, "chan_cloud");
    // Logging in with these credentials gives a session whose organNo is the agent code.
    assertEquals(chan.getChanCode(), agent.getAttribute("organNo"));

    // Approving again with the same state gives AGENT_SAME_EXAM.
    mvc.perform(LoginSupport.postJson(bank, "/agentmanager/auditagent", audit)).andExpect(jsonPath("$.code").value(FailCoding.AGENT_SAME_EXAM.code));
    mvc.perform(LoginSupport.postJson(bank, "/agentmanager/sendmsgandemail", "{\"chanCode\":\"" + chan.getChanCode() + "\"}"))
        .andExpect(jsonPath("$.data").value(true));
    // The resend sent a second SMS to the phone, and that newer password is used to log in.
    LoginSupport.login(mvc, userName, smsPassword(phone, 2), "chan_cloud");
  }

  @Test
  void bankStaffMaintainsAgentDetailRatesAndAccount() throws Exception {
    String bankNo = Agents.bank(Agents.key("J6A"));
    MockHttpSession bank = Agents.bankUser(mvc, bankNo);
    ChanInfo chan = agent(bank, bankNo + "甲", "13900000011");
    // A second agent, whose name the rename below collides with.
    agent(bank, bankNo + "乙", "13900000012");
    BankActTemp act = Agents.act(chan.getOrgId(), "trade.weixin");
    ChanRateInfo rate = rate(chan, "trade.weixin.native");
    // Left open at the end of transId, so the two calls differ only in the last part of the
    // transaction type.
    String edit = "{\"id\":" + rate.getId() + ",\"orgId\":" + chan.getOrgId() + ",\"chanNo\":\"" + chan.getChanCode() + "\",\"bankNo\":\"" + bankNo
        + "\",\"categoryType\":2,\"centerId\":7,\"transId\":\"trade.weixin.";
    // Changing the transId of an existing rate is refused with AGENT_RATE_CANNOT_UPDATE_TRANSID.
    mvc.perform(LoginSupport.postJson(bank, "/agentManager/updateAgentRate", edit + "jspay\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.AGENT_RATE_CANNOT_UPDATE_TRANSID.code));
    // With the same transId the update goes through and returns the new centerId.
    mvc.perform(LoginSupport.postJson(bank, "/agentManager/updateAgentRate", edit + "native\"}")).andExpect(jsonPath("$.data.centerId").value(7));
    // Updating a rate stamps the agent's modifyBy with the bank staff user name.
    assertEquals(bankNo + "@" + bankNo, Ebean.find(ChanInfo.class, chan.getId()).getModifyBy());

    String detail = "{\"id\":" + chan.getId() + ",\"orgId\":" + chan.getOrgId() + ",\"chanCode\":\"" + chan.getChanCode() + "\",\"bankCode\":\""
        + bankNo + "\",\"shortName\":\"甲\",\"shareRule\":0,\"linkman\":\"李四\",\"name\":\"" + bankNo;
    // Renaming to the other agent's name gives AGENT_NAME_EXIST.
    mvc.perform(LoginSupport.postJson(bank, "/agentmanager/updateagentdetail", detail + "乙\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.AGENT_NAME_EXIST.code));
    mvc.perform(LoginSupport.postJson(bank, "/agentmanager/updateagentdetail", detail + "丙\"}")).andExpect(jsonPath("$.data.name").value(bankNo + "丙"));
    // The linkman from the detail update is written to the agent's EntityInfo.
    assertEquals("李四", Ebean.find(EntityInfo.class, chan.getOrgId()).getLinkman());

    mvc.perform(LoginSupport.postJson(bank, "/agentManager/updateAgentAct", "{\"acntId\":" + act.getAcntId() + ",\"orgId\":" + chan.getOrgId()
        + ",\"bankName\":\"建设银行\",\"bankCardno\":\"62170009\",\"subbranchName\":\"罗湖支行\"}")).andExpect(jsonPath("$.data.subbranchName").value("罗湖支行"));
    // The new card number lands on the BankActTemp found by acntId.
    assertEquals("62170009", Ebean.find(BankActTemp.class, act.getAcntId()).getBankCardno());
    // The account change also sets the agent's examIllu to a fixed text.
    assertEquals("修改账户信息", Ebean.find(ChanInfo.class, chan.getId()).getExamIllu());
    // The exam log then holds two entries, the second of which is pending.
    mvc.perform(LoginSupport.postJson(bank, "/agentinfo/getexamloglist", "{\"orgId\":" + chan.getOrgId() + "}"))
        .andExpect(jsonPath("$.data.length()").value(2)).andExpect(jsonPath("$.data[1].examineStatus").value("待审核"));

    String add = "{\"orgId\":" + chan.getOrgId() + ",\"chanNo\":\"" + chan.getChanCode() + "\",\"transId\":\"trade.weixin.jspay\","
        + "\"chanShareRule\":0,\"categoryType\":1,\"settleCycle\":1,\"combindId\":0,\"state\":1";
    // Unlike /bankagentinfo/addagentrate, this endpoint needs bankNo in the body; when it is
    // missing, data names the field.
    mvc.perform(LoginSupport.postJson(bank, "/agentManager/addAgentRate", add + "}")).andExpect(jsonPath("$.data.bankNo").value("不能为空"));
    mvc.perform(LoginSupport.postJson(bank, "/agentManager/addAgentRate", add + ",\"bankNo\":\"" + bankNo + "\"}")).andExpect(jsonPath("$.data").value(true));
    // Deleting by id removes only the rate saved through rate().
    mvc.perform(LoginSupport.postJson(bank, "/agentManager/deleteAgentRate", "{\"id\":" + rate.getId() + "}")).andExpect(jsonPath("$.data").value(true));
    List<ChanRateInfo> left = Ebean.find(ChanRateInfo.class).where().eq("chanNo", chan.getChanCode()).findList();
    assertEquals("trade.weixin.jspay", left.get(0).getTransId());
    assertEquals(1, left.size());
    // Afterwards the batch's rate is the only one left for the agent, so the rate added just
    // before is gone as well.
    mvc.perform(LoginSupport.postJson(bank, "/agentManager/addBatchAgentRate", "[{\"orgId\":" + chan.getOrgId() + ",\"chanNo\":\"" + chan.getChanCode()
        + "\",\"bankNo\":\"" + bankNo + "\",\"transId\":\"trade.weixin.app\",\"categoryType\":1,\"state\":1}]")).andExpect(jsonPath("$.data").value(true));
    assertEquals("trade.weixin.app", Ebean.find(ChanRateInfo.class).where().eq("chanNo", chan.getChanCode()).findUnique().getTransId());
    // Marks the agent approved directly in SQL. With no PlatDomain saved for this bank, the resend
    // then fails with SEND_EMAIL_PLAT_NOT_FOUND.
    Ebean.createSqlUpdate("update chan_info set exam_state = 1 where id = :id").setParameter("id", chan.getId()).execute();
    mvc.perform(LoginSupport.postJson(bank, "/agentmanager/sendmsgandemail", "{\"chanCode\":\"" + chan.getChanCode() + "\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.SEND_EMAIL_PLAT_NOT_FOUND.code));
  }

  @Test
  void agentProductGoesFromApplicationToOpenClosedAndOpenAgain() throws Exception {
    String bankNo = Agents.bank(Agents.key("J6A"));
    MockHttpSession bank = Agents.bankUser(mvc, bankNo);
    ChanInfo chan = agent(bank, bankNo + "甲", "13900000021");
    // The account covers both families used by the product's trade types.
    Agents.act(chan.getOrgId(), "trade.weixin,trade.alipay");
    // Two trade types with different settle rates; the second starts with used 0.
    String types = "[{\"transId\":\"trade.weixin.native\",\"transType\":\"微信扫码\",\"categoryType\":1,\"used\":1,\"settleRate\":0.0031,\"shareRule\":0},"
        + "{\"transId\":\"trade.alipay.native\",\"transType\":\"支付宝扫码\",\"categoryType\":1,\"used\":0,\"settleRate\":0.0039,\"shareRule\":0}]";
    String product = "{\"userNo\":\"" + chan.getChanCode() + "\",\"combName\":\"j6a产品\",\"tradetypes\":" + types + "}";
    mvc.perform(LoginSupport.postJson(bank, "/agentManager/addProduct", product)).andExpect(jsonPath("$.data").value(true));
    // Submitting the same product again gives PRODUCT_NAME_IS_EXIST.
    mvc.perform(LoginSupport.postJson(bank, "/agentManager/addProduct", product)).andExpect(jsonPath("$.code").value(FailCoding.PRODUCT_NAME_IS_EXIST.code));
    // The application is stored as a CustomCombindTemp for the agent, and its combNo begins with
    // JSA.
    CustomCombindTemp comb = Ebean.find(CustomCombindTemp.class).where().eq("userNo", chan.getChanCode()).findUnique();
    assertEquals("JSA", comb.getCombNo().substring(0, 3));
    // A new product has state 0 until it is audited.
    mvc.perform(LoginSupport.postJson(bank, "/agentManager/searchProduct", "{\"userNo\":\"" + chan.getChanCode() + "\"}"))
        .andExpect(jsonPath("$.data[0].state").value(0));
    mvc.perform(LoginSupport.postJson(bank, "/agentManager/listTradeType", "{\"id\":" + comb.getId() + ",\"state\":0}")).andExpect(jsonPath("$.data.length()").value(2));
    // Sets used to 1 on the second type, and the response shows the change.
    mvc.perform(LoginSupport.postJson(bank, "/agentManager/updateProductDetail", "{\"id\":" + comb.getId() + ",\"tradetypes\":" + types.replace("\"used\":0", "\"used\":1") + "}"))
        .andExpect(jsonPath("$.data.payTypes[1].used").value(1));

    String id = "{\"id\":" + comb.getId();
    // After the update both types are used, so approval leaves two rates of this product at state
    // 1.
    mvc.perform(LoginSupport.postJson(bank, "/agentManager/agentAuditPro", id + ",\"state\":1}")).andExpect(jsonPath("$.data").value(true));
    assertEquals(2, Ebean.find(ChanRateInfo.class).where().eq("combindId", comb.getId()).eq("state", 1).findCount());
    // Closing the product sets both rates to state 0.
    mvc.perform(LoginSupport.postJson(bank, "/agentManager/agentClosePro", id + "}")).andExpect(jsonPath("$.data").value(true));
    assertEquals(2, Ebean.find(ChanRateInfo.class).where().eq("combindId", comb.getId()).eq("state", 0).findCount());
    // Reopening and then approving again sets the temp product to state 1 and the same rates back
    // to state 1. The count stays at 2, so no extra rows are added.
    mvc.perform(LoginSupport.postJson(bank, "/agentManager/agentOpenProAgain", id + "}")).andExpect(jsonPath("$.data").value(true));
    mvc.perform(LoginSupport.postJson(bank, "/agentManager/agentAuditPro", id + ",\"state\":1}")).andExpect(jsonPath("$.data").value(true));
    assertEquals(1, Ebean.find(CustomCombindTemp.class, comb.getId()).getState().intValue());
    assertEquals(2, Ebean.find(ChanRateInfo.class).where().eq("combindId", comb.getId()).eq("state", 1).findCount());

    // A sub-agent under chan, created through /agentinfo.
    String sub = SysUsers.read(mvc.perform(LoginSupport.postJson(bank, "/agentinfo/addagentdetail", "{\"name\":\"" + bankNo + "丁\",\"shortName\":\"丁\","
        + "\"orgEmail\":\"d@test.local\",\"shareRule\":0,\"parentChanCode\":\"" + chan.getChanCode() + "\"}")), "$.data.chanCode");
    // The sub-agent's own product is not checked; getparentrate needs it to exist.
    mvc.perform(LoginSupport.postJson(bank, "/agentManager/addProduct", "{\"userNo\":\"" + sub + "\",\"combName\":\"j6a子产品\",\"tradetypes\":"
        + "[{\"transId\":\"trade.weixin.native\",\"categoryType\":1,\"used\":1}]}"));
    Integer subComb = Ebean.find(CustomCombindTemp.class).where().eq("userNo", sub).findUnique().getId();
    // The parent rate returned is the parent product's settleRate for the first trade type,
    // 0.0031.
    mvc.perform(LoginSupport.postJson(bank, "/agentmanager/getparentrate", "{\"id\":" + subComb + ",\"userNo\":\"" + sub + "\"}"))
        .andExpect(jsonPath("$.data[0].chanRate").value(0.0031));

    // A bank standard product with one trade type, written straight to CustomCombind and offered
    // to the sub-agent below.
    CustomCombind std = new CustomCombind();
    std.setCombNo(bankNo + "STD");
    std.setCombName("标准产品");
    std.setBankNo(bankNo);
    std.setApplyType("1");
    std.setProductState(1);
    std.save();
    CustomTradetype type = new CustomTradetype();
    type.setCombindId(std.getId());
    type.setSellType(1);
    type.setTransId("trade.weixin.app");
    type.setCategoryType(1);
    type.setUsed(1);
    type.save();
    String open = "{\"userNo\":\"" + sub + "\",\"combId\":" + std.getId() + "}";
    // The sub-agent has no account for that type's family yet, so opening gives
    // PRODUCT_TRADETYPE_NO_ACT.
    mvc.perform(LoginSupport.postJson(bank, "/agentManager/agentOpenPro", open)).andExpect(jsonPath("$.code").value(FailCoding.PRODUCT_TRADETYPE_NO_ACT.code));
    Agents.act(Ebean.find(ChanInfo.class).where().eq("chanCode", sub).findUnique().getOrgId(), "trade.weixin");
    mvc.perform(LoginSupport.postJson(bank, "/agentManager/agentOpenPro", open)).andExpect(jsonPath("$.data").value(true));
    // Opening the same product twice gives PRODUCT_OPEN_IS_EXIST.
    mvc.perform(LoginSupport.postJson(bank, "/agentManager/agentOpenPro", open)).andExpect(jsonPath("$.code").value(FailCoding.PRODUCT_OPEN_IS_EXIST.code));
    // Opening copies the standard product into a CustomCombindTemp for the sub-agent under the
    // same combNo, at state 0.
    assertEquals(0, Ebean.find(CustomCombindTemp.class).where().eq("userNo", sub).eq("combNo", bankNo + "STD").findUnique().getState().intValue());
  }
}
