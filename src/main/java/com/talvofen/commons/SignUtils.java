package com.talvofen.commons;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 支付网关参数签名（微信支付 V2 / 网关 SPI 的 MD5 签名规则）。
 * <p>
 * 规则（对方服务器或桩服务验签须按同一规则）：
 * <ol>
 * <li>paraFilter：去掉值为 null 或空串的参数，以及键名为 "sign"（不区分大小写）的参数；</li>
 * <li>payParamsToString：按键名 ASCII 升序排列，拼成 k1=v1&amp;k2=v2（值原样，不做 URL 编码）；</li>
 * <li>sign：在上面的串后追加 "&amp;key=" + 密钥，按 charset 取字节做摘要（"MD5"），结果为<b>大写</b>十六进制。</li>
 * </ol>
 * 例：{appid=wx1, mch_id=10, nonce_str=abc}，key=K → MD5("appid=wx1&amp;mch_id=10&amp;nonce_str=abc&amp;key=K").toUpperCase()。
 * "sign_type" 与其他参数一样参与签名（微信支付的规则），目前的调用方都不传它。
 */
public class SignUtils {

  private static final Logger logger = LoggerFactory.getLogger(SignUtils.class);

  /**
   * 计算签名
   *
   * @param algorithm 摘要算法，如 "MD5"
   * @param charset   取字节用的字符集，如 "utf-8"
   * @param key       商户密钥
   * @param params    参数（其中的 sign 和空值不参与签名）
   * @return 大写十六进制签名；算法或字符集不支持、密钥为 null 时为 empty
   */
  public static Optional<String> sign(String algorithm, String charset, String key, Map<String, String> params) {
    if (key == null) {
      logger.error("签名失败：密钥为空");
      return Optional.empty();
    }
    try {
      String text = payParamsToString(paraFilter(params)) + "&key=" + key;
      MessageDigest digest = MessageDigest.getInstance(algorithm);
      byte[] bytes = digest.digest(text.getBytes(Charset.forName(charset)));
      return Optional.of(Hex.encodeHexString(bytes).toUpperCase());
    } catch (NoSuchAlgorithmException | IllegalArgumentException e) {
      logger.error("签名失败：algorithm=" + algorithm + ", charset=" + charset, e);
      return Optional.empty();
    }
  }

  /**
   * 去掉空值和 sign 参数，返回新的 Map（不改动入参）
   */
  public static Map<String, String> paraFilter(Map<String, String> params) {
    Map<String, String> result = new HashMap<>();
    if (params == null) {
      return result;
    }
    for (Map.Entry<String, String> e : params.entrySet()) {
      String k = e.getKey();
      String v = e.getValue();
      if (k == null || v == null || v.isEmpty() || "sign".equalsIgnoreCase(k)) {
        continue;
      }
      result.put(k, v);
    }
    return result;
  }

  /**
   * 按键名升序拼成 k1=v1&amp;k2=v2（不过滤、不编码，null 值写空串）
   */
  public static String payParamsToString(Map<String, String> params) {
    if (params == null || params.isEmpty()) {
      return "";
    }
    List<String> keys = new ArrayList<>(params.keySet());
    Collections.sort(keys);
    StringBuilder sb = new StringBuilder();
    for (String k : keys) {
      if (sb.length() > 0) {
        sb.append('&');
      }
      String v = params.get(k);
      sb.append(k).append('=').append(v == null ? "" : v);
    }
    return sb.toString();
  }
}
