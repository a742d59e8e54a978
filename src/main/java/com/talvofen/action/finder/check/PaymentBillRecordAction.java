/*
 * Serves one endpoint that checks the search time range on a PaymentBillRecordForm and returns a
 * page of third-party bill records from PaymentBillRecordService. If either time bound fails its
 * check, failure is returned with the form and no query runs.
 */
package com.talvofen.action.finder.check;

import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.bill.ThridPartyBillRecord;
import com.talvofen.form.finder.check.PaymentBillRecordForm;
import com.talvofen.service.finder.check.PaymentBillRecordService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaymentBillRecordAction extends Control {

    @Autowired
    private PaymentBillRecordService paymentBillRecordService;

    @RequestMapping("/billrecord/searchpage")
    public Result searchPage(@RequestBody PaymentBillRecordForm form) {
        
        Form<PaymentBillRecordForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "searchStartTime","searchEndTime");
        if(dForm.hasErrors()) {
            return failure(dForm);
        }
        // The service's Either is passed to success as returned; its right side is not tested
        // first.
        F.Either<Pager<ThridPartyBillRecord>, Error> billRecord = paymentBillRecordService
                .searchPage(form);
        return success(billRecord);
    }

}
