package com.talvofen.com.talvofen.action;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.SqlRow;

import java.util.List;

/**
 * One WeChat merchant of its own for a test: pay center (rate 6‰), trans type (companion, appid, sign key),
 * bill configuration (WxBillDownload / WxBillAnalyze) and the merchant's rate; then its orders and refunds.
 * The WeChat bill stand-in builds its bill from these rows.
 */
class ReconFixture {

  /**
   * A base-36 nanoTime suffix gives each fixture its own partner. Bills, tasks and errors are all
   * looked up by it.
   */
  final String partner = "j8" + Long.toString(System.nanoTime(), 36);

  final int center;

  final int mchCenter;

  ReconFixture() {
    center = newCenter(partner);
    sql("insert into trans_type(center_id,bank_no,trans_id,trans_type,companion,trade_chan,appid,signkey) values(?,'J8BANK','trade.weixin.j8','j8扫码',?,'WX','wxj8app',?)",
        center, partner, partner + "-key");
    sql("insert into thrid_party_bill(companion,bank_no,center_id,bill_type,down_class,parse_class) values(?,'J8BANK',?,1,'WxBillDownload','WxBillAnalyze')", partner, center);
    sql("insert into defr_center_mch(merchant_id,trans_id,pt_center_id,used,settle_rate,settle_cycle,pcm_account_id,fee_rule_type,merchant_code,update_version) values(8801,'trade.weixin.j8',?,1,6,1,0,0,'88010001',1)", center);
    // max(id) reads back the row just inserted for this center, assuming no other insert for the
    // same center in between.
    mchCenter = first("select max(id) v from defr_center_mch where pt_center_id=?", center).getInteger("v");
  }

  /** the bill of another channel: download and parse classes, and the trade type the parser reads (class_params) */
  ReconFixture bill(String down, String parse, String tradeType) {
    // The trade type goes into class_params as JSON, e.g. {"trade_type":"trade.jdpay"}.
    sql("update thrid_party_bill set down_class=?,parse_class=?,class_params=? where companion=?", down, parse,
        "{\"trade_type\":\"" + tradeType + "\"}", partner);
    return this;
  }

  /** another pay center of the same companion */
  int addCenter() {
    int id = newCenter(partner + "b");
    sql("insert into trans_type(center_id,bank_no,trans_id,trans_type,companion,appid,signkey) values(?,'J8BANK','trade.weixin.j8b','j8扫码B',?,'wxj8app',?)", id, partner, partner + "-key");
    return id;
  }

  /** a pay center (rate 6‰) whose id no trans type uses yet */
  static int newCenter(String name) {
    int id;
    // Inserts again while a trans_type row already uses the new id. Every rejected try leaves an
    // unused defr_center row.
    do {
      sql("insert into defr_center(name,bank_no,settle_party,trade_type,fee_rule_type,settle_rate,is_deleted) values(?,'J8BANK',1,2,0,6,0)", name);
      // max(id) by name picks the row this pass inserted.
      id = first("select max(id) v from defr_center where name=?", name).getInteger("v");
    } while (first("select center_id from trans_type where center_id=?", id) != null);
    return id;
  }

  /** an order of the merchant: state 2 paid, 4 refunded, 8 reversed; amount in fen */
  String order(String no, String time, int fen, int state) {
    // total_fee and trade_money are the same fen amount. transaction_id is "42" plus the order
    // number.
    sql("insert into order_info(order_no,transaction_id,merchant_no,merchant_id,merchant_name,groupno,bank_no,center_id,companion,mchtrans_id,trans_id,trans_type,trade_state,trade_time,total_fee,trade_money,fee_type)"
        + " values(?,?,88010001,8801,'j8商户',88010000,880,?,?,?,'trade.weixin.j8','j8扫码',?,?,?,?,'CNY')",
        partner + no, "42" + partner + no, center, partner, mchCenter, state, time, fen, fen);
    return partner + no;
  }

  /** a successful refund of an order; amounts in fen */
  String refund(String no, String orderNo, String time, int orderFen, int fen) {
    // refund_state 1 is the successful state. refundid is "50" plus the refund number.
    sql("insert into refund_info(refund_no,refundid,order_no,merchant_no,merchant_id,merchant_name,groupno,bank_no,center_id,trans_id,trans_type,currency,total_fee,refund_fee,refund_state,refund_time)"
        + " values(?,?,?,'88010001',8801,'j8商户','88010000','880',?,'trade.weixin.j8','j8扫码','CNY',?,?,1,?)",
        partner + no, "50" + partner + no, orderNo, center, orderFen, fen, time);
    return partner + no;
  }

  static void sql(String sql, Object... args) {
    com.avaje.ebean.SqlUpdate update = Ebean.createSqlUpdate(sql);
    for (int i = 0; i < args.length; i++) {
      // Ebean positional parameters start at 1.
      update.setParameter(i + 1, args[i]);
    }
    update.execute();
  }

  static List<SqlRow> rows(String sql, Object... args) {
    com.avaje.ebean.SqlQuery query = Ebean.createSqlQuery(sql);
    for (int i = 0; i < args.length; i++) {
      query.setParameter(i + 1, args[i]);
    }
    return query.findList();
  }

  static SqlRow first(String sql, Object... args) {
    List<SqlRow> list = rows(sql, args);
    // null when the query returns no row.
    return list.isEmpty() ? null : list.get(0);
  }
}
