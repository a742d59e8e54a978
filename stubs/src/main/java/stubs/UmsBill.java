package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.supports.lib.Json;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the UMS (银联商务) agent-pay gateway's bill download (not the real service), at the path of
 * pay.thridbill.umsagentpay.billdown. The URL carries fileType, merCode, tranCode and settleDate (yyyyMMdd) as
 * path segments (…/{fileType}/{merCode}/{tranCode}/{settleDate}) or as query parameters; the JSON body carries
 * tranId, tranTime and sign. The sign is checked as SHA1withRSA (Base64) over "k=v&..." of the other body
 * fields sorted by name, with the merchant's certificate ums/ums_&lt;merCode&gt;.cer from the classpath (made
 * with keytool from the merchant's test key ums/ums_&lt;merCode&gt;.pfx, README). The answer is the merchant's
 * bill of that day in UMS's "|"-separated text: one totals line, then one line per e-account movement, built
 * from the rows of the program's database at the time of the request: cash_record of that day for the
 * accounts whose interface_config (code = account_no + "_" + api code) has ally = merCode. Errors are one JSON
 * line {"respCode":..,"respMsg":..}: 1001 bad sign, 1002 unknown merchant, 1003 bad parameters, 2120 no bill.
 */
public class UmsBill {

  static void register(HttpServer http) {
    // the setting may be the URL template …/{fileType}/{merCode}/{tranCode}/{settleDate}: serve below its fixed part
    String url = StringUtils.substringBefore(ConfigManager.getStr("pay.thridbill.umsagentpay.billdown"), "{");
    http.createContext(URI.create(url).getPath(), UmsBill::handle);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    String answer;
    try {
      answer = bill(args(exchange), Json.parse(new String(Main.read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
    } catch (Exception e) {
      answer = fail("9999", "系统错误:" + e.getMessage());
    }
    Main.answer(exchange, "text/plain", answer);
  }

  /** fileType, merCode, tranCode, settleDate: the path segments after the configured path, else the query */
  private static Map<String, String> args(HttpExchange exchange) throws IOException {
    Map<String, String> args = new LinkedHashMap<String, String>();
    String rest = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
    String[] names = {"fileType", "merCode", "tranCode", "settleDate"};
    String[] parts = StringUtils.strip(rest, "/").split("/");
    for (int i = 0; i < names.length && i < parts.length && !parts[i].isEmpty(); i++) {
      args.put(names[i], URLDecoder.decode(parts[i], "UTF-8"));
    }
    String query = exchange.getRequestURI().getRawQuery();
    for (String pair : query == null ? new String[0] : query.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        args.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return args;
  }

  private static String bill(Map<String, String> args, JsonNode body) throws Exception {
    String merCode = args.get("merCode");
    Certificate cert = certificate(merCode);
    if (cert == null) {
      return fail("1002", "商户不存在");
    }
    Map<String, String> signed = new TreeMap<String, String>();
    for (Iterator<Map.Entry<String, JsonNode>> it = body.fields(); it.hasNext(); ) {
      Map.Entry<String, JsonNode> e = it.next();
      if (!"sign".equals(e.getKey())) {
        signed.put(e.getKey(), e.getValue().isNull() ? "" : e.getValue().asText());
      }
    }
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, String> e : signed.entrySet()) {
      text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
    }
    String sign = body.path("sign").asText("");
    Signature verifier = Signature.getInstance("SHA1withRSA");
    verifier.initVerify(cert);
    verifier.update(text.toString().getBytes(StandardCharsets.UTF_8));
    boolean good;
    try {
      good = !sign.isEmpty() && verifier.verify(Base64.getDecoder().decode(sign));
    } catch (IllegalArgumentException | java.security.SignatureException e) {
      good = false;
    }
    if (!good) {
      return fail("1001", "签名验证失败");
    }
    if (!"check".equals(args.get("fileType")) || StringUtils.isBlank(args.get("tranCode"))) {
      return fail("1003", "参数错误");
    }
    Date day = Main.day(args.get("settleDate"));
    if (day == null) {
      return fail("1003", "清算日期格式错误");
    }
    List<String> lines = new ArrayList<String>();
    BigDecimal total = BigDecimal.ZERO;
    BigDecimal fees = BigDecimal.ZERO;
    String sql = "SELECT r.trans_no, r.account_no, r.total_fee, r.procs_fee, r.incash, r.body, r.created_at, r.id"
        + " FROM cash_record r WHERE r.created_at>=? AND r.created_at<? AND EXISTS (SELECT 1 FROM interface_config c"
        + " WHERE c.ally=? AND c.code LIKE CONCAT(r.account_no, '\\_%')) ORDER BY r.created_at, r.id";
    try (Connection db = WxBill.connect(); PreparedStatement ps = db.prepareStatement(sql)) {
      ps.setTimestamp(1, new Timestamp(day.getTime()));
      ps.setTimestamp(2, new Timestamp(day.getTime() + 24L * 3600 * 1000));
      ps.setString(3, merCode);
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          BigDecimal amount = money(rs.getBigDecimal(3));
          BigDecimal fee = money(rs.getBigDecimal(4));
          Timestamp at = rs.getTimestamp(7);
          lines.add(String.join("|", args.get("settleDate"), StringUtils.defaultString(rs.getString(1)),
              String.format("%06d", rs.getLong(8) % 1000000), merCode, "", rs.getString(2),
              new SimpleDateFormat("yyyyMMdd").format(at), new SimpleDateFormat("HHmmss").format(at),
              rs.getInt(5) == 1 ? "21" : "22", "EACCOUNT", "", amount.toPlainString(), "00", fee.toPlainString(),
              "0.00", StringUtils.defaultString(rs.getString(6)), "1"));
          total = total.add(amount);
          fees = fees.add(fee);
        }
      }
    }
    if (lines.isEmpty()) {
      return fail("2120", "无对账数据");
    }
    StringBuilder sb = new StringBuilder(String.join("|", String.valueOf(lines.size()), total.toPlainString(),
        String.valueOf(lines.size()), total.toPlainString(), "0", "0.00", fees.toPlainString(), "0.00")).append("\n");
    for (String line : lines) {
      sb.append(line).append("\n");
    }
    return sb.toString();
  }

  private static Certificate certificate(String merCode) throws Exception {
    if (StringUtils.isBlank(merCode) || !merCode.matches("[A-Za-z0-9]+")) {
      return null;
    }
    try (InputStream in = UmsBill.class.getClassLoader().getResourceAsStream("ums/ums_" + merCode + ".cer")) {
      return in == null ? null : CertificateFactory.getInstance("X.509").generateCertificate(in);
    }
  }

  private static BigDecimal money(BigDecimal value) {
    return (value == null ? BigDecimal.ZERO : value).setScale(2, BigDecimal.ROUND_HALF_UP);
  }

  private static String fail(String code, String msg) {
    ObjectNode node = Json.newObject();
    node.put("respCode", code);
    node.put("respMsg", msg);
    return node.toString() + "\n";
  }
}
