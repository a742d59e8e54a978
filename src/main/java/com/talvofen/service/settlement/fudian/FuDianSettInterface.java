/*
 * Supplies the shared settlement interface with the FuDian certificate file, key store file and
 * key store password. Each call to getConf reads them from settlement.fudian config keys into a
 * new map.
 */
package com.talvofen.service.settlement.fudian;

import com.google.common.collect.Maps;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.service.settlement.common.CommonSettInterface;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class FuDianSettInterface extends CommonSettInterface {

    @Override
    protected Map<String, String> getConf() {
        Map<String, String> map = Maps.newHashMap();
        map.put("cerfile", ConfigManager.getStr("settlement.fudian.cerfile"));
        map.put("pfxfile", ConfigManager.getStr("settlement.fudian.pfxfile"));
        map.put("pfxfile_pwd", ConfigManager.getStr("settlement.fudian.pfxfile_pwd"));
        return map;
    }
}
