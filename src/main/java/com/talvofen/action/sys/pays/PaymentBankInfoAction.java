/*
 * Serves BankInfo records through lookup, query, save, edit and delete endpoints that all follow
 * one pattern. A BankInfoForm body is checked by @Valid, and some endpoints also check named
 * fields with Form.Valid. Then one PaymentBankInfoService call is made, and its Either is turned
 * into a Result. Field errors short-circuit with failure(dForm), so the service runs only when the
 * required fields are present. An empty left means failure and returns the right-side Error, while
 * success receives the whole Either.
 */
package com.talvofen.action.sys.pays;

import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.BankInfo;
import com.talvofen.form.sys.pays.BankInfoForm;
import com.talvofen.service.sys.pays.PaymentBankInfoService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F.Either;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaymentBankInfoAction extends Control{
    @Autowired
    PaymentBankInfoService paymentBankInfoService;

    /**
     * No required fields are checked here, so paging and filter values pass unchecked to
     * findPageByProperty.
     */
    @RequestMapping(value = "/paymentbankinfo/searchforpage")
    public Result searchAllForPage(@RequestBody @Valid BankInfoForm form){
        Either<Pager<BankInfo>, Error> res = paymentBankInfoService.findPageByProperty(form);

        if(res.left.isEmpty()){
            return failure(res.right.get());
        }

        return success(res);
    }

    /**
     * Only id is required, and a missing id returns the form errors without querying the service.
     */
    @RequestMapping (value = "/paymentbankinfo/findbykey")
    public Result searchByKey(@RequestBody @Valid BankInfoForm form){
        Form<BankInfoForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id");

        if(dForm.hasErrors()){
            return failure(dForm);
        }

        Either<BankInfo, Error> res = paymentBankInfoService.findById(form);

        if(res.left.isEmpty()){
            return failure(res.right.get());
        }

        return success(res);
    }

    @RequestMapping(value = "/paymentbankinfo/findall")
    public Result searchAll(){
        Either<List<BankInfo>, Error> res = paymentBankInfoService.findAll();

        if(res.left.isEmpty()){
            return failure(res.right.get());
        }

        return success(res);
    }

    @RequestMapping(value = "/paymentbankinfo/searchbyproperty")
    public Result searchByProperty(@RequestBody @Valid BankInfoForm form){

        Either<List<BankInfo>, Error> res = paymentBankInfoService.findByProperty(form);

        if(res.left.isEmpty()){
            return failure(res.right.get());
        }

        return success(res);
    }

    /**
     * A new record needs name, bankDigitalCode and bankEnCode; id is not required here, unlike in
     * edit and delete.
     */
    @RequestMapping(value = "/paymentbankinfo/save")
    public Result addBankAccount(@RequestBody @Valid BankInfoForm form){
        Form<BankInfoForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "name", "bankDigitalCode", "bankEnCode");


        if(dForm.hasErrors()){

            return failure(dForm);
        }

        Either<BankInfo, Error> res = paymentBankInfoService.save(form);

        if(res.left.isEmpty()){
            return failure(res.right.get());
        }

        return success(res);
    }

    /**
     * Edit requires the same three fields as save plus id.
     */
    @RequestMapping(value = "/paymentbankinfo/edit")
    public Result updateBankAccount(@RequestBody @Valid BankInfoForm form){
        Form<BankInfoForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id", "name", "bankDigitalCode", "bankEnCode");

        if(dForm.hasErrors()){

            return failure(dForm);
        }

        Either<BankInfo, Error> res = paymentBankInfoService.edit(form);

        if(res.left.isEmpty()){
            return failure(res.right.get());
        }

        return success(res);
    }

    /**
     * Deletion checks only id before calling the service.
     */
    @RequestMapping(value = "/paymentbankinfo/delete")
    public Result removeBankAccount(@RequestBody @Valid BankInfoForm form){
        Form<BankInfoForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id");

        if(dForm.hasErrors()){

            return failure(dForm);
        }

        // Only an empty left counts as failure, so a left holding false is still handed to
        // success.
        Either<Boolean, Error> res = paymentBankInfoService.delete(form);

        if(res.left.isEmpty()){
            return failure(res.right.get());
        }

        return success(res);
    }

}
