/*
 * Bank-side counterpart of the apply endpoints that scopes each request by the logged-in user's
 * role before calling ApplyManageService. Every method reads organNo, roleType and bankNo from
 * BaseOperation.getLoginUser. BANK and OPER roles use organNo, BRANCH_BANK and CHAN_SALESMAN use
 * bankNo, and any other role leaves the form value as the client sent it. The search writes the
 * chosen number into bankNo, while add, update and submit write it into agencyCode after field
 * validation has passed.
 */
package com.talvofen.action.org.mch;

import com.talvofen.commons.Enums;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.form.org.mch.DealerInfoForm;
import com.talvofen.form.org.mch.DefrCenterMchForm;
import com.talvofen.service.org.mch.ApplyManageService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@SuppressWarnings("all")
public class ApplyManageBankAction extends Control {

    @Autowired
    private ApplyManageService applyService;

    @RequestMapping("/applyBank/search/page")
    public Result searchAllForPage(@RequestBody DealerInfoForm form, HttpServletRequest request) {
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        // A missing or non-numeric roleType becomes 0 through Libs.toInt, so the user matches
        // neither check below unless one of the role values equals 0.
        int roleType = Libs.toInt(loginUser.get("roleType"), 0);
        String bankNo = loginUser.get("bankNo");
        // For a BANK or OPER user, bankNo becomes the login organNo; a BRANCH_BANK user instead
        // gets the login bankNo. The second if runs after the first, so its value would be the one
        // kept if both matched.
        if (Enums.RoleType.BANK.val() == roleType || Enums.RoleType.OPER.val() == roleType) {
            form.setBankNo(organNo);
        }
        if (Enums.RoleType.BRANCH_BANK.val() == roleType || Enums.RoleType.CHAN_SALESMAN.val() == roleType) {
            form.setBankNo(bankNo);
        }
        F.Either<Map<String, Object>, Error> rest = applyService.searchChanMchPage(form);
        return success(rest);
    }

    @RequestMapping("/applyBank/add")
    public Result addDefrCenterMch(@RequestBody DefrCenterMchForm form, HttpServletRequest request) {
        Form<DefrCenterMchForm> dFrom = Form.form(form).valid();
        // agencyCode is not required here, unlike the cloud add, because it is set from the login
        // user below for the four roles handled.
        Form.Valid.valid(dFrom, "merchantId", "merchantCode", "ptCenterId");
        if (dFrom.hasErrors()) {
            return failure(dFrom);
        }
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        int roleType = Libs.toInt(loginUser.get("roleType"), 0);
        String bankNo = loginUser.get("bankNo");
        if (Enums.RoleType.BANK.val() == roleType || Enums.RoleType.OPER.val() == roleType) {
            form.setAgencyCode(organNo);
        }
        if (Enums.RoleType.BRANCH_BANK.val() == roleType || Enums.RoleType.CHAN_SALESMAN.val() == roleType) {
            form.setAgencyCode(bankNo);
        }
        F.Either<DefrCenterMch, Error> rest = applyService.addDefrCenterMch(form);
        return success(rest);
    }

    @RequestMapping("/applyBank/update")
    public Result updateDefrCenterMch(@RequestBody DefrCenterMchForm form, HttpServletRequest request) {
        Form<DefrCenterMchForm> dFrom = Form.form(form).valid();
        Form.Valid.valid(dFrom, "id", "ptCenterId");
        if (dFrom.hasErrors()) {
            return failure(dFrom);
        }
        // The login user is read only after validation, so an invalid form fails before any login
        // data is looked up.
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        int roleType = Libs.toInt(loginUser.get("roleType"), 0);
        String bankNo = loginUser.get("bankNo");
        if (Enums.RoleType.BANK.val() == roleType || Enums.RoleType.OPER.val() == roleType) {
            form.setAgencyCode(organNo);
        }
        if (Enums.RoleType.BRANCH_BANK.val() == roleType || Enums.RoleType.CHAN_SALESMAN.val() == roleType) {
            form.setAgencyCode(bankNo);
        }
        F.Either<DefrCenterMch, Error> rest = applyService.updateDefrCenterMch(form);
        return success(rest);
    }

    //直接进件
    @RequestMapping("/applyBank/mchApply")
    public Result applyMch(@RequestBody DefrCenterMchForm form, HttpServletRequest request) {
        Form<DefrCenterMchForm> dFrom = Form.form(form).valid();
        // As in add, agencyCode is not validated. For a role outside the four handled, it is
        // whatever the request carried.
        Form.Valid.valid(dFrom, "id", "merchantId", "ptCenterId");
        if (dFrom.hasErrors()) {
            return failure(dFrom);
        }
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        int roleType = Libs.toInt(loginUser.get("roleType"), 0);
        String bankNo = loginUser.get("bankNo");
        if (Enums.RoleType.BANK.val() == roleType || Enums.RoleType.OPER.val() == roleType) {
            form.setAgencyCode(organNo);
        }
        if (Enums.RoleType.BRANCH_BANK.val() == roleType || Enums.RoleType.CHAN_SALESMAN.val() == roleType) {
            form.setAgencyCode(bankNo);
        }
        F.Either<Boolean, Error> rest = applyService.mchApply(form);
        return success(rest);
    }
}
