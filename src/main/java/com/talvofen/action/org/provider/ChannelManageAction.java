package com.talvofen.action.org.provider;

import com.talvofen.commons.Enums;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.AgentSearchResult;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.form.org.agent.AgentDetailForm;
import com.talvofen.form.org.provider.ChanRateInfoForm;
import com.talvofen.service.org.agent.AgentInfoService;
import com.talvofen.service.org.common.ChanRateInfoService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 代理商子代理商管理,及下属代理商费率配置
 */
@RestController
public class ChannelManageAction extends Control {
    @Autowired
    private AgentInfoService agentInfoService;
    @Autowired
    private ChanRateInfoService chanRateInfoService;

    /**
     * @api {POST} /chan/info/searchpage 分页查询当前登录机构的下属代理商
     * @apiName searchpage
     * @apiGroup ChannelManageAction
     */
    //获取下属代理商列表
    @RequestMapping("/chan/info/searchpage")
    public Result searchPage(@RequestBody AgentDetailForm form, HttpServletRequest request) {
        return searchPage(form, request, false);
    }

    //获取下属代理商及所有子级商户列表
    @RequestMapping("/chan/info/searchallpage")
    public Result searchAllPage(@RequestBody AgentDetailForm form, HttpServletRequest request) {
        return searchPage(form, request, true);
    }

    /**
     * Shared body of both list endpoints. flag true lists every sub-level entry except the current
     * organization and keeps only rows with examState 1; flag false includes the current
     * organization and applies no state filter. querySub is set to true in both modes.
     */
    private Result searchPage(AgentDetailForm form, HttpServletRequest request, Boolean flag) {
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        // roleType comes from the session map, not the request, with 0 passed to Libs.toInt as the
        // fallback value.
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);

        // 代理商及其业务员只查询本机构的下属
        if (Enums.RoleType.CHAN.val() == roleType || Enums.RoleType.CHAN_SALESMAN.val() == roleType) {
            form.setParentChanCode(organNo);
        }

        F.Either<Pager<AgentSearchResult>, Error> rest = null;
        // Sub-levels are queried in both modes; only showCurrent and examState differ between the
        // two endpoints.
        form.setQuerySub(true);
        // 获取所有子级商户列表时不展示当前机构,并按审核状态 1 筛选
        if (flag) {
            form.setShowCurrent(false);
            form.setExamState(1);
        } else {
            form.setShowCurrent(true);
        }
        if (StringUtils.isNotBlank(organNo)) {
            form.setParentChanCode(organNo);
            rest = agentInfoService.searchForPage(form);
        }

