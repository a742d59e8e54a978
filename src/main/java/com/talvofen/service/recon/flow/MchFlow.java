/*
 * Sends each reconciled row to one of three matchers, chosen by the result's kind (trade, refund,
 * reverse), calling unmatch when the result carries errors and match otherwise. initialize must
 * run before execute. It opens a merchant store wrapped in an LRU layer and an error store under
 * the context's work directory, both named from the process id. It then hands both stores, the
 * schedule, the context and this flow to each matcher. The inner ReconErrorReport builds
 * TradeSettleError records from whichever of order, refund and trade are present, numbers them
 * from a counter held by the flow, and writes them as JSON to the error store.
 */
package com.talvofen.service.recon.flow;

import com.talvofen.commons.Enums;
import com.talvofen.commons.settle.ReconBean;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.domain.order.OrderInfo;
import com.talvofen.domain.recon.TradeSettleError;
import com.talvofen.domain.refund.RefundInfo;
import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.service.recon.ReconContext;
import com.talvofen.service.recon.ReconResult;
import com.talvofen.service.recon.ldb.LRUManager;
import com.talvofen.service.recon.ldb.LiveDBManager;
import com.talvofen.service.recon.matcher.ReconMatcher;
import com.talvofen.service.recon.matcher.SimpleOrderMatcher;
import com.talvofen.service.recon.matcher.SimpleRefundMatcher;
import com.talvofen.service.recon.matcher.SimpleReverseMatcher;
import com.talvofen.service.recon.matcher.StandMatcher;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MchFlow implements DealRowFlow {

    private static final Logger logger = LoggerFactory.getLogger(MchFlow.class);

    private LiveDBManager mchMgr;
    private LiveDBManager errMgr;

    private TradeSettleSche sche;
    private ReconContext ctx;

    /**
     * Sequence for error numbers, shared by every report from this instance; it starts at 0, so
     * the first number ends in 00000001, and initialize does not reset it.
     */
    private AtomicInteger errIdx = new AtomicInteger(0);

    private ReconErrorReport report;

    /**
     * One matcher per result kind; all three stay null until initialize runs.
     */
    private ReconMatcher matcher1;
    private ReconMatcher matcher2;
    private ReconMatcher matcher3;

    public ReconErrorReport getReport() {
        return report;
    }

    @Override
    public void before(ReconContext ctx) throws IOException {
        initialize(ctx);
    }

    public void initialize(ReconContext context) throws IOException {
        this.ctx = context;

        this.sche = context.getTask();
        File workDir = context.getWorkDir();
        String prcId = context.getPrcId();
        mchMgr = new LiveDBManager(new File(workDir, ReconUtil.nestMch(prcId)));
        // The raw store is replaced by an LRU wrapper around it, so the matchers and close all go
        // through the wrapper.
        mchMgr = new LRUManager(mchMgr);

        errMgr = new LiveDBManager(new File(workDir, ReconUtil.nestError(prcId)));

        // The report is an inner instance, so it reads this flow's sche, errMgr and counter.
        report = new ReconErrorReport();

        matcher1 = new StandMatcher<>(
                new SimpleOrderMatcher(mchMgr, errMgr, sche, ctx, this));
        matcher2 = new StandMatcher<>(
                new SimpleRefundMatcher(mchMgr, errMgr, sche, ctx, this));
        matcher3 = new StandMatcher<>(
                new SimpleReverseMatcher(mchMgr, errMgr, sche, ctx, this));
    }

    /**
     * Picks the first non-null source in the order order, trade, refund, and returns null when all
     * three are absent.
     */
    public String getOrderNo(OrderInfo order, RefundInfo refund,
                             ReconBean trade) {
        if (order != null)
            return order.getOrderNo();
        if (trade != null)
            return trade.getOrderNo();
        if (refund != null)
            return refund.getOrderNo();
        return null;
    }

    /**
     * 生成错账流水编号：对账日 + 合作方 + 序号
     */
    public String getErrorNo(TradeSettleSche task) {
        // Example: ally 37 and sequence 5 give the recon day as eight digits, then 0037, then
        // 00000005. leftPad only pads, so an ally longer than four digits is kept whole and the
        // number grows longer.
        String checkTime = FastDateFormat.getInstance("yyyyMMdd").format(
                task.getReconDay());
        // incrementAndGet is atomic, so concurrent callers each get a distinct sequence value.
        Integer idx = errIdx.incrementAndGet();
        String errorNo = checkTime
                + StringUtils.leftPad(task.getAlly() + "", 4, '0')
                + StringUtils.leftPad(idx + "", 8, '0');
        return errorNo;
    }

    @Override
    public void close() throws IOException {
        errMgr.close();
        mchMgr.close();
    }

    @Override
    public void after(Exception exce) {
        // The exception is ignored; closeQuietly runs close and swallows any IOException it
        // throws.
        IOUtils.closeQuietly(this);
    }

    @Override
    public void execute(ReconContext ctx, OrderInfo order, RefundInfo refund, ReconBean trade,
                        ReconResult result) {
        // 按对账结果指派不同对账流程处理器
        if (result.isErrors()) {
            String checkTime = ReconUtil.yyyMMdd(sche.getReconDay());
            // The order number for the log is taken from the order, or else the trade; refund is
            // passed as null, so a refund-only row logs null. The reason is the code's two parts
            // joined by a colon.
            logger.warn(String.format(
                    "Recon process-mchFlow,No:%s,Day:%s,Msg:Abnormal transaction order,Order no:%s,Err reason:%s,trade info:%s",
                    sche.getTreatId(), checkTime, getOrderNo(order, null, trade),
                    result.code._1 + ":" + result.code._2,
                    trade == null ? null : trade.toString()));
        }

        // The kinds are tested in the order trade, refund, reverse, and the first one that matches
        // wins. A result of none of these kinds is only logged, and only when it has errors.
        // Refund rows give the matcher the refund, while trade and reverse rows give it the order.
        if (result.isTrade()) {
            // 普通交易流水
            if (result.isErrors())
                matcher1.unmatch(order, trade, result);
            else
                matcher1.match(order, trade, result);

        } else if (result.isRefund()) {
            // 退款流水
            if (result.isErrors())
                matcher2.unmatch(refund, trade, result);
            else
                matcher2.match(refund, trade, result);

        } else if (result.isReverse()) {
            // 冲正流水
            if (result.isErrors())
                // 没有本地冲正流水在mchdb被记录，这里传入null
                matcher3.unmatch(null, trade, result);
            else
                matcher3.match(order, trade, result);
        }
    }

    /**
     * Valid only after initialize, since it uses the enclosing flow's schedule, error store and
     * counter.
     */
    public class ReconErrorReport {

        /**
         * Each call consumes one error number. Fields are filled in layers: schedule data first,
         * then the order, then the refund, then the third-party trade data, and finally the error
         * code and message.
         */
        public TradeSettleError reportTradeError(OrderInfo order, RefundInfo refund,
                                                 ReconBean trade, ReconResult result) {
            TradeSettleError error = new TradeSettleError();
            error.setErrorNo(getErrorNo(sche));
            error.setReconDay(sche.getReconDay());
            error.setPartner(sche.getAlly());
            error.setErrLevel(result.result);
            error.setCreateTime(new Date());

            String mchNo = null;
            if (order != null) {
                orderToErr(order, error);
                mchNo = order.getMerchantNo().toString();
            }

            // When both order and refund are present, refundToErr runs second, so its values
            // replace the shared fields such as totals, currency, merchant and trade state.
            if (refund != null) {
                refundToErr(refund, error);
                mchNo = refund.getMerchantNo();
            }

            if (trade != null) {
                fillErrThirdInfo(trade, error);
                if (mchNo == null) {
                    mchNo = trade.getOrderNo().substring(0, 8);
                }
            }
            // Used only for trade-only rows. Amounts are copied straight from the trade, while
            // order and refund amounts are first passed through ReconUtil.yuan.
            if (trade != null && (order == null && refund == null)) {
                error.setTotalFee(BigDecimal.valueOf(trade.getTotalFee()));
                error.setRefundFee(BigDecimal.valueOf(trade.getRefundFee()));
                error.setOrderNo(trade.getOrderNo());
                error.setOutTradeNo(trade.getOutTradeNo());
                error.setTransactionId(trade.getTransactionId());
                error.setRefundNo(trade.getRefundNo());
                error.setRefundId(trade.getRefundId());
                error.setOutRefundNo(trade.getOutRefundNo());
                error.setTradeState(trade.getTradeState());
                error.setCurrency(trade.getFeeType());
            }

            // The numeric code is stored as text.
            error.setErrCode(result.code.code + "");
            error.setErrMsg(result.code.message);
            error.setReconNo(sche.getScheNo());

            // Stored under the key that ReconUtil.getErrorTradeKey derives from the three objects,
            // any of which may be null.
            errMgr.putJson(ReconUtil.getErrorTradeKey(order, refund, trade), error);
            return error;
        }

        /**
         * Copies the third-party side; the third party's processing fee fills both trdPodg and
         * procsFee.
         */
        private void fillErrThirdInfo(ReconBean trade, TradeSettleError error) {
            error.setTrdMerchantNo(trade.getThiMchNo());
            error.setTrdSubmchNo(trade.getThiSubMchNo());
            error.setTrdTotalFee(BigDecimal.valueOf(trade.getTotalFee()));
            error.setTrdRefundFee(BigDecimal.valueOf(trade.getRefundFee()));
            error.setTrdBillRate(BigDecimal.valueOf(trade.getBillRate()));
            error.setTrdPodg(BigDecimal.valueOf(trade.getThiPocsFee()));
            error.setTrdFavTotalFee(BigDecimal.valueOf(trade.getCouponFee()));
            error.setProcsFee(BigDecimal.valueOf(trade.getThiPocsFee()));
        }

        /**
         * Amounts are taken with intValue before ReconUtil.yuan, so any fractional part of the
         * stored value is dropped. Trade state is always the REFUND status.
         */
        private void refundToErr(RefundInfo refund, TradeSettleError error) {
            error.setCenterId(refund.getCenterId());
            error.setBankNo(refund.getBankNo());
            error.setTransId(refund.getTransId());
            error.setTransType(refund.getTransType());
            error.setReconDay(sche.getReconDay());
            error.setCurrency(refund.getCurrency());
            error.setMerchantNo(refund.getMerchantNo());
            error.setMerchantId(refund.getMerchantId());
            error.setMerchantName(refund.getMerchantName());
            error.setGroupno(refund.getGroupno());
            error.setAgentno(refund.getAgentno());
            error.setTotalFee(BigDecimal.valueOf(ReconUtil.yuan(refund.getTotalFee().intValue())));
            error.setOrderNo(refund.getOrderNo());
            error.setOutTradeNo(refund.getOutTradeNo());
            error.setTransactionId(refund.getTransactionId());
            error.setCurrency(refund.getCurrency());
            error.setAgentno(refund.getAgentno());
            error.setTotalFee(BigDecimal.valueOf(ReconUtil.yuan(refund.getTotalFee().intValue())));
            error.setRefundFee(BigDecimal.valueOf(ReconUtil.yuan(refund.getRefundFee()
                    .intValue())));
            error.setOutRefundNo(refund.getOutRefundNo());
            error.setRefundId(refund.getRefundid());
            error.setRefundNo(refund.getRefundNo());
            error.setTradeState(Enums.Status.REFUND.val());
        }

        /**
         * Needs non-null bankNo, merchantNo, groupno and totalFee, since each is dereferenced.
         * Trade state is always the SUCCESS status.
         */
        private void orderToErr(OrderInfo order, TradeSettleError error) {
            error.setCenterId(order.getCenterId());
            error.setBankNo(order.getBankNo().toString());
            error.setTransId(order.getTransId());
            error.setTransType(order.getTransType());
            error.setReconDay(sche.getReconDay());
            error.setCurrency(order.getFeeType());
            error.setMerchantNo(order.getMerchantNo().toString());
            error.setMerchantId(order.getMerchantId());
            error.setMerchantName(order.getMerchantName());
            error.setGroupno(order.getGroupno().toString());
            error.setAgentno(order.getAgentno());
            error.setTotalFee(BigDecimal.valueOf(ReconUtil.yuan(order.getTotalFee().intValue())));
            error.setOrderNo(order.getOrderNo());
            error.setOutTradeNo(order.getOutTradeNo());
            error.setTransactionId(order.getTransactionId());
            error.setCurrency(order.getFeeType());
            error.setAgentno(order.getAgentno());
            error.setTradeState(Enums.Status.SUCCESS.val());
        }
    }
}
