/*
 * Books payment-order reconciliation outcomes into per-merchant summary records. The records live
 * in levelMch under "MCH_" plus a key built from merchant number, transaction id and fee type.
 * Both match and unmatch read the record, pass it through buildTradeMch and supplyMchRateAndFee,
 * add the order through supplyTrade, raise their own counters and write it back. Each call is
 * therefore a read-modify-write on store state shared with the other matchers. Matched trades also
 * accrue fees through calcPodg, and a matched result that carries an error is also filed as
 * handled in levelErr.
 */
package com.talvofen.service.recon.matcher;

import com.talvofen.commons.Libs;
import com.talvofen.commons.settle.FeeUtil;
import com.talvofen.commons.settle.ReconBean;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.domain.order.OrderInfo;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.recon.TradeSettleMch;
import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.service.recon.ReconContext;
import com.talvofen.service.recon.ReconResult;
import com.talvofen.service.recon.flow.MchFlow;
import com.talvofen.service.recon.ldb.LiveDBManager;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 最简对账行为<br>
 * 1.按商户归集对账单 <br>
 * 2.转差错补录 <br>
 */
public class SimpleOrderMatcher extends BaseMatcher implements ReconMatcher<OrderInfo, ReconBean, ReconResult> {

    public SimpleOrderMatcher(LiveDBManager levelMch, LiveDBManager levelErr, TradeSettleSche task,
            ReconContext ctx, MchFlow flow) {
        super(levelMch, levelErr, task, ctx, flow);
    }

    @Override
    public void match(OrderInfo order, ReconBean trade, ReconResult result) {
        // Counts each order handled by either method in the task's running total.
        task.setTreatQua(Libs.toInt(task.getTreatQua(), 0) + 1);
        String reconNo = getReconNo(order.getMerchantNo().toString(), order.getTransId(), order.getFeeType());
        TradeSettleMch mch = levelMch.getJson("MCH_" + reconNo, TradeSettleMch.class);
        // The returned record replaces mch, so every later step works on what buildTradeMch gives
        // back.
        mch = buildTradeMch(order, reconNo, mch, result);
        supplyMchRateAndFee(mch, order.getTransId(), trade);
        // supplyTrade sets trdSettleRate, which calcPodg compares against below, so this call has
        // to come first.
        supplyTrade(mch, trade, order.getTotalFee());
        mch.setEqTotalQua(mch.getEqTotalQua() + 1);
        // The matched total adds the third-party amount as the trade carries it, while supplyTrade
        // divides the order's integer fee by 100.
        mch.setEqTotalFee(mch.getEqTotalFee().add(BigDecimal.valueOf(trade.getTotalFee())));
        calcPodg(mch, trade);
        // Runs only after calcPodg has added this trade's fees, and the record is stored only
        // after both.
        sumBalacneFeeMch(mch);
        levelMch.putJson("MCH_" + reconNo, mch);
        // Without an error the trade is fully booked. An error attached to a match is filed in
        // levelErr with handle state 1 rather than left open.
        if (result.getErr() == null) {
            return;
        }
        // error 转差错补录
        result.getErr().setHandleDesc("跨天交易,第三方补全");
        result.getErr().setHandleDay(new Date());
        result.getErr().setHandleState(1);
        levelErr.putJson(ReconUtil.getErrorTradeKey(order, null, trade), result.getErr());

    }

    @Override
    public void unmatch(OrderInfo order, ReconBean trade, ReconResult result) {
        task.setTreatQua(Libs.toInt(task.getTreatQua(), 0) + 1);
        // Every unmatched call counts as an error, even when there is no order.
        task.setErrQua(task.getErrQua() + 1);

        // Reporting comes before the null check, so a third-party line with no order is still
        // reported. It is never aggregated, because no merchant key can be built for it.
        flow.getReport().reportTradeError(order, null, trade, result);
        if (order == null) {
            return;
        }
        String checkNo = getReconNo(order.getMerchantNo().toString(), order.getTransId(), order.getFeeType());
        TradeSettleMch mch = levelMch.getJson("MCH_" + checkNo, TradeSettleMch.class);
        mch = buildTradeMch(order, checkNo, mch, result);
        supplyMchRateAndFee(mch, order.getTransId(), trade);
        supplyTrade(mch, trade, order.getTotalFee());
        mch.setErrTotalQua(mch.getErrTotalQua() + 1);
        // The error amount converts the order's integer fee with ReconUtil.yuan, while supplyTrade
        // uses a plain division by 100.
        mch.setErrTotalFee(mch.getErrTotalFee().add(BigDecimal.valueOf(ReconUtil.yuan(order.getTotalFee().intValue()))));
        // Set on every unmatched order, and match never resets it.
        mch.setReconState(1);
        levelMch.putJson("MCH_" + checkNo, mch);
    }

