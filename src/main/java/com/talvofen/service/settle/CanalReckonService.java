/*
 * Settles a reconciliation batch across the channel hierarchy. It loads the batch's settlement
 * specs through a raw where-condition, then walks each spec's agent chain upward, giving every
 * level the rate-difference share of the net amount. Those shares are gathered into one aggregate
 * per transaction type and channel, each with one detail row per spec, and a second pass credits
 * an optional platform channel named on the spec. The channel totals, a technical service fee and
 * an optional record for the funding organisation are then saved with the updated agency summary
 * in one Ebean transaction. Channel lookups are memoised in maps that live for a single settlement
 * call, and the async entry points wrap the synchronous work in already-completed futures.
 */
package com.talvofen.service.settle;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Expr;
import com.avaje.ebean.Transaction;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talvofen.commons.GeneralAgentNoUtils;
import com.talvofen.commons.Libs;
import com.talvofen.commons.settle.FeeUtil;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.dealer.DealerBankSubMch;
import com.talvofen.domain.dealer.DealerCodeSubMch;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.recon.TradeSettleAgency;
import com.talvofen.domain.recon.TradeSettleBatch;
import com.talvofen.domain.recon.TradeSettleCanal;
import com.talvofen.domain.recon.TradeSettleCanalDetail;
import com.talvofen.domain.recon.TradeSettleSpec;
import com.talvofen.supports.lib.F;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Service;

import static com.talvofen.commons.CUtil.dateNow;
import static com.talvofen.commons.CUtil.dateOnly;
import static com.talvofen.commons.FailCoding.SETTLE_BATCH_UNDEFINED;
import static com.talvofen.commons.FailCoding.SETTLE_ERROR;
import static java.math.BigDecimal.ZERO;
import static java.math.BigDecimal.valueOf;

/**
 * 资金渠道结算
 */
@Service("service.settle.canalReckonService")
public class CanalReckonService {
    /**
     * Divisor applied to every looked-up channel rate, so a stored 6 becomes 0.006; it is public
     * and non-final, so changing it affects all later lookups.
     */
    public static double RATE_REF = 1000D;
    private static final Logger LOGGER = LoggerFactory.getLogger(CanalReckonService.class);

    // 注意：与银行无关的数据查询,需要使用该变量查询
    @Autowired
    private SettleFinder cashFinder;

    //异步结算
    @Async
    public Future<F.Either<TradeSettleAgency, com.talvofen.supports.lib.Error>> asyncSettle(Long settleNo) {
        // The batch and its agency summary are both found by the same settlement number; a missing
        // batch yields SETTLE_BATCH_UNDEFINED and a missing summary SETTLE_ERROR, each as a Right,
        // before any settlement work starts.
        TradeSettleBatch count = Ebean.find(TradeSettleBatch.class).where()
                .eq("settleNo", settleNo).findUnique();
        if (count == null) {
            return RFuture.err(SETTLE_BATCH_UNDEFINED);
        }
        TradeSettleAgency tradeAgency = Ebean.find(TradeSettleAgency.class).where()
                .eq("settleNo", settleNo).findUnique();
        if (tradeAgency == null) {
            return RFuture.err(SETTLE_ERROR);
        }
        // The funding organisation comes from the batch's agency code; its org number later
        // decides which channel records count toward the agency total.
        BankOrg bankOrgan = cashFinder.findBankOrganByNo(count.getAgencyCode());
        // The supplier runs at once inside the RFuture constructor, so settlement finishes on the
        // async thread before the future is returned; a failure is logged and becomes
        // Right(SETTLE_ERROR) instead of being thrown, and success returns the updated agency as a
        // Left.
        return RFuture.build(() -> {
            try {
                canalSettle(bankOrgan, tradeAgency, count);
            } catch (Exception e) {
                LOGGER.error("Canal settle,Title:Canal is error", e);
                return F.Either.Right(SETTLE_ERROR);
            }
            return F.Either.Left(tradeAgency);
        });
    }

    //异步结算
    @Async
    public Future<TradeSettleAgency> asyncSettle(BankOrg bankOrg, TradeSettleAgency settleAgency, TradeSettleBatch settleBatch) {
        // Unlike the overload above, a failure here is logged and rethrown wrapped in
        // RuntimeException, so the caller gets an exception instead of a result value.
        return RFuture.build(() -> {
            try {
                canalSettle(bankOrg, settleAgency, settleBatch);
            } catch (Exception e) {
                LOGGER.error("Canal settle,Title:Canal is error", e);
                throw new RuntimeException(e);
            }
            return settleAgency;
        });
    }

