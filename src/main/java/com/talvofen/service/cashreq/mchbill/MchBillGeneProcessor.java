/*
 * Builds the bill files for one bill date by streaming that day's pay orders and then its refunds,
 * optionally limited to one dealer, into file-writing handlers. getHandler routes each row to a
 * handler keyed by group or merchant number plus the yyyyMMdd date, and the handlers live in a
 * Guava cache shared by both passes. startProcess runs orders, then refunds, then finishProcessor,
 * which finishes the handler behind every .csv.tmp file in the date's work directory and then
 * empties the cache. Cache removals call doClose when a handler is evicted and doFinish when it is
 * removed explicitly.
 */
package com.talvofen.service.cashreq.mchbill;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.order.OrderInfo;
import com.talvofen.domain.refund.RefundInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * mch data for separater bill
 */
public class MchBillGeneProcessor {
    private static Logger logger = LoggerFactory.getLogger(MchBillGeneProcessor.class);

    private DealerInfo dealerInfo;
    private Date billDate;
    private String billDateString;
    private File billDateWorkdir;
    /**
     * Captured once at construction and passed to every handler, including ones rebuilt after
     * eviction, so all files of a run share the same start time.
     */
    private Long startAt;

    /**
     * Entries expire 10 minutes after being put and at most 15000 are kept; an expired or
     * size-evicted handler is closed by the listener, and the next row with that key builds a new
     * handler with the same key, work directory and startAt.
     */
    Cache<String, MchBillGeneHandler> handlerCache = CacheBuilder.newBuilder()
        .concurrencyLevel(32).expireAfterWrite(10, TimeUnit.MINUTES).initialCapacity(3000)
        .removalListener(new CacheRemoveListenner()).maximumSize(15000L).build();

    public MchBillGeneProcessor(Date date, DealerInfo payMch) {
        this.dealerInfo = payMch;
        this.billDate = date;
        // Used as the key suffix, so merchant 1001 maps to "1001_" followed by the eight-digit
        // date.
        this.billDateString = FastDateFormat.getInstance("yyyyMMdd").format(billDate);
        this.billDateWorkdir = ReconUtil.getMchBillDir(billDate);
        logger.info("bill path: {}", billDateWorkdir.getAbsolutePath());
        this.startAt = System.currentTimeMillis();
    }

    public MchBillGeneProcessor(Date date) {
        this(date, null);
    }

    /**
     * finishProcessor works from the .csv.tmp files in the work directory, so it runs only after
     * both the order and refund passes.
     */
    public void startProcess() {
        PayOrderIterator payOrderIterator = new PayOrderIterator(dealerInfo, billDate);
        PayRefundIterator payRefundIterator = new PayRefundIterator(dealerInfo, billDate);
        PayReverseIterator reverseIterator = new PayReverseIterator(dealerInfo, billDate);
        processOrder(payOrderIterator);
        processRefund(payRefundIterator);
        finishProcessor();
    }

    /**
     * Always returns a one-element list, and doOpen is called on every lookup, cached or new. A
     * non-blank group that differs from the merchant wins: merchant 1001 in group 2000 uses key
     * "2000_" plus the date, while a null, blank or equal group (1001) uses "1001_" plus the date.
     */
    private List<MchBillGeneHandler> getHandler(String mchNo, String groupNo) {
        List<MchBillGeneHandler> handlers = new ArrayList<>();

        if (StringUtils.isNotBlank(groupNo) && !mchNo.equals(groupNo)) {
            String proKey = groupNo + "_" + billDateString;
            MchBillGeneHandler prohandler = handlerCache.getIfPresent(proKey);
            if (prohandler == null) {
                prohandler = new MchBillGeneHandler(proKey, billDateString, billDateWorkdir, startAt);
                handlerCache.put(proKey, prohandler);
            }
            prohandler.doOpen();
            handlers.add(prohandler);
        } else {
            String key = mchNo + "_" + billDateString;
            MchBillGeneHandler handler = handlerCache.getIfPresent(key);
            if (handler == null) {
                handler = new MchBillGeneHandler(key, billDateString, billDateWorkdir, startAt);
                handlerCache.put(key, handler);
            }
            handler.doOpen();
            handlers.add(handler);
        }
        return handlers;
    }

    private void processOrder(PayOrderIterator iteOrder) {
        logger.info("write payorder to bill");
        while (iteOrder.hasNext()) {
            OrderInfo payOrder = iteOrder.next();
            payOrder.getDiscountInfo();
            // a missing group number must stay null so the order goes to its merchant's bill
            String groupNo = Objects.toString(payOrder.getGroupno(), null);
            List<MchBillGeneHandler> handlers = getHandler(payOrder.getMerchantNo() + "", groupNo);
            // A failure while writing one order is logged with its order number and the loop goes
            // on with the next order, so one bad row does not stop the run.
            try {
                for (MchBillGeneHandler handler : handlers) {
                    handler.writeOrder(payOrder);
                }
            } catch (Exception e) {
                logger.error("write payorder no:{} error", payOrder.getOrderNo());
                logger.error("", e);
            }
        }
        logger.info("finish write order bill");
    }

    private void processRefund(PayRefundIterator iteRefund) {
        logger.info("write refund to bill");
        while (iteRefund.hasNext()) {
            RefundInfo refundOrder = iteRefund.next();
            // Refunds pass their group number as is, so they follow the same group-or-merchant
            // routing as orders.
            List<MchBillGeneHandler> handlers = getHandler(refundOrder.getMerchantNo(), refundOrder.getGroupno());
            try {
                for (MchBillGeneHandler handler : handlers) {
                    handler.writeRefund(refundOrder);
                }
            } catch (Exception e) {
                logger.error("write refund order no:{} error", refundOrder.getRefundNo());
                logger.error("", e);
            }
        }
        logger.info("finish write refund bill");
    }

    private void finishProcessor() {
        // The text before the first underscore of each matching name is taken as the number that
        // keyed the handler.
        String[] tmpFileNames = billDateWorkdir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".csv.tmp");
            }
        });
        for (String filename : tmpFileNames) {
            String mchNo = filename.substring(0, filename.indexOf('_'));
            // A null group forces the merchant branch, so the key is that prefix plus the date; if
            // the handler is no longer cached, a new one is created and opened before doFinish.
            List<MchBillGeneHandler> handlers = getHandler(mchNo, null);
            for (MchBillGeneHandler handler : handlers) {
                handler.doFinish();
            }
        }
        // This is an explicit removal, so the listener calls doFinish on every handler still in
        // the cache.
        handlerCache.invalidateAll();
    }

    /**
     * Guava reports wasEvicted for expiry, size and collection, which lead to doClose; explicit
     * invalidation or replacement leads to doFinish.
     */
    static class CacheRemoveListenner implements RemovalListener<String, MchBillGeneHandler> {

        @Override
        public void onRemoval(RemovalNotification<String, MchBillGeneHandler> onRemoval) {
            if (onRemoval.wasEvicted()) {
                MchBillGeneHandler handler = onRemoval.getValue();
                handler.doClose();
            } else {
                MchBillGeneHandler handler = onRemoval.getValue();
                handler.doFinish();
            }
        }
    }
}
