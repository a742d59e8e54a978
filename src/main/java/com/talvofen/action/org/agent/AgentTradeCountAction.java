/*
 * Agent trade statistics are served as a paged query and as a file export, both scoped by the
 * logged-in user and routed by the form's type. Each handler reads organNo, roleType and agentno
 * from the login. Branch bank and channel salesman logins set agentno and chanCode; other roles
 * set bankNo. A type of 2 sends the form to AgentTradeSalameService for per-salesman figures, and
 * any other value, including null, goes to AgentTradeCountService for per-channel figures; the
 * service's Either is handed to success unchanged.
 */
package com.talvofen.action.org.agent;

import com.talvofen.auth.anatation.Cross;
import com.talvofen.commons.Enums;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.ChanTradeCount;
import com.talvofen.form.org.agent.AgentTradeCountForm;
import com.talvofen.service.org.agent.AgentTradeCountService;
import com.talvofen.service.org.agent.AgentTradeSalameService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.io.File;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * AgentTradeCountAction class.
 */
@Cross
@RestController
public class AgentTradeCountAction extends Control {

    /**
     * Handles the per-channel statistics and export, used whenever type is not 2.
     */
    @Autowired
    AgentTradeCountService agentTradeCountService;

    /**
     * Handles the per-salesman statistics and export, used only when type equals 2.
     */
    @Autowired
    AgentTradeSalameService agentTradeSalameService;

    /**
     * 查询交易统计
     */
    @RequestMapping(value = "/org/agenttradecount/chantradecount")
    public Result chanTradeCount(@RequestBody AgentTradeCountForm agentTradeCountForm, HttpServletRequest request) {
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
        // agentno is read for every role but copied onto the form only for branch-level logins.
        String agentno = loginUser.get("agentno");
        if (Enums.RoleType.CHAN_SALESMAN.val() == roleType || Enums.RoleType.BRANCH_BANK.val() == roleType) {
            agentTradeCountForm.setAgentno(agentno);
            agentTradeCountForm.setChanCode(organNo);
        } else {
            // Other roles are scoped by bank only; agentno and chanCode keep whatever the request
            // sent.
            agentTradeCountForm.setBankNo(organNo);
        }
        // 类型为2时按业务员统计，否则按渠道统计
        F.Either<Pager<ChanTradeCount>, Error> rest = null;
        // The null check comes first because comparing a null Integer with 2 would unbox it and
        // throw. For example, type 2 picks the salesman service, while type 1 or a missing type
        // falls to the channel service.
        if (null != agentTradeCountForm.getType() && 2 == (agentTradeCountForm.getType())) {
            rest = agentTradeSalameService.salesmanTradeCount(agentTradeCountForm);
        } else {
            rest = agentTradeCountService.channelTradeCount(agentTradeCountForm);
        }
        return success(rest);
    }

    /**
     * 交易统计导出
     */
    @ResponseBody
    @RequestMapping(value = "/org/agenttradecount/chantradecountexport")
    public Result chanTradeCountExport(@RequestBody AgentTradeCountForm agentTradeCountForm, HttpServletRequest request) {
        // Export applies the same scoping as chanTradeCount; the role test lists the two roles in
        // the other order but is equivalent.
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
        String agentno = loginUser.get("agentno");
        if (Enums.RoleType.BRANCH_BANK.val() == roleType || Enums.RoleType.CHAN_SALESMAN.val() == roleType) {
            agentTradeCountForm.setAgentno(agentno);
            agentTradeCountForm.setChanCode(organNo);
        } else {
            agentTradeCountForm.setBankNo(organNo);
        }
        // Both export services return a File inside the Either, which is passed to success rather
        // than written to the response here.
        F.Either<File, Error> rest = null;
        if (null != agentTradeCountForm.getType() && 2 == (agentTradeCountForm.getType())) {
            rest = agentTradeSalameService.export(agentTradeCountForm);
        } else {
            rest = agentTradeCountService.export(agentTradeCountForm);
        }
        return success(rest);
    }


}
