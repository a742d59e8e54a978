/*
 * Tests pay-type apply records through the platform /apply endpoints and the bank /applyBank
 * endpoints. mch() turns a MchChannelApplyTest.Mch into an examined merchant with a batch id, and
 * adds a pending settlement account pointing at its formal account. center() then gives it a
 * center and a centerMch record. Amounts are sent in request units and read back from the database
 * times 100. The bank test ends with mchApply, and its result is read through stubs.AlipayIndirect
 * by the ally value the record receives.
 */
package com.talvofen.action.org.mch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.action.org.common.OrgFixture;
import com.talvofen.action.sys.SysUsers;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.payment.DefrCenterMch;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

import stubs.AlipayIndirect;
import stubs.Main;

/** 进件管理：平台 /apply/*（查询、新增、详情、修改）与银行 /applyBank/*（含直接进件，经支付宝替身） */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class ApplyManageActionTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    // Runs once before any test of the class, which is why the method is static.
    Main.start();
  }

  /** 已审核的普通商户（批次号、待审结算账户指向正式账户），银行 bankNo，上级渠道 superior */
  static MchChannelApplyTest.Mch mch(String bankNo, String superior) {
    MchChannelApplyTest.Mch mch = new MchChannelApplyTest.Mch(bankNo);
    mch.info.setMchRole(0);
    if (superior != null) {
      // A null superior leaves chanNo as it is.
      mch.info.setChanNo(superior);
    }
    mch.info.setOuterBatchId("OB" + mch.key);
    mch.info.update();
    // findUnique requires exactly one formal account for the merchant's entity.
    BankAct act = Ebean.find(BankAct.class).where().eq("orgId", mch.entity.getId()).findUnique();
    BankActTemp temp = new BankActTemp();
    temp.setOrgId(act.getOrgId());
    temp.setName(act.getName());
    temp.setBankCardno(act.getBankCardno());
    temp.setTransId(act.getTransId());
    // Links the pending copy to the formal account by its acntId.
    temp.setBankActId(act.getAcntId());
    temp.save();
    return mch;
  }

  /** 本测试的唯一键 */
  static String key() {
    // Same pattern as OrgFixture.key() with its own prefix: a nanoTime of 1000 gives "j7brs".
    return "j7b" + Long.toString(System.nanoTime(), 36);
  }

  @Test
  void platformAddsListsFindsAndEditsPayType() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    MchChannelApplyTest.Mch mch = mch("20000", null).center("trade.alipay.native", "2088J7B" + System.nanoTime(), "ALIPAY", null);
    DefrCenterMch old = mch.centerMch;
    String add = "{\"merchantId\":" + mch.info.getId() + ",\"merchantCode\":\"" + mch.key + "\",\"ptCenterId\":" + mch.center.getId()
        + ",\"agencyCode\":\"20000\",\"transId\":\"trade.alipay.native\",\"limitDay\":5000,\"limitSingle\":100.5,\"settleRate\":3,\"used\":1}";
    // The centerMch made by center() already covers this merchant, center and trade id, so the add
    // is refused with APPLY_EXIST.
    mvc.perform(LoginSupport.postJson(admin, "/apply/add", add)).andExpect(jsonPath("$.code").value(FailCoding.APPLY_EXIST.code));
    String edit = "{\"id\":" + old.getId() + ",\"ptCenterId\":" + mch.center.getId() + ",\"agencyCode\":\"20000\",\"used\":1,\"applyState\":";
    // State 2 without an ally value is refused.
    mvc.perform(LoginSupport.postJson(admin, "/apply/update", edit + "2}"))
        .andExpect(jsonPath("$.code").value(FailCoding.APPLY_STATE_OK_ALLY_IS_NULL.code));
    // Moving the existing record to state 3 is accepted, and its limitSingle of 20 is stored.
    mvc.perform(LoginSupport.postJson(admin, "/apply/update", edit + "3,\"limitSingle\":20}")).andExpect(jsonPath("$.data.applyState").value(3));
    // A limitSingle of 20 in the request is stored as 2000.
    assertEquals(2000, Ebean.find(DefrCenterMch.class, old.getId()).getLimitSingle().intValue());

    // The add that failed before is now expected to succeed, after the earlier record moved to
    // state 3.
    Integer id = SysUsers.read(mvc.perform(LoginSupport.postJson(admin, "/apply/add", add)), "$.data.id");
    DefrCenterMch added = Ebean.find(DefrCenterMch.class, id);
    // 5000 is stored as 500000 and 100.5 as 10050, and a new record starts in state 0.
    assertEquals(500000, added.getLimitDay().intValue());
    assertEquals(10050, added.getLimitSingle().intValue());
    assertEquals(0, added.getApplyState().intValue());
    // The pay account id is taken from the merchant's formal account.
    assertEquals(Ebean.find(BankAct.class).where().eq("orgId", mch.entity.getId()).findUnique().getAcntId(), added.getPcmAccountId());
    // Both records match. The new one is expected first, with its day limit shown again as 5000.0
    // and its center name as "中心" plus the key.
    mvc.perform(LoginSupport.postJson(admin, "/apply/search/page", "{\"merchantNo\":\"" + mch.key + "\"}"))
        .andExpect(jsonPath("$.data.totalRows").value("2")).andExpect(jsonPath("$.data.innerData[0].id").value(id))
        .andExpect(jsonPath("$.data.innerData[0].limitDay").value(5000.0))
        .andExpect(jsonPath("$.data.innerData[0].centerName").value("中心" + mch.key));
    mvc.perform(LoginSupport.postJson(admin, "/apply/findById", "{\"id\":" + id + "}")).andExpect(jsonPath("$.data.merchantCode").value(mch.key));
    // Renaming the field leaves merchantCode missing, which gives a validation message under that
    // field.
    mvc.perform(LoginSupport.postJson(admin, "/apply/add", add.replace("merchantCode", "code")))
        .andExpect(jsonPath("$.data.merchantCode").value("不能为空"));
  }

  @Test
  void bankAddsOwnPayTypeAndAppliesIt() throws Exception {
    String bankNo = key();
    OrgFixture.bank(bankNo);
    MockHttpSession bank = SysUsers.login(mvc, bankNo, "bank_cloud", bankNo, 1);
    MchChannelApplyTest.Mch mch = mch(bankNo, null).center("trade.alipay.native", "2088J7B" + System.nanoTime(), "ALIPAY", null);
    // Removing the existing record keeps the next add from hitting APPLY_EXIST.
    mch.centerMch.delete();
    // A second merchant at bank j7bOTHER with its own record, used below to see what the bank
    // search returns.
    mch("j7bOTHER", null).center("trade.alipay.native", "2088J7B" + System.nanoTime(), "ALIPAY", null);
    String add = "{\"merchantId\":" + mch.info.getId() + ",\"merchantCode\":\"" + mch.key + "\",\"ptCenterId\":" + mch.center.getId()
        + ",\"agencyCode\":\"j7bOTHER\",\"transId\":\"trade.alipay.native\",\"limitDay\":1000,\"used\":1}";
    // The body names j7bOTHER as the agency.
    Integer id = SysUsers.read(mvc.perform(LoginSupport.postJson(bank, "/applyBank/add", add)), "$.data.id");
    // The record is expected to carry the session's bank number instead of the agency named in the
    // body.
    assertEquals(bankNo, Ebean.find(DefrCenterMch.class, id).getAgencyCode());
    // Expects one row, with agencyName equal to the session bank, even though j7bOTHER is asked
    // for.
    mvc.perform(LoginSupport.postJson(bank, "/applyBank/search/page", "{\"bankNo\":\"j7bOTHER\"}"))
        .andExpect(jsonPath("$.data.totalRows").value("1")).andExpect(jsonPath("$.data.innerData[0].agencyName").value(bankNo));
    String ids = "{\"id\":" + id + ",\"merchantId\":" + mch.info.getId() + ",\"ptCenterId\":" + mch.center.getId();
    // The 1500 limit comes back as 150000 in the response.
    mvc.perform(LoginSupport.postJson(bank, "/applyBank/update", ids + ",\"applyState\":0,\"used\":1,\"limitDay\":1500}"))
        .andExpect(jsonPath("$.data.limitDay").value(150000));
    // Sends the record for direct apply; state 2 and an ally value are expected afterwards.
    mvc.perform(LoginSupport.postJson(bank, "/applyBank/mchApply", ids + "}")).andExpect(jsonPath("$.data").value(true));
    DefrCenterMch applied = Ebean.find(DefrCenterMch.class, id);
    assertEquals(2, applied.getApplyState().intValue());
    // The ally is looked up in stubs.AlipayIndirect, whose stored external_id must be the merchant
    // key.
    assertEquals(mch.key, AlipayIndirect.merchant(applied.getAlly()).path("external_id").asText());
  }
}
