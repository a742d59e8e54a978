/*
 * Holds the status code and body bytes that HTTP.execute reads; toStr decodes the bytes as UTF-8
 * on every call.
 */
package com.talvofen.commons;

import java.nio.charset.StandardCharsets;

/**
 * HTTP 响应：状态码和原始响应体字节。
 */
public class HttpRespEntity {

  private final int status;
  private final byte[] raw;

  public HttpRespEntity(int status, byte[] raw) {
    this.status = status;
    // Replacing null with an empty array means getRaw, toStr and toString never meet null.
    this.raw = raw == null ? new byte[0] : raw;
  }

  /**
   * HTTP 状态码
   */
  public int getStatus() {
    return status;
  }

  /**
   * 原始响应体（无响应体时为空数组）
   */
  public byte[] getRaw() {
    // Returns the stored array itself, so a caller's changes show up in later toStr calls.
    return raw;
  }

  /**
   * 响应体按 UTF-8 解码
   */
  public String toStr() {
    return new String(raw, StandardCharsets.UTF_8);
  }

  @Override
  public String toString() {
    return "HttpRespEntity{status=" + status + ", length=" + raw.length + "}";
  }
}
