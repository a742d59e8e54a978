/*
 * Signs data with an RSA private key loaded from a PKCS12 keystore. getPrivateKey opens the
 * keystore and picks the key entry. sign applies SHA1withRSA and encodes the signature as Base64,
 * taking any PrivateKey such as the one getPrivateKey returns.
 */
package com.talvofen.commons.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Enumeration;

/**
 * RSA 签名工具。
 */
public class RSA {

  /** 签名算法 */
  private static final String SIGN_ALGORITHM = "SHA1withRSA";

  /**
   * 从 PKCS12（.pfx）证书读私钥。
   *
   * @param pfx      证书流（读完不关闭，由调用方关闭）
   * @param alias    别名，为 null 时取第一个含私钥的条目
   * @param password 证书密码（同时作为私钥密码）
   */
  public static PrivateKey getPrivateKey(InputStream pfx, String alias, String password)
      throws GeneralSecurityException, IOException {
    // A null password becomes an empty char array, which is used both to open the keystore and to
    // unlock the key.
    char[] pwd = password == null ? new char[0] : password.toCharArray();
    KeyStore ks = KeyStore.getInstance("PKCS12");
    ks.load(pfx, pwd);
    String keyAlias = alias;
    if (keyAlias == null) {
      Enumeration<String> aliases = ks.aliases();
      while (aliases.hasMoreElements()) {
        String a = aliases.nextElement();
        // Only key entries count and certificate-only entries are skipped; the first key entry in
        // enumeration order is taken.
        if (ks.isKeyEntry(a)) {
          keyAlias = a;
          break;
        }
      }
    }
    if (keyAlias == null) {
      throw new GeneralSecurityException("证书中没有私钥");
    }
    Key key = ks.getKey(keyAlias, pwd);
    // getKey returns null for an unknown alias, and a secret key is not a PrivateKey; both cases
    // throw here.
    if (!(key instanceof PrivateKey)) {
      throw new GeneralSecurityException("证书中没有别名为 " + keyAlias + " 的私钥");
    }
    return (PrivateKey) key;
  }

  /**
   * SHA1withRSA 签名，结果为 Base64（标准字母表，不换行）。
   */
  public static String sign(byte[] data, PrivateKey privateKey) throws GeneralSecurityException {
    // A new Signature object is made per call, so calls share no signing state.
    Signature signature = Signature.getInstance(SIGN_ALGORITHM);
    signature.initSign(privateKey);
    signature.update(data);
    return Base64.getEncoder().encodeToString(signature.sign());
  }
}
