/*
 * Serves channel settlement checks at two levels: a summary level using TradeSettleCanalForm and a
 * detail level using TradeSettleCanalDetailForm, each with a paged search and a count.
 * PaymentCheckTradeChanService overloads findPageByProperty and count by form type, so the form
 * class declared on each endpoint picks which query runs. No login data is read, and every result
 * is the service's F.Either passed to success.
 */
package com.talvofen.action.finder;

import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.bill.PayCheckTradeChanSum;
import com.talvofen.domain.bill.PayCheckTradeChandetlSum;
import com.talvofen.domain.recon.TradeSettleCanal;
import com.talvofen.domain.recon.TradeSettleCanalDetail;
import com.talvofen.form.finder.TradeSettleCanalDetailForm;
import com.talvofen.form.finder.TradeSettleCanalForm;
import com.talvofen.service.finder.PaymentCheckTradeChanService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaymentCheckTradeChanAction extends Control{

    @Autowired
    PaymentCheckTradeChanService service;

    @RequestMapping("/paymentchecktradechan/searchforpage")
    public Result searchForPage(@RequestBody @Valid TradeSettleCanalForm form){
        F.Either<Pager<TradeSettleCanal>, Error> res = service.findPageByProperty(form);
        return success(res);
    }

    @RequestMapping("/paymentchecktradechan/count")
    public Result count(@RequestBody @Valid TradeSettleCanalForm form){
        F.Either<PayCheckTradeChanSum, Error> res = service.count(form);
        return success(res);
    }

    @RequestMapping("/paymentchecktradechan/searchforpage/detail")
    public Result searchForPageDetl(@RequestBody @Valid TradeSettleCanalDetailForm form){
        // This uses the same method name as the summary search; the detail form type selects the
        // overload that returns TradeSettleCanalDetail pages.
        F.Either<Pager<TradeSettleCanalDetail>, Error> res = service.findPageByProperty(form);
        return success(res);
    }

    @RequestMapping("/paymentchecktradechan/count/detail")
    public Result countdetl(@RequestBody @Valid TradeSettleCanalDetailForm form){
        // The detail form selects the count overload that yields PayCheckTradeChandetlSum instead
        // of the summary PayCheckTradeChanSum.
        F.Either<PayCheckTradeChandetlSum, Error> res = service.count(form);
        return success(res);
    }

}
