/*
 * Queries the daily channel settlement table (trade_settle_canal) and its per-channel detail table
 * (trade_settle_canal_detail) through Ebean, for three uses: paged listing, totals and file
 * export. Each table has one private builder that applies the form's filters and ordering to any
 * Query. Because of this, entity queries and raw-SQL aggregate queries on the same table filter
 * the same rows. Every public method catches exceptions, logs them and returns Right with a
 * FailCoding error. On success it returns Left with the result. The export methods combine three
 * results: per-channel grouped sums, the grand total from count, and an iteration over every
 * matching row.
 */
package com.talvofen.service.finder;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.talvofen.commons.DateTools;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.bill.PayCheckTradeChanSum;
import com.talvofen.domain.bill.PayCheckTradeChandetlSum;
import com.talvofen.domain.recon.TradeSettleCanal;
import com.talvofen.domain.recon.TradeSettleCanalDetail;
import com.talvofen.export.trade.CheckTradeChanExport;
import com.talvofen.export.trade.CheckTradeChandetlExport;
import com.talvofen.form.finder.TradeSettleCanalDetailForm;
import com.talvofen.form.finder.TradeSettleCanalForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PaymentCheckTradeChanService {

    private static Logger logger = LoggerFactory.getLogger(PaymentCheckTradeChanService.class);

    /**
     * Builds an entity query on TradeSettleCanal, applies the form filters, and lets
     * Pager.genePager use the same form to page the filtered query.
     */
    public F.Either<Pager<TradeSettleCanal>, Error> findPageByProperty(TradeSettleCanalForm form) {
        F.Either<Pager<TradeSettleCanal>, Error> rest;
        try {
            Query<TradeSettleCanal> query = Ebean.find(TradeSettleCanal.class);
            queryExpressionForTradeChan(query, form);
            rest = F.Either.Left(Pager.genePager(query, form));
        } catch (Exception e) {
            logger.error("PaymentCheckTradeChanService查询渠道日结数据异常", e);
            rest = F.Either.Right(FailCoding.CHAN_DAY_QUERY_ERROR);
        }
        return rest;
    }

    /**
     * Totals the filtered settlement rows in one raw-SQL query whose column aliases map onto
     * PayCheckTradeChanSum properties.
     */
    public F.Either<PayCheckTradeChanSum, Error> count(TradeSettleCanalForm form) {
        F.Either<PayCheckTradeChanSum, Error> rest = null;
        try {
            // totalFeeSum adds up every matching row. The three CASE columns split that total by
            // cash_type: '2' for bank, '0' for channel, '1' for tech. A row with any other
            // cash_type counts only toward totalFeeSum.
            String sql = "SELECT canal_name, SUM(cash_total_fee) AS totalFeeSum, " +
                    "SUM(CASE WHEN cash_type = '2' THEN cash_total_fee ELSE 0 END) AS bankTotalFeeSum, " +
                    "SUM(CASE WHEN cash_type = '0' THEN cash_total_fee ELSE 0 END) AS chanTotalFeeSum, " +
                    "SUM(CASE WHEN cash_type = '1' THEN cash_total_fee ELSE 0 END) AS techTotalFeeSum " +
                    "FROM trade_settle_canal  "; //聚合计算
            RawSql summaryRawSql = RawSqlBuilder.parse(sql).create();
            Query<PayCheckTradeChanSum> summaryQuery = Ebean
                    .find(PayCheckTradeChanSum.class);
            summaryQuery.setRawSql(summaryRawSql);
            // The shared builder's where expressions and ordering are attached to the raw SQL, so
            // the totals use the same filters as the paged list.
            queryExpressionForTradeChan(summaryQuery,form);
            List<PayCheckTradeChanSum> summarySum = summaryQuery.findList();
            // If the query returns anything other than exactly one row, rest stays null and the
            // method returns null rather than an Either.
            if(summarySum.size()==1){
                rest = F.Either.Left(summarySum.get(0));
            }
        } catch (Exception e) {
            logger.error("PaymentCheckTradeChanService渠道日结统计异常：", e);
            rest = F.Either.Right(FailCoding.CHAN_DAY_COUNT_ERROR);
        }
        return rest;

    }

    /**
     * Detail counterpart of the settlement listing; it filters through the detail builder and
     * pages with Pager.genePager.
     */
    public F.Either<Pager<TradeSettleCanalDetail>, Error> findPageByProperty(TradeSettleCanalDetailForm form) {
        F.Either<Pager<TradeSettleCanalDetail>, Error> rest;
        try {
            Query<TradeSettleCanalDetail> query = Ebean.find(TradeSettleCanalDetail.class);
            queryExpressionForTradeChanDetl(query, form);
            rest = F.Either.Left(Pager.genePager(query, form));
        } catch (Exception e) {
            logger.error("PaymentCheckTradeChanService查询渠道分润明细异常：", e);
            rest = F.Either.Right(FailCoding.CHAN_DAY_DETAIL_QUERY_ERROR);
        }
        return rest;
    }

    public F.Either<PayCheckTradeChandetlSum, Error> count(TradeSettleCanalDetailForm form) {
        F.Either<PayCheckTradeChandetlSum, Error> rest = null;
        try {
            // Totals the quantity, the fee and the cash fee over the filtered detail rows. The
            // filters are added to this raw SQL by queryExpressionForTradeChanDetl below.
            String sql = "SELECT SUM(total_qua) AS totalCountSum, SUM(total_fee) AS totalFeeSum, SUM(cash_total_fee) AS ntTotalFeeSum FROM trade_settle_canal_detail WHERE 1 = 1";
            RawSql summaryRawSql = RawSqlBuilder.parse(sql).create();
            Query<PayCheckTradeChandetlSum> summaryQuery = Ebean
                    .find(PayCheckTradeChandetlSum.class);
            summaryQuery.setRawSql(summaryRawSql);
            queryExpressionForTradeChanDetl(summaryQuery,form);
            List<PayCheckTradeChandetlSum> summarySum = summaryQuery.findList();
            if(summarySum.size()==1){
                rest = F.Either.Left(summarySum.get(0));
            }
        } catch (Exception e) {
            logger.error("PaymentCheckTradeChanService渠道分润明细统计异常：", e);
            rest = F.Either.Right(FailCoding.CHAN_DAY_DETAIL_COUNT_ERROR);
        }
        return rest;
    }

    /**
     * Needs three results for the export: grouped per-channel sums, the overall totals from
     * count(form), and the full filtered row set.
     */
    public F.Either<File, Error> export(TradeSettleCanalForm form) {
        F.Either<File, Error> rest;
        try {
            // Unlike count, this groups by canal_name, so it yields one summary row per channel.
            String sql = "SELECT canal_name, SUM(cash_total_fee) AS totalFeeSum, " +
                    "SUM(CASE WHEN cash_type = '2' THEN cash_total_fee ELSE 0 END) AS bankTotalFeeSum, " +
                    "SUM(CASE WHEN cash_type = '0' THEN cash_total_fee ELSE 0 END) AS chanTotalFeeSum, " +
                    "SUM(CASE WHEN cash_type = '1' THEN cash_total_fee ELSE 0 END) AS techTotalFeeSum " +
                    "FROM trade_settle_canal GROUP BY canal_name"; //聚合计算
            RawSql summaryRawSql = RawSqlBuilder.parse(sql).create();
            Query<PayCheckTradeChanSum> summaryQuery = Ebean
                    .find(PayCheckTradeChanSum.class);
            summaryQuery.setRawSql(summaryRawSql);
            queryExpressionForTradeChan(summaryQuery, form);

            // Reuses count so the grand total in the file matches the total shown on screen for
            // the same form.
            PayCheckTradeChanSum count = count(form).left.get();
            Query<TradeSettleCanal> query1 = Ebean.find(TradeSettleCanal.class);
            queryExpressionForTradeChan(query1,form);
            logger.info("开始数据导出...");
            // findIterate streams rows to the exporter one at a time instead of loading every
            // matching row into a list.
            File f = CheckTradeChanExport.export(query1.findIterate(), summaryQuery.findIterate(), count);
            rest = F.Either.Left(f);
        } catch (Exception e) {
            logger.error("PaymentCheckTradeChanService数据导出异常：", e);
            rest = F.Either.Right(FailCoding.CHAN_DAY_EXPORT_ERROR);
        }
        return rest;
    }

    /**
     * Detail export. It follows the same three-query pattern as the settlement export and also
     * passes the form's role type to the exporter.
     */
    public F.Either<File, Error> export(TradeSettleCanalDetailForm form) {
        F.Either<File, Error> rest;
        try {
            // canal_name is aliased to chanName so that each grouped row fills the channel-name
            // property of PayCheckTradeChandetlSum.
            String sql = "SELECT canal_name AS chanName, SUM(total_qua) AS totalCountSum, SUM(total_fee) AS totalFeeSum, " +
                    "SUM(cash_total_fee) AS ntTotalFeeSum FROM trade_settle_canal_detail WHERE 1 = 1 GROUP BY canal_name";
            RawSql summaryRawSql = RawSqlBuilder.parse(sql).create();
            Query<PayCheckTradeChandetlSum> summaryQuery = Ebean
                    .find(PayCheckTradeChandetlSum.class);
            summaryQuery.setRawSql(summaryRawSql);
            queryExpressionForTradeChanDetl(summaryQuery, form);

            PayCheckTradeChandetlSum count = count(form).left.get();
            Query<TradeSettleCanalDetail> query1 = Ebean.find(TradeSettleCanalDetail.class);
            queryExpressionForTradeChanDetl(query1, form);
            logger.info("开始数据导出...");
            File f = CheckTradeChandetlExport.export(query1.findIterate(), summaryQuery.findIterate(), count,form.getRoleType());
            rest = F.Either.Left(f);
        } catch (Exception e) {
            logger.error("PaymentCheckTradeChanService数据导出异常：", e);
            rest = F.Either.Right(FailCoding.CHAN_DAY_EXPORT_ERROR);
        }
        return rest;
    }

    /**
     * 构造查询条件
     *
     * @param query
     * @param form
     */
    private void queryExpressionForTradeChan(Query<?> query, TradeSettleCanalForm form) {
        // Filters are added only for fields the form actually supplies; an empty form matches all
        // rows, which are still ordered by recon_day.
        ExpressionList<?> expr = query.where();
        // The number is turned into a String because cash_type is compared with string codes, as
        // in the '0', '1' and '2' literals in the SQL above.
        if (null != form.getCashType()) {
            expr.raw("cash_type = ?", String.valueOf(form.getCashType()));
        }
        // A transId of "-1" is treated as "no filter", the same as a blank transId.
        if (StringUtils.isNotBlank(form.getTransId()) && !"-1".equals(form.getTransId())) {
            expr.raw("trans_id = ?", form.getTransId());
        }
        if (StringUtils.isNotBlank(form.getAgencyCode())) {
            expr.raw("agency_code = ?", form.getAgencyCode());
        }
        if (StringUtils.isNotBlank(form.getAlly())) {
            expr.raw("ally = ?", form.getAlly());
        }
        // The date filter applies only when both bounds are set; a single bound is ignored. When
        // differDate reports zero difference, an exact match on the start date is used; otherwise
        // an inclusive between.
        if (null != form.getBillTimeStart() && null != form.getBillTimeEnd()) {
            Date beginDate = form.getBillTimeStart();
            Date endDate = form.getBillTimeEnd();
            if (DateTools.differDate(form.getBillTimeEnd(), form.getBillTimeStart()) == 0) {
                expr.eq("recon_day", beginDate);
            } else {
                expr.between("recon_day", beginDate, endDate);
            }
        }
        if (StringUtils.isNotBlank(form.getAgentno())) {
            // Prefix match: agentno "12" matches "12", "120" and "12999".
            expr.like("agentno", form.getAgentno() + "%");
        }
        if (null!=form.getCashState()) {
            expr.raw("cash_state = ?", String.valueOf(form.getCashState()));
        }
        // canalNo is used only when chanProNo is blank. For example, canalNo "A" with chanProNo
        // "B" filters on canal_no = 'B' alone.
        if (StringUtils.isNotBlank(form.getCanalNo()) && StringUtils.isBlank(form.getChanProNo())) {
            expr.eq("canal_no", form.getCanalNo());
        }
        if (StringUtils.isNotBlank(form.getChanProNo())) {
            expr.eq("canal_no", form.getChanProNo()); // 渠道查询 如果有渠道id 就要按渠道id查询
        }
        // Most recent reconciliation day first. The ordering is applied through the same call, so
        // the aggregate queries receive it too.
        expr.order("recon_day DESC");
    }


    /**
     * 构造查询明细条件
     *
     * @param query
     * @param form
     */
    private void queryExpressionForTradeChanDetl(Query<?> query, TradeSettleCanalDetailForm form) {
        // Same pattern as the settlement builder, but dates filter on trade_time instead of
        // recon_day, and merchant and settle-number filters are added.
        ExpressionList<?> expr = query.where();
        if (null != form.getCashType()) {
            expr.raw("cash_type = ?", String.valueOf(form.getCashType()));
        }
        if (StringUtils.isNotBlank(form.getTransId()) && !"-1".equals(form.getTransId())) {
            expr.raw("trans_id = ?", form.getTransId());
        }
        if (StringUtils.isNotBlank(form.getCanalNo()) && StringUtils.isBlank(form.getChanProNo())) {
            expr.eq("canal_no", form.getCanalNo());
        }
        if (StringUtils.isNotBlank(form.getChanProNo())) {
            expr.eq("canal_no", form.getChanProNo());
        }
        if (StringUtils.isNotBlank(form.getAgencyCode())) {
            expr.raw("agency_code = ?", form.getAgencyCode());
        }
        if (StringUtils.isNotBlank(form.getAlly())) {
            expr.raw("ally = ?", form.getAlly());
        }
        // As above, both bounds are required. Zero difference gives an equality on trade_time;
        // anything else gives an inclusive range.
        if (null != form.getBillTimeStart() && null != form.getBillTimeEnd()) {
            Date beginDate = form.getBillTimeStart();
            Date endDate = form.getBillTimeEnd();
            if (DateTools.differDate(form.getBillTimeEnd(), form.getBillTimeStart()) == 0) {
                expr.eq("trade_time", beginDate);
            } else {
                expr.between("trade_time", beginDate, endDate);
            }
        }
        if (StringUtils.isNotBlank(form.getAgentno())) {
            expr.like("agentno", form.getAgentno() + "%");
        }
        if(StringUtils.isNotBlank(form.getMerchantNo())){
            expr.raw("merchant_no = ?", form.getMerchantNo());
        }
        // settleNo is turned into a String before binding, just as cashType is.
        if(null!=form.getSettleNo()){
            expr.raw("settle_no = ?", String.valueOf(form.getSettleNo()));
        }
        // Newest trades first; rows with the same trade_time are sorted by merchant number
        // ascending.
        expr.orderBy("trade_time desc,merchant_no asc");
    }
}
