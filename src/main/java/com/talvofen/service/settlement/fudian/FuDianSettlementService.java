/*
 * Wires the shared settlement flow to FuDian. The settlement interface and data builder beans are
 * fetched from the Spring context on each call, and the remote URL comes from the
 * settlement.fudian.remoteurl config key.
 */
package com.talvofen.service.settlement.fudian;

import com.talvofen.core.Boot;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.service.settlement.SettInteface;
import com.talvofen.service.settlement.common.CommonDataBuilder;
import com.talvofen.service.settlement.common.CommonSettlementService;

import org.springframework.stereotype.Service;

@Service
public class FuDianSettlementService extends CommonSettlementService {

    @Override
    protected SettInteface getSettInteface(){
        return Boot.Springs.getBean(FuDianSettInterface.class);
    }

    @Override
    protected String getRemoteUrl(){
        return ConfigManager.getStr("settlement.fudian.remoteurl");
    }

    @Override
    protected CommonDataBuilder getCommonDataBuilder(){
        return Boot.Springs.getBean(FuDianCommonDataBuilder.class);
    }

}
