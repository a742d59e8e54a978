/*
 * Copies a reconciliation run's results from local key-value stores into the database inside one
 * Ebean transaction. submit(context) chains four writers: errors and refunds, sums and allies,
 * merchants, and specs. Each writer first deletes the rows already stored for the task's recon day
 * and ally. It then reads its store's JSON entries into entities and saves them in batches. Any
 * exception rolls the whole import back and returns the import IO error code. The writers are
 * closed after the transaction ends.
 */
package com.talvofen.service.recon.engine;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Transaction;
import com.google.common.collect.Lists;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.domain.recon.TradeSettleAlly;
import com.talvofen.domain.recon.TradeSettleError;
import com.talvofen.domain.recon.TradeSettleMch;
import com.talvofen.domain.recon.TradeSettleRefund;
import com.talvofen.domain.recon.TradeSettleSpec;
import com.talvofen.domain.recon.TradeSettleSums;
import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.service.recon.ReconContext;
import com.talvofen.service.recon.ldb.LiveDBManager;
import com.talvofen.supports.lib.F;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CritDBEngine implements ReconDBEngine {
    private static final Logger logger = LoggerFactory.getLogger(CritDBEngine.class);
    /**
     * Most entities each writer holds before a saveAll. For example, 25000 entries of one kind are
     * saved as 10000, 10000, and then a final 5000 after the loop.
     */
    private static final int BATCH_COUNT = 10000;

    /**
     * Returns Left(true) only after every writer has finished and the commit succeeded. Any
     * exception, including a writer constructor's IOException, gives Right(RECON_IMPORT_IOERROR).
     */
    @Override
    public F.Either<Boolean, com.talvofen.supports.lib.Error> submit(ReconContext context) {
        String reconDay = null;
        String prcid = null;
        IWriter writer = null;
        // Begun before the try, so catch and finally always have a transaction to roll back and
        // end. The static Ebean save, update and delete calls the writers make on this thread run
        // inside it.
        final Transaction trans = Ebean.beginTransaction();
        try {
            prcid = context.getTask().getTreatId();
            reconDay = ReconUtil.yyyMMdd(context.getTask().getReconDay());
            // List order is the write order. Each constructor opens its own store under the work
            // directory, with a name derived from the task's treat id.
            writer = new FlowWriter(Lists.newArrayList(new IWriter[]{new ErrorWriter(context), new SumWriter(context),
                    new MchWriter(context), new SpecWriter(context)}));
            // A failure in one writer stops the writers after it. The rollback also undoes the
            // deletes that earlier prepare calls already ran.
            writer.write();
            trans.commit();
            return F.Either.Left(true);
        } catch (Exception e) {
            logger.error(String.format("Recon import,No:%s,Day:%s,Msg:Import recon data error!", prcid, reconDay), e);
            trans.rollback();
            return F.Either.Right(FailCoding.RECON_IMPORT_IOERROR);
        } finally {
            try {
                // A failure to end the transaction is only logged, so the writers below are still
                // closed.
                trans.end();
            } catch (Exception en) {
                logger.error("Recon import,Msg:Import recon data error，unable to end DB transaction processing");
            }

            // writer stays null when reading the task or building a writer failed, and then there
            // is nothing to close.
            if (null != writer)
                writer.close();
        }
    }

    /**
     * Persists nothing and reports Left(false).
     */
    @Override
    public F.Either<Boolean, com.talvofen.supports.lib.Error> submit(TradeSettleSche sche) {
        return F.Either.Left(false);
    }

    /**
     * Runs write and close on each child in list order. The first exception thrown by a child's
     * write stops the remaining children.
     */
    class FlowWriter implements IWriter {

        List<IWriter> list;

        FlowWriter(List<IWriter> list) {
            this.list = list;
        }

        @Override
        public void write() {
            list.forEach(IWriter::write);
        }

        @Override
        public void close() {
            list.forEach(IWriter::close);
        }
    }

    /**
     * Reads the error store. ERROR_ keys become TradeSettleError and RECORD_ keys become
     * TradeSettleRefund; any other key is skipped.
     */
    class ErrorWriter extends BaseWriter {

        ErrorWriter(ReconContext context) throws IOException {
            super(context);
            manager = new LiveDBManager(new File(workDir, ReconUtil.nestError(sche.getTreatId())));
        }

        /**
         * Clears the day's errors first, so a rerun of the same day replaces them instead of
         * adding duplicates.
         */
        @Override
        void prepare(TradeSettleSche task) {
            delReconError(task);
        }

        public void write() {
            logger.info(String.format("Recon import，No:%s,Day:%s,Msg:Start import trade error data.", sche.getTreatId(), reconDay));
            prepare(sche);
            Iterator<Map.Entry<byte[], byte[]>> iterator = manager.iterator();
            List<TradeSettleError> errors = Lists.newArrayList();
            List<TradeSettleRefund> refunds = Lists.newArrayList();
            int i = 0, j = 0;
            while (iterator.hasNext()) {
                Map.Entry<byte[], byte[]> entry = iterator.next();
                String key = new String(entry.getKey());
                if (key.startsWith("ERROR_")) {
                    // i counts every ERROR_ entry, including those updated below. The batch save
                    // therefore fires on every 10000th ERROR_ entry, and the buffer can hold fewer
                    // than 10000 at that point.
                    i++;
                    TradeSettleError error = manager.getJson(key, entry.getValue(), TradeSettleError.class);
                    // An error that already has a handle day is updated on its own. Only errors
                    // without one are inserted in batches.
                    if (error.getHandleDay() != null) {
                        try {
                            error.update();
                        } catch (Exception e) {
                            // The failed update is logged and the import continues with the next
                            // entry.
                            logger.error("Error updating tradeSettleError!", e);
                        }
                    } else {
                        error.setCreateTime(new Date());
                        error.setModifyTime(new Date());
                        errors.add(error);
                        if (i % BATCH_COUNT == 0) {
                            Ebean.saveAll(errors);
                            errors.clear();
                        }
                    }
                } else if (key.startsWith("RECORD_")) {
                    j++;
                    TradeSettleRefund refund = manager.getJson(key, entry.getValue(), TradeSettleRefund.class);
                    refund.setCreateTime(new Date());
                    refund.setModifyTime(new Date());
                    refunds.add(refund);
                    if (j % BATCH_COUNT == 0) {
                        Ebean.saveAll(refunds);
                        refunds.clear();
                    }
                }
            }
            // Saves what is left over, when the count was not a multiple of BATCH_COUNT.
            if (errors.size() > 0) Ebean.saveAll(errors);
            if (refunds.size() > 0) Ebean.saveAll(refunds);
            // Releases the iterator only; the store itself stays open until close().
            manager.close(iterator);
        }

        @Override
        public void close() {
            // Swallows IOException, so the FlowWriter can go on closing the other writers.
            IOUtils.closeQuietly(manager);
        }

        /**
         * The partner column is matched against the task's ally value.
         */
        private void delReconError(TradeSettleSche task) {
            Ebean.createUpdate(TradeSettleError.class, "delete from TradeSettleError where reconDay=:reconDay and partner=:partner")
                    .setParameter("reconDay", task.getReconDay())
                    .setParameter("partner", task.getAlly())
                    .execute();
        }

    }

    /**
     * Reads the sums store. ALLY_ keys become TradeSettleAlly, and every other key is read as
     * TradeSettleSums.
     */
    class SumWriter extends BaseWriter {

        SumWriter(ReconContext context) throws IOException {
            super(context);
            manager = new LiveDBManager(new File(workDir, ReconUtil.nestSum(sche.getTreatId())));
        }

        @Override
        void prepare(TradeSettleSche task) {
            delReconSum(task);
        }

        @Override
        public void close() {
            IOUtils.closeQuietly(manager);
        }

        public void write() {
            logger.info(String.format("Recon import，No:%s,Day:%s,Msg:Start import trade sums data.", sche.getTreatId(), reconDay));
            prepare(sche);
            Iterator<Map.Entry<byte[], byte[]>> iterator = manager.iterator();
            List<TradeSettleSums> summaries = Lists.newArrayList();
            List<TradeSettleAlly> partners = Lists.newArrayList();
            int i = 0, j = 0;
            while (iterator.hasNext()) {
                Map.Entry<byte[], byte[]> entry = iterator.next();
                String key = new String(entry.getKey());
                if (key.startsWith("ALLY_")) {
                    j++;
                    TradeSettleAlly partner = manager.getJson(key, entry.getValue(), TradeSettleAlly.class);
                    partner.setCreateTime(new Date());
                    partner.setModifyTime(new Date());
                    partners.add(partner);
                    if (j % BATCH_COUNT == 0) {
                        Ebean.saveAll(partners);
                        partners.clear();
                    }
                } else {
                    // i and j are counted separately, so each entity type flushes on its own
                    // 10000-entity boundary.
                    i++;
                    TradeSettleSums summary = manager.getJson(key, entry.getValue(), TradeSettleSums.class);
                    summary.setCreateTime(new Date());
                    summary.setModifyTime(new Date());
                    summaries.add(summary);
                    if (i % BATCH_COUNT == 0) {
                        Ebean.saveAll(summaries);
                        summaries.clear();
                    }
                }
            }
            if (summaries.size() > 0) Ebean.saveAll(summaries);
            if (partners.size() > 0) Ebean.saveAll(partners);
            manager.close(iterator);
        }

        /**
         * Removes both sums and ally rows for the recon day and ally, because write reinserts both
         * types.
         */
        private void delReconSum(TradeSettleSche task) {
            Ebean.createUpdate(TradeSettleSums.class, "delete from TradeSettleSums where reconDay=:reconDay and ally=:ally")
                    .setParameter("reconDay", task.getReconDay())
                    .setParameter("ally", task.getAlly())
                    .execute();

            Ebean.createUpdate(TradeSettleAlly.class, "delete from TradeSettleAlly where reconDay=:reconDay and ally=:ally")
                    .setParameter("reconDay", task.getReconDay())
                    .setParameter("ally", task.getAlly())
                    .execute();
        }

    }

    /**
     * Reads the merchant store, where every entry maps to TradeSettleMch. Fees are recalculated
     * before each entity is buffered.
     */
    class MchWriter extends BaseWriter {
        MchWriter(ReconContext context) throws IOException {
            super(context);
            manager = new LiveDBManager(new File(workDir, ReconUtil.nestMch(sche.getTreatId())));
        }

        @Override
        void prepare(TradeSettleSche task) {
            clear(task);
        }

        @Override
        public void close() {
            IOUtils.closeQuietly(manager);
        }

        public void write() {
            logger.info(String.format("Recon import，No:%s ,Day:%s ,Msg:Start import trade mch data.", sche.getTreatId(), reconDay));
            prepare(sche);
            Iterator<Map.Entry<byte[], byte[]>> iterator = manager.iterator();
            List<TradeSettleMch> mchs = Lists.newArrayList();
            int i = 0;
            while (iterator.hasNext()) {
                i++;
                Map.Entry<byte[], byte[]> entry = iterator.next();
                String key = new String(entry.getKey());
                TradeSettleMch mch = manager.getJson(key, entry.getValue(), TradeSettleMch.class);
                mch.setCreateTime(new Date());
                mch.setModifyTime(new Date());
                // Must run after JSON mapping and before the entity is saved, so the stored row
                // carries the recalculated fees.
                recalcProcsFee(ctx, mch);
                mchs.add(mch);
                if (i % BATCH_COUNT == 0) {
                    Ebean.saveAll(mchs);
                    mchs.clear();
                }
            }
            if (mchs.size() > 0) Ebean.saveAll(mchs);
            manager.close(iterator);
        }

        private void clear(TradeSettleSche task) {
            Ebean.createUpdate(TradeSettleMch.class, "delete from TradeSettleMch where reconDay=:reconDay and ally=:ally")
                    .setParameter("reconDay", task.getReconDay())
                    .setParameter("ally", task.getAlly())
                    .execute();
        }

        /**
         * Applies only when the rate type for the merchant's agency code is 1. The two-place fees
         * are set first because the later lines read them. Example: poundage2 5.00, refundPodg2
         * 1.00, trdPodg 0.50 and trdRefundPodg 0.10 give cashPodg2 round(3.60). eqTotalFee 100 and
         * eqRefundFee 20 give cashTotalFee 100 - 20 - 5 + 1 = 76.
         */
        private void recalcProcsFee(ReconContext context, TradeSettleMch mch) {
            if (context.getBankRateType(mch.getAgencyCode()).intValue() == 1) {
                mch.setPoundage2(context.getCenter().round(mch.getPoundage6()));
                mch.setRefundPodg2(context.getCenter().round(mch.getRefundPodg6()));
                mch.setCashPodg2(context.getCenter().round(mch.getPoundage2().subtract(mch.getRefundPodg2()).subtract(mch.getTrdPodg()).add(mch.getTrdRefundPodg())));
                mch.setCashTotalFee(mch.getEqTotalFee().subtract(mch.getEqRefundFee()).subtract(mch.getPoundage2()).add(mch.getRefundPodg2()));
            }
        }

    }

    /**
     * Same flow as MchWriter, but reads the spec store into TradeSettleSpec.
     */
    class SpecWriter extends BaseWriter {
        SpecWriter(ReconContext context) throws IOException {
            super(context);
            manager = new LiveDBManager(new File(workDir, ReconUtil.nestSpec(sche.getTreatId())));
        }

        @Override
        void prepare(TradeSettleSche task) {
            clear(task);
        }

        @Override
        public void close() {
            IOUtils.closeQuietly(manager);
        }

        public void write() {
            logger.info(String.format("Recon import，No:%s ,Day:%s ,Msg:Start import trade spec data.", sche.getTreatId(), reconDay));
            prepare(sche);
            Iterator<Map.Entry<byte[], byte[]>> iterator = manager.iterator();
            Map.Entry<byte[], byte[]> entry = null;
            String key = null;
            List<TradeSettleSpec> mchs = Lists.newArrayList();
            TradeSettleSpec mch = null;
            Integer i = 0;
            while (iterator.hasNext()) {
                i++;
                entry = iterator.next();
                key = new String(entry.getKey());
                mch = manager.getJson(key, entry.getValue(), TradeSettleSpec.class);
                mch.setCreateTime(new Date());
                mch.setModifyTime(new Date());
                // Uses the same fee formula and rate-type-1 condition as the merchant writer.
                recalcProcsFee(ctx, mch);
                mchs.add(mch);
                if (i % BATCH_COUNT == 0) {
                    Ebean.saveAll(mchs);
                    mchs.clear();
                }
            }
            if (mchs.size() > 0) Ebean.saveAll(mchs);
            manager.close(iterator);
        }

        private void clear(TradeSettleSche task) {
            Ebean.createUpdate(TradeSettleSpec.class, "delete from TradeSettleSpec where reconDay=:reconDay and ally=:ally")
                    .setParameter("reconDay", task.getReconDay())
                    .setParameter("ally", task.getAlly())
                    .execute();
        }

        /**
         * Same formula as MchWriter.recalcProcsFee: cash fee = poundage - refund poundage -
         * trdPodg + trdRefundPodg. Cash total = eqTotalFee - eqRefundFee - poundage + refund
         * poundage.
         */
        private void recalcProcsFee(ReconContext context, TradeSettleSpec mch) {
            if (context.getBankRateType(mch.getAgencyCode()).intValue() == 1) {
                mch.setPoundage2(context.getCenter().round(mch.getPoundage6()));
                mch.setRefundPodg2(context.getCenter().round(mch.getRefundPodg6()));
                mch.setCashPodg2(context.getCenter().round(mch.getPoundage2().subtract(mch.getRefundPodg2()).subtract(mch.getTrdPodg()).add(mch.getTrdRefundPodg())));
                mch.setCashTotalFee(mch.getEqTotalFee().subtract(mch.getEqRefundFee()).subtract(mch.getPoundage2()).add(mch.getRefundPodg2()));
            }
        }

    }

    /**
     * 删除原始退款
     *
     * @param task 对账任务
     */
    protected void delReconRefund(TradeSettleSche task) {
        // Binds the recon day and ally the same way as the writers' clear methods.
        Ebean.createUpdate(TradeSettleRefund.class, "delete from PayCheckTradeRefund where reconDay=:reconDay and ally=:ally")
                .setParameter("reconDay", task.getReconDay())
                .setParameter("ally", task.getAlly())
                .execute();
    }

}
