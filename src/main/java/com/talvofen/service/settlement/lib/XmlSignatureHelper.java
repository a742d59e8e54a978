/*
 * Signs and checks bank XML messages with the JDK's XML digital signature API. A helper built from
 * a PFX keeps the private key and certificate of the first key entry. signNew parses the text,
 * registers id attributes as DOM IDs so that a "#tag" reference can be resolved, signs the element
 * whose id equals the tag (or the root), and serialises the modified document. verify registers
 * the IDs again on the received text and validates its first Signature with the given public key.
 * The no-argument helper has no key, so it can only verify.
 */
package com.talvofen.service.settlement.lib;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;

import javax.xml.XMLConstants;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 银行报文 XML 签名与验签（W3C XML-DSig，RSA-SHA256，enveloped）。
 * 签名：用 PFX（PKCS12）里的私钥对 id 属性等于报文标签（DLOTHSUB/DLOTHDET/DLOTHCOL）的元素签名，
 * Signature 元素放在该元素末尾并带上证书；找不到这样的元素时签整个文档。
 * 验签：用对方证书的公钥校验报文里的 Signature。
 */
public class XmlSignatureHelper {

  private static final String DSIG_NS = XMLSignature.XMLNS;

  private static final String RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

  /**
   * privateKey and certificate stay null for the verify-only constructor. signNew refuses to run
   * without privateKey and leaves KeyInfo out when certificate is null.
   */
  private PrivateKey privateKey;

  private X509Certificate certificate;

  /** 只验签 */
  public XmlSignatureHelper() {
  }

  /** 从 PFX 流读取签名私钥 */
  public XmlSignatureHelper(InputStream pfx, String password) {
    load(pfx, password);
  }

  /** 从 PFX 文件读取签名私钥 */
  public XmlSignatureHelper(String certPath, String password) {
    // try-with-resources closes the file once loading ends. An open or read failure becomes
    // IllegalStateException naming the path.
    try (InputStream in = new FileInputStream(certPath)) {
      load(in, password);
    } catch (java.io.IOException e) {
      throw new IllegalStateException("PFX 文件读取失败: " + certPath, e);
    }
  }

  private void load(InputStream pfx, String password) {
    if (pfx == null) {
      throw new IllegalArgumentException("PFX 不存在");
    }
    try {
      // A null password is read as an empty one, and the same characters unlock both the store and
      // the key entry.
      char[] pwd = password == null ? new char[0] : password.toCharArray();
      KeyStore keyStore = KeyStore.getInstance("PKCS12");
      keyStore.load(pfx, pwd);
      Enumeration<String> aliases = keyStore.aliases();
      // Aliases are walked in the keystore's order and the first key entry wins. Certificate-only
      // entries are skipped, and any later key entries are ignored.
      while (aliases.hasMoreElements()) {
        String alias = aliases.nextElement();
        if (keyStore.isKeyEntry(alias)) {
          privateKey = (PrivateKey) keyStore.getKey(alias, pwd);
          certificate = (X509Certificate) keyStore.getCertificate(alias);
          return;
        }
      }
      throw new IllegalArgumentException("PFX 中没有私钥");
    } catch (IllegalArgumentException e) {
      throw e;
    } catch (Exception e) {
      throw new IllegalStateException("PFX 读取失败", e);
    }
  }

  /** 签名的证书 */
  public X509Certificate getCertificate() {
    return certificate;
  }

  /** 同 signNew */
  public String sign(String xml, String transTag) throws Exception {
    return signNew(xml, transTag);
  }

  /**
   * 签名，返回带 Signature 的报文
   */
  public String signNew(String xml, String transTag) throws Exception {
    // Checked before parsing, so a verify-only helper fails at once without touching the XML.
    if (privateKey == null) {
      throw new IllegalStateException("没有签名私钥");
    }
    Document doc = parse(xml);
    Element target = markIds(doc, transTag);
    // Example: transTag DLOTHSUB with an element id="DLOTHSUB" gives URI "#DLOTHSUB", and the
    // Signature goes inside that element. With no match the reference gets an empty URI and the
    // Signature goes under the root element.
    String uri = target == null ? "" : "#" + transTag;
    if (target == null) {
      target = doc.getDocumentElement();
    }

    XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
    // The enveloped transform leaves the Signature element out of its own digest, which lets it
    // sit inside the element it signs. SHA-256 is the digest.
    Reference ref = fac.newReference(uri, fac.newDigestMethod(DigestMethod.SHA256, null),
        Collections.singletonList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
    // SignedInfo is canonicalised with inclusive C14N without comments, then signed with
    // RSA-SHA256 using privateKey.
    SignedInfo si = fac.newSignedInfo(
        fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
        fac.newSignatureMethod(RSA_SHA256, null), Collections.singletonList(ref));
    KeyInfoFactory kif = fac.getKeyInfoFactory();
    // When a certificate was loaded, KeyInfo carries it as X509Data. Otherwise the signature has
    // no KeyInfo.
    KeyInfo ki = certificate == null ? null
        : kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(certificate))));
    // With target as the parent, DOMSignContext appends the Signature as target's last child,
    // changing doc in place before it is serialised.
    fac.newXMLSignature(si, ki).sign(new DOMSignContext(privateKey, target));
    return serialize(doc);
  }

  /**
   * 用公钥验签；报文没有签名或签名不符时返回 false
   */
  public boolean verify(String xml, PublicKey publicKey) throws Exception {
    // Blank text or a null key gives false without parsing, but text that is not well-formed XML
    // still throws from parse.
    if (xml == null || xml.trim().isEmpty() || publicKey == null) {
      return false;
    }
    Document doc = parse(xml);
    // IDs must be registered again on this newly parsed document. Without that, a "#tag" reference
    // cannot be dereferenced during validation.
    markIds(doc, null);
    NodeList signatures = doc.getElementsByTagNameNS(DSIG_NS, "Signature");
    if (signatures.getLength() == 0) {
      return false;
    }
    XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
    // Only the first Signature in document order is checked, and any others are ignored.
    XMLSignature signature = fac.unmarshalXMLSignature(new DOMValidateContext(publicKey, signatures.item(0)));
    // validate checks both the SignedInfo signature value and each reference digest, and returns
    // false on any mismatch instead of throwing.
    return signature.validate(new DOMValidateContext(publicKey, signatures.item(0)));
  }

  /** 把各元素的 id 属性登记为 ID，返回 id 等于 tag 的元素 */
  private static Element markIds(Document doc, String tag) {
    Element found = null;
    NodeList all = doc.getElementsByTagName("*");
    for (int i = 0; i < all.getLength(); i++) {
      Element e = (Element) all.item(i);
      // Elements in the signature namespace are skipped. With tag null, as in verify, the loop
      // only registers IDs; otherwise the first element whose id equals tag is kept.
      if (e.hasAttribute("id") && !DSIG_NS.equals(e.getNamespaceURI())) {
        e.setIdAttribute("id", true);
        if (found == null && tag != null && tag.equals(e.getAttribute("id"))) {
          found = e;
        }
      }
    }
    return found;
  }

  private static Document parse(String xml) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    // Any DOCTYPE declaration makes parsing fail, and secure processing limits what the parser
    // will expand.
    dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }

  private static String serialize(Document doc) throws Exception {
    // The default transformer writes the DOM back with UTF-8 declared and adds no indentation.
    // Whitespace added after signing would change the signed content.
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, "UTF-8");
    StringWriter out = new StringWriter();
    transformer.transform(new DOMSource(doc), new StreamResult(out));
    return out.toString();
  }
}
