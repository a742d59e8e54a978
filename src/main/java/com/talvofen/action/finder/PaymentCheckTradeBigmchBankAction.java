/*
 * Serves the same big-merchant page, count and export queries as PaymentCheckTradeBigmchAction
 * through the same service, but first narrows the form by the caller's role. Each endpoint reads
 * organNo, roleType and agentno from the login map. BANK or OPER users get agencyCode set to their
 * organNo, and BRANCH_BANK or CHAN users get agentno set to their agent number. Other roles keep
 * the form exactly as sent. The two checks write different fields, so their order does not change
 * the result.
 */
package com.talvofen.action.finder;

import com.talvofen.commons.Enums;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.query.PaymentCheckTradeMchCount;
import com.talvofen.domain.recon.TradeSettleSpec;
import com.talvofen.form.finder.CheckTradeMchForm;
import com.talvofen.service.finder.PaymentCheckTradeBigmchService;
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

@RestController
public class PaymentCheckTradeBigmchBankAction extends Control {

    @Autowired
    PaymentCheckTradeBigmchService service;

    @RequestMapping("/paymentchecktradebigmchbank/searchforpage")
    public Result searchForPage(@RequestBody @Valid CheckTradeMchForm form, HttpServletRequest request){

        //是否是查代理商或机构
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        String roleType = loginUser.get("roleType");
        String agentno = loginUser.get("agentno");

        // The check compares enum values as text without regard to case; a null roleType fails
        // every check and leaves both agencyCode and agentno as the client sent them.
        if(String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType) || String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType)){
            form.setAgencyCode(organNo);
        }
        // These roles are scoped by agent number rather than organization, so the session agentno
        // replaces any agentno in the body, even when the session value is null.
        if(String.valueOf(Enums.RoleType.BRANCH_BANK.val()).equalsIgnoreCase(roleType) ||
                String.valueOf(Enums.RoleType.CHAN.val()).equalsIgnoreCase(roleType)){
            form.setAgentno(agentno);
        }
        // The scoped form goes to the paged query, which returns TradeSettleSpec rows.
        F.Either<Pager<TradeSettleSpec>,Error> res = service.findPageByProperty(form);
        return success(res);
    }

    @RequestMapping("/paymentchecktradebigmchbank/count")
    public Result count(@RequestBody @Valid CheckTradeMchForm form, HttpServletRequest request){
        //是否是查代理商或机构
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        String roleType = loginUser.get("roleType");
        String agentno = loginUser.get("agentno");

        if(String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType) || String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType)){
            form.setAgencyCode(organNo);
        }
        if(String.valueOf(Enums.RoleType.BRANCH_BANK.val()).equalsIgnoreCase(roleType) ||
                String.valueOf(Enums.RoleType.CHAN.val()).equalsIgnoreCase(roleType)){
            form.setAgentno(agentno);
        }
        // Count applies the same scoping as the page search, so both run over the same filtered
        // form fields.
        F.Either<PaymentCheckTradeMchCount, Error> res = service.count(form);
        return success(res);
    }

    @RequestMapping("/paymentchecktradebigmchbank/export")
    public Result export(@RequestBody CheckTradeMchForm form, HttpServletRequest request){
        //是否是查代理商或机构
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        String roleType = loginUser.get("roleType");
        String agentno = loginUser.get("agentno");

        // Export skips @Valid, but role scoping is applied before the file is built, so exported
        // rows follow the same filter as the search.
        if(String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType) ||
                String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType)){
            form.setAgencyCode(organNo);
        }
        if(String.valueOf(Enums.RoleType.BRANCH_BANK.val()).equalsIgnoreCase(roleType) ||
                String.valueOf(Enums.RoleType.CHAN.val()).equalsIgnoreCase(roleType)){
            form.setAgentno(agentno);
        }
        F.Either<File, Error> res = service.export(form);
        return success(res);
    }
}
