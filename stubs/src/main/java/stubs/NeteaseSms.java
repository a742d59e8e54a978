/*
 * The real NetEase Yunxin service delivers the code and the template messages to the phones by
 * SMS. This stub sends nothing. It keeps codes in a static map and template forms in a static
 * list, which tests read through codeOf and templates, and all of it is lost when the process
 * ends.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.supports.lib.Json;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the NetEase Yunxin SMS API (not the real service), at the paths of the sms.netease.* URLs.
 * It checks the AppKey and CheckSum headers (SHA1 of secret + Nonce + CurTime), sends a code to a mobile by
 * keeping it and printing it, verifies a code against the one it keeps, and records template messages.
 * Answers are {"code":..,"msg":..}: 200 ok, 403 bad headers, 413 wrong code, 414 bad parameters.
 */
public class NeteaseSms {

  private static final Map<String, String> CODES = new ConcurrentHashMap<String, String>();

  private static final List<Map<String, String>> TEMPLATES = new CopyOnWriteArrayList<Map<String, String>>();

  private static final AtomicLong SEND_IDS = new AtomicLong(1000);

  private static final SecureRandom RANDOM = new SecureRandom();

  static void register(HttpServer http) {
    http.createContext(Main.path("sms.netease.identifycode.send"), exchange -> handle(exchange, NeteaseSms::sendCode));
    http.createContext(Main.path("sms.netease.identifycode.verify"), exchange -> handle(exchange, NeteaseSms::verifyCode));
    http.createContext(Main.path("sms.netease.emplate.send"), exchange -> handle(exchange, NeteaseSms::sendTemplate));
  }

  /** The code last sent to a mobile and not yet verified. */
  public static String codeOf(String mobile) {
    return CODES.get(mobile);
  }

  /** Template messages received, oldest first: templateid, mobiles, params. */
  public static List<Map<String, String>> templates() {
    return TEMPLATES;
  }

  private interface Call {
    ObjectNode apply(Map<String, String> form);
  }

  private static void handle(HttpExchange exchange, Call call) throws IOException {
    Map<String, String> form = Main.form(exchange);
    ObjectNode answer = authorized(exchange) ? call.apply(form) : reply(403, "bad AppKey or CheckSum");
    Main.answer(exchange, "application/json", answer.toString());
  }

  private static boolean authorized(HttpExchange exchange) {
    String appKey = exchange.getRequestHeaders().getFirst("AppKey");
    String nonce = exchange.getRequestHeaders().getFirst("Nonce");
    String curTime = exchange.getRequestHeaders().getFirst("CurTime");
    String checkSum = exchange.getRequestHeaders().getFirst("CheckSum");
    String secret = ConfigManager.getStr("sms.netease.appsercet");
    return ConfigManager.getStr("sms.netease.appkey").equals(appKey) && nonce != null && curTime != null
        && DigestUtils.sha1Hex(secret + nonce + curTime).equalsIgnoreCase(checkSum);
  }

  private static ObjectNode sendCode(Map<String, String> form) {
    String mobile = form.get("mobile");
    if (StringUtils.isBlank(mobile)) {
      return reply(414, "mobile is empty");
    }
    String code = String.format("%04d", RANDOM.nextInt(10000));
    CODES.put(mobile, code);
    System.out.println("[sms stand-in] code " + code + " sent to " + mobile);
    return reply(200, String.valueOf(SEND_IDS.incrementAndGet())).put("obj", code);
  }

  private static ObjectNode verifyCode(Map<String, String> form) {
    String mobile = form.get("mobile");
    String code = form.get("code");
    if (StringUtils.isBlank(mobile) || StringUtils.isBlank(code)) {
      return reply(414, "mobile or code is empty");
    }
    if (!code.equals(CODES.get(mobile))) {
      return reply(413, "verify failed");
    }
    CODES.remove(mobile);
    return reply(200, "ok");
  }

  private static ObjectNode sendTemplate(Map<String, String> form) {
    String templateid = form.get("templateid");
    String params = form.get("params");
    if (StringUtils.isBlank(templateid) || !isArray(form.get("mobiles"), 1) || (params != null && !isArray(params, 0))) {
      return reply(414, "templateid, mobiles or params is wrong");
    }
    TEMPLATES.add(form);
    System.out.println("[sms stand-in] template " + templateid + " to " + form.get("mobiles") + " params " + form.get("params"));
    return reply(200, String.valueOf(SEND_IDS.incrementAndGet()));
  }

  private static boolean isArray(String text, int minSize) {
    if (text == null) {
      return false;
    }
    try {
      JsonNode node = Json.parse(text);
      return node.isArray() && node.size() >= minSize;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  private static ObjectNode reply(int code, String msg) {
    ObjectNode reply = Json.newObject();
    reply.put("code", code);
    reply.put("msg", msg);
    return reply;
  }
}
