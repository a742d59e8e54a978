/*
 * Seeds one reconciliation day of channel profit-share rows and checks what each kind of session
 * reads from it: the platform admin, a bank user from f.bank, a channel user from f.chan and a
 * branch user from f.branch. Before each test, rows() inserts four day rows into
 * trade_settle_canal and detail rows for C1 and C2 only. The day rows are channels C1 and C2 and
 * the bank's own row under agency f.k, and channel C9 under f.k+"X". Every body comes from body(),
 * so each query names the ally these rows share. The expected totals are sums of the seeded
 * numbers.
 */
package com.talvofen.action.finder;

import static com.talvofen.action.finder.FinderRows.post;
import static com.talvofen.action.finder.FinderRows.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.talvofen.LoginSupport;
import com.talvofen.core.Boot;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 渠道分润日报：平台 /paymentchecktradechan/*，银行端 /paymentchecktradechanbank/*，渠道自己 /chan/channelday/*（清算写入的分润行） */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PaymentCheckTradeChanActionTest {

  @Autowired MockMvc mvc;

  /**
   * Replaced before each test. Its k prefixes every channel, agency, agentno and merchant number
   * inserted here, and its ally is on every row and in every body.
   */
  FinderRows f;

  @BeforeEach
  void rows() {
    f = new FinderRows();
    // Placeholders in order: canal_no, canal_name, agency_code, ally, agentno, cash_type,
    // total_qua, total_fee, cash_podg, cash_total_fee, cash_state.
    String canal = "insert into trade_settle_canal(settle_no,recon_day,canal_no,canal_name,agency_code,agency_name,ally,agentno,trans_id,trans_type,"
        + "cash_type,total_qua,total_fee,cash_podg,cash_total_fee,cash_state) values(1,'2026-11-02',?,?,?,'银行',?,?,'trade.weixin.jspay','微信支付',?,?,?,?,?,?)";
    // C1 has 9 trades for 900 and a profit share (cash_total_fee) of 1.9; C2 on the next line has
    // 5 for 500 and 0.9.
    sql(canal, f.k + "C1", "渠道1", f.k, f.ally, f.k + "001", 0, 9, 900, 3.6, 1.9, 0);
    sql(canal, f.k + "C2", "渠道2", f.k, f.ally, f.k + "002", 0, 5, 500, 2, 0.9, 0);
    // This row is keyed by the agency itself and is the only one with cash_type 2. The count route
    // reports its 0.84 as bankTotalFeeSum.
    sql(canal, f.k, "银行", f.k, f.ally, f.k, 2, 14, 1400, 5.6, 0.84, 1);
    // This row is under another agency, f.k+"X". The admin page counts it, giving 4 rows, but the
    // bank views below do not.
    sql(canal, f.k + "C9", "他行渠道", f.k + "X", f.ally, f.k + "X001", 0, 3, 300, 1.2, 0.5, 0);
    String detail = "insert into trade_settle_canal_detail(settle_no,recon_day,canal_no,canal_name,agency_code,ally,agentno,trans_type,cash_type,"
        + "total_qua,total_fee,cash_podg,cash_total_fee,trade_time,merchant_no,merchant_name,at_rate,parent_rate,dif_rate)"
        + " values(1,'2026-11-02',?,?,?,?,?,'微信支付',0,?,?,?,?,'2026-11-01',?,?,0.004,0.006,0.002)";
    sql(detail, f.k + "C1", "渠道1", f.k, f.ally, f.k + "001", 9, 900, 3.6, 1.9, f.k + "M1", "商户1");
    sql(detail, f.k + "C2", "渠道2", f.k, f.ally, f.k + "002", 5, 500, 2, 0.9, f.k + "M2", "商户2");
  }

  /**
   * more is appended after the ally field, so it must be empty or start with a comma.
   */
  String body(String more) {
    return "{\"ally\":\"" + f.ally + "\"" + more + "}";
  }

  @Test
  void platformBankAndChannelReadTheProfitShareReport() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    post(mvc, admin, "/paymentchecktradechan/searchforpage", body(",\"billTimeStart\":\"2026-11-02\",\"billTimeEnd\":\"2026-11-02\""))
        .andExpect(jsonPath("$.data.totalRows").value(4));
    // totalFeeSum 3.64 is the cash_total_fee of the three rows of agency f.k (1.9 + 0.9 + 0.84).
    // chanTotalFeeSum 2.8 is the two channel rows alone.
    post(mvc, admin, "/paymentchecktradechan/count", body(",\"agencyCode\":\"" + f.k + "\"")).andExpect(jsonPath("$.data.totalFeeSum").value(3.64))
        .andExpect(jsonPath("$.data.bankTotalFeeSum").value(0.84)).andExpect(jsonPath("$.data.chanTotalFeeSum").value(2.8));
    post(mvc, admin, "/paymentchecktradechan/searchforpage/detail", body("")).andExpect(jsonPath("$.data.totalRows").value(2));
    // totalCountSum 14 adds the total_qua of the two detail rows, 9 + 5.
    post(mvc, admin, "/paymentchecktradechan/count/detail", body("")).andExpect(jsonPath("$.data.totalCountSum").value(14));

    MockHttpSession bank = f.bank(mvc);
    String other = body(",\"agencyCode\":\"" + f.k + "X\"");
    // The body asks for agency f.k+"X", yet the bank gets 3 rows, the three under f.k, and not C9.
    post(mvc, bank, "/paymentchecktradechanbank/searchforpage", other).andExpect(jsonPath("$.data.totalRows").value(3));
    // 2.8 adds the cash_total_fee of the C1 and C2 detail rows.
    post(mvc, bank, "/paymentchecktradechanbank/count/detail", other).andExpect(jsonPath("$.data.ntTotalFeeSum").value(2.8));
    String[] rows = FinderRows.xls(post(mvc, bank, "/paymentchecktradechanbank/export", other), 0);
    // The export has a header, the three rows and a total line whose tenth column is 3.64, the
    // same sum the count route gives.
    assertEquals(5, rows.length);
    assertEquals("合计：|||||||||3.64", rows[4]);
    String[] detail = FinderRows.xls(post(mvc, bank, "/paymentchecktradechanbank/export/detail", other), 0);
    // A detail line shows the amount with two decimals and all three rates: at_rate, parent_rate
    // and dif_rate.
    assertEquals("2026-11-01|2026-11-02|" + f.k + "C1|渠道1|" + f.k + "M1|商户1|微信支付|渠道分润|9|900.00|0.004|0.006|0.002|1.90", detail[1]);

    MockHttpSession chan = f.chan(mvc);
    // The channel session gets only C1, the row with agentno f.k+"001".
    post(mvc, chan, "/chan/channelday/searchpage", body("")).andExpect(jsonPath("$.data.totalRows").value(1))
        .andExpect(jsonPath("$.data.innerData[0].canalNo").value(f.k + "C1"));
    post(mvc, chan, "/chan/channelday/count", body("")).andExpect(jsonPath("$.data.totalFeeSum").value(1.9));
    // Asking for C2 on the detail page still returns C1's merchant M1.
    post(mvc, chan, "/chan/channelday/searchpage/detail", body(",\"canalNo\":\"" + f.k + "C2\"")).andExpect(jsonPath("$.data.totalRows").value(1))
        .andExpect(jsonPath("$.data.innerData[0].merchantNo").value(f.k + "M1"));
    // On the detail count, totalFeeSum is C1's total_fee of 900, not its profit share.
    post(mvc, chan, "/chan/channelday/count/detail", body("")).andExpect(jsonPath("$.data.totalFeeSum").value(900.0));
  }

  @Test
  void channelsOwnViewStaysWithinItsAgentnoAndHidesParentRatesInTheExport() throws Exception {
    MockHttpSession chan = f.chan(mvc);
    // On the day page, the C2 filter leaves nothing, because C2 is outside the channel's rows.
    post(mvc, chan, "/chan/channelday/searchpage", body(",\"canalNo\":\"" + f.k + "C2\"")).andExpect(jsonPath("$.data.totalRows").value(0));
    // The branch total is 1.9, which is C1's profit share alone.
    post(mvc, f.branch(mvc), "/paymentchecktradechanbank/count", body("")).andExpect(jsonPath("$.data.totalFeeSum").value(1.9));
    String[] rows = FinderRows.xls(post(mvc, chan, "/chan/channelday/export/detail", body(",\"roleType\":1")), 0);
    // With roleType 1 the header has twelve columns. It leaves out the parent and difference rates
    // that the bank's detail export shows.
    assertEquals("交易日期|对账日|渠道编号|渠道名称|商户号|商户名称|交易类型|结算类型|交易笔数|交易金额|本级费率|分润金额", rows[0]);
    assertEquals("2026-11-01|2026-11-02|" + f.k + "C1|渠道1|" + f.k + "M1|商户1|微信支付|渠道分润|9|900.00|0.004|1.90", rows[1]);
    assertEquals(3, rows.length);
  }
}
