/*
 * Exposes read and create endpoints for agents (channels) that take their filters and identifiers
 * from the request body rather than from the caller's session. Most handlers validate a key field
 * such as chanCode and return the form errors if there are any. Otherwise they hand the form to
 * AgentInfoService and wrap its Either in success. Two handlers read the login user: agent
 * creation records a creator, and account management passes the operator name to BankActService.
 */
package com.talvofen.action.org.agent;

import com.talvofen.commons.FailCoding;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.data.Form.Valid;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.AgentSearchResult;
import com.talvofen.domain.dealer.DealerExamLog;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.form.org.agent.AgentDetailForm;
import com.talvofen.form.org.bankact.BankActForm;
import com.talvofen.service.org.agent.AgentInfoService;
import com.talvofen.service.org.bankact.BankActService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 代理商 渠道 API
 * **/
@RestController
public class AgentInfoAction  extends Control{
    /**
     * Handles agent search and creation, plus the per-agent detail, account, rate and audit-log
     * lookups.
     */
    @Autowired
    private AgentInfoService agentInfoService;
    /**
     * Saves the bank account lists sent to the account-management endpoint.
     */
    @Autowired
    private BankActService bankActService;
    /**
     * 渠道商列表
     * **/
    @RequestMapping(value = "/agentinfo/searchpage")
    public Result searchAgentForPage(@RequestBody AgentDetailForm form) {
        // The form is searched as sent. Unlike the bank-staff search, no bank or parent code is
        // added from the session here.
        F.Either<Pager<AgentSearchResult>, Error> pager = agentInfoService.searchForPage(form);
        return success(pager);
    }
    /**
     * 查询子渠道
     * **/
    @RequestMapping(value = "/agentinfo/childagent")
    public Result searchChildAgent(@RequestBody AgentDetailForm form) {
        Form<AgentDetailForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"chanCode");
        if (dForm.hasErrors()) return failure(dForm);
        // Reuses the agent search to find children: the given chanCode moves into parentChanCode
        // and chanCode is cleared, so the results are agents whose parent is that channel, not the
        // channel itself. The copy must happen before chanCode is nulled. Example: a body with
        // chanCode C1 searches with parentChanCode C1 and chanCode null.
        form.setParentChanCode(form.getChanCode());
        form.setChanCode(null);
        F.Either<Pager<AgentSearchResult>, Error> pager = agentInfoService.searchForPage(form);
        return success(pager);
    }
    /**
     * 查询子商户
     * **/
    @RequestMapping(value = "/agentinfo/childmch")
    public Result searchChildMch(@RequestBody AgentDetailForm form) {
        Form<AgentDetailForm> dForm = Form.form(form).valid();
        // Both chanCode and chanType are checked, while the child-agent search needs only
        // chanCode.
        Valid.valid(dForm,"chanCode","chanType");
        if (dForm.hasErrors()) return failure(dForm);
        F.Either<Pager<DealerInfo>, Error> pager = agentInfoService.searchChildMch(form);
        return success(pager);
    }
    /**
     * 新增代理商
     * **/
    @RequestMapping(value = "/agentinfo/addagentdetail")
    public Result addAgentDetail(@RequestBody AgentDetailForm form,HttpServletRequest request) {
        Form<AgentDetailForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"name","shortName","orgEmail","shareRule");
        if (dForm.hasErrors()) return failure(dForm);

        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String realname = loginUser.get("realname");

        // Creator falls back to the username when realname is null, empty or only whitespace.
        if (StringUtils.isNotBlank(realname)){
            form.setCreator(realname);
        }else {
            //用户名
            form.setCreator(loginUser.get("username"));
        }
        // Unlike the bank-staff version, no bankCode or parentChanCode is set here, so those
        // values come only from the body.
        F.Either<Map<String, Object>, Error> chanInfo = agentInfoService.addAgent(form);
        return success(chanInfo);
    }

    /**
     * 代理商的收款、下发账户管理
     * **/
    @RequestMapping(value = "/agentinfo/agentaccountmanager")
    public Result agentAccountManager(@RequestBody BankActForm[] form,HttpServletRequest request) {
        // An empty array skips the service and is answered through success, with the
        // BANK_ACT_NOT_EXIST code placed in the Right side of an Either. It does not go through
        // failure as the rate endpoints do.
        if(0 == form.length) {
           return success(F.Either.Right(FailCoding.BANK_ACT_NOT_EXIST));
        }
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String realName=loginUser.get("realname");
        // The operator name is the session realname alone, with no username fallback.
        F.Either<Boolean, Error> bankAct = bankActService.addBankActList(form,realName);
        return success(bankAct);
    }
    /**
     * 获取代理商详情
     * **/
    @RequestMapping(value="/agentinfo/getagentdetail")
    public Result getAgentDetail(@RequestBody AgentDetailForm form){
        Form<AgentDetailForm> dForm = Form.form(form).valid();
        // The detail, account and rate lookups each require chanCode and return the service's
        // Either as it stands.
        Valid.valid(dForm,"chanCode");
        if (dForm.hasErrors()) return failure(dForm);
        F.Either<Map<String, Object>, Error> map = agentInfoService.getAgentDetail(form);
        return success(map);
    }
    
    
    /**
     * 获取代理商账户信息
     * **/
    @RequestMapping(value="/agentinfo/getagentact")
    public Result getAgentAct(@RequestBody AgentDetailForm form){
        Form<AgentDetailForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"chanCode");
        if (dForm.hasErrors()) return failure(dForm);
        F.Either<List<BankActTemp>, Error> list = agentInfoService.getAgentAct(form);
        return success(list);
    }
    
    /**
     * 获取代理商费率信息
     * **/
    @RequestMapping(value="/agentinfo/getagentrate")
    public Result getAgentRate(@RequestBody AgentDetailForm form){
        Form<AgentDetailForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"chanCode");
        if (dForm.hasErrors()) return failure(dForm);
        F.Either<List<Map<String, Object>>, Error> list = agentInfoService.getAgentRate(form);
        return success(list);
    }
    /**
     * 获取代理商审核记录
     * **/
    @RequestMapping(value="/agentinfo/getexamloglist")
    public Result getExamLogList(@RequestBody AgentDetailForm form){
        Form<AgentDetailForm> dForm = Form.form(form).valid();
        // Audit logs are looked up by orgId, not by chanCode as the other per-agent lookups are.
        Valid.valid(dForm,"orgId");
        if (dForm.hasErrors()) return failure(dForm);
        F.Either<List<DealerExamLog>, Error> rest = agentInfoService.listExamLog(form);
        return success(rest);
    }
}
