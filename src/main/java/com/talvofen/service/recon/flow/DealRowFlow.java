/*
 * Defines one step of per-row reconciliation: before prepares it from the context, execute handles
 * one order/refund/trade row with its result, after receives any failure, and close releases
 * resources.
 */
package com.talvofen.service.recon.flow;

import com.talvofen.commons.settle.ReconBean;
import com.talvofen.domain.order.OrderInfo;
import com.talvofen.domain.refund.RefundInfo;
import com.talvofen.service.recon.ReconContext;
import com.talvofen.service.recon.ReconResult;

import java.io.Closeable;
import java.io.IOException;

public interface DealRowFlow extends Closeable {

	void before(ReconContext ctx) throws IOException;

	void execute(ReconContext ctx, OrderInfo order, RefundInfo refund, ReconBean trade, ReconResult result);

	void after(Exception exce);
}
