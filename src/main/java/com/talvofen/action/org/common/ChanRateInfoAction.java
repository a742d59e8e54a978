/*
 * Channel rate records are served here: search by channel or by id, batch creation for two kinds
 * of organisation, single add and update under a cloud path and a bank path, state changes, and
 * one detail lookup on a different form type. Single-record handlers first validate a listed set
 * of required fields and return failure on any error. The bank and batch paths derive bankNo from
 * the login, using organNo by default and the login's bankNo for branch bank or channel salesman
 * roles. The cloud paths instead require bankNo in the request. Every request then goes to
 * ChanRateInfoService, and its Either is passed to success.
 */
package com.talvofen.action.org.common;

import com.talvofen.commons.Enums;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.form.org.mch.DefrCenterMchForm;
import com.talvofen.form.org.provider.ChanRateInfoForm;
import com.talvofen.service.org.common.ChanRateInfoService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * ChanRateInfoAction class.
 */
@RestController
public class ChanRateInfoAction extends Control {

    /**
     * Shared by all handlers; single adds and updates both go through its editChanRateInfo.
     */
    @Autowired
    private ChanRateInfoService chanRateInfoService;


    /**
     * 通道费率信息查询
     */
    @RequestMapping(value = "/common/org/rateinfo/search")
    public Result searchRateInfo(@RequestBody ChanRateInfoForm chanRateInfoForm) {
        Form<ChanRateInfoForm> dForm = Form.form(chanRateInfoForm).valid();
        // Listing needs only chanNo, while searchRateInfoOne below needs id instead.
        Form.Valid.valid(dForm, new String[]{"chanNo"});
        if (dForm.hasErrors())
            return failure(dForm);
       F.Either<List<ChanRateInfo>, Error> rest = chanRateInfoService.searchRateInfo(chanRateInfoForm);
        return success(rest);
    }

    /**
     * 单条通道费率信息查询
     */
    @RequestMapping(value = "/common/org/rateinfo/searchone")
    public Result searchRateInfoOne(@RequestBody ChanRateInfoForm chanRateInfoForm) {
        Form<ChanRateInfoForm> dForm = Form.form(chanRateInfoForm).valid();
        Form.Valid.valid(dForm, new String[]{"id"});
        if (dForm.hasErrors())
            return failure(dForm);
        F.Either<ChanRateInfo, Error> rest = chanRateInfoService.searchRateInfoOne(chanRateInfoForm);
        return success(rest);
    }

    /**
     * 代理商费率信息批量新增
     */
    @RequestMapping(value = "/common/org/rateinfo/addbatchforagent")
    public Result addRateInfoBatchForAgent(@RequestBody ChanRateInfoForm[] chanRateInfoForms, HttpServletRequest request) {
        // The array is passed on without the per-field Form validation used elsewhere, so each
        // entry, and an empty array, reaches the service unchecked by this handler.
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
        // bankNo defaults to the login's organNo and is replaced by the login's bankNo for
        // branch-level roles. For example, a branch login with organNo C01 and bankNo B01 saves
        // under B01.
        String bankNo = loginUser.get("organNo");
        if (Enums.RoleType.BRANCH_BANK.val() == roleType || Enums.RoleType.CHAN_SALESMAN.val() == roleType) {
            bankNo = loginUser.get("bankNo");
        }
        // The fixed label literal is the only argument that differs from
        // addRateInfoBatchForChanPro, which passes its own label to the same service method.
        F.Either<Boolean, Error> rest = chanRateInfoService.addChanRateInfoBatch(chanRateInfoForms, "代理商", bankNo);
        return success(rest);
    }

    /**
     * 服务商费率信息批量新增
     */
    @RequestMapping(value = "/common/org/rateinfo/addbatchforchanpro")
    public Result addRateInfoBatchForChanPro(@RequestBody ChanRateInfoForm[] chanRateInfoForms, HttpServletRequest request) {
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
        // Uses the same bank resolution as the agent batch endpoint.
        String bankNo = loginUser.get("organNo");
        if (Enums.RoleType.BRANCH_BANK.val() == roleType || Enums.RoleType.CHAN_SALESMAN.val() == roleType) {
            bankNo = loginUser.get("bankNo");
        }
        F.Either<Boolean, Error> rest = chanRateInfoService.addChanRateInfoBatch(chanRateInfoForms, "服务商", bankNo);
        return success(rest);
    }

    /**
     * 通道新增
     */
    @RequestMapping(value = "/cloud/org/rateinfo/add")
    public Result addRateInfoForAgent(@RequestBody ChanRateInfoForm chanRateInfoForm) {
        Form<ChanRateInfoForm> dForm = Form.form(chanRateInfoForm).valid();
        // The cloud add requires bankNo from the client, together with the organisation, channel,
        // transaction, category, rate, settle cycle, fixed or float rate and share rule fields.
        Form.Valid.valid(dForm, new String[]{"orgId", "chanNo", "bankNo", "transId", "categoryType", "chanRate", "settleCycle", "fixFloatRate", "chanShareRule"});
        if (dForm.hasErrors())
            return failure(dForm);
        F.Either<ChanRateInfo, Error> rest = chanRateInfoService.editChanRateInfo(chanRateInfoForm);
        return success(rest);
    }

