package stubs;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvofen.supports.lib.Json;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;


/**
 * Stand-in for QQ Wallet's service-provider sub-merchant API (not the real service), at the path of
 * mchsync.qqpay.url. Form POST (mch_id, nonce_str and sign required; the sign cannot be checked here, the
 * provider's key is not known to it); action add registers a sub-merchant (merchant_name, merchant_shortname,
 * service_phone, business and merchant_remark required; one merchant_remark per mch_id) and gives it a sub_mch_id.
 * Answers are JSON {"return_code":"SUCCESS","result_code":"SUCCESS","sub_mch_id":...}; return_code FAIL for a
 * malformed call, result_code FAIL (err_code, err_code_des) for a refused one.
 */
public class QqpaySubMch {

  /** sub_mch_id -> what was sent */
  private static final Map<String, Map<String, String>> SUB_MCHS = new ConcurrentHashMap<String, Map<String, String>>();

  private static final AtomicLong IDS = new AtomicLong(1900000000L + System.currentTimeMillis() % 10000000L * 10);

  static void register(HttpServer http) {
    http.createContext(Main.path("mchsync.qqpay.url"), QqpaySubMch::handle);
  }

  /** What was sent for a sub_mch_id, or null. */
  public static Map<String, String> subMch(String subMchId) {
    return SUB_MCHS.get(subMchId);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    Map<String, String> form = Main.form(exchange);
    String missing = Main.missing(form, "mch_id", "nonce_str", "sign");
    ObjectNode reply;
    if (missing != null) {
      reply = returnFail("缺少参数" + missing);
    } else if (!"add".equals(form.get("action"))) {
      reply = returnFail("不支持的 action：" + form.get("action"));
    } else {
      reply = add(form);
    }
    Main.answer(exchange, "application/json", reply.toString());
  }

  private static synchronized ObjectNode add(Map<String, String> form) {
    ObjectNode reply = Json.newObject();
    reply.put("return_code", "SUCCESS");
    String missing = Main.missing(form, "merchant_name", "merchant_shortname", "service_phone", "business", "merchant_remark");
    if (missing != null) {
      return reply.put("result_code", "FAIL").put("err_code", "PARAM_ERROR").put("err_code_des", "缺少参数" + missing);
    }
    for (Map<String, String> held : SUB_MCHS.values()) {
      if (form.get("mch_id").equals(held.get("mch_id")) && form.get("merchant_remark").equals(held.get("merchant_remark"))) {
        return reply.put("result_code", "FAIL").put("err_code", "MERCHANT_REMARK_EXIST")
            .put("err_code_des", "商户备注已存在：" + form.get("merchant_remark"));
      }
    }
    String id = String.valueOf(IDS.incrementAndGet());
    SUB_MCHS.put(id, form);
    System.out.println("[qqpay stand-in] sub_mch_id " + id + " registered for " + form.get("merchant_remark"));
    return reply.put("result_code", "SUCCESS").put("sub_mch_id", id);
  }

  private static ObjectNode returnFail(String msg) {
    ObjectNode reply = Json.newObject();
    reply.put("return_code", "FAIL");
    reply.put("return_msg", msg);
    return reply;
  }
}
