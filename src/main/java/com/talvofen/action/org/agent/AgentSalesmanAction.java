/*
 * REST endpoints for agent salesmen: a paged list and a plain list, detail, account creation,
 * update, delete, activation, and password reset. Each handler first either validates a named set
 * of required fields or reads the logged-in user's map from BaseOperation.getLoginUser. A failed
 * validation returns failure(dForm) before any service call. Otherwise the prepared form goes to
 * AgentSalesmanService, and the resulting Either is passed to success; only getList inspects the
 * error side itself. For branch bank and channel salesman logins, organNo is treated as the
 * channel and the bank comes from the login's bankNo; for other roles, organNo is the bank.
 */
package com.talvofen.action.org.agent;

import com.talvofen.commons.Enums;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.ChanSalesman;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.form.org.agent.AgentSalesmanForm;
import com.talvofen.form.sys.platforms.SystemUserInfoForm;
import com.talvofen.service.org.agent.AgentSalesmanService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * AgentSalesmanAction class.
 */
@RestController
public class AgentSalesmanAction extends Control {

    /**
     * Injected by Spring. Every handler delegates its data work to this service and only prepares
     * or validates the form beforehand.
     */
    @Autowired
    AgentSalesmanService agentSalesmanService;

    /**
     * 查询业务员列表
     */
    @RequestMapping(value = "/org/agentsalesman/searchpage")
    public Result searchPage(@RequestBody AgentSalesmanForm agentSalesmanForm, HttpServletRequest request) {
        // The login map supplies organNo, roleType and, for branch-level roles, bankNo. Any bankNo
        // sent in the request body is overwritten below.
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        // roleType arrives as a string and is converted with 0 passed as the default before it is
        // compared with the role enum values.
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
        agentSalesmanForm.setBankNo(organNo);

        // For a branch bank or channel salesman login, organNo goes to channelId and the bank
        // comes from the login's bankNo. For example, organNo C01 and bankNo B01 yield channelId
        // C01 and bankNo B01. Any other role yields bankNo equal to organNo, with channelId left
        // as sent.
        if (Enums.RoleType.BRANCH_BANK.val() == roleType || Enums.RoleType.CHAN_SALESMAN.val() == roleType) {
            agentSalesmanForm.setChannelId(organNo);
            agentSalesmanForm.setBankNo(loginUser.get("bankNo"));
        }
        // The paged result's Either is handed to success without this handler checking for an
        // error.
        F.Either<Pager<ChanSalesman>, Error> rest = agentSalesmanService.searchPage(agentSalesmanForm);
        return success(rest);
    }

