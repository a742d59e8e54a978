/*
 * Manages reconciliation task records through five endpoints: paged search, detail, update, reset
 * and error-ledger processing, all backed by one PaymentCheckTradeTaskService. Each endpoint
 * checks required fields of a TradeSettleScheForm and returns failure with the form if any check
 * reports an error. Otherwise it passes the whole form to the service. Only process tests the
 * right side of the returned Either and turns a present Error into failure; the other four pass
 * the Either to success as returned.
 */
package com.talvofen.action.finder.check;

import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.form.finder.check.TradeSettleScheForm;
import com.talvofen.service.finder.check.PaymentCheckTradeTaskService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaymentCheckTradeTaskAction extends Control {

    @Autowired
    private PaymentCheckTradeTaskService paymentCheckTradeTaskService;

    @RequestMapping("/checktradetask/searchpage")
    public Result searchPage(@RequestBody TradeSettleScheForm form) {
        Form<TradeSettleScheForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "searchStartTime","searchEndTime");
        if(dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<Pager<TradeSettleSche>, Error> pager = paymentCheckTradeTaskService.searchPage(form);
        return success(pager);
    }

    @RequestMapping("/checktradetask/detail")
    public Result searchDetail(@RequestBody TradeSettleScheForm form) {
        Form<TradeSettleScheForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id");
        if(dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<TradeSettleSche, Error> trade = paymentCheckTradeTaskService.searchDetail(form);
        return success(trade);
    }
    
    
    @RequestMapping("/checktradetask/update")
    public Result update(@RequestBody TradeSettleScheForm form) {
        Form<TradeSettleScheForm> dForm = Form.form(form).valid();
        // An update must pass checks on refundType and reconType as well as id, whereas detail,
        // reset and process check only id.
        Form.Valid.valid(dForm, "id","refundType","reconType");
        if(dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<TradeSettleSche, Error> tradeSettleSche = paymentCheckTradeTaskService.update(form);
        return success(tradeSettleSche);
    }
    
    
    @RequestMapping("/checktradetask/reset")
    public Result reset(@RequestBody TradeSettleScheForm form) {
        Form<TradeSettleScheForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id");
        if(dForm.hasErrors()) {
            return failure(dForm);
        }
        // The reset goes through the same validation as detail: it requires only the id, and it
        // receives the full form.
        F.Either<TradeSettleSche, Error> tradeSettleSche = paymentCheckTradeTaskService.reset(form);
        return success(tradeSettleSche);
    }
    
    
    /**
     * 差错账处理
     * @param form
     * @return
     */
    @RequestMapping("/checktradetask/process")
    public Result process(@RequestBody TradeSettleScheForm form) {
        Form<TradeSettleScheForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id");
        if(dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<TradeSettleSche, Error> res = paymentCheckTradeTaskService.process(form);
        // When the service reports an Error, the task value is discarded and failure carries that
        // Error instead.
        if(res.right.isDefined()){
            return failure(res.right.get());
        }
        return success(res);
        
    }

}