        return success(rest);
    }

    /**
     * @api {POST} /chan/info/adddetail 新增下属代理商
     * @apiName adddetail
     * @apiGroup ChannelManageAction
     * @apiParam {String} name 名称
     * @apiParam {String} shortName 简称
     * @apiParam {String} orgEmail 机构邮箱
     * @apiParam {String} shareRule 分润规则
     */
    //添加代理商
    @RequestMapping("/chan/info/adddetail")
    public Result addAgentDetail(@RequestBody AgentDetailForm form, HttpServletRequest request) {
        // 表单验证
        Form<AgentDetailForm> dForm = Form.form(form).valid();
        // These fields are required before anything is written. On failure the form errors are
        // returned and the service is never called.
        Form.Valid.valid(dForm, "name", "shortName", "orgEmail", "shareRule");
        if (dForm.hasErrors()) return failure(dForm);

        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String username = loginUser.get("username");
        String organNo = loginUser.get("organNo");
        String appId = loginUser.get("appId");

        // Parent, bank code, creator and app code are always taken from the session. Any values
        // the client sends in these fields are overwritten, so a new agent is always created under
        // the caller's own organization.
        form.setParentChanCode(organNo);
        form.setBankCode(loginUser.get("bankNo"));
        form.setCreator(username);
        form.setAppCode(appId);

        // The Either from the service is handed to success() as is; its right side carries an
        // Error.
        F.Either<Map<String, Object>, Error> chanInfo = agentInfoService.addAgent(form);
        return success(chanInfo);
    }

    /**
     * @api {POST} /chan/paycfgs/add 批量新增下属代理商费率配置
     * @apiName add
     * @apiGroup ChannelManageAction
     * @apiParam {array} list
     */
    //下属代理商，下级商户费率配置添加（新增）
    @RequestMapping("/chan/paycfgs/add")
    public Result addRateInfoBatchForAgent(@RequestBody ChanRateInfoForm[] forms, HttpServletRequest request) {
        // bankNo starts as the caller's organNo. Only agent and salesman roles replace it with the
        // session bankNo.
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
        String bankNo = loginUser.get("organNo");
        // 代理商及其业务员使用登录用户的通道号
        if (Enums.RoleType.CHAN.val() == roleType || Enums.RoleType.CHAN_SALESMAN.val() == roleType) {
            bankNo = loginUser.get("bankNo");
        }

        // Every form in the array is passed to the service together, with the fixed label "代理商"
        // and the resolved bankNo.
        F.Either<Boolean, Error> rest = chanRateInfoService.
                addChanRateInfoBatch(forms, "代理商", bankNo);

        return success(rest);
    }

    /**
     * @api {POST} /chan/paycfg/add 新增商户费率配置
     * @apiName add
     * @apiGroup ChannelManageAction
     * @apiParam {String} orgId 上级代理商编号
     * @apiParam {String} chanNo 商户编号
     * @apiParam {String} transId 玩法编号
     * @apiParam {String} categoryType 大类编号
     * @apiParam {String} chanRate 商户费率
     * @apiParam {String} settleCycle 结算周期
     * @apiParam {String} fixFloatRate 固定值/浮动值
     * @apiParam {String} chanShareRule 分润设置
     */
    //代理商配置自己的商户费率 ,修改商户费率
    @RequestMapping("/chan/paycfg/add")
    public Result addRateInfoForAgent(@RequestBody ChanRateInfoForm form, HttpServletRequest request) {
        // Add and update both call editChanRateInfo; the update endpoint differs only in also
        // requiring "id".
        Form<ChanRateInfoForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "orgId", "chanNo", "transId", "categoryType", "chanRate", "settleCycle",
                "fixFloatRate", "chanShareRule");

        if (dForm.hasErrors()) return failure(dForm);

        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);

        // 代理商及其业务员使用登录用户的通道号
        if (Enums.RoleType.CHAN.val() == roleType || Enums.RoleType.CHAN_SALESMAN.val() == roleType) {
            form.setBankNo(loginUser.get("bankNo"));
        }

        F.Either<ChanRateInfo, Error> rest = chanRateInfoService.editChanRateInfo(form);
        return success(rest);
    }

    /**
     * @api {POST} /chan/paycfg/update 修改商户费率配置
     * @apiName paycfg
     * @apiGroup ChannelManageAction
     * @apiParam {String} id 配置编号
     * @apiParam {String} orgId 上级代理商编号
     * @apiParam {String} chanNo 商户编号
     * @apiParam {String} transId 玩法编号
     * @apiParam {String} categoryType 大类编号
     * @apiParam {String} chanRate 商户费率
     * @apiParam {String} settleCycle 结算周期
     * @apiParam {String} fixFloatRate 固定值/浮动值
     * @apiParam {String} chanShareRule 分润设置
     */
    //代理商配置商户费率,修改
    @RequestMapping("/chan/paycfg/update")
    public Result updateRateInfoForAgent(@RequestBody ChanRateInfoForm form, HttpServletRequest request) {
        Form<ChanRateInfoForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id", "orgId", "chanNo", "transId", "categoryType", "chanRate", "settleCycle",
                "fixFloatRate", "chanShareRule");

        if (dForm.hasErrors()) return failure(dForm);

        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);

        // 代理商及其业务员使用登录用户的通道号
        if (Enums.RoleType.CHAN.val() == roleType || Enums.RoleType.CHAN_SALESMAN.val() == roleType) {
            form.setBankNo(loginUser.get("bankNo"));
        }

        F.Either<ChanRateInfo, Error> rest = chanRateInfoService.editChanRateInfo(form);
        return success(rest);
    }
}
