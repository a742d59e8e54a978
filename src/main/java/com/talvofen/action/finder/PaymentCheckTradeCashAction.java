/*
 * Handles cash-settlement trade checks through PaymentCheckTradeCashService. The paged search and
 * the count pass the validated TradeSettleCashForm to the service unchanged. Export first fills in
 * details from the login session. Every result is the service's F.Either handed to success.
 */
package com.talvofen.action.finder;

import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.bill.MchCaseReqSum;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.form.finder.TradeSettleCashForm;
import com.talvofen.service.finder.PaymentCheckTradeCashService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.io.File;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaymentCheckTradeCashAction extends Control{

    @Autowired
    PaymentCheckTradeCashService service;

    @RequestMapping("/paymentchecktradecash/searchforpage")
    public Result searchForPage(@RequestBody @Valid TradeSettleCashForm form){
        F.Either<Pager<TradeSettleCash>,Error> res = service.findPageByProperty(form);
        return success(res);
    }

    @RequestMapping("/paymentchecktradecash/count")
    public Result count(@RequestBody @Valid TradeSettleCashForm form){
        F.Either<MchCaseReqSum, Error> res = service.count(form);
        return success(res);
    }

    @RequestMapping("/paymentchecktradecash/export")
    public Result export(@RequestBody TradeSettleCashForm form, HttpServletRequest request){
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        // Here organNo is only a fallback: a non-blank agencyCode sent by the client is kept, and
        // blank means null, empty or whitespace-only as StringUtils.isBlank defines it.
        if(StringUtils.isBlank(form.getAgencyCode())){
            form.setAgencyCode(organNo);
        }
        // realName is never left null: a missing realname entry in the session becomes an empty
        // string before the export runs.
        form.setRealName(null == loginUser.get("realname") ? "" : loginUser.get("realname"));
        F.Either<File, Error> res = service.export(form);
        return success(res);
    }
}
