package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.supports.lib.Json;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the payment gateway's SPI (not the real gateway), at the path of pay.gateapi.spi: the unified agent-pay
 * (代付) API that the HR (华润) payouts (HrBatchAgentPayService, AgentPayService) and the cash-pool sync
 * (SyncCashAccountService) call with "?format=json".
 * <p>
 * A call is a POST of a flat form (AP01, AP02: HttpUtil.post) or of a JSON object (AP04: HTTP.post(url, JsonNode)) with
 * appid, apicode, mch_id, nonce_str and sign. The appid must be an access platform of the settings (the value of an
 * http.X.appid that has an http.X.appkey) and sign the MD5 of its parameters with that key, by the rule of
 * commons.SignUtils written again here: non-empty parameters but sign, sorted by name, k=v joined by &amp;, then
 * &amp;key=KEY, upper-case hex. A malformed call, an unknown appid or apicode, or a wrong sign is answered
 * return_code FAIL (return_msg); otherwise return_code SUCCESS with result_code SUCCESS or FAIL (err_code, err_code_des).
 * <ul>
 * <li>AP01 agent pay (out_trade_no, total_fee in fen, pay_type 0 private / 1 public, channel_flag, pay_name,
 * pay_card_no; for pay_type 1 also bank_union_no, payer_acc, payer_name): keeps the payout under mch_id + out_trade_no
 * in state PROCESSING; refuses a repeated out_trade_no (OUT_TRADE_NO_USED) and a total_fee that is not a positive number.</li>
 * <li>AP02 order query (out_trade_no): answers trade_state of the payout it holds (err_code CASHTRANS_NOE_EXISTS for an
 * unknown one). A PROCESSING payout is settled by the query after its first one, or by any query SETTLE_MILLIS after it was
 * accepted: SUCCESS, or PAYERROR ("收款账号无效") when its pay_card_no is not 8 to 32 digits.</li>
 * <li>AP04 cash-pool balance (pool_no): answers balance_amount (fen) of the pool as held here: set by tests with
 * {@link #setPoolBalance}, by the system property stubs.paygateway.pools=POOL:FEN,... when started, and raised by
 * {@link #payIn}; an unknown pool is refused (POOL_NOT_EXISTS).</li>
 * </ul>
 */
public class PayGatewaySpi {

  /** a PROCESSING payout queried this long after it was accepted is settled at that query */
  public static final long SETTLE_MILLIS = 60 * 1000L;

  /** mch_id + "/" + out_trade_no -> the payout: the fields it was sent with, plus trade_state, accepted_at, queries */
  private static final Map<String, Map<String, String>> PAYOUTS = new ConcurrentHashMap<String, Map<String, String>>();

  /** pool_no -> balance in fen */
  private static final Map<String, Long> POOLS = new ConcurrentHashMap<String, Long>();

  static void register(HttpServer http) {
    for (String pool : StringUtils.split(System.getProperty("stubs.paygateway.pools", ""), ',')) {
      String[] kv = pool.split(":");
      if (kv.length == 2) {
        POOLS.put(kv[0].trim(), Long.valueOf(kv[1].trim()));
      }
    }
    http.createContext(Main.path("pay.gateapi.spi"), PayGatewaySpi::spi);
  }

  /** A copy of the payout held for this merchant and order number (with its trade_state), or null. */
  public static Map<String, String> payout(String mchId, String outTradeNo) {
    Map<String, String> payout = PAYOUTS.get(mchId + "/" + outTradeNo);
    return payout == null ? null : new LinkedHashMap<String, String>(payout);
  }

  /** Sets the balance (fen) of a cash pool. */
  public static void setPoolBalance(String poolNo, long fen) {
    POOLS.put(poolNo, fen);
  }

  /** Pays fen into a cash pool (a new pool starts at 0). */
  public static void payIn(String poolNo, long fen) {
    POOLS.merge(poolNo, fen, Long::sum);
  }

  private static void spi(HttpExchange exchange) throws IOException {
    Map<String, String> req = new LinkedHashMap<String, String>();
    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
    if (contentType != null && contentType.contains("json")) {
      JsonNode json = Json.parse(new String(Main.read(exchange.getRequestBody()), StandardCharsets.UTF_8));
      for (Iterator<Map.Entry<String, JsonNode>> it = json.fields(); it.hasNext(); ) {
        Map.Entry<String, JsonNode> e = it.next();
        req.put(e.getKey(), e.getValue().isNull() ? null : e.getValue().asText());
      }
    } else {
      req = Main.form(exchange);
    }
    Main.answer(exchange, "application/json", answer(req).toString());
  }

  private static synchronized ObjectNode answer(Map<String, String> req) {
    ObjectNode reply = Json.newObject();
    for (String name : new String[] {"appid", "apicode", "mch_id", "nonce_str", "sign"}) {
      if (StringUtils.isBlank(req.get(name))) {
        return reply.put("return_code", "FAIL").put("return_msg", "缺少参数" + name);
      }
    }
    String key = appKey(req.get("appid"));
    if (key == null) {
      return reply.put("return_code", "FAIL").put("return_msg", "appid不存在");
    }
    if (!Main.md5Sign(req, key).equals(req.get("sign"))) {
      return reply.put("return_code", "FAIL").put("return_msg", "签名错误");
    }
    String apicode = req.get("apicode");
    String[] required = "AP01".equals(apicode)
        ? new String[] {"out_trade_no", "total_fee", "pay_type", "channel_flag", "pay_name", "pay_card_no"}
        : "AP02".equals(apicode) ? new String[] {"out_trade_no"} : "AP04".equals(apicode) ? new String[] {"pool_no"} : null;
    if (required == null) {
      return reply.put("return_code", "FAIL").put("return_msg", "不支持的接口" + apicode);
    }
    if ("AP01".equals(apicode) && "1".equals(req.get("pay_type"))) {
      required = new String[] {"out_trade_no", "total_fee", "channel_flag", "pay_name", "pay_card_no", "bank_union_no",
          "payer_acc", "payer_name"};
    }
    for (String name : required) {
      if (StringUtils.isBlank(req.get(name))) {
        return reply.put("return_code", "FAIL").put("return_msg", "缺少参数" + name);
      }
    }
    reply.put("return_code", "SUCCESS").put("return_msg", "OK").put("appid", req.get("appid")).put("mch_id", req.get("mch_id"));
    if ("AP04".equals(apicode)) {
      Long balance = POOLS.get(req.get("pool_no"));
      if (balance == null) {
        return reply.put("result_code", "FAIL").put("err_code", "POOL_NOT_EXISTS").put("err_code_des", "资金池不存在");
      }
      return reply.put("result_code", "SUCCESS").put("pool_no", req.get("pool_no")).put("balance_amount", String.valueOf(balance));
    }
    String id = req.get("mch_id") + "/" + req.get("out_trade_no");
    reply.put("out_trade_no", req.get("out_trade_no"));
    if ("AP01".equals(apicode)) {
      if (PAYOUTS.containsKey(id)) {
        return reply.put("result_code", "FAIL").put("err_code", "OUT_TRADE_NO_USED").put("err_code_des", "商户订单号重复");
      }
      if (!req.get("total_fee").matches("[1-9][0-9]*")) {
        return reply.put("result_code", "FAIL").put("err_code", "PARAM_ERROR").put("err_code_des", "total_fee 必须是正整数（分）");
      }
      Map<String, String> payout = new LinkedHashMap<String, String>(req);
      payout.remove("sign");
      payout.put("trade_state", "PROCESSING");
      payout.put("accepted_at", String.valueOf(System.currentTimeMillis()));
      payout.put("queries", "0");
      PAYOUTS.put(id, payout);
      System.out.println("[pay gateway spi stand-in] AP01 payout " + id + " of " + req.get("total_fee") + " fen to "
          + req.get("pay_name") + " accepted");
      return reply.put("result_code", "SUCCESS").put("total_fee", req.get("total_fee")).put("trade_state", "PROCESSING")
          .put("trade_state_desc", "处理中");
    }
    Map<String, String> payout = PAYOUTS.get(id);
    if (payout == null) {
      return reply.put("result_code", "FAIL").put("err_code", "CASHTRANS_NOE_EXISTS").put("err_code_des", "代付订单不存在");
    }
    int queries = Integer.parseInt(payout.get("queries"));
    boolean old = System.currentTimeMillis() - Long.parseLong(payout.get("accepted_at")) >= SETTLE_MILLIS;
    if ("PROCESSING".equals(payout.get("trade_state")) && (queries > 0 || old)) {
      boolean card = payout.get("pay_card_no").matches("[0-9]{8,32}");
      payout.put("trade_state", card ? "SUCCESS" : "PAYERROR");
      payout.put("trade_state_desc", card ? "付款成功" : "收款账号无效");
    }
    payout.put("queries", String.valueOf(queries + 1));
    System.out.println("[pay gateway spi stand-in] AP02 payout " + id + ": " + payout.get("trade_state"));
    return reply.put("result_code", "SUCCESS").put("total_fee", payout.get("total_fee"))
        .put("trade_state", payout.get("trade_state"))
        .put("trade_state_desc", StringUtils.defaultString(payout.get("trade_state_desc"), "处理中"));
  }

  /** The key of an access platform: http.X.appkey of the http.X.appid whose value is appid. */
  private static String appKey(String appid) {
    Properties all = ConfigManager.all();
    for (String name : all.stringPropertyNames()) {
      if (name.startsWith("http.") && name.endsWith(".appid") && appid.equals(all.getProperty(name).trim())) {
        String key = ConfigManager.getStr(name.substring(0, name.length() - 5) + "appkey");
        if (StringUtils.isNotBlank(key)) {
          return key;
        }
      }
    }
    return null;
  }
}
