package stubs;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvofen.core.Boot;
import com.talvofen.core.config.ConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Stand-ins for the outside servers the program talks to (not the real servers): one HTTP server on the
 * loopback port of http.service.url serving each stand-in under its own paths, and GreenMail as the SMTP
 * server at smtp.host, port 25 (MailSender sets no port), with POP3 on POP3_PORT to read the mail back.
 * Start: stubs.Main (README).
 */
public class Main {

  /** POP3 port where a recipient reads the mail the SMTP stand-in received (login and password: the address) */
  public static final int POP3_PORT = 3110;

  private static HttpServer http;

  private static GreenMail smtp;

  public static void main(String[] args) throws IOException {
    // days are worked out from the database in the program's zone
    TimeZone.setDefault(TimeZone.getTimeZone(Boot.TIME_ZONE));
    start();
    System.out.println("stand-ins running: http " + http.getAddress() + ", smtp " + ConfigManager.getStr("smtp.host")
        + ":25, pop3 port " + POP3_PORT);
  }

  /** Starts every stand-in once; later calls do nothing. */
  public static synchronized void start() throws IOException {
    if (http != null) {
      return;
    }
    URI base = URI.create(ConfigManager.getStr("http.service.url"));
    http = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 50);
    NeteaseSms.register(http);
    BankPayout.register(http);
    AlipayIndirect.register(http);
    WeixinSubMch.register(http);
    QqpaySubMch.register(http);
    JdpayMerchant.register(http);
    ZxhzMerchant.register(http);
    PayGateway.register(http);
    PayGatewaySpi.register(http);
    BankService.register(http);
    WxBill.register(http);
    UmsBill.register(http);
    JdBill.register(http);
    http.start();

    String mailHost = ConfigManager.getStr("smtp.host");
    smtp = new GreenMail(new ServerSetup[] {new ServerSetup(25, mailHost, ServerSetup.PROTOCOL_SMTP),
        new ServerSetup(POP3_PORT, mailHost, ServerSetup.PROTOCOL_POP3)});
    // the program's account (smtp.user / smtp.password): a login with other credentials is refused
    smtp.setUser(ConfigManager.getStr("smtp.user"), ConfigManager.getStr("smtp.user"), ConfigManager.getStr("smtp.password"));
    smtp.start();
    HuaRunSftp.start();
  }

  /** The SMTP stand-in: what it received can be read back. */
  public static GreenMail smtp() {
    return smtp;
  }

  /** A day written yyyyMMdd, or null when it is not one. */
  static Date day(String yyyyMMdd) {
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
    format.setLenient(false);
    try {
      return format.parse(StringUtils.trimToEmpty(yyyyMMdd));
    } catch (ParseException e) {
      return null;
    }
  }

  /** The path of a configured URL, where its stand-in answers. */
  static String path(String key) {
    return URI.create(ConfigManager.getStr(key)).getPath();
  }

  /** Reads an application/x-www-form-urlencoded body. */
  static Map<String, String> form(HttpExchange exchange) throws IOException {
    Map<String, String> form = new LinkedHashMap<String, String>();
    String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return form;
  }

  static byte[] read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  static void answer(HttpExchange exchange, String contentType, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", contentType + ";charset=utf-8");
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /**
   * The MD5 sign of the payment channels (WeChat Pay v2 rule, also the gateway's): the non-empty fields but
   * sign, sorted by name, "k=v&...&key=KEY", MD5 in upper-case hex.
   */
  static String md5Sign(Map<String, String> fields, String key) {
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, String> e : new TreeMap<String, String>(fields).entrySet()) {
      if (StringUtils.isNotEmpty(e.getValue()) && !"sign".equalsIgnoreCase(e.getKey())) {
        text.append(e.getKey()).append('=').append(e.getValue()).append('&');
      }
    }
    return DigestUtils.md5Hex(text.append("key=").append(key).toString().getBytes(StandardCharsets.UTF_8)).toUpperCase();
  }

  /** The first of the named form fields that is blank, or null. */
  static String missing(Map<String, String> form, String... names) {
    for (String name : names) {
      if (StringUtils.isBlank(form.get(name))) {
        return name;
      }
    }
    return null;
  }
}
