/*
 * Exposes six request-body endpoints for trade reconciliation: three under /mch/checktrade page,
 * total and export merchant trades, and three under /store/checktrade do the same for stores. Each
 * one first checks beginTime and endTime on the form. It then overwrites the organisation field
 * from the logged-in user and passes the form to a service that returns an F.Either, with the
 * result on the left and an Error on the right. Merchant endpoints always set merchantNo. Store
 * endpoints set secondMchNo for store-role users and merchantNo for any other role.
 */
package com.talvofen.action.finder.mch;

import com.talvofen.commons.Enums;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.query.PaymentCheckTradeMchCount;
import com.talvofen.domain.recon.TradeSettleMch;
import com.talvofen.domain.recon.TradeSettleSpec;
import com.talvofen.form.finder.CheckTradeMchForm;
import com.talvofen.service.finder.PaymentCheckTradeBigmchService;
import com.talvofen.service.finder.mch.MchCheckTradeService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.io.File;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 商户交易对账 action
 */
@RestController
public class MchCheckTradeAction extends Control {

    /**
     * Serves the merchant export and all three store endpoints, and the caller checks each of its
     * results for an Error before returning.
     */
    @Autowired
    private MchCheckTradeService tradeService;
    /**
     * Serves only merchant paging and counting, and its Either is handed to success without
     * inspecting the error side.
     */
    @Autowired
    private PaymentCheckTradeBigmchService paymentCheckTradeBigmchService;


    /**
     * 商户交易查选分页
     * @param form
     * @return
     */
    @RequestMapping("/mch/checktrade/searchforpage")
    public Result mchTradeSearchPage(@RequestBody CheckTradeMchForm form, HttpServletRequest request)
    {
        // Validation runs before the login user is read, so a form that fails on beginTime or
        // endTime gets the form's errors back and never reaches a service.
        Form<CheckTradeMchForm> dForm=Form.form(form).valid();
        Form.Valid.valid(dForm,"beginTime","endTime");
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        // Any merchantNo sent by the client is replaced with the session user's organNo, so the
        // query is scoped by the caller rather than by client input.
        form.setMerchantNo(loginUser.get("organNo"));
        F.Either<Pager<TradeSettleSpec>,Error> page=paymentCheckTradeBigmchService.findPageByProperty(form);
        return success(page);
    }

    /**
     * 商户交易对账统计
     * @param form
     * @return
     */
    @RequestMapping("/mch/checktrade/tradecount")
    public Result mchTradeCount(@RequestBody CheckTradeMchForm form,HttpServletRequest request)
    {
        Form<CheckTradeMchForm> dForm=Form.form(form).valid();
        Form.Valid.valid(dForm,"beginTime","endTime");
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        form.setMerchantNo(loginUser.get("organNo"));
        F.Either<PaymentCheckTradeMchCount,Error> count=paymentCheckTradeBigmchService.count(form);
        return success(count);
    }

    /**
     * 商户交易对账导出表格
     * @param form
     * @param request
     * @return
     */
    @RequestMapping("/mch/checktrade/tradeexport")
    public Result mchTradeExport(@RequestBody CheckTradeMchForm form, HttpServletRequest request)
    {
        Form<CheckTradeMchForm> dForm=Form.form(form).valid();
        Form.Valid.valid(dForm,"beginTime","endTime");
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        form.setMerchantNo(loginUser.get("organNo"));
        // Unlike paging and counting, export goes through MchCheckTradeService. A defined right
        // side means the export failed, and its Error is returned in place of the file.
        F.Either<File,Error> file =tradeService.mchExport(form);
        if(file.right.isDefined()){
            return failure(file.right.get());
        }
        // The whole Either is passed to success, not the unwrapped File.
        return success(file);
    }

    /**
     * 门店对账信息分页查选
     * @param form
     * @param request
     * @return
     */
    @RequestMapping("/store/checktrade/searchForPage")
    public Result  searchStoreForPage(@RequestBody @Valid CheckTradeMchForm form, HttpServletRequest request)
    {
        Form<CheckTradeMchForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm,"beginTime","endTime");
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        // Integer.valueOf throws NumberFormatException if roleType is absent or not numeric, so
        // the login map must carry it.
        Integer role = Integer.valueOf(loginUser.get("roleType"));
        String orgNo = loginUser.get("organNo");
        // Store-role users are filtered by secondMchNo and every other role by merchantNo, so one
        // organNo fills exactly one of the two fields.
        if (role.intValue() == Enums.RoleType.STORE.val()) {
            form.setSecondMchNo(orgNo);
        } else {
            form.setMerchantNo(orgNo);
        }
        F.Either<Pager<TradeSettleMch>, Error> res=tradeService.findPageByProperty(form);
        // Failure is detected by an empty left side, so right is expected to hold the Error
        // whenever no page comes back.
        if (res.left.isEmpty()){
            return failure(res.right.get());
        }
        return success(res);
    }

    /**
     * 门店对账交易统计
     * @param form
     * @param request
     * @return
     */
    @RequestMapping("/store/checktrade/countt")
    public Result  storeCount(@RequestBody @Valid CheckTradeMchForm form, HttpServletRequest request)
    {
        Form<CheckTradeMchForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm,"beginTime","endTime");
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        Integer role = Integer.valueOf(loginUser.get("roleType"));
        String orgNo = loginUser.get("organNo");
        // Same role split as searchStoreForPage, so the totals and the page filter by the same
        // field for a given user.
        if (role.intValue() == Enums.RoleType.STORE.val()) {
            form.setSecondMchNo(orgNo);
        } else {
            form.setMerchantNo(orgNo);
        }
        F.Either<PaymentCheckTradeMchCount, Error> res = tradeService.count(form);
        if (res.left.isEmpty())
        {
            return failure(res.right.get());
        }
        return success(res);
    }


    /**
     * 门店导出
     * @param request
     * @param form
     * @return
     */
    @RequestMapping("/store/checktrade/export")
    public Result  storeExport(HttpServletRequest request,@RequestBody CheckTradeMchForm form)
    {
        Form<CheckTradeMchForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm,"beginTime","endTime");
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String orgNo = loginUser.get("organNo");
        // Reads roleType inline but applies the same store versus other-role split as the other
        // store endpoints.
        if (Integer.valueOf(loginUser.get("roleType")).intValue() == Enums.RoleType.STORE.val()) {
            form.setSecondMchNo(orgNo);
        } else {
            form.setMerchantNo(orgNo);
        }
        F.Either<File, Error> res = tradeService.export(form);
        // As in the other store endpoints, an empty left means failure and the Error from right is
        // returned.
        if (res.left.isEmpty())
        {
            return failure(res.right.get());
        }
        return success(res);
    }
}