    /**
     * 通道银行新增
     */
    @RequestMapping(value = "/bank/org/rateinfo/add")
    public Result addRateInfoForAgentBank(@RequestBody ChanRateInfoForm chanRateInfoForm, HttpServletRequest request) {
        Form<ChanRateInfoForm> dForm = Form.form(chanRateInfoForm).valid();
        // The bank add omits bankNo from the required list because bankNo is set from the login
        // after validation.
        Form.Valid.valid(dForm, new String[]{"orgId", "chanNo", "transId", "categoryType", "chanRate", "settleCycle", "fixFloatRate", "chanShareRule"});
        if (dForm.hasErrors())
            return failure(dForm);

        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
        // organNo is written first and overwritten with the login's bankNo for branch-level roles,
        // so a bankNo from the request body is never kept.
        chanRateInfoForm.setBankNo(loginUser.get("organNo"));
        if (Enums.RoleType.BRANCH_BANK.val() == roleType || Enums.RoleType.CHAN_SALESMAN.val() == roleType) {
            chanRateInfoForm.setBankNo(loginUser.get("bankNo"));
        }
        F.Either<ChanRateInfo, Error> rest = chanRateInfoService.editChanRateInfo(chanRateInfoForm);
        return success(rest);
    }

    /**
     * 通道修改
     */
    @RequestMapping(value = "/cloud/org/rateinfo/update")
    public Result updateRateInfoForAgent(@RequestBody ChanRateInfoForm chanRateInfoForm) {
        Form<ChanRateInfoForm> dForm = Form.form(chanRateInfoForm).valid();
        // Update requires id on top of the add fields. Since add and update both reach
        // editChanRateInfo, id is the only extra field this handler enforces.
        Form.Valid.valid(dForm, new String[]{"id", "orgId", "chanNo", "bankNo", "transId", "categoryType", "chanRate", "settleCycle", "fixFloatRate", "chanShareRule"});
        if (dForm.hasErrors())
            return failure(dForm);
        F.Either<ChanRateInfo, Error> rest = chanRateInfoService.editChanRateInfo(chanRateInfoForm);
        return success(rest);
    }

    /**
     * 通道银行修改
     */
    @RequestMapping(value = "/bank/org/rateinfo/update")
    public Result updateRateInfoForAgentBank(@RequestBody ChanRateInfoForm chanRateInfoForm, HttpServletRequest request) {
        Form<ChanRateInfoForm> dForm = Form.form(chanRateInfoForm).valid();
        // The bank update needs id plus the bank add fields, with bankNo again taken from the
        // login below.
        Form.Valid.valid(dForm, new String[]{"id", "orgId", "chanNo", "transId", "categoryType", "chanRate", "settleCycle", "fixFloatRate", "chanShareRule"});
        if (dForm.hasErrors())
            return failure(dForm);

        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
        chanRateInfoForm.setBankNo(loginUser.get("organNo"));
        if (Enums.RoleType.BRANCH_BANK.val() == roleType || Enums.RoleType.CHAN_SALESMAN.val() == roleType) {
            chanRateInfoForm.setBankNo(loginUser.get("bankNo"));
        }

        F.Either<ChanRateInfo, Error> rest = chanRateInfoService.editChanRateInfo(chanRateInfoForm);
        return success(rest);
    }

    /**
     * 通道状态变更
     */
    @RequestMapping(value = "/cloud/org/rateinfo/changestate")
    public Result changeStateForAgent(@RequestBody ChanRateInfoForm chanRateInfoForm) {
        Form<ChanRateInfoForm> dForm = Form.form(chanRateInfoForm).valid();
        // A state change needs only id and state.
        Form.Valid.valid(dForm, new String[]{"id", "state"});
        if (dForm.hasErrors())
            return failure(dForm);
        F.Either<ChanRateInfo, Error> rest = chanRateInfoService.changeRateInfoState(chanRateInfoForm);
        return success(rest);
    }

    /**
     * 商户详情
     */
    @RequestMapping(value = "/org/rateinfo/detail")
    public Result detailDefrCenterMch(@RequestBody DefrCenterMchForm defrCenterMchForm) {
        // This lookup takes a DefrCenterMchForm, not a rate form, and needs only its id; the
        // service returns the detail as a map of strings.
        Form<DefrCenterMchForm> dForm = Form.form(defrCenterMchForm).valid();
        Form.Valid.valid(dForm, new String[]{"id"});
        if (dForm.hasErrors())
            return failure(dForm);
        F.Either<Map<String, String>, Error> rest = chanRateInfoService.detailDefrCenterMch(defrCenterMchForm);
        return success(rest);
    }
}