    // 渠道结算
    public void canalSettle(BankOrg bankOrg, TradeSettleAgency settleAgency, TradeSettleBatch settleBatch) {
        // The maps are scoped to this one settlement: canals caches channel lookups, misses
        // included, and tradeCanals collects one aggregate per transaction type and channel across
        // all specs.
        List<TradeSettleSpec> specs = querySpecs(settleBatch);
        Map<String, ChanInfo> canals = Maps.newHashMap();
        Map<String, ChanRateInfo> rates = Maps.newHashMap();
        Map<String, TradeSettleCanal> tradeCanals = Maps.newHashMap();
        for (TradeSettleSpec mch : specs) {
            canalSettle(mch, settleBatch, canals, rates, tradeCanals);
        }
        Collection<TradeSettleCanal> tradeCanalCols = tradeCanals.values();
        // The map step rounds each record's commission down to two decimals in place, so the saved
        // records carry the rounded value too; only hidden platform channels or channels whose
        // agency code matches the funding organisation are summed, and an empty set gives zero.
        BigDecimal chanTotalFee = tradeCanals.values().parallelStream().map(a -> {
            // 清算需要保留2位,详情数据可以不用
            a.setCashTotalFee(FeeUtil.roundDown2(a.getCashTotalFee()));
            return a;
        }).filter(a -> a.isHideChan || StringUtils.equals(bankOrg.getOrgNo(), a.getAgencyCode())).map(TradeSettleCanal::getCashTotalFee)
                .reduce((b, c) -> b.add(c)).orElse(ZERO);
        // The technical fee is computed from the same specs after the channel pass, which has
        // already updated each spec's channel profit and base rate.
        TechnicalService technical = new TechnicalService(specs, bankOrg);
        TechnicalService.TechnicalInfo sivProcsFee = technical.reckon(); // 计算技术服务费
        // Both totals must be on the agency before buildAgencyCanalRecord runs below, because it
        // subtracts them from the agency's commission.
        settleAgency.setSivTotalFee(sivProcsFee.cashTotalFee);
        // 直连银行的统计金额应当等于统计支出的
        settleAgency.setChaPodg(chanTotalFee);
        // 渠道统计结算
        List<TradeSettleCanal> tradeCanalList = Lists.newArrayList(tradeCanalCols);
        // 技术结算
        Stream.of(technical.buildTechnicalCha(bankOrg, settleAgency, sivProcsFee)).filter(a -> null != a).forEach(tradeCanalList::add);
        // 通道结算
        Stream.of(bankOrg).filter(a -> Libs.toInt(a.getSettleCycle(), 0) > 0).forEach(a -> tradeCanalList.add(buildAgencyCanalRecord(a, settleAgency)));

        // The agency update, the aggregate rows and then their detail rows are written in one
        // transaction, so details go in after every parent row; any failure rolls everything back
        // and is rethrown, and end() in finally releases the transaction either way.
        Transaction tran = Ebean.beginTransaction();
        try {
            settleAgency.setModifyTime(new Date());
            settleAgency.update();
            Ebean.saveAll(tradeCanalList);
            for (TradeSettleCanal canal : tradeCanalList) {
                if (canal.details != null && canal.details.size() > 0)
                    Ebean.saveAll(canal.details);
            }
            tran.commit();
        } catch (Exception e) {
            tran.rollback();
            throw new RuntimeException(e);
        } finally {
            tran.end();
        }
    }

    private List<TradeSettleSpec> querySpecs(TradeSettleBatch count) {
        // The stored condition is trimmed and, if it contains "where", its first five characters
        // are dropped, so the text is expected to begin with that keyword before being narrowed by
        // buildQueryStr; without "where" the trimmed text is used unchanged as the raw expression.
        String queryStr = StringUtils.trim(count.getCashCondition());
        int idx = queryStr.indexOf("where");
        if (idx != -1) {
            queryStr = queryStr.substring(5, queryStr.length());
            queryStr = buildQueryStr(queryStr, count);
        }
        return Ebean.find(TradeSettleSpec.class).where(Expr.raw(queryStr)).findList();
    }

