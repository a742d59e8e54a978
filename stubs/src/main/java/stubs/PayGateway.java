package stubs;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.supports.lib.Json;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the payment gateway's verify API (not the real gateway), at the path of pay.gateapi.verifyspi.
 * Form POST of a test order (appid, mch_id, nonce_str, out_trade_no, total_fee, trade_type, sign required).
 * It checks appid against http.ws.appid and the MD5 sign with http.ws.appkey (the rule of commons.SignUtils:
 * non-empty parameters but sign, sorted by name, k=v joined by &amp;, then &amp;key=KEY, upper-case hex), keeps
 * each order it accepts, and refuses an out_trade_no it already holds and a total_fee that is not a positive
 * number of fen. Answers are JSON: return_code FAIL (return_msg) for a malformed call, a wrong appid or sign;
 * otherwise return_code SUCCESS with result_code SUCCESS or FAIL (err_code_des).
 */
public class PayGateway {

  /** out_trade_no -> the accepted order */
  private static final Map<String, Map<String, String>> ORDERS = new ConcurrentHashMap<String, Map<String, String>>();

  private static final List<String> VERIFIED_MCHS = new CopyOnWriteArrayList<String>();

  static void register(HttpServer http) {
    http.createContext(Main.path("pay.gateapi.verifyspi"), PayGateway::verify);
  }

  /** mch_id of each order accepted, oldest first. */
  public static List<String> verifiedMchs() {
    return VERIFIED_MCHS;
  }

  private static void verify(HttpExchange exchange) throws IOException {
    Map<String, String> form = Main.form(exchange);
    Main.answer(exchange, "application/json", answer(form).toString());
  }

  private static synchronized ObjectNode answer(Map<String, String> form) {
    ObjectNode reply = Json.newObject();
    for (String name : new String[] {"appid", "mch_id", "nonce_str", "out_trade_no", "total_fee", "trade_type", "sign"}) {
      if (StringUtils.isBlank(form.get(name))) {
        return reply.put("return_code", "FAIL").put("return_msg", "缺少参数" + name);
      }
    }
    if (!form.get("appid").equals(ConfigManager.getStr("http.ws.appid"))) {
      return reply.put("return_code", "FAIL").put("return_msg", "appid不存在");
    }
    if (!Main.md5Sign(form, ConfigManager.getStr("http.ws.appkey")).equals(form.get("sign"))) {
      return reply.put("return_code", "FAIL").put("return_msg", "签名错误");
    }
    reply.put("return_code", "SUCCESS").put("return_msg", "OK");
    if (ORDERS.containsKey(form.get("out_trade_no"))) {
      return reply.put("result_code", "FAIL").put("err_code", "OUT_TRADE_NO_USED").put("err_code_des", "商户订单号重复");
    }
    if (!form.get("total_fee").matches("[1-9][0-9]*")) {
      return reply.put("result_code", "FAIL").put("err_code", "PARAM_ERROR").put("err_code_des", "total_fee 必须是正整数（分）");
    }
    ORDERS.put(form.get("out_trade_no"), form);
    VERIFIED_MCHS.add(form.get("mch_id"));
    System.out.println("[pay gateway stand-in] verify order " + form.get("out_trade_no") + " of " + form.get("mch_id") + " accepted");
    return reply.put("result_code", "SUCCESS").put("mch_id", form.get("mch_id")).put("out_trade_no", form.get("out_trade_no"))
        .put("trade_type", form.get("trade_type"));
  }
}
