/*
 * Supplies BaseIterator with the query for one bill date's pay orders: trade state 2 or 4 and
 * trade time from billDate up to one day later, ordered by trade time. A non-null dealer narrows
 * the query to its id as merchantId; null spans every merchant.
 */
package com.talvofen.service.cashreq.mchbill;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.google.common.collect.Lists;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.order.OrderInfo;

import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

public class PayOrderIterator extends BaseIterator<OrderInfo> {

    private DealerInfo payMch;
    private Date billDate;

    public PayOrderIterator(DealerInfo payMch, Date billDate) {
        this.payMch = payMch;
        this.billDate = billDate;
    }

    @Override
    public ExpressionList<OrderInfo> getExpr() {
        // The upper bound is exclusive, so an order at exactly billDate plus one day falls into
        // the next day's bill.
        ExpressionList<OrderInfo> expr = Ebean.find(OrderInfo.class)
            .where()
            .in("tradeState", Lists.newArrayList(2, 4))
            .ge("tradeTime", billDate)
            .lt("tradeTime", DateUtils.addDays(billDate, 1));

        if (payMch != null) {
            expr.eq("merchantId", payMch.getId());
        }

        expr.orderBy("tradeTime");
        return expr;
    }

    @Override
    public String toString() {
        return "PayOrderIterator [pageSize=" + pageSize + ", page=" + page + ", current=" + current + ", billDate=" + billDate + ", mch=" + payMch + "]";
    }

}