    /**
     * 查询业务员列表
     */
    @RequestMapping(value = "/org/AgentSalesman/getList")
    public Result getList(@RequestBody AgentSalesmanForm agentSalesmanForm, HttpServletRequest request) {
        // Uses the same login-based scoping as searchPage, but the service returns an unpaged
        // list.
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
        agentSalesmanForm.setBankNo(organNo);

        if (Enums.RoleType.BRANCH_BANK.val() == roleType || Enums.RoleType.CHAN_SALESMAN.val() == roleType) {
            agentSalesmanForm.setChannelId(organNo);
            agentSalesmanForm.setBankNo(loginUser.get("bankNo"));
        }
        F.Either<List<ChanSalesman>, Error> rest = agentSalesmanService.getList(agentSalesmanForm);
        // When the right side carries an error, it is returned through failure, so only a
        // successful list reaches success.
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

    /**
     * 查询业务员详情
     */
    @RequestMapping(value = "/org/agentsalesman/getsalesman")
    public Result getsalesman(@RequestBody AgentSalesmanForm agentSalesmanForm) {
        // The form is wrapped and validated, then salesmanId is checked as a required field; any
        // error returns failure before the service is called.
        Form<AgentSalesmanForm> dForm = Form.form(agentSalesmanForm).valid();
        Form.Valid.valid(dForm, new String[]{"salesmanId"});
        if (dForm.hasErrors())
            return failure(dForm);

        F.Either<Map<String, Object>, Error> rest = agentSalesmanService.findById(agentSalesmanForm);
        return success(rest);
    }

    /**
     * 业务员入网开户
     */
    @RequestMapping(value = "/org/agentsalesman/add")
    public Result add(@RequestBody AgentSalesmanForm agentSalesmanForm, HttpServletRequest request) {
        Form<AgentSalesmanForm> dForm = Form.form(agentSalesmanForm).valid();
        // Creating an account needs realName, mobile and password. Validation runs before the
        // login is read, so a rejected request returns without reading the session.
        Form.Valid.valid(dForm, new String[]{"realName", "mobile", "password"});
        if (dForm.hasErrors())
            return failure(dForm);

        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
        // 从登陆信息中获取创建者
        agentSalesmanForm.setCreatedBy(loginUser.get("realname"));
        // Branch-level logins bind the new salesman to their own channel. bankNo is not set from
        // the login here, so it stays as in the request body.
        if (Enums.RoleType.BRANCH_BANK.val() == roleType || Enums.RoleType.CHAN_SALESMAN.val() == roleType) {
            agentSalesmanForm.setChannelId(organNo);
        }
        F.Either<ChanSalesman, Error> rest = agentSalesmanService.addOfAccount(agentSalesmanForm);
        return success(rest);
    }

    /**
     * 修改业务员信息
     */
    @RequestMapping(value = "/org/agentsalesman/update")
    public Result update(@RequestBody @Valid AgentSalesmanForm agentSalesmanForm) {
        // @Valid applies bean validation when Spring binds the body. The Form check then enforces
        // salesmanId, realName and mobile as required.
        Form<AgentSalesmanForm> dForm = Form.form(agentSalesmanForm).valid();
        Form.Valid.valid(dForm, new String[]{"salesmanId", "realName", "mobile"});
        if (dForm.hasErrors())
            return failure(dForm);

        F.Either<ChanSalesman, Error> rest = agentSalesmanService.updateSalesman(agentSalesmanForm);
        return success(rest);
    }

    /**
     * 删除业务员信息
     */
    @RequestMapping(value = "/org/agentsalesman/delete")
    public Result delete(@RequestBody @Valid AgentSalesmanForm agentSalesmanForm) {
        // Only salesmanId is required; the service's Boolean outcome is passed to success as is.
        Form<AgentSalesmanForm> dForm = Form.form(agentSalesmanForm).valid();
        Form.Valid.valid(dForm, new String[]{"salesmanId"});
        if (dForm.hasErrors())
            return failure(dForm);

        F.Either<Boolean, Error> rest = agentSalesmanService.delSalasman(agentSalesmanForm);
        return success(rest);
    }

    /**
     * 业务员激活/停用
     */
    @RequestMapping(value = "/org/agentsalesman/active")
    public Result active(@RequestBody @Valid AgentSalesmanForm agentSalesmanForm) {
        // salesmanId and status are both required before activeSalasman is called.
        Form<AgentSalesmanForm> dForm = Form.form(agentSalesmanForm).valid();
        Form.Valid.valid(dForm, new String[]{"salesmanId", "status"});
        if (dForm.hasErrors())
            return failure(dForm);

        F.Either<ChanSalesman, Error> rest = agentSalesmanService.activeSalasman(agentSalesmanForm);
        return success(rest);
    }

    /**
     * 重置密码
     */
    @RequestMapping(value = "/org/agentsalesman/resetpwd")
    public Result resetPwd(@RequestBody @Valid SystemUserInfoForm systemUserInfoForm) {
        // Password reset uses the system user form rather than the salesman form; it is keyed by
        // userName and requires newPassword.
        Form<SystemUserInfoForm> dForm = Form.form(systemUserInfoForm).valid();
        Form.Valid.valid(dForm, new String[]{"userName", "newPassword"});
        if (dForm.hasErrors())
            return failure(dForm);
        F.Either<SystemUserInfo, Error> rest = agentSalesmanService.resetPassword(systemUserInfoForm);
        return success(rest);
    }
}
