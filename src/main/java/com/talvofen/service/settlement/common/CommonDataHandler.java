/*
 * Maps raw remote-call results onto the service's Error/value convention: an existing Left passes
 * through unchanged, and a Right is inspected for the remote status code. Non-success statuses
 * become Error code 555 carrying the remote statusText.
 */
package com.talvofen.service.settlement.common;

import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.domain.settlement.Dlothdet;
import com.talvofen.domain.settlement.Dlothsub;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F.Either;
import com.talvofen.supports.lib.F.Tuple;
import com.talvofen.supports.lib.Json;

import java.util.List;

public abstract class CommonDataHandler {

    public Either<Error, JsonNode> syncHandler(Either<Error, Dlothsub.Header> errorCodeHeaderEither) {
        if (errorCodeHeaderEither.left.isDefined()) {
            return Either.Left(errorCodeHeaderEither.left.get());
        }
        Dlothsub.Header header = errorCodeHeaderEither.right.get();
        // Only header status 00 counts as an accepted submission; any other value, including null,
        // becomes an error.
        if ("00".equals(header.status)) {
            return Either.Right(Json.toJson(Error.OK));
        }
        return Either.Left(new Error(555, header.statusText));
    }

    public Either<Error, List<Dlothdet.Row>> queryHandler(Either<Error, Tuple<Dlothdet.Header, List<Dlothdet.Row>>> errorCodeTupleEither) {
        if (errorCodeTupleEither.left.isDefined()) {
           return Either.Left(errorCodeTupleEither.left.get());
        } else {
            Tuple<Dlothdet.Header, List<Dlothdet.Row>> headerListTuple = errorCodeTupleEither.right.get();
            // Header status 1 or 2 is accepted for detail queries; anything else is an error.
            if (!"2".equals(headerListTuple._1.status) && !"1".equals(headerListTuple._1.status)) {
                return Either.Left(new Error(555, headerListTuple._1.statusText));
            } else {
                List<Dlothdet.Row> rows = headerListTuple._2;
                for (Dlothdet.Row single : rows) {
                    // Row statuses are rewritten in place on the parsed list: 90 becomes 00 and
                    // every other value becomes 01.
                    if ("90".equals(single.status)) {
                        single.status = "00";
                    } else {
                        single.status = "01";
                    }
                }
                return Either.Right(rows);
            }
        }
    }
}