    // 保留条件的前三段,并按照结算号码过滤
    private String buildQueryStr(String queryStr, TradeSettleBatch count) {
        // Only the first three " and " clauses are kept before a settle_no filter is appended,
        // e.g. "a=1 and b=2 and c=3 and d=4" with settle number 77 becomes "a=1 and b=2 and c=3
        // and settle_no=77"; fewer than three clauses throws ArrayIndexOutOfBoundsException.
        String[] ands = queryStr.split(" and ");
        StringBuilder buf = new StringBuilder();
        buf.append(ands[0]).append(" and ");
        buf.append(ands[1]).append(" and ");
        buf.append(ands[2]).append(" and ");
        buf.append("settle_no=").append(count.getSettleNo());
        queryStr = buf.toString();
        return queryStr;
    }

    // 根据资金机构生成结算佣金
    protected TradeSettleCanal buildAgencyCanalRecord(BankOrg bankOrgan, TradeSettleAgency bankCash) {
        // Builds the funding organisation's own row, cash type 2, called only when its settle
        // cycle is positive; its counts and amounts are net figures taken from the agency summary,
        // not from the specs.
        TradeSettleCanal tradeChan = new TradeSettleCanal();
        tradeChan.setSettleNo(bankCash.getSettleNo()); // 结算批次
        tradeChan.setReconDay(dateNow()); // 对账日期
        tradeChan.setCanalNo(bankOrgan.getOrgNo()); // 渠道号
        tradeChan.setCanalName(bankOrgan.getName()); // 渠道名称
        tradeChan.setAgencyCode(bankOrgan.getOrgNo()); // 资金代码
        tradeChan.setAgencyName(bankOrgan.getName()); // 资金名称
        tradeChan.setCurrency(""); // 币种
        tradeChan.setTransId(""); // 交易号码
        tradeChan.setTransType(""); // 交易类型
        tradeChan.setAlly(bankCash.getAlly()); // all 信息
        tradeChan.setAgentno(bankOrgan.getAgentNo()); // 渠道编号
        tradeChan.setCreateTime(new Date()); // 记录创建时间
        tradeChan.setModifyTime(new Date()); // 记录修改时间
        tradeChan.setCashType(2); // 结算类型
        tradeChan.setActId(bankOrgan.getAccountId()); // 所属机构结算帐户
        tradeChan.setTotalQua(bankCash.getEqTotalQua().intValue() - bankCash.getEqRefundQua().intValue()); // 总笔数
        tradeChan.setTotalFee(bankCash.getEqTotalFee().subtract(bankCash.getEqRefundFee())); // 交易金额
        tradeChan.setCashPodg(bankCash.getTotalPodg().subtract(bankCash.getTrdPodg())); // 佣金
        // Example: agency commission 100.00, channel total 30.00 and technical fee 5.00 leave
        // 65.00 for the organisation.
        tradeChan.setCashTotalFee(bankCash.getCashTotalFee().subtract(bankCash.getChaPodg()).subtract(bankCash.getSivTotalFee())); // 实际佣金 = 通道佣金 - 渠道佣金 - 技术服务费
        return tradeChan;
    }

    // 渠道结算
    protected void canalSettle(TradeSettleSpec mch, TradeSettleBatch count, Map<String, ChanInfo> chans, Map<String, ChanRateInfo> rates, //
                               Map<String, TradeSettleCanal> tradeCanals) {
        // The merchant's own agent chain is settled first, so when the platform channel runs, the
        // spec's accumulated channel profit and base rate already reflect every level of that
        // chain.
        String agentno = mch.getAgentno(); // 商户所属渠道
        canalSettle(mch, count, agentno, chans, rates, tradeCanals);
        // 平台渠道结算
        if (StringUtils.isNotBlank(mch.getAgentSpecno()) && !StringUtils.equals(agentno, mch.getAgentSpecno())) {
            chanGroupCheckout(mch, count, mch.getAgentSpecno(), chans, rates, tradeCanals);
        }
    }

