/*
 * Serves the channel-side view of the same settlement report: paged summary, summary totals, paged
 * detail, detail totals and a detail export. Unlike the bank-side controller it runs no role
 * check. Every handler overwrites the agency code and agent number with the login user's bankNo
 * and agentno. The summary endpoints fill the channel number from organNo only when the client
 * leaves it blank, while the detail endpoints always force it to organNo. The Either returned by
 * PaymentCheckTradeChanService is handed to success unchanged.
 */
package com.talvofen.action.finder;

import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.bill.PayCheckTradeChanSum;
import com.talvofen.domain.bill.PayCheckTradeChandetlSum;
import com.talvofen.domain.recon.TradeSettleCanal;
import com.talvofen.domain.recon.TradeSettleCanalDetail;
import com.talvofen.form.finder.TradeSettleCanalDetailForm;
import com.talvofen.form.finder.TradeSettleCanalForm;
import com.talvofen.service.finder.PaymentCheckTradeChanService;
import com.talvofen.supports.lib.F;

import java.io.File;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 *
 * 渠道端对账之统计数据报表
 *
 */
@RestController
public class PaymentCheckTradeChanForChanAction extends Control {

	@Autowired
	PaymentCheckTradeChanService service;

	@RequestMapping("/chan/channelday/searchpage")
	public Result searchForPage(@RequestBody @Valid TradeSettleCanalForm form, HttpServletRequest request) {

		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		String organNo = loginUser.get("organNo");
		String bankNo = loginUser.get("bankNo");
		String agentno = loginUser.get("agentno");

		// isBlank treats null, empty and whitespace-only strings as blank, so a channel number of
		// spaces also falls back to organNo, while any non-blank value from the client is kept.
		if (StringUtils.isBlank(form.getCanalNo())) form.setCanalNo(organNo); //未指定渠道时默认查看自己渠道的数据

		// Agency code and agent number come from the session on every call, replacing what the
		// client sent, even when those session values are null.
		form.setAgencyCode(bankNo);
		form.setAgentno(agentno);
		F.Either<Pager<TradeSettleCanal>, com.talvofen.supports.lib.Error> res = service.findPageByProperty(form);
		return success(res);
	}

	@RequestMapping("/chan/channelday/count")
	public Result count(@RequestBody @Valid TradeSettleCanalForm form, HttpServletRequest request
	) {

		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		String organNo=loginUser.get("organNo");
		String bankNo = loginUser.get("bankNo");
		String agentno = loginUser.get("agentno");

		// Must follow the same channel rule as searchForPage, or the totals would describe a
		// different channel than the page they sit beside.
		if (StringUtils.isBlank(form.getCanalNo())) form.setCanalNo(organNo);

		form.setAgencyCode(bankNo);
		form.setAgentno(agentno);
		F.Either<PayCheckTradeChanSum, com.talvofen.supports.lib.Error> res = service.count(form);
		return success(res);
	}


	@RequestMapping("/chan/channelday/searchpage/detail")
	public  Result searchForPageDetl(@RequestBody TradeSettleCanalDetailForm form,HttpServletRequest request){

		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		String organNo = loginUser.get("organNo");
		String bankNo = loginUser.get("bankNo");
		String agentno = loginUser.get("agentno");

		// Detail rows always use the user's own channel; any canalNo in the request is discarded,
		// unlike the summary endpoints.
		form.setCanalNo(organNo);
		form.setAgencyCode(bankNo);
		form.setAgentno(agentno);
		F.Either<Pager<TradeSettleCanalDetail>, com.talvofen.supports.lib.Error> res = service.findPageByProperty(form);
		return success(res);
	}

	@RequestMapping("/chan/channelday/count/detail")
	public Result countdetl(@RequestBody @Valid TradeSettleCanalDetailForm form,HttpServletRequest request
	){

		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		String organNo=loginUser.get("organNo");
		String bankNo = loginUser.get("bankNo");
		String agentno = loginUser.get("agentno");

		// Kept in step with searchForPageDetl so detail totals cover the same rows as the detail
		// page.
		form.setCanalNo(organNo);
		form.setAgencyCode(bankNo);
		form.setAgentno(agentno);

		F.Either<PayCheckTradeChandetlSum, com.talvofen.supports.lib.Error> res = service.count(form);
		return success(res);
	}


	@RequestMapping("/chan/channelday/export/detail")
	public  Result export(@RequestBody @Valid TradeSettleCanalDetailForm form,HttpServletResponse response,
						  HttpServletRequest request
	){

		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		String organNo = loginUser.get("organNo");
		String bankNo = loginUser.get("bankNo");
		String agentno = loginUser.get("agentno");

		form.setCanalNo(organNo);
		form.setAgencyCode(bankNo);
		form.setAgentno(agentno);
		// Only the export passes the role type, read directly from the session here because this
		// controller keeps no roleType variable.
		form.setRoleType(Libs.toInt(loginUser.get("roleType"), 0));

		F.Either<File, com.talvofen.supports.lib.Error> res = service.export(form);
		return success( res);
	}
}
