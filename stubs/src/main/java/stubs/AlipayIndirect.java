package stubs;

import com.fasterxml.jackson.databind.JsonNode;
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
 * Stand-in for the Alipay open-platform gateway's indirect-merchant API (not the real service), at the path of
 * mchsync.alipay.url. Form POST with method and biz_content (JSON), as the Alipay SDK sends them:
 * ant.merchant.expand.indirect.create registers a merchant (external_id, name, alias_name, service_phone,
 * category_id and source required; one external_id per source) and gives it a sub_merchant_id;
 * ...indirect.modify updates the merchant of that source and external_id; ...indirect.query answers what it holds
 * for a sub_merchant_id (or external_id), with indirect_level INDIRECT_LEVEL_M1, M2 when a contact with id card
 * number and an address were given, M3 when a bank card was given too. Answers are Alipay's envelope
 * {"ant_merchant_expand_indirect_xxx_response":{"code":"10000","msg":"Success",...}} (no sign); 40002 for a
 * missing parameter or unknown method, 40004 for a business failure.
 */
public class AlipayIndirect {

  /** sub_merchant_id -> what was sent (biz_content) and the id */
  private static final Map<String, ObjectNode> MERCHANTS = new ConcurrentHashMap<String, ObjectNode>();

  private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() % 1000000000L * 1000);

  static void register(HttpServer http) {
    http.createContext(Main.path("mchsync.alipay.url"), AlipayIndirect::handle);
  }

  /** The merchant held under a sub_merchant_id, or null. */
  public static JsonNode merchant(String subMerchantId) {
    return MERCHANTS.get(subMerchantId);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    // The real Alipay gateway also requires app_id, timestamp, sign_type and sign, and rejects a
    // request whose signature does not verify. This stub reads only method and biz_content and
    // accepts a request without checking any signature.
    Map<String, String> form = Main.form(exchange);
    String method = StringUtils.defaultString(form.get("method"));
    ObjectNode reply;
    ObjectNode biz = null;
    try {
      JsonNode node = Json.parse(StringUtils.defaultString(form.get("biz_content"), "{}"));
      biz = node.isObject() ? (ObjectNode) node : null;
    } catch (IllegalArgumentException e) {
      biz = null;
    }
    if (biz == null) {
      reply = fail("40002", "Invalid Arguments", "isv.invalid-parameter", "biz_content 不是 JSON 对象");
    } else if ("ant.merchant.expand.indirect.create".equals(method)) {
      reply = create(biz);
    } else if ("ant.merchant.expand.indirect.modify".equals(method)) {
      reply = modify(biz);
    } else if ("ant.merchant.expand.indirect.query".equals(method)) {
      reply = query(biz);
    } else {
      reply = fail("40002", "Invalid Arguments", "isv.invalid-method", "不存在的方法名：" + method);
    }
    ObjectNode envelope = Json.newObject();
    envelope.set((method.isEmpty() ? "error" : method.replace('.', '_')) + "_response", reply);
    Main.answer(exchange, "application/json", envelope.toString());
  }

  private static synchronized ObjectNode create(ObjectNode biz) {
    String missing = missing(biz, "external_id", "name", "alias_name", "service_phone", "category_id", "source");
    if (missing != null) {
      return fail("40002", "Invalid Arguments", "isv.missing-parameter", "缺少参数：" + missing);
    }
    if (find(biz.path("source").asText(), biz.path("external_id").asText()) != null) {
      return fail("40004", "Business Failed", "isv.external-id-repeat", "外部商户编号重复：" + biz.path("external_id").asText());
    }
    String id = "2088" + IDS.incrementAndGet();
    ObjectNode merchant = biz.deepCopy();
    merchant.put("sub_merchant_id", id);
    MERCHANTS.put(id, merchant);
    System.out.println("[alipay stand-in] merchant " + id + " registered for " + biz.path("external_id").asText());
    return ok().put("sub_merchant_id", id);
  }

  private static synchronized ObjectNode modify(ObjectNode biz) {
    String missing = missing(biz, "external_id");
    if (missing != null) {
      return fail("40002", "Invalid Arguments", "isv.missing-parameter", "缺少参数：" + missing);
    }
    ObjectNode merchant = StringUtils.isNotBlank(biz.path("sub_merchant_id").asText())
        ? MERCHANTS.get(biz.path("sub_merchant_id").asText()) : find(biz.path("source").asText(), biz.path("external_id").asText());
    if (merchant == null) {
      return fail("40004", "Business Failed", "isv.merchant-not-exist", "商户不存在：" + biz.path("external_id").asText());
    }
    String id = merchant.path("sub_merchant_id").asText();
    merchant.setAll(biz);
    merchant.put("sub_merchant_id", id);
    return ok().put("sub_merchant_id", id);
  }

  private static ObjectNode query(ObjectNode biz) {
    ObjectNode merchant = null;
    if (StringUtils.isNotBlank(biz.path("sub_merchant_id").asText())) {
      merchant = MERCHANTS.get(biz.path("sub_merchant_id").asText());
    } else if (StringUtils.isNotBlank(biz.path("external_id").asText())) {
      merchant = find(null, biz.path("external_id").asText());
    } else {
      return fail("40002", "Invalid Arguments", "isv.missing-parameter", "缺少参数：sub_merchant_id 或 external_id");
    }
    if (merchant == null) {
      return fail("40004", "Business Failed", "isv.merchant-not-exist", "商户不存在");
    }
    ObjectNode reply = ok();
    reply.setAll(merchant);
    reply.put("indirect_level", level(merchant));
    return reply;
  }

  private static String level(ObjectNode merchant) {
    JsonNode contact = merchant.path("contact_info").path(0);
    JsonNode address = merchant.path("address_info").path(0);
    if (StringUtils.isBlank(contact.path("id_card_no").asText()) || StringUtils.isBlank(address.path("address").asText())) {
      return "INDIRECT_LEVEL_M1";
    }
    return StringUtils.isBlank(merchant.path("bankcard_info").path(0).path("card_no").asText()) ? "INDIRECT_LEVEL_M2" : "INDIRECT_LEVEL_M3";
  }

  /** The merchant of a source (any source when null) and external_id. */
  private static ObjectNode find(String source, String externalId) {
    for (ObjectNode merchant : MERCHANTS.values()) {
      if (externalId.equals(merchant.path("external_id").asText()) && (source == null || source.equals(merchant.path("source").asText()))) {
        return merchant;
      }
    }
    return null;
  }

  private static String missing(JsonNode biz, String... names) {
    for (String name : names) {
      if (StringUtils.isBlank(biz.path(name).asText())) {
        return name;
      }
    }
    return null;
  }

  private static ObjectNode ok() {
    ObjectNode reply = Json.newObject();
    reply.put("code", "10000");
    reply.put("msg", "Success");
    return reply;
  }

  private static ObjectNode fail(String code, String msg, String subCode, String subMsg) {
    ObjectNode reply = Json.newObject();
    reply.put("code", code);
    reply.put("msg", msg);
    reply.put("sub_code", subCode);
    reply.put("sub_msg", subMsg);
    return reply;
  }
}
