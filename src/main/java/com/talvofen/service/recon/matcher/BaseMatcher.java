/*
 * Shared helpers for reconciliation matchers that turn orders and refunds into per-merchant
 * settlement rows and add up their amounts and fees. buildTradeMch copies identity fields from the
 * order or refund. It then sets the settle cycle and cash day from the center merchant config, and
 * applyPorvider swaps in channel provider data. It stores a snapshot copy as mch1 and the live row
 * as mch2 on the ReconResult. The fee methods then add rate, refund and channel amounts onto that
 * row, and sumBalacneFeeMch derives the net figures from them.
 */
package com.talvofen.service.recon.matcher;

import com.talvofen.commons.Libs;
import com.talvofen.commons.settle.FeeUtil;
import com.talvofen.commons.settle.ReconBean;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.order.OrderInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.domain.recon.TradeSettleMch;
import com.talvofen.domain.refund.RefundInfo;
import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.service.recon.ReconContext;
import com.talvofen.service.recon.ReconResult;
import com.talvofen.service.recon.flow.MchFlow;
import com.talvofen.service.recon.ldb.LiveDBManager;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.springframework.beans.BeanUtils;

public class BaseMatcher {

    protected LiveDBManager levelMch;
    protected LiveDBManager levelErr;
    protected TradeSettleSche task;
    protected ReconContext ctx;
    protected MchFlow flow;


    protected BaseMatcher(LiveDBManager tradeMch, LiveDBManager tradeRow,
                          TradeSettleSche task,  ReconContext ctx, MchFlow flow) {
        this.levelMch = tradeMch;
        this.levelErr = tradeRow;
        this.task = task;
        this.ctx = ctx;
        this.flow = flow;
    }

    /**
     * This constructor does not set ctx. Only methods that never read ctx, such as getReconNo,
     * fillTradeRefund and sumBalacneFeeMch, work on an instance built this way.
     */
    protected BaseMatcher(LiveDBManager tradeMch, LiveDBManager tradeRow, TradeSettleSche task, MchFlow flow) {
        this.levelMch = tradeMch;
        this.levelErr = tradeRow;
        this.task = task;
        this.flow = flow;
    }

    /**
     * Takes the MD5 hex of ally, merchant number, the day string from ReconUtil.yyyMMdd, and trade
     * type joined directly to fee type. The same inputs always give the same 32-character id.
     */
    public String getReconNo(String mchNo, String tradeType, String feeType) {
        String reconNo = DigestUtils.md5Hex(String.format("%s&%s&%s&%s%s", task.getAlly(), mchNo,
                ReconUtil.yyyMMdd(task.getReconDay()), tradeType, feeType));
        return reconNo;
    }

    public TradeSettleMch buildTradeMch(RefundInfo refund, String checkNo, TradeSettleMch _mch, ReconResult result) {
        // A row passed in is reused. Its identity fields are overwritten, while amounts already
        // added onto it stay.
        TradeSettleMch mch = _mch;
        if (mch == null) {
            mch = new TradeSettleMch();
        }
        mch.setAlly(task.getAlly());
        mch.setCenterId(refund.getCenterId());
        mch.setAgencyCode(refund.getBankNo());
        mch.setTransId(refund.getTransId());
        mch.setTransName(refund.getTransType());
        mch.setReconNo(checkNo);
        mch.setReconDay(task.getReconDay());
        mch.setCurrency(refund.getCurrency());
        mch.setMerchantNo(refund.getMerchantNo());
        mch.setMerchantId(refund.getMerchantId());
        mch.setMerchantName(refund.getMerchantName());
        mch.setSpecNo(refund.getGroupno());
        mch.setAgentno(refund.getAgentno());
        mch.setAgentSpecno(refund.getAgentGroup());
        mch.setProviderNo(mch.getSpecNo());// 初始化为商户号，有渠道就用渠道
        mch.setProviderName(mch.getMerchantName());// 初始化为商户名，有渠道就用渠道

        DefrCenterMch centerMch = ctx.getCenterMch(mch, refund.getTransId());
        if (centerMch != null) {
            // The cycle comes from the config through Libs.toInt with a fallback of 1. The cash
            // day adds cycle % 100 days: cycle 3 gives reconDay + 3, and cycle 101 gives reconDay
            // + 1.
            mch.setSettleCycle(Libs.toInt(centerMch.getSettleCycle(), 1));// 读库的才有效
            mch.setCashDay(DateUtils.addDays(mch.getReconDay(), mch.getSettleCycle() % 100)); // 结算日期
            mch.setProviderActId(centerMch.getPcmAccountId()); // 初始化为商户结算账号，如果有对应的挂帐账户就用挂帐账户
        } else {
            // Without config the cycle is 1, so the cash day is the day after reconDay.
            mch.setSettleCycle(1);
            mch.setCashDay(DateUtils.addDays(mch.getReconDay(), mch.getSettleCycle())); // 结算日期
        }
        applyPorvider(mch);

        // The copy freezes the row as built; mch2 is the object that later accumulation changes.
        TradeSettleMch mch1 = new TradeSettleMch();
        BeanUtils.copyProperties(mch, mch1);
        result.setMch1(mch1);
        result.setMch2(mch);
        return mch;
    }

