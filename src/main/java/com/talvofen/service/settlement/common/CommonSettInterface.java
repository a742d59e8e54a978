/*
 * Produces signed request XML for the three batch actions and verifies signed responses. The
 * constructor reads certificate paths from the subclass config, loads the bank certificate and the
 * merchant key store from the classpath, and keeps them in one signer that every sign and verify
 * call uses. Each action renders its map through XmlHelper and signs the result with the action
 * name as the signing tag.
 */
package com.talvofen.service.settlement.common;

import com.talvofen.core.Boot;
import com.talvofen.service.settlement.SettInteface;
import com.talvofen.service.settlement.XmlHelper;
import com.talvofen.service.settlement.lib.MerchantXmlDataSignVerify;
import com.talvofen.supports.lib.F.Tuple;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class CommonSettInterface implements SettInteface {

    private Logger logger = LoggerFactory.getLogger(getClass());

    protected abstract Map<String, String> getConf();

    private MerchantXmlDataSignVerify mxdsv = null;
    @Autowired
    private XmlHelper xmlHelper;

    /**
     * getConf runs inside the superclass constructor, before any subclass field initializers, so a
     * subclass must return its config without relying on its own fields. When the config or either
     * file path is missing, or loading throws, the signer stays null and the object is still
     * created.
     */
    protected CommonSettInterface() {
        Map<String, String> conf = getConf();
        if (null == conf) {
            logger.warn("未查询到{}读应的配置项", this.getClass().getName());
            return;
        }
        String cerF = conf.get("cerfile");
        String pfxF = conf.get("pfxfile");
        String pfxFpwd = conf.get("pfxfile_pwd");
        if (StringUtils.isBlank(cerF) || StringUtils.isBlank(pfxF)) {
            logger.warn("cerfile or pfxfile is not set");
            return;
        }
        try {
            X509Certificate x509Certificate = MerchantXmlDataSignVerify.getBankCertByResource(Boot.Springs.class.getClassLoader().getResourceAsStream(cerF));
            mxdsv = new MerchantXmlDataSignVerify(Boot.Springs.class.getClassLoader().getResourceAsStream(pfxF), pfxFpwd, x509Certificate);
        } catch (Exception e) {
            logger.error("证书读取错误", e);
        }
    }

    @Override
    public String dlothsub(Map<String, String> map, List<? extends Map<String, String>> list) throws Exception {
        String s = null;
        String key = "DLOTHSUB";
        if (list != null) {
            // Row maps are nested under userDataList; a null list produces XML from the header map
            // only.
            s = xmlHelper.normalGene(key, map, new Tuple("userDataList", list));
        } else {
            s = xmlHelper.normalGene(key, map, null);
        }
        return signXml(s, key);

    }

    @Override
    public String dlothcol(Map<String, String> map) throws Exception {
        String key = "DLOTHCOL";
        String s = xmlHelper.normalGene(key, map, null);
        return signXml(s, key);
    }

    @Override
    public String dlothdet(Map<String, String> map) throws Exception {
        String key = "DLOTHDET";
        String s = xmlHelper.normalGene(key, map, null);
        return signXml(s, key);
    }

    @Override
    public String signXml(String input, String signTag) throws Exception {
        String signData = mxdsv.signNew(input, signTag);
        return signData;
    }

    @Override
    public boolean verify(String xml) throws Exception {
        return mxdsv.verifyNew(xml);
    }

}
