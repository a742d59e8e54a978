/*
 * Persists a finished reconciliation, either from a full run context or from a schedule record.
 * Returns success or an error.
 */
package com.talvofen.service.recon.engine;

import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.service.recon.ReconContext;
import com.talvofen.supports.lib.F;

public interface ReconDBEngine {
    /**
     * 提交对账清算
     */
    F.Either<Boolean, com.talvofen.supports.lib.Error> submit(ReconContext context);

    /**
     * 提交对账清算任务信息
     */
    F.Either<Boolean, com.talvofen.supports.lib.Error> submit(TradeSettleSche sche);
}
