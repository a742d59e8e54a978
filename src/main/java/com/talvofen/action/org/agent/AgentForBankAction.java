/*
 * Serves agent endpoints for logged-in bank staff and scopes each request to the caller's
 * institution. Each handler reads the session user through BaseOperation.getLoginUser. It stamps a
 * bank code onto the incoming form, and for branch-bank or channel-salesman roles also a parent
 * channel code, then hands the form to AgentInfoService or AgentManagerService. Where a handler
 * validates fields, it does so before the session is read, so an invalid body fails without
 * touching login data.
 */
package com.talvofen.action.org.agent;

import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.data.Form.Valid;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.AgentSearchResult;
import com.talvofen.form.org.agent.AgentDetailForm;
import com.talvofen.form.org.agent.AgentRateForm;
import com.talvofen.service.org.agent.AgentInfoService;
import com.talvofen.service.org.agent.AgentManagerService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 银行人员API接口
 * **/
@RestController
public class AgentForBankAction extends Control {

	/**
	 * Runs the agent search and agent creation for this controller.
	 */
	@Autowired
	private AgentInfoService agentInfoService;
	
	/**
	 * Stores agent rates, either one at a time or as a batch.
	 */
	@Autowired
	private AgentManagerService agentManagerService;
	
	/**
	 * 渠道商列表 当前机构下
	 * **/
	@RequestMapping(value = "/bankagentinfo/searchpage")
	public Result searchBankAgentForPage(@RequestBody AgentDetailForm form,HttpServletRequest request) {
		Map<String,String> loginUser = BaseOperation.getLoginUser(request);
		String organNo = loginUser.get("organNo");
		String bankCode = loginUser.get("bankNo");
		// Role type is read as an int, with 0 passed as the default value.
		Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
		
		// By default the caller's organNo becomes the bank code, and this must come first because
		// the branch case below overwrites it. Example: a branch-bank user with organNo B01 and
		// bankNo K1 ends with bankCode K1 and parentChanCode B01. Any other role keeps bankCode =
		// organNo and whatever parentChanCode the body sent.
		form.setBankCode(organNo);
		if(Enums.RoleType.BRANCH_BANK.val()==roleType||Enums.RoleType.CHAN_SALESMAN.val()==roleType) {
			form.setParentChanCode(organNo);
			form.setBankCode(bankCode);
		}
		
		// The service gets the form with the session-derived codes, so any bankCode the client
		// sent has been replaced.
		F.Either<Pager<AgentSearchResult>, Error> pager = agentInfoService.searchForPage(form);
        return success(pager);
	}
	
	
	/**
	 * 新增代理商入口
	 * **/
	@RequestMapping(value = "/bankagentinfo/addagentdetail")
	public Result addAgentDetail(@RequestBody AgentDetailForm form,HttpServletRequest request) {
		// Validation runs before the session is read, so a form error returns at once and nothing
		// is saved.
		Form<AgentDetailForm> dForm = Form.form(form).valid();
		Valid.valid(dForm,"name","shortName","orgEmail","shareRule");
		if (dForm.hasErrors()) return failure(dForm);
		
		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		String realname = loginUser.get("realname");
		String organNo = loginUser.get("organNo");
		Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
		String bankCode = loginUser.get("bankNo");
		
		// Uses the same scoping as the search. organNo is set first; for branch-bank and
		// channel-salesman roles the bank number then becomes bankCode and organNo becomes the
		// parent channel, so the new agent records the caller's branch as its parent.
		form.setBankCode(organNo);
		if(Enums.RoleType.BRANCH_BANK.val()==roleType||Enums.RoleType.CHAN_SALESMAN.val()==roleType) {
			form.setBankCode(bankCode);
			form.setParentChanCode(organNo);
		}
		
		// Creator is the session realname as it stands, with no username fallback on this
		// endpoint.
		form.setCreator(realname);
		
		F.Either<Map<String, Object>, Error> chanInfo = agentInfoService.addAgent(form);
		return success(chanInfo);
	}
	
	
	
	/**
	 * 批量新增代理商费率信息
	 * **/
	@RequestMapping(value = "/bankagentinfo/addbatchagentrate")
	public Result addBatchAgentRate(@RequestBody AgentRateForm[] agentRates,HttpServletRequest request) {
		// An empty array is rejected with AGENT_RATE_ARRAY_UNDEFINE before any session lookup or
		// service call.
		if(0==agentRates.length){
			return failure(FailCoding.AGENT_RATE_ARRAY_UNDEFINE);
		}
		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		String bankCode =loginUser.get("bankNo");
		String organNo = loginUser.get("organNo");
		Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
		
		// Every rate in the batch gets the same bankNo: organNo by default, replaced by the
		// session bankNo for branch-bank and channel-salesman roles. The array itself is mutated
		// and then handed to the service.
		for(AgentRateForm form:agentRates){
			form.setBankNo(organNo);
			if(Enums.RoleType.BRANCH_BANK.val()==roleType||Enums.RoleType.CHAN_SALESMAN.val()==roleType) {
				form.setBankNo(bankCode);
			}
		}
		
		F.Either<Boolean, Error> chanRate = agentManagerService.addBatchAgentRate(agentRates);
		// A defined Right side means the batch failed, and it is returned as a failure carrying
		// that Error; otherwise the Either goes to success.
		if (chanRate.right.isDefined()) return failure(chanRate.right.get());
		
		return success(chanRate);
	}
	
	  /**
     * 手动录入代理商费率
     * **/
    @RequestMapping(value = "/bankagentinfo/addagentrate")
    public Result addAgentRate(@RequestBody AgentRateForm form,HttpServletRequest request){
        Form<AgentRateForm> dForm = Form.form(form).valid();
        // bankNo is not among the checked fields because it is filled from the session below. The
        // /agentManager/addAgentRate endpoint, by contrast, requires it in the body.
        Valid.valid(dForm,"orgId","chanNo","transId","chanShareRule","categoryType","settleCycle","combindId");
        if (dForm.hasErrors()) return failure(dForm);
        
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		String bankCode = loginUser.get("bankNo");
		String organNo = loginUser.get("organNo");
		Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
        // Applies the same bankNo rule as the batch endpoint, here to a single rate.
        form.setBankNo(organNo);
        if(Enums.RoleType.BRANCH_BANK.val()==roleType||Enums.RoleType.CHAN_SALESMAN.val()==roleType) {
        	form.setBankNo(bankCode);
		}
        
        F.Either<Boolean,Error> rest = agentManagerService.addAgentRate(form);
        if(rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }
	
}
