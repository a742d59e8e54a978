/*
 * Contract for a channel's cash sync: submit settlement records for a batch, and query that
 * batch's detail rows. Each call returns either an error or its result.
 */
package com.talvofen.service.settlement;

import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.domain.settlement.Dlothdet;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

public interface ICashSyncService {
    F.Either<com.talvofen.supports.lib.Error, JsonNode> reqSync(Map<String, String> mapD, List<TradeSettleCash> records);

    F.Either<com.talvofen.supports.lib.Error, List<Dlothdet.Row>> querySync(Map<String, String> mapD);
}
