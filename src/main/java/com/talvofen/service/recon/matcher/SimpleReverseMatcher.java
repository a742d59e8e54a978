/*
 * Books reversal reconciliation outcomes for orders. An unmatched reversal is only counted and
 * reported. A matched one with an attached error is filed as a handled cross-day reversal, and the
 * merchant record is left alone. With no error, the order is booked into the merchant record's
 * matched refund totals and refund fees, under "MCH_" plus merchant number, transaction id and fee
 * type.
 */
package com.talvofen.service.recon.matcher;

import com.talvofen.commons.Libs;
import com.talvofen.commons.settle.ReconBean;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.domain.order.OrderInfo;
import com.talvofen.domain.recon.TradeSettleMch;
import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.service.recon.ReconContext;
import com.talvofen.service.recon.ReconResult;
import com.talvofen.service.recon.flow.MchFlow;
import com.talvofen.service.recon.ldb.LiveDBManager;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 最简冲正对账行为<br>
 * 1.按商户归集对账单 <br>
 * 2.转差错补录 <br>
 */
public class SimpleReverseMatcher extends BaseMatcher implements ReconMatcher<OrderInfo, ReconBean, ReconResult> {

    public SimpleReverseMatcher(LiveDBManager levelMch, LiveDBManager levelErr, TradeSettleSche task,
            ReconContext ctx, MchFlow flow) {
        super(levelMch, levelErr, task, ctx, flow);
    }

    @Override
    public void unmatch(OrderInfo order, ReconBean trade, ReconResult result) {
        task.setTreatQua(Libs.toInt(task.getTreatQua(), 0) + 1);
        // Unlike the order and refund matchers, nothing is added here to the task's error count or
        // to any merchant record.
        flow.getReport().reportTradeError(order, null, trade, result);
    }

    @Override
    public void match(OrderInfo order, ReconBean trade, ReconResult result) {
        task.setTreatQua(Libs.toInt(task.getTreatQua(), 0) + 1);
        // 差错补录跨天冲正
        if (result.getErr() != null) {
            result.getErr().setHandleDesc("跨天冲正,自动处理");
            result.getErr().setHandleDay(new Date());
            result.getErr().setHandleState(1);
            levelErr.putJson(ReconUtil.getErrorTradeKey(order, null, trade), result.getErr());
        } else {
            // The trade's refund amount is set to the order total converted by ReconUtil.yuan. The
            // reversal is therefore booked for the full order amount, and eqRefundFee below adds
            // that value.
            Double totalFee = ReconUtil.yuan(order.getTotalFee());
            if (trade.getRefundFee() != totalFee) {
                trade.setRefundFee(totalFee);
            }
            String checkNo = getReconNo(order.getMerchantNo().toString(), order.getTransId(), order.getFeeType());
            TradeSettleMch mch = levelMch.getJson("MCH_" + checkNo, TradeSettleMch.class);
            mch = buildTradeMch(order, checkNo, mch, result);
            supplyMchRateAndFee(mch, order.getTransId(), trade);
            // A reversal has no refund record, so null is passed.
            fillTradeRefund(mch, trade, null);
            mch.setEqRefundQua(mch.getEqRefundQua() + 1);
            mch.setEqRefundFee(mch.getEqRefundFee().add(BigDecimal.valueOf(trade.getRefundFee())));
            clacRefundProcsFee(mch, trade);
            sumBalacneFeeMch(mch);
            levelMch.putJson("MCH_" + checkNo, mch);
        }
    }
}
