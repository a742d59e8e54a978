/*
 * Implements the cash sync contract for one settlement channel by delegating to SettlementService
 * and reducing its results to success or error. reqSync submits a batch and succeeds only when the
 * reply header status is "00". querySync fetches the batch detail and returns its rows. Errors
 * from the lower layer pass through unchanged, and a reply that carries a status not accepted here
 * becomes error code 555 with the reply's status text.
 */
package com.talvofen.service.settlement;

import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.domain.settlement.Dlothdet;
import com.talvofen.domain.settlement.Dlothsub;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cashsyncservice.guilin")
public class GuilinCashSyncService implements ICashSyncService {

    private Logger logger = LoggerFactory.getLogger(GuilinCashSyncService.class);

    @Autowired
    private SettlementService settlementService;

    @Override
    public F.Either<com.talvofen.supports.lib.Error, JsonNode> reqSync(Map<String, String> reqD, List<TradeSettleCash> records) {
        // If floatNum is missing from the map, the lookup gives null, and that null is passed on
        // as the batch number.
        String floatNum = reqD.get("floatNum");
        F.Either<com.talvofen.supports.lib.Error, Dlothsub.Header> errorCodeHeaderEither = settlementService.settlementSync(floatNum, records);

        if (errorCodeHeaderEither.left.isDefined()) {
            return F.Either.Left(errorCodeHeaderEither.left.get());
        }

        Dlothsub.Header header = errorCodeHeaderEither.right.get();
        if ("00".equals(header.status)) return F.Either.Right(Json.toJson(com.talvofen.supports.lib.Error.OK));
        else return F.Either.Left(new com.talvofen.supports.lib.Error(555, header.statusText));
    }

    @Override
    public F.Either<com.talvofen.supports.lib.Error, List<Dlothdet.Row>> querySync(Map<String, String> reqD) {
        // The batch number is passed on as the client ID argument of the detail query.
        String floatNum = reqD.get("floatNum");
        F.Either<com.talvofen.supports.lib.Error, F.Tuple<Dlothdet.Header, List<Dlothdet.Row>>> errorCodeTupleEither = settlementService.settlementSeaDetail(floatNum);
        if (errorCodeTupleEither.left.isDefined()) {
            return F.Either.Left(errorCodeTupleEither.left.get());
        }
        F.Tuple<Dlothdet.Header, List<Dlothdet.Row>> headerListTuple = errorCodeTupleEither.right.get();
        // Only header statuses "1" and "2" return the row list. Any other value, e.g. "0" or "00",
        // becomes a 555 error carrying the header's statusText.
        if("2".equals(headerListTuple._1.status) || "1".equals(headerListTuple._1.status)) return F.Either.Right(headerListTuple._2);
        else return F.Either.Left(new com.talvofen.supports.lib.Error(555, headerListTuple._1.statusText));
    }
}
