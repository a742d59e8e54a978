/*
 * Contrasts business orders and refunds against channel records held in a LiveDBManager store.
 * contrastOrder and contrastRefund look up each row under a TRADE_ or REFUND_ key and pass the
 * found record, or null, to the handler. They then overwrite that key with a one-byte marker.
 * contrastVestigial walks the whole store and contrasts only entries longer than one byte, as
 * success, refund or reverse. It must run after the other two so that matched records are
 * excluded. Failures on a single row are logged and that row is skipped.
 */
package com.talvofen.service.recon.engine;

import com.talvofen.commons.settle.ReconBean;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.domain.order.OrderInfo;
import com.talvofen.domain.refund.RefundInfo;
import com.talvofen.service.recon.ReconResult;
import com.talvofen.service.recon.handle.CriterionRowHandler;
import com.talvofen.service.recon.ldb.LiveDBManager;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EngineAssistant {
    private static final Logger LOGGER = LoggerFactory.getLogger(EngineAssistant.class);

    /**
     * Formats a date as yyyy-MM-dd for the log messages.
     */
    static String day(Date updated) {
        return FastDateFormat.getInstance("yyyy-MM-dd").format(updated);
    }

    /**
     * 业务订单对账
     */
    void contrastOrder(CriterionRowHandler criter, Iterator<OrderInfo> ite, LiveDBManager manager) {
        String checkTime = day(criter.getContext().getTask().getReconDay());
        OrderInfo payOrder;
        ReconBean tradeInfoVo;
        byte[] value;
        int row = 0;
        // Counter shared through the context. Here it grows only when a channel record exists for
        // the order.
        AtomicInteger rowCount = criter.getContext().getRowCount();
        ReconResult result = new ReconResult();
        while (ite.hasNext()) {
            // row counts every order taken from the iterator, including those whose contrast
            // throws.
            row ++;
            try {
                // Cleared first, so a record from the previous order cannot be passed with this
                // one.
                tradeInfoVo = null;
                payOrder = ite.next();
                value = manager.get("TRADE_" + payOrder.getOrderNo());
                tradeInfoVo = null != value ? ReconBean.deserialize(value) : null;
                if (value != null)
                    rowCount.incrementAndGet();
                // One result object is reused: it is reset and then flagged as a trade for each
                // order.
                result.reset();
                result.setIsTrade();
                criter.checkOrder(payOrder, tradeInfoVo, result);
                // Marked even when no record existed. If checkOrder throws, the key is left
                // unmarked, and contrastVestigial will contrast that record again.
                manager.put("TRADE_" + payOrder.getOrderNo(), new byte[]{35});
            } catch (Exception e) {
                LOGGER.error(String.format("Recon process，No:%s,Day:%s,Msg:Contrast order error!", criter.getContext().getTask().getTreatId(), checkTime), e);
            }
        }
        LOGGER.info("Recon process，No:{},Day:{},Msg:Successful contrast order of [%s],Order iteration information:{}", criter.getContext().getTask().getTreatId(), checkTime, row, ite);
        LOGGER.info("Recon process，No:{},Day:{},Msg:Finish contrast order,ount:{},total count:{}", criter.getContext().getTask().getTreatId(), checkTime, row, rowCount.get());
    }

    void contrastVestigial(CriterionRowHandler criter, LiveDBManager manager) {
        Iterator<Map.Entry<byte[], byte[]>> iterator = manager.iterator();
        String checkTime = day(criter.getContext().getTask().getReconDay());
        try {
            Map.Entry<byte[], byte[]> kv = null;
            String key = null;
            ReconBean trade;
            byte[] value;
            int row = 0;
            // row counts only the entries contrasted here, while rowCount keeps the total across
            // all contrasts.
            AtomicInteger rowCount = criter.getContext().getRowCount();
            trade = null;
            value = null;
            ReconResult result = new ReconResult();
            while (iterator.hasNext()) {
                kv = iterator.next();
                try {
                key = new String(kv.getKey());
                value = manager.get(key);
                // entries already contrasted were overwritten with a one-byte marker
                if (value.length <= 1) continue;
                trade = ReconUtil.deserialize(value);
                result.reset();
                // Checked in this order: success, then refund, then reverse. An entry matching
                // none of them is neither contrasted nor counted.
                if (trade.isSuccess()) {
                    result.setIsTrade();
                    rowCount.incrementAndGet();
                    criter.checkOrder(null, trade, result);
                    row ++;
                } else if (trade.isRefund()) {
                    result.setIsRefund();
                    rowCount.incrementAndGet();
                    criter.checkRefund(null, trade, result);
                    row ++;
                } else if (trade.isReverse()) {
                    result.setIsReverse();
                    rowCount.incrementAndGet();
                    criter.checkReverse(trade,result);
                    row ++;
                }
                } catch (Exception e) {
                    LOGGER.error(String.format("Recon process，No:%s,Day:%s,Msg:Contrast vestigial error!", criter.getContext().getTask().getTreatId(), checkTime), e);
                }
            }
            LOGGER.info("Recon process，No:{},Day:{},Msg:Contrast vestigial orders and refunds,count:{},total count:{}",criter.getContext().getTask().getTreatId(), checkTime, row, rowCount.get());
        } catch (Exception e) {
            LOGGER.error(String.format("Recon process，No:%s,Day:%s,Msg:Contrast vestigial error!", criter.getContext().getTask().getTreatId(), checkTime), e);
        } finally {
            // The iterator is released even when the walk itself fails.
            manager.close(iterator);
        }
    }

    /**
     * 退款订单对账
     *
     * @param criter     对账处理器
     * @param ite        退款迭代器
     */
    void contrastRefund(CriterionRowHandler criter, Iterator<RefundInfo> ite, LiveDBManager manager) {
        String checkTime = day(criter.getContext().getTask().getReconDay());
        try {
            RefundInfo refund = null;
            ReconBean reconBean = null;
            byte[] value = null;
            ReconResult result = new ReconResult();
            while (ite.hasNext()) {
                refund = ite.next();
                try {
                reconBean = null;
                value = manager.get("REFUND_"+refund.getRefundNo());
                if (value != null) {
                    try {
                        reconBean = ReconUtil.deserialize(value);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                result.reset();
                result.setIsRefund();
                criter.checkRefund(refund, reconBean, result);
                // Marks the refund key so contrastVestigial skips it.
                manager.put("REFUND_"+refund.getRefundNo(),new byte[]{35});
                } catch (Exception e) {
                    LOGGER.error(String.format("Recon process，No:%s,Day:%s,Msg:Contrast refund error!", criter.getContext().getTask().getTreatId(), checkTime), e);
                }
            }
        } catch (Exception e) {
            LOGGER.error(String.format("Recon process，No:%s,Day:%s,Msg:Contrast refund error!", criter.getContext().getTask().getTreatId(), checkTime), e);
        }
    }
}
