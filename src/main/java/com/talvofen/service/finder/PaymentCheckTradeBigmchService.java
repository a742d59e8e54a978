/*
 * Queries the daily merchant settlement table trade_settle_spec in three ways: a paged list, one
 * row of summed totals and an Excel export. All three build their filters through queryExpression
 * from the same CheckTradeMchForm, so a change to a filter changes paging, totals and export
 * alike. Results come back as F.Either, with the data on the left and a FailCoding error on the
 * right. Exceptions are logged and turned into that error rather than thrown.
 */
package com.talvofen.service.finder;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.query.PaymentCheckTradeMchCount;
import com.talvofen.domain.recon.TradeSettleSpec;
import com.talvofen.export.trade.TradeMchBillExport;
import com.talvofen.form.finder.CheckTradeMchForm;
import com.talvofen.supports.lib.F;

import java.io.File;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 大平台
 */
@Service
public class PaymentCheckTradeBigmchService {

    private static Logger logger = LoggerFactory.getLogger(PaymentCheckTradeBigmchService.class);

    /**
     * 分页查询
     *
     * @param form
     * @return
     */
    public F.Either<Pager<TradeSettleSpec>, com.talvofen.supports.lib.Error> findPageByProperty(CheckTradeMchForm form) {
        F.Either<Pager<TradeSettleSpec>, com.talvofen.supports.lib.Error> rest;
        try {
            Query<TradeSettleSpec> query = Ebean.find(TradeSettleSpec.class);
            queryExpression(query, form);
            // Pager.genePager runs the filtered query with the paging values from the form.
            rest = F.Either.Left(Pager.genePager(query, form));
        } catch (Exception e) {
            rest = F.Either.Right(FailCoding.MCH_DAY_QUERY_ERROR);
            logger.error("PaymentCheckTradeBigmchService查询商户日结数据异常", e);
        }
        return rest;
    }

    public F.Either<PaymentCheckTradeMchCount, com.talvofen.supports.lib.Error> count(CheckTradeMchForm form) {
        F.Either<PaymentCheckTradeMchCount, com.talvofen.supports.lib.Error> rest;
        try {
            Query<PaymentCheckTradeMchCount> query = Ebean.find(PaymentCheckTradeMchCount.class);
            // Fees are netted in SQL: the platform fee is trd_podg minus trd_refund_podg and
            // poundage2 is poundage2 minus refund_podg2, each summed over every matching row.
            String sql = "SELECT SUM(eq_total_qua) AS totalQua, SUM(eq_total_fee) AS totalFee, SUM(cash_total_fee) " +
                    "AS cashTotalFee, SUM(eq_refund_qua) AS refundQua, SUM(eq_refund_fee) AS refundFee " +
                    ", SUM(trd_podg - trd_refund_podg) AS trdPodg, SUM(poundage2 - refund_podg2) " +
                    "AS poundage2, SUM(err_total_qua) AS errTotalQua, SUM(err_total_fee) AS errTotalFee, SUM(err_refund_qua) " +
                    "AS errRefundQua , SUM(err_refund_fee) AS errRefundFee FROM trade_settle_spec";
            // Parsing the raw SQL lets the where expressions added by queryExpression join it, so
            // the totals follow the same filters as the paged list.
            RawSql rawSql = RawSqlBuilder.parse(sql).create();
            query.setRawSql(rawSql);
            queryExpression(query, form);
            // With no GROUP BY the sums form a single row, which findUnique reads.
            PaymentCheckTradeMchCount count = query.findUnique();

            // The cash fee is poundage2 minus the platform fee, e.g. 10.00 minus 3.50 gives 6.50;
            // it stays unset when either value is null.
            if (null != count.getPoundage2() && count.getPoundage2() != BigDecimal.ZERO && count.getTrdPodg() != null) {
                count.setCashPodg2(count.getPoundage2().subtract(count.getTrdPodg()));
            }
            rest = F.Either.Left(count);
        } catch (Exception e) {
            rest = F.Either.Right(FailCoding.MCH_DAY_COUNT_ERROR);
            logger.error("PaymentCheckTradeBigmchService商户日结统计数据异常", e);
        }

        return rest;
    }

    /**
     * 导出查询的数据
     *
     * @param form 查询参数
     * @return File
     */
    public F.Either<File, com.talvofen.supports.lib.Error> export(CheckTradeMchForm form) {
        F.Either<File, com.talvofen.supports.lib.Error> rest;
        try {
            // Totals are computed first with the same form and are passed to the export for its
            // summary.
            PaymentCheckTradeMchCount count = count(form).left.get();

            Query<PaymentCheckTradeMchCount> queryCount = Ebean.find(PaymentCheckTradeMchCount.class);
            // Per-merchant sums grouped by merchant name; WHERE 1 = 1 lets the filters from
            // queryExpression be joined with AND ahead of GROUP BY.
            String sql = "SELECT merchant_name AS merchantName, SUM(eq_total_qua) AS totalQua, SUM(eq_total_fee) " +
                    "AS totalFee, SUM(cash_total_fee) AS cashTotalFee, SUM(eq_refund_qua) AS refundQua " +
                    ", SUM(eq_refund_fee) AS refundFee, SUM(trd_podg - trd_refund_podg) " +
                    "AS trdPodg, SUM(poundage2 - refund_podg2) AS poundage2, SUM(poundage2) AS procsFeeSum, " +
                    "SUM(cash_total_fee) AS ntTotalFeeSum " +
                    ", SUM(err_total_qua) AS errTotalQua, SUM(err_total_fee) AS errTotalFee, " +
                    "SUM(err_refund_qua) AS errRefundQua, SUM(err_refund_fee) AS errRefundFee " +
                    "FROM trade_settle_spec " +
                    "WHERE 1 = 1 GROUP BY merchantName";
            RawSql rawSql = RawSqlBuilder.parse(sql).create();
            queryCount.setRawSql(rawSql);
            queryExpression(queryCount, form);

            // The detail rows use the same filters, and both result sets are handed to
            // TradeMchBillExport as iterators.
            Query<TradeSettleSpec> query1 = Ebean.find(TradeSettleSpec.class);
            queryExpression(query1, form);
            File f = TradeMchBillExport.export(query1.findIterate(), queryCount.findIterate(), count);

            rest = F.Either.Left(f);
        } catch (Exception e) {
            logger.error("PaymentCheckTradeBigmchService结算报表导出异常：", e);
            rest = F.Either.Right(FailCoding.MCH_DAY_EXPORT_ERROR);
        }
        return rest;
    }

