/*
 * Serves big-merchant trade check queries through PaymentCheckTradeBigmchService: a paged search,
 * a count summary and a file export. Each endpoint passes the request-body CheckTradeMchForm
 * straight to the service and wraps the returned F.Either in success. No login data is read, so
 * any agency or agent filter comes only from what the client sends.
 */
package com.talvofen.action.finder;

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

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaymentCheckTradeBigmchAction extends Control{

    @Autowired
    PaymentCheckTradeBigmchService service;

    @RequestMapping("/paymentchecktradebigmch/searchforpage")
    public Result searchForPage(@RequestBody @Valid CheckTradeMchForm form){
        F.Either<Pager<TradeSettleSpec>,Error> res = service.findPageByProperty(form);
        return success(res);
    }

    @RequestMapping("/paymentchecktradebigmch/count")
    public Result count(@RequestBody @Valid CheckTradeMchForm form){
        F.Either<PaymentCheckTradeMchCount, Error> res = service.count(form);
        return success(res);
    }

    @RequestMapping("/paymentchecktradebigmch/export")
    public Result export(@RequestBody CheckTradeMchForm form){
        F.Either<File, Error> res = service.export(form);
        return success(res);
    }
}
