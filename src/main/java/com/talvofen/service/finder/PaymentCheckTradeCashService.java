/*
 * Serves settlement payout records: paged lists and totals over the trade_settle_cash and
 * trade_settle_md_cash tables, file export through exporter classes configured per bank
 * organization, edits of a record's sync flags, and a list of settlement batches. Each list, total
 * and export passes its query through queryExpression, so the same form selects the same rows in
 * each of them. Every public method reports success on the Left of F.Either and a FailCoding error
 * on the Right. Exceptions inside the try blocks are logged and mapped to an error rather than
 * thrown.
 */
package com.talvofen.service.finder;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.google.common.collect.Lists;
import com.talvofen.commons.DateTools;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.bill.MchCaseReqSum;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.recon.TradeSettleBatch;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.domain.recon.TradeSettleMdCash;
import com.talvofen.export.check.CheckTradeCashExport;
import com.talvofen.export.interfaces.ICashExport;
import com.talvofen.export.trade.MchSubnameExport;
import com.talvofen.form.finder.TradeSettleCashForm;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PaymentCheckTradeCashService {

    private Logger logger= LoggerFactory.getLogger(PaymentCheckTradeCashService.class);

    /**
     * Builds an Ebean query on TradeSettleCash, adds the form's filters and spec_no ordering, then
     * lets Pager.genePager apply the paging fields the form carries. Any failure, including a bad
     * filter value, becomes REMIT_DETAIL_QUERY_ERROR.
     */
    public F.Either<Pager<TradeSettleCash>, com.talvofen.supports.lib.Error> findPageByProperty(TradeSettleCashForm form){
        F.Either<Pager<TradeSettleCash>, com.talvofen.supports.lib.Error> rest;
        try {
            Query<TradeSettleCash> query = Ebean.find(TradeSettleCash.class);
            queryExpression(query,form);
            rest = F.Either.Left(Pager.genePager(query, form));
        }catch (Exception e){
            logger.error("PaymentCheckTradeCashService查询打款明细异常",e);
            rest = F.Either.Right(FailCoding.REMIT_DETAIL_QUERY_ERROR);
        }
        return rest;
    }
    /**
     * Same flow as findPageByProperty, on TradeSettleMdCash. It shares queryExpression, which
     * writes raw column names, so this table needs the same filter columns as trade_settle_cash.
     */
    public F.Either<Pager<TradeSettleMdCash>, com.talvofen.supports.lib.Error> findMdPageByProperty(TradeSettleCashForm form){
        F.Either<Pager<TradeSettleMdCash>, com.talvofen.supports.lib.Error> rest;
        try {
            Query<TradeSettleMdCash> query = Ebean.find(TradeSettleMdCash.class);
            queryExpression(query,form);
            rest = F.Either.Left(Pager.genePager(query, form));
        }catch (Exception e){
            logger.error("查询打款明细异常",e);
            rest = F.Either.Right(FailCoding.REMIT_DETAIL_QUERY_ERROR);
        }
        return rest;
    }
    /**
     * Aggregates row count and the cash_total_fee sum into a MchCaseReqSum, mapped to totalCount
     * and ntTotalFee by the SQL aliases. The SQL has no WHERE clause, so the form's conditions can
     * be added to it by queryExpression.
     */
    public F.Either<MchCaseReqSum, com.talvofen.supports.lib.Error> count(TradeSettleCashForm form){
        F.Either<MchCaseReqSum, com.talvofen.supports.lib.Error> rest;
        try {
            String sql = "SELECT COUNT(1) AS totalCount, SUM(cash_total_fee) AS ntTotalFee FROM trade_settle_cash";
            RawSql caseReqRawSql = RawSqlBuilder.parse(sql).create();
            Query<MchCaseReqSum> query = Ebean.find(MchCaseReqSum.class);
            query.setRawSql(caseReqRawSql);
            queryExpression(query, form);
            // The aggregate yields a single row, so findUnique fits here.
            MchCaseReqSum count = query.findUnique();
            if(count.getTotalFee() != null){
                // The derived fee is totalFee minus refundFee, ntTotalFee and thiProcsFee, e.g.
                // 100 - 10 - 80 - 2 = 8. The guard checks totalFee only, so the other three must
                // be non-null whenever totalFee is set, or the exception ends in
                // REMIT_DETAIL_COUNT_ERROR.
                count.setNtProcsFee(count.getTotalFee().subtract(count.getRefundFee()).subtract(count.getNtTotalFee()).subtract(count.getThiProcsFee()));
            }
            rest = F.Either.Left(count);
        } catch (Exception e) {
            logger.error("PaymentCheckTradeCashService统计数据异常",e);
            rest = F.Either.Right(FailCoding.REMIT_DETAIL_COUNT_ERROR);
        }
        return rest;
    }


    /**
     * Same aggregation and derived fee as count, over trade_settle_md_cash.
     */
    public F.Either<MchCaseReqSum, com.talvofen.supports.lib.Error> searchTradeMdcount(TradeSettleCashForm form){
        F.Either<MchCaseReqSum, com.talvofen.supports.lib.Error> rest;
        try {
            String sql = "SELECT COUNT(1) AS totalCount, SUM(cash_total_fee) AS ntTotalFee FROM trade_settle_md_cash";
            RawSql caseReqRawSql = RawSqlBuilder.parse(sql).create();
            Query<MchCaseReqSum> query = Ebean.find(MchCaseReqSum.class);
            query.setRawSql(caseReqRawSql);
            queryExpression(query, form);
            MchCaseReqSum count = query.findUnique();
            if(count.getTotalFee() != null){
                count.setNtProcsFee(count.getTotalFee().subtract(count.getRefundFee()).subtract(count.getNtTotalFee()).subtract(count.getThiProcsFee()));
            }
            rest = F.Either.Left(count);
        } catch (Exception e) {
            logger.error("PaymentCheckTradeCashService统计数据异常",e);
            rest = F.Either.Right(FailCoding.REMIT_DETAIL_COUNT_ERROR);
        }
        return rest;
    }

    /**
     * Finds the BankOrg whose orgNo equals the form's agency code, loads every matching
     * TradeSettleCash row unpaged, then picks an exporter. A set actType chooses a private or
     * public exporter, a set cardType chooses an out-of-bank or in-bank one, and otherwise the
     * choice follows the classes the organization has configured. The organization lookup and row
     * query run outside the try, so their exceptions reach the caller instead of becoming an
     * Either error.
     */
    public F.Either<File, com.talvofen.supports.lib.Error> export(TradeSettleCashForm form){
        String organNo = form.getAgencyCode();
        BankOrg bankOrg = Ebean.find(BankOrg.class).where().eq("orgNo",organNo).findUnique();
        if(null == bankOrg){
            return F.Either.Right(FailCoding.REMIT_DETAIL_ORGAN_NOT_EXIST);
        }
        Query<TradeSettleCash> query = Ebean.find(TradeSettleCash.class);
        queryExpression(query,form);
        List<TradeSettleCash> list = query.findList();
        if(list.isEmpty()){
            return F.Either.Right(FailCoding.REMIT_EXPORT_DATA_ERROR);
        }
        try{
            File f = null;
            // Both the actType path and level 2 format form.getCreateTime(). A null create time
            // throws there and ends as REMIT_DETAIL_EXPORT_ERROR.
            if(StringUtils.isNotBlank(form.getActType())){
                //用来导出日期的一个格式
                String data = new SimpleDateFormat("yyyyMMdd").format(form.getCreateTime());
                //用来明文备注上传批次号
                String settleNo = "";
                //生成6位随机数
                for(int i=0;i<6;i++){
                    // Appends one digit 0-9 per pass, e.g. "047319". It is built as a string, so
                    // leading zeros stay. Nothing checks it against earlier batch numbers.
                    settleNo += String.valueOf((int)(Math.random()*10));
                }
                ICashExport obj;
                switch (form.getActType()){
                    case "0":
                        if(StringUtils.isNotBlank(bankOrg.getExpPriCls())){
                            // The class name comes from the BankOrg row and is created through its
                            // no-argument constructor. A class that is missing, lacks that
                            // constructor or does not implement ICashExport throws, and the outer
                            // catch returns REMIT_DETAIL_EXPORT_ERROR.
                            obj = (ICashExport) Class.forName(bankOrg.getExpPriCls()).newInstance();
                        }else{
                            return F.Either.Right(FailCoding.CASH_EXPORT_CONFIG_NOT_EXIST);
                        }
                        break;
                    case "1":
                        if(StringUtils.isNotBlank(bankOrg.getExpPubCls())){
                            obj = (ICashExport) Class.forName(bankOrg.getExpPubCls()).newInstance();
                        }else{
                            return F.Either.Right(FailCoding.CASH_EXPORT_CONFIG_NOT_EXIST);
                        }
                        break;
                    default:
                        return F.Either.Right(FailCoding.CASH_EXPORT_TYPE_NOT_EXIST);
                }
                // The private and public exporters take the yyyyMMdd date and the six-digit
                // number. The in-bank and out-of-bank ones below take a file name and the
                // operator's real name.
                f = obj.export2(data, settleNo, list);
            }else{
                if(form.getCardType() != null){
                    ICashExport obj;
                    String name;
                    // Card type 0 selects the out-of-bank class (expOutCls) and 1 the in-bank
                    // class (expCls), matching the report-name suffixes. Any other value returns
                    // CASH_EXPORT_TYPE_NOT_EXIST.
                    switch (form.getCardType()){
                        case 0:
                            if(StringUtils.isNotBlank(bankOrg.getExpOutCls())){
                                obj = (ICashExport) Class.forName(bankOrg.getExpOutCls()).newInstance();
                                // File name is MchSubnameExport.getFileName with the report
                                // suffix, plus ".xls".
                                name = MchSubnameExport.getFileName("-行外结算报表") + ".xls";
                            } else {
                                return F.Either.Right(FailCoding.CASH_EXPORT_CONFIG_NOT_EXIST);
                            }
                            break;
                        case 1:
                            if(StringUtils.isNotBlank(bankOrg.getExpCls())){
                                obj = (ICashExport) Class.forName(bankOrg.getExpCls()).newInstance();
                                name = MchSubnameExport.getFileName("-行内结算报表") + ".xls";
                            }else{
                                return F.Either.Right(FailCoding.CASH_EXPORT_CONFIG_NOT_EXIST);
                            }
                            break;
                        default:
                            return F.Either.Right(FailCoding.CASH_EXPORT_TYPE_NOT_EXIST);
                    }
                    f = obj.export2(name, list, form.getRealName());
                }else{
                    //0:未配置导出类;1:配置了行内/行外导出,但没有对公/对私导出;2:配置了对公/对私导出
                    int level = 0;
                    // The second check runs after the first and overwrites it, so an organization
                    // with both kinds set lands on level 2. For example, expCls plus expPubCls
                    // gives level 2, not 1.
                    if(StringUtils.isNotBlank(bankOrg.getExpCls()) || StringUtils.isNotBlank(bankOrg.getExpOutCls())){
                        level = 1;
                    }
                    if(StringUtils.isNotBlank(bankOrg.getExpPubCls()) || StringUtils.isNotBlank(bankOrg.getExpPriCls())){
                        level = 2;
                    }
                    switch (level){
                        case 0:
                            // With no exporter configured, the built-in CheckTradeCashExport
                            // writes the file and gets only the row list.
                            f = CheckTradeCashExport.export(list);
                            break;
                        case 1:
                        {
                            ICashExport obj;
                            String name;
                            // The out-of-bank class is used only when it alone is set. When both
                            // are set, the in-bank class wins.
                            if (StringUtils.isNotBlank(bankOrg.getExpOutCls()) && StringUtils.isBlank(bankOrg.getExpCls())) {
                                obj = (ICashExport) Class.forName(bankOrg.getExpOutCls()).newInstance();
                                name = MchSubnameExport.getFileName("-行外结算报表") + ".xls";
                            } else {
                                obj = (ICashExport) Class.forName(bankOrg.getExpCls()).newInstance();
                                name = MchSubnameExport.getFileName("-行内结算报表") + ".xls";
                            }
                            f = obj.export2(name, list, form.getRealName());
                        }
                        break;
                        case 2:
                        {
                            String data = new SimpleDateFormat("yyyyMMdd").format(form.getCreateTime());
                            //用来明文备注上传批次号
                            String settleNo = "";
                            //生成6位随机数
                            for(int i=0;i<6;i++){
                                settleNo += String.valueOf((int)(Math.random()*10));
                            }
                            ICashExport obj;
                            // The private class is used only when it alone is set. When both are
                            // set, the public class wins.
                            if (StringUtils.isNotBlank(bankOrg.getExpPriCls()) && StringUtils.isBlank(bankOrg.getExpPubCls())) {
                                obj = (ICashExport) Class.forName(bankOrg.getExpPriCls()).newInstance();
                            } else {
                                obj = (ICashExport) Class.forName(bankOrg.getExpPubCls()).newInstance();
                            }
                            f = obj.export2(data, settleNo, list);
                        }
                        break;
                        default:
                            break;
                    }
                }
            }
            return F.Either.Left(f);
        }catch (Exception e){
            logger.error("PaymentCheckTradeCashService导出异常",e);
            return F.Either.Right(FailCoding.REMIT_DETAIL_EXPORT_ERROR);
        }
    }

    /**
     * Loads the record by form.getId() parsed as an Integer. A non-numeric id throws
     * NumberFormatException, and a missing row leaves cash null so the setter throws. Either way
     * the result is CASH_EDIT_IS_HUMAN_ERROR.
     */
    public F.Either<TradeSettleCash, com.talvofen.supports.lib.Error> editIsHuman(TradeSettleCashForm form){
        TradeSettleCash  cash;
        try {
            cash = Ebean.find(TradeSettleCash.class,Integer.valueOf(form.getId()));
            // The flag becomes true only for sync mode 1, so 0 or any other number stores false. A
            // null sync mode throws on unboxing and is caught.
            cash.setSyncMode(form.getSyncMode() == 1);
            cash.update();
            return F.Either.Left(cash);
        }catch (Exception e){
            logger.error("PaymentCheckTradeCashService:editIsHuman修改是否需要人工异常",e);
            return F.Either.Right(FailCoding.CASH_EDIT_IS_HUMAN_ERROR);
        }
    }

    /**
     * Writes the new sync status together with audit fields: the current time, the form's real
     * name as modifier, and the given cause. All are saved by one update call.
     */
    public F.Either<TradeSettleCash, com.talvofen.supports.lib.Error> editSyncStatus(TradeSettleCashForm form){
        TradeSettleCash cash;
        try {
            cash = Ebean.find(TradeSettleCash.class,Integer.valueOf(form.getId()));
            cash.setModifyTime(new Date());
            cash.setModifier(form.getRealName());
            cash.setModifyCause(form.getModifyCause());
            cash.setSyncStatus(form.getSyncStatus());
            cash.update();
            return F.Either.Left(cash);
        }catch (Exception e){
            logger.error("PaymentCheckTradeCashService:editSyncStatus修改結算狀態异常",e);
            return F.Either.Right(FailCoding.CASH_EDIT_SYNC_STATUS_ERROR);
        }
    }
    /**
     * Lists TradeSettleBatch rows filtered by settle number, agency code and the whole day of
     * createTime, each only when present, newest first. Each row becomes a map through a JSON
     * round trip. A failure returns CHAN_DAY_SETTLE_ERROR instead of a partial list.
     */
    public F.Either<List<Map<String,Object>>,com.talvofen.supports.lib.Error> listSettleBatch(TradeSettleCashForm form){
        List<Map<String,Object>> rest = Lists.newArrayList();
        try {
            ExpressionList<TradeSettleBatch> expr = Ebean.find(TradeSettleBatch.class).where();
            if(form.getSettleNo() != null){
                expr.eq("settleNo",form.getSettleNo());
            }
            if(StringUtils.isNotBlank(form.getAgencyCode())){
                expr.eq("agencyCode",form.getAgencyCode());
            }
            if(null != form.getCreateTime()){
                Date startDate = DateTools.dayStartTime(form.getCreateTime());
                Date endDate = DateTools.dayEndTime(form.getCreateTime());
                expr.between("createTime",startDate,endDate);
            }
            expr.orderBy("createTime desc");
            List<TradeSettleBatch> settleBatches = expr.findList();
            Map<String,Object> map;
            for(TradeSettleBatch tradeSettleBatch : settleBatches){
                map = Json.fromJson(Json.toJson(tradeSettleBatch),Map.class);
                // Overwrites the JSON value with its text form through string concatenation, e.g.
                // 1234 becomes "1234" and a null settle number becomes "null".
                map.put("settleNo",tradeSettleBatch.getSettleNo() + "");
                // Every entry gets an empty cashCondition key, whatever the batch holds.
                map.put("cashCondition","");
                rest.add(map);
            }
        }catch (Exception e){
            logger.error("PaymentCheckTradeChanService获取批次打款信息异常：",e);
            return F.Either.Right(FailCoding.CHAN_DAY_SETTLE_ERROR);
        }
        return F.Either.Left(rest);
    }
    /**
     * Adds the form's filters to the query's where clause using raw column names, so one method
     * can serve both cash entities and the raw aggregate SQL. Each condition is added only when
     * its form field is set, and all are ANDed. The spec_no ascending order is appended on every
     * call.
     */
    public void queryExpression(Query<?> query, TradeSettleCashForm form) {
        ExpressionList<?> expr = query.where();
        if(null != form.getCreateTime()){
            //打款详情需要根据结算日期去查
            Date beginDate = DateTools.dayStartTime(form.getCreateTime());
            Date endDate = DateTools.dayEndTime(form.getCreateTime());
            expr.between("create_time",beginDate,endDate);
        }
        if (null != form.getSettleNo()) {
            expr.raw("settle_no = ?", form.getSettleNo());
        }
        // Users of the CLOUD role skip the agency filter and see every agency's records. Other
        // roles are limited to the given agency code, but only when one is supplied.
        if(form.getRoleType() != Enums.RoleType.CLOUD.val() && StringUtils.isNotBlank(form.getAgencyCode())){
            expr.raw("agency_code = ?", form.getAgencyCode());
        }
        if(StringUtils.isNotBlank(form.getAlly())){
            expr.raw("ally = ?", form.getAlly());
        }
        if (StringUtils.isNotBlank(form.getAllyName())) {
            expr.raw("payer_card_name = ?", form.getAllyName());
        }
        if (StringUtils.isNotBlank(form.getSpecNo())) {
            expr.raw("spec_no = ?", form.getSpecNo());
        }
        if(StringUtils.isNotBlank(form.getActType())){
            expr.raw("act_type = ?", form.getActType());
        }
        if(null != form.getCardType()){
            expr.raw("card_type = '"+form.getCardType()+"'");
        }
        if(null != form.getSyncStatus()){
            expr.raw("sync_status = '"+form.getSyncStatus()+"'");
        }
        if(null != form.getSyncMode()){
            expr.raw("sync_mode = '"+form.getSyncMode()+"'");
        }
        if(null != form.getFinalState()){
            expr.raw(" final_state = "+form.getFinalState()+"");
        }
        // The range applies only when both ends are given, from the start of the begin day through
        // the end of the end day. It is ANDed with the single-day createTime filter if that is
        // also set.
        if(null != form.getBeginDate() && null != form.getEndDate()){
            Date beginDate = DateTools.dayStartTime(form.getBeginDate());
            Date endDate = DateTools.dayEndTime(form.getEndDate());
            expr.between("create_time",beginDate,endDate);
        }
        expr.order("spec_no asc");
    }
}
