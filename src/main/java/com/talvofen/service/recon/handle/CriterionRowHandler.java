/*
 * Contract for handlers that check order, refund and reverse rows against a third-party trade.
 * Each method adds its findings to the ReconResult it is given and returns it; the cmp methods
 * carry out the amount comparison used by the check methods.
 */
package com.talvofen.service.recon.handle;

import com.talvofen.commons.settle.ReconBean;
import com.talvofen.domain.order.OrderInfo;
import com.talvofen.domain.refund.RefundInfo;
import com.talvofen.service.recon.ReconResult;

public interface CriterionRowHandler extends RowHandler {
    ReconResult checkOrder(OrderInfo order, ReconBean reconBean, ReconResult result);
    ReconResult cmpOrder(OrderInfo order, ReconBean reconBean, ReconResult result);
    
    ReconResult checkRefund(RefundInfo refund, ReconBean reconBean, ReconResult result);
    ReconResult cmpRefund(RefundInfo refund, ReconBean reconBean, ReconResult result);
    
    /**
     * The reverse check works on the trade alone and finds the local order itself.
     */
    ReconResult checkReverse(ReconBean trade, ReconResult result);
}
