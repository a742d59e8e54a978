/*
 * Builds running reconciliation totals, one row at a time, into TradeSettleSums records kept as
 * JSON in a per-process sum store with an LRU layer. Each row that has any data updates two
 * records. One is the ally-wide record under ALLY_ plus an MD5 of ally and recon day. The other is
 * a per-type record under SUM_ plus an MD5 of ally, day and transaction type. Both go through
 * sumsLineOfLine, which splits rows into trade versus refund/reverse and adds third-party, local,
 * balanced and error counts and amounts. Every execute reads a record, updates it and writes it
 * back, so totals build up in call order; init must run first.
 */
package com.talvofen.service.recon.flow;

import com.talvofen.commons.FailCoding;
import com.talvofen.commons.settle.ReconBean;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.domain.order.OrderInfo;
import com.talvofen.domain.recon.TradeSettleSums;
import com.talvofen.domain.refund.RefundInfo;
import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.service.recon.ReconContext;
import com.talvofen.service.recon.ReconResult;
import com.talvofen.service.recon.ldb.LRUManager;
import com.talvofen.service.recon.ldb.LiveDBManager;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class OverviewFlow implements DealRowFlow {

    /**
     * Null until init, so calling execute or close before that throws.
     */
    private LiveDBManager manager = null;

    @Override
    public void before(ReconContext ctx) throws IOException {
        init(ctx);
    }

    public void init(ReconContext context) throws IOException {
        String prcId = context.getPrcId();
        File workDir = context.getWorkDir();

        manager = new LiveDBManager(new File(workDir, ReconUtil.nestSum(prcId)));
        manager = new LRUManager(manager);
    }

    @Override
    public void close() {
        manager.close();
    }

    @Override
    public void after(Exception exce) {
        IOUtils.closeQuietly(this);
    }

    @Override
    public void execute(ReconContext ctx, OrderInfo order, RefundInfo refund, ReconBean trade,
                        ReconResult result) {
        if (order == null && refund == null && trade == null) {
            // 没有任何数据对象时不做汇总
            return;
        }

        // The ally-wide record is updated before the per-type one, and each is read and written
        // back on its own.
        sumsByAlly(ctx, order, refund, trade, result);

        String tradeType = ReconUtil.getTransType(order, refund, trade);
        String currency = ReconUtil.getCurrency(order, trade);

        TradeSettleSche task = ctx.getTask();
        // Example: ally 12 and type X hash the text 12&day&X, where day is the formatted recon
        // day. Every row with the same ally, day and type therefore lands in one record.
        String reconNo = DigestUtils.md5Hex(String.format("%s&%s&%s",
                task.getAlly(), ReconUtil.yyyMMdd(task.getReconDay()),
                tradeType));
        TradeSettleSums sum = manager.getJson("SUM_" + reconNo,
                TradeSettleSums.class);
        // The first row of a type creates the record with its key fields.
        if (sum == null) {
            sum = buildSums(tradeType, currency, task, reconNo);
        }

        // Descriptive fields are filled only while the agency code is blank, normally by the first
        // row. Sources are tried in the order order, refund, task; the center id falls back to 0.
        if (StringUtils.isBlank(sum.getAgencyCode())) {
            sum.setAgencyCode(order != null ? order.getBankNo().toString()
                    : (refund != null ? refund.getBankNo()
                    : task.getAgencyCode()));
            sum.setCenterId(order != null ? order.getCenterId().intValue()
                    : (refund != null ? refund.getCenterId().intValue() : 0));
            sum.setReconDay(task.getReconDay());
            sum.setCurrency(currency);
            sum.setTransId(tradeType);
            sum.setTransName(order != null ? order.getTransType()
                    : (refund != null ? refund.getTransType() : tradeType));
        }

        sumsLineOfLine(ctx, order, refund, trade, result, sum);

        // Written back after every row, so the next row of the same key sees these totals.
        manager.putJson("SUM_" + reconNo, sum);
    }

    /**
     * The third-party sums must run before supplyEq, because its cash figures read trdPodg and
     * trdRefundPodg, which are updated earlier in the same call.
     */
    protected void sumsLineOfLine(ReconContext ctx, OrderInfo order, RefundInfo refund, ReconBean trade,
                                  ReconResult result, TradeSettleSums sum) {
        // 区分交易流水与退款/冲正流水
        Boolean isTrade = !isRefund(result);
        // 第三方信息
        supplyCrossDayRefund(trade, result, sum, isTrade);
        // 平台方统计
        supplyLocalInfo(order, refund, trade, result, sum, isTrade);
        // 成功对账信息
        supplyEq(ctx, trade, result, sum, isTrade);
        // 对账不平的
        supplyErr(order, refund, trade, result, sum, isTrade);

        // Once any error row is seen the record stays marked 1; nothing here sets it back.
        if (result.isErrors()) {
            sum.setReconState(1);
        }
    }

    /**
     * Only the first branch that matches applies. For trade errors the third-party amount is
     * preferred over the order amount. Cross-day refunds that carry an error are skipped. Refund
     * errors prefer the trade's refund fee, then the local refund converted by ReconUtil.yuan.
     * Example: a trade error of 100.50 adds 1 to errTotalQua and 100.50 to errTotalFee.
     */
    private void supplyErr(OrderInfo order, RefundInfo refund, ReconBean trade, ReconResult result,
                           TradeSettleSums sum, Boolean isTrade) {
        if (result.isErrors() && trade != null && isTrade) {
            // 交易流水
            sum.setErrTotalQua(sum.getErrTotalQua() + 1);
            sum.setErrTotalFee(sum.getErrTotalFee().add(
                    BigDecimal.valueOf(trade.getTotalFee())));
        } else if (result.isErrors() && order != null && isTrade) {
            // 订单错误
            sum.setErrTotalQua(sum.getErrTotalQua() + 1);
            sum.setErrTotalFee(sum.getErrTotalFee().add(
                    BigDecimal.valueOf(ReconUtil.yuan(order.getTotalFee().intValue()))));
        } else if (result.code == FailCoding.RECON_REFUND_CROSSDAY
                && result.getErr() != null && !isTrade) {
            // 跨日退款，不计入
        } else if (result.isErrors() && trade != null && !isTrade) {
            // 退款流水
            sum.setErrRefundQua(sum.getErrRefundQua() + 1);
            sum.setErrRefundFee(sum.getErrRefundFee().add(
                    BigDecimal.valueOf(trade.getRefundFee())));
        } else if (!result.isSuccess() && refund != null && !isTrade) {
            // 退款错误
            sum.setErrRefundQua(sum.getErrRefundQua() + 1);
            sum.setErrRefundFee(sum.getErrRefundFee().add(
                    BigDecimal.valueOf(ReconUtil.yuan(refund.getRefundFee().intValue()))));
        }
    }

    private void supplyEq(ReconContext ctx, ReconBean trade, ReconResult result, TradeSettleSums sum,
                          Boolean isTrade) {
        // The trade branch does not check for a null trade, so balanced trade rows need a trade.
        // Fees come from the context's center, applied to the amount and the trade's bill rate,
        // both at two decimals and floored to six.
        if (result.isBanlance() && isTrade) {
            // 交易对账成功
            // 结算计算
            double billRate = trade.getBillRate();
            sum.setEqTotalQua(sum.getEqTotalQua() + 1);
            sum.setEqTotalFee(sum.getEqTotalFee().add(
                    BigDecimal.valueOf(trade.getTotalFee())));
            sum.setPoundage2(sum.getPoundage2().add(
                    ctx.getCenter().round(
                            trade.getTotalFee(), billRate)));
            // 结算支持6位小数精度
            sum.setPoundage6(sum.getPoundage6().add(
                    ctx.getCenter().roundFloor6(
                            trade.getTotalFee(), billRate)));
        } else if (result.isBanlance() && trade != null && !isTrade) {
            // 退款对账成功
            // 结算计算
            double billRate = trade.getBillRate();
            sum.setEqRefundQua(sum.getEqRefundQua() + 1);
            sum.setEqRefundFee(sum.getEqRefundFee().add(
                    BigDecimal.valueOf(trade.getRefundFee())));
            sum.setRefundPodg2(sum.getRefundPodg2().add(
                    ctx.getCenter().round(
                            trade.getRefundFee(), billRate)));
            // 结算支持6位小数精度
            sum.setRefundPodg6(sum.getRefundPodg6().add(
                    ctx.getCenter().roundFloor6(
                            trade.getRefundFee(), billRate)));
        }

        // Cash figures are recomputed from the running totals on each balanced row, not added to.
        // Example: poundage 5, refund poundage 1, third-party fee 3 and third-party refund fee 0.5
        // give 5-1-3+0.5 = 1.5. Equal totals of 1000, refunds of 100, poundage 5 and refund
        // poundage 1 give 1000-100-5+1 = 896.
        if (result.isBanlance()) {
            // 统计结果计算
            sum.setCashPodg2(sum.getPoundage2()
                    .subtract(sum.getRefundPodg2()).subtract(sum.getTrdPodg())
                    .add(sum.getTrdRefundPodg()));
            // 结算支持6位小数精度
            sum.setCashPodg6(sum.getPoundage6()
                    .subtract(sum.getRefundPodg6()).subtract(sum.getTrdPodg())
                    .add(sum.getTrdRefundPodg()));

            sum.setCashTotalFee(sum.getEqTotalFee().subtract(sum.getEqRefundFee())
                    .subtract(sum.getPoundage2())
                    .add(sum.getRefundPodg2()));
            // 结算支持6位小数精度
            sum.setCashTotalFee2(sum.getEqTotalFee().subtract(sum.getEqRefundFee())
                    .subtract(sum.getPoundage6())
                    .add(sum.getRefundPodg6()));
        }
    }

    /**
     * Counts the platform's side. Trade rows count only when a local order exists. Refund rows
     * prefer the local refund and fall back to the third-party refund fee. Cross-day refunds that
     * carry an error are skipped.
     */
    private void supplyLocalInfo(OrderInfo order, RefundInfo refund, ReconBean trade, ReconResult result,
                                 TradeSettleSums sum, Boolean isTrade) {
        if (order != null && isTrade) {
            // 交易对账：交易
            sum.setTotalQua(sum.getTotalQua() + 1);
            sum.setTotalFee(sum.getTotalFee().add(
                    BigDecimal.valueOf(ReconUtil.yuan(order.getTotalFee().intValue()))));
        } else if (result.code == FailCoding.RECON_REFUND_CROSSDAY
                && result.getErr() != null && !isTrade) {
            // 跨日退款，不计入
        } else if (refund != null && !isTrade) {
            // 退款对账：退款
            sum.setRefundQua(sum.getRefundQua() + 1);
            sum.setRefundFee(sum.getRefundFee().add(
                    BigDecimal.valueOf(ReconUtil.yuan(refund.getRefundFee().intValue()))));
        } else if (trade != null && !isTrade) {
            // 退款对账：以第三方退款流水计
            sum.setRefundQua(sum.getRefundQua() + 1);
            sum.setRefundFee(sum.getRefundFee().add(
                    BigDecimal.valueOf(trade.getRefundFee())));
        }
    }

    /**
     * Records the third-party side. It is skipped when there is no trade, or for any cross-day
     * refund code, whether or not an error is present.
     */
    private void supplyCrossDayRefund(ReconBean trade, ReconResult result, TradeSettleSums sum,
                                      Boolean isTrade) {
        if (trade == null || result.code == FailCoding.RECON_REFUND_CROSSDAY) {
            return;
        }

        // Merchant and settle rate are overwritten by each row's trade, so they hold the latest
        // values.
        sum.setTrdMerchantNo(trade.getThiMchNo());
        sum.setTrdSettleRate(BigDecimal.valueOf(trade.getThiBillRate()));

        if (isTrade) {
            // 交易对账
            sum.setTrdTotalQua(sum.getTrdTotalQua() + 1);
            sum.setTrdTotalFee(sum.getTrdTotalFee().add(
                    BigDecimal.valueOf(trade.getTotalFee())));
            sum.setTrdPodg(sum.getTrdPodg().add(
                    BigDecimal.valueOf(trade.getThiPocsFee())));

            sum.setTrdFavTotalFee(sum.getTrdFavTotalFee().add(
                    BigDecimal.valueOf(trade.getCouponFee())));
        } else {
            // 退款次数
            sum.setTrdRefundQua(sum.getTrdRefundQua() + 1);
            sum.setTrdRefundFee(sum.getTrdRefundFee().add(
                    BigDecimal.valueOf(trade.getRefundFee())));
            // The absolute value keeps the refund fee total positive even when the third party
            // reports the fee as negative.
            sum.setTrdRefundPodg(sum.getTrdRefundPodg().add(
                    BigDecimal.valueOf(Math.abs(trade.getThiPocsFee()))));

            sum.setTrdFavRefundFee(sum.getTrdFavRefundFee().add(
                    BigDecimal.valueOf(trade.getRefundCouponFee())));
        }
    }

    /**
     * Only key fields are set here; the descriptive fields are filled by execute's
     * blank-agency-code block.
     */
    private TradeSettleSums buildSums(String tradeType, String currency, TradeSettleSche task,
                                      String reconNo) {
        TradeSettleSums sum = new TradeSettleSums();
        sum.setReconNo(reconNo);
        sum.setAlly(task.getAlly());
        sum.setReconDay(task.getReconDay());
        sum.setCurrency(currency);
        sum.setTransId(tradeType);
        return sum;
    }

    /**
     * Covers all transaction types for the ally and day. The agency code is set from the task when
     * the record is created, so the per-type fill-in does not apply.
     */
    private void sumsByAlly(ReconContext ctx, OrderInfo order, RefundInfo refund, ReconBean trade,
                            ReconResult result) {
        String currency = ReconUtil.getCurrency(order, trade);

        TradeSettleSche task = ctx.getTask();
        String reconNo = DigestUtils.md5Hex(String.format("%s&%s",
                task.getAlly(), ReconUtil.yyyMMdd(task.getReconDay())));
        TradeSettleSums sum = manager.getJson("ALLY_" + reconNo,
                TradeSettleSums.class);
        if (sum == null) {
            sum = new TradeSettleSums();
            sum.setReconNo(reconNo);
            sum.setAgencyCode(ctx.getTask().getAgencyCode());
            sum.setAlly(task.getAlly());
            sum.setReconDay(task.getReconDay());
            sum.setCurrency(currency);
        }
        sumsLineOfLine(ctx, order, refund, trade, result, sum);
        manager.putJson("ALLY_" + reconNo, sum);
    }

    /**
     * Reverse rows are counted on the refund side of every total.
     */
    private Boolean isRefund(ReconResult result) {
        return result.isRefund() || result.isReverse();
    }
}
