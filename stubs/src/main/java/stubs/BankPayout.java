package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.service.settlement.lib.XmlSignatureHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the payout gateways of the Guilin bank (settlement.remoteurl) and the FuDian bank
 * (settlement.fudian.remoteurl), not the real banks. Each takes a signed XML message
 * {@code <stream id="ACTION"><k>v</k>...<list name="userDataList"><row>..</row></list><Signature/></stream>} and answers
 * one signed the same way (status, statusText ...):
 * - it verifies the signature with the merchant's certificate and checks merchantId/userName against the
 *   settings (<prefix>.merchatId, <prefix>.username);
 * - DLOTHSUB (batch payout): checks clientID is new and totalNumber/totalAmount/payAccountNo match the rows, keeps
 *   the batch and decides each payout's state from its row: a receiving account of 6-32 digits and a positive amount
 *   is paid, a blank account name is held for review, anything else fails; answers status 00 when taken;
 * - DLOTHDET (batch detail, by clientID): answers status 2 with each kept payout and its state:
 *   Guilin 00 paid / 01 failed / 99 held, FuDian 90 paid / 91 failed / 99 held.
 * Keys (test-only, src/main/resources/settlement/): the bank's own key pair and the merchant's certificate are in
 * the PKCS12 file named like the program's bank certificate (<prefix>.cerfile) with "-bank.pfx" for ".cer",
 * password <prefix>.pfxfile_pwd.
 */
public class BankPayout {

  /** A batch a bank took: its header fields and its rows, each with the state the bank gave it. */
  public static class Batch {

    public final String bank;

    public final Map<String, String> header;

    public final List<Map<String, String>> rows;

    Batch(String bank, Map<String, String> header, List<Map<String, String>> rows) {
      this.bank = bank;
      this.header = header;
      this.rows = rows;
    }
  }

  private static final Map<String, Batch> BATCHES = new ConcurrentHashMap<String, Batch>();

  private final String prefix;

  private final String[] codes;

  private final XmlSignatureHelper bankSigner;

  private final PublicKey merchantKey;

