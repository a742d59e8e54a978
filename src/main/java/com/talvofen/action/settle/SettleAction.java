/*
 * Exposes HTTP endpoints under /settle that turn a bound settlement form into a new batch, or
 * start reckoning of an existing one. The /mch and /cha routes take the agency code from the
 * request. The ForBank variants take it from the logged-in user's organNo instead. The mch routes
 * go to the spec settlement service with cash state 0, and the cha routes go to the channel
 * settlement service. Each handler passes the service's Either to success unchanged, so service
 * errors are not turned into failure here.
 */
package com.talvofen.action.settle;

import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.recon.TradeSettleBatch;
import com.talvofen.form.settle.TradeSettleCashForm;
import com.talvofen.service.settle.CanalReckonService;
import com.talvofen.service.settle.CanalSettleService;
import com.talvofen.service.settle.SpecSettleService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Map;
import java.util.concurrent.Callable;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/settle")
public class SettleAction extends Control {
	
	@Autowired private SpecSettleService specService;
	
	@Autowired private CanalSettleService canalService;

	@Autowired private CanalReckonService canalReckonService;

	/** 根据银行机构代码生成清算批次 */
	@RequestMapping("/mch")
	public Result mchcashreq(HttpServletRequest request) {
		// Binding or validation errors end the request before any service call, so only a form
		// without errors is read below.
		Form<TradeSettleCashForm> dForm = Form.form(TradeSettleCashForm.class).bindFromRequest(request);
		if (dForm.hasErrors())
			return failure(dForm);
		
		TradeSettleCashForm mchForm = dForm.get();
		// isEmpty rejects null and empty codes. Unlike the isBlank check in the ForBank routes, it
		// lets a whitespace-only code through to the service.
		if(StringUtils.isEmpty(mchForm.getAgencyCode())){
			return failure(FailCoding.BANK_ORG_NOT_FOUND);
		}
		// The spec path forces cash state 0 before settling, while the cha routes leave the cash
		// state as bound.
		mchForm.setCashState(0);
		F.Either<TradeSettleBatch, Error> either = specService.settlement(mchForm);
		return success(either);
	}

	/** 银行生成清算批次 */
	@RequestMapping("/mchForBank")
	public Result mchcashreqForBank(HttpServletRequest request){
		Form<TradeSettleCashForm> dForm = Form.form(TradeSettleCashForm.class).bindFromRequest(request);
		if (dForm.hasErrors())
			return failure(dForm);

		TradeSettleCashForm mchForm = dForm.get();
		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		// A missing session user and a blank organNo both give the same organ-not-found failure
		// that /mch gives for an empty agency code.
		if(null == loginUser || StringUtils.isBlank(loginUser.get("organNo"))){
			return failure(FailCoding.BANK_ORG_NOT_FOUND);
		}
		// The session's organ replaces any agencyCode sent in the request, so a bank user always
		// settles against its own organ.
		mchForm.setAgencyCode(loginUser.get("organNo"));
		mchForm.setCashState(0);//提现
		F.Either<TradeSettleBatch, Error> either = specService.settlement(mchForm);
		return success(either);
	}

	/** 根据银行机构代码生成批次 */
	@RequestMapping("/cha")
	public Result chancashreq(HttpServletRequest request) {
		Form<TradeSettleCashForm> dForm = Form.form(TradeSettleCashForm.class).bindFromRequest(request);
		if (dForm.hasErrors())
			return failure(dForm);
		
		TradeSettleCashForm mchForm = dForm.get();
		if(StringUtils.isEmpty(mchForm.getAgencyCode())){
			return failure(FailCoding.BANK_ORG_NOT_FOUND);
		}
		F.Either<TradeSettleBatch, Error> either = canalService.settlement(mchForm);
		return success(either);
	}

	/** 银行生成清算批次 */
	@RequestMapping("/chaForBank")
	public Result chancashreqForBank(HttpServletRequest request){
		Form<TradeSettleCashForm> dForm = Form.form(TradeSettleCashForm.class).bindFromRequest(request);
		if (dForm.hasErrors())
			return failure(dForm);

		TradeSettleCashForm mchForm = dForm.get();
		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		if(null == loginUser || StringUtils.isBlank(loginUser.get("organNo"))){
			return failure(FailCoding.BANK_ORG_NOT_FOUND);
		}
		mchForm.setAgencyCode(loginUser.get("organNo"));
		F.Either<TradeSettleBatch, Error> either = canalService.settlement(mchForm);
		return success(either);
	}

	
	/** 请求渠道清算批次 */
	@RequestMapping("/cha/{batchId}")
	public Callable<Result> chancheckout(@PathVariable(value = "batchId", required = true) String batchId) {
		// The parsed id is held in a separate local so it stays effectively final and the lambda
		// can capture it.
		long batchIdL = Libs.toLong(batchId, 0);
		// Returning a Callable lets Spring MVC run the lambda on its async executor, so the wait
		// in get() on the asyncSettle result happens off the servlet request thread.
		return () -> success(canalReckonService.asyncSettle(batchIdL).get());
	}
}
