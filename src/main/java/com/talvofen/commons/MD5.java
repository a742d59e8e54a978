package com.talvofen.commons;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5 摘要。
 */
public class MD5 {

  /**
   * 小写十六进制的 MD5（按 UTF-8 取字节），用于密码、签名密钥等。null 按空串处理。
   */
  public static String sign(String text) {
    String s = text == null ? "" : text;
    return DigestUtils.md5Hex(s.getBytes(StandardCharsets.UTF_8));
  }
}
