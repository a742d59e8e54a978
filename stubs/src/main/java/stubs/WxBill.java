/*
 * handle passes the request body to parse, which flattens the root element's children into a
 * sorted map. bill then reads trans_type for the mch_id, checks the sign and the appid, and runs
 * two queries bounded to the day through query, on one connection from connect. Each payment or
 * refund row is formatted with row, with amounts from yuan and rate. handle picks the content type
 * by whether the answer starts with <xml>.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvofen.core.config.ConfigManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the WeChat Pay "download bill" API (pay/downloadbill, not the real service), at the path of
 * weixin.billdown. It reads the signed XML request (appid, mch_id, nonce_str, bill_date=yyyyMMdd, bill_type,
 * sign), checks the MD5 sign with the merchant's key (trans_type.signkey of the rows whose companion is mch_id)
 * and answers the merchant's bill of that day in WeChat's text layout: one header line, one line per payment
 * and refund ("`"-prefixed fields), then the totals. The bill is built from what the channel saw, the rows of
 * the program's database at the time of the request: order_info paid that day (trade_state 2/4: SUCCESS,
 * 8/9: REVOKED) and refund_info refunded that day (refund_state 1/3: SUCCESS/PROCESSING) of the pay centers
 * (trans_type.center_id) of that mch_id. Fee = amount x defr_center.settle_rate / 1000 of the order's center.
 * Errors are WeChat's XML answers: return_code FAIL with "签名错误", "mch_id参数错误", "appid和mch_id不匹配",
 * "bill_date参数错误", or error_code 20002 "No Bill Exist" for a day without payments or refunds.
 */
public class WxBill {

  private static final String HEAD = "交易时间,公众账号ID,商户号,子商户号,设备号,微信订单号,商户订单号,用户标识,交易类型,交易状态,"
      + "付款银行,货币种类,总金额,代金券或立减优惠金额,微信退款单号,商户退款单号,退款金额,代金券或立减优惠退款金额,退款类型,退款状态,"
      + "商品名称,商户数据包,手续费,费率";

  private static final String TOTAL_HEAD = "总交易单数,总交易额,总退款金额,总代金券或立减优惠退款金额,手续费总金额";

  static void register(HttpServer http) {
    http.createContext(Main.path("weixin.billdown"), WxBill::handle);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    String answer;
    try {
      answer = bill(parse(Main.read(exchange.getRequestBody())));
    } catch (Exception e) {
      answer = fail("FAIL", "系统错误:" + e.getMessage(), null);
    }
    Main.answer(exchange, answer.startsWith("<xml>") ? "text/xml" : "text/plain", answer);
  }

