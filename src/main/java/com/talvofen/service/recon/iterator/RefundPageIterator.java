/*
 * Lists one reconciliation day's refunds for the task's centers, a page of 5000 rows at a time.
 * doQuery fills the inherited expr, and RowIterator pages through it lazily. The filter is
 * refundTime within the day, refundState SUCCESS or PROCESSING, and centerId in the ids parsed
 * from the task.
 */
package com.talvofen.service.recon.iterator;

import com.avaje.ebean.Ebean;
import com.google.common.collect.Lists;
import com.talvofen.commons.CUtil;
import com.talvofen.domain.refund.RefundInfo;
import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.service.recon.StatesEnum;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;

public class RefundPageIterator extends RowIterator<RefundInfo> {

    private TradeSettleSche task;

    public RefundPageIterator(TradeSettleSche task) {
        // Pages here are smaller than the order iterator's 25000 rows.
        super(5000);
        this.task = task;

    }

    @Override
    public List<RefundInfo> doQuery() {
        Date startDate = task.getReconDay();
        // The window is half-open: a refund stamped exactly at endDate belongs to the next day's
        // run.
        Date endDate = DateUtils.addDays(startDate, 1);
        expr = Ebean.find(RefundInfo.class).where().ge("refundTime", startDate)
                .lt("refundTime", endDate)
                .in("refundState",
                        Lists.newArrayList(StatesEnum.RefundStatus.SUCCESS.val(),
                                StatesEnum.RefundStatus.PROCESSING.val()));
        List<Integer> centerIds = CUtil.Str.splitInt(task.getCenterIds());
        // One center gives an equality test, and several give an IN list.
        if (centerIds.size() == 1) {
            expr.eq("centerId", centerIds.get(0));
        } else {
            expr.in("centerId", centerIds);
        }
        // Returns the inherited, still-empty buffer; hasNext does not use the return value.
        return list;
    }
}
