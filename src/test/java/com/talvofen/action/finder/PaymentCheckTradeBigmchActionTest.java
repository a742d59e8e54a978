/*
 * Each test seeds trade_settle_spec rows for the organs of a fresh FinderRows. It checks paging,
 * totals and the xls export of the big-merchant day settlement, first as admin on
 * /paymentchecktradebigmch and then as bank, branch and channel users on the bank routes.
 * Bank-side users stay limited to their own organ or agentno, whatever agencyCode the body sends,
 * and the creator filter keeps only merchants with exam_state 1.
 */
package com.talvofen.action.finder;

import static com.talvofen.action.finder.FinderRows.post;
import static com.talvofen.action.finder.FinderRows.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.talvofen.LoginSupport;
import com.talvofen.core.Boot;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 大商户日结：平台 /paymentchecktradebigmch/*，银行端 /paymentchecktradebigmchbank/*（对账写入的 trade_settle_spec） */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PaymentCheckTradeBigmchActionTest {

  @Autowired MockMvc mvc;

  FinderRows f;

  /**
   * A new FinderRows per test gives a new k and ally, so body() filters out rows from other tests.
   */
  @BeforeEach
  void rows() {
    f = new FinderRows();
  }

  /** 特殊商户清算行（对账日 day，结算日次日）：笔数 qua、金额 fee、退款 refund（1 笔），手续费 6‰、第三方 2‰ 按净额 */
  void spec(String bank, String mch, String agentno, int day, int cashState, int qua, int fee, int refund) {
    // Fees are taken on the net amount: fee 1000 with refund 100 gives net 900, poundage 5.4,
    // third-party 1.8, cash fee 3.6 and cash total 894.6. The recon and cash days are built as
    // "2026-11-0" plus one digit, so day must stay between 1 and 8.
    double net = fee - refund, podg = net * 0.006, trd = net * 0.002;
    sql("insert into trade_settle_spec(ally,agency_code,agency_name,trans_id,trans_name,recon_day,cash_day,merchant_no,merchant_name,spec_no,"
        + "agentno,cash_state,eq_total_qua,eq_total_fee,eq_refund_qua,eq_refund_fee,poundage2,refund_podg2,trd_podg,trd_refund_podg,cash_podg2,"
        + "cash_total_fee) values(?,?,?,'trade.weixin.jspay','微信支付',?,?,?,?,?,?,?,?,?,?,?,?,0,?,0,?,?)", f.ally, bank, bank + "行",
        "2026-11-0" + day, "2026-11-0" + (day + 1), mch, mch + "名", mch, agentno, cashState, qua, fee, refund > 0 ? 1 : 0, refund, podg, trd,
        podg - trd, net - podg);
  }

  String body(String more) {
    return "{\"ally\":\"" + f.ally + "\"" + more + "}";
  }

  @Test
  void platformAndBankPageCountAndExportTheDaySettlement() throws Exception {
    spec(f.k, f.k + "M1", f.k + "001", 1, 0, 10, 1000, 100);
    spec(f.k, f.k + "M2", f.k + "002", 2, 1, 5, 500, 0);
    spec(f.k + "X", f.k + "M3", f.k + "X001", 1, 0, 3, 300, 0);
    MockHttpSession admin = LoginSupport.admin(mvc);
    post(mvc, admin, "/paymentchecktradebigmch/searchforpage", body("")).andExpect(jsonPath("$.data.totalRows").value(3));
    // Bank k holds M1 and M2, giving 10 + 5 trades, 894.6 + 497 = 1391.6 cash, 5.4 + 3 = 8.4
    // poundage and 3.6 + 2 = 5.6 cash fee.
    post(mvc, admin, "/paymentchecktradebigmch/count", body(",\"agencyCode\":\"" + f.k + "\""))
        .andExpect(jsonPath("$.data.totalQua").value(15)).andExpect(jsonPath("$.data.cashTotalFee").value(1391.6))
        .andExpect(jsonPath("$.data.poundage2").value(8.4)).andExpect(jsonPath("$.data.cashPodg2").value(5.6));

    MockHttpSession bank = f.bank(mvc);
    String other = body(",\"agencyCode\":\"" + f.k + "X\"");
    // The bank user asks for the other bank yet gets its own two rows, with M2 (later days) first.
    post(mvc, bank, "/paymentchecktradebigmchbank/searchforpage", other).andExpect(jsonPath("$.data.totalRows").value(2))
        .andExpect(jsonPath("$.data.innerData[0].merchantNo").value(f.k + "M2")).andExpect(jsonPath("$.data.innerData[1].agencyCode").value(f.k));
    post(mvc, bank, "/paymentchecktradebigmchbank/count", other).andExpect(jsonPath("$.data.totalFee").value(1500.0));
    // In sheet 0, M1 is the third line and the totals line is the fourth; third-party fees total
    // 1.80 + 1.00 = 2.80.
    String[] rows = FinderRows.xls(post(mvc, bank, "/paymentchecktradebigmchbank/export", other), 0);
    assertEquals(4, rows.length);
    assertEquals("2026-11-01|2026-11-02|" + f.k + "行|" + f.k + "M1|" + f.k + "M1名|" + f.k + "M1|微信支付|10|1000.00|1|100.00|1.80|5.40|894.60"
        + "|0|0.00|0|0.00|未清算", rows[2]);
    assertEquals("合计：|||||||15|1500.00|1|100.00|2.80|8.40|1391.60|0|0.00|0|0.00", rows[3]);
    // Sheet 1 sums per merchant; M2 has no refund, so its amounts stay at 500.
    String[] sums = FinderRows.xls(post(mvc, bank, "/paymentchecktradebigmchbank/export", other), 1);
    assertEquals(f.k + "M2名|5|500.00|0|0.00|1.00|3.00|497.00|0|0.00|0|0.00", sums[1]);
  }

  @Test
  void branchAndChannelSeeTheirAgentnoAndCreatorPicksApprovedMerchants() throws Exception {
    spec(f.k, f.k + "M1", f.k + "001", 1, 0, 10, 1000, 0);
    spec(f.k, f.k + "M2", f.k + "002", 1, 0, 5, 500, 0);
    // The branch shares agentno k001 with M1 only, and so does channel C1, whose count is M1's 10.
    post(mvc, f.branch(mvc), "/paymentchecktradebigmchbank/searchforpage", body("")).andExpect(jsonPath("$.data.totalRows").value(1))
        .andExpect(jsonPath("$.data.innerData[0].merchantNo").value(f.k + "M1"));
    post(mvc, f.chan(mvc), "/paymentchecktradebigmchbank/count", body("")).andExpect(jsonPath("$.data.totalQua").value(10));

    // The pending merchant number is the approved one plus a digit, so the two never clash.
    String approved = "97" + ThreadLocalRandom.current().nextInt(10_000_000, 99_999_999), pending = approved + "1";
    sql("insert into dealer_info(merchant_no,name,creator,exam_state,active_state,is_remove,mch_role) values(?,?,?,1,1,0,1),(?,?,?,0,1,0,1)",
        approved, approved, f.k, pending, pending, f.k);
    spec(f.k, approved, f.k + "001", 1, 0, 2, 200, 0);
    spec(f.k, pending, f.k + "001", 1, 0, 1, 100, 0);
    MockHttpSession admin = LoginSupport.admin(mvc);
    // Both merchants have creator k, but only the approved one (exam_state 1) is returned.
    post(mvc, admin, "/paymentchecktradebigmch/searchforpage", body(",\"creator\":\"" + f.k + "\"")).andExpect(jsonPath("$.data.totalRows").value(1))
        .andExpect(jsonPath("$.data.innerData[0].merchantNo").value(approved));
    // An unknown creator still gets code 200, just without totals.
    post(mvc, admin, "/paymentchecktradebigmch/count", body(",\"creator\":\"" + f.k + "none\"")).andExpect(jsonPath("$.code").value(200))
        .andExpect(jsonPath("$.data.totalQua").doesNotExist());
  }
}
