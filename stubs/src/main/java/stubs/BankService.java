package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvofen.supports.lib.Json;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * Stand-in for the bank/provider service at http.service.url (not the real service), which the back office
 * calls through com.airb.http.core.Http: JSON POST bodies, answers in the back office's own envelope
 * {"code":200,"message":..,"data":..} or {"code":<error>,"message":..}.
 * Providers: /bank/addpropartner (split-settlement partner: its routes), /bank/saveProvider (assigns the bank's
 * provider number, answered as chanInfo.chanCode), /bank/updateProvider, /bank/setProvider (WeChat config),
 * /bank/setProviderAct (accounts), /bank/setChanRateInfo (rates), /bank/setProviderTransType (routes),
 * /bank/deleteDefrCenter (routes of a trans id, by provider numbers). Sub-merchants: /bank/subMch/add (assigns the
 * bank merchant number, answered as bankMchNo), /bank/subMch/update, /bank/subMch/uptask {date} (reports the
 * sub-merchants received up to that date), /bank/subMch/notifytask (notifies the reported ones).
 * It keeps what it is sent, answers from that, and refuses unknown numbers (404) and missing fields (400).
 */
public class BankService {

  /** provider number -> {bankNo, bankProNo, chanInfo, entityInfo, chanProWxConfig, bankActTemps, chanRateInfos, defrCenterMchs} */
  private static final Map<String, ObjectNode> PROVIDERS = new ConcurrentHashMap<String, ObjectNode>();

  /** bank merchant number -> {bankNo, bankProNo, mchNo, bankMchNo, dealerBankSubMch, received, state} */
  private static final Map<String, ObjectNode> SUB_MCHS = new ConcurrentHashMap<String, ObjectNode>();

  /** bodies of the task runs, oldest first */
  private static final List<JsonNode> TASK_RUNS = new ArrayList<JsonNode>();

  private static final AtomicLong NUMBERS = new AtomicLong(System.currentTimeMillis() / 1000 % 80000000 + 10000000);

  static void register(HttpServer http) {
    String base = Main.path("http.service.url");
    on(http, base + "/bank/addpropartner", BankService::addPartner);
    on(http, base + "/bank/saveProvider", BankService::saveProvider);
    on(http, base + "/bank/updateProvider", BankService::updateProvider);
    on(http, base + "/bank/setProvider", body -> set(body, "chanProWxConfig", false));
    on(http, base + "/bank/setProviderAct", body -> set(body, "bankActTemps", true));
    on(http, base + "/bank/setChanRateInfo", body -> set(body, "chanRateInfos", true));
    on(http, base + "/bank/setProviderTransType", body -> set(body, "defrCenterMchs", true));
    on(http, base + "/bank/deleteDefrCenter", BankService::deleteRoutes);
    on(http, base + "/bank/subMch/add", BankService::addSubMch);
    on(http, base + "/bank/subMch/update", BankService::updateSubMch);
    on(http, base + "/bank/subMch/uptask", BankService::upTask);
    on(http, base + "/bank/subMch/notifytask", BankService::notifyTask);
  }

  /** The provider kept under a bank provider number (a copy), or null. */
  public static JsonNode provider(String bankProNo) {
    ObjectNode provider = bankProNo == null ? null : PROVIDERS.get(bankProNo);
    return provider == null ? null : provider.deepCopy();
  }

  /** The sub-merchant kept under a bank merchant number (a copy), or null. */
  public static JsonNode subMch(String bankMchNo) {
    ObjectNode subMch = bankMchNo == null ? null : SUB_MCHS.get(bankMchNo);
    return subMch == null ? null : subMch.deepCopy();
  }

  /** Bodies of the sub-merchant task runs received, oldest first. */
  public static synchronized List<JsonNode> taskRuns() {
    return new ArrayList<JsonNode>(TASK_RUNS);
  }

  private static void on(HttpServer http, String path, Function<JsonNode, ObjectNode> call) {
    http.createContext(path, exchange -> handle(exchange, call));
  }

  private static void handle(HttpExchange exchange, Function<JsonNode, ObjectNode> call) throws IOException {
    ObjectNode answer;
    try {
      String text = new String(Main.read(exchange.getRequestBody()), StandardCharsets.UTF_8);
      JsonNode body = Json.parse(text.trim().isEmpty() ? "{}" : text);
      synchronized (BankService.class) {
        answer = body.isObject() ? call.apply(body) : failure(400, "body is not a JSON object");
      }
    } catch (IllegalArgumentException e) {
      answer = failure(400, "body is not JSON");
    }
    System.out.println("[bank stand-in] " + exchange.getRequestURI().getPath() + " -> " + answer.path("code").asInt() + " "
        + answer.path("message").asText());
    Main.answer(exchange, "application/json", answer.toString());
  }