    /**
     * 获取对应的渠道，以及对应的账户
     */
    private void applyPorvider(TradeSettleMch mch) {
        // The merchant's own channel is tried first, and only dealers with settle style 1 have
        // one. If none is found, a channel keyed by the group number is tried, and that also marks
        // the row settleStyle 1.
        ChanInfo canal = getCanal(mch);
        if (null != canal) {
            mch.setProviderNo(canal.getChanCode());// 把渠道号传递到结算流水
            mch.setProviderName(canal.getName());// 把渠道名称传递到流水号中
            //找出对应的账户
            BankAct acttemp = getAccountByCanal(canal, mch.getTransId());
            if (null != acttemp) {
                mch.setProviderActId(acttemp.getAcntId());
            }
        } else {
            canal = ctx.getCanal(mch.getSpecNo());
            if (null != canal) {
                mch.setProviderNo(canal.getChanCode());// 把渠道号传递到结算流水
                mch.setProviderName(canal.getName());// 把渠道名称传递到流水号中
                mch.setSettleStyle(1);
                BankAct acttemp = getAccountByCanal(canal, mch.getTransId());
                if (null != acttemp) {
                    mch.setProviderActId(acttemp.getAcntId());
                }
            }
        }
    }

    /**
     * 获取商户对应的渠道
     */
    protected ChanInfo getCanal(TradeSettleMch settleMchmch) {
        DealerInfo mch = ctx.getMch(settleMchmch.getMerchantNo());
        if (null != mch && mch.getSettleStyle() == 1) {//渠道结算
            settleMchmch.setSettleStyle(1);
            return StringUtils.isNotBlank(mch.getChanProNo()) ? ctx.getCanal(mch.getChanProNo()) : null;
        }
        return null;
    }


    protected BankAct getAccountByCanal(ChanInfo canal, String transId) {
        if (null != canal && !StringUtils.isBlank(transId)) {
            // Drops the text after the last dot, so "a.b.c" becomes "a.b". The first account of
            // the channel's organisation whose transId contains that text is used, which is a
            // substring match.
            String ftransId = transId.lastIndexOf(".") != -1 ? transId.substring(0, transId.lastIndexOf(".")) : transId;
            List<BankAct> list = ctx.getCenter().findBankActByOrg(canal.getOrgId());
            if (null != list && list.size() > 0) {
                Optional<BankAct> act = list.stream().filter(a -> a.getTransId().contains(ftransId)).findFirst();
                return act.isPresent() ? act.get() : null;
            }
            return null;
        }
        return null;
    }

