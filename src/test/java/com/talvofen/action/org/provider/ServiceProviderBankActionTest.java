/*
 * Drives the provider endpoints as a logged-in bank user through MockMvc and checks the stored
 * rows with Ebean. ProviderFixture builds the keys, banks, rate centers and an admin-made provider
 * under a second bank. SysUsers.login then yields the session that post() sends with every
 * request, so that field must be set before the first post() call. The first test checks that
 * creating, listing, updating and rating providers stay within the logged-in bank, whatever bank
 * the request names; the second checks that a branch user's new provider is placed under that
 * branch.
 */
package com.talvofen.action.org.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.action.sys.SysUsers;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanRateInfo;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/** 银行端的服务商：只见、只改本行的服务商，费率记在本行，人工审核方式 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class ServiceProviderBankActionTest {

  @Autowired MockMvc mvc;

  /**
   * Session of the logged-in bank or branch user; it is null until a test assigns it, and post()
   * sends whatever it holds.
   */
  MockHttpSession bank;

  ResultActions post(String route, Object body) throws Exception {
    return mvc.perform(LoginSupport.postJson(bank, route, body));
  }

  @Test
  void bankKeepsItsOwnProviders() throws Exception {
    // other is a second bank, so the provider the admin makes there lies outside the logged-in
    // bank's reach.
    String key = ProviderFixture.key(), bankNo = ProviderFixture.bank(key), other = ProviderFixture.bank(key + "x");
    int wx = ProviderFixture.center(bankNo, "trade.weixin.native", "0.0038", null);
    int ali = ProviderFixture.center(bankNo, "trade.alipay.native", "0.0055", null);
    ChanInfo foreign = ProviderFixture.provider(mvc, LoginSupport.admin(mvc), ProviderFixture.form(key + "他", other, 1, "13900000000"));
    bank = SysUsers.login(mvc, bankNo.toLowerCase(), "bank_cloud", bankNo, 1);

    // The form names the other bank on purpose; the create response below shows the user's own
    // bank code replacing it.
    Map<String, Object> form = ProviderFixture.form(key, other, 1, "13900000000");
    form.remove("linkman");
    post("/servicepro/bank/addserviceprovider", form).andExpect(jsonPath("$.data.linkman").value("不能为空"));
    form.put("linkman", "王五");
    post("/servicepro/bank/addserviceprovider", form).andExpect(jsonPath("$.data.bankCode").value(bankNo));
    ChanInfo chan = Ebean.find(ChanInfo.class).where().eq("name", key).findUnique();
    assertEquals(1, chan.getExamStyle().intValue());
    post("/servicepro/bank/search/page", "{}").andExpect(jsonPath("$.data.totalRows").value("1"))
        .andExpect(jsonPath("$.data.innerData[0].chanCode").value(chan.getChanCode()));

    form.put("id", chan.getId());
    form.put("orgId", chan.getOrgId());
    form.put("shortName", "改");
    post("/servicepro/bank/updateserviceprovider", form).andExpect(jsonPath("$.data.shortName").value("改"));
    // Pointing the same form at the other bank's provider is refused, and the unchanged shortName
    // in the database shows nothing was written.
    form.put("id", foreign.getId());
    form.put("orgId", foreign.getOrgId());
    form.put("name", foreign.getName());
    post("/servicepro/bank/updateserviceprovider", form)
        .andExpect(jsonPath("$.code").value(FailCoding.SERVICE_PROVIDER_PARENTCHACODE_NOT_UPDATE.code));
    assertEquals(foreign.getShortName(), Ebean.find(ChanInfo.class, foreign.getId()).getShortName());

    // JSON prefix ending at the open transId key; each use appends a trade type and its centerId
    // to close the object. bankNo names the other bank, yet each stored rate below carries the
    // logged-in bank.
    String rate = "{\"orgId\":" + chan.getOrgId() + ",\"chanNo\":\"" + chan.getChanCode() + "\",\"bankNo\":\"" + other + "\",\"chanShareRule\":1,"
        + "\"categoryType\":1,\"settleCycle\":1,\"combindId\":0,\"state\":1,\"transId\":";
    post("/servicepro/bank/addchanrateinfolist", "[" + rate + "\"trade.weixin.native\",\"centerId\":" + wx + "}," + rate
        + "\"trade.alipay.native\",\"centerId\":" + ali + "}]").andExpect(jsonPath("$.data").value(true));
    List<ChanRateInfo> rates = Ebean.find(ChanRateInfo.class).where().eq("chanNo", chan.getChanCode()).findList();
    assertEquals(2, rates.size());
    rates.forEach(r -> assertEquals(bankNo, r.getBankNo()));
    // Sending one of the two stored trade types again for the same channel is refused as a repeat.
    post("/servicepro/bank/addchanrateinfo", rate + "\"trade.alipay.native\",\"centerId\":" + ali + "}")
        .andExpect(jsonPath("$.code").value(FailCoding.CHAN_RATE_TRANSID_REPEAT.code));

    String code = "{\"chanCode\":\"" + chan.getChanCode() + "\"";
    // An add request with only chanCode is answered with code 400; the update sets the style to 0,
    // and both the read and the row agree.
    post("/servicepro/bank/addchanproexamstyle", code + "}").andExpect(jsonPath("$.code").value(400));
    post("/servicepro/bank/updatechanproexamstyle", code + ",\"examStyle\":0}").andExpect(jsonPath("$.data.examStyle").value(0));
    post("/servicepro/bank/getchanproexamstyle", code + "}").andExpect(jsonPath("$.data.examStyle").value(0));
    assertEquals(0, Ebean.find(ChanInfo.class, chan.getId()).getExamStyle().intValue());
  }

  @Test
  void branchAddsProvidersUnderItself() throws Exception {
    String key = ProviderFixture.key(), bankNo = ProviderFixture.bank(key);
    ChanInfo branch = new ChanInfo();
    // The code and agentno take the last nine and eight characters of key, so key needs at least
    // nine characters or substring throws.
    branch.setChanCode("B" + key.substring(key.length() - 9));
    branch.setName(key + "分行");
    branch.setChanType("0");
    branch.setBankCode(bankNo);
    branch.setAgentno("8" + key.substring(key.length() - 8));
    branch.save();
    bank = SysUsers.login(mvc, branch.getChanCode().toLowerCase(), "bank_cloud", branch.getChanCode(), 2);
    // The form names bank "x", yet the stored provider gets the branch's bank code, the branch as
    // parent and the branch's agentno followed by 001.
    post("/servicepro/bank/addserviceprovider", ProviderFixture.form(key, "x", 1, "13900000000")).andExpect(jsonPath("$.code").value(200));
    ChanInfo chan = Ebean.find(ChanInfo.class).where().eq("name", key).findUnique();
    assertEquals(bankNo, chan.getBankCode());
    assertEquals(branch.getChanCode(), chan.getParentChanCode());
    assertEquals(branch.getAgentno() + "001", chan.getAgentno());
    post("/servicepro/bank/search/page", "{}").andExpect(jsonPath("$.data.totalRows").value("1"));
  }
}