  private BankPayout(String prefix, String... codes) {
    this.prefix = prefix;
    this.codes = codes;
    String pfx = ConfigManager.getStr(prefix + ".cerfile").replaceAll("\\.cer$", "-bank.pfx");
    String pwd = ConfigManager.getStr(prefix + ".pfxfile_pwd");
    try (InputStream in = BankPayout.class.getClassLoader().getResourceAsStream(pfx)) {
      bankSigner = new XmlSignatureHelper(in, pwd);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    try (InputStream in = BankPayout.class.getClassLoader().getResourceAsStream(pfx)) {
      KeyStore keyStore = KeyStore.getInstance("PKCS12");
      keyStore.load(in, pwd.toCharArray());
      merchantKey = keyStore.getCertificate("merchant").getPublicKey();
    } catch (Exception e) {
      throw new IllegalStateException("no merchant certificate in " + pfx, e);
    }
  }

  static void register(HttpServer http) {
    BankPayout guilin = new BankPayout("settlement", "00", "01", "99");
    BankPayout fudian = new BankPayout("settlement.fudian", "90", "91", "99");
    http.createContext(Main.path("settlement.remoteurl"), guilin::handle);
    http.createContext(Main.path("settlement.fudian.remoteurl"), fudian::handle);
  }

  /** The batch a bank took under a clientID (the program's floatNum / preNo), or null. */
  public static Batch batch(String clientID) {
    return BATCHES.get(clientID);
  }

  private void handle(HttpExchange exchange) throws IOException {
    String xml = new String(Main.read(exchange.getRequestBody()), StandardCharsets.UTF_8);
    String answer;
    try {
      answer = answer(xml);
    } catch (Exception e) {
      answer = reply("ERROR", "E999", "报文错误: " + e.getMessage(), null, null);
    }
    Main.answer(exchange, "text/xml", answer);
  }

  private String answer(String xml) throws Exception {
    Document doc = parse(xml);
    Element root = doc.getDocumentElement();
    String action = root.getAttribute("id");
    Map<String, String> header = new LinkedHashMap<String, String>();
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && n.getNamespaceURI() == null && !"list".equals(n.getNodeName())) {
        header.put(n.getNodeName(), n.getTextContent());
      }
    }
    if (!bankSigner.verify(xml, merchantKey)) {
      return reply(action, "E001", "验签失败", null, null);
    }
    if (!ConfigManager.getStr(prefix + ".merchatId").equals(header.get("merchantId"))
        || !ConfigManager.getStr(prefix + ".username").equals(header.get("userName"))) {
      return reply(action, "E002", "商户号或用户名不符", null, null);
    }
    if ("DLOTHSUB".equals(action)) {
      return submit(header, rows(doc));
    }
    if ("DLOTHDET".equals(action)) {
      Batch batch = BATCHES.get(StringUtils.defaultString(header.get("clientID")));
      if (batch == null || !batch.bank.equals(prefix)) {
        return reply(action, "E006", "批次不存在", detailHead("", 0), null);
      }
      return reply(action, "2", "处理完成", detailHead(batch.header.get("payAccountNo"), batch.rows.size()), batch.rows);
    }
    return reply(action, "E007", "不支持的交易", null, null);
  }

  private String submit(Map<String, String> header, List<Map<String, String>> rows) throws Exception {
    String clientID = header.get("clientID");
    if (StringUtils.isBlank(clientID) || BATCHES.containsKey(clientID)) {
      return reply("DLOTHSUB", "E003", "批次号为空或重复", null, null);
    }
    if (StringUtils.isBlank(header.get("payAccountNo"))) {
      return reply("DLOTHSUB", "E005", "付款账号为空", null, null);
    }
    BigDecimal total = BigDecimal.ZERO;
    for (Map<String, String> row : rows) {
      total = total.add(amount(row.get("tranAmount")));
    }
    if (rows.isEmpty() || !String.valueOf(rows.size()).equals(header.get("totalNumber"))
        || total.compareTo(amount(header.get("totalAmount"))) != 0) {
      return reply("DLOTHSUB", "E004", "总笔数或总金额与明细不符", null, null);
    }
    List<Map<String, String>> kept = new ArrayList<Map<String, String>>();
    for (Map<String, String> row : rows) {
      Map<String, String> result = new LinkedHashMap<String, String>();
      for (String key : new String[] {"seqNo", "recAccountNo", "recAccountName", "tranAmount"}) {
        result.put(key, StringUtils.defaultString(row.get(key)));
      }
      if (!result.get("recAccountNo").matches("\\d{6,32}") || amount(result.get("tranAmount")).signum() <= 0) {
        result.put("status", codes[1]);
        result.put("statusText", "收款账号或金额无效");
      } else if (StringUtils.isBlank(result.get("recAccountName"))) {
        result.put("status", codes[2]);
        result.put("statusText", "收款户名为空，待核实");
      } else {
        result.put("status", codes[0]);
        result.put("statusText", "付款成功");
      }
      kept.add(result);
    }
    header.put("payDate", new SimpleDateFormat("yyyyMMdd").format(new Date()));
    BATCHES.put(clientID, new Batch(prefix, header, kept));
    System.out.println("[bank stand-in " + prefix + "] batch " + clientID + " taken: " + kept.size() + " payouts");
    return reply("DLOTHSUB", "00", "受理成功", null, null);
  }

  private static BigDecimal amount(String text) {
    try {
      return new BigDecimal(StringUtils.trimToEmpty(text));
    } catch (NumberFormatException e) {
      return BigDecimal.ZERO;
    }
  }

  private static Map<String, String> detailHead(String payAccountNo, int totalRecords) {
    Map<String, String> head = new LinkedHashMap<String, String>();
    head.put("payAccountNo", StringUtils.defaultString(payAccountNo));
    head.put("totalRecords", String.valueOf(totalRecords));
    return head;
  }

  private static List<Map<String, String>> rows(Document doc) {
    List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    NodeList list = doc.getElementsByTagName("row");
    for (int i = 0; i < list.getLength(); i++) {
      Map<String, String> row = new LinkedHashMap<String, String>();
      for (Node n = list.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n instanceof Element) {
          row.put(n.getNodeName(), n.getTextContent().trim());
        }
      }
      rows.add(row);
    }
    return rows;
  }

  /** A signed answer: status and statusText first, then more header fields, then the rows. */
  private String reply(String action, String status, String statusText, Map<String, String> more,
      List<Map<String, String>> rows) {
    StringBuilder sb = new StringBuilder("<stream id=\"").append(esc(action)).append("\">");
    sb.append("<status>").append(esc(status)).append("</status><statusText>").append(esc(statusText)).append("</statusText>");
    if (more != null) {
      for (Map.Entry<String, String> e : more.entrySet()) {
        sb.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
      }
    }
    if (rows != null) {
      sb.append("<list name=\"userDataList\">");
      for (Map<String, String> row : rows) {
        sb.append("<row>");
        for (Map.Entry<String, String> e : row.entrySet()) {
          sb.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
        }
        sb.append("</row>");
      }
      sb.append("</list>");
    }
    sb.append("</stream>");
    try {
      return bankSigner.signNew(sb.toString(), action);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static String esc(String text) {
    return StringEscapeUtils.escapeXml(StringUtils.defaultString(text));
  }

  private static Document parse(String xml) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }
}
