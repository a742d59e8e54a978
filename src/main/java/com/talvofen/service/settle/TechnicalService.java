/*
 * Computes a technical service fee for an organization from settlement detail rows and turns it
 * into a channel settlement record. reckon sums the net counts, net fees and cash fees of rows
 * that have no agent detail number into a TechnicalInfo, then applies the organization's tech
 * rate. buildTechnicalCha copies that TechnicalInfo, plus a looked-up bank account, into a new
 * TradeSettleCanal, so it expects reckon's result. Both methods stop early when the tech rate is
 * zero or negative.
 */
package com.talvofen.service.settle;

import com.avaje.ebean.Ebean;
import com.talvofen.commons.CUtil;
import com.talvofen.commons.Libs;
import com.talvofen.commons.settle.FeeUtil;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.recon.TradeSettleAgency;
import com.talvofen.domain.recon.TradeSettleCanal;
import com.talvofen.domain.recon.TradeSettleSpec;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;

/**
 * 技术服务费
 **/
public class TechnicalService {

    /**
     * Rows read by reckon; a null or empty list gives zero totals.
     */
    private List<TradeSettleSpec> specs;
    private BankOrg bankOrg;

    public TechnicalService(List<TradeSettleSpec> specs, BankOrg bankOrg) {
        this.specs = specs;
        this.bankOrg = bankOrg;
    }

    public TechnicalInfo reckon() {

        // 技术服务费
        TechnicalInfo info = new TechnicalInfo();

        // With no positive rate, the all-zero info is returned unchanged.
        if(bankOrg.getTechRate() <= 0.0){
            return info;
        }

        // 只统计没有代理明细号的交易
        Stream.of(specs).filter(a -> null != a && a.size() > 0)
                .forEach(a -> a.stream().filter(b -> StringUtils.isBlank(b.getAgentSpecno()))
                        .forEach(b -> {
                            // Stream.of(specs) yields the single list, so the null/empty check
                            // guards the whole list. Net count is sold minus refunded, e.g. 10
                            // sold and 2 refunded adds 8.
                            info.totalQua += b.getEqTotalQua() - b.getEqRefundQua(); // 不计入币种
                            info.totalFee = info.totalFee.add(b.getEqTotalFee().subtract(b.getEqRefundFee())); // 不计入币种
                            info.cashPodg = info.cashPodg.add(b.getCashPodg2());
                        }));

        // 服务费
        info.cashTotalFee = info.totalFee
                .multiply(BigDecimal.valueOf(bankOrg.getTechRate().doubleValue()).divide(BigDecimal.valueOf(CanalReckonService.RATE_REF)));
        // The fee is totalFee times techRate over RATE_REF. The exact divide needs that quotient
        // to terminate in decimal, or BigDecimal throws ArithmeticException.
        info.cashTotalFee = FeeUtil.roundDown2(info.cashTotalFee);
        return info;
    }

    /**
     * Returns null when the rate is not positive, so callers must allow for no record. Reads the
     * bankOrg argument, not the field.
     */
    protected TradeSettleCanal buildTechnicalCha(BankOrg bankOrg, TradeSettleAgency settleAgency, TechnicalInfo technicalInfo) {
        if(bankOrg.getTechRate() <= 0.0){
            return null;
        }
        // If no account matches, the record gets an empty canal number, the default name and act
        // id 0.
        BankAct account = Ebean.find(BankAct.class).where().eq("acntId", Libs.toInt(bankOrg.getTechAccount(), 0)).findUnique();
        TradeSettleCanal tradeChan = new TradeSettleCanal();
        tradeChan.setSettleNo(settleAgency.getSettleNo());
        tradeChan.setReconDay(CUtil.dateNow());
        tradeChan.setCanalNo(account == null ? "" : String.valueOf(account.getOrgId()));
        tradeChan.setCanalName(account == null ? "技术服务费" : account.getName());
        tradeChan.setAgencyCode(bankOrg.getOrgNo());
        tradeChan.setAgencyName(bankOrg.getName());
        tradeChan.setCurrency("");
        tradeChan.setTransId("");
        tradeChan.setTransType("");
        tradeChan.setAlly(settleAgency.getAlly());
        tradeChan.setAgentno(bankOrg.getAgentNo());
        tradeChan.setCreateTime(new Date());
        tradeChan.setModifyTime(new Date());
        tradeChan.setCashType(1);
        tradeChan.setActId(account == null ? 0 : account.getAcntId().intValue());
        // The long count is narrowed to int, so a count beyond int range does not carry over
        // intact.
        tradeChan.setTotalQua((int) technicalInfo.totalQua);
        tradeChan.setTotalFee(technicalInfo.totalFee);
        tradeChan.setCashPodg(technicalInfo.cashPodg);
        tradeChan.setCashTotalFee(technicalInfo.cashTotalFee);
        return tradeChan;
    }

    /**
     * Accumulator filled by reckon. Fields start at zero, so an early return reads as zero totals.
     */
    static class TechnicalInfo {
        public long totalQua = 0L;
        public BigDecimal totalFee = BigDecimal.ZERO;
        public BigDecimal cashPodg = BigDecimal.ZERO;
        public BigDecimal cashTotalFee = BigDecimal.ZERO;


    }

}
