/*
 * Tests both batch apply endpoints. Their work finishes after the response, so results are polled
 * with await(). The cloud test builds a new bank with a default provider channel and a center of
 * its own, and points a center at bank 20000 to that center through tradeType 2 and otherCenterId.
 * It then expects a dealer copy, a pay-type copy and a pending account at the new bank. The bank
 * test applies two records under one superior and expects each to reach state 2 with an ally known
 * to stubs.AlipayIndirect.
 */
package com.talvofen.action.org.mch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.action.org.common.OrgFixture;
import com.talvofen.action.sys.SysUsers;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.DefrCenterMch;

import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

import stubs.AlipayIndirect;
import stubs.Main;

/** 批量进件：云平台 /cloud/batchmchapply（复制到对应银行），银行 /bank/batchMchApply（经支付宝替身）；均为异步 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class BatchApplyManagerActionTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    Main.start();
  }

  /** 等异步批量进件写出结果 */
  static <T> T await(Supplier<T> found) throws InterruptedException {
    // Up to 100 tries 100 ms apart, about ten seconds in all; null means nothing appeared, and the
    // caller's assertions then report it.
    for (int i = 0; i < 100; i++) {
      T t = found.get();
      if (t != null) {
        return t;
      }
      Thread.sleep(100);
    }
    return null;
  }

  @Test
  void cloudBatchCopiesMerchantToMappedBank() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    String bankNo = ApplyManageActionTest.key();
    OrgFixture.bank(bankNo);
    // The default provider of the new bank, expected as the chanNo of the copied dealer.
    ChanInfo provider = new ChanInfo();
    provider.setChanCode("P" + bankNo);
    provider.setChanType("1");
    provider.setBankCode(bankNo);
    provider.setAgentno(bankNo + "001");
    provider.setIsDefault(1);
    provider.setIsRemove(0);
    provider.save();
    // Only the center is kept; it is the target center on the new bank.
    DefrCenter bankCenter = ApplyManageActionTest.mch(bankNo, null).center("trade.alipay.native", "2088J7B" + System.nanoTime(), "ALIPAY", null).center;
    MchChannelApplyTest.Mch mch = ApplyManageActionTest.mch("20000", null).center("trade.alipay.native", "2088J7B" + System.nanoTime(), "ALIPAY", null);
    // tradeType 2, together with otherCenterId and otherCenterBank, maps the source center to the
    // new bank's center.
    mch.center.setTradeType(2);
    mch.center.setOtherCenterId(bankCenter.getId());
    mch.center.setOtherCenterBank(bankNo);
    mch.center.update();

    String body = "{\"bankNo\":\"20000\",\"superior\":\"" + mch.key + "\",\"applyState\":0}";
    // Naming the target bank instead of the source bank 20000 is refused with
    // MCH_APPLY_BATCH_ISNOT_ULO.
    mvc.perform(LoginSupport.postJson(admin, "/cloud/batchmchapply", body.replace("20000", bankNo)))
        .andExpect(jsonPath("$.code").value(FailCoding.MCH_APPLY_BATCH_ISNOT_ULO.code));
    // Accepted at once; the copy is written afterwards.
    mvc.perform(LoginSupport.postJson(admin, "/cloud/batchmchapply", body)).andExpect(jsonPath("$.data").value(true));
    // The copy is found by the source merchant key and the target bank.
    DealerInfo copy = await(() -> Ebean.find(DealerInfo.class).where().eq("applyMchid", mch.key).eq("bankNo", bankNo).findUnique());
    assertNotNull(copy);
    assertEquals("P" + bankNo, copy.getChanNo());
    assertEquals(0, copy.getExamState().intValue());
    DefrCenterMch copied = Ebean.find(DefrCenterMch.class).where().eq("merchantId", copy.getId()).findUnique();
    // The copied record uses the mapped center and the target bank, and keeps the source record
    // id.
    assertEquals(bankCenter.getId(), copied.getPtCenterId());
    assertEquals(bankNo, copied.getAgencyCode());
    assertEquals(mch.centerMch.getId(), copied.getSourceCenterId());
    // The source record is expected to move to state 1.
    assertEquals(1, mch.reload().getApplyState().intValue());
    // The pending account of the copy carries the source card number, "6222" plus the key.
    assertEquals("6222" + mch.key, Ebean.find(BankActTemp.class).where().eq("orgId", copy.getOrgId()).findUnique().getBankCardno());
  }

  @Test
  void bankBatchAppliesWaitingPayTypesOfSuperior() throws Exception {
    String bankNo = ApplyManageActionTest.key();
    OrgFixture.bank(bankNo);
    MockHttpSession bank = SysUsers.login(mvc, bankNo, "bank_cloud", bankNo, 1);
    // Both merchants share the superior "S" plus the bank number, which the batch request selects
    // by.
    MchChannelApplyTest.Mch a = ApplyManageActionTest.mch(bankNo, "S" + bankNo).center("trade.alipay.native", "2088J7B" + System.nanoTime(), "ALIPAY", null);
    MchChannelApplyTest.Mch b = ApplyManageActionTest.mch(bankNo, "S" + bankNo).center("trade.alipay.native", "2088J7B" + System.nanoTime(), "ALIPAY", null);
    String body = "{\"superior\":\"S" + bankNo + "\",\"applyState\":";
    // A batch with state 2 is refused.
    mvc.perform(LoginSupport.postJson(bank, "/bank/batchMchApply", body + "2}"))
        .andExpect(jsonPath("$.code").value(FailCoding.MCH_APPLY_BATCH_STATE_ERROR.code));
    mvc.perform(LoginSupport.postJson(bank, "/bank/batchMchApply", body + "0}")).andExpect(jsonPath("$.data").value(true));
    for (MchChannelApplyTest.Mch mch : new MchChannelApplyTest.Mch[] {a, b}) {
      // Polls until the ally appears, then checks state 2 and the external_id.
      String ally = await(() -> mch.reload().getAlly());
      assertEquals(2, mch.reload().getApplyState().intValue());
      assertEquals(mch.key, AlipayIndirect.merchant(ally).path("external_id").asText());
    }
  }
}