  private static ObjectNode addPartner(JsonNode body) {
    String bankNo = text(body, "bankNo");
    if (bankNo == null) {
      return failure(400, "bankNo is empty");
    }
    JsonNode routes = body.path("defrCenterMchs").isArray() ? body.get("defrCenterMchs") : Json.newObject().arrayNode();
    // the same platform provider (merchantCode of its routes) keeps its partner number at this bank
    String platformNo = routes.size() > 0 ? text(routes.get(0), "merchantCode") : null;
    ObjectNode provider = null;
    for (ObjectNode kept : PROVIDERS.values()) {
      if (platformNo != null && bankNo.equals(text(kept, "bankNo")) && platformNo.equals(text(kept, "platformNo"))) {
        provider = kept;
      }
    }
    if (provider == null) {
      provider = newProvider(bankNo, platformNo);
    }
    provider.set("defrCenterMchs", routes.deepCopy());
    ObjectNode data = Json.newObject();
    data.put("bankNo", bankNo);
    data.put("bankProNo", text(provider, "bankProNo"));
    return success(data);
  }

  private static ObjectNode saveProvider(JsonNode body) {
    String bankNo = text(body, "bankNo");
    String platformNo = text(body.path("chanInfo"), "chanCode");
    if (bankNo == null || platformNo == null || !body.path("entityInfo").isObject()) {
      return failure(400, "bankNo, chanInfo.chanCode or entityInfo is empty");
    }
    // a provider the bank already holds keeps its number
    ObjectNode provider = null;
    for (ObjectNode kept : PROVIDERS.values()) {
      if (bankNo.equals(text(kept, "bankNo")) && platformNo.equals(text(kept, "platformNo"))) {
        provider = kept;
      }
    }
    if (provider == null) {
      provider = newProvider(bankNo, platformNo);
    }
    return keepProvider(provider, body);
  }

  private static ObjectNode updateProvider(JsonNode body) {
    ObjectNode provider = held(body);
    if (provider == null) {
      return failure(404, "provider " + text(body, "bankProNo") + " of bank " + text(body, "bankNo") + " not found");
    }
    if (text(body.path("chanInfo"), "chanCode") == null || !body.path("entityInfo").isObject()) {
      return failure(400, "chanInfo.chanCode or entityInfo is empty");
    }
    return keepProvider(provider, body);
  }

  /** Keeps chanInfo / entityInfo; answers them with chanInfo.chanCode being the bank's provider number. */
  private static ObjectNode keepProvider(ObjectNode provider, JsonNode body) {
    ObjectNode chanInfo = body.get("chanInfo").deepCopy();
    provider.put("platformNo", text(chanInfo, "chanCode"));
    chanInfo.put("chanCode", text(provider, "bankProNo"));
    provider.set("chanInfo", chanInfo);
    provider.set("entityInfo", body.get("entityInfo").deepCopy());
    ObjectNode data = Json.newObject();
    data.put("bankNo", text(provider, "bankNo"));
    data.put("bankProNo", text(provider, "bankProNo"));
    data.set("chanInfo", chanInfo.deepCopy());
    data.set("entityInfo", provider.get("entityInfo").deepCopy());
    return success(data);
  }

  /** Keeps one part of a held provider (an array part replaces what was there). */
  private static ObjectNode set(JsonNode body, String part, boolean array) {
    ObjectNode provider = held(body);
    if (provider == null) {
      return failure(404, "provider " + text(body, "bankProNo") + " of bank " + text(body, "bankNo") + " not found");
    }
    JsonNode value = body.get(part);
    if (value == null || (array ? !value.isArray() : !value.isObject())) {
      return failure(400, part + " is empty");
    }
    provider.set(part, value.deepCopy());
    return success(provider.deepCopy());
  }

  /** Removes the routes of transId from each provider; every number must be held. */
  private static ObjectNode deleteRoutes(JsonNode body) {
    String transId = text(body, "transId");
    JsonNode numbers = body.path("bankProNos");
    if (transId == null || !numbers.isArray() || numbers.size() == 0) {
      return failure(400, "transId or bankProNos is empty");
    }
    for (JsonNode number : numbers) {
      if (!PROVIDERS.containsKey(number.asText())) {
        return failure(404, "provider " + number.asText() + " not found");
      }
    }
    int removed = 0;
    for (JsonNode number : numbers) {
      ObjectNode provider = PROVIDERS.get(number.asText());
      ArrayNode kept = Json.newObject().arrayNode();
      for (JsonNode route : provider.path("defrCenterMchs")) {
        if (transId.equals(text(route, "transId"))) {
          removed++;
        } else {
          kept.add(route);
        }
      }
      provider.set("defrCenterMchs", kept);
    }
    ObjectNode data = Json.newObject();
    data.put("transId", transId);
    data.put("removed", removed);
    return success(data);
  }

