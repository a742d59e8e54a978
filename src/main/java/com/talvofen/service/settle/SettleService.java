/*
 * Defines the one settlement step: a form goes in, and either the created batch (Left) or an error
 * (Right) comes out.
 */
package com.talvofen.service.settle;

import com.talvofen.domain.recon.TradeSettleBatch;
import com.talvofen.form.settle.TradeSettleCashForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

public interface SettleService {

	F.Either<TradeSettleBatch, Error> settlement(TradeSettleCashForm form);

}
