/*
 * Ranks merchants by daily trade amount, using trade_settle_mch joined to dealer_info. query()
 * runs a paged, grouped aggregate, then a grand total over the same filters to give each row its
 * share, then a previous-day total for each row. The form is shared state: queryExpression reads
 * its filters, and query() changes the form's bill date and spec number while filling rows, so the
 * form holds different values when query() returns.
 */
package com.talvofen.service.finder.mch;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.talvofen.db.Pager;
import com.talvofen.domain.query.MchDayBillSort;
import com.talvofen.form.finder.mch.MchDayBillSortForm;
import com.talvofen.supports.lib.F;

import java.math.BigDecimal;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.springframework.stereotype.Service;

/**
 * 渠道日交易指数Service
 * 
 */
@Service
public class MchDayBillSortService {
    /**
     * Each row is one merchant on one reconciliation day in one currency. It carries the total
     * amount, the count, and the average amount rounded to 2 places, with the largest total first.
     */
    public F.Either<Pager<MchDayBillSort>, com.talvofen.supports.lib.Error> query(MchDayBillSortForm form) {
        String sql = "SELECT sum(trd_total_fee) totalFee, sum(trd_total_qua) totalCount, ROUND(sum(trd_total_fee) / sum(trd_total_qua),2) AS avgFee, spec_no specNo, merchant_name mchName, cash_day billTime " +
                "FROM trade_settle_mch AS a LEFT JOIN dealer_info AS b ON a.spec_no = b.merchant_no GROUP BY a.recon_day, a.spec_no, a.currency ORDER BY totalFee DESC";
        RawSql raw = RawSqlBuilder.parse(sql).create();
        Query<MchDayBillSort> query = Ebean.createQuery(MchDayBillSort.class);
        query.setRawSql(raw);
        queryExpression(query,form);
        query.orderBy("totalFee desc");
        Pager<MchDayBillSort> page = Pager.genePager(query, form);

        // This total uses the same filters but no grouping, so it covers every matching merchant,
        // not just the current page. Its first row holds the value.
        RawSql feeRaw = RawSqlBuilder.parse("select sum(trd_total_fee) totalFeeSum from trade_settle_mch a LEFT JOIN dealer_info AS b ON a.spec_no = b.merchant_no").create();
        Query<MchDayBillSort> fee = Ebean.createQuery(MchDayBillSort.class);
        fee.setRawSql(feeRaw);
        queryExpression(fee,form);
        List<MchDayBillSort> feelist = fee.findList();
        BigDecimal totalfeeSum = BigDecimal.ZERO;
        if(feelist!= null&&feelist.size()>0){
            totalfeeSum = feelist.get(0).getTotalFeeSum();
        }
        // Moves the form's bill date back one day so getYestodayFee reads the previous day. This
        // is done once, before the loop, because every row reuses the same form.
        form.setBillTime(DateUtils.addDays(form.getBillTime(),-1));
        for(MchDayBillSort sort: page.innerData){
            // Keeps only the text before the first hyphen; for example, "North-Shop" becomes
            // "North".
            if(sort.getMchName().contains("-")){
                StringTokenizer token = new StringTokenizer(sort.getMchName(), "-");
                if(token.hasMoreTokens()){
                    sort.setMchName(token.nextToken());
                }
            }
            // The share is the row total divided by the grand total, kept to 4 decimals and
            // rounded half up; for example, 250 of 1000 gives "0.2500". A null or zero total gives
            // "0".
            if(totalfeeSum!=null&&sort.getTotalFee()!=null&&totalfeeSum.compareTo(BigDecimal.ZERO)!= 0){
                sort.setThiTotalCountRatio(String.valueOf(sort.getTotalFee().divide(totalfeeSum,4,BigDecimal.ROUND_HALF_UP)));
            }else{
                sort.setThiTotalCountRatio("0");
            }
            // Puts this row's spec number on the form so the previous-day sum covers this merchant
            // only. The value is overwritten on each pass.
            form.setSpecNo(sort.getSpecNo());
            sort.setYestodayFee(getYestodayFee(form));
        }

        return F.Either.Left(page);
    }

    /**
     * Sums trd_total_fee under the form's current filters. The result stays zero only when no row
     * comes back; otherwise it is whatever the first row holds.
     */
    private BigDecimal getYestodayFee(MchDayBillSortForm form) {
        BigDecimal YestodayFee = BigDecimal.ZERO;
        RawSql feeRaw = RawSqlBuilder.parse(
                "select sum(trd_total_fee) totalFeeSum from trade_settle_mch a LEFT JOIN dealer_info AS b ON a.spec_no = b.merchant_no").create();
        Query<MchDayBillSort> query = Ebean.createQuery(MchDayBillSort.class);
        query.setRawSql(feeRaw);
        queryExpression(query,form);
        List<MchDayBillSort> feelist = query.findList();
        if(feelist!= null&&feelist.size()>0){
            YestodayFee = feelist.get(0).getTotalFeeSum();
        }
        return YestodayFee;
    }

    /**
     * Filters are written against raw column names. b.agentno refers to the dealer_info alias,
     * which each raw SQL in this class joins as b.
     */
    private void queryExpression(Query<MchDayBillSort> query, MchDayBillSortForm form) {
        ExpressionList expr = query.where();
        if(StringUtils.isNotBlank(form.getAgencyCode())){
            expr.eq("bank_no",form.getAgencyCode());
        }
        if(StringUtils.isNotBlank(form.getAgentno())){
            // The agent number matches by prefix, so "12" also selects "123".
            expr.startsWith("b.agentno", form.getAgentno());
        }
        // The bill time must equal recon_day, which selects exactly one reconciliation day.
        if(form.getBillTime()!= null){
            expr.eq("recon_day", form.getBillTime());
        }
        if(StringUtils.isNotBlank(form.getSpecNo())){
            expr.eq("spec_no", form.getSpecNo());
        }


    }

}
