/*
 * Builds the CheckSum header value as a lowercase hex SHA-1 of the three inputs concatenated in
 * the order secret, nonce, time.
 */
package com.talvofen.service.decor;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 网易云信接口的 CheckSum 头：SHA1(AppSecret + Nonce + CurTime) 的小写十六进制
 */
public class CheckSumBuilder {

  public static String getCheckSum(String appSecret, String nonce, String curTime) {
    return DigestUtils.sha1Hex(appSecret + nonce + curTime);
  }
}