    /**
     * 拼接查询条件语句
     *
     * @param query
     * @param form
     */
    private void queryExpression(Query<?> query, CheckTradeMchForm form) {
        // Every condition is joined with AND onto the query, and the recon_day descending order is
        // always added last.
        ExpressionList<?> exp = query.where();

        // Zero or negative ids mean no filter; the center id below follows the same rule.
        if (0 < form.getMerchantId()) {
            exp.raw("merchant_id = '" + form.getMerchantId() + "'");
        }
        if (StringUtils.isNotBlank(form.getMerchantNo())) {
            DealerInfo mch = Ebean.find(DealerInfo.class).where().eq("merchantNo", form.getMerchantNo()).findUnique();
            // The merchant number filters spec_no only when the dealer exists with role 0 or 1;
            // otherwise it is ignored.
            if (null != mch && (mch.getMchRole() == 1 || mch.getMchRole() == 0)) {
                exp.raw("spec_no = ?", form.getMerchantNo());
            }
        }
        if (StringUtils.isNotBlank(form.getMerchantName())) {
            exp.raw("merchant_name like ?", "%" + form.getMerchantName() + "%");
        }
        if (0 < form.getCenterId()) {
            exp.raw("center_id = '" + form.getCenterId() + "'");
        }
        // -1 means all transaction types, and the currency check below uses the same convention.
        if (StringUtils.isNotBlank(form.getTransId()) && !"-1".equals(form.getTransId())) {
            exp.raw("trans_id = ?", form.getTransId());
        }
        if (StringUtils.isNotEmpty(form.getCurrency()) && !"-1".equals(form.getCurrency())) {
            exp.raw("currency = ?", form.getCurrency());
        }
        if (StringUtils.isNotBlank(form.getAgencyCode())) {
            exp.raw("agency_code = ?", form.getAgencyCode());
        }
        if (StringUtils.isNotBlank(form.getSpecNo())) {
            exp.raw("spec_no = ?", form.getSpecNo());
        }
        // 未指定渠道编号时按代理编号前缀匹配
        if (StringUtils.isNotBlank(form.getAgentno()) && StringUtils.isBlank(form.getChanProNo())) {
            exp.raw("agentno like ?", form.getAgentno() + "%");
        }
        // The date range applies only when both ends are given; searchType 1 filters on recon_day
        // and any other value on cash_day, with both ends inclusive.
        if (null != form.getBeginTime() && null != form.getEndTime()) {
            if (StringUtils.isNotBlank(form.getSearchType()) && "1".equals(form.getSearchType())) {
                exp.between("recon_day", form.getBeginTime(), form.getEndTime());
            } else {
                exp.between("cash_day", form.getBeginTime(), form.getEndTime());
            }
        }
        if (StringUtils.isNotBlank(form.getAlly())) {
            exp.raw("ally = ?", form.getAlly());
        }
        if (StringUtils.isNotBlank(form.getCreator())) {
            // Limits rows to merchants created by this user that have examState 1 and activeState
            // 1: merchant numbers A1 and B2 become merchant_no in(A1,B2).
            List<DealerInfo> mchList = getPayMchByCreateBy(form.getCreator());
            if (null != mchList && 0 < mchList.size()) {
                StringBuffer insql = new StringBuffer();
                int j = 0;
                for (Iterator<DealerInfo> dler = mchList.iterator(); dler.hasNext(); ) {
                    DealerInfo payMch = dler.next();
                    if (j == mchList.size() - 1) {
                        insql.append(payMch.getMerchantNo());
                    } else {
                        insql.append(payMch.getMerchantNo() + ",");
                    }
                    j++;
                }
                exp.raw("merchant_no in(" + insql.toString() + ")");
            } else {
                exp.raw("merchant_no=?", "mch_no");
            }
        }
        if (StringUtils.isNotBlank(form.getCashState())) {
            exp.raw("cash_state = ?", form.getCashState());
        }
        if (StringUtils.isNotBlank(form.getCashCycle())) {
            exp.raw("settle_cycle = ?", form.getCashCycle());
        }

        if (StringUtils.isNotBlank(form.getSecondMchNo())) {
            exp.raw("merchant_no = ?", form.getSecondMchNo());
        }
        // A channel number replaces the agentno prefix match above, e.g. 10 matches agentno 1001
        // but not 2010.
        if (StringUtils.isNotBlank(form.getChanProNo())) {
            exp.raw("agentno like ?", form.getChanProNo() + "%");
        }

        exp.order("recon_day DESC");
    }

    private List<DealerInfo> getPayMchByCreateBy(String createdBy) {
        return Ebean.find(DealerInfo.class).where()
                .eq("creator", createdBy)
                .eq("examState", 1)
                .eq("activeState", 1).findList();
    }
}
