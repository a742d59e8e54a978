package com.talvofen.service.recon.engine;

import com.avaje.ebean.Ebean;
import com.google.common.collect.Lists;
import com.talvofen.commons.CUtil;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.settle.ReconBean;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.domain.bill.ThridPartyBill;
import com.talvofen.domain.bill.ThridPartyBillRecord;
import com.talvofen.domain.order.OrderInfo;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.TransType;
import com.talvofen.domain.refund.RefundInfo;
import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.service.bill.AsynBillService;
import com.talvofen.service.bill.ThirdBillService;
import com.talvofen.service.recon.ReconContext;
import com.talvofen.service.recon.ReconMchCenter;
import com.talvofen.service.recon.flow.DealRowFlow;
import com.talvofen.service.recon.flow.ListFlow;
import com.talvofen.service.recon.flow.MchFlow;
import com.talvofen.service.recon.flow.OverviewFlow;
import com.talvofen.service.recon.flow.SpecMchFlow;
import com.talvofen.service.recon.handle.CriterionReconHandle;
import com.talvofen.service.recon.handle.CriterionRowHandler;
import com.talvofen.service.recon.iterator.OrderPageIterator;
import com.talvofen.service.recon.iterator.RefundPageIterator;
import com.talvofen.service.recon.ldb.EmptyManager;
import com.talvofen.service.recon.ldb.LiveDBManager;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.OptimisticLockException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Service;

@Service("cashreq.recon.critBillReconEngine")
public class CritBillReconEngine implements BillReconEngine {

    private static final Logger LOGGER = LoggerFactory.getLogger(CritBillReconEngine.class);
    @Autowired
    private ReconMchCenter center;
    @Autowired
    private ThirdBillService reconService;


    @Autowired
    AsynBillService asynBillService;

