/*
 * Builds merchant daily-settlement reports from the trade settlement tables: a paged list, a
 * single-row total, and two spreadsheet exports. Each query is either an entity query or a raw SQL
 * aggregate mapped onto PaymentCheckTradeMchCount, and each one is narrowed by the same form
 * filters in queryStoreExpression before it runs. Results come back as an Either, with the value
 * on the left and an error code on the right. Each export first fetches a total row, then streams
 * detail rows through a QueryIterator into CheckTradeMchExport, which receives both the rows and
 * the total to write the file.
 */
package com.talvofen.service.finder.mch;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.QueryIterator;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.query.PaymentCheckTradeMchCount;
import com.talvofen.domain.recon.TradeSettleMch;
import com.talvofen.export.check.CheckTradeMchExport;
import com.talvofen.form.finder.CheckTradeMchForm;
import com.talvofen.supports.lib.F;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 商户日结表查询
 * 
 */
@Service
public class MchCheckTradeService {
    private static final Logger logger = LoggerFactory
            .getLogger(MchCheckTradeService.class);

    /**
     * Exports channel detail from trade_settle_spec. The first query sums all matching rows into
     * one total, and the second returns rows grouped by channel and reconciliation day. Both are
     * needed because the exporter writes the detail rows together with that total.
     */
    public F.Either<File, com.talvofen.supports.lib.Error> mchExport(CheckTradeMchForm form) {
        Query<PaymentCheckTradeMchCount> queryCountSum = Ebean.find(PaymentCheckTradeMchCount.class);
        String sqlSum = "select cash_day checkTime,merchant_name merchantName,sum(eq_total_qua) totalQua,sum(eq_total_fee) totalFee," +
                "sum(cash_total_fee) ntTotalFeeSum,sum(eq_refund_qua) refundQua,sum(eq_refund_fee) refundFee,sum(trd_podg-trd_refund_podg) trdPodg," +
                "sum(poundage2-refund_podg2) poundage2,sum(err_total_qua) errTotalQua,sum(err_total_fee) errTotalFee,sum(err_refund_qua) errRefundQua," +
                "sum(err_refund_fee) errRefundFee,SUM(poundage2) procsFeeSum from trade_settle_spec where 1=1";
        RawSql rawSqlSum = RawSqlBuilder.parse(sqlSum).create();
        queryCountSum.setRawSql(rawSqlSum);
        // An unknown merchant number stops the export here, before any SQL runs.
        com.talvofen.supports.lib.Error error = queryStoreExpression(queryCountSum,form);
        if(error!=null){
            return F.Either.Right(error);
        }
        PaymentCheckTradeMchCount count = queryCountSum.findUnique();
        // An aggregate without grouping yields one row even when nothing matches, so an empty
        // match shows up as a blank merchant name rather than a missing row, and that is treated
        // as no data.
        if(StringUtils.isBlank(count.getMerchantName())){
            return F.Either.Right(FailCoding.MCH_CHECK_TRADE_NODATA_EXPORT);
        }

        Query<PaymentCheckTradeMchCount> queryCount = Ebean.find(PaymentCheckTradeMchCount.class);
        String sql = "select cash_day checkTime,cash_state cashState,recon_day reconDay,merchant_name merchantName,trans_name transName,sum(eq_total_qua) totalQua,sum(eq_total_fee) totalFee,sum(cash_total_fee) cashTotalFee," +
                "sum(eq_refund_qua) refundQua,sum(eq_refund_fee) refundFee,sum(trd_podg-trd_refund_podg) trdPodg," +
                "sum(poundage2) poundage2,sum(err_total_qua) errTotalQua," +
                "sum(err_total_fee) errTotalFee,sum(err_refund_qua) errRefundQua," +
                "sum(err_refund_fee) errRefundFee from trade_settle_spec where 1=1 group by trans_id, reconDay";
        RawSql rawSql = RawSqlBuilder.parse(sql).create();
        queryCount.setRawSql(rawSql);
        queryStoreExpression(queryCount,form);

        // Rows are streamed through an iterator instead of being loaded into a list. When there is
        // no first row, the iterator is closed here because it is not handed to the exporter.
        QueryIterator<PaymentCheckTradeMchCount> payCheck = queryCount.findIterate();
        if(!payCheck.hasNext()){
            payCheck.close();
            return F.Either.Right(FailCoding.MCH_CHECK_TRADE_NODATA_EXPORT);
        }
        File f = null;
        try{
            // Passes the open iterator, the total row and its merchant name to the exporter.
            f  = CheckTradeMchExport.exportBigMch(payCheck,count,count.getMerchantName());
        }catch (Exception e) {
            logger.error("MchCheckTradeService数据导出异常",e);
            return F.Either.Right(FailCoding.MCH_CHECK_TRADE_EXPORT_ERROR);
        }
        return F.Either.Left(f);
    }


    /**
     * Returns one page of TradeSettleMch rows matching the form, sorted by merchant number
     * ascending. Pager.genePager builds the page from the query and the form.
     */
    public F.Either<Pager<TradeSettleMch>, com.talvofen.supports.lib.Error> findPageByProperty(
            CheckTradeMchForm form) {
        Query<TradeSettleMch> query = Ebean.find(TradeSettleMch.class);
        com.talvofen.supports.lib.Error error = queryStoreExpression(query,form);
        if(error!=null){
            return F.Either.Right(error);
        }
        query.orderBy("merchantNo asc");
        return F.Either.Left(Pager.genePager(query, form));
    }

