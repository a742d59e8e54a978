/*
 * Gives BaseIterator the query for one bill date's reversals: reverse state 9 with reverse time
 * from billDate up to, but not including, one day later. The query adds no merchant filter and no
 * ordering.
 */
package com.talvofen.service.cashreq.mchbill;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.refund.ReverseInfo;

import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

public class PayReverseIterator extends BaseIterator<ReverseInfo> {

    private Date billDate;
    @SuppressWarnings("unused")
    private DealerInfo dealerInfo;

    public PayReverseIterator(DealerInfo payMch, Date d) {
        this.dealerInfo = payMch;
        this.billDate = d;
    }

    @Override
    ExpressionList<ReverseInfo> getExpr() {
        ExpressionList<ReverseInfo> expr = Ebean.find(ReverseInfo.class)
                .where()
                .eq("reverseState", 9)
                .ge("reverseTime", billDate)
                .lt("reverseTime", DateUtils.addDays(billDate, 1));

        return expr;
    }
}
