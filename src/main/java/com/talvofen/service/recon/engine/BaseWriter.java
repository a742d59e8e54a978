/*
 * Abstract writer base that copies the work directory, the schedule task and its formatted
 * reconciliation day out of a ReconContext at construction, leaving prepare to subclasses.
 */
package com.talvofen.service.recon.engine;

import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.service.recon.ReconContext;
import com.talvofen.service.recon.ldb.LiveDBManager;

import java.io.File;

/**
 * Write the source data to a local extract
 */
abstract class BaseWriter implements IWriter{

    protected ReconContext ctx;
    protected LiveDBManager manager;
    protected File workDir;
    protected TradeSettleSche sche;
    protected String reconDay;

    BaseWriter(ReconContext ctx) {
        this.ctx = ctx;
        this.workDir = ctx.getWorkDir();
        this.sche = ctx.getTask();
        // The context's task must be non-null, because its reconDay is read here and formatted
        // with ReconUtil.yyyMMdd.
        this.reconDay = ReconUtil.yyyMMdd(sche.getReconDay());
    }


    abstract void prepare(final TradeSettleSche task);


}