  /**
   * Any bill_type in the request is ignored, so payments and refunds always come together, unlike
   * WeChat Pay, where bill_type SUCCESS or REFUND narrows the bill to one kind.
   */
  private static String bill(Map<String, String> req) throws SQLException {
    String mchId = req.get("mch_id");
    try (Connection db = connect()) {
      List<Integer> centers = new ArrayList<Integer>();
      String key = null;
      boolean appid = false;
      try (PreparedStatement ps = db.prepareStatement("SELECT center_id, appid, signkey FROM trans_type WHERE TRIM(companion)=?")) {
        ps.setString(1, StringUtils.trimToEmpty(mchId));
        try (ResultSet rs = ps.executeQuery()) {
          while (rs.next()) {
            centers.add(rs.getInt(1));
            appid |= StringUtils.equals(StringUtils.trim(rs.getString(2)), req.get("appid"));
            key = key != null ? key : StringUtils.trimToNull(rs.getString(3));
          }
        }
      }
      if (centers.isEmpty()) {
        return fail("FAIL", "mch_id参数错误", null);
      }
      if (key == null || !Main.md5Sign(req, key).equals(req.get("sign"))) {
        return fail("FAIL", "签名错误", null);
      }
      if (!appid) {
        return fail("FAIL", "appid和mch_id不匹配", null);
      }
      Date day = Main.day(req.get("bill_date"));
      if (day == null) {
        return fail("FAIL", "bill_date参数错误", null);
      }
      Timestamp from = new Timestamp(day.getTime());
      Timestamp to = new Timestamp(day.getTime() + 24L * 3600 * 1000);
      String in = StringUtils.repeat("?", ",", centers.size());
      List<String> rows = new ArrayList<String>();
      BigDecimal total = BigDecimal.ZERO;
      BigDecimal refunded = BigDecimal.ZERO;
      BigDecimal fees = BigDecimal.ZERO;
      String orders = "SELECT o.trade_time, o.transaction_id, o.order_no, o.openid, o.trade_state, o.fee_type, o.total_fee,"
          + " o.device_info, o.body, o.attach, c.settle_rate FROM order_info o LEFT JOIN defr_center c ON c.id=o.center_id"
          + " WHERE o.center_id IN (" + in + ") AND o.trade_time>=? AND o.trade_time<? AND o.trade_state IN (2,4,8,9)"
          + " ORDER BY o.trade_time, o.order_no";
      try (ResultSet rs = query(db, orders, centers, from, to)) {
        while (rs.next()) {
          BigDecimal amount = yuan(rs.getLong(7));
          BigDecimal rate = rate(rs.getBigDecimal(11));
          BigDecimal fee = amount.multiply(rate).setScale(2, RoundingMode.HALF_UP);
          boolean revoked = rs.getInt(5) >= 8;
          // Trade type, bank and sub-merchant are fixed as NATIVE, CFT and 0, and coupon amounts
          // as 0.00, for every order, unlike WeChat Pay, which reports each order's own values.
          rows.add(row(time(rs.getTimestamp(1)), req.get("appid"), mchId, "0", rs.getString(8),
              StringUtils.defaultIfEmpty(rs.getString(2), "42" + rs.getString(3)), rs.getString(3), rs.getString(4),
              "NATIVE", revoked ? "REVOKED" : "SUCCESS", "CFT", StringUtils.defaultIfEmpty(rs.getString(6), "CNY"),
              amount.toPlainString(), "0.00", "0", "0", "0.00", "0.00", "", "", rs.getString(9), rs.getString(10),
              fee.toPlainString(), percent(rate)));
          total = total.add(amount);
          fees = fees.add(fee);
        }
      }
      String refunds = "SELECT r.refund_time, r.transaction_id, r.order_no, r.currency, r.total_fee, r.refundid,"
          + " r.refund_no, r.refund_fee, r.refund_state, c.settle_rate FROM refund_info r LEFT JOIN defr_center c"
          + " ON c.id=r.center_id WHERE r.center_id IN (" + in + ") AND r.refund_time>=? AND r.refund_time<?"
          + " AND r.refund_state IN (1,3) ORDER BY r.refund_time, r.refund_no";
      try (ResultSet rs = query(db, refunds, centers, from, to)) {
        while (rs.next()) {
          BigDecimal amount = yuan(rs.getLong(8));
          BigDecimal rate = rate(rs.getBigDecimal(10));
          BigDecimal fee = amount.multiply(rate).setScale(2, RoundingMode.HALF_UP);
          rows.add(row(time(rs.getTimestamp(1)), req.get("appid"), mchId, "0", "",
              StringUtils.defaultIfEmpty(rs.getString(2), "42" + rs.getString(3)), rs.getString(3), "", "NATIVE",
              "REFUND", "CFT", StringUtils.defaultIfEmpty(rs.getString(4), "CNY"), yuan(rs.getLong(5)).toPlainString(),
              "0.00", StringUtils.defaultIfEmpty(rs.getString(6), "50" + rs.getString(7)), rs.getString(7),
              amount.toPlainString(), "0.00", "ORIGINAL", rs.getInt(9) == 1 ? "SUCCESS" : "PROCESSING", "", "",
              fee.negate().toPlainString(), percent(rate)));
          refunded = refunded.add(amount);
          fees = fees.subtract(fee);
        }
      }
      if (rows.isEmpty()) {
        return fail("FAIL", "No Bill Exist", "20002");
      }
      StringBuilder sb = new StringBuilder(HEAD).append("\r\n");
      for (String row : rows) {
        sb.append(row).append("\r\n");
      }
      sb.append(TOTAL_HEAD).append("\r\n");
      sb.append(row(String.valueOf(rows.size()), total.toPlainString(), refunded.toPlainString(), "0.00",
          fees.toPlainString())).append("\r\n");
      return sb.toString();
    }
  }

  private static Map<String, String> parse(byte[] xml) throws Exception {
    Map<String, String> map = new TreeMap<String, String>();
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
    NodeList nodes = root.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        map.put(node.getNodeName(), node.getTextContent());
      }
    }
    return map;
  }

  static ResultSet query(Connection db, String sql, List<Integer> centers, Timestamp from, Timestamp to)
      throws SQLException {
    PreparedStatement ps = db.prepareStatement(sql);
    int i = 1;
    for (Integer center : centers) {
      ps.setInt(i++, center);
    }
    ps.setTimestamp(i++, from);
    ps.setTimestamp(i, to);
    ps.closeOnCompletion();
    return ps.executeQuery();
  }

  static Connection connect() throws SQLException {
    try {
      // the launcher's class loader does not announce the driver to DriverManager by itself
      Class.forName(ConfigManager.getStr("datasource.db.databaseDriver"));
    } catch (ClassNotFoundException e) {
      throw new SQLException(e);
    }
    return DriverManager.getConnection(ConfigManager.getStr("datasource.db.databaseUrl"),
        ConfigManager.getStr("datasource.db.username"), ConfigManager.getStr("datasource.db.password"));
  }

  private static String fail(String code, String msg, String errorCode) {
    return "<xml><return_code><![CDATA[" + code + "]]></return_code><return_msg><![CDATA[" + msg + "]]></return_msg>"
        + (errorCode == null ? "" : "<error_code><![CDATA[" + errorCode + "]]></error_code>") + "</xml>";
  }

  private static String row(String... fields) {
    StringBuilder sb = new StringBuilder();
    for (String f : fields) {
      sb.append(sb.length() == 0 ? "`" : ",`").append(f == null ? "" : f);
    }
    return sb.toString();
  }

  private static BigDecimal yuan(long fen) {
    return BigDecimal.valueOf(fen).movePointLeft(2);
  }

  /** defr_center.settle_rate is per mille */
  static BigDecimal rate(BigDecimal perMille) {
    return perMille == null ? BigDecimal.ZERO : perMille.movePointLeft(3);
  }

  private static String percent(BigDecimal rate) {
    return rate.movePointRight(2).stripTrailingZeros().toPlainString() + "%";
  }

  static String time(Timestamp t) {
    return t == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t);
  }
}