    // 平台渠道结算
    protected void chanGroupCheckout(TradeSettleSpec mch, TradeSettleBatch count, String canalNo,
                                     Map<String, ChanInfo> chans, Map<String, ChanRateInfo> rates, //
                                     Map<String, TradeSettleCanal> tradeCanals) {
        // The platform channel is looked up by channel number instead of agent number, but shares
        // the same cache map as the agent chain lookups.
        ChanInfo chan = getCanalByNo(chans, canalNo);
        ChanRateInfo rate = getCanalRate(rates, mch, chan);
        if (chan == null || rate == null) {
            String errmsg = " Canal No :" + canalNo + ",";
            errmsg += (chan == null ? " Canal is not exist" : chan.getName());
            errmsg += (rate == null ? mch.getTransId() + " Trans type rate not set" : " Canal trans type rate error");
            LOGGER.error("Canal settle,Title:Canal is error,Day:{},Msg:{}", dateOnly(mch.getReconDay()), errmsg);
            return;
        }
        // A platform channel that belongs to the same bank as the batch's agency gets no share.
        if (StringUtils.equals(chan.getBankCode(), count.getAgencyCode())) {
            LOGGER.error("Canal settle,Title:Profit distribution error,Canal no:{},Canal:{},Mch:{},Msg: Recommended channels and the acceptance of the same business, Can not participate in sub-Run", //
                    canalNo, chan.getName(), mch.getMerchantName());
            return;
        }
        // The base rate is reset to the merchant's settle rate, so the platform channel's
        // difference is measured from the merchant rate, not from the last level of the agent
        // chain.
        mch.setBaseChanRate(valueOf(mch.getSettleRate().doubleValue()));
        String agencyCode = count.getAgencyCode();
        BigDecimal chanRate = getCanalRate(rate, mch);
        if (chanRate.compareTo(BigDecimal.ZERO) <= 0) {
            LOGGER.error("Canal settle,Title:Profit distribution error,Canal no:{},Canal:{},Mch:{},Canal rate:{},Can not participate in sub-Run", //
                    canalNo, chan.getName(), mch.getMerchantName(), chanRate);
            return;
        }
        // A non-positive difference skips the platform channel entirely, unlike the agent chain,
        // which records such a level at zero and carries on.
        BigDecimal rateDiff = mch.getBaseChanRate().subtract(chanRate);
        double rateD = rateDiff.doubleValue();
        if (rateD <= 0) {
            rateDiff = BigDecimal.ZERO;
            LOGGER.error("Canal settle,Title:Profit distribution waring,Canal no:{},Canal:{},Mch:{},Canal rate:{},Sub canal rate:{},Rate poor:{},Can not participate in sub-Run", //
                    canalNo, chan.getName(), mch.getMerchantName(), chanRate, mch.getBaseChanRate(), rateDiff);
            return;
        }
        // If accumulated channel profit already exceeds the commission, the difference is zeroed
        // but a record with a zero share is still written.
        if (mch.getCashPodg2().compareTo(mch.getChanProcsFee()) < 0) {
            rateDiff = BigDecimal.ZERO;
            LOGGER.error("Canal settle,Title:Profit distribution error,Canal no:{},Canal:{},Mch:{},Canal profit:{},less than mch total fee :{},Stop participate in sub-Run",
                    canalNo, chan.getName(), mch.getMerchantName(), mch.getChanProcsFee(), mch.getCashPodg2());
        }
        BigDecimal ntTotalFee = mch.getEqTotalFee().subtract(mch.getEqRefundFee());
        // This share is not added to the chain's accumulated profit; it is capped on its own at
        // the full commission, e.g. net 10000 at a difference of 0.002 gives 20, and with a
        // commission of 15 it becomes 15.
        BigDecimal chanProcsFee = ntTotalFee.multiply(rateDiff); // 渠道分润 = 结算金额 * 差率
        BigDecimal remainProcsFee = mch.getCashPodg2().subtract(chanProcsFee);
        if (remainProcsFee.doubleValue() < 0) {
            chanProcsFee = mch.getCashPodg2();
        }
        // 累计渠道总金额
        TradeSettleCanal tradeChan = sumCanalCosts(mch, chan, count, ntTotalFee, chanProcsFee, chanRate, tradeCanals, agencyCode);
        // 添加渠道利润
        mch.setChanProcsFee(chanProcsFee);
        // The spec's profit is replaced by this share alone and its base rate set to the platform
        // rate; the record is flagged hidden so canalSettle counts it in the agency total whatever
        // its agency code.
        mch.setBaseChanRate(rate.getChanRate());
        tradeChan.isHideChan = true;
    }

