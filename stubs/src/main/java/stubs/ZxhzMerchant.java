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
 * Stand-in for the ZX (CITIC) channel's WeChat sub-merchant settle-in API (not the real service), at the path of
 * mchsync.zxhz.url. Form POST: chan_no (the service provider), out_mch_no, trade_type, merchant_name,
 * category_no, phone, acct_name and acct_no required, and sub_appid or jsapi_path for trade.weixin.jspay and
 * trade.weixin.wappay. It registers the merchant once per chan_no, out_mch_no and trade_type and gives it a
 * WeChat sub_mch_id. Answers are JSON {"code":"0000","msg":"成功","sub_mch_id":...}; code 1001 for a missing
 * parameter, 1002 for a merchant already settled in.
 */
public class ZxhzMerchant {

  /** chan_no/out_mch_no/trade_type -> what was sent, with sub_mch_id */
  private static final Map<String, Map<String, String>> MERCHANTS = new ConcurrentHashMap<String, Map<String, String>>();

  private static final AtomicLong IDS = new AtomicLong(1500000000L + System.currentTimeMillis() % 10000000L * 10);

  static void register(HttpServer http) {
    http.createContext(Main.path("mchsync.zxhz.url"), ZxhzMerchant::handle);
  }

  /** What is held for a provider, merchant and trade type, or null. */
  public static Map<String, String> merchant(String chanNo, String outMchNo, String tradeType) {
    return MERCHANTS.get(chanNo + "/" + outMchNo + "/" + tradeType);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    Map<String, String> form = Main.form(exchange);
    Main.answer(exchange, "application/json", settle(form).toString());
  }

  private static synchronized ObjectNode settle(Map<String, String> form) {
    ObjectNode reply = Json.newObject();
    for (String name : new String[] {"chan_no", "out_mch_no", "trade_type", "merchant_name", "category_no", "phone", "acct_name", "acct_no"}) {
      if (StringUtils.isBlank(form.get(name))) {
        return reply.put("code", "1001").put("msg", "缺少参数" + name);
      }
    }
    String tradeType = form.get("trade_type");
    if (("trade.weixin.jspay".equals(tradeType) || "trade.weixin.wappay".equals(tradeType))
        && StringUtils.isBlank(form.get("sub_appid")) && StringUtils.isBlank(form.get("jsapi_path"))) {
      return reply.put("code", "1001").put("msg", "公众号支付缺少参数sub_appid或jsapi_path");
    }
    String key = form.get("chan_no") + "/" + form.get("out_mch_no") + "/" + tradeType;
    if (MERCHANTS.containsKey(key)) {
      return reply.put("code", "1002").put("msg", "商户已入驻：" + MERCHANTS.get(key).get("sub_mch_id"));
    }
    String id = String.valueOf(IDS.incrementAndGet());
    form.put("sub_mch_id", id);
    MERCHANTS.put(key, form);
    System.out.println("[zxhz stand-in] sub_mch_id " + id + " registered for " + form.get("out_mch_no") + " " + tradeType);
    return reply.put("code", "0000").put("msg", "成功").put("sub_mch_id", id);
  }
}
