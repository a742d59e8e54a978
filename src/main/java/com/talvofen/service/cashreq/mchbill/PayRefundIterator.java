/*
 * Gives BaseIterator the refund query for one bill date: refund state 1 or 3 with refund time from
 * billDate up to, but not including, one day later, ordered by refund time. A non-null dealer adds
 * a merchantId filter; null covers all merchants.
 */
package com.talvofen.service.cashreq.mchbill;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.google.common.collect.Lists;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.refund.RefundInfo;

import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

public class PayRefundIterator extends BaseIterator<RefundInfo> {

    private DealerInfo dealerInfo;
    private Date billDate;

    public PayRefundIterator(DealerInfo payMch, Date billDate) {
        this.dealerInfo = payMch;
        this.billDate = billDate;
    }

    @Override
    protected ExpressionList<RefundInfo> getExpr() {
        ExpressionList<RefundInfo> expr = Ebean.find(RefundInfo.class).where()
            .in("refundState", Lists.newArrayList(1, 3)).ge("refundTime", billDate)
            .lt("refundTime", DateUtils.addDays(billDate, 1));
        if (dealerInfo != null) {
            expr.eq("merchantId", dealerInfo.getId());
        }
        expr.orderBy("refundTime");
        return expr;
    }

}
