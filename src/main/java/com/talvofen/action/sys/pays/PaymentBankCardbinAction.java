/*
 * Exposes BankCardbin records over HTTP. Each endpoint binds its JSON body to BankCardbinForm,
 * which Spring checks through @Valid, and may then require named fields through Form.Valid before
 * calling one PaymentBankCardbinService method. A missing required field returns failure(dForm)
 * before the service is reached. When the service leaves the left side empty, the right-side Error
 * is returned as a failure; otherwise the whole Either, not just its value, is passed to success.
 */
package com.talvofen.action.sys.pays;

import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.BankCardbin;
import com.talvofen.form.sys.pays.BankCardbinForm;
import com.talvofen.service.sys.pays.PaymentBankCardbinService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F.Either;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaymentBankCardbinAction extends Control {
    @Autowired
    PaymentBankCardbinService paymentBankCardbinService;

    /**
     * Only id is required here, so a request without it returns the form errors and findById is
     * never called.
     */
    @RequestMapping (value = "/paymentbankcardbin/findbykey")
    public Result searchByKey(@RequestBody @Valid BankCardbinForm form){
        Form<BankCardbinForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id");

        if(dForm.hasErrors()){
            return failure(dForm);
        }

        // An empty left counts as failure whatever it holds, and the right side is then assumed to
        // carry the Error.
        Either<BankCardbin, Error> res = paymentBankCardbinService.findById(form);

        if(res.left.isEmpty()){
            return failure(res.right.get());
        }

        return success(res);
    }

    /**
     * No named fields are required, so whatever paging and filter values the body carries go
     * straight to findPageByProperty.
     */
    @RequestMapping (value = "/paymentbankcardbin/searchforpage")
    public Result searchAllForPage(@RequestBody @Valid BankCardbinForm form){
        Either<Pager<BankCardbin>, Error> res = paymentBankCardbinService.findPageByProperty(form);

        if(res.left.isEmpty()){
            return failure(res.right.get());
        }

        return success(res);
    }

    /**
     * This endpoint takes no body, so there is nothing to validate and every record comes from
     * findAll.
     */
    @RequestMapping(value = "/paymentbankcardbin/findall")
    public Result searchAll(){
        Either<List<BankCardbin>, Error> res = paymentBankCardbinService.findAll();

        if(res.left.isEmpty()){
            return failure(res.right.get());
        }

        return success(res);
    }

    @RequestMapping(value="/paymentbankcardbin/searchbyproperty")
    public Result searchByProperty(@RequestBody @Valid BankCardbinForm form){
        Either<List<BankCardbin>, Error> res = paymentBankCardbinService.findByProperty(form);

        if(res.left.isEmpty()){
            return failure(res.right.get());
        }

        return success(res);
    }

    /**
     * Creation requires the six record fields but not id; the edit endpoint below requires the
     * same six plus id.
     */
    @RequestMapping(value = "/paymentbankcardbin/save")
    public Result addBankCardbin(@RequestBody @Valid BankCardbinForm form){
        Form<BankCardbinForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "cardBin", "cardLeg", "orgBankno", "smallName", "fullName", "bankLinkno");

        if(dForm.hasErrors()){
            return failure(dForm);
        }

        Either<BankCardbin, Error> res = paymentBankCardbinService.save(form);

        if(res.left.isEmpty()){
            return failure(res.right.get());
        }

        return success(res);
    }

    @RequestMapping(value = "/paymentbankcardbin/edit")
    public Result updateBankCardbin(@RequestBody @Valid BankCardbinForm form){
        Form<BankCardbinForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id", "cardBin", "cardLeg", "orgBankno", "smallName", "fullName", "bankLinkno");

        if(dForm.hasErrors()){
            return failure(dForm);
        }

        Either<BankCardbin, Error> res = paymentBankCardbinService.edit(form);

        if(res.left.isEmpty()){
            return failure(res.right.get());
        }

        return success(res);
    }

}
