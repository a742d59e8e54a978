/*
 * Lets a logged-in agency list and add its own staff. Both endpoints read the session user through
 * BaseOperation.getLoginUser and write its organNo into the form as channelId, replacing any value
 * the client sent. Search also sets bankNo from the session and runs no field checks; add first
 * validates realName, mobile and password. Both then pass the form to AgentSalesmanService and
 * return its F.Either through success.
 */
package com.talvofen.action.org.provider;

import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.ChanSalesman;
import com.talvofen.form.org.agent.AgentSalesmanForm;
import com.talvofen.service.org.agent.AgentSalesmanService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 代理商人员管理: 人员的查询与新增
 */
@RestController
public class ChannelSalesmanAction extends Control {
    /**
     * This field is package-private, unlike the private fields in the sibling controllers.
     */
    @Autowired
    AgentSalesmanService agentSalesmanService;


    /**
     * @api {POST} /chan/salesman/searchpage 分页查询当前登录机构的人员
     * @apiName searchpage
     * @apiGroup ChannelSalesmanAction
     */
    @RequestMapping("/chan/salesman/searchpage")
    public Result searchPage(@RequestBody AgentSalesmanForm form, HttpServletRequest request) {
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        String bankNo = loginUser.get("bankNo");
        // The session values replace whatever channelId and bankNo were in the request body, so
        // results stay limited to the caller's own organization.
        form.setChannelId(organNo);
        form.setBankNo(bankNo);
        // No Form validation runs here, so paging and filter fields go to the service as sent.
        F.Either<Pager<ChanSalesman>, Error> rest = agentSalesmanService.searchPage(form);

        return success(rest);
    }
    /**
     * @api {POST} /chan/salesman/add 新增代理商人员
     * @apiName add
     * @apiGroup ChannelSalesmanAction
     * @apiParam {String} realName 用户名称
     * @apiParam {String} mobile 手机号
     * @apiParam {String} password 密码
     */

    //代理商添加用户人员
    @RequestMapping("/chan/salesman/add")
    public Result add(@RequestBody AgentSalesmanForm form, HttpServletRequest request) {
        Form<AgentSalesmanForm> dForm = Form.form(form).valid();
        // Validation runs before the session is read, so a request missing a field is rejected
        // without a login lookup.
        Form.Valid.valid(dForm, "realName", "mobile", "password");
        if (dForm.hasErrors()) return failure(dForm);

        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        String realname = loginUser.get("realname");
        form.setChannelId(organNo);
        // The creator is recorded from the session's "realname" entry, not from the request.
        form.setCreatedBy(realname);
        F.Either<ChanSalesman, Error> rest = agentSalesmanService.addOfAccount(form);

        return success(rest);
    }

}