    public TradeSettleMch buildTradeMch(OrderInfo order, String checkNo, TradeSettleMch _mch, ReconResult result) {
        TradeSettleMch mch = _mch;
        if (mch == null) {
            mch = new TradeSettleMch();
        }
        mch.setAlly(task.getAlly());
        mch.setCenterId(order.getCenterId());
        // The bank, merchant and group numbers are converted with toString, so the order must
        // carry non-null values for them.
        mch.setAgencyCode(order.getBankNo().toString());
        mch.setTransId(order.getTransId());
        mch.setTransName(order.getTransType());
        mch.setReconNo(checkNo);
        mch.setReconDay(task.getReconDay());
        mch.setCurrency(order.getFeeType());
        mch.setMerchantNo(order.getMerchantNo().toString());
        mch.setMerchantId(order.getMerchantId());
        mch.setMerchantName(order.getMerchantName());
        mch.setSpecNo(order.getGroupno().toString());
        mch.setAgentno(order.getAgentno());
        mch.setAgentSpecno(order.getAgentGroup());
        mch.setProviderNo(mch.getSpecNo());// 初始化为商户号，有渠道就用渠道
        mch.setProviderName(mch.getMerchantName());// 初始化为商户名，有渠道就用渠道

        // For request types of 100 or more, the agent number replaces the agent group. For
        // example, reqtype 100 sets agentSpecno to the agentno string.
        if (null != order.getReqtype() && order.getReqtype() >= 100) {
            mch.setAgentSpecno(order.getAgentno().toString());
        }
        // Unlike the refund path, the lookup also passes the order's merchant-side transaction id.
        DefrCenterMch centerMch = ctx.getCenterMch(mch, order.getTransId(), order.getMchtransId());
        if (centerMch != null) {
            mch.setSettleCycle(Libs.toInt(centerMch.getSettleCycle(), 1));// 读库的才有效 ，结算周期
            Integer i = mch.getSettleCycle() % 100;// 取结算周期对100的余数作为天数
            mch.setCashDay(DateUtils.addDays(mch.getReconDay(), i)); // 结算日期
            mch.setProviderActId(centerMch.getPcmAccountId()); // 初始化为商户结算账号，如果有对应的挂帐账户就用挂帐账户
        } else {
            mch.setSettleCycle(1);
            Integer i = mch.getSettleCycle() % 100;// 取结算周期对100的余数作为天数
            mch.setCashDay(DateUtils.addDays(mch.getReconDay(), i)); // 结算日期
        }
        applyPorvider(mch);

        TradeSettleMch mch1 = new TradeSettleMch();
        BeanUtils.copyProperties(mch, mch1);
        result.setMch1(mch1);
        result.setMch2(mch);
        return mch;
    }

    // 补充商户费率 和手续费
    public void supplyMchRateAndFee(TradeSettleMch tradeMch, String tradeType, ReconBean trade) {

        // A center merchant config must exist for this trade type, since its fields are read
        // without a null check.
        DefrCenterMch mchc = ctx.getCenterMch(tradeMch, tradeType);
        tradeMch.setSettleRate(mchc.getSettleRate().doubleValue());
        tradeMch.setActId(mchc.getPcmAccountId());
        tradeMch.setFeeRuleType(mchc.getFeeRuleType());

        if (trade != null) {
            trade.setBillRate(tradeMch.getSettleRate());
            // If the bank line has both a zero fee and a zero rate, the center's base rate is used
            // instead and the per-trade fee is computed from the total.
            if (trade.getThiPocsFee() == 0 && trade.getThiBillRate() == 0) {
                Double billRate = ctx.getPayCenterBaseRate(tradeMch.getCenterId());
                trade.setThiBillRate(billRate);// 第三方的通道配置费率

                BigDecimal proceFee = calcPodg(trade.getTotalFee(), billRate, tradeMch.getCenterId());
                trade.setThiPocsFee(proceFee.doubleValue());// 第三方的通道手续费，按每笔算出
            }

            tradeMch.setTrdSettleRate(trade.getThiBillRate()); // 设置对账文件的渠道的费率
        }
    }

    /**
     * Rate type 1 uses roundFloor6, and any other value, including null, uses round.
     */
    public BigDecimal calcPodg(Double totalFee, Double billRate, Integer centerId) {
        Integer rateType = ctx.getPayCenterRateType(centerId);
        // 1按6位向下取整，其他按常规取整
        return null != rateType && rateType == 1 ? ctx.getCenter().roundFloor6(totalFee, billRate)
                : ctx.getCenter().round(totalFee, billRate);
    }

