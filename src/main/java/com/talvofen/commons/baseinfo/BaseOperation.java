/*
 * Static helpers for request-handling code: the logged-in user read from the HTTP session, system
 * parameters read through Ebean from SystemGlobalConfig, new merchant numbers drawn from a
 * persistent counter, review log rows, and gateway signing keys from configuration.
 * getCloudOrganNo and getCfg both go through findSysGlobalcfg with domain 0. The class keeps no
 * state beyond a fixed list of session attribute names.
 */
package com.talvofen.commons.baseinfo;

import com.avaje.ebean.Ebean;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.commons.conters.CounterTool;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.dealer.DealerCategory;
import com.talvofen.domain.dealer.DealerExamLog;
import com.talvofen.domain.systems.SystemGlobalConfig;
import com.talvofen.supports.lib.Json;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * 公共操作：登录用户等。
 */
public class BaseOperation {

  /** 登录时放入会话的属性 */
  private static final String[] LOGIN_ATTRS =
      {"username", "organNo", "realname", "phone", "appId", "roleType", "isSysAdmin", "agentno", "bankNo"};

  /** 当前登录用户（会话属性），未登录时为 null */
  public static Map<String, String> getLoginUser(HttpServletRequest request) {
    // getSession(false) does not create a session, so a request without one gets null instead of a
    // new empty session.
    HttpSession session = request.getSession(false);
    if (session == null) {
      return null;
    }
    Map<String, String> user = new HashMap<String, String>();
    for (String attr : LOGIN_ATTRS) {
      Object value = session.getAttribute(attr);
      // Attributes missing from the session are left out, so a session holding none of them gives
      // an empty map, not null. Values are turned into strings with String.valueOf.
      if (value != null) {
        user.put(attr, String.valueOf(value));
      }
    }
    return user;
  }

  /** 系统参数配置，没有时为 null */
  public static SystemGlobalConfig findSysGlobalcfg(String keyCode, int domainId) {
    // setMaxRows(1) limits the query to one row, so findUnique returns one of the matches even if
    // several rows share the key and domain.
    return Ebean.find(SystemGlobalConfig.class).where().eq("keyCode", keyCode).eq("domainId", domainId)
        .setMaxRows(1).findUnique();
  }

  /** 新的机构/商户号：计数器 mchseq.no 递增后加上基数（配置 mchseq.no，默认 26101000），左补零至 6 位 */
  public static String incrMerchantNo() {
    // The counter adds 1 in the database and returns its new value, which is added to the base:
    // with the default base 26101000 and a fresh counter the first number is 26101001. A
    // non-integer mchseq.no setting throws NumberFormatException.
    int incNo = ConfigManager.getInt("mchseq.no", 26101000) + CounterTool.create("mchseq.no", 0).incr(1);
    // leftPad only changes numbers shorter than six digits, e.g. 42 becomes "000042"; eight-digit
    // numbers like 26101001 pass unchanged.
    return StringUtils.leftPad(incNo + "", 6, '0');
  }

  /** 批量取 n 个新的机构/商户号 */
  public static List<String> incrMerchantNo(int n) {
    // Each number takes its own counter increment, and the list keeps the order of issue. An n of
    // zero gives an empty list; a negative n throws from the ArrayList constructor.
    List<String> nos = new ArrayList<String>(n);
    for (int i = 0; i < n; i++) {
      nos.add(incrMerchantNo());
    }
    return nos;
  }

  /** 云优付机构号（系统参数 CLOUD_ULO_BANK_NO，未配置时 20000） */
  public static String getCloudOrganNo() {
    SystemGlobalConfig cfg = findSysGlobalcfg("CLOUD_ULO_BANK_NO", 0);
    // A blank value counts as unset as well.
    return cfg == null || StringUtils.isBlank(cfg.getValue()) ? "20000" : cfg.getValue();
  }

  /**
   * 系统参数取值：参数值为 JSON 对象时是代码 -> 名称的字典，返回 key 对应的名称；否则返回参数值本身。
   * 未配置时为 null。
   */
  public static String getCfg(String keyCode, Object key) {
    SystemGlobalConfig cfg = findSysGlobalcfg(keyCode, 0);
    if (cfg == null || cfg.getValue() == null) {
      return null;
    }
    String value = cfg.getValue().trim();
    // Only values whose trimmed text begins with "{" are parsed as JSON; any other value is
    // returned whatever the key.
    if (!value.startsWith("{")) {
      return value;
    }
    // The key is looked up by its string form, so Integer 1 and "1" find the same entry; a missing
    // entry gives null.
    JsonNode label = Json.parse(value).get(String.valueOf(key));
    return label == null ? null : label.asText();
  }

  /** 记录审核日志 */
  public static void addExamineLog(Integer orgId, String operator, String examState, String remark) {
    DealerExamLog log = new DealerExamLog();
    log.setMerchantId(orgId);
    log.setExamineUser(operator);
    // The review time is the current clock at the moment of the call.
    log.setExamineTime(new Date());
    log.setExamineStatus(examState);
    log.setExamineRemark(remark);
    log.save();
  }

  /** 业务大类：行业类目的上级编号的首位，没有时为空串 */
  public static String getCategoryTypeGroup(String categoryType) {
    DealerCategory category = Ebean.find(DealerCategory.class).select("categoryNo,parent").where()
        .eq("categoryNo", categoryType).setMaxRows(1).findUnique();
    // Only the first character of parent is returned, e.g. parent "B01" gives "B"; a missing
    // category or empty parent gives "".
    return category == null || StringUtils.isEmpty(category.getParent()) ? "" : category.getParent().substring(0, 1);
  }

  /**
   * 接入平台（appId）在支付网关（pay.gateapi.spi）的 MD5 签名密钥：appId 是某个 http.X.appid 的值时，取同一前缀的
   * http.X.appkey（如 http.ws.appid / http.ws.appkey）。未配置时为 null。
   */
  public static String getAppSingKey(String appId) {
    if (StringUtils.isBlank(appId)) {
      return null;
    }
    Properties all = ConfigManager.all();
    for (String key : all.stringPropertyNames()) {
      // The scan order over property names is not fixed, so the first prefix found with this appid
      // and a non-blank appkey wins; a match with a blank appkey keeps the scan going.
      if (key.startsWith("http.") && key.endsWith(".appid") && appId.equals(all.getProperty(key).trim())) {
        // Cutting "appid" off keeps the trailing dot: http.ws.appid becomes http.ws., then
        // http.ws.appkey.
        String appKey = ConfigManager.getStr(key.substring(0, key.length() - "appid".length()) + "appkey");
        if (StringUtils.isNotBlank(appKey)) {
          return appKey;
        }
      }
    }
    return null;
  }
}
