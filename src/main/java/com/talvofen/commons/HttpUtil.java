package com.talvofen.commons;

import java.io.IOException;
import java.util.Map;

/**
 * HTTP 请求（支付网关 SPI 用）。
 */
public class HttpUtil {

  /**
   * POST 表单（UTF-8），与 HTTP.post(String, Map) 相同
   */
  public static HttpRespEntity post(String url, Map<String, String> params) throws IOException {
    return HTTP.post(url, params);
  }
}