    // 渠道结算
    protected void canalSettle(TradeSettleSpec mch, TradeSettleBatch count, String agentno, Map<String, ChanInfo> chans, //
                               Map<String, ChanRateInfo> rates, Map<String, TradeSettleCanal> tradeCanals) {
        // Recursion ends when the parent agent number comes back blank; each level below calls
        // this method again with its parent.
        if (StringUtils.isBlank(agentno)) {
            return;
        }
        // Only the first level sees a null or zero base rate and seeds it from the merchant settle
        // rate; later levels inherit the rate set at the end of the level below.
        if (mch.getBaseChanRate() == null || mch.getBaseChanRate().compareTo(BigDecimal.ZERO) == 0) {
            mch.setBaseChanRate(valueOf(mch.getSettleRate().doubleValue()));
        }
        BigDecimal ntTotalFee = mch.getEqTotalFee().subtract(mch.getEqRefundFee());
        // 查询渠道
        String parentAgentno = GeneralAgentNoUtils.getParentChannelLevel(agentno);
        ChanInfo chan = getCanal(chans, agentno);
        // A missing channel writes nothing for this level and moves up; the miss stays cached, so
        // the same agent number is not queried twice in one settlement.
        if (chan == null) {
            String errmsg = "Agent no:" + agentno + ",";
            errmsg += (chan == null ? "Canal is not exist" : chan.getName());
            LOGGER.error("Canal settle,Title:Canal is error,Day:{},Msg:{}", dateOnly(mch.getReconDay()), errmsg);
            // 渠道为空继续获取父渠道,重新结算
            canalSettle(mch, count, parentAgentno, chans, rates, tradeCanals);
            return;
        }
        // 获取渠道分润规则
        if (Libs.toInt(chan.getShareRule(), -1) == 0) {
            sumCanalCosts(mch, chan, count, ntTotalFee, BigDecimal.ZERO, BigDecimal.ZERO, tradeCanals, chan.getBankCode());
            // 此渠道不参与分润接着结算上层渠道,结算
            canalSettle(mch, count, parentAgentno, chans, rates, tradeCanals);
            return;
        }
        // A channel that is also the spec's platform channel stops the chain here, leaving that
        // channel to chanGroupCheckout.
        if (StringUtils.equals(chan.getChanCode(), mch.getAgentSpecno())) {
            LOGGER.error("Canal settle,Title:Canal is error,Day:{},Canal:{},Msg:{}", dateOnly(mch.getReconDay()), chan.getName(), "The channel is equal to the virtual channel can not be sub-Run");
            return;
        }
        // When the channel has several rates for the transaction type, the merchant's category
        // decides which applies; a missing rate skips this level the same way a missing channel
        // does.
        ChanRateInfo rate = getCanalRate(rates, mch, chan);
        // 渠道,交易类型,没有设置费率
        if (rate == null) {
            String errmsg = "Agent no:" + agentno + ",";
            errmsg += (chan == null ? "Canal is not exist" : chan.getName());
            errmsg += (rate == null ? mch.getTransId() + "Trans type rate not set" : "Canal trans type rate error");
            LOGGER.error("Canal settle,Title:Canal is error,Day:{},Msg:{}", dateOnly(mch.getReconDay()), errmsg);
            // 费率为空继续获取父渠道,重新结算
            canalSettle(mch, count, parentAgentno, chans, rates, tradeCanals);
            return;
        }
        // 获取渠道分润
        BigDecimal chanRate = getCanalRate(rate, mch);
        // Rate share rule 0 records the level with zero share but with its real rate in the
        // detail, then climbs without updating the base rate.
        if (rate.getChanShareRule() == 0) {
            // 此渠道不参与分润接着结算上层渠道,结算
            sumCanalCosts(mch, chan, count, ntTotalFee, BigDecimal.ZERO, chanRate, tradeCanals, chan.getBankCode());
            canalSettle(mch, count, parentAgentno, chans, rates, tradeCanals);
            return;
        }
        // A non-positive channel rate stops the whole chain, so no parent is settled for this
        // spec.
        if (chanRate.compareTo(BigDecimal.ZERO) <= 0) {
            LOGGER.error("Canal settle,Title:Profit distribution error,Agent no:{},Canal:{},Mch:{},Canal rate:{},Can not participate in sub-Run", //
                    agentno, chan.getName(), mch.getMerchantName(), chanRate);
            return;
        }
        BigDecimal rateDiff = mch.getBaseChanRate().subtract(chanRate);
        double rateD = rateDiff.doubleValue();
        // A non-positive difference is logged and zeroed, but unlike the cases above the level is
        // still recorded and its rate becomes the new base for the parent.
        if (rateD <= 0) {
            rateDiff = BigDecimal.ZERO;
            LOGGER.error("Canal settle,Title:Profit distribution waring,Agent no:{},Canal:{},Mch:{},Canal rate:{},Sub canal rate:{},Rate poor:{},Can not participate in sub-Run", //
                    agentno, chan.getName(), mch.getMerchantName(), chanRate, mch.getBaseChanRate(), rateDiff);
        }
        // When accumulated profit already exceeds the commission, this level's share is zeroed so
        // the chain cannot pay out more.
        if (mch.getCashPodg2().compareTo(mch.getChanProcsFee()) < 0) {
            rateDiff = BigDecimal.ZERO;
            LOGGER.error("Canal settle,Title:Profit distribution error,Agent no:{},Canal:{},Mch:{},Canal profit:{},less than mch total fee :{},Stop participate in sub-Run",
                    agentno, chan.getName(), mch.getMerchantName(), mch.getChanProcsFee(), mch.getCashPodg2());
        }
        BigDecimal canalPodg = ntTotalFee.multiply(rateDiff); // 渠道分润 = 结算金额 * 差率
        // Worked example: net 10000, base 0.006 and level rate 0.004 give 20; at a parent rate of
        // 0.003 the difference of 0.001 gives 10, for 30 in total. With a commission of 25 the
        // remainder is -5, so the parent's share drops to 5 and the total is capped at 25.
        BigDecimal chanTotalProcsFee = mch.getChanProcsFee().add(canalPodg); // 渠道累计分润 = 渠道分润 + 渠道累计分润
        BigDecimal remainProcsFee = mch.getCashPodg2().subtract(chanTotalProcsFee); // 多级渠道的情况,的做判断
        if (remainProcsFee.doubleValue() < 0) {
            // 渠道累计分润大于佣金
            canalPodg = canalPodg.add(remainProcsFee);
            chanTotalProcsFee = mch.getCashPodg2();
        }
        // 累计渠道总金额
        sumCanalCosts(mch, chan, count, ntTotalFee, canalPodg, chanRate, tradeCanals, chan.getBankCode());
        // 添加渠道利润
        mch.setChanProcsFee(chanTotalProcsFee);
        // The base rate changes only after the aggregate and detail are written, so the detail's
        // parent rate is the rate from the level below, not this one.
        mch.setBaseChanRate(rate.getChanRate());
        // 继续上层渠道处理
        canalSettle(mch, count, parentAgentno, chans, rates, tradeCanals);
    }