    /**
     * Adds one order to the overall totals; for example, totalFee 1234 adds 12.34. totalFee must
     * be non-null because it is unboxed for the division. Third-party fields are copied only when
     * a trade is present. The merchant numbers and settle rate are overwritten by the latest
     * trade, while counts, amounts, fees and coupon amounts accumulate.
     */
    public void supplyTrade(TradeSettleMch mch, ReconBean trade, Integer totalFee) {
        mch.setTotalQua(mch.getTotalQua() + 1);
        mch.setTotalFee(mch.getTotalFee().add(BigDecimal.valueOf(totalFee / 100.0)));
        if (trade != null) {
            mch.setTrdMerchantNo(trade.getThiMchNo());
            mch.setTrdSubmchNo(trade.getThiSubMchNo());
            mch.setTrdTotalQua(mch.getTrdTotalQua() + 1);
            mch.setTrdTotalFee(mch.getTrdTotalFee().add(BigDecimal.valueOf(trade.getTotalFee())));
            mch.setTrdSettleRate(trade.getThiBillRate());
            mch.setTrdPodg(mch.getTrdPodg().add(BigDecimal.valueOf(trade.getThiPocsFee())));
            mch.setTrdFavTotalFee(mch.getTrdFavTotalFee().add(BigDecimal.valueOf(trade.getCouponFee())));
        }
    }

    /**
     * Adds this trade's fee to both running totals, poundage2 and poundage6. When the merchant
     * rate does not exceed the third-party rate (for example 0.0038 against 0.006), the
     * third-party fee rounded down to two places goes into both. Otherwise both are computed from
     * the trade amount and the merchant rate by the context center, one with round and one with
     * roundFloor6.
     */
    public void calcPodg(TradeSettleMch mch, ReconBean trade) {
        if (mch.getSettleRate() <= mch.getTrdSettleRate()) {
            // 商户费率足够低,但是解析文件具体还是要以第三方结算文件是准
            Double podg = trade.getThiPocsFee();
            BigDecimal pf = FeeUtil.roundDown2(BigDecimal.valueOf(podg));
            mch.setPoundage2(mch.getPoundage2().add(pf));
            mch.setPoundage6(mch.getPoundage6().add(pf));
        } else {
            mch.setPoundage2(mch.getPoundage2().add(
                    ctx.getCenter().round(Double.valueOf(trade.getTotalFee()), Double.valueOf(mch.getSettleRate()))));
            mch.setPoundage6(mch.getPoundage6().add(ctx.getCenter()
                    .roundFloor6(Double.valueOf(trade.getTotalFee()), Double.valueOf(mch.getSettleRate()))));
        }
        // 如果是单笔模式 ,scale==0 则需要校正上游结算手续费
        if (mch.getFeeRuleType() != null && mch.getFeeRuleType() == 0) {
            // Copying poundage2 over poundage6 replaces the whole accumulated total, not just this
            // trade's share, so the two totals end up equal.
            mch.setPoundage6(mch.getPoundage2());
        } else {
            // Otherwise the pay center decides: only type-2 centers with feeRuleType 0 get the
            // same alignment. A missing center leaves poundage6 as computed.
            DefrCenter center = ctx.getPayCenter(mch.getCenterId());
            if (center != null && center.getTradeType() != null && center.getTradeType() == 2
                    && center.getFeeRuleType() != null && center.getFeeRuleType() == 0) {
                mch.setPoundage6(mch.getPoundage2());
            }
        }
    }
}
