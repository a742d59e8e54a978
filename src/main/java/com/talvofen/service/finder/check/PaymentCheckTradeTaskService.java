/*
 * Manages reconciliation schedule tasks: lists and reads TradeSettleSche rows, edits their
 * settings, resets their progress and runs a task through the injected BillReconEngine. The
 * update, reset and process methods load the task by the form's id and return
 * PAY_CHECK_TASK_NOT_EXIST on the Right side when it is absent. process hands the loaded task as
 * it stands to the engine and returns the engine's own result.
 */
package com.talvofen.service.finder.check;

import static com.talvofen.supports.lib.F.Either.Left;
import static com.talvofen.supports.lib.F.Either.Right;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.form.finder.check.TradeSettleScheForm;
import com.talvofen.service.recon.engine.BillReconEngine;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F.Either;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class PaymentCheckTradeTaskService {
	private static Logger logger = LoggerFactory.getLogger(PaymentCheckTradeTaskService.class);
	/**
	 * The engine is chosen by bean name, so another BillReconEngine bean does not replace it.
	 */
	@Autowired
	@Qualifier("cashreq.recon.critBillReconEngine")
	BillReconEngine processor;
	
	/**
	 * 功能描述：分页查询对账任务列表
	 * @param form
	 * @return
	 * Either<Pager<TradeSettleSche>,Error>
	 */
	public Either<Pager<TradeSettleSche>, Error> searchPage(TradeSettleScheForm form) {
		ExpressionList<TradeSettleSche> exl = Ebean.find(TradeSettleSche.class).where();
		if(StringUtils.isNotBlank(form.getAlly())) exl.eq("ally", form.getAlly());
		if(null != form.getTreatState()) exl.eq("treatState", form.getTreatState());
		// The reconciliation day range is always applied; ally and treat state only when they are
		// filled.
		exl.between("reconDay", form.getSearchStartTime(), form.getSearchEndTime());
		exl.orderBy("reconDay DESC");
		Pager<TradeSettleSche> pager = Pager.genePager(exl.query(), form);
		return Left(pager);
	}
	
	/**
	 * 功能描述：查询任务详情
	 * @param form
	 * @return
	 * Either<TradeSettleSche,Error>
	 */
	public Either<TradeSettleSche, Error> searchDetail(TradeSettleScheForm form) {
		TradeSettleSche tradeSettleSche = Ebean.find(TradeSettleSche.class,form.getId());
		// An unknown id gives null on the Left side rather than an error.
		return Left(tradeSettleSche);
	}
	
	/**
	 * 功能描述：更新任务信息
	 * @param form
	 * @return
	 * Either<TradeSettleSche,Error>
	 */
	public Either<TradeSettleSche, Error> update(TradeSettleScheForm form) {
		TradeSettleSche tradeSettleSche = Ebean.find(TradeSettleSche.class,form.getId());
		if(null != tradeSettleSche){
			// reconPath is kept when the form leaves it blank, but refundType and reconType are
			// always overwritten, with null too.
			if(StringUtils.isNotBlank(form.getReconPath())) tradeSettleSche.setReconPath(form.getReconPath());
			tradeSettleSche.setRefundType(form.getRefundType());
			tradeSettleSche.setReconType(form.getReconType());
			tradeSettleSche.setModifyTime(new Date());
			tradeSettleSche.update();
			return Left(tradeSettleSche);
		}
		return Right(FailCoding.PAY_CHECK_TASK_NOT_EXIST);
	}
	
	/**
	 * 功能描述：重置
	 * @param form
	 * @return
	 * Either<TradeSettleSche,Error>
	 */
	public Either<TradeSettleSche, Error> reset(TradeSettleScheForm form) {
		TradeSettleSche task = Ebean.find(TradeSettleSche.class, form.getId());
		if(null != task){
			// Puts the task back to treat state 0, with null counts and empty strings for the
			// progress text, map path and treat id.
			task.setTreatState(0);
			task.setTotalQua(null);
			task.setErrQua(null);
			task.setTreatQua(null);
			task.setTreatSpeed("");
			task.setReconMapPath("");
			task.setTreatId("");
			task.update();
			return Left(task);
		}
		return Right(FailCoding.PAY_CHECK_TASK_NOT_EXIST);
	}
	
	/**
	 * 功能描述：执行对账任务
	 * @param form
	 * @return
	 * Either<TradeSettleSche,Error>
	 */
	public Either<TradeSettleSche, Error> process(TradeSettleScheForm form) {
		try {
			TradeSettleSche task = Ebean.find(TradeSettleSche.class,form.getId());
			if(null != task){
				// The engine's Either is returned unchanged, so its own errors reach the caller.
				return processor.implement(task);
			}
			return Right(FailCoding.PAY_CHECK_TASK_NOT_EXIST);			
		} catch (Exception e) {
			logger.error("PaymentCheckTradeTaskService执行对账任务异常", e);
			// Any exception from loading or running the task maps to PAY_CHECK_TASK_PROCESS_EXIST.
			return Right(FailCoding.PAY_CHECK_TASK_PROCESS_EXIST);
		}
	}
}
