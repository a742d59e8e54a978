/*
 * Builds a downloadable spreadsheet of cash transactions that match a search form. payCashExport
 * applies the same form filters to three queries: an overall totals row, a lazily iterated list of
 * the matching rows, and per-merchant totals. It hands all three to the injected CashTransExport
 * and wraps the resulting file, or any failure, in an Either. The caller then passes that file to
 * download to send it as an HTTP attachment.
 */
package com.talvofen.service.cashreq.settle;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.talvofen.action.cashreq.DownloadReckoningAction;
import com.talvofen.domain.deal.CashTrans;
import com.talvofen.domain.deal.CashTransCount;
import com.talvofen.form.cashreq.cash.CashTransForm;
import com.talvofen.service.cashreq.export.CashTransExport;
import com.talvofen.supports.lib.F;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class PaymentCashTransExcelService {
    Logger logger = LoggerFactory.getLogger(DownloadReckoningAction.class);

    @Autowired
    CashTransExport export;
    /**
     * @Title:获取PaymentCash 带分（封）条件导出的全部的对账信息，表格导出
     * @param form
     */
    public F.Either<File,com.talvofen.supports.lib.Error> payCashExport(CashTransForm form) {
        // Any exception from the queries or the export is logged and becomes the Right side
        // carrying INTERNAL_SERVER_ERROR, so callers never see a throw from this method.
        try {
            //总计
            String sql = "select sum(total_fee) totalFeeSum,sum(procs_fee) procsFeeSum,sum(total_amount) totalAmountSum " +
                    " from cash_trans where 1=1";
            // The raw SQL is parsed so that the form conditions added through where() become part
            // of the query's where clause.
            RawSql payOrderRawSql = RawSqlBuilder.parse(sql).create();
            Query<CashTransCount> queryCount = Ebean.find(CashTransCount.class);
            queryCount.setRawSql(payOrderRawSql);
            queryExpression(queryCount, form);
            // With no group by, the query yields a single row. Under SQL rules the sums are null
            // when no rows match.
            CashTransCount cashCount = queryCount.findUnique();

            Query<CashTrans> query1 = Ebean.find(CashTrans.class);
            queryExpression(query1,form);
            // The rows come back as an iterator, not a list, so the exporter reads them one by one
            // instead of holding them all in memory.
            Iterator<CashTrans> iter = query1.findIterate();


            //分条
            RawSql rawSql = RawSqlBuilder.parse("select count(*) as totalCount,mch_name mchName,"
                    + "sum(procs_fee) procsFeeSum, sum(total_fee) totalFeeSum,"
                    + "sum(procs_fee) procsFeeSum,sum(total_amount) totalAmountSum " +
                    "from cash_trans group by mch_name").create();
            Query<CashTransCount> querySql = Ebean.find(CashTransCount.class);
            querySql.setRawSql(rawSql);
            // Here the Ebean parser has to place the form conditions before group by, so filtering
            // happens before grouping by merchant name.
            ExpressionList<CashTransCount> expr =queryExpressionList(querySql,form);
            List<CashTransCount> cashTransCountList = expr.findList();
            // The totals row goes first in the array, followed by the per-merchant list.
            File file=export.export(getFileName(),iter,new Object[]{cashCount,cashTransCountList});
            return F.Either.Left(file);
        } catch (Exception e) {
            logger.error("PaymentCashTransExcelService", e);
            return F.Either.Right(com.talvofen.supports.lib.Error.INTERNAL_SERVER_ERROR);
        }
    }
    /**
     * @Title:包装文件名
     */
    private String getFileName() {
        String date = FastDateFormat.getInstance("yyyy-MM-dd").format(new Date());
        // Stripping the dashes gives an eight-digit yyyyMMdd prefix, which the fixed suffix then
        // follows.
        StringBuilder buf = new StringBuilder(date.replace("-", ""));
        buf.append("-代付订单信息表.xls");
        return buf.toString();
    }

    /**
     * @Title:按表单条件追加查询条件
     */
    private void queryExpression(Query<?> query, CashTransForm form){
        // Conditions accumulate on the query's own where list, so the caller's query is changed in
        // place.
        ExpressionList< ?> expr = query.where();
        // mchNo and tradeState are checked only for null, so an empty string still adds an
        // equality filter, while the string fields below are skipped when blank.
        if (null != form.getMchNo()) {
            expr.eq("mch_no", form.getMchNo());
        }

        if (null != form.getTradeState())
        {
            expr.eq("trade_state", form.getTradeState());
        }
        // The date range applies only when both ends are set. A lone start or end date is ignored,
        // and the range includes both of its bounds.
        if (form.getStartDate() != null && form.getEndDate() != null) {
            expr.ge("trade_time", form.getStartDate());
            expr.le("trade_time", form.getEndDate());
        }
        if (StringUtils.isNotBlank(form.getOutTradeNo())) {
            expr.eq("out_trade_no", form.getOutTradeNo());
        }
        if (StringUtils.isNotBlank(form.getTransNo())) {
            expr.eq("trans_no", form.getTransNo());
        }
        if (StringUtils.isNotBlank(form.getPayName())) {
            expr.eq("pay_name", form.getPayName());
        }
        if (StringUtils.isNotBlank(form.getPayCardNo())) {
            expr.eq("pay_card_no", form.getPayCardNo());
        }
    }
    /**
     * @Title:按表单条件追加查询条件并返回条件列表
     */
    private <T> ExpressionList<T> queryExpressionList(Query<T> query, CashTransForm form){
        ExpressionList<T> expr = query.where();
        if (null != form.getMchNo()) {
            expr.eq("mch_no", form.getMchNo());
        }

        if (null != form.getTradeState())
        {
            expr.eq("trade_state", form.getTradeState());
        }
        if (form.getStartDate() != null && form.getEndDate() != null) {
            expr.ge("trade_time", form.getStartDate());
            expr.le("trade_time", form.getEndDate());
        }
        if (StringUtils.isNotBlank(form.getOutTradeNo())) {
            expr.eq("out_trade_no", form.getOutTradeNo());
        }
        if (StringUtils.isNotBlank(form.getTransNo())) {
            expr.eq("trans_no", form.getTransNo());
        }
        if (StringUtils.isNotBlank(form.getPayName())) {
            expr.eq("pay_name", form.getPayName());
        }
        if (StringUtils.isNotBlank(form.getPayCardNo())) {
            expr.eq("pay_card_no", form.getPayCardNo());
        }
        // The returned list is the same one the query holds, so calling findList on it runs the
        // filtered query.
        return expr;
    }

    /**
     * 表格下载方法
     */
    public ResponseEntity<byte[]> download(File file) throws IOException {
        HttpHeaders headers = new HttpHeaders();
        String fileName = file.getName();
        // The UTF-8 bytes are reread as ISO-8859-1, one character per byte, so non-ASCII
        // characters in the name survive the header for clients that decode the bytes as UTF-8.
        fileName = new String(fileName.getBytes("UTF-8"), "iso-8859-1");
        headers.setContentDispositionFormData("attachment", fileName);
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        // The whole file is read into memory as the response body.
        return new ResponseEntity<byte[]>(FileUtils.readFileToByteArray(file), headers, HttpStatus.CREATED);
    }

}
