/*
 * Validates a CashForm and runs the service's reconciliation for its cashDay and ally.
 */
package com.talvofen.action.cashreq;

import com.talvofen.auth.anatation.Cross;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.form.cashreq.cash.CashForm;
import com.talvofen.service.cashreq.WSCashService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Cross
public class WSCashAction  extends Control{
    @Autowired
    WSCashService service;

    @RequestMapping(("/cashreq/wscash"))
    public Result cash(@RequestBody CashForm cashForm){
        Form<CashForm> form = Form.form(cashForm).valid();
        // All three fields must pass validation, yet only cashDay and ally are passed on. The
        // agencyCode the service saves comes from configuration.
        Form.Valid.valid(form, "agencyCode","cashDay", "ally");

        if (form.hasErrors()) {
            return failure(form);
        }

        // The service's result object is handed to success without its right side being checked
        // here.
        return success(service.recon(cashForm.getCashDay(), cashForm.getAlly()));
    }

}