  private static ObjectNode addSubMch(JsonNode body) {
    String bankNo = text(body, "bankNo");
    String mchNo = text(body, "mchNo");
    if (bankNo == null || mchNo == null || !body.path("dealerBankSubMch").isObject()) {
      return failure(400, "bankNo, mchNo or dealerBankSubMch is empty");
    }
    if (held(body) == null) {
      return failure(404, "provider " + text(body, "bankProNo") + " of bank " + bankNo + " not found");
    }
    ObjectNode subMch = null;
    for (ObjectNode kept : SUB_MCHS.values()) {
      if (bankNo.equals(text(kept, "bankNo")) && mchNo.equals(text(kept, "mchNo"))) {
        subMch = kept;
      }
    }
    if (subMch == null) {
      subMch = Json.newObject();
      subMch.put("bankNo", bankNo);
      subMch.put("mchNo", mchNo);
      subMch.put("bankMchNo", String.valueOf(NUMBERS.incrementAndGet()));
      SUB_MCHS.put(text(subMch, "bankMchNo"), subMch);
    }
    return keepSubMch(subMch, body);
  }

  private static ObjectNode updateSubMch(JsonNode body) {
    String bankMchNo = text(body, "bankMchNo");
    ObjectNode subMch = bankMchNo == null ? null : SUB_MCHS.get(bankMchNo);
    if (subMch == null || !text(subMch, "bankNo").equals(text(body, "bankNo"))) {
      return failure(404, "sub-merchant " + bankMchNo + " of bank " + text(body, "bankNo") + " not found");
    }
    if (!body.path("dealerBankSubMch").isObject()) {
      return failure(400, "dealerBankSubMch is empty");
    }
    if (held(body) == null) {
      return failure(404, "provider " + text(body, "bankProNo") + " of bank " + text(body, "bankNo") + " not found");
    }
    return keepSubMch(subMch, body);
  }

  /** Keeps the sub-merchant as sent (waiting to be reported again); answers the request with bankMchNo. */
  private static ObjectNode keepSubMch(ObjectNode subMch, JsonNode body) {
    subMch.put("bankProNo", text(body, "bankProNo"));
    subMch.set("dealerBankSubMch", body.get("dealerBankSubMch").deepCopy());
    subMch.put("received", LocalDate.now().toString());
    subMch.put("state", "received");
    ObjectNode data = body.deepCopy();
    data.put("bankMchNo", text(subMch, "bankMchNo"));
    return success(data);
  }

  /** Reports (state "reported") the sub-merchants received up to the date. */
  private static ObjectNode upTask(JsonNode body) {
    LocalDate date;
    try {
      date = LocalDate.parse(String.valueOf(text(body, "date")));
    } catch (DateTimeParseException e) {
      return failure(400, "date is not yyyy-MM-dd");
    }
    TASK_RUNS.add(body.deepCopy());
    ArrayNode reported = Json.newObject().arrayNode();
    for (ObjectNode subMch : SUB_MCHS.values()) {
      if ("received".equals(text(subMch, "state")) && !LocalDate.parse(text(subMch, "received")).isAfter(date)) {
        subMch.put("state", "reported");
        reported.add(text(subMch, "bankMchNo"));
      }
    }
    ObjectNode data = Json.newObject();
    data.put("date", date.toString());
    data.set("reported", reported);
    return success(data);
  }

  /** Notifies (state "notified") the reported sub-merchants. */
  private static ObjectNode notifyTask(JsonNode body) {
    TASK_RUNS.add(body.deepCopy());
    ArrayNode notified = Json.newObject().arrayNode();
    for (ObjectNode subMch : SUB_MCHS.values()) {
      if ("reported".equals(text(subMch, "state"))) {
        subMch.put("state", "notified");
        notified.add(text(subMch, "bankMchNo"));
      }
    }
    ObjectNode data = Json.newObject();
    data.set("notified", notified);
    return success(data);
  }

  private static ObjectNode newProvider(String bankNo, String platformNo) {
    ObjectNode provider = Json.newObject();
    provider.put("bankNo", bankNo);
    provider.put("bankProNo", String.valueOf(NUMBERS.incrementAndGet()));
    provider.put("platformNo", platformNo);
    PROVIDERS.put(text(provider, "bankProNo"), provider);
    return provider;
  }

  /** The provider of body.bankProNo when it belongs to body.bankNo, or null. */
  private static ObjectNode held(JsonNode body) {
    String bankProNo = text(body, "bankProNo");
    ObjectNode provider = bankProNo == null ? null : PROVIDERS.get(bankProNo);
    return provider != null && provider.path("bankNo").asText().equals(text(body, "bankNo")) ? provider : null;
  }

  private static String text(JsonNode node, String field) {
    JsonNode value = node == null ? null : node.get(field);
    return value == null || value.isNull() || value.asText().trim().isEmpty() ? null : value.asText();
  }

  private static ObjectNode success(JsonNode data) {
    ObjectNode answer = Json.newObject();
    answer.put("code", 200);
    answer.put("message", "成功");
    answer.set("data", data);
    return answer;
  }

  private static ObjectNode failure(int code, String message) {
    ObjectNode answer = Json.newObject();
    answer.put("code", code);
    answer.put("message", message);
    return answer;
  }
}