    /**
     * Bill record id: the day as eight digits, '&', then the trimmed partner. A null partner gives
     * an id ending in '&'. checkSche looks the record up by this id. A new SimpleDateFormat is
     * made per call because instances are not thread-safe.
     */
    public static String genId(Date calDate, String partner) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String id = sdf.format(calDate).replace("-", "") + "&" + StringUtils.trimToEmpty(partner);
        return id;
    }

    /**
     * Reconciliation to verify the task
     */
    private com.talvofen.supports.lib.Error validScheEnv(TradeSettleSche sche) {
        return null;
    }

    /**
     * Reconciliation to verify the task
     */

    protected com.talvofen.supports.lib.Error checkSche(TradeSettleSche sche, ReconContext ctx) {
        //Check task status
        if (sche.getTreatState() != null && sche.getTreatState() == 1) {
            // State 1 means a run holds the task and state 4 means it already succeeded; both stop
            // a new run. A null result from this method means the task may run.
            return FailCoding.RECON_IS_RUNNING;
        }
        if (sche.getTreatState() != null && sche.getTreatState() == 4) {
            return FailCoding.RECON_SUCCESSED;
        }
        // Local-bill tasks skip every third-party bill check.
        if (sche.isLocalBill())
            return validScheEnv(sche);

        ThridPartyBillRecord billRecord = Ebean.find(ThridPartyBillRecord.class).where().eq("id", genId(sche.getReconDay(), sche.getAlly())).findUnique();
        if (billRecord != null) {
            //No downloaded bills, can not make a match
            if (billRecord.getDownState() == 0) {
                return FailCoding.RECON_THRID_BILL_DOWN_FAIL.after(" ,ERROR:" + billRecord.getErrMsg());
            }
            //Bill file or mapping file path is missing
            if (StringUtils.isBlank(billRecord.getSavePath()) || StringUtils.isBlank(billRecord.getParsePath())) {
                return FailCoding.RECON_THRID_BILL_DOWN_FAIL.after(" ,ERROR:" + billRecord.getErrMsg());
            }
            if (StringUtils.isNotBlank(billRecord.getParsePath()) && !sche.isLocalBill()) {
                // Check if a mapping file is generated
                File dbFile = reconService.findReconMapFile(sche.getReconDay(), billRecord.getParsePath());
                if (!dbFile.exists()) {
                    ThridPartyBill thridBill = Ebean.find(ThridPartyBill.class).where().eq("companion", sche.getAlly()).findUnique();
                    if (thridBill == null) {
                        // If no bill definition exists for the ally, the check passes without
                        // setting reconMapPath.
                        return validScheEnv(sche);
                    }
                    //Parse the downloaded bill file into a mapping file
                    File billFile = reconService.findReconFile(sche.getReconDay(), billRecord.getSavePath());
                    F.Either<File, com.talvofen.supports.lib.Error> billMapFile = asynBillService.analyze(thridBill, billFile, sche.getReconDay());
                    if (billMapFile.right.isDefined()) return billMapFile.right.get();
                    // Only the file name is stored, not its full path. createMapDBFile passes it
                    // back to findReconMapFile together with the recon day.
                    sche.setReconMapPath(billMapFile.left.get().getName());
                    sche.setReconPath(billRecord.getSavePath());
                    // Persisted because asynimplement reloads the task by scheNo after this check.
                    sche.update();
                } else {
                    //Mapping file already exists, use it
                    sche.setReconMapPath(billRecord.getParsePath());
                    sche.setReconPath(billRecord.getSavePath());
                    sche.update();
                }
            }
            return validScheEnv(sche);
        } else {
            ThridPartyBill thridBill = Ebean.find(ThridPartyBill.class).where().eq("companion", sche.getAlly()).findUnique();
            // With no bill record, the check fails only when a bill definition exists with a
            // billType other than 0. Otherwise the task is switched to reconType 1 and saved.
            if (thridBill != null && thridBill.getBillType() != 0)
                return FailCoding.RECON_THRID_BILL_DOWN_FAIL;
            sche.setReconType(1);
            sche.update();
        }

        return validScheEnv(sche);
    }

    protected CriterionRowHandler buildCritRowHandler(final TradeSettleSche task, final ReconContext context) throws IOException {
        return new CriterionReconHandle(task, context,
                new ListFlow(Lists.<DealRowFlow>newArrayList(
                        new MchFlow(),
                        new SpecMchFlow(),
                        new OverviewFlow()
                )));
    }

    @Override
    public F.Either<Boolean, com.talvofen.supports.lib.Error> build(Date reconDate) {
        // A null date means yesterday.
        reconDate =null==reconDate? DateUtils.addDays(CUtil.dateNow(), -1):reconDate;
        List<TransType> tradeTypes = Ebean.find(TransType.class).where().isNotNull("companion").findList();
        // One task per companion. The query excludes rows with a null companion, which groupingBy
        // would reject as a null key.
        Map<String, List<TransType>> gTradeTypes = tradeTypes.parallelStream().collect(Collectors.groupingBy(TransType::getCompanion));
        Date finalReconDate = reconDate;
        List<TradeSettleSche> tasks = gTradeTypes.keySet().parallelStream().map(treamTradeSettleSche(gTradeTypes, finalReconDate)).filter(item -> null != item).collect(Collectors.toList());
        // saveAll is skipped when no task was built.
        if (tasks.size() > 0) Ebean.saveAll(tasks);
        return F.Either.Left(true);
    }

    @NotNull
    private Function<String, TradeSettleSche> treamTradeSettleSche(final Map<String, List<TransType>> gTradeTypes, Date finalReconDate) {
        return companion -> {
            // Bank, trans id and rate all come from the first type of the group.
            Optional<TransType> one = gTradeTypes.get(companion).stream().findFirst();
            if (!one.isPresent()) return null;
            TradeSettleSche task = createSche(finalReconDate, one.get());
            // Replaces the single center id set by createSche with all centers of the companion,
            // comma-joined in list order; centers 3 and 5 give "3,5". The parallel reduce keeps
            // encounter order because concatenation is associative.
            task.setCenterIds(gTradeTypes.get(companion)
                            .parallelStream().map(type -> String.valueOf(type.getCenterId()))
                            .reduce((left, right) -> left.concat(",").concat(right)).get()
            );
            return task;
        };
    }

    private TradeSettleSche createSche(Date reconDay, TransType trade) {
        TradeSettleSche task = new TradeSettleSche();
        // Task number: the day digits, '-', then the trimmed companion. Grouping uses the
        // companion untrimmed.
        String taskNo = CUtil.dateOnly(reconDay).replaceAll("-", "") + "-" + StringUtils.trim(trade.getCompanion());

        task.setScheNo(taskNo);
        task.setReconDay(reconDay);
        task.setAlly(StringUtils.trim(trade.getCompanion()));
        task.setCenterIds(trade.getCenterId() + "");
        task.setRefundType(1);
        task.setAgencyCode(trade.getBankNo());
        task.setTransType(trade.getTransId());
        DefrCenter center = Ebean.find(DefrCenter.class).where().eq("id", trade.getCenterId()).findUnique();
        if (center != null && center.getSettleRate() != null) {
            // Same thousandths scale as ReconContext.RATE_REF.
            BigDecimal baseRate = center.getSettleRate().divide(BigDecimal.valueOf(1000.0));
            task.setBasicRate(baseRate.doubleValue());
            task.setFeeRuleType(center.getFeeRuleType());
            // reconType is set to 0 only when the center has a settle rate.
            task.setReconType(0);
        } else {
            task.setBasicRate(0.0);
            task.setFeeRuleType(0);
        }
        task.setCreateTime(new Date());
        return task;
    }

    public <T> Future<T> wap(T o) {
        // Wraps a value that is already computed in a completed Future.
        return new AsyncResult(o);
    }

    /**
     * Iterator to create the order information table
     */
    protected Iterator<OrderInfo> createOrderRowIterator(final TradeSettleSche task) {
        return new OrderPageIterator(task);
    }

    /**
     * Iterator to create a refund information table
     */
    protected Iterator<RefundInfo> createRefundRowIterator(final TradeSettleSche task) {
        return new RefundPageIterator(task);
    }

    @Override
    public F.Either<TradeSettleSche, com.talvofen.supports.lib.Error> implement(TradeSettleSche sche) {
        try {
            // All three failures map to RECON_IO_ERROR, so the caller cannot tell a 10-minute
            // timeout from any other failure.
            return asynimplement(sche).get(10, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            return F.Either.Right(FailCoding.RECON_IO_ERROR);
        } catch (ExecutionException e) {
            return F.Either.Right(FailCoding.RECON_IO_ERROR);
        } catch (TimeoutException e) {
            return F.Either.Right(FailCoding.RECON_IO_ERROR);
        }
    }

    @Override
    @Async
    public Future<F.Either<TradeSettleSche, com.talvofen.supports.lib.Error>> asynimplement(TradeSettleSche sche) {
        ReconContext context = new ReconContext(ReconUtil.getWorkDir(sche.getReconDay()), sche, center);

        com.talvofen.supports.lib.Error errrocode = checkSche(sche, context);
        if (errrocode != null) return wap(F.Either.Right(errrocode));

        //Reload the task after the bill check updated it
        sche = Ebean.find(TradeSettleSche.class).where().eq("scheNo", sche.getScheNo()).findUnique();
        // A fresh context over the reloaded task. This generates a new prcId, and that one becomes
        // treatId and the map copy's name.
        context = new ReconContext(ReconUtil.getWorkDir(sche.getReconDay()), sche, center);

        F.Either<LiveDBManager, com.talvofen.supports.lib.Error> billEither = createMapDBFile(context, sche.getReconMapPath());
        if (billEither.right.isDefined()) return wap(F.Either.Right(billEither.right.get()));
        LiveDBManager manager = billEither.left.get();
        CriterionRowHandler rowHandler = null;
        try {
            // The handler is built before the task is claimed, so an IOException leaves treatState
            // unchanged. Claiming writes treatId and state 1. An OptimisticLockException means the
            // row changed since the reload and is reported as already running. manager is closed
            // on both failures because it is not handed on.
            rowHandler = buildCritRowHandler(sche, context);
            sche.setTreatId(context.getPrcId());
            sche.setTreatState(1);
            sche.update();
        } catch (OptimisticLockException e) {
            manager.close();
            return wap(F.Either.Right(FailCoding.RECON_IS_RUNNING));
        } catch (IOException e) {
            manager.close();
            return wap(F.Either.Right(FailCoding.RECON_IO_ERROR));
        }
        // From here the row run owns the manager and closes it. The task is returned at once, not
        // the outcome of the row run.
        asynimplement(rowHandler, manager);
        return wap(F.Either.Left(sche));
    }

    @Async
    public Future<TradeSettleSche> asynimplement(final CriterionRowHandler criterionRowHandler, final LiveDBManager liveDBManager) {
        Exception ex = null;
        EngineAssistant assistant = new EngineAssistant();
        TradeSettleSche task = criterionRowHandler.getContext().getTask();
        String checkTime = ReconUtil.yyyMMdd(task.getReconDay());
        String jsonTask = Json.stringify(Json.toJson(task));
        try {
            Iterator<OrderInfo> rowIterator = createOrderRowIterator(task);
            Iterator<RefundInfo> refundRows = createRefundRowIterator(task);
            ReconBean totalInfo = null;
            // Totals come from the bill map. A missing or empty value passes null to startup.
            byte[] value = liveDBManager.get("TOTAL_TRADE_AMOUNT");
            if (value != null && value.length > 0) {
                totalInfo = ReconUtil.deserialize(value);
            }
            // Set before startup so handlers reach the bill map through the context.
            criterionRowHandler.getContext().setManager(liveDBManager);
            //Start Checking Program
            LOGGER.info("Recon process,No:{},Day:{},Progress:Start reconciliation program,Task:{}", task.getTreatId(), checkTime, jsonTask);
            criterionRowHandler.startup(totalInfo);
            LOGGER.info("Recon process,No:{},Day:{},Progress:Reconciliation procedure,Task:{}", task.getTreatId(), checkTime, jsonTask);
            // checked order
            LOGGER.info("Recon process,No:{},Day:{},Progress:Comparison of the order,Task:{}", task.getTreatId(), checkTime, jsonTask);
            // Orders first, then refunds and reversals, then contrastVestigial after both
            // iterators are done.
            assistant.contrastOrder(criterionRowHandler, rowIterator, liveDBManager);
            // Check refund reverse
            LOGGER.info("Recon process,No:{},Day:{},Progress:Comparison of the refund, reverse,Task:{}", task.getTreatId(), checkTime, jsonTask);
            assistant.contrastRefund(criterionRowHandler, refundRows, liveDBManager);

            assistant.contrastVestigial(criterionRowHandler, liveDBManager);
        } catch (Exception e) {
            ex = e;
            LOGGER.error(String.format("Recon process,No:%s,Day:%s,Msg:Recon error,Task:%s", task.getTreatId(), checkTime, jsonTask), e);
        } finally {
            LOGGER.info("Recon process,No:{},Day:{},Msg:End reconciliation,Recon result:{},Task:{}", task.getTreatId(), checkTime, ex == null, jsonTask);
            // shutdown receives null on success or the caught exception, and the manager is closed
            // either way.
            criterionRowHandler.shutdown(ex);
            liveDBManager.close();
        }
        boolean isSuccess = ex == null;
        // Import runs only after a clean run and after the manager is closed. Its result is not
        // checked, and the task is returned whether the run succeeded or not.
        if (isSuccess) this.submit(criterionRowHandler.getContext());
        return new AsyncResult(task);
    }


    private F.Either<LiveDBManager, com.talvofen.supports.lib.Error> createMapDBFile(ReconContext ctx, String path) {
        // Local-bill tasks get an EmptyManager and need no map file.
        if (ctx.getTask().isLocalBill()) {
            LiveDBManager dbManager = new EmptyManager();
            LOGGER.info("Recon process，No:{} ,Msg:Reconciliation with local data", ctx.getPrcId());
            return F.Either.Left(dbManager);
        }
        try {
            File dbFile = reconService.findReconMapFile(ctx.getTask().getReconDay(), ctx.getTask().getReconMapPath());
            if (!dbFile.exists()) return F.Either.Right(FailCoding.RECON_BILLMAP_NOTFIND);
            // Each run copies the map directory to its own TRADE_MAP_<prcId> in the work dir and
            // opens the copy, leaving the source map untouched.
            File destFile = new File(ctx.getWorkDir(), String.format("TRADE_MAP_%s", ctx.getPrcId()));
            FileUtils.copyDirectory(dbFile, destFile);
            LiveDBManager dbManager = new LiveDBManager(destFile);
            LOGGER.info("Recon process,No:{},Msg:Reconciliation with remote data,data: {}", ctx.getPrcId(), dbManager);
            return F.Either.Left(dbManager);
        } catch (Exception e) {
            // path is used only in this log line; the file opened comes from the task's
            // reconMapPath.
            LOGGER.error(String.format("Recon process,No:%s,Msg:Error opening leveldb billing file mapping,Path:%s", ctx.getPrcId(), path), e);
            return F.Either.Right(FailCoding.RECON_IO_ERROR);
        }
    }

    @Override
    public F.Either<Boolean, com.talvofen.supports.lib.Error> submit(TradeSettleSche sche) {
        return null;
    }

    @Override
    public F.Either<Boolean, com.talvofen.supports.lib.Error> submit(ReconContext ctx) {

        TradeSettleSche task = ctx.getTask();
        // treatId is set when asynimplement claims the task; without it nothing is imported.
        if (StringUtils.isEmpty(task.getTreatId()))
            return F.Either.Right(FailCoding.RECON_PID_MISS);
        String reconDay = ReconUtil.yyyMMdd(task.getReconDay());
        ReconDBEngine reconDBEngine = new CritDBEngine();
        LOGGER.info("Recon process，No:{},Day:{},Msg:Start data import", task.getTreatId(), reconDay);
        F.Either<Boolean, com.talvofen.supports.lib.Error> er = reconDBEngine.submit(ctx);
        if (er.right.isDefined()) {
            return F.Either.Right(er.right.get());
        }
        LOGGER.info(String.format("Recon process，No:%s,Day:%s,Msg:Finish data import", task.getTreatId(), reconDay));
        return er;
    }

    @Override
    public F.Either<Boolean, com.talvofen.supports.lib.Error> rebuild(final TradeSettleSche task) {
        return null;
    }

}
