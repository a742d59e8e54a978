/*
 * Serves the bank-side channel settlement report over six JSON endpoints: paged summary rows,
 * summary totals, paged detail rows, detail totals, and a file export at each level. Every handler
 * reads the login user from the request and rewrites the form's agency code from that session
 * data. For some roles it also rewrites the agent number. It then hands the form to
 * PaymentCheckTradeChanService and passes the service's Either to success. Because the scope is
 * written after the body is deserialised, client values for those fields survive only for roles
 * that match neither check. The same role checks are repeated in every handler, so a scoping
 * change must be made in all six.
 */
package com.talvofen.action.finder;

import com.talvofen.commons.Enums;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 *
 * 银行端渠道数据统计报表查询
 *
 */
@RestController
public class PaymentCheckTradeChanBankAction extends  Control {

	/**
	 * One service backs every endpoint here; it is called with either a summary form or a detail
	 * form, and the form type decides which result type comes back, as the Either declarations
	 * below show.
	 */
	@Autowired
	PaymentCheckTradeChanService service;

	@RequestMapping("/paymentchecktradechanbank/searchforpage")
	public Result searchForPage(@RequestBody @Valid TradeSettleCanalForm form,HttpServletRequest request
	){

		// The session map supplies the scope keys organNo, roleType, bankNo and agentno; a missing
		// key yields null from get, and that null can then be written onto the form.
		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		String organNo=loginUser.get("organNo");
		String roleType=loginUser.get("roleType");
		String bankNo = loginUser.get("bankNo");
		String agentno = loginUser.get("agentno");

		// roleType is held as a string, so each enum value is turned into a string and compared
		// ignoring case; a null roleType matches no branch and the form keeps whatever scope the
		// client sent.
		if (String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType)
				|| String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType)
		){
			// For BANK and OPER users only the agency code is forced, to their organNo; the agent
			// number stays as the request supplied it.
			form.setAgencyCode(organNo);
		}
		// This is a separate if, not an else-if, so if a role value ever matched both checks this
		// branch would run last and its bankNo would win.
		if (String.valueOf(Enums.RoleType.BRANCH_BANK.val()).equalsIgnoreCase(roleType)
				|| String.valueOf(Enums.RoleType.CHAN.val()).equalsIgnoreCase(roleType)
		){
			form.setAgencyCode(bankNo);
			// BRANCH_BANK and CHAN users are narrowed by bank number and agent number together,
			// and both fields are overwritten even when the session values are null.
			form.setAgentno(agentno);
		}

		// The Either carries either the page or an error, and success receives the whole Either
		// whichever side is filled.
		F.Either<Pager<TradeSettleCanal>, com.talvofen.supports.lib.Error> res = service.findPageByProperty(form);
		return success(res);
	}

	@RequestMapping("/paymentchecktradechanbank/count")
	public Result count(@RequestBody @Valid TradeSettleCanalForm form,HttpServletRequest request
	){

		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		String organNo=loginUser.get("organNo");
		String roleType=loginUser.get("roleType");
		String bankNo = loginUser.get("bankNo");
		String agentno = loginUser.get("agentno");

		if (String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType)
				|| String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType)
		){
			form.setAgencyCode(organNo);
		}
		if (String.valueOf(Enums.RoleType.BRANCH_BANK.val()).equalsIgnoreCase(roleType)
				|| String.valueOf(Enums.RoleType.CHAN.val()).equalsIgnoreCase(roleType)
		){
			form.setAgencyCode(bankNo);
			form.setAgentno(agentno);
		}

		// Totals use exactly the same scoping as searchForPage, so a page and its totals agree
		// when both requests send the same filters.
		F.Either<PayCheckTradeChanSum, com.talvofen.supports.lib.Error> res = service.count(form);
		return success(res);
	}


	@RequestMapping("/paymentchecktradechanbank/searchforpage/detail")
	public  Result searchForPageDetl(@RequestBody TradeSettleCanalDetailForm form,HttpServletRequest request){

		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		String organNo = loginUser.get("organNo");
		String roleType = loginUser.get("roleType");
		String bankNo = loginUser.get("bankNo");
		String agentno = loginUser.get("agentno");

		if (String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType)
				|| String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType)
		){
			form.setAgencyCode(organNo);
		}
		if (String.valueOf(Enums.RoleType.BRANCH_BANK.val()).equalsIgnoreCase(roleType)
				|| String.valueOf(Enums.RoleType.CHAN.val()).equalsIgnoreCase(roleType)
		){
			form.setAgencyCode(bankNo);
			form.setAgentno(agentno);
		}

		// Passing the detail form makes the service return detail rows, paged the same way as the
		// summary.
		F.Either<Pager<TradeSettleCanalDetail>, com.talvofen.supports.lib.Error> res = service.findPageByProperty(form);
		return success(res);
	}

	@RequestMapping("/paymentchecktradechanbank/count/detail")
	public Result countdetl(@RequestBody @Valid TradeSettleCanalDetailForm form,HttpServletRequest request
	){

		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		String organNo=loginUser.get("organNo");
		String roleType=loginUser.get("roleType");
		String bankNo = loginUser.get("bankNo");
		String agentno = loginUser.get("agentno");

		if (String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType)
				|| String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType)
		){
			form.setAgencyCode(organNo);
		}
		if (String.valueOf(Enums.RoleType.BRANCH_BANK.val()).equalsIgnoreCase(roleType)
				|| String.valueOf(Enums.RoleType.CHAN.val()).equalsIgnoreCase(roleType)
		){
			form.setAgencyCode(bankNo);
			form.setAgentno(agentno);
		}

		// Detail totals are scoped like the detail page so the two cover the same set of rows.
		F.Either<PayCheckTradeChandetlSum, com.talvofen.supports.lib.Error> res = service.count(form);
		return success(res);
	}

	@RequestMapping("/paymentchecktradechanbank/export")
	public Result export(@RequestBody @Valid TradeSettleCanalForm form,HttpServletRequest request
	){

		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		String organNo=loginUser.get("organNo");
		String roleType=loginUser.get("roleType");
		String bankNo = loginUser.get("bankNo");
		String agentno = loginUser.get("agentno");

		if (String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType)
				|| String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType)
		){
			form.setAgencyCode(organNo);
		}
		if (String.valueOf(Enums.RoleType.BRANCH_BANK.val()).equalsIgnoreCase(roleType)
				|| String.valueOf(Enums.RoleType.CHAN.val()).equalsIgnoreCase(roleType)
		){
			form.setAgencyCode(bankNo);
			form.setAgentno(agentno);
		}

		// The export is returned as a File inside the Either; unlike the detail export, no role
		// type is put on the form here.
		F.Either<File, com.talvofen.supports.lib.Error> res = service.export(form);
		return success(res);
	}

	/**
	 * This method shares its name with the summary export but takes a different form type, so Java
	 * keeps the overloads apart and Spring routes by the distinct path.
	 */
	@RequestMapping("/paymentchecktradechanbank/export/detail")
	public  Result export(@RequestBody @Valid TradeSettleCanalDetailForm form,HttpServletResponse response,
						  HttpServletRequest request
	){

		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		String organNo = loginUser.get("organNo");
		String roleType = loginUser.get("roleType");
		String bankNo = loginUser.get("bankNo");
		String agentno = loginUser.get("agentno");

		if (String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType)
				|| String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType)
		){
			form.setAgencyCode(organNo);
		}
		if (String.valueOf(Enums.RoleType.BRANCH_BANK.val()).equalsIgnoreCase(roleType)
				|| String.valueOf(Enums.RoleType.CHAN.val()).equalsIgnoreCase(roleType)
		){
			form.setAgencyCode(bankNo);
			form.setAgentno(agentno);
		}
		// Only the detail export copies the login role onto the form as a number, converted by
		// Libs.toInt with 0 as the default argument, so the service receives the caller's role
		// alongside the scope.
		form.setRoleType(Libs.toInt(roleType, 0));

		F.Either<File, com.talvofen.supports.lib.Error> res = service.export(form);
		return success( res);
	}
}
