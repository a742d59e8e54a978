/*
 * Drives batch cash settlement sync through per-bank adapters and lets operators edit single
 * TradeSettleCash records. invokeSync gets pending records from getListByExpr, grouped by partner
 * into batches of at most 50. It marks each batch in-sync inside its own transaction and hands it
 * to the bank's ICashSyncService. invokeQuery later walks the tasks with status 1, asks the
 * adapter for per-row results and maps bank status codes onto each record's syncStatus. Both go
 * through invokeByPreProc, which resolves the adapter bean from the bank's BankOrg row and turns
 * thrown errors into failure codes; results use Left(Error.OK) for success and Right for an error.
 */
package com.talvofen.service.settlement;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.SqlRow;
import com.avaje.ebean.Transaction;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.core.Boot;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.ThirdPartyCompanion;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.domain.recon.TradeSettleCashTask;
import com.talvofen.domain.settlement.Dlothdet;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.F.Either;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CashSyncService {
    private Logger logger = LoggerFactory.getLogger(CashSyncService.class);
    /**
     * Parses createdAt as a plain day in getListByExpr; this one instance field is reused by every
     * call on the service.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Reads "id", "syncStatus", "modifydBy" and "modifydMsg" from the map. A missing or
     * non-numeric id or status, or an id with no row (find then returns null and the setter
     * throws), all end in the catch and yield Right(INTERNAL_SERVER_ERROR).
     */
    public F.Either<Error, Error> modifySettleStatus(Map<String, String> reqD) {

        try {
            Integer id = Integer.valueOf(reqD.get("id"));
            TradeSettleCash paymentCheckTradeCash = Ebean.find(TradeSettleCash.class, id);
            paymentCheckTradeCash.setSyncStatus(Integer.valueOf(reqD.get("syncStatus")));
            paymentCheckTradeCash.setModifier(reqD.get("modifydBy"));
            paymentCheckTradeCash.setModifyCause(reqD.get("modifydMsg"));
            paymentCheckTradeCash.update();
            return Either.Left(Error.OK);
        } catch (Exception ex) {
            logger.error("", ex);
            return Either.Right(Error.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Boolean.valueOf gives true only for a case-insensitive "true", so a missing isHuman key sets
     * syncMode to false. getListByExpr filters on syncMode 0, so this setting decides whether the
     * record is picked for automatic batches.
     */
    public F.Either<Error, Error> modifyIsHuman(Map<String, String> reqD) {

        try {
            Integer id = Integer.valueOf(reqD.get("id"));
            TradeSettleCash paymentCheckTradeCash = Ebean.find(TradeSettleCash.class, id);
            paymentCheckTradeCash.setSyncMode(Boolean.valueOf(reqD.get("isHuman")));
            paymentCheckTradeCash.update();
            return Either.Left(Error.OK);
        } catch (Exception ex) {
            logger.error("", ex);
            return Either.Right(Error.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Looks up the BankOrg by the map's "bankNo" and requires exactly one match; zero or several
     * give NOT_FOUND. It then fetches the Spring bean named "cashsyncservice." plus the org's cash
     * sync service name, so a value "x" resolves bean "cashsyncservice.x". A failed lookup is
     * logged, leaves the adapter null and returns CASH_BATCH_SYNC_BEAN_ERR.
     */
    public F.Either<Error, Error> invokeByPreProc(Map<String, String> reqD,
                                                  final F.Function2<ICashSyncService, Map<String, String>, F.Either<Error, Error>> func) {
        ICashSyncService cashSyncService = null;
        String organNo = reqD.get("bankNo");

        List<BankOrg> payBankOrgan = Ebean.find(BankOrg.class).where().eq("orgNo", organNo).findList();
        if (payBankOrgan.size() != 1) {
            logger.error("实体数量不为１");
            return Either.Right(Error.NOT_FOUND);
        }

        try {
            String beanName = "cashsyncservice." + payBankOrgan.get(0).getCashSyncSrv();
            cashSyncService = (ICashSyncService) Boot.Springs.getBean(beanName);
        } catch (Exception ex) {
            logger.error("", ex);
        }

        if (cashSyncService == null) {
            return Either.Right(FailCoding.CASH_BATCH_SYNC_BEAN_ERR);
        }

        try {
            // Anything func throws, checked or unchecked, is logged and becomes
            // CASH_BATCH_SYNC_COMMON_ERR.
            return func.apply(cashSyncService, reqD);
        } catch (Throwable throwable) {
            logger.error("", throwable);
            return Either.Right(FailCoding.CASH_BATCH_SYNC_COMMON_ERR);
        }
    }

    public F.Either<Error, Error> invokeSync(final Map<String, String> reqDX) {
        // reqDX and reqD are the same map, because invokeByPreProc passes its argument straight to
        // func.
        return invokeByPreProc(reqDX, new F.Function2<ICashSyncService, Map<String, String> /* reqData */, F.Either<Error, Error>>() {
            @Override
            public F.Either<Error, Error> apply(final ICashSyncService cashSyncService,
                                                final Map<String, String> reqD) throws Throwable {

                String bankNo = reqDX.get("bankNo");
                // createdAt is required on this path; a yyyy-MM-dd value loses its dashes and
                // becomes yyyyMMdd for the task. A missing key throws here and surfaces as
                // CASH_BATCH_SYNC_COMMON_ERR.
                String createAt = reqDX.get("createdAt").replaceAll("-", "");

                List<List<TradeSettleCash>> records = getListByExpr(reqD);
                // No batches at all, because no partner has a payment account or no record
                // matches, is reported as CASH_BATCH_SYNC_NOENTITY before any task is created.
                if (records.isEmpty()) {
                    return Either.Right(FailCoding.CASH_BATCH_SYNC_NOENTITY);
                }

                // success can only drop to false. failMessage collects a tab-separated
                // "ally:message" entry for every batch the bank rejects, and later batches still
                // run.
                Boolean success = true;
                String failMessage = "";
                for(List<TradeSettleCash> record : records) {
                    // record level loop

                    String floatNum = String.valueOf(System.currentTimeMillis());
                    // Each batch gets its own task and a batch id, floatNum, taken from the
                    // millisecond clock. The id is also written into the shared map so reqSync
                    // sees it.
                    TradeSettleCashTask task = new TradeSettleCashTask();
                    task.initSave(bankNo, floatNum, createAt);
                    reqD.put("floatNum", floatNum);
                    // The status change and the bank call share one transaction. Records are set
                    // to syncStatus 1 with retryTimes increased by one, and a rejected batch is
                    // rolled back so it keeps its old status and stays eligible for the next run.
                    Transaction transaction = Ebean.beginTransaction();
                    try {
                        // 更新为同步中状态并累加重试次数，提交失败时回滚
                        for (TradeSettleCash single : record) {
                            single.setSyncStatus(1);
                            single.setRetryTimes(single.getRetryTimes() + 1);
                        }
                        Ebean.updateAll(record);
                        task.startTask();

                        F.Either<Error, JsonNode> resp = cashSyncService.reqSync(reqD, record);

                        // For reqSync a defined Left is the failure side, the reverse of the
                        // convention this class uses for its own results.
                        if (resp.left.isDefined()) {
                            failMessage += record.get(0).getAlly() + ":" + resp.left.get().message + "\t";
                            success = success & false;
                            transaction.rollback();
                        } else {
                            transaction.commit();
                        }
                    } finally {
                        // end() rolls back work that was not committed, so an exception from
                        // reqSync also undoes the status update before it reaches invokeByPreProc.
                        transaction.end();
                    }
                }

                if (success) {
                    return Either.Left(Error.OK);
                }
                // One rejected batch makes the whole call fail with code 555 and the collected
                // messages, even when other batches were committed.
                return Either.Right(new Error(555, failMessage));
            }
        });
    }

    /**
     * Each task's bank number and preNo are copied into reqD as bankNo and floatNum, overwriting
     * earlier values. reqD must therefore be mutable, and it ends up holding the last task's keys.
     */
    public void invokeQuery(Map<String, String> reqD) {
        List<TradeSettleCashTask> payCheckTradeCashTasks = Ebean.find(TradeSettleCashTask.class)
                .where().eq("status", 1).findList();

        // single no loop
        for (TradeSettleCashTask singleTask : payCheckTradeCashTasks) {
            String bankNo = singleTask.getBankNo();
            String floatNum = singleTask.getPreNo();
            Map<String, String> map = ImmutableMap.of("bankNo", bankNo,"floatNum", floatNum);
            reqD.putAll(map);

            F.Either<Error, Error> jsonNode = invokeByPreProc(reqD, new F.Function2<ICashSyncService, Map<String, String> /* reqD */, F.Either<Error, Error> /* errOrTrue */>() {
                @Override
                public F.Either<Error, Error> apply(final ICashSyncService cashSyncService, final Map<String, String> reqD) {

                    F.Either<Error, List<Dlothdet.Row>> resp = cashSyncService.querySync(reqD);

                    // A failed query returns Right and leaves the task at status 1, so the next
                    // poll tries it again.
                    if (resp.left.isDefined()){
                        return Either.Right(resp.left.get());
                    }

                    List<Dlothdet.Row> rows = resp.right.get();
                    Boolean canStop = true;

                    // Row level loop
                    for(Dlothdet.Row row : rows) {
                        // seqNo is read as "<id>_<retry>", matching how DataBuilder builds it, so
                        // "123_2" gives id 123. A seqNo without "_" makes substring throw, which
                        // ends this task with CASH_BATCH_SYNC_COMMON_ERR while rows already
                        // updated stay updated.
                        Integer id = Integer.valueOf(row.seqNo.substring(0, row.seqNo.indexOf("_")));
                        logger.info("id: {}, statusText: {}", id, row.statusText);
                        TradeSettleCash payCheckTradeCash = Ebean.find(TradeSettleCash.class, id);
                        // 更新单个现金记录处理状态
                        if ("00".equals(row.status)) {
                            // Bank status "00" maps to syncStatus 2, "01" to 3 and "99" to 4. Any
                            // other code leaves the record untouched and keeps the task open.
                            // getListByExpr selects statuses 0, 3 and 4, so "01" and "99" records
                            // are sent again by the next invokeSync.
                            payCheckTradeCash.setSyncStatus(2);
                            payCheckTradeCash.update();
                        }else if("01".equals(row.status)){
                            payCheckTradeCash.setSyncStatus(3);
                            payCheckTradeCash.update();
                        }else if("99".equals(row.status)){
                            payCheckTradeCash.setSyncStatus(4);
                            payCheckTradeCash.update();
                        }else {
                            canStop = false;
                        }


                    }


                    // The task is closed only when every returned row had one of the three final
                    // codes; an empty row list also closes it.
                    if (canStop) {
                        singleTask.finalTask();
                    }

                    return Either.Left(Error.OK);
                }
            });

            // Only the per-task outcome is logged; nothing is returned to the caller.
            logger.info(String.valueOf(jsonNode));
        }
    }

    /**
     * 按银行号查询待同步记录，按付款方（付款账号）分组，
     * 同一账号下的记录按最多50笔切分成批次
     */
    public List<List<TradeSettleCash>> getListByExpr(Map<String, String> reqD) throws Exception {
        String bankNo;
        bankNo = reqD.get("bankNo");
        // Without bankNo the method returns null, not an empty list.
        if (bankNo == null) {
            return null;
        }

        // Partners are taken from every row for this bank regardless of status or date. A partner
        // with no ThirdPartyCompanion row is logged and skipped, so its records are never batched.
        // findUnique throws if a partner has several companion rows, which aborts the whole
        // method.
        List<SqlRow> srs = Ebean.createSqlQuery("select ally partner from trade_settle_cash where agency_code=:bankNo group by ally")
            .setParameter("bankNo", bankNo).findList();
        Map<String, String> partners = Maps.newHashMap();
        for (SqlRow sr : srs) {
            String partner = sr.getString("partner");
            // 查询付款账号
            ThirdPartyCompanion payThridPartner = Ebean.find(ThirdPartyCompanion.class)
                .where().eq("companion", partner).findUnique();
            if (payThridPartner == null) {
                logger.error("未能查找到{}对应的付款帐号信息", partner);
                continue;
            }
            partners.put(partner, payThridPartner.getPayAccountCardno());
        }

        List<List<TradeSettleCash>> records = Lists.newArrayList();
        for(Map.Entry<String, String> entry : partners.entrySet()) { // partner、 acctno loop
            // 设置查询表达式
            ExpressionList<TradeSettleCash> where = Ebean.find(TradeSettleCash.class)
                .where().eq("agencyCode", bankNo);
            // Both date bounds are exclusive: after the parsed midnight and before
            // Libs.dateOfDayEnd of that day.
            if (StringUtils.isNotBlank(reqD.get("createdAt"))) {
                String date = reqD.get("createdAt");

                Date startDate = sdf.parse(date);
                Date endDate = Libs.dateOfDayEnd(startDate);
                where.gt("createTime", startDate).lt("createTime", endDate);
            }
            if (StringUtils.isNotBlank(reqD.get("accountType"))) {
                where.eq("actType", reqD.get("accountType"));
            }
            if (StringUtils.isNotBlank(reqD.get("groupno"))) {
                where.eq("groupno", reqD.get("groupno"));
            }
            if (StringUtils.isNotBlank(reqD.get("partner"))) {
                where.eq("ally", reqD.get("partner"));
            }
            if (StringUtils.isNotBlank(reqD.get("cardType"))) {
                where.eq("cardType", reqD.get("cardType"));
            }
            where.ne("cashTotalFee", "0.00");
            where.in("syncStatus", 0, 3, 4);
            where.eq("syncMode", 0);
            where.eq("ally", entry.getKey());
            // Besides the optional filters, only rows for the current partner with a non-zero
            // amount, syncStatus 0, 3 or 4 and syncMode 0 are selected.
            List<TradeSettleCash> list4 = where.findList();
            if(!list4.isEmpty()) {
                Integer batchSize = 0;
                List<TradeSettleCash> patch = Lists.newArrayList();
                for(TradeSettleCash single : list4) { // paycheck loop
                    // The partner's pay account number is set on each entity here; DataBuilder
                    // reads it from the first record of a batch.
                    single.setPayAccountNo(entry.getValue());
                    patch.add(single);
                    // 每隔50个记录切分成一个批次，如不足50笔，也单独成为一个批次
                    batchSize = batchSize + 1;
                    // Batches are cut at 50, so 120 records for one partner give batches of 50, 50
                    // and 20; a batch never mixes partners.
                    if (batchSize == 50) {
                        records.add(patch);
                        patch = Lists.newArrayList();
                        batchSize = 0;
                    }
                } // paycheck loop
                // Adds the final partial batch. When the count is an exact multiple of 50,
                // batchSize is already 0 and no empty batch is added.
                if (batchSize != 0) {
                    records.add(patch);
                }
            }
        } // partner、 acctno loop

        return records;
    }
}
