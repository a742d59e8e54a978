/*
 * Exposes HTTP endpoints that look up merchants eligible for refunds, and that page, fetch, save
 * and enable or disable per-merchant refund authorizations and refund limits. Each handler
 * optionally checks that required form fields are present, fills session-derived fields such as
 * the operator's real name, and delegates to MchRefundSettingService. Results are F.Either values,
 * and a handler treats an empty left side as failure and returns the right side's Error.
 */
package com.talvofen.action.org.mch;

import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.refund.DealerRefundAuth;
import com.talvofen.domain.refund.DealerRefundLimit;
import com.talvofen.form.org.mch.DealerInfoForm;
import com.talvofen.form.org.mch.DealerRefundAuthForm;
import com.talvofen.form.org.mch.DealerRefundLimitForm;
import com.talvofen.service.org.mch.MchRefundSettingService;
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
 * 商户限额以及退款授权设置
 */
@SuppressWarnings({"static-access"})
@RestController
public class MchRefundSettingAction extends Control{

    // Package-private field that Spring injects and every handler uses.
    @Autowired
    MchRefundSettingService service;

    /**
     *  可以退款的商户
     */
    @RequestMapping(value = "/mchrefundsetting/findusablemch")
    public Result findMchOfRefund(@RequestBody DealerInfoForm form){
        // The form goes to the service unvalidated and unchanged, so any bankNo in the body is
        // used as sent.
        F.Either<Map<String,Object> ,Error> res = service.findUsableMch(form);
        // Success is detected by a present left side, the reverse of the right-side check used
        // elsewhere. A change to the Either convention must keep both in step.
        if(res.left.isEmpty()) return failure(res.right.get());
        return success(res);
    }

    /**
     *  后台银行用户退款使用
     */
    @RequestMapping(value = "/mchrefundsetting/findusablebankmch")
    public Result findUsableBankMch(@RequestBody DealerInfoForm form, HttpServletRequest req){
        Map<String, String> loginUser = BaseOperation.getLoginUser(req);
        // Bank users are limited to their own organisation by overwriting bankNo with the session
        // organNo, not the session bankNo key.
        form.setBankNo(loginUser.get("organNo"));
        F.Either<Map<String,Object> ,Error> res = service.findUsableMch(form);
        if(res.left.isEmpty()) return failure(res.right.get());
        return success(res);
    }

    /**
     * 分页查询退款授权信息
     */
    @RequestMapping(value = "/mchrefundsetting/authfindpage")
    public Result findMchOfRefund(@RequestBody DealerRefundAuthForm form){
        // Overloads findMchOfRefund's name with a different form type. Spring routes by the
        // mapping path, so the two never clash.
        Form<DealerRefundAuthForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, new String[]{"merchantNo"});
        if (dForm.hasErrors()) return failure(dForm);
        F.Either<Pager<DealerRefundAuth>,Error> res=service.authFindPage(form);
        if(res.left.isEmpty()) return failure(res.right.get());
        return success(res);
    }

    /**
     * 修改退款授权表状态
     */
    @RequestMapping(value = "/mchrefundsetting/updateauthstatus")
    public Result updateAuthStatus(@RequestBody DealerRefundAuthForm form, HttpServletRequest req){
        Form<DealerRefundAuthForm> dForm = Form.form(form).valid();
        // Both the authorization id and the new enabled flag must be present before the session is
        // read.
        Form.Valid.valid(dForm, new String[]{"authId","isEnabled"});
        if(dForm.hasErrors()) return failure(dForm);
        Map<String,String> loginUser = BaseOperation.getLoginUser(req);
        // The operator recorded on every write is the login realname, never a client-supplied
        // value.
        form.setOperator(loginUser.get("realname"));
        F.Either<DealerRefundAuth,Error> res=service.updateAuthStatus(form);
        if(res.left.isEmpty()) return failure(res.right.get());
        return success(res);
    }

    /**
     * 保存/修改退款授权
     */
    @RequestMapping(value = "/mchrefundsetting/saveauth")
    public Result saveAuth(@RequestBody DealerRefundAuthForm form, HttpServletRequest req){
        Form<DealerRefundAuthForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, new String[]{"merchantNo","refundAuth","examType"});
        if(dForm.hasErrors()) return failure(dForm);

        //如果机构码为空，表示所有上游机构码都可以用
        if(StringUtils.isBlank(form.getTransId())){
            // transId is not among the required fields, so a blank value becomes the "*" wildcard
            // with a matching label before saving. saveLimit applies the same default.
            form.setTransId("*");
            form.setTransType("全部支付类型");
        }

        Map<String,String> loginUser = BaseOperation.getLoginUser(req);
        form.setOperator(loginUser.get("realname"));
        F.Either<DealerRefundAuth,Error> res=service.saveAuth(form);
        if(res.left.isEmpty()) return failure(res.right.get());
        return success(res);
    }

    /**
     * 保存/修改退款限额
     */
    @RequestMapping(value = "/mchrefundsetting/savelimit")
    public Result edit(@RequestBody DealerRefundLimitForm form, HttpServletRequest req){
        Form<DealerRefundLimitForm> dForm = Form.form(form).valid();
        // All six limit fields must be present. transId is optional and gets the wildcard default
        // below.
        Form.Valid.valid(dForm, new String[]{"merchantNo","useState","refundDayRange","dayRefundCount","singleRefundFee","dayRefundFee"});
        if(dForm.hasErrors()) return failure(dForm);

        //如果机构码为空，表示所有上游机构码都可以用
        if(StringUtils.isBlank(form.getTransId())){
            form.setTransId("*");
            form.setTransType("全部支付类型");
        }

        Map<String,String> loginUser = BaseOperation.getLoginUser(req);
        form.setOperator(loginUser.get("realname"));

        F.Either<DealerRefundLimit,Error> res = service.saveLimit(form);
        if(res.left.isEmpty()) return failure(res.right.get());
        return success(res);
    }

    /**
     * 查询 退款限额表  分页
     */
    @RequestMapping(value = "/mchrefundsetting/limitfindpage")
    public Result limitFindPage(@RequestBody DealerRefundLimitForm form){
        Form<DealerRefundLimitForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, new String[]{"merchantNo"});
        if(dForm.hasErrors()) return failure(dForm);

        F.Either<Pager<DealerRefundLimit>,Error> res = service.limitFindPage(form);
        if(res.left.isEmpty()) return failure(res.right.get());
        return success(res);
    }

    /**
     * 根据限额信息id查找限额信息
     */
    @RequestMapping(value = "/mchrefundsetting/findlimitbyid")
    public Result findLimitById(@RequestBody DealerRefundLimitForm form){
        Form<DealerRefundLimitForm> dForm = Form.form(form).valid();
        // Lookup by id needs only the id. The merchant number is not checked here.
        Form.Valid.valid(dForm, new String[]{"id"});
        if(dForm.hasErrors()) return failure(dForm);

        F.Either<DealerRefundLimit,Error> res = service.findLimitById(form);
        if(res.left.isEmpty()) return failure(res.right.get());
        return success(res);
    }

    /**
     * 根据退款授权id 查找授权信息
     */
    @RequestMapping(value = "/mchrefundsetting/findauthbyid")
    public Result findAuthById(@RequestBody DealerRefundAuthForm form){
        Form<DealerRefundAuthForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, new String[]{"authId"});
        if(dForm.hasErrors()) return failure(dForm);

        F.Either<DealerRefundAuth,Error> res = service.findAuthById(form);
        if(res.left.isEmpty()) return failure(res.right.get());
        return success(res);
    }
}
