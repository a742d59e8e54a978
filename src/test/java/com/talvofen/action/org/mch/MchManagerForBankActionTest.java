/*
 * Drives the bank-facing merchant endpoints under /mchmanager through MockMvc, each time with a
 * session logged in as a bank or branch user. Stored results are then read back through Ebean.
 * Request bodies and the Bank fixture come from MchManagerActionTest, and logins come from
 * SysUsers. Each test builds its own Bank instances. Search counts are asserted per logged-in
 * user, so merchants created by other users must stay out of the totals.
 */
package com.talvofen.action.org.mch;

import static com.talvofen.LoginSupport.postJson;
import static com.talvofen.action.org.mch.MchManagerActionTest.account;
import static com.talvofen.action.org.mch.MchManagerActionTest.mchJson;
import static com.talvofen.action.org.mch.MchManagerActionTest.payType;
import static com.talvofen.action.org.mch.MchManagerActionTest.phone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.action.org.common.OrgFixture;
import com.talvofen.action.org.mch.MchManagerActionTest.Bank;
import com.talvofen.action.sys.SysUsers;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.payment.DefrCenterMch;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 银行用户的商户管理 /mchmanager/.../forbank：机构号、代理商、支付类型的受理机构取自登录用户 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class MchManagerForBankActionTest {

  @Autowired MockMvc mvc;

  /**
   * Posts mchJson with the given bank number and a phone() value as the session's user, and takes
   * $.data.id from the response. It then loads the stored DealerInfo by that id, so callers can
   * compare the stored fields with what was sent.
   */
  DealerInfo saveMch(MockHttpSession session, String bankNo) throws Exception {
    Integer id = SysUsers.read(mvc.perform(postJson(session, "/mchmanager/savemchInfo/forbank", mchJson(bankNo, phone()))), "$.data.id");
    return Ebean.find(DealerInfo.class, id);
  }

  @Test
  void bankUserKeepsMerchantsAndPayTypesOfItsOwnBank() throws Exception {
    Bank bank = new Bank(), other = new Bank();
    MockHttpSession user = SysUsers.login(mvc, bank.no, "bank_cloud", bank.no, 1);
    // This merchant belongs to the other bank; the last request uses it to check that a bank
    // cannot set pay types on it.
    DealerInfo foreign = saveMch(SysUsers.login(mvc, other.no, "bank_cloud", other.no, 1), other.no);
    // other.no is sent on purpose; the assertions below expect the server to use the logged-in
    // bank's number instead.
    DealerInfo mch = saveMch(user, other.no);
    assertEquals(bank.no, mch.getBankNo());
    // The expected creator is bank.no joined to itself with '@'; both login identifiers here are
    // bank.no.
    assertEquals(bank.no + "@" + bank.no, mch.getCreatedAt());
    // The total is "1" even though the foreign merchant exists, so the search is limited to the
    // user's own bank; the value is compared as a string.
    mvc.perform(postJson(user, "/mchmanager/searchmchpager/forbank", "{}")).andExpect(jsonPath("$.data.totalRows").value("1"))
        .andExpect(jsonPath("$.data.innerData[0].merchantNo").value(mch.getMerchantNo()));

    // Registers a trade.weixin account on the merchant's org before any pay type is saved; the
    // response is not checked.
    mvc.perform(postJson(user, "/mchmanager/savebankaccountbatch", "[" + account(mch.getOrgId(), "trade.weixin") + "]"));
    // String.replace swaps every occurrence, so each bank number in the body now names the other
    // bank.
    String wx = payType(mch, "trade.weixin.native", bank.wx, "").replace(bank.no, other.no);
    mvc.perform(postJson(user, "/mchmanager/savepaytype/forbank", wx)).andExpect(jsonPath("$.data").value(true));
    // findUnique expects exactly one strategy row here, and its agency code is the user's bank
    // rather than the one sent.
    assertEquals(bank.no, Ebean.find(DefrCenterMch.class).where().eq("merchantId", mch.getId()).findUnique().getAgencyCode());
    // The batch repeats the native entry and adds a copy with "native" replaced by "micropay".
    mvc.perform(postJson(user, "/mchmanager/savepaytypebatch/forbank", "[" + wx + "," + wx.replace("native", "micropay") + "]"))
        .andExpect(jsonPath("$.data").value(true));
    List<DefrCenterMch> types = Ebean.find(DefrCenterMch.class).where().eq("merchantId", mch.getId()).eq("agencyCode", bank.no).findList();
    // Two rows: the repeated native entry added no second row, and micropay is the new one.
    assertEquals(2, types.size());

    mvc.perform(postJson(user, "/mchmanager/savepaytype/forbank", payType(foreign, "trade.weixin.native", other.wx, "")))
        .andExpect(jsonPath("$.code").value(FailCoding.MCH_BANK_NOT_EQUALS.code));
  }

  @Test
  void branchUserSeesOnlyTheMerchantsOfItsBranch() throws Exception {
    Bank bank = new Bank();
    String branch = MchManagerActionTest.key();
    // Registers the branch key under bank.no through OrgFixture.agent.
    OrgFixture.agent(branch, bank.no, branch, null, 1);
    // The parent bank's merchant, which the branch user must not see in its own search.
    saveMch(SysUsers.login(mvc, bank.no, "bank_cloud", bank.no, 1), bank.no);
    MockHttpSession user = SysUsers.login(mvc, branch, "bank_cloud", branch, 2);
    // An empty bank number is sent; the server is expected to fill bankNo from the branch's bank
    // and both chanNo and agentno from the branch.
    DealerInfo mch = saveMch(user, "");
    assertEquals(bank.no, mch.getBankNo());
    assertEquals(branch, mch.getChanNo());
    assertEquals(branch, mch.getAgentno());
    mvc.perform(postJson(user, "/mchmanager/searchmchpager/forbank", "{}")).andExpect(jsonPath("$.data.totalRows").value("1"))
        .andExpect(jsonPath("$.data.innerData[0].merchantNo").value(mch.getMerchantNo()));
    // The admin search filtered by the bank counts both merchants, which shows that the branch's
    // total of 1 comes from filtering.
    mvc.perform(postJson(LoginSupport.admin(mvc), "/mchmanager/searchmchpager", "{\"bankNo\":\"" + bank.no + "\"}"))
        .andExpect(jsonPath("$.data.totalRows").value("2"));
  }
}
