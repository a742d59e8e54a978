/*
 * Signs and verifies merchant XML through XmlSignatureHelper, and loads X.509 bank certificates
 * from a string, a stream or a file. There are two usage modes. The stream constructor builds one
 * helper and stores its certificate up front for signNew and verifyNew. The path and properties
 * constructors only store certPath and certPassword, from which sign builds a fresh helper on each
 * call. verify takes the bank certificate as an argument instead of reading it from the object.
 */
package com.talvofen.service.settlement.lib;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MerchantXmlDataSignVerify  {

    private static Logger logger = LoggerFactory.getLogger(MerchantXmlDataSignVerify.class);
    public String propertiesFilePath;
    public String publicKeyFilePath;

    public String certPath;
    public String certPassword;
    /**
     * Set only by the stream constructor; signNew and verifyNew dereference it, so they need that
     * constructor.
     */
    private XmlSignatureHelper xmlSignatureHelper;
    private X509Certificate x509Certificate;

    /**
     * Reads certPath and certPassword from the properties file; missing keys leave them null, and
     * read failures are printed and rethrown to the caller.
     */
    public MerchantXmlDataSignVerify(String propertiesFilePath) throws IOException {
        this.propertiesFilePath = propertiesFilePath;
        Properties properties = new Properties();
        try {
            properties.load(new FileInputStream(this.propertiesFilePath));
            this.certPath = properties.getProperty("certPath");
            this.certPassword = properties.getProperty("certPassword");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }
    public MerchantXmlDataSignVerify(InputStream inputStream,String certPassword,X509Certificate x509Certificate){
        this.xmlSignatureHelper=new XmlSignatureHelper(inputStream, certPassword);
        this.x509Certificate=x509Certificate;
    }
    public MerchantXmlDataSignVerify(String certPath,String certPassword){
        this.certPath=certPath;
        this.certPassword=certPassword;
    }
    public String signNew(String xmlPlain, String transTag) throws Exception {
        return xmlSignatureHelper.signNew(xmlPlain,transTag);
    }
    public boolean verifyNew(String xml) throws Exception {
        return xmlSignatureHelper.verify(xml, x509Certificate.getPublicKey());
    }

    /**
     * Creates a new helper from certPath and certPassword on every call, so it needs one of the
     * path-based constructors.
     */
    public String sign(String xmlPlain, String transTag) throws Exception {
        XmlSignatureHelper xmlSignatureHelper = new XmlSignatureHelper(certPath, certPassword);
        return xmlSignatureHelper.sign(xmlPlain, transTag);
    }

    /**
     * Any exception, including one from a null bankCert, is logged and turned into false, so false
     * covers both a bad signature and a failed check.
     */
    public boolean verify(String xml, X509Certificate bankCert) {
        XmlSignatureHelper xmlSignatureHelper = new XmlSignatureHelper();
        try {
            boolean verifyResult = xmlSignatureHelper.verify(xml, bankCert.getPublicKey());
            return verifyResult;
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("",e);
        }
        return false;
    }

    /**
     * 获取证书内容
     * @param bankCert 证书内容
     * @return 证书X509Certificate对象
     */
    public static X509Certificate getBankCertByString(String bankCert) {
        // Null or empty input, or content the X.509 factory cannot parse, is logged and yields
        // null, so callers must check the result.
        X509Certificate x509Cert = null;
        if(bankCert != null && !bankCert.equals("")) {
            BufferedInputStream certStream =
                    new BufferedInputStream(new ByteArrayInputStream(bankCert.getBytes()));
            try {
                CertificateFactory factory = CertificateFactory
                        .getInstance("X.509");
                x509Cert = (X509Certificate) factory
                        .generateCertificate(certStream);
            } catch (CertificateException e) {
                e.printStackTrace();
                logger.error("证书格式错误,证书内容[" + bankCert + "]");
            }
        } else {
            logger.error("证书内容为空");
        }
        return x509Cert;
    }
    /**
     * 获取证书内容
     * @param input 证书输入流
     * @return 证书X509Certificate对象
     */
    public  static X509Certificate getBankCertByResource(InputStream input){
        String bankCert = "";
        BufferedReader br = null;
        X509Certificate x509Cert = null;
        StringBuilder sb=new StringBuilder();
        try {
            br = new BufferedReader(new InputStreamReader(input));
            String line = "";
            int lineCount = 0;
            // Lines are rejoined with CRLF between them and no trailing break, so lines A, B, C
            // become A\r\nB\r\nC; lineCount only marks the first line.
            while ((line = br.readLine()) != null) {
                if (lineCount == 0) {
                    sb.append(line);
                    lineCount++;
                } else {
                    sb.append("\r\n").append(line);
                }
            }
        } catch (Exception e) {
            // A read error is logged, and parsing still runs on whatever was read before it.
            logger.error("证书读取错误",e);
        }finally {
            // The caller's stream is closed here whether or not reading succeeded.
            IOUtils.closeQuietly(input);
        }
        bankCert=sb.toString();
        if(bankCert != null && !bankCert.equals("")) {
            BufferedInputStream certStream =
                    new BufferedInputStream(new ByteArrayInputStream(bankCert.getBytes()));
            try {
                CertificateFactory factory = CertificateFactory
                        .getInstance("X.509");
                x509Cert = (X509Certificate) factory
                        .generateCertificate(certStream);
            } catch (CertificateException e) {
                // On a parse failure the full certificate text is written to the log.
                logger.error("证书格式错误,证书内容[" + bankCert + "]",e);
            }
        } else {
            logger.error("证书内容为空");
        }
        return x509Cert;
    }


    /**
     * 获取证书内容
     * @param filePath 证书路径
     * @return 证书X509Certificate对象
     */
    public static X509Certificate getBankCertByFile(String filePath) {
        String bankCert = "";
        X509Certificate x509Cert = null;
        FileReader fr = null;
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer();
        try {
            // FileReader decodes with the platform default charset, and lines are joined with CRLF
            // as in getBankCertByResource. A missing or unreadable file is only logged, which
            // leaves an empty or partial buffer that then hits the empty check or fails parsing.
            fr = new FileReader(filePath);
            br = new BufferedReader(fr);
            String line = "";
            int lineCount = 0;
            while ((line = br.readLine()) != null) {
                if (lineCount == 0) {
                    sb.append(line);
                    lineCount++;
                } else {
                    sb.append("\r\n").append(line);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            logger.error("证书文件不存在");

        } catch (IOException e) {
            e.printStackTrace();
            logger.error("证书文件读取错误");
        }
        bankCert = sb.toString();
        if(bankCert != null && !bankCert.equals("")) {
            BufferedInputStream certStream =
                    new BufferedInputStream(new ByteArrayInputStream(bankCert.getBytes()));
            try {
                CertificateFactory factory = CertificateFactory
                        .getInstance("X.509");
                x509Cert = (X509Certificate) factory
                        .generateCertificate(certStream);
            } catch (CertificateException e) {
                e.printStackTrace();
                logger.error("证书格式错误,证书内容[" + bankCert + "]");
            }
        } else {
            logger.error("证书内容为空");
        }

        return x509Cert;
    }
}
