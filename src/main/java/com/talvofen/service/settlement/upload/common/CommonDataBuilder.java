/*
 * Turns settlement cash records into the text of an upload file. find selects TradeSettleCash rows
 * by the request's day, bank code and ally, and leaves out zero-amount rows. The caller then
 * stores those rows in an UploadContext. geneTitle and geneContent read that same list: the first
 * gives a header line of count and total, the second gives one comma-separated line per record.
 * Each line ends in CRLF, so the title followed by the content rows forms the whole file.
 */
package com.talvofen.service.settlement.upload.common;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.google.common.collect.Lists;
import com.talvofen.commons.Libs;
import com.talvofen.domain.payment.ThirdPartyCompanion;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.supports.lib.F;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CommonDataBuilder {
    private Logger logger = LoggerFactory.getLogger(CommonDataBuilder.class);
    /**
     * FastDateFormat is thread-safe, so one instance can be shared by this singleton service;
     * yyyyMMdd gives the settlement day written into each row.
     */
    private FastDateFormat timeFormat = FastDateFormat.getInstance("yyyyMMdd");

    /**
     * 查询数据
     * @param reqParam
     * @return
     */
    public List<TradeSettleCash> find(UploadReqParam reqParam) {
        logger.info("find settle cash data with param: {}", reqParam.toString());

        // Each filter below is added only when its parameter is set, so a param with every field
        // null or blank selects all non-zero records.
        ExpressionList<TradeSettleCash> where = Ebean.find(TradeSettleCash.class).where();
        if (reqParam.settDate != null) {
            Date startDate = Libs.dateNow(reqParam.settDate);
            // Both bounds are exclusive, because gt and lt are used rather than ge and le.
            Date endDate = Libs.dateOfDayEnd(reqParam.settDate);
            where.gt("createTime", startDate).lt("createTime", endDate);
        }
        if (StringUtils.isNotBlank(reqParam.bankNo)) {
            where.eq("agencyCode", reqParam.bankNo);
        }
        if (StringUtils.isNotBlank(reqParam.ally)) {
            where.eq("ally", reqParam.ally);
        }
        // 上传有效金额
        where.ne("cashTotalFee", "0.00");

        return where.findList();
    }

    /**
     * 生成内容数据
     * @param uploadContext
     * @return
     */
    public List<String> geneContent(UploadContext uploadContext) {
        List<String> rows = Lists.newArrayList();

        for (TradeSettleCash single : uploadContext.getSettleCashes()){
            // The batch id joins the record id and the retry count, so id 42 with 1 retry gives
            // "42_1". CommonDataParser reads the id back from the text before the underscore.
            String batchId = single.getId() + "_" + single.getRetryTimes();
            String settDate = timeFormat.format(single.getCreateTime());
            String payerName = "";
            String payerAcct = "";

            // The payer name and account stay empty when the record's ally has no matching
            // companion for the context's bank.
            F.Option<ThirdPartyCompanion> oThirdPartyByKey = uploadContext.getThirdPartyByKey(single.getAlly());
            if (oThirdPartyByKey.isDefined()) {
                payerName = oThirdPartyByKey.get().getPayAccountName();
                payerAcct = oThirdPartyByKey.get().getPayAccountCardno();
            }

            String merName  = "";
            String acctName = "";
            String acctNo   = "";
            String bankBranchNo = "";
            String settleAmt    = "";
            String tranName     = "";
            String remark       = "";
            merName     = single.getMerchantName();
            acctName    = single.getActName();
            bankBranchNo = single.getBankBranchNo();
            acctNo      = single.getBankCardNo();
            // The amount keeps BigDecimal's own scale, so 150.50 is written as "150.50".
            settleAmt   = String.valueOf(single.getCashTotalFee());

            // Each row has eleven fields; the transaction name and remark are always empty.
            rows.add(geneRow(
                    batchId,
                    settDate,
                    payerName,
                    payerAcct,
                    merName,
                    acctName,
                    acctNo,
                    bankBranchNo,
                    settleAmt,
                    tranName,
                    remark
            ));
        }

        return rows;
    }

    /**
     * 生成标题
     * @param uploadContext
     * @return
     */
    public String geneTitle(UploadContext uploadContext) {
        List<TradeSettleCash> datas = uploadContext.getSettleCashes();
        // The header row is the count, then the sum. Amounts 100.50 and 49.50 give "2,150.00\r\n",
        // and an empty list gives "0,0\r\n".
        BigDecimal totalFee = getTotalFee(datas);
        String sCount       = String.valueOf(datas.size());
        String sTotalFee    = String.valueOf(totalFee);
        return geneRow(sCount, sTotalFee);
    }

    /**
     * 使用 "," 拼接字符串
     * @param args
     * @return
     */
    private String geneRow(String ... args) {
        StringBuilder sb = new StringBuilder();
        // Commas go only between values, never after the last one; with no arguments the result is
        // just the line break.
        for (int i = 0; i < args.length; i++) {
            sb.append(args[i]);
            if (i < args.length -1) {
                sb.append(",");
            }
        }
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * 汇总求和
     * @param payCheckTradeCashs
     * @return
     */
    private BigDecimal getTotalFee(List<TradeSettleCash> payCheckTradeCashs) {
        // Starting from zero means an empty list sums to 0; BigDecimal addition keeps the larger
        // scale of its operands.
        BigDecimal totalFee = BigDecimal.ZERO;
        for (TradeSettleCash single : payCheckTradeCashs){
            totalFee = totalFee.add(single.getCashTotalFee());
        }

        return totalFee;
    }
}