    // 获取渠道费率
    protected BigDecimal getCanalRate(ChanRateInfo rate, TradeSettleSpec mch) {
        // A negative stored rate counts as zero. A rate below the merchant's third-party rate is
        // lifted to it: 0.003 against 0.0038 gives -0.0008, and adding its absolute value reaches
        // 0.0038. The difference passes through double, so the result may carry binary rounding
        // digits.
        BigDecimal chanRate = rate.getChanRate();
        if (chanRate.compareTo(BigDecimal.ZERO) < 0) return BigDecimal.ZERO;
        // 低于第三方费率时,使用第三方费率
        BigDecimal thirateDiff = chanRate.subtract(valueOf(mch.getTrdSettleRate().doubleValue()));
        double diff = thirateDiff.doubleValue();
        if (diff < 0) {
            diff = Math.abs(diff);
            chanRate = chanRate.add(valueOf(diff));
        }
        return chanRate;
    }

    // 累计渠道总金额
    private TradeSettleCanal sumCanalCosts(TradeSettleSpec mch, ChanInfo chan, TradeSettleBatch count,
                                           BigDecimal ntTotalFee, BigDecimal canalPodg, BigDecimal chanRate, Map<String, TradeSettleCanal> tradeCanals, String bankNo) {
        // The key is transaction id plus channel code, so one channel gets a separate aggregate
        // per transaction type and repeated specs add into the same row.
        String tag = mch.getTransId() + "@" + chan.getChanCode();
        TradeSettleCanal settleCanal = tradeCanals.get(tag);
        if (settleCanal == null) {
            settleCanal = new TradeSettleCanal();
            settleCanal.setSettleNo(count.getSettleNo()); // 结算批次
            settleCanal.setReconDay(dateNow()); // 对账日期
            settleCanal.setCanalNo(chan.getChanCode()); // 渠道号
            settleCanal.setCanalName(chan.getName()); // 渠道名称
            settleCanal.setTreeLevel(chan.getTreelevel()); // 渠道层级
            settleCanal.setAgencyCode(bankNo); // 资金代码
            settleCanal.setAgencyName(mch.getAgencyName()); // 资金名称
            settleCanal.setCurrency(mch.getCurrency()); // 币种
            settleCanal.setTransId(mch.getTransId()); // 交易号码
            settleCanal.setTransType(mch.getTransName()); // 交易类型
            settleCanal.setAlly(mch.getAlly()); // allay 信息
            settleCanal.setAgentno(chan.getAgentno()); // 渠道编号
            settleCanal.setCreateTime(new Date()); // 记录创建时间
            settleCanal.setModifyTime(new Date()); // 记录修改时间
            settleCanal.setCashType(0); // 结算类型
            settleCanal.setTotalQua(0); // 总笔数
            settleCanal.details = Lists.newArrayList();
            // The settlement account is looked up only when the aggregate is first created; with
            // no account, 0 is stored.
            BankAct account = cashFinder.findBankAccountByOrgan(chan.getOrgId().intValue());
            settleCanal.setActId(account == null ? 0 : account.getAcntId().intValue()); // 所属机构的结算账户
            tradeCanals.put(tag, settleCanal);
        }
        // Counts and amounts are net of refunds; the gross commission is added for every spec even
        // when this channel's share is zero.
        settleCanal.setTotalQua(settleCanal.getTotalQua() + (int) (mch.getTotalQua() - mch.getRefundQua())); // 总笔数 = 总笔数 + 交易笔数
        settleCanal.setTotalFee(settleCanal.getTotalFee().add(ntTotalFee)); // 交易金额
        settleCanal.setCashPodg(settleCanal.getCashPodg().add(mch.getCashPodg2())); // 佣金
        settleCanal.setCashTotalFee(settleCanal.getCashTotalFee().add(canalPodg)); // 实际佣金
        // 添加至明细
        TradeSettleCanalDetail detail = new TradeSettleCanalDetail();
        settleCanal.details.add(detail);
        // The detail is first filled from the aggregate, then buildCanalDetail overwrites its
        // count, amounts and rates with this spec's own values, so it holds per-merchant figures
        // instead of running totals.
        BeanUtils.copyProperties(settleCanal, detail);
        buildCanalDetail(mch, ntTotalFee, canalPodg, chanRate, detail);
        return settleCanal;
    }

