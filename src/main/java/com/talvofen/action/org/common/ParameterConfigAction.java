/*
 * Reads and adds the RSA public-key configuration of an organization. Both handlers validate
 * required fields through Form, call ParameterConfigService, and return the Error from a defined
 * right side as a failure, otherwise success.
 */
package com.talvofen.action.org.common;

import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.systems.SystemRsakeyConfig;
import com.talvofen.form.org.common.SystemRsakeyConfigForm;
import com.talvofen.service.org.common.ParameterConfigService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ParameterConfigAction extends Control {

    @Autowired
    private ParameterConfigService service;

    @RequestMapping("/cloud/queryrsaconfig")
    public Result queryOrgRsakey(@RequestBody SystemRsakeyConfigForm form){
        Form<SystemRsakeyConfigForm> dForm = Form.form(form).valid();
        // orgNo is the only required field for a lookup.
        Form.Valid.valid(dForm, new String[]{"orgNo"});
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        F.Either<SystemRsakeyConfig, Error> config = service.queryRsaConfig(form);
        // A defined right side means the service reported an Error, which is returned as a failure
        // instead of wrapped as a success.
        if(config.right.isDefined()){
            return failure(config.right.get());
        }
        return success(config);
    }

    @RequestMapping("/cloud/addrsaconfig")
    public Result addRsakeyConfig(@RequestBody SystemRsakeyConfigForm form){
        Form<SystemRsakeyConfigForm> dForm = Form.form(form).valid();
        // Both the public key text and the owning orgNo must be present before anything is stored.
        Form.Valid.valid(dForm, new String[]{"rsaPublicKey", "orgNo"});
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        F.Either<Boolean, Error> result = service.addRsakeyConfig(form);
        if(result.right.isDefined()){
            return failure(result.right.get());
        }
        return success(result);
    }

}
