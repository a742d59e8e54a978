/*
 * Manages PaymentChannel records through lookup, creation, state-change and paging endpoints.
 * Keyed and write requests first require named fields through Form.Valid and return failure(dForm)
 * when any are missing. The page query has no such check, and no body is checked with @Valid. A
 * defined right value from PaymentChannelService becomes failure; otherwise the unwrapped left
 * value is passed to success.
 */
package com.talvofen.action.sys.pays;

import com.talvofen.core.data.Form;
import com.talvofen.core.data.Form.Valid;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.PaymentChannel;
import com.talvofen.form.sys.pays.PaymentChannelForm;
import com.talvofen.service.sys.pays.PaymentChannelService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F.Either;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaymentChannelAction extends Control {
    @Autowired
    PaymentChannelService service;
    @RequestMapping(value = "/paymentchannel/findbyid")
    public Result findById(@RequestBody PaymentChannelForm form){
        Form<PaymentChannelForm> dForm = Form.form(form).valid();
        // Only id is required for a lookup.
        Valid.valid(dForm,"id");
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        Either<PaymentChannel,Error> rest =service.findById(form);
        if (rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }
    @RequestMapping(value = "/paymentchannel/save")
    public Result save(@RequestBody PaymentChannelForm form){
        Form<PaymentChannelForm> dForm = Form.form(form).valid();
        // A new channel needs routeChannelName and routeChannelCode, and id is not required.
        Valid.valid(dForm,"routeChannelName","routeChannelCode");
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        Either<PaymentChannel,Error> rest =service.save(form);
        if (rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }
    @RequestMapping(value = "/paymentchannel/updatestate")
    public Result updateState(@RequestBody PaymentChannelForm form){
        Form<PaymentChannelForm> dForm = Form.form(form).valid();
        // Both id and state must be present before the service is called.
        Valid.valid(dForm,"id","state");
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        // A false Boolean still reaches success, since only a defined right value counts as
        // failure.
        Either<Boolean,Error> rest =service.updateState(form);
        if (rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }
    @RequestMapping(value = "/paymentchannel/findbypage")
    public Result findByPage(@RequestBody PaymentChannelForm form){
        // Paging and filter values go to the service unchecked here.
        Either<Pager<PaymentChannel>, Error> rest = service.findByPage(form);

        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }
}
