/*
 * Drives the HR agent-pay endpoints against the payment gateway started by Main.start, checking
 * both the database and what PayGatewaySpi recorded for each payout. setUp ensures the pay-account
 * config, the companion j10sALLY and the transit collection merchant exist, with each insert
 * guarded so repeated runs add nothing, and then logs in as admin. Every test saves its own
 * trade_settle_cash rows under this instance's settleNo, so batch calls pick up only those rows. A
 * payout is sent first and settles only through later order queries, which move finalState from 1
 * to 2 on success or to 3 on failure.
 */
package com.talvofen.action.finder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.domain.recon.TradeSettleMdCash;
import com.talvofen.service.finder.HrBatchAgentPayService;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang.RandomStringUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import stubs.Main;
import stubs.PayGatewaySpi;

/** HR 代付：行外打款（批量/单笔）与查单，过渡（MD）合并打款与查单，经网关替身 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class HrBatchAgentPayActionTest {

  @Autowired MockMvc mvc;

  MockHttpSession session;

  /**
   * A random prefix for spec numbers keeps rows from different runs apart.
   */
  String tag = "j10s" + RandomStringUtils.randomNumeric(8);

  /**
   * "91" plus 12 random digits makes a 14-digit number, well inside long. JUnit builds a new
   * instance per test, so each test gets its own value.
   */
  long settleNo = Long.parseLong("91" + RandomStringUtils.randomNumeric(12));

  @BeforeAll
  static void stubs() throws Exception {
    Main.start();
  }

  @BeforeEach
  void setUp() throws Exception {
    // Inserting from dual under not exists adds the row only when it is absent, so setUp can run
    // before every test.
    sql("insert into system_global_config (key_code, conf_name, value, domain_id, update_version) select 'HR_PAY_ACCOUNT', '华润代付电子账户', "
        + "'HRPAY001', 0, 1 from dual where not exists (select 1 from system_global_config where key_code = 'HR_PAY_ACCOUNT' and domain_id = 0)");
    // This companion's card is the payer account expected later on public and merged payouts.
    sql("insert into third_party_companion (companion, pay_account_cardno, pay_account_name) select 'j10sALLY', '6222000011112222', "
        + "'华润中间账户' from dual where not exists (select 1 from third_party_companion where companion = 'j10sALLY')");
    // The transit merchant is built in order: the entity first, then the dealer and bank account,
    // which both take the entity's id via max(id), and last the config naming it. Once that config
    // exists, this check skips the whole block.
    if (Ebean.createSqlQuery("select 1 from system_global_config where key_code = 'HR_CASH_MCHNO' and domain_id = 0").findList().isEmpty()) {
      sql("insert into entity_info (org_no, update_version) values ('j10sHRCASH', 1)");
      sql("insert into dealer_info (merchant_no, org_id) select 'j10sHRCASH', max(id) from entity_info where org_no = 'j10sHRCASH'");
      sql("insert into bank_act (org_id, type, name, bank_name, bank_cardno, subbranch_name, subbanrch_code, card_type, update_version) "
          + "select max(id), '1', '华润过渡统一账户', '华润银行', '6229990000000001', '华润银行深圳分行', '313584000001', 0, 1 from entity_info where org_no = 'j10sHRCASH'");
      sql("insert into system_global_config (key_code, conf_name, value, domain_id, update_version) values ('HR_CASH_MCHNO', '华润过渡收款统一账户商户号', 'j10sHRCASH', 0, 1)");
    }
    session = LoginSupport.admin(mvc);
  }

  static void sql(String sql) {
    Ebean.createSqlUpdate(sql).execute();
  }

  ResultActions call(String route, String json) throws Exception {
    return mvc.perform(LoginSupport.postJson(session, route, json));
  }

  /**
   * Saves a row whose cash total equals its trade total and whose fees are all zero, starting at
   * finalState 0. Only public rows (actType "1") get a branch number.
   */
  TradeSettleCash cash(String spec, String actType, int syncStatus, String cardNo, String fee) {
    TradeSettleCash c = new TradeSettleCash();
    c.setSettleNo(settleNo);
    c.setAlly("j10sALLY");
    c.setSpecNo(tag + spec);
    c.setActName("收款人" + spec);
    c.setActType(actType);
    c.setCardType(0);
    c.setBankCardNo(cardNo);
    c.setBankBranchName("深圳支行");
    c.setBankBranchNo("1".equals(actType) ? "105584000001" : null);
    c.setEqTotalQua(1);
    c.setEqTotalFee(new BigDecimal(fee));
    c.setEqRefundQua(0);
    c.setEqRefundFee(BigDecimal.ZERO);
    c.setPoundage(BigDecimal.ZERO);
    c.setRefundPodg(BigDecimal.ZERO);
    c.setTrdPodg(BigDecimal.ZERO);
    c.setTrdRefundPodg(BigDecimal.ZERO);
    c.setCashPodg(BigDecimal.ZERO);
    c.setCashTotalFee(new BigDecimal(fee));
    c.setSyncStatus(syncStatus);
    c.setFinalState(0);
    c.setCreateTime(new Date());
    c.save();
    return c;
  }

  /**
   * Reads the row again by id so assertions see what the endpoints stored.
   */
  static TradeSettleCash reload(TradeSettleCash c) {
    return Ebean.find(TradeSettleCash.class, c.getId());
  }

  static String mchNo() {
    // The HR merchant number under which PayGatewaySpi keeps its payouts.
    return HrBatchAgentPayService.getHrMchId().left.get();
  }

  @Test
  void payoutsAreSentAndSettledByQuery() throws Exception {
    TradeSettleCash priv = cash("A", "0", 2, "6222021234567890", "100.50");
    TradeSettleCash pub = cash("B", "1", 0, "31000012345678", "200.00");
    // One batch call pays both rows of this settleNo: the private one already at syncStatus 2 and
    // the public one at 0.
    call("/hr/batch/agentpay", "{\"settleNo\":" + settleNo + ",\"opUserId\":\"t\"}").andExpect(jsonPath("$.code").value(200));
    for (TradeSettleCash c : new TradeSettleCash[] {priv, pub}) {
      TradeSettleCash sent = reload(c);
      assertEquals(1, sent.getFinalState().intValue());
      // The gateway amount is in cents: 100.50 becomes 10050 and 200.00 becomes 20000.
      assertEquals(c.getCashTotalFee().movePointRight(2).longValue() + "",
          PayGatewaySpi.payout(mchNo(), sent.getOutTradeNo()).get("total_fee"));
    }
    assertEquals("6222000011112222", PayGatewaySpi.payout(mchNo(), reload(pub).getOutTradeNo()).get("payer_acc"));

    TradeSettleCash single = cash("C", "0", 2, "6222021234567891", "9.90");
    call("/hr/agentpay", "{\"id\":" + single.getId() + "}").andExpect(jsonPath("$.data.agentPayStatus").value(1));
    // The first query still reports status 1; the second reports 2, which also sets finalState 2.
    call("/hr/batchagentpay/searchorder", "{\"id\":" + single.getId() + "}").andExpect(jsonPath("$.data.agentPayStatus").value(1));
    call("/hr/batchagentpay/searchorder", "{\"id\":" + single.getId() + "}").andExpect(jsonPath("$.data.agentPayStatus").value(2));
    assertEquals(2, reload(single).getFinalState().intValue());
    // 已付成功的单据不能再付
    call("/hr/agentpay", "{\"id\":" + single.getId() + "}").andExpect(jsonPath("$.code").value(FailCoding.VALIDATE_FINAL_STATE_ERROR.code));
  }

  @Test
  void failedPayoutIsReportedAndCanBePaidAgain() throws Exception {
    // The card number BADCARD is expected to make the payout fail at the gateway.
    TradeSettleCash bad = cash("D", "0", 2, "BADCARD", "5.00");
    call("/hr/agentpay", "{\"id\":" + bad.getId() + "}").andExpect(jsonPath("$.data.agentPayStatus").value(1));
    String first = reload(bad).getOutTradeNo();
    // The first query's result is not checked. The second reports the failure as
    // AGENTPAY_QUERY_ORDER_ERROR and leaves finalState at 3.
    call("/hr/batchagentpay/searchorder", "{\"id\":" + bad.getId() + "}");
    call("/hr/batchagentpay/searchorder", "{\"id\":" + bad.getId() + "}")
        .andExpect(jsonPath("$.code").value(FailCoding.AGENTPAY_QUERY_ORDER_ERROR.code));
    assertEquals(3, reload(bad).getFinalState().intValue());
    // A failed row can be paid again; the retry gets a new out trade number, while the first
    // payout stays PAYERROR.
    call("/hr/agentpay", "{\"id\":" + bad.getId() + "}").andExpect(jsonPath("$.data.agentPayStatus").value(1));
    assertEquals("PAYERROR", PayGatewaySpi.payout(mchNo(), first).get("trade_state"));
    assertNotNull(PayGatewaySpi.payout(mchNo(), reload(bad).getOutTradeNo()));
  }

  @Test
  void privatePayoutsAreMergedIntoOneTransitPayout() throws Exception {
    TradeSettleCash c1 = cash("E", "0", 0, "6222020000000005", "29.80");
    TradeSettleCash c2 = cash("F", "0", 0, "6222020000000006", "19.90");
    // A cardType of 1 is refused here, while the next call, with cardType 0 and syncStatus 0,
    // merges both rows.
    call("/hr/batch/agentmdpay", "{\"settleNo\":" + settleNo + ",\"cardType\":1,\"actType\":\"0\"}")
        .andExpect(jsonPath("$.code").value(FailCoding.VALIDATE_CARD_TYPE_ERROR.code));
    call("/hr/batch/agentmdpay", "{\"settleNo\":" + settleNo + ",\"cardType\":0,\"actType\":\"0\",\"syncStatus\":0}")
        .andExpect(jsonPath("$.code").value(200));
    // The merged row lists the source ids comma-joined, in creation order.
    TradeSettleMdCash md = Ebean.find(TradeSettleMdCash.class).where().eq("cashIds", c1.getId() + "," + c2.getId()).findUnique();
    // 29.80 + 19.90 = 49.70. compareTo ignores scale, unlike equals.
    assertEquals(0, new BigDecimal("49.70").compareTo(md.getCashTotalFee()));
    assertEquals("6222000011112222", md.getPayerCardNo());
    assertEquals(1, md.getFinalState().intValue());
    assertEquals("4970", PayGatewaySpi.payout(mchNo(), md.getOutTradeNo()).get("total_fee"));
    // Sending the merged payout marks each source row syncStatus 1; settling it later moves them
    // to 2.
    assertEquals(1, reload(c1).getSyncStatus().intValue());

    call("/hr/batchagentmdpay/searchorder", "{\"id\":" + md.getId() + "}").andExpect(jsonPath("$.data.agentPayStatus").value(1));
    call("/hr/batchagentmdpay/searchorder", "{\"id\":" + md.getId() + "}").andExpect(jsonPath("$.data.agentPayStatus").value(2));
    assertEquals(2, Ebean.find(TradeSettleMdCash.class, md.getId()).getFinalState().intValue());
    assertEquals(2, reload(c1).getSyncStatus().intValue());
    assertEquals(2, reload(c2).getSyncStatus().intValue());
    // A settled merged payout cannot be paid again.
    call("/hr/agentmdpay", "{\"id\":" + md.getId() + "}").andExpect(jsonPath("$.code").value(FailCoding.VALIDATE_FINAL_STATE_ERROR.code));
  }
}
