package com.talvofen.action.finder.check;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.SqlQuery;
import com.avaje.ebean.SqlRow;
import com.avaje.ebean.SqlUpdate;
import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * A reconciliation day (2010-10-05) of a WeChat partner of its own at a bank: pay center, trans type, bill
 * configuration, three orders (100.00, 50.00, 25.00); the bill is taken from the WeChat stand-in through the
 * bill download route, then order -o3 is raised to 26.00 (one amount error), and the task is written as the reconciliation build
 * writes it. {@link #done} also reconciles it through the reconciliation route.
 */
class CheckDay {

  static final String DAY = "2010-10-05";

  /**
   * Unique per instance, so every row of this day can be found by partner (as ally, companion or
   * name).
   */
  final String partner = "j10c" + Long.toString(System.nanoTime(), 36);

  final long task;

  CheckDay(MockMvc mvc, String bank) throws Exception {
    // Repeats until the new center's id has no trans_type row. Each retry leaves one more
    // defr_center row of this name, and max(id) takes the newest.
    int center;
    do {
      sql("insert into defr_center(name,bank_no,settle_party,trade_type,fee_rule_type,settle_rate,is_deleted) values(?,?,1,2,0,6,0)", partner, bank);
      center = first("select max(id) v from defr_center where name=?", partner).getInteger("v");
    } while (first("select center_id from trans_type where center_id=?", center) != null);
    sql("insert into trans_type(center_id,bank_no,trans_id,trans_type,companion,trade_chan,appid,signkey) values(?,?,'trade.weixin.j10c','j10c扫码',?,'WX','wxj10capp',?)",
        center, bank, partner, partner + "-key");
    sql("insert into thrid_party_bill(companion,bank_no,center_id,bill_type,down_class,parse_class) values(?,?,?,1,'WxBillDownload','WxBillAnalyze')", partner, bank, center);
    sql("insert into defr_center_mch(merchant_id,trans_id,pt_center_id,used,settle_rate,settle_cycle,pcm_account_id,fee_rule_type,merchant_code,update_version) values(8801,'trade.weixin.j10c',?,1,6,1,0,0,'88010001',1)", center);
    int mchCenter = first("select max(id) v from defr_center_mch where pt_center_id=?", center).getInteger("v");
    // Order amounts in fen: 100.00, 50.00 and 25.00.
    int[] fens = {10000, 5000, 2500};
    for (int i = 0; i < fens.length; i++) {
      // Trade times are 10:00, 11:00 and 12:00 of DAY.
      sql("insert into order_info(order_no,transaction_id,merchant_no,merchant_id,merchant_name,groupno,bank_no,center_id,companion,mchtrans_id,trans_id,trans_type,trade_state,trade_time,total_fee,trade_money,fee_type)"
          + " values(?,?,88010001,8801,'j8商户',88010000,?,?,?,?,'trade.weixin.j10c','j10c扫码',2,?,?,?,'CNY')",
          partner + "-o" + (i + 1), "42" + partner + "-o" + (i + 1), Integer.valueOf(bank), center, partner, mchCenter,
          DAY + " 1" + i + ":00:00", fens[i], fens[i]);
    }
    // Must come before the change to -o3, so the downloaded bill keeps 25.00 against the order's
    // later 26.00.
    mvc.perform(post("/cash/thirdbill/download").contentType(MediaType.APPLICATION_JSON)
        .content("{\"partner\":\"" + partner + "\",\"date\":\"" + DAY + "\"}")).andExpect(jsonPath("$.data.downState").value(1));
    sql("update order_info set total_fee=2600 where order_no=?", partner + "-o3");
    // as CritBillReconEngine.createSche writes a task
    sql("insert into trade_settle_sche(sche_no,recon_day,ally,agency_code,trans_type,center_ids,basic_rate,fee_rule_type,refund_type,recon_type,create_time,update_version)"
        + " values(?,?,?,?,'trade.weixin.j10c',?,0.006,0,1,0,now(),1)", "20101005-" + partner, DAY, partner, bank, String.valueOf(center));
    // The only task with this ally.
    task = first("select id v from trade_settle_sche where ally=?", partner).getLong("v");
  }

  /**
   * Shared by all tests of the run: one reconciled day per bank, guarded by the synchronized done.
   */
  static final Map<String, CheckDay> DONE = new HashMap<>();

  /** a day of the bank reconciled through the reconciliation route (one per bank and run) */
  static synchronized CheckDay done(MockMvc mvc, String bank) throws Exception {
    if (!DONE.containsKey(bank)) {
      CheckDay day = new CheckDay(mvc, bank);
      // taskNo must equal the sche_no written by the constructor.
      mvc.perform(post("/cash/recon/machining").contentType(MediaType.APPLICATION_JSON)
          .content("{\"taskNo\":\"20101005-" + day.partner + "\"}")).andExpect(jsonPath("$.code").value(200));
      DONE.put(bank, day);
    }
    return DONE.get(bank);
  }

  /** the bank's organisation, for its name */
  static void bankOrg(String orgNo, String name) {
    // Inserts only when absent, so calls from several tests keep one row.
    if (first("select id from bank_org where org_no=?", orgNo) == null) {
      sql("insert into bank_org(org_no,name,status,is_remove) values(?,?,1,0)", orgNo, name);
    }
  }

  /** the value at path of the answer (read as UTF-8: names are Chinese) */
  static <T> T read(ResultActions result, String path) throws Exception {
    return JsonPath.read(result.andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8), path);
  }

  /**
   * Parameters are positional and start at 1.
   */
  static void sql(String sql, Object... args) {
    SqlUpdate update = Ebean.createSqlUpdate(sql);
    for (int i = 0; i < args.length; i++) {
      update.setParameter(i + 1, args[i]);
    }
    update.execute();
  }

  static SqlRow first(String sql, Object... args) {
    SqlQuery query = Ebean.createSqlQuery(sql);
    for (int i = 0; i < args.length; i++) {
      query.setParameter(i + 1, args[i]);
    }
    List<SqlRow> list = query.findList();
    // null means no row, and callers test for it.
    return list.isEmpty() ? null : list.get(0);
  }
}
