package stubs;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvofen.supports.lib.Json;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for JD Pay's merchant onboarding API (not the real service), at the path of mchsync.jdpay.url.
 * Form POST signed by the agent's key (sign required; the key is not known here, so it is not checked):
 * agent_no, out_merchant_no, merchant_name, category, phone required, and short_name when online_flag is 1.
 * The first call for an agent_no and out_merchant_no registers the merchant and gives it a merchant_no; a later
 * call for the same pair updates what is held and answers the same merchant_no.
 * Answers are JSON {"code":"0000","msg":"成功","merchant_no":...}; code 1001 for a missing parameter.
 */
public class JdpayMerchant {

  /** agent_no + "/" + out_merchant_no -> what was last sent, with merchant_no */
  private static final Map<String, Map<String, String>> MERCHANTS = new ConcurrentHashMap<String, Map<String, String>>();

  private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() % 100000L * 100);

  static void register(HttpServer http) {
    http.createContext(Main.path("mchsync.jdpay.url"), JdpayMerchant::handle);
  }

  /** What is held for an agent_no and out_merchant_no, or null. */
  public static Map<String, String> merchant(String agentNo, String outMerchantNo) {
    return MERCHANTS.get(agentNo + "/" + outMerchantNo);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    Map<String, String> form = Main.form(exchange);
    Main.answer(exchange, "application/json", sync(form).toString());
  }

  private static synchronized ObjectNode sync(Map<String, String> form) {
    ObjectNode reply = Json.newObject();
    for (String name : new String[] {"agent_no", "out_merchant_no", "merchant_name", "category", "phone", "sign"}) {
      if (StringUtils.isBlank(form.get(name))) {
        return reply.put("code", "1001").put("msg", "缺少参数" + name);
      }
    }
    if ("1".equals(form.get("online_flag")) && StringUtils.isBlank(form.get("short_name"))) {
      return reply.put("code", "1001").put("msg", "线上商户缺少参数short_name");
    }
    String key = form.get("agent_no") + "/" + form.get("out_merchant_no");
    Map<String, String> held = MERCHANTS.get(key);
    String merchantNo = held != null ? held.get("merchant_no") : form.get("agent_no") + String.format("%07d", IDS.incrementAndGet());
    form.put("merchant_no", merchantNo);
    MERCHANTS.put(key, form);
    System.out.println("[jdpay stand-in] merchant " + merchantNo + (held != null ? " updated for " : " registered for ")
        + form.get("out_merchant_no"));
    return reply.put("code", "0000").put("msg", "成功").put("merchant_no", merchantNo);
  }
}
