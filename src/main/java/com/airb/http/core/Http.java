/*
 * Sends a JSON POST to the builder's base URL plus a path and unwraps the Result envelope in the
 * reply into an F.Either. Left holds the decoded data, or null. Right holds an Error: a non-200
 * HTTP status, a code other than Error.OK, or an I/O or argument failure. Instances come from
 * custom().url(...).build() and keep only the base URL, since each post opens and closes its own
 * client.
 */
package com.airb.http.core;

import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 内部接口调用：POST JSON，解开返回的 Result（code 200 时 data 为结果，否则为错误）。
 */
public class Http {

  private static final Logger LOGGER = LoggerFactory.getLogger(Http.class);

  private final String baseUrl;

  private Http(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public static Builder custom() {
    return new Builder();
  }

  public <T> F.Either<T, Error> post(String path, JsonNode body, Class<T> type) {
    String url = baseUrl + path;
    // A fresh client per call, closed by try-with-resources, so no connections are pooled between
    // calls.
    try (CloseableHttpClient client = HttpClients.createDefault()) {
      HttpPost post = new HttpPost(url);
      // A null body is sent as the empty JSON object "{}".
      post.setEntity(new StringEntity(body == null ? "{}" : body.toString(), ContentType.APPLICATION_JSON));
      HttpResponse response = client.execute(post);
      String text = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
      int status = response.getStatusLine().getStatusCode();
      // Only exactly 200 counts as success; 204 or 201 also become an Error whose code is the HTTP
      // status.
      if (status != 200) {
        LOGGER.warn("调用{}失败,状态{}", url, status);
        return F.Either.Right(new Error(status, "调用" + path + "失败:" + status));
      }
      JsonNode result = Json.parse(text);
      // A reply without "code" reads as 0 through path().asInt() and is then compared like any
      // other code.
      int code = result.path("code").asInt();
      if (code != Error.OK.code) {
        // A missing "message" gives an empty string, not null.
        return F.Either.Right(new Error(code, result.path("message").asText()));
      }
      JsonNode data = result.get("data");
      // For Void.class the data is not decoded even when present; absent or JSON-null data also
      // yields Left(null).
      if (Void.class.equals(type) || data == null || data.isNull()) {
        return F.Either.Left(null);
      }
      return F.Either.Left(Json.fromJson(data, type));
    } catch (IOException | IllegalArgumentException e) {
      LOGGER.error("调用" + url + "异常", e);
      return F.Either.Right(Error.INTERNAL_SERVER_ERROR.after(":" + e.getMessage()));
    }
  }

  public static class Builder {

    private String url;

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    public Http build() {
      // Without url() the base is "", so each path must then be a full URL.
      return new Http(url == null ? "" : url);
    }
  }
}
