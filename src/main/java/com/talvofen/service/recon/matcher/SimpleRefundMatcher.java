/*
 * Books refund reconciliation outcomes into the same per-merchant summary records, keyed by
 * merchant number, transaction id and currency. unmatch first completes and files a cross-day
 * refund error from the third-party line when one applies. It then counts and reports the failure
 * and, if a refund exists, adds it to the merchant's error refund totals. match adds the refund to
 * the matched totals and refund fees. It then either also counts the refund as an error when the
 * result is a warning, or files any attached error as handled.
 */
package com.talvofen.service.recon.matcher;

import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.commons.settle.ReconBean;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.domain.recon.TradeSettleError;
import com.talvofen.domain.recon.TradeSettleMch;
import com.talvofen.domain.refund.RefundInfo;
import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.service.recon.ReconContext;
import com.talvofen.service.recon.ReconResult;
import com.talvofen.service.recon.flow.MchFlow;
import com.talvofen.service.recon.ldb.LiveDBManager;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 最简退款对账行为<br>
 * 1.按商户归集对账单 <br>
 * 2.转差错补录 <br>
 */
public class SimpleRefundMatcher extends BaseMatcher implements ReconMatcher<RefundInfo, ReconBean, ReconResult> {

    public SimpleRefundMatcher(LiveDBManager levelMch, LiveDBManager levelErr, TradeSettleSche task,
            ReconContext ctx, MchFlow flow) {
        super(levelMch, levelErr, task, ctx, flow);
    }

    @Override
    public void unmatch(RefundInfo refund, ReconBean trade, ReconResult result) {
        task.setTreatQua(Libs.toInt(task.getTreatQua(), 0) + 1);
        // 转差错补录
        if (refund != null && trade != null && ((Object) result.code).equals(FailCoding.RECON_REFUND_CROSSDAY)
                && result.getErr() != null) { // 跨天退款,第三方补全
            // Only a cross-day refund with both sides present and an error object is completed
            // here. The error takes the third-party merchant numbers, amounts, bill rate and fee,
            // and the third-party fee goes into both trdPodg and procsFee.
            TradeSettleError error = result.getErr();
            error.setTrdMerchantNo(trade.getThiMchNo());
            error.setTrdSubmchNo(trade.getThiSubMchNo());
            error.setTrdTotalFee(BigDecimal.valueOf(trade.getTotalFee()));
            error.setTrdRefundFee(BigDecimal.valueOf(trade.getRefundFee()));
            error.setTrdBillRate(BigDecimal.valueOf(trade.getBillRate()));
            error.setTrdPodg(BigDecimal.valueOf(trade.getThiPocsFee()));
            error.setTrdFavTotalFee(BigDecimal.valueOf(trade.getCouponFee())); // 优惠金额
            error.setProcsFee(BigDecimal.valueOf(trade.getThiPocsFee()));
            error.setHandleDesc("跨天退款,第三方补全");
            error.setHandleDay(new Date());
            error.setHandleState(1);
            // Filed with handle state 1 under the key built from the refund and the trade.
            levelErr.putJson(ReconUtil.getErrorTradeKey(null, refund, trade), error);
        }

        // Runs for every unmatched refund, including the cross-day ones filed above, so those are
        // still counted as errors and reported.
        task.setErrQua(task.getErrQua() + 1);
        flow.getReport().reportTradeError(null, refund, trade, result);
        // Without a refund no merchant key exists, so only the count and the report remain.
        if (refund == null) {
            return;
        }
        // Currency takes the place in the key that fee type holds for orders.
        String checkNo = getReconNo(refund.getMerchantNo(), refund.getTransId(), refund.getCurrency());
        TradeSettleMch mch = levelMch.getJson("MCH_" + checkNo, TradeSettleMch.class);
        mch = buildTradeMch(refund, checkNo, mch, result);
        supplyMchRateAndFee(mch, refund.getTransId(), trade);
        fillTradeRefund(mch, trade, refund);
        mch.setErrRefundQua(mch.getErrRefundQua() + 1);
        // The error refund amount is the refund's integer fee converted by ReconUtil.yuan.
        mch.setErrRefundFee(mch.getErrRefundFee()
                .add(BigDecimal.valueOf(ReconUtil.yuan(refund.getRefundFee().intValue()))));
        mch.setReconState(1);
        levelMch.putJson("MCH_" + checkNo, mch);

    }

    @Override
    public void match(RefundInfo refund, ReconBean trade, ReconResult result) {
        task.setTreatQua(Libs.toInt(task.getTreatQua(), 0) + 1);
        String checkNo = getReconNo(refund.getMerchantNo(), refund.getTransId(), refund.getCurrency());
        TradeSettleMch mch = levelMch.getJson("MCH_" + checkNo, TradeSettleMch.class);
        mch = buildTradeMch(refund, checkNo, mch, result);
        supplyMchRateAndFee(mch, refund.getTransId(), trade);
        fillTradeRefund(mch, trade, refund);
        mch.setEqRefundQua(mch.getEqRefundQua() + 1);
        // Both refund and trade must be non-null here, since the key reads the refund and this
        // line reads trade.getRefundFee() without checks.
        mch.setEqRefundFee(mch.getEqRefundFee().add(BigDecimal.valueOf(trade.getRefundFee())));
        // Fees and the balance sum run before the warning branch, so a warned refund still
        // contributes to the matched totals and fees.
        clacRefundProcsFee(mch, trade);
        sumBalacneFeeMch(mch);
        // 退款异常
        if (result.isWarning()) {
            // A warning makes the refund count in both the matched and the error refund totals,
            // and also in the task's error count.
            mch.setErrRefundQua(mch.getErrRefundQua() + 1);
            mch.setErrRefundFee(
                    mch.getErrRefundFee().add(BigDecimal.valueOf(ReconUtil.yuan(refund.getRefundFee().intValue()))));
            task.setErrQua(task.getErrQua() + 1);
            flow.getReport().reportTradeError(null, refund, trade, result);
        } else if (result.getErr() != null) {
            result.getErr().setHandleDesc("跨天退款,第三方补全");
            result.getErr().setHandleDay(new Date());
            result.getErr().setHandleState(1);
            levelErr.putJson(ReconUtil.getErrorTradeKey(null, refund, trade), result.getErr());
        }
        // Stored after either branch, so the error counters added for a warning are kept.
        levelMch.putJson("MCH_" + checkNo, mch);
    }
}
