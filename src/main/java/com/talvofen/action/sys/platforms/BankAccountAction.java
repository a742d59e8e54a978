/*
 * Exposes bank account endpoints that each validate or bind the request, call BankAccountService,
 * and turn its result into a Result. Service calls return an F.Either whose right side holds an
 * Error: when that side is defined the action returns failure with the error, otherwise success
 * wraps the Either itself. Most endpoints take a JSON body, while activate binds from the servlet
 * request instead.
 */
package com.talvofen.action.sys.platforms;

import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.core.data.Form;
import com.talvofen.core.data.Form.Valid;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.org.BankAct;
import com.talvofen.form.sys.platforms.BankAccountForm;
import com.talvofen.service.sys.platforms.BankAccountService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BankAccountAction extends Control {

    @Autowired
    BankAccountService service;

    @RequestMapping("/bankaccount/bankaccount")
    public Result findPage(@RequestBody BankAccountForm form) {
        // Validation errors here return the fixed PARAM_VAILD_FAIL code rather than the per-field
        // errors that failure(dForm) gives in add and edit.
        Form<BankAccountForm> dForm = Form.form(form).valid();
        if (dForm.hasErrors()) {
            return failure(FailCoding.PARAM_VAILD_FAIL);
        }
        BankAccountForm param = dForm.get();
        F.Either<Pager<BankAct>, Error> res = service.findPage(param);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/bankaccount/save")
    public Result add(@RequestBody BankAccountForm form) {
     Form<BankAccountForm> dForm = Form.form(form).valid();
        // Add requires these ten fields; the update list below is the same plus acntId.
        Valid.valid(dForm,"orgId","type","name","bankCode","bankName","bankCardno",
                "subbranchName","subbanrchCode","cardType","optionType");
       if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<BankAct, Error> res = service.add(form);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/bankaccount/update")
    public Result edit(@RequestBody BankAccountForm form) {
        Form<BankAccountForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"orgId","acntId","type","name","bankCode","bankName","bankCardno",
                "subbranchName","subbanrchCode","cardType","optionType");
       if (dForm.hasErrors()) {
            return failure(dForm);
        }
        BankAccountForm param = dForm.get();
        F.Either<Map<String, Object>, Error> res = service.update(form);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/bankaccount/delete")
    public Result delete(@RequestBody HashMap<String, String> map) {
        // accountId must be a decimal integer string: if the key is missing or not numeric,
        // Integer.valueOf throws NumberFormatException before the service is called.
        Integer accountId = Integer.valueOf(map.get("accountId"));
        F.Either<Boolean, Error> res = service.delete(accountId);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/bankaccount/getaccount")
    public Result getAccount(@RequestBody BankAccountForm form) {
        // The body reaches the service with no validation step.
        F.Either<Map<String, Object>, Error> res = service.getBy(form);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/bankaccount/activate")
    public Result activate(HttpServletRequest request) {
        // Binds from the servlet request rather than a JSON body, so acntId and status come from
        // whatever bindFromRequest reads.
        Form<BankAccountForm> dForm = Form.form(BankAccountForm.class).bindFromRequest(request);
      
        Valid.valid(dForm,"acntId","status");
        if (dForm.hasErrors()) {
            return failure(FailCoding.PARAM_VAILD_FAIL);
        }
        BankAccountForm param = dForm.get();
        // acntId is converted with Libs.toInt, passing 0 as the second argument, before the
        // service call.
        Integer accountId = Libs.toInt(param.getAcntId(), 0);
        F.Either<Boolean, Error> res = service.activate(accountId, param.getStatus());
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/bankaccount/searchaccount")
    public Result searchAccount(@RequestBody HashMap<String, String> mapForm) {
        // Binding the raw map into a BankAccountForm lets Valid.valid check acntId the same way
        // other endpoints check form fields; the id itself is then read straight from the map.
        Form<BankAccountForm> dForm = Form.form(BankAccountForm.class).bind(mapForm);
           Valid.valid(dForm,"acntId");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        Integer acntId = Libs.toInt(mapForm.get("acntId"), 0);
        // Returns the entity directly rather than an Either, so there is no error branch and
        // whatever the service returns is wrapped in success.
        BankAct account = service.searchAccount(acntId);
        return success(account);
    }
}
