package stubs;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talvofen.supports.lib.Json;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for WeChat Pay's service-provider sub-merchant API (not the real service), at the path of
 * mchsync.weixin.url. Form POST (mch_id, nonce_str and sign required; the sign cannot be checked here, the
 * provider's key is not known to it), the form field action choosing the call:
 * add registers a sub-merchant (merchant_name, merchant_shortname, service_phone, channel_id, business and
 * merchant_remark required; one merchant_remark per mch_id) and gives it a sub_mch_id; addsubdevconfig adds a
 * jsapi_path (http(s)://... ending in /) or a sub_appid with its subscribe_appid ("NULL" or none: no sub_appid;
 * a sub_appid already held gets the new subscribe_appid) to a sub-merchant of that mch_id; querysubdevconfig answers what it holds as WeChat does: jsapi_path_list and
 * appid_config_list are JSON texts. Answers are JSON {"return_code":"SUCCESS","result_code":"SUCCESS",...};
 * return_code FAIL for a malformed call, result_code FAIL (err_code, err_code_des) for a refused one.
 */
public class WeixinSubMch {

  /** a sub-merchant and its development configuration */
  public static class SubMch {
    public final Map<String, String> data;
    public final List<String> jsapiPaths = new CopyOnWriteArrayList<String>();
    public final List<String[]> appids = new CopyOnWriteArrayList<String[]>();

    SubMch(Map<String, String> data) {
      this.data = data;
    }
  }

  /** sub_mch_id -> sub-merchant */
  private static final Map<String, SubMch> SUB_MCHS = new ConcurrentHashMap<String, SubMch>();

  private static final AtomicLong IDS = new AtomicLong(1000000000L + System.currentTimeMillis() % 100000000L * 10);

  static void register(HttpServer http) {
    http.createContext(Main.path("mchsync.weixin.url"), WeixinSubMch::handle);
  }

  /** The sub-merchant held under a sub_mch_id, or null. */
  public static SubMch subMch(String subMchId) {
    return SUB_MCHS.get(subMchId);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    Map<String, String> form = Main.form(exchange);
    String missing = Main.missing(form, "mch_id", "nonce_str", "sign");
    ObjectNode reply;
    if (missing != null) {
      reply = returnFail("缺少参数" + missing);
    } else if ("add".equals(form.get("action"))) {
      reply = add(form);
    } else if ("addsubdevconfig".equals(form.get("action"))) {
      reply = addConfig(form);
    } else if ("querysubdevconfig".equals(form.get("action"))) {
      reply = queryConfig(form);
    } else {
      reply = returnFail("不支持的 action：" + form.get("action"));
    }
    Main.answer(exchange, "application/json", reply.toString());
  }

  private static synchronized ObjectNode add(Map<String, String> form) {
    String missing = Main.missing(form, "merchant_name", "merchant_shortname", "service_phone", "channel_id", "business", "merchant_remark");
    if (missing != null) {
      return resultFail("PARAM_ERROR", "缺少参数" + missing);
    }
    for (SubMch held : SUB_MCHS.values()) {
      if (form.get("mch_id").equals(held.data.get("mch_id")) && form.get("merchant_remark").equals(held.data.get("merchant_remark"))) {
        return resultFail("MERCHANT_REMARK_EXIST", "商户备注已存在：" + form.get("merchant_remark"));
      }
    }
    String id = String.valueOf(IDS.incrementAndGet());
    SUB_MCHS.put(id, new SubMch(form));
    System.out.println("[weixin stand-in] sub_mch_id " + id + " registered for " + form.get("merchant_remark"));
    return success().put("sub_mch_id", id);
  }

  private static ObjectNode addConfig(Map<String, String> form) {
    SubMch subMch = held(form);
    if (subMch == null) {
      return resultFail("SUB_MCH_NOT_EXIST", "子商户不存在：" + form.get("sub_mch_id"));
    }
    String path = form.get("jsapi_path");
    String subAppid = "NULL".equalsIgnoreCase(form.get("sub_appid")) ? null : form.get("sub_appid");
    String subscribeAppid = form.get("subscribe_appid");
    if (StringUtils.isNotBlank(path)) {
      if (!path.matches("https?://.+/")) {
        return resultFail("INVALID_JSAPI_PATH", "授权目录格式错误：" + path);
      }
      if (!subMch.jsapiPaths.contains(path)) {
        subMch.jsapiPaths.add(path);
      }
    } else if (StringUtils.isNotBlank(subAppid) || StringUtils.isNotBlank(subscribeAppid)) {
      String appid = StringUtils.isBlank(subAppid) ? "null" : subAppid;
      for (String[] held : subMch.appids) {
        if (held[0].equals(appid)) {
          held[1] = StringUtils.isNotBlank(subscribeAppid) ? subscribeAppid : held[1];
          return success();
        }
      }
      subMch.appids.add(new String[] {appid, StringUtils.defaultString(subscribeAppid)});
    } else {
      return resultFail("PARAM_ERROR", "缺少参数jsapi_path或sub_appid或subscribe_appid");
    }
    return success();
  }

  private static ObjectNode queryConfig(Map<String, String> form) {
    SubMch subMch = held(form);
    if (subMch == null) {
      return resultFail("SUB_MCH_NOT_EXIST", "子商户不存在：" + form.get("sub_mch_id"));
    }
    ObjectNode paths = Json.newObject();
    ArrayNode pathList = paths.putArray("jsapi_path_list");
    subMch.jsapiPaths.forEach(pathList::add);
    ObjectNode appids = Json.newObject();
    ArrayNode appidList = appids.putArray("appid_config_list");
    for (String[] appid : subMch.appids) {
      appidList.addObject().put("sub_appid", appid[0]).put("subscribe_appid", appid[1]);
    }
    return success().put("jsapi_path_list", paths.toString()).put("appid_config_list", appids.toString());
  }

  /** The sub-merchant of the call's sub_mch_id, if it belongs to the call's mch_id. */
  private static SubMch held(Map<String, String> form) {
    SubMch subMch = form.get("sub_mch_id") == null ? null : SUB_MCHS.get(form.get("sub_mch_id"));
    return subMch != null && form.get("mch_id").equals(subMch.data.get("mch_id")) ? subMch : null;
  }

  private static ObjectNode success() {
    ObjectNode reply = Json.newObject();
    reply.put("return_code", "SUCCESS");
    reply.put("return_msg", "OK");
    reply.put("result_code", "SUCCESS");
    return reply;
  }

  private static ObjectNode returnFail(String msg) {
    ObjectNode reply = Json.newObject();
    reply.put("return_code", "FAIL");
    reply.put("return_msg", msg);
    return reply;
  }

  private static ObjectNode resultFail(String errCode, String errCodeDes) {
    ObjectNode reply = success();
    reply.put("result_code", "FAIL");
    reply.put("err_code", errCode);
    reply.put("err_code_des", errCodeDes);
    return reply;
  }
}