    // 创建渠道明细
    private void buildCanalDetail(TradeSettleSpec spec, BigDecimal ntTotalFee, BigDecimal canalPodg, BigDecimal chanRate, TradeSettleCanalDetail canalDetail) {
        canalDetail.setTradeTime(spec.getReconDay());
        canalDetail.setMerchantNo(spec.getMerchantNo());
        canalDetail.setMerchantName(spec.getMerchantName());
        // The difference uses the spec's current base rate, which callers update only after this
        // runs; e.g. base 0.006 and rate 0.004 give 0.002.
        canalDetail.setAtRate(chanRate.doubleValue());
        canalDetail.setParentRate(spec.getBaseChanRate().doubleValue());
        canalDetail.setDifRate(spec.getBaseChanRate().subtract(chanRate).doubleValue());
        canalDetail.setTotalQua((int) (spec.getTotalQua() - spec.getRefundQua()));
        canalDetail.setTotalFee(ntTotalFee);
        canalDetail.setCashPodg(spec.getCashPodg2());
        canalDetail.setCashTotalFee(canalPodg);
    }

    private String getCategoryType(String mchNo) {
        {
            // Three stores are searched in turn for the merchant category and the first match is
            // returned; null means none of them knows the number.
            DealerInfo mch = cashFinder.findMchByNo(mchNo);
            if (null != mch) {
                return mch.getCategoryType();
            }
        }
        {
            DealerBankSubMch subMch = cashFinder.findBankSubMchByNo(mchNo);
            if (null != subMch) {
                return subMch.getCategoryType();
            }
        }
        {
            DealerCodeSubMch subMch = cashFinder.findPlatSubMchByNo(mchNo);
            if (null != subMch) {
                return subMch.getCategoryType();
            }
        }
        return null;
    }

