/*
 * Connects the controller to the engine picked by the cashreq.recon.critBillReconEngine qualifier.
 * machining loads one settlement task by its schedule number and runs it synchronously. init
 * passes a parsed date to the engine's build. recon loads every task whose reconDay equals the
 * date string and hands each to the engine's asynchronous run.
 */
package com.talvofen.service.recon;

import com.avaje.ebean.Ebean;
import com.talvofen.commons.CUtil;
import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.service.recon.engine.BillReconEngine;
import com.talvofen.service.recon.engine.CritBillReconEngine;
import com.talvofen.supports.lib.F;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class ReconService {
    /**
     * Log lines from this class appear under CritBillReconEngine's logger name.
     */
    private static final Logger logger = LoggerFactory.getLogger(CritBillReconEngine.class);
    @Autowired
    @Qualifier("cashreq.recon.critBillReconEngine")
    BillReconEngine engine;

    //根据任务号结算
    public F.Either<TradeSettleSche, com.talvofen.supports.lib.Error> machining(String taskNo) {
        // findUnique gives null when no task has this number, and that null is handed to the
        // engine unchanged.
        TradeSettleSche task = Ebean.find(TradeSettleSche.class).where().eq("sche_no", taskNo).findUnique();
        return this.engine.implement(task);
    }

    //初始化
    public F.Either<Boolean, com.talvofen.supports.lib.Error> init(String date) {
        return engine.build(CUtil.toDate(date));
    }

    //根据任期开始对账
    public F.Either<Boolean, com.talvofen.supports.lib.Error> recon(String date) {
        // The date string is compared directly with reconDay, so it must be written the same way
        // as the stored value.
        List<TradeSettleSche> paymentCheckTradeTasks = Ebean.find(TradeSettleSche.class).where().eq("reconDay", date).findList();
        paymentCheckTradeTasks.forEach(task -> {
            if (task != null) {
                // Each task is handed over in its own try, so an exception for one is logged and
                // the loop goes on; the method returns Left(true) regardless.
                try {
                    engine.asynimplement(task);
                } catch (Exception e) {
                    logger.error("excute TradeSettleSche error", e);
                }
            }
        });
        return F.Either.Left(true);
    }
}
