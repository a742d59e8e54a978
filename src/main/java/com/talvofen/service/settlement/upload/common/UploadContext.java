/*
 * Holds the state that one upload run shares between the bank-specific uploader and
 * CommonDataBuilder. That state is the request parameters, the bank organisation, the current
 * batch of settlement records, and a lazily filled map from companion code to ThirdPartyCompanion.
 * The records list is replaced for each batch. The companion map is filled from the database on
 * the first lookup made after the bank is set.
 */
package com.talvofen.service.settlement.upload.common;

import com.avaje.ebean.Ebean;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.ThirdPartyCompanion;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

public class UploadContext {
    private UploadReqParam uploadReqParam;
    private BankOrg bankOrg;
    /**
     * Keyed by companion code and filled only by getThirdPartyByKey.
     */
    private Map<String, ThirdPartyCompanion> thirdParty = Maps.newHashMap();
    private List<TradeSettleCash> settleCashes = Lists.newArrayList();


    public List<TradeSettleCash> getSettleCashes() {
        return settleCashes;
    }

    public void setSettleCashes(List<TradeSettleCash> settleCashes) {
        this.settleCashes = settleCashes;
    }

    public UploadReqParam getUploadReqParam() {
        return uploadReqParam;
    }

    public void setUploadReqParam(UploadReqParam uploadReqParam) {
        this.uploadReqParam = uploadReqParam;
    }

    public BankOrg getBankOrg() {
        return bankOrg;
    }

    public void setBankOrg(BankOrg bankOrg) {
        this.bankOrg = bankOrg;
    }

    public F.Option<ThirdPartyCompanion> getThirdPartyByKey(String key) {
        // Once the map holds any entry it works as a cache, and the database is not queried again,
        // even for a key that is missing.
        if (thirdParty != null && thirdParty.size() > 0) {
            if (null != thirdParty.get(key)) {
                return F.Option.Some(thirdParty.get(key));
            } else {
                return F.Option.<ThirdPartyCompanion>None();
            }
        } else {
            // Without a bank org there is nothing to look up, so the map stays empty.
            if (bankOrg == null) {
                return F.Option.<ThirdPartyCompanion>None();
            }
            // Loads every companion for the bank; when two share a companion code, the later one
            // in the list wins. If none come back, the map stays empty and the next call queries
            // again.
            List<ThirdPartyCompanion> thirdPartyCompanions = Ebean.find(ThirdPartyCompanion.class).where().eq("bankNo", bankOrg.getOrgNo()).findList();
            for (ThirdPartyCompanion single : thirdPartyCompanions) {
                thirdParty.put(single.getCompanion(), single);
            }
            if (null != thirdParty.get(key)) {
                return F.Option.Some(thirdParty.get(key));
            }
        }

        return F.Option.<ThirdPartyCompanion>None();
    }
}
