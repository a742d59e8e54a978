/*
 * Gives the channel services one request path. A caller fills a parameter map, signed adds the MD5
 * sign to that same map, and post looks up the endpoint in configuration, sends the map as a form,
 * and flattens the JSON object in the reply into a string map in field order. With a provider
 * certificate and an https URL the form goes through a one-off client presenting that certificate;
 * otherwise it uses the shared pooled client.
 */
package com.talvofen.service.incoming.mchsync;

import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.commons.HTTP;
import com.talvofen.commons.SignUtils;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.payment.GatewayCert;
import com.talvofen.supports.lib.Json;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.http.ssl.SSLContexts;

/**
 * 渠道进件接口的共用调用：表单 POST 到配置的地址，应答为 JSON 对象，按字段名取成字符串 Map。
 */
class MchSyncHttp {

  private MchSyncHttp() {
  }

  /** 按 SignUtils 的 MD5 规则用 key 签名后加入 sign 参数 */
  static Map<String, String> signed(Map<String, String> params, String key) {
    // The sign is computed over the map as it stands and then put into it, so the map must not
    // already hold a sign entry. The caller's map is changed in place.
    params.put("sign", SignUtils.sign("MD5", "utf-8", key, params).get());
    return params;
  }

  /** POST 表单到 urlKey 配置的地址，应答 JSON 对象的各字段按文本取出 */
  static Map<String, String> post(String urlKey, Map<String, String> params) throws IOException {
    return post(urlKey, params, null);
  }

  /** 同上；https 地址上出示服务商的 API 证书 gatewayCert */
  static Map<String, String> post(String urlKey, Map<String, String> params, GatewayCert gatewayCert) throws IOException {
    String url = ConfigManager.getStr(urlKey);
    String body = (gatewayCert != null && url.startsWith("https:") ? HTTP.post(url, params, certContext(gatewayCert))
        : HTTP.post(url, params)).toStr();
    JsonNode answer;
    try {
      // A reply that is not JSON becomes an IOException carrying the body, so callers handle it
      // like a network failure.
      answer = Json.parse(body);
    } catch (IllegalArgumentException e) {
      throw new IOException("应答不是 JSON：" + body, e);
    }
    Map<String, String> result = new LinkedHashMap<String, String>();
    for (Iterator<Map.Entry<String, JsonNode>> it = answer.fields(); it.hasNext(); ) {
      Map.Entry<String, JsonNode> field = it.next();
      // Scalars become their text, so 0 gives "0" and a JSON null gives "null"; objects and arrays
      // are kept as JSON text. A reply that is a top-level array or scalar has no fields and
      // yields an empty map.
      result.put(field.getKey(), field.getValue().isValueNode() ? field.getValue().asText() : field.getValue().toString());
    }
    return result;
  }

  /** 服务商的 API 证书（PKCS12，certContent 为 Base64，密码 certPwd）作客户端证书 */
  private static SSLContext certContext(GatewayCert gatewayCert) throws IOException {
    // A missing password is treated as empty so that the keystore can still be loaded.
    char[] password = StringUtils.defaultString(gatewayCert.getCertPwd()).toCharArray();
    try {
      KeyStore keyStore = KeyStore.getInstance("PKCS12");
      keyStore.load(new ByteArrayInputStream(Base64.decodeBase64(gatewayCert.getCertContent())), password);
      return SSLContexts.custom().loadKeyMaterial(keyStore, password).build();
    } catch (GeneralSecurityException e) {
      throw new IOException("服务商 API 证书无法读取", e);
    }
  }
}
