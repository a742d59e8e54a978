package com.talvofen.action.cashreq;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.SqlQuery;
import com.avaje.ebean.SqlRow;
import com.avaje.ebean.SqlUpdate;

import java.util.List;

/** Rows of the cash request tests, under keys of their own (a tag and a per-run suffix) */
class Cashreq {

  /** a per-run number, for keys that must be numeric */
  static final long RUN = System.currentTimeMillis() % 100000000L;

  /**
   * The tag is "j11" plus the nanosecond clock in base 36, so each run's rows get keys of their
   * own.
   */
  static final String TAG = "j11" + Long.toString(System.nanoTime(), 36);

  /**
   * Arguments bind to the ? placeholders by position, starting at 1.
   */
  static void sql(String sql, Object... args) {
    SqlUpdate update = Ebean.createSqlUpdate(sql);
    for (int i = 0; i < args.length; i++) {
      update.setParameter(i + 1, args[i]);
    }
    update.execute();
  }

  static List<SqlRow> rows(String sql, Object... args) {
    SqlQuery query = Ebean.createSqlQuery(sql);
    for (int i = 0; i < args.length; i++) {
      query.setParameter(i + 1, args[i]);
    }
    return query.findList();
  }

  static SqlRow first(String sql, Object... args) {
    List<SqlRow> list = rows(sql, args);
    // Returns null when no row matches.
    return list.isEmpty() ? null : list.get(0);
  }

  /** a merchant (dealer_info) of its own; returns its id */
  static int merchant(String merchantNo, String name, Integer orgId) {
    sql("insert into dealer_info(merchant_no,name,org_id) values(?,?,?)", merchantNo, name, orgId);
    // The id is read back as the largest id with this merchant_no, so merchantNo has to be unique
    // to the run.
    return first("select max(id) v from dealer_info where merchant_no=?", merchantNo).getInteger("v");
  }

  /**
   * A WeChat companion of its own (pay center, trans type, bill configuration): the WeChat bill stand-in builds its
   * bill from the orders of that companion. Returns the companion.
   */
  static String wxPartner(String partner) {
    // The companion gets its own pay center, and the new center's id is read back by name.
    sql("insert into defr_center(name,bank_no,settle_party,trade_type,fee_rule_type,settle_rate,is_deleted) values(?,'J11BANK',1,2,0,6,0)", partner);
    int center = first("select max(id) v from defr_center where name=?", partner).getInteger("v");
    sql("insert into trans_type(center_id,bank_no,trans_id,trans_type,companion,trade_chan,appid,signkey) values(?,'J11BANK',?,'j11扫码',?,'WX','wxj11app',?)",
        center, "trade.weixin." + partner, partner, partner + "-key");
    sql("insert into thrid_party_bill(companion,bank_no,center_id,bill_type,down_class,parse_class) values(?,'J11BANK',?,1,'WxBillDownload','WxBillAnalyze')", partner, center);
    // This inserts one order of 1200 fen (12.00) on 2012-04-05, the day the bill download test
    // asks for.
    sql("insert into order_info(order_no,merchant_no,merchant_id,groupno,center_id,companion,trans_id,trade_state,trade_time,total_fee,trade_money,fee_type)"
        + " values(?,911009,91109,911009,?,?,?,2,'2012-04-05 10:00:00',1200,1200,'CNY')", partner + "-o1", center, partner, "trade.weixin." + partner);
    return partner;
  }
}
