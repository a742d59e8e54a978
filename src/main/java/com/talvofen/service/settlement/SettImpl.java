/*
 * Builds signed XML requests for three settlement transactions and verifies signed replies. Each
 * request method renders its fields with XmlHelper under a fixed transaction code, then signs the
 * text using that same code as the signing tag. Signing and verification share one signer, built
 * in the constructor from a bank certificate and a key store read from the classpath.
 */
package com.talvofen.service.settlement;

import com.talvofen.core.Boot;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.service.settlement.lib.MerchantXmlDataSignVerify;
import com.talvofen.supports.lib.F;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("settImpl")
public class SettImpl implements SettInteface {

    private Logger logger = LoggerFactory.getLogger(SettImpl.class);
    MerchantXmlDataSignVerify mxdsv = null;
    X509Certificate x509Certificate = null;
    @Autowired
    private XmlHelper xmlHelper;

    /**
     * Runs before field injection, so xmlHelper is not yet available here. The three config keys
     * give classpath resource names and the key store password. If loading fails, the error is
     * only logged and both fields keep their null value.
     */
    public SettImpl() {
        String cerF = ConfigManager.getStr("settlement.cerfile");
        String pfxF = ConfigManager.getStr("settlement.pfxfile");
        String pfxFpwd = ConfigManager.getStr("settlement.pfxfile_pwd");

        try {
            this.x509Certificate = MerchantXmlDataSignVerify.getBankCertByResource(Boot.Springs.class.getClassLoader().getResourceAsStream(cerF));
            this.mxdsv = new MerchantXmlDataSignVerify(Boot.Springs.class.getClassLoader().getResourceAsStream(pfxF), pfxFpwd, this.x509Certificate);
        } catch (Exception e) {
            logger.error("", e);
        }
    }

    @Override
    public String dlothsub(Map<String, String> map, List<? extends Map<String, String>> list) throws Exception {
        String xml = null;
        String key = "DLOTHSUB";
        // A null list leaves out the list element. normalGene also leaves it out when the list is
        // empty.
        if (list != null) {
            xml = xmlHelper.normalGene(key, map, new F.Tuple("userDataList", list));
        } else {
            xml = xmlHelper.normalGene(key, map, null);
        }
        return signXml(xml, key);
    }

    @Override
    public String dlothcol(Map<String, String> map) throws Exception {
        String key = "DLOTHCOL";
        String xml = xmlHelper.normalGene(key, map, null);
        return signXml(xml, key);
    }

    @Override
    public String dlothdet(Map<String, String> map) throws Exception {
        String key = "DLOTHDET";
        String xml = xmlHelper.normalGene(key, map, null);
        return signXml(xml, key);
    }

    @Override
    public String signXml(String input, String signTag) throws Exception {
        String signData = this.mxdsv.signNew(input, signTag);
        return signData;
    }

    @Override
    public boolean verify(String xml) throws Exception {
        return mxdsv.verifyNew(xml);
    }
}