    /**
     * 获取商户退款单的手续费，算出2位与6位的手续费
     */
    public void clacRefundProcsFee(TradeSettleMch mch, ReconBean trade) {
        // If the merchant rate is not above the channel rate, the refund fee is the original
        // trade's channel fee rounded down to 2 places, added to both totals. Otherwise it is
        // computed from the refund amount and the merchant rate. For example, 0.006 against 0.0038
        // takes the second branch.
        if (mch.getSettleRate() <= mch.getTrdSettleRate()) { // 如费率小于或等于渠道的
            Double procsFee = trade.getThiPocsFee();// 得到原来的订单的手续费
            BigDecimal pf = FeeUtil.roundDown2(BigDecimal.valueOf(procsFee));// 按照订单的手续费来
            mch.setRefundPodg2(mch.getRefundPodg2().add(pf));
            mch.setRefundPodg6(mch.getRefundPodg6().add(pf));
        } else {
            mch.setRefundPodg2(mch.getRefundPodg2().add(ctx.getCenter()
                    .round(Double.valueOf(trade.getRefundFee()), Double.valueOf(mch.getSettleRate()))));
            mch.setRefundPodg6(mch.getRefundPodg6().add(ctx.getCenter()
                    .roundFloor6(Double.valueOf(trade.getRefundFee()), Double.valueOf(mch.getSettleRate()))));
        }
        // This overwrites the whole running 6-place total with the 2-place total, not just this
        // refund's share.
        if (mch.getFeeRuleType() != null && mch.getFeeRuleType() == 0) {// 为无需记录差价的
            // 把6位的手续费当作2位手续费的值
            mch.setRefundPodg6(mch.getRefundPodg2());
        }
    }

    /**
     * 汇总商户的结算手续费与结算金额
     */
    public void sumBalacneFeeMch(TradeSettleMch mch) {
        // Net fee is fees minus refund fees minus channel fees plus channel refund fees, in a
        // 2-place and a 6-place version.
        mch.setCashPodg2(mch.getPoundage2().subtract(mch.getRefundPodg2()).subtract(mch.getTrdPodg())
                .add(mch.getTrdRefundPodg()));
        mch.setCashPodg6(mch.getPoundage6().subtract(mch.getRefundPodg6()).subtract(mch.getTrdPodg())
                .add(mch.getTrdRefundPodg()));

        // Cash amount is matched total minus matched refund minus fee plus refund fee. For
        // example, 100 - 10 - 0.60 + 0.06 = 89.46. CashTotalFee uses the 2-place fees and
        // CashTotalFee2 the 6-place ones.
        mch.setCashTotalFee(mch.getEqTotalFee().subtract(mch.getEqRefundFee()).subtract(mch.getPoundage2())
                .add(mch.getRefundPodg2()));

        mch.setCashTotalFee2(mch.getEqTotalFee().subtract(mch.getEqRefundFee()).subtract(mch.getPoundage6())
                .add(mch.getRefundPodg6()));
    }

    /**
     * 填充订单退款数据
     */
    public void fillTradeRefund(TradeSettleMch mch, ReconBean trade, RefundInfo refund) {
        // The count goes up even when both the trade and the refund are null.
        mch.setRefundQua(mch.getRefundQua() + 1L);
        if (refund != null) {
            // The platform refund, converted by ReconUtil.yuan, takes precedence over the bank
            // file amount.
            mch.setRefundFee(
                    mch.getRefundFee().add(BigDecimal.valueOf(ReconUtil.yuan(refund.getRefundFee()))));
        } else if (trade != null) {
            mch.setRefundFee(mch.getRefundFee().add(BigDecimal.valueOf(trade.getRefundFee())));
        }
        if (trade != null) {

            mch.setTrdRefundQua(mch.getTrdRefundQua() + 1L);
            mch.setTrdRefundFee(mch.getTrdRefundFee().add(BigDecimal.valueOf(trade.getRefundFee())));
            // The absolute value keeps a negative fee in the bank file from reducing the channel
            // refund fee total.
            mch.setTrdRefundPodg(mch.getTrdRefundPodg().add(BigDecimal.valueOf(Math.abs(trade.getThiPocsFee()))));

            mch.setTrdFavRefundFee(mch.getTrdFavRefundFee().add(BigDecimal.valueOf(trade.getRefundCouponFee())));
        }
    }
}
