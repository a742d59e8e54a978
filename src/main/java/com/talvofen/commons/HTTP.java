/*
 * Sends every POST through execute, which attaches the prepared body, runs the request, reads the
 * whole response into memory while it is still open, and then closes it so the connection goes
 * back to its client. The overloads differ only in how the body entity is built and which client
 * runs it. Most use the shared pooled CLIENT, built once in the static block. The certificate
 * overload uses a throwaway client that carries an SSLContext. postRaw is the one path that hands
 * the open response to the caller instead of buffering it.
 */
package com.talvofen.commons;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * HTTP 客户端（Apache httpclient 4.5，连接池共用）。
 * <p>
 * 请求体一律 UTF-8：字符串按 XML（text/xml）发送，Map 按表单（application/x-www-form-urlencoded）发送，
 * JsonNode 按 JSON（application/json）发送。响应不论状态码都返回（非 2xx 会记警告），网络错误抛 IOException。
 */
public class HTTP {

  private static final Logger logger = LoggerFactory.getLogger(HTTP.class);

  /** 连接超时 30 秒，读超时 60 秒 */
  private static final RequestConfig REQUEST_CONFIG = RequestConfig.custom()
      .setConnectTimeout(30 * 1000)
      .setConnectionRequestTimeout(30 * 1000)
      .setSocketTimeout(60 * 1000)
      .build();

  /**
   * Shared by the string, map, JSON and postRaw overloads; built once when the class loads.
   */
  private static final CloseableHttpClient CLIENT;

  static {
    // The pool allows 200 open connections in all and 50 to any one host. A 51st concurrent
    // request to the same host waits up to the 30-second connection request timeout and then fails
    // with an IOException.
    PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager();
    cm.setMaxTotal(200);
    cm.setDefaultMaxPerRoute(50);
    CLIENT = HttpClients.custom()
        .setConnectionManager(cm)
        .setDefaultRequestConfig(REQUEST_CONFIG)
        .build();
  }

  /**
   * POST 文本（XML）
   */
  public static HttpRespEntity post(String url, String body) throws IOException {
    return execute(CLIENT, url, xmlEntity(body));
  }

  /**
   * POST 表单
   */
  public static HttpRespEntity post(String url, Map<String, String> params) throws IOException {
    return execute(CLIENT, url, formEntity(params));
  }

  /**
   * POST 表单，连接时出示 sslContext 里的客户端证书（为这一次请求建客户端，不用连接池）
   */
  public static HttpRespEntity post(String url, Map<String, String> params, SSLContext sslContext) throws IOException {
    // Each call builds and closes its own client, so certificate connections stay out of the
    // shared pool. The try block closes the client only after execute has read the whole body.
    try (CloseableHttpClient client = HttpClients.custom().setSSLContext(sslContext)
        .setDefaultRequestConfig(REQUEST_CONFIG).build()) {
      return execute(client, url, formEntity(params));
    }
  }

  /**
   * POST JSON
   */
  public static HttpRespEntity post(String url, JsonNode json) throws IOException {
    // A null node is sent as the JSON literal null rather than as an empty body.
    String body = json == null ? "null" : json.toString();
    return execute(CLIENT, url, new StringEntity(body, ContentType.APPLICATION_JSON));
  }

  /**
   * POST 文本（XML），返回未读取的响应（用于大文件流式读取）。调用方用完必须 close。
   */
  public static CloseableHttpResponse postRaw(String url, String body) throws IOException {
    HttpPost post = new HttpPost(url);
    post.setEntity(xmlEntity(body));
    // The response, and the pooled connection under it, stay held until the caller closes it, so
    // each unclosed response ties up one of the 50 connections for that host.
    return CLIENT.execute(post);
  }

  static HttpRespEntity execute(CloseableHttpClient client, String url, HttpEntity entity) throws IOException {
    HttpPost post = new HttpPost(url);
    post.setEntity(entity);
    try (CloseableHttpResponse response = client.execute(post)) {
      int status = response.getStatusLine().getStatusCode();
      HttpEntity respEntity = response.getEntity();
      // A response without an entity yields an empty array. The body is read whatever the status,
      // so callers receive error bodies as well.
      byte[] raw = respEntity == null ? new byte[0] : EntityUtils.toByteArray(respEntity);
      if (status < 200 || status >= 300) {
        logger.warn("HTTP POST {} 返回状态 {}", url, status);
      }
      return new HttpRespEntity(status, raw);
    }
  }

  private static UrlEncodedFormEntity formEntity(Map<String, String> params) {
    List<NameValuePair> pairs = new ArrayList<>();
    // A null map gives an empty form body; otherwise parameters follow the map's iteration order.
    if (params != null) {
      for (Map.Entry<String, String> e : params.entrySet()) {
        pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
      }
    }
    return new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8);
  }

  private static StringEntity xmlEntity(String body) {
    return new StringEntity(body == null ? "" : body, ContentType.create("text/xml", StandardCharsets.UTF_8));
  }
}
