/*
 * Lists one reconciliation day's orders for the task's centers, a page of 25000 rows at a time.
 * doQuery only builds the Ebean filter into the inherited expr. RowIterator then pages through
 * that filter when hasNext is called. The filter is tradeTime within the day, tradeState SUCCESS
 * or REFUND, and centerId in the ids parsed from the task.
 */
package com.talvofen.service.recon.iterator;

import com.avaje.ebean.Ebean;
import com.google.common.collect.Lists;
import com.talvofen.commons.CUtil;
import com.talvofen.domain.order.OrderInfo;
import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.service.recon.StatesEnum;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;

public class OrderPageIterator extends RowIterator<OrderInfo> {

    private TradeSettleSche task;

    public OrderPageIterator(TradeSettleSche task) {
        // Each page query asks for at most 25000 rows.
        super(25000);
        this.task = task;
    }

    @Override
    public List<OrderInfo> doQuery() {
        Date startDate = task.getReconDay();
        // The window is half-open: ge keeps a row stamped exactly at reconDay, and lt drops a row
        // stamped exactly at endDate.
        Date endDate = DateUtils.addDays(startDate, 1);
        expr = Ebean.find(OrderInfo.class).where().ge("tradeTime", startDate)
                .lt("tradeTime", endDate)
                .in("tradeState", Lists.newArrayList(StatesEnum.TradeStatus.SUCCESS.val(),
                        StatesEnum.TradeStatus.REFUND.val()));
        List<Integer> centerIds = CUtil.Str.splitInt(task.getCenterIds());
        // With one id the filter uses an equality test, and with several it uses an IN list.
        if (centerIds.size() == 1) {
            expr.eq("centerId", centerIds.get(0));
        } else {
            expr.in("centerId", centerIds);
        }
        // The inherited buffer is returned, which is still empty here. RowIterator.hasNext ignores
        // this value and only needs expr to be set.
        return list;
    }
}
