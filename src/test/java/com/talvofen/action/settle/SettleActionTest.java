/*
 * Covers merchant settlement batches, channel payout batches and recomputing channel shares over
 * raw SQL rows that the test writes itself. Each instance draws a fresh key k and organisation id
 * org, so its rows cannot meet those of other runs. fixture() must run first, because spec() and
 * act() find its accounts by name. The endpoints are called through call() with form parameters,
 * and results are read back with val(), which flattens a query into one comma-joined string that
 * the assertions compare with expected text.
 */
package com.talvofen.action.settle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.asyncDispatch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.SqlQuery;
import com.avaje.ebean.SqlUpdate;
import com.talvofen.LoginSupport;
import com.talvofen.action.sys.SysUsers;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** 商户清算批次，渠道提现批次，重算渠道分润（清算数据按对账写入的样子自行插入） */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class SettleActionTest {

  @Autowired MockMvc mvc;

  /**
   * Suffix from the nanosecond clock in base 36, so names differ per instance.
   */
  final String k = "j9t" + Long.toString(System.nanoTime(), 36);
  /**
   * The upper bound keeps org + 2, the highest id fixture() uses, inside int range.
   */
  final int org = ThreadLocalRandom.current().nextInt(100_000_000, 2_000_000_000);

  /**
   * Binds args to the ? markers in order, counting from 1.
   */
  static void sql(String sql, Object... args) {
    SqlUpdate update = Ebean.createSqlUpdate(sql);
    for (int i = 0; i < args.length; i++) update.setParameter(i + 1, args[i]);
    update.execute();
  }

  static String val(String sql, Object... args) {
    SqlQuery query = Ebean.createSqlQuery(sql);
    for (int i = 0; i < args.length; i++) query.setParameter(i + 1, args[i]);
    // Takes the first column of each row and joins rows with commas; no matching row gives an
    // empty string, which the polling loop in the first test relies on.
    return query.findList().stream().map(r -> String.valueOf(r.values().iterator().next())).reduce((a, b) -> a + "," + b).orElse("");
  }

  /** 银行 k（T+0，技术费率 0.6‰，org），通道 k+a，一级渠道 kC1（agentno k，4‰），二级渠道 kC2（agentno k001，5‰），各有结算账户 */
  void fixture() {
    // Four accounts with card numbers k0 to k3: b and t belong to org, C1 to org + 1 and C2 to org
    // + 2, matching the channel org ids set below.
    String[] acts = {"b", "t", "C1", "C2"};
    for (int i = 0; i < 4; i++)
      sql("insert into bank_act(org_id,type,name,bank_code,bank_name,bank_cardno,subbranch_name,subbanrch_code,card_type,trans_id,update_version)"
          + " values(?,'1',?,'105','建设银行',?,?,'105001',1,?,1)", org + (i < 2 ? 0 : i - 1), k + acts[i], k + i, k + "支行" + i, k + ".pay");
    // Bank k settles into the account named b and takes its technical share into t; both lookups
    // need the rows inserted just above.
    sql("insert into bank_org(org_id,org_no,name,status,settle_cycle,tech_rate,tech_account,account_id) values(?,?,?,1,0,0.6,?,?)",
        org, k, k + "银行", act("t"), act("b"));
    sql("insert into third_party_companion(companion,companion_name,bank_no,settle_account_id) values(?,?,?,?)", k + "a", k + "通道", k, act("b"));
    for (int i = 1; i <= 2; i++) {
      // C1 sits at tree level 0 with agentno k and C2 under it at level 1 with k001; their rates
      // for k.pay are 4 and 5.
      sql("insert into chan_info(chan_code,name,org_id,bank_code,agentno,treelevel,share_rule) values(?,?,?,?,?,?,1)",
          k + "C" + i, k + "渠道" + i, org + i, k, i == 1 ? k : k + "001", i - 1);
      sql("insert into chan_rate_info(org_id,trans_id,chan_rate,fix_float_rate,chan_share_rule) values(?,?,?,0,1)", org + i, k + ".pay", 3 + i);
    }
  }

  String act(String name) {
    return val("select acnt_id from bank_act where name=?", k + name);
  }

  /** 对账写入的特殊商户清算行：费率 6‰，第三方 2‰；手续费按净额 */
  void spec(String day, String mch, int chan, Object settleNo, int qua, int fee, int refund) {
    // All fees are taken on the net amount: fee 1000 with refund 100 gives net 900, poundage 5.4,
    // third-party fee 1.8, a 3.6 remainder and 894.6 for the merchant.
    double net = fee - refund, podg = net * 0.006, trd = net * 0.002;
    // A null settleNo leaves the row unbatched with cash_state 0; any other value marks it batched
    // with cash_state 1.
    sql("insert into trade_settle_spec(ally,agency_code,agency_name,center_id,trans_id,recon_day,cash_day,merchant_no,merchant_name,spec_no,agentno,"
        + "provider_no,provider_name,provider_act_id,settle_style,settle_cycle,settle_rate,trd_settle_rate,settle_no,cash_state,total_qua,refund_qua,"
        + "eq_total_qua,eq_total_fee,eq_refund_qua,eq_refund_fee,poundage2,refund_podg2,trd_podg,trd_refund_podg,cash_podg2,cash_total_fee,chan_procs_fee)"
        + " values(?,?,?,1,?,?,?,?,?,?,?,?,?,?,1,1,0.006,0.002,?,?,?,?,?,?,?,?,?,0,?,0,?,?,0)",
        k + "a", k, k + "银行", k + ".pay", day, day, mch, mch, mch, chan == 1 ? k : k + "001", k + "C" + chan, k + "渠道" + chan, act("C" + chan),
        settleNo, settleNo == null ? 0 : 1, qua, refund > 0 ? 1 : 0, qua, fee, refund > 0 ? 1 : 0, refund, podg, trd, podg - trd, net - podg);
  }

  /**
   * Channel payout rows of one batch as canal_no:cash_type:cash_total_fee, sorted by type, then
   * code.
   */
  String canals(Object settleNo) {
    return val("select concat(canal_no,':',cash_type,':',cash_total_fee) from trade_settle_canal where settle_no=? order by cash_type,canal_no", settleNo);
  }

  /** 表单参数（名、值成对），通道总是 k+a */
  ResultActions call(MockHttpSession session, String route, String... params) throws Exception {
    MockHttpServletRequestBuilder post = post(route).session(session).param("ally", k + "a");
    // Params must come as name and value pairs; an odd count reads past the end and throws.
    for (int i = 0; i < params.length; i += 2) post.param(params[i], params[i + 1]);
    return mvc.perform(post);
  }

  @Test
  void specBatchSumsSettlesAndSplitsChannels() throws Exception {
    fixture();
    // Nets of the first-day rows are 900 and 500; the second-day row, net 200, lies outside the
    // range and is left for the bank call.
    spec("2024-03-01", k + "M1", 2, null, 10, 1000, 100);
    spec("2024-03-01", k + "M2", 1, null, 5, 500, 0);
    spec("2024-03-02", k + "M2", 1, null, 2, 200, 0);
    MockHttpSession admin = LoginSupport.admin(mvc);
    // Without agencyCode no bank is found for the request.
    call(admin, "/settle/mch").andExpect(jsonPath("$.code").value(FailCoding.BANK_ORG_NOT_FOUND.code));
    String no = SysUsers.read(call(admin, "/settle/mch", "agencyCode", k, "searchType", "1", "beginTime", "2024-03-01", "endTime", "2024-03-01").andExpect(jsonPath("$.data.rowQua").value(2)), "$.data.settleNo").toString();
    // Totals over the two first-day rows: counts 10 + 5, fees 1000 + 500, poundage 5.4 + 3.0 =
    // 8.40, third-party 1.8 + 1.0 = 2.80, merchant cash 894.6 + 497 = 1391.60.
    assertEquals("15,1500.00,1,100.00,8.40,2.80,1391.60,0", val("select concat_ws(',',total_qua,total_fee,refund_qua,refund_fee,poundage,trd_podg,"
        + "cash_total_fee,cash_state) from trade_settle_batch where settle_no=?", no));
    // One cash row per payee: the bank gets 8.40 - 2.80 = 5.60, paid to its b account and carrying
    // that account's branch name, and each channel's row carries its merchant's cash.
    assertEquals(k + ":5.60:" + k + "支行0," + k + "C1:497.00," + k + "C2:894.60", val("select concat_ws(':',spec_no,cash_total_fee,"
        + "if(spec_no=?,bank_branch_name,null)) from trade_settle_cash where settle_no=? order by spec_no", k, no));
    // Only the two first-day rows are stamped with the batch number; the second-day row keeps null
    // and 0.
    assertEquals(no + ":1," + no + ":1,null:0", val("select concat(ifnull(settle_no,'null'),':',cash_state) from trade_settle_spec where ally=? order by id", k + "a"));
    // Channel rows appear some time after the response, so this waits up to 100 times 100 ms for
    // them.
    for (int i = 0; i < 100 && canals(no).isEmpty(); i++) Thread.sleep(100);
    // The shares match a 6‰ merchant rate against channel rates of 4‰ and 5‰: C2 gets 1‰ of 900 =
    // 0.90, C1 gets 2‰ of 500 plus 1‰ of 900 = 1.90, and the technical row, type 1 under code org,
    // gets 0.6‰ of 1400 = 0.84.
    assertEquals(k + "C1:0:1.90," + k + "C2:0:0.90," + org + ":1:0.84", canals(no));
    // The agency row keeps the bank's 5.60 and splits out the channels' 1.90 + 0.90 = 2.80 and the
    // technical 0.84.
    assertEquals("5.60,2.80,0.84," + k + "支行0", val("select concat_ws(',',cash_total_fee,cha_podg,siv_total_fee,bank_branch_name)"
        + " from trade_settle_agency where settle_no=?", no));

    MockHttpSession bank = SysUsers.login(mvc, k, "bank_cloud", k, 1);
    // A bank user's agencyCode is replaced by its own; only the second-day row is left, net 200
    // minus 1.2 poundage = 198.8.
    call(bank, "/settle/mchForBank", "agencyCode", "other").andExpect(jsonPath("$.data.agencyCode").value(k)).andExpect(jsonPath("$.data.cashTotalFee").value(198.8));
    // With that row batched, a second call has nothing to pay and is refused.
    call(bank, "/settle/mchForBank").andExpect(jsonPath("$.code").value(FailCoding.CASH_BATCH_TOTALFEE_ERR.code));
  }

  @Test
  void canalBatchPaysUnpaidChannelRows() throws Exception {
    fixture();
    // Channel rows owed under batch 1; arguments in order: code, name, agency, ally, cash type,
    // account id, amount, state.
    String canal = "insert into trade_settle_canal(settle_no,recon_day,canal_no,canal_name,agency_code,ally,cash_type,act_id,cash_total_fee,cash_state)"
        + " values(1,'2024-03-01',?,?,?,?,?,?,?,?)";
    sql(canal, k + "C1", "渠道1", k, k + "a", 0, act("C1"), 1.50, 0);
    sql(canal, k + "C1", "渠道1", k, k + "a", 0, act("C1"), 0.50, 0);
    sql(canal, k + "C2", "渠道2", k, k + "a", 0, act("C2"), 0.70, 0);
    sql(canal, org, "技术", k, k + "a", 1, act("t"), 0.20, 0);
    // An already paid row with state 1 and a row with account id 0 are both left out of the batch.
    sql(canal, k + "C2", "渠道2", k, k + "a", 0, act("C2"), 9.99, 1);
    sql(canal, k + "C2", "渠道2", k, k + "a", 0, 0, 5.00, 0);
    MockHttpSession admin = LoginSupport.admin(mvc);
    call(admin, "/settle/cha").andExpect(jsonPath("$.code").value(FailCoding.BANK_ORG_NOT_FOUND.code));
    // Only the four payable rows count: 1.50 + 0.50 + 0.70 + 0.20 = 2.90.
    String no = SysUsers.read(call(admin, "/settle/cha", "agencyCode", k).andExpect(jsonPath("$.data.cashTotalFee").value(2.9)), "$.data.settleNo").toString();
    // C1's two rows merge into one 2.00 payment to card k2; C2 is paid to k3 and the technical row
    // to the t account's card k1.
    assertEquals(k + "C1:0:2.00:" + k + "2," + k + "C2:0:0.70:" + k + "3," + org + ":1:0.20:" + k + "1", val("select concat_ws(':',spec_no,cash_type,"
        + "cash_total_fee,bank_card_no) from trade_settle_cash where settle_no=? order by cash_type,spec_no", no));
    // Each row except the one with account id 0 ends at state 1; the row already at 1 stays there.
    assertEquals("1,1,1,1,1,0", val("select cash_state from trade_settle_canal where agency_code=? order by id", k));

    MockHttpSession bank = SysUsers.login(mvc, k, "bank_cloud", k, 1);
    // Nothing payable is left, so the bank call is refused until the new row below is added.
    call(bank, "/settle/chaForBank").andExpect(jsonPath("$.code").value(FailCoding.CASH_BATCH_TOTALFEE_ERR.code));
    sql(canal, k + "C2", "渠道2", k, k + "a", 0, act("C2"), 0.40, 0);
    // The bank's own agency is used in place of "other", and only the new 0.40 row is paid.
    call(bank, "/settle/chaForBank", "agencyCode", "other").andExpect(jsonPath("$.data.cashTotalFee").value(0.4)).andExpect(jsonPath("$.data.rowQua").value(1));
  }

  @Test
  void rerunSplitsTheSpecsOfABatch() throws Exception {
    fixture();
    // Numeric batch number from k's base-36 suffix, cut to at most twelve digits.
    long no = Long.parseLong(k.substring(3), 36) % 1_000_000_000_000L;
    spec("2024-03-01", k + "M1", 2, no, 10, 1000, 100);
    spec("2024-03-01", k + "M2", 1, no, 5, 500, 0);
    // cash_condition holds the batch's SQL filter; the agency row holds the totals of the first
    // test's first-day data.
    sql("insert into trade_settle_batch(settle_no,agency_code,ally,cash_condition,cash_total_fee) values(?,?,?,?,1391.60)", no, k, k + "a",
        "where 1=1 and ally='" + k + "a' and agency_code='" + k + "' and cash_state=0 ");
    sql("insert into trade_settle_agency(settle_no,ally,agency_code,eq_total_qua,eq_total_fee,eq_refund_qua,eq_refund_fee,total_podg,trd_podg,"
        + "cash_total_fee,cash_state) values(?,?,?,15,1500,1,100,8.40,2.80,5.60,0)", no, k + "a", k);
    MockHttpSession admin = LoginSupport.admin(mvc);
    // The rerun answers asynchronously, so the request must be dispatched again to read its
    // result.
    MvcResult started = mvc.perform(get("/settle/cha/" + no).session(admin)).andExpect(request().asyncStarted()).andReturn();
    // The recomputed shares match the first test: 1.90 + 0.90 = 2.80 to channels and 0.84
    // technical.
    mvc.perform(asyncDispatch(started)).andExpect(jsonPath("$.data.chaPodg").value(2.8)).andExpect(jsonPath("$.data.sivTotalFee").value(0.84));
    assertEquals(k + "C1:0:1.90," + k + "C2:0:0.90," + org + ":1:0.84", canals(no));
    assertEquals("3", val("select count(*) from trade_settle_canal_detail where settle_no=?", no));
    // Batch 0 is not defined, and the async result reports so.
    MvcResult none = mvc.perform(get("/settle/cha/0").session(admin)).andReturn();
    mvc.perform(asyncDispatch(none)).andExpect(jsonPath("$.code").value(FailCoding.SETTLE_BATCH_UNDEFINED.code));
  }
}
