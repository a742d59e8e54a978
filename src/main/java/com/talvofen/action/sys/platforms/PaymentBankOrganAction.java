/*
 * Exposes REST endpoints for managing bank organisation records. Each endpoint takes a JSON
 * request body, hands it to PaymentBankOrganService and turns the returned Either into a Result
 * through the inherited success and failure helpers. A defined right side carries an Error, which
 * goes straight to failure; otherwise the whole Either is passed to success. Some endpoints read
 * the logged-in user from the request through BaseOperation, either to filter a page or to stamp a
 * creator, and two fill in a default domainId before delegating.
 */
package com.talvofen.action.sys.platforms;

import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.data.Form.Valid;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.form.sys.platforms.BankOrgForm;
import com.talvofen.service.sys.platforms.PaymentBankOrganService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static com.talvofen.commons.FailCoding.BANK_ORGAN_NOTFIND;
import static com.talvofen.commons.FailCoding.PARAM_VAILD_FAIL;
import static com.talvofen.core.data.Form.form;
import static org.apache.commons.lang.StringUtils.isNotBlank;

/**
 * 银行管理
 */
@RestController
public class PaymentBankOrganAction extends Control {

    @Autowired PaymentBankOrganService service;

    @RequestMapping("/paymentbankorgan/page")
    public Result page(@RequestBody BankOrgForm param, HttpServletRequest request) {

        // The caller's own organisation is excluded only when isShowCurrent is exactly 1, by
        // copying the login user's organNo into notOrgNo. A null or any other value leaves that
        // filter unset.
        if (null != param.getIsShowCurrent() && param.getIsShowCurrent().equals(1)) {
            Map<String, String> loginUser = BaseOperation.getLoginUser(request);
            param.setNotOrgNo(loginUser.get("organNo"));
        }

        F.Either<Map<String, Object>, Error> res = service.findPage(param);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }


    @RequestMapping("/paymentbankorgan/save")
    public Result add(@RequestBody HashMap<String, String> mapForm){
        // This method checks no fields; the raw body map is passed straight to the service.
        F.Either<BankOrg, Error> res = service.save(mapForm);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/paymentbankorgan/update")
    public Result update(@RequestBody HashMap<String, String> mapForm){
        F.Either<BankOrg, Error> res = service.update(mapForm);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);

    }

    @RequestMapping("/paymentbankorgan/activateorg")
    public Result activate(@RequestBody HashMap<String, String> mapForm) {
        F.Either<Boolean, Error> res = service.activateOrg(mapForm);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/paymentbankorgan/examineorg")
    public Result examine(@RequestBody HashMap<String, String> mapForm) {
        // A missing, empty or whitespace-only domainId is replaced with the string "0", so the
        // service always receives some domainId value.
        if (!isNotBlank(mapForm.get("domainId"))) {
            mapForm.put("domainId", "0");
        }
        F.Either<Boolean, Error> res = service.examineOrg(mapForm);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/paymentbankorgan/createdefaultchan")
    public Result createDefaultChan(@RequestBody BankOrgForm form, HttpServletRequest request) {
        // orgId is the only field named for validation. On errors the Form itself goes back
        // through failure before the login user is ever read.
        Form<BankOrgForm> dForm = form(form).valid();
        Valid.valid(dForm, "orgId");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        Map<String, String> map = BaseOperation.getLoginUser(request);
        // The creator is realname unless it is blank or the literal text null in any letter case,
        // in which case username is used. For example, realname "NULL" with username "op1" gives
        // "op1". A null realname short-circuits on the first test, so equalsIgnoreCase is never
        // called on it.
        String creator = !isNotBlank(map.get("realname")) || map.get("realname").equalsIgnoreCase("null") ? map.get("username") : map.get("realname");
        form.setCreator(creator);
        F.Either<Boolean, Error> res = service.createDefaultChan(form);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/paymentbankorgan/resetpwd")
    public Result resetPwd(@RequestBody HashMap<String, String> mapForm) {
        // Same domainId default as examine: a blank value becomes "0".
        if (!isNotBlank(mapForm.get("domainId"))) {
            mapForm.put("domainId", "0");
        }
        F.Either<Boolean, Error> res = service.resetPwd(mapForm);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/paymentbankorgan/findbyid")
    public Result findById(@RequestBody BankOrgForm form){
        // A null orgId fails with PARAM_VAILD_FAIL without calling the service.
        if(null == form.getOrgId())return failure(PARAM_VAILD_FAIL);

        F.Either<Map<String, String>, Error> res = service.findById(form);
        if (res.right.isDefined()) {
            // Whatever Error the service returns is replaced by BANK_ORGAN_NOTFIND, so callers
            // cannot tell a missing record from any other service failure.
            return failure(BANK_ORGAN_NOTFIND);
        }
        return success(res);

    }

    @RequestMapping("/paymentbankorgan/delete")
    public Result delete(@RequestBody Map<String,String> map){
        // organId arrives as a string; a missing or non-numeric value makes Integer.valueOf throw
        // NumberFormatException before the service is called.
        Integer organId = Integer.valueOf(map.get("organId"));
        F.Either<Boolean, Error> res = service.delete(organId);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

}
