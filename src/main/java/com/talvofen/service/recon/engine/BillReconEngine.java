/*
 * Reconciliation engine contract in which every operation reports its outcome as an F.Either that
 * holds either a result or an Error.
 */
package com.talvofen.service.recon.engine;

import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.supports.lib.F;

import java.util.Date;
import java.util.concurrent.Future;

public interface BillReconEngine extends ReconDBEngine {

    public F.Either<Boolean, com.talvofen.supports.lib.Error> build(final Date reconDate);

    public F.Either<TradeSettleSche, com.talvofen.supports.lib.Error> implement(final TradeSettleSche task);

    /**
     * Takes the same task and gives the same Either type as implement, but delivered through a
     * Future.
     */
    public Future<F.Either<TradeSettleSche, com.talvofen.supports.lib.Error>> asynimplement(final TradeSettleSche task);

    public F.Either<Boolean, com.talvofen.supports.lib.Error> rebuild(final TradeSettleSche task);
}
