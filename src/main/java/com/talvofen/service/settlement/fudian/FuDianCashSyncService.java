/*
 * Binds the shared cash sync flow to the FuDian channel by supplying, on each call, the FuDian
 * settlement service and data handler beans looked up from the Spring context.
 */
package com.talvofen.service.settlement.fudian;

import com.talvofen.core.Boot;
import com.talvofen.service.settlement.common.CommonCashSyncService;
import com.talvofen.service.settlement.common.CommonDataHandler;
import com.talvofen.service.settlement.common.CommonSettlementService;

import org.springframework.stereotype.Service;

@Service("cashsyncservice.fudian")
public class FuDianCashSyncService extends CommonCashSyncService {
    @Override
    protected CommonSettlementService getSettlementService(){
       return Boot.Springs.getBean(FuDianSettlementService.class);
    }

    @Override
    protected CommonDataHandler getCommonDataHandler(){
        return Boot.Springs.getBean(FuDianCommonDataHandler.class);
    }
}
