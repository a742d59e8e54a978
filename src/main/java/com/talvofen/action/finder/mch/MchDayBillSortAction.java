/*
 * Serves paged merchant day-bill queries through MchDayBillSortService at two URLs. Both check
 * billTime first, then return the unwrapped Pager on success or the Error on failure. query sends
 * the client's form unchanged. byBank first overwrites the agency fields from the logged-in user
 * according to role.
 */
package com.talvofen.action.finder.mch;

import com.talvofen.commons.Enums;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.query.MchDayBillSort;
import com.talvofen.form.finder.mch.MchDayBillSortForm;
import com.talvofen.service.finder.mch.MchDayBillSortService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 商户日账控制查询
 */
@RestController
public class MchDayBillSortAction extends Control {
    @Autowired
    MchDayBillSortService  service;

    /**
     * 商户日账查询
     * @param form
     * @return
     */
    @RequestMapping("/mchdaybillsort/query")
    public  Result query(@RequestBody MchDayBillSortForm form, HttpServletRequest req){
        Form<MchDayBillSortForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm,"billTime");
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        // The form is used as sent, with no login-based scoping, unlike byBank.
        F.Either<Pager<MchDayBillSort>,Error>  rest = service.query(form);
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }


    @RequestMapping("/mchdaybillsort/bybank")
    public  Result byBank(@RequestBody MchDayBillSortForm form, HttpServletRequest req){
        Form<MchDayBillSortForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm,"billTime");
        if(dForm.hasErrors()){
            return failure(dForm);
        }

        Map<String, String> loginUser = BaseOperation.getLoginUser(req);
        // roleType is read through Libs.toInt with 0 as its second argument, not through
        // Integer.valueOf as in the trade endpoints.
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
        // Branch-bank and channel-salesman users are scoped by their agentno and bankNo. Any other
        // role uses its own organNo as agencyCode and leaves agentno as the client sent it.
        if(roleType.equals(Enums.RoleType.BRANCH_BANK.val()) || roleType.equals(Enums.RoleType.CHAN_SALESMAN.val())){
            form.setAgentno(loginUser.get("agentno"));
            form.setAgencyCode(loginUser.get("bankNo"));
        }else{
            form.setAgencyCode(loginUser.get("organNo"));
        }
        // Both branches reach the same service call as query, and only the filled form fields
        // differ.
        F.Either<Pager<MchDayBillSort>,Error>  rest = service.query(form);
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }
}
