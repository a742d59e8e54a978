/*
 * Submits a batch of cash settlement records, or queries one batch's detail, by taking the
 * floatNum entry of the request map and passing it to the settlement service. The Either result
 * then goes to the data handler, which turns it into the shape the caller receives. Subclasses
 * supply both collaborators through the abstract getters, which the field initializers call once
 * when an instance is built.
 */
package com.talvofen.service.settlement.common;

import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.domain.settlement.Dlothdet;
import com.talvofen.domain.settlement.Dlothsub;
import com.talvofen.service.settlement.ICashSyncService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F.Either;
import com.talvofen.supports.lib.F.Tuple;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonCashSyncService implements ICashSyncService {

    private Logger logger = LoggerFactory.getLogger(CommonCashSyncService.class);

    private CommonSettlementService settlementService = getSettlementService();
    private CommonDataHandler commonDataHandler = getCommonDataHandler();

    protected abstract CommonSettlementService getSettlementService();

    protected abstract CommonDataHandler getCommonDataHandler();

    @Override
    public Either<Error, JsonNode> reqSync(Map<String, String> reqD, List<TradeSettleCash> records) {
        String floatNum = reqD.get("floatNum");
        // floatNum serves as the batch identifier; if the request map has no such key, null is
        // passed on to the settlement service.
        Either<Error, Dlothsub.Header> errorCodeHeaderEither = settlementService.settlementSync(floatNum, records);

        return commonDataHandler.syncHandler(errorCodeHeaderEither);
    }

    @Override
    public Either<Error, List<Dlothdet.Row>> querySync(Map<String, String> reqD) {
        String floatNum = reqD.get("floatNum");
        Either<Error, Tuple<Dlothdet.Header, List<Dlothdet.Row>>> errorCodeTupleEither = settlementService.settlementSeaDetail(floatNum);
        return commonDataHandler.queryHandler(errorCodeTupleEither);
    }
}