    /**
     * Sums every matching trade_settle_mch row into a single PaymentCheckTradeMchCount. The fee
     * columns net out refunds: for example, trd_podg 10 and trd_refund_podg 3 give trdPodg 7.
     */
    public F.Either<PaymentCheckTradeMchCount, com.talvofen.supports.lib.Error> count(
            CheckTradeMchForm form) {
        Query<PaymentCheckTradeMchCount> query = Ebean.find(PaymentCheckTradeMchCount.class);
        String sql = "select merchant_name merchantName,sum(eq_total_qua) totalQua,sum(eq_total_fee) totalFee,sum(cash_total_fee) cashTotalFee," +
                "sum(eq_refund_qua) refundQua,sum(eq_refund_fee) refundFee,sum(trd_podg-trd_refund_podg) trdPodg," +
                "sum(poundage2-refund_podg2) poundage2,sum(err_total_qua) errTotalQua,sum(err_total_fee) errTotalFee,sum(err_refund_qua) errRefundQua," +
                "sum(err_refund_fee) errRefundFee from trade_settle_mch where 1=1";
        RawSql rawSql = RawSqlBuilder.parse(sql).create();
        query.setRawSql(rawSql);
        com.talvofen.supports.lib.Error error = queryStoreExpression(query,form);
        if(error!=null){
            return F.Either.Right(error);
        }
        return F.Either.Left(query.findUnique());
    }


    /**
     * Exports trade_settle_mch data. The total from count() supplies the summary and the merchant
     * name, and the matching TradeSettleMch rows are streamed into the file.
     */
    public F.Either<File, com.talvofen.supports.lib.Error> export(CheckTradeMchForm form) {
        F.Either<PaymentCheckTradeMchCount, com.talvofen.supports.lib.Error> countRes = count(form);
        // A filter error from count() is passed straight back, so no file is written.
        if(countRes.right.isDefined()){
            return F.Either.Right(countRes.right.get());
        }
        PaymentCheckTradeMchCount count = countRes.left.get();
        Query<PaymentCheckTradeMchCount> queryCount = Ebean.find(PaymentCheckTradeMchCount.class);
        String sql = "select sum(eq_total_qua) eqTotalQua,sum(eq_total_fee) totalFee,sum(cash_total_fee) cashTotalFee," +
                "sum(eq_refund_qua) refundQua,sum(eq_refund_fee) refundFee,sum(trd_podg-trd_refund_podg) trdPodg," +
                "sum(poundage2-refund_podg2) poundage2,sum(err_total_qua) errTotalQua,sum(err_total_fee) errTotalFee,sum(err_refund_qua) errRefundQua," +
                "sum(err_refund_fee) errRefundFee from trade_settle_mch where 1=1 group by merchantName";
        RawSql rawSql = RawSqlBuilder.parse(sql).create();
        queryCount.setRawSql(rawSql);
        queryStoreExpression(queryCount,form);

        Query<TradeSettleMch> query = Ebean.find(TradeSettleMch.class);
        queryStoreExpression(query,form);
        File f = null;
        try{
            f  = CheckTradeMchExport.export(query.findIterate(),count,count.getMerchantName());
        }catch (Exception e) {
            logger.error("Class:MchCheckTradeService.export()"+e.getMessage());
            return F.Either.Right(FailCoding.MCH_CHECK_TRADE_EXPORT_ERROR);
        }
        return F.Either.Left(f);
    }

    /**
     * 按条件查询
     *
     * @param query
     * @param form
     */
    private com.talvofen.supports.lib.Error queryStoreExpression(Query<?> query, CheckTradeMchForm form) {
        // Adds one condition for each filled form field to the same expression list, so all
        // conditions are ANDed together. Blank strings and missing dates add nothing.
        ExpressionList<?> expr = query.where();
        // A given merchant number must exist in DealerInfo; otherwise the error code is returned,
        // and callers that check it do not run the query.
        if (StringUtils.isNotBlank(form.getMerchantNo())) {// 商户编号
            DealerInfo mch = Ebean.find(DealerInfo.class).where()
                    .eq("merchantNo", form.getMerchantNo()).findUnique();
            if (null == mch) {
                return FailCoding.BILL_GROUPID_NOT_BLANK;
            }
            // Only merchants with role 0 or 1 are filtered by spec_no. For any other role, the
            // merchant number adds no condition.
            if (mch.getMchRole() == 1 || mch.getMchRole() == 0) {
                expr.raw("spec_no = ?", form.getMerchantNo());
            }
        }
        if(StringUtils.isNotBlank(form.getSecondMchNo())){
            expr.raw("merchant_no = ?", form.getSecondMchNo());
        }
        // The date range applies only when both bounds are set, and between includes both ends. A
        // single bound on its own is ignored.
        if (form.getBeginTime() != null && form.getEndTime() != null) {
            expr.between("cash_day", form.getBeginTime(), form.getEndTime());
        }
        if (StringUtils.isNotBlank(form.getTransId())) {
            expr.raw("trans_id = ?", form.getTransId());
        }
        if (StringUtils.isNotBlank(form.getDeparno())) {
            expr.raw("deparno = ?", form.getDeparno());
        }
        // Center id 0 and -1 both mean no center filter. Any other value is bound as a string; for
        // example, 12 becomes "12".
        if (form.getCenterId() != 0 && form.getCenterId()!= -1) {
            expr.raw("center_id = ?", String.valueOf(form.getCenterId()));
        }
        if (StringUtils.isNotBlank(form.getAgencyCode())) {
            expr.raw("agency_code = ?", form.getAgencyCode());
        }
        // Null tells the caller that every filter was applied without error.
        return null;
    }
}
