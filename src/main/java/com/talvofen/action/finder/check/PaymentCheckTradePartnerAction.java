/*
 * Exposes list, count and detail endpoints for trade settlement partner records. Each endpoint
 * deserializes a TradeSettleAllyForm, runs field checks and calls the matching method of one
 * PaymentCheckTradePartnerService. The list and count endpoints check the same searchStartTime and
 * searchEndTime pair, so one form can request both a page and its totals, while detail checks only
 * the id. When a check fails, failure is returned with the form; otherwise the service's Either
 * goes to success unchanged.
 */
package com.talvofen.action.finder.check;

import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.recon.PayCheckTradeSum;
import com.talvofen.domain.recon.TradeSettleAlly;
import com.talvofen.form.finder.check.TradeSettleAllyForm;
import com.talvofen.service.finder.check.PaymentCheckTradePartnerService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaymentCheckTradePartnerAction extends Control {

    @Autowired
    private PaymentCheckTradePartnerService paymentCheckTradePartnerService;
    
    @RequestMapping("/checktradepartner/searchpage")
    public Result searchPage(@RequestBody TradeSettleAllyForm form) {
        Form<TradeSettleAllyForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "searchStartTime","searchEndTime");
        if(dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<Pager<TradeSettleAlly>, Error> pager = paymentCheckTradePartnerService.searchPage(form);
        return success(pager);
    }
    
    
    @RequestMapping("/checktradepartner/count")
    public Result searchCount(@RequestBody TradeSettleAllyForm form) {
        Form<TradeSettleAllyForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "searchStartTime","searchEndTime");
        if(dForm.hasErrors()) {
            return failure(dForm);
        }
        // The totals come back in the same PayCheckTradeSum type that the trade summary count
        // endpoints return.
        F.Either<PayCheckTradeSum, Error> sum = paymentCheckTradePartnerService.searchCount(form);
        return success(sum);
    }
    
    @RequestMapping("/checktradepartner/detail")
    public Result searchDetail(@RequestBody TradeSettleAllyForm form) {
        Form<TradeSettleAllyForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id");
        if(dForm.hasErrors()) {
            return failure(dForm);
        }
        // The whole form is passed here, not only its id as in the summary ledger's detail lookup,
        // so any other fields the client sets also reach the service.
        F.Either<TradeSettleAlly, Error> tradeSettleAlly = paymentCheckTradePartnerService.searchDetail(form);
        return success(tradeSettleAlly);
    }

}
