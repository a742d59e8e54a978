/*
 * Exposes HTTP endpoints that page, look up, list, filter, save, edit and delete ThridPartyBill
 * records by handing each request to PaymentThridBillService. Every endpoint except findall binds
 * a JSON body to ThridPartyBillForm. The key-based and writing endpoints also run Form validation
 * on the fields they depend on before calling the service. Each handler reads the service's Either
 * the same way: an empty left side means failure, so the right-side Error goes to failure;
 * otherwise the whole Either, not just its left value, is passed to success.
 */
package com.talvofen.action.sys.bill;

import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.bill.ThridPartyBill;
import com.talvofen.form.sys.bill.ThridPartyBillForm;
import com.talvofen.service.sys.bill.PaymentThridBillService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaymentThridBillAction extends Control { // NO_UCD

    @Autowired
    PaymentThridBillService paymentThridBillService;
    
    @RequestMapping("/paymentthridbill/searchforpage")
    public Result searchAllForPage(@RequestBody @Valid ThridPartyBillForm form) {
        F.Either<Pager<ThridPartyBill>, Error> res = paymentThridBillService.findPageByProperty(form);
        if (res.left.isEmpty()) return failure(res.right.get());
        return success(res);
    }
    
    @RequestMapping("/paymentthridbill/findbykey")
    public Result searchByKey(@RequestBody @Valid ThridPartyBillForm form) {
        // Validation runs in two steps: the form is wrapped and validated, then id is checked by
        // name. Errors from either step return before the service is reached.
        Form<ThridPartyBillForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id");
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        // The service gets the whole form rather than just the id, so it decides which fields to
        // match on.
        F.Either<ThridPartyBill, Error> res = paymentThridBillService.findById(form);
        if (res.left.isEmpty()) return failure(res.right.get());
        return success(res);
    }
    
    @RequestMapping("/paymentthridbill/findall")
    public Result searchAll() {
        F.Either<List<ThridPartyBill>, Error> res = paymentThridBillService.findAll();
        if (res.left.isEmpty()) return failure(res.right.get());
        return success(res);
    }
    
    @RequestMapping("/paymentthridbill/searchbyproperty")
    public Result searchByProperty(@RequestBody @Valid ThridPartyBillForm form) {
        // Like paging, filtering runs no named-field check, and the left side carries a list
        // rather than a single record.
        F.Either<List<ThridPartyBill>, Error> res = paymentThridBillService.findByProperty(form);
        if (res.left.isEmpty()) return failure(res.right.get());
        return success(res);
    }

    @RequestMapping("/paymentthridbill/save")
    public Result addTradeApi(@RequestBody @Valid ThridPartyBillForm form) {
        Form<ThridPartyBillForm> dForm = Form.form(form).valid();
        // A new record needs bankNo and companion but no id. Edit below adds id to the same pair
        // because it targets an existing row.
        Form.Valid.valid(dForm, "bankNo", "companion");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<ThridPartyBill, Error> res = paymentThridBillService.save(form);
        if (res.left.isEmpty())
            return failure(res.right.get());
        return success(res);
    }
    
    @RequestMapping("/paymentthridbill/edit")
    public Result editTradeApi(@RequestBody @Valid ThridPartyBillForm form) {
        Form<ThridPartyBillForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id","bankNo", "companion");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<ThridPartyBill, Error> res = paymentThridBillService.edit(form);
        if (res.left.isEmpty())
            return failure(res.right.get());
        return success(res);
    }
    
    @RequestMapping("/paymentthridbill/delete")
    public Result deleteMchType(@RequestBody @Valid ThridPartyBillForm form){
        Form<ThridPartyBillForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id");
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        // Only the id goes to the service here, and on success the left side holds a Boolean
        // instead of a record.
        F.Either<Boolean, Error> res = paymentThridBillService.delete(form.getId());
        if(res.left.isEmpty()) return failure(res.right.get());
        return success(res);
    }
    
}
