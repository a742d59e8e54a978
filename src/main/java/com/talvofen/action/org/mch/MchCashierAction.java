/*
 * Exposes /mch/mchcashier endpoints that let a merchant page, view, add and update cashier
 * accounts, and reset their password or active status. Handlers check the required fields of
 * DealerCashierForm. On any field error they return the fixed code PARAM_VAILD_FAIL instead of the
 * form's own errors. The caller's organisation comes from the request in two ways: the page search
 * reads it through BaseOperation.getLoginUser, while add reads organNo and username from the HTTP
 * session. Each service call's Either is handed to success as it is, with no branch on its error
 * side.
 */
package com.talvofen.action.org.mch;

import com.talvofen.commons.FailCoding;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.dealer.DealerCashier;
import com.talvofen.form.org.mch.DealerCashierForm;
import com.talvofen.service.org.mch.MchCashierSevice;
import com.talvofen.supports.lib.F;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 商户收银员Action
 *
 *
 */
@RestController
public class MchCashierAction extends Control {

    @Autowired
    MchCashierSevice mchCashierSevice;

    @RequestMapping("/mch/mchcashier/searchpage")
    public Result searchAllForPage(@RequestBody DealerCashierForm form,HttpServletRequest request) {
        //设置上级
        form.setParentMchNo((String)BaseOperation.getLoginUser(request).get("organNo"));
        F.Either<Map<String,Object>,com.talvofen.supports.lib.Error> rest = mchCashierSevice.searchMchPager(form);
        return success(rest);
    }

    @RequestMapping("/mch/mchcashier/searchcashierbyid")
    public Result searchCashierById(@RequestBody DealerCashierForm form) {

        Form<DealerCashierForm> dForm =  Form.form(form).valid();
        // Looking up a single cashier needs only the id.
        Form.Valid.valid(dForm,"id");

        if(dForm.hasErrors()) {
            return failure(FailCoding.PARAM_VAILD_FAIL);
        }
        F.Either<Map<String,String>,com.talvofen.supports.lib.Error> rest = mchCashierSevice.searchCashierById(form);
        return success(rest);
    }

    @RequestMapping("/mch/mchcashier/add")
    public Result add(@RequestBody DealerCashierForm form,HttpServletRequest request) {

        Form<DealerCashierForm> dForm =  Form.form(form).valid();
        // Creating a cashier requires a password. Update does not require userPwd, while resetpwd
        // does.
        Form.Valid.valid(dForm,"realName","userPwd","phone");

        if(dForm.hasErrors()){
            return failure(FailCoding.PARAM_VAILD_FAIL);
        }

        HttpSession session = request.getSession();
        // String.valueOf turns a missing session attribute into the text "null" rather than a Java
        // null, and StringUtils.isBlank treats that text as not blank.
        String organNo = String.valueOf(session.getAttribute("organNo"));
        String username = String.valueOf(session.getAttribute("username"));

        // A merchantNo in the body takes precedence; the session organNo fills it only when the
        // body's value is blank.
        if(StringUtils.isBlank(form.getMerchantNo())){
            form.setMerchantNo(organNo);
        }

        // createdBy is always set from the session username, replacing any value sent in the body.
        form.setCreatedBy(username);
        F.Either<DealerCashier,com.talvofen.supports.lib.Error> rest = mchCashierSevice.createCashier(form);
        return success(rest);
    }

    @RequestMapping("/mch/mchcashier/update")
    public Result update(@RequestBody DealerCashierForm form,HttpServletRequest request) {

        Form<DealerCashierForm> dForm =  Form.form(form).valid();
        Form.Valid.valid(dForm,"id","realName","phone");

        if(dForm.hasErrors()) {
            return failure(FailCoding.PARAM_VAILD_FAIL);
        }

        // The result goes straight to success, so a service error on the right side is not turned
        // into failure here.
        F.Either<DealerCashier,com.talvofen.supports.lib.Error> rest = mchCashierSevice.updateCashier(form);
        return success(rest);
    }

    @RequestMapping("/mch/mchcashier/resetpwd")
    public Result resetPwd(@RequestBody DealerCashierForm form,HttpServletRequest request) {

        Form<DealerCashierForm> dForm =  Form.form(form).valid();
        Form.Valid.valid(dForm,"id","userPwd");

        if(dForm.hasErrors()) {
            return failure(FailCoding.PARAM_VAILD_FAIL);
        }

        F.Either<Boolean,com.talvofen.supports.lib.Error> rest = mchCashierSevice.resetPasswd(form);
        return success(rest);
    }

    @RequestMapping("/mch/mchcashier/resetstatus")
    public Result resetStatus(@RequestBody DealerCashierForm form,HttpServletRequest request) {

        Form<DealerCashierForm> dForm =  Form.form(form).valid();
        // A status reset needs the cashier id and the new activeState.
        Form.Valid.valid(dForm,"id","activeState");

        if(dForm.hasErrors()) {
            return failure(FailCoding.PARAM_VAILD_FAIL);
        }

        F.Either<DealerCashier,com.talvofen.supports.lib.Error> rest = mchCashierSevice.resetStatus(form);
        return success(rest);
    }

}
