package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the JD Pay bill download API (not the real service), at the path of jdpay.billdown. It reads the
 * signed form (merchant_no, nonce_str, bill_date=yyyyMMdd, bill_type, sign), checks the MD5 sign with the
 * merchant's key (trans_type.signkey of the rows whose companion is merchant_no) and answers the merchant's order
 * bill (bill_type ordercreate) of that day in GBK: one header line, one line per payment (支付单) and refund
 * (退款单, negative amount and fee, the original order number in 原商户订单号) whose cells are written ="...",
 * then a totals line. The bill is built from the rows of the program's database at the time of the request:
 * order_info paid that day (trade_state 2/4) and refund_info refunded that day (refund_state 1/3: 成功/处理中)
 * of the pay centers (trans_type.center_id) of that merchant. Fee = amount x defr_center.settle_rate / 1000.
 * Errors are XML answers in UTF-8 (code, desc): "签名错误", "商户号不存在", "账单日期错误", "账单类型错误", and
 * "账单不存在" for a day without payments or refunds.
 */
public class JdBill {

  private static final Charset GBK = Charset.forName("GBK");

  private static final String HEAD = "商户订单号,商户号,金额,币种,单据类型,交易状态,下单时间,支付方式,完成时间,商户名称,原商户订单号,"
      + "手续费,结算金额,商品名称,备注,设备号,京东交易号";

  static void register(HttpServer http) {
    http.createContext(Main.path("jdpay.billdown"), JdBill::handle);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    String answer;
    try {
      answer = bill(Main.form(exchange));
    } catch (Exception e) {
      answer = fail("999999", "系统错误:" + e.getMessage());
    }
    if (answer.startsWith("<xml>")) {
      Main.answer(exchange, "text/xml", answer);
      return;
    }
    byte[] bytes = answer.getBytes(GBK);
    exchange.getResponseHeaders().set("Content-Type", "text/csv;charset=GBK");
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static String bill(Map<String, String> req) throws SQLException {
    String mchNo = req.get("merchant_no");
    try (Connection db = WxBill.connect()) {
      List<Integer> centers = new ArrayList<Integer>();
      String key = null;
      try (PreparedStatement ps = db.prepareStatement("SELECT center_id, signkey FROM trans_type WHERE TRIM(companion)=?")) {
        ps.setString(1, StringUtils.trimToEmpty(mchNo));
        try (ResultSet rs = ps.executeQuery()) {
          while (rs.next()) {
            centers.add(rs.getInt(1));
            key = key != null ? key : StringUtils.trimToNull(rs.getString(2));
          }
        }
      }
      if (centers.isEmpty()) {
        return fail("100001", "商户号不存在");
      }
      if (key == null || !Main.md5Sign(req, key).equals(req.get("sign"))) {
        return fail("100002", "签名错误");
      }
      if (!"ordercreate".equals(req.get("bill_type"))) {
        return fail("100003", "账单类型错误");
      }
      Date day = Main.day(req.get("bill_date"));
      if (day == null) {
        return fail("100004", "账单日期错误");
      }
      Timestamp from = new Timestamp(day.getTime());
      Timestamp to = new Timestamp(day.getTime() + 24L * 3600 * 1000);
      String in = StringUtils.repeat("?", ",", centers.size());
      List<String> rows = new ArrayList<String>();
      BigDecimal total = BigDecimal.ZERO;
      BigDecimal fees = BigDecimal.ZERO;
      String orders = "SELECT o.order_no, o.fee_type, o.total_fee, o.trade_time, o.merchant_name, o.body,"
          + " o.attach, o.device_info, o.transaction_id, c.settle_rate FROM order_info o LEFT JOIN defr_center c"
          + " ON c.id=o.center_id WHERE o.center_id IN (" + in + ") AND o.trade_time>=? AND o.trade_time<?"
          + " AND o.trade_state IN (2,4) ORDER BY o.trade_time, o.order_no";
      try (ResultSet rs = WxBill.query(db, orders, centers, from, to)) {
        while (rs.next()) {
          BigDecimal amount = BigDecimal.valueOf(rs.getLong(3)).movePointLeft(2);
          BigDecimal fee = amount.multiply(WxBill.rate(rs.getBigDecimal(10))).setScale(2, RoundingMode.HALF_UP);
          String time = WxBill.time(rs.getTimestamp(4));
          rows.add(row(rs.getString(1), mchNo, amount.toPlainString(), StringUtils.defaultIfEmpty(rs.getString(2), "CNY"),
              "支付单", "成功", time, "京东支付", time, rs.getString(5), "", fee.toPlainString(),
              amount.subtract(fee).toPlainString(), rs.getString(6), rs.getString(7), rs.getString(8),
              StringUtils.defaultIfEmpty(rs.getString(9), "JD" + rs.getString(1))));
          total = total.add(amount);
          fees = fees.add(fee);
        }
      }
      String refunds = "SELECT r.refund_no, r.currency, r.refund_fee, r.refund_time, r.merchant_name,"
          + " r.order_no, r.refund_state, r.refundid, c.settle_rate FROM refund_info r LEFT JOIN defr_center c"
          + " ON c.id=r.center_id WHERE r.center_id IN (" + in + ") AND r.refund_time>=? AND r.refund_time<?"
          + " AND r.refund_state IN (1,3) ORDER BY r.refund_time, r.refund_no";
      try (ResultSet rs = WxBill.query(db, refunds, centers, from, to)) {
        while (rs.next()) {
          BigDecimal amount = BigDecimal.valueOf(rs.getLong(3)).movePointLeft(2).negate();
          BigDecimal fee = amount.multiply(WxBill.rate(rs.getBigDecimal(9))).setScale(2, RoundingMode.HALF_UP);
          String time = WxBill.time(rs.getTimestamp(4));
          rows.add(row(rs.getString(1), mchNo, amount.toPlainString(), StringUtils.defaultIfEmpty(rs.getString(2), "CNY"),
              "退款单", rs.getInt(7) == 1 ? "成功" : "处理中", time, "京东支付", time, rs.getString(5), rs.getString(6),
              fee.toPlainString(), amount.subtract(fee).toPlainString(), "", "", "",
              StringUtils.defaultIfEmpty(rs.getString(8), "JD" + rs.getString(1))));
          total = total.add(amount);
          fees = fees.add(fee);
        }
      }
      if (rows.isEmpty()) {
        return fail("100005", "账单不存在");
      }
      StringBuilder sb = new StringBuilder(HEAD).append("\r\n");
      for (String row : rows) {
        sb.append(row).append("\r\n");
      }
      sb.append("合计,").append(rows.size()).append("笔,").append(total.toPlainString()).append(',')
          .append(fees.toPlainString()).append("\r\n");
      return sb.toString();
    }
  }

  private static String fail(String code, String desc) {
    return "<xml><code>" + code + "</code><desc><![CDATA[" + desc + "]]></desc></xml>";
  }

  /** cells written ="..." (kept as text by spreadsheets); commas, quotes and '=' inside a value are dropped */
  private static String row(String... cells) {
    StringBuilder sb = new StringBuilder();
    for (String c : cells) {
      sb.append(sb.length() == 0 ? "" : ",").append("=\"")
          .append(StringUtils.replaceChars(StringUtils.defaultString(c), ",\"=\r\n", "")).append('"');
    }
    return sb.toString();
  }
}
