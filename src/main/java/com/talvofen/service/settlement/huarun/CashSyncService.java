/*
 * Spring bean cashsyncservice.huarun whose cash list lookup returns null rather than an empty
 * list.
 */
package com.talvofen.service.settlement.huarun;

import com.talvofen.domain.recon.TradeSettleCash;

import java.util.List;

import org.springframework.stereotype.Service;

@Service("cashsyncservice.huarun")
public class CashSyncService {

    public List<TradeSettleCash> getCashDataList() {
        return null;
    }

}