    // 获取渠道费率
    private ChanRateInfo getCanalRate(Map<String, ChanRateInfo> rates, TradeSettleSpec spec, ChanInfo chan) {
        if (chan == null) {
            return null;
        }
        String tradeType = spec.getTransId();
        ChanRateInfo rate = null;
        // With several rates for one transaction type the merchant category chooses among them,
        // and an unknown category counts as no rate; a single rate is used directly and an empty
        // list yields null.
        List<ChanRateInfo> chanrates = cashFinder.findChannelRateByOrgan(chan.getOrgId().intValue(), tradeType);
        if (chanrates.size() > 1) {
            String mchraw = getCategoryType(spec.getMerchantNo());
            if (mchraw == null) {
                return null;
            }
            rate = getChannelRateByMchType(chanrates, mchraw);
        } else if (chanrates.size() > 0) {
            rate = chanrates.get(0);
        }
        if (rate == null && chanrates.size() > 0) {
            rate = chanrates.get(0);
        }
        if (rate != null) {
            // The chosen rate, adjusted for floating pricing, is divided by RATE_REF and written
            // back into the rate object, e.g. 6 becomes 0.006.
            BigDecimal chanRate = getCanalRate(rate, spec.getCenterId()).divide(valueOf(RATE_REF));
            rate.setChanRate(chanRate);
        }
        return rate;
    }

    /**
     * Fixed pricing (0) returns the channel rate as is; floating pricing (1) adds the clearing
     * center's settle rate when both the center id and its record exist, e.g. center 2 plus
     * channel 3 gives 5 before scaling.
     */
    private BigDecimal getCanalRate(ChanRateInfo rate, Integer centerId) {
        BigDecimal canalRate = BigDecimal.ZERO;
        if (null == rate) {
            return canalRate;
        }
        canalRate = rate.getChanRate();
        // 固定：0；浮动：1
        if (rate.getFixFloatRate() == 1) {
            if (null == centerId) {
                return canalRate;
            }
            DefrCenter center = cashFinder.findDefrCenterById(centerId);
            if (null == center) {
                return canalRate;
            }
            canalRate = center.getSettleRate().add(rate.getChanRate());
        }
        return canalRate;
    }

    private ChanRateInfo getChannelRateByMchType(List<ChanRateInfo> chanrates, String mchType) {
        for (ChanRateInfo rate : chanrates) {
            // The first rate whose category is a prefix of the merchant category wins, e.g.
            // category 58 matches merchant type 5812; with no match the last rate is used. The
            // list must not be empty, which the caller ensures by its size check.
            if (mchType.startsWith(rate.getCategoryType() + "")) {
                return rate;
            }
        }
        return chanrates.get(chanrates.size() - 1);
    }

    // 通过渠道编号获取渠道信息
    private ChanInfo getCanal(Map<String, ChanInfo> chans, String agentno) {
        // A cached null marks an earlier failed lookup, and containsKey tells it apart from a
        // never-seen number so it is not queried again; each fresh result, null included, is
        // cached.
        ChanInfo chan = chans.get(agentno);
        if (chan == null && chans.containsKey(agentno)) {
            return chan;
        }
        if (chan == null) {
            chan = cashFinder.findChannelByAgentno(agentno);
            chans.put(agentno, chan);
        }
        return chan;
    }

    // 通过渠道编号获取渠道信息
    private ChanInfo getCanalByNo(Map<String, ChanInfo> chans, String channelNo) {
        // Same caching as getCanal, but keyed by channel number in the shared map.
        ChanInfo chan = chans.get(channelNo);
        if (chan == null && chans.containsKey(channelNo)) {
            return chan;
        }
        if (chan == null) {
            chan = cashFinder.findChannelByNo(channelNo);
            chans.put(channelNo, chan);
        }
        return chan;
    }

    /**
     * A future that is already complete when built: the supplier runs in the constructor, so any
     * exception it throws escapes from build itself.
     */
    static class RFuture<V> extends AsyncResult<V> {
        public RFuture(V value) {
            super(value);
        }

        public RFuture(Supplier<V> supplier) {
            super(supplier.get());
        }

        public static <T> Future<T> build(Supplier<T> supplier) {
            return new RFuture<>(supplier);
        }

        /**
         * Wraps the given error in Either.Right; the future is raw-typed, so callers assign it to
         * their Either future type unchecked.
         */
        public static <T> Future<T> err(com.talvofen.supports.lib.Error err) {
            F.Either.Right(SETTLE_ERROR);
            return new RFuture(F.Either.Right(err));
        }
    }
}
