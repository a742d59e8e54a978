/*
 * Exposes REST endpoints for per-domain configuration entries handled by PlatDomainCfgService,
 * converting each service Either into a Result. Paging, saving and both host lookups report failed
 * validation as the single PARAM_VAILD_FAIL code. By contrast, del and findbyid return the Form
 * with its errors. Paging and the two host lookups are mapped to POST only. The host lookups also
 * carry @Cross and take a PlatDomainForm keyed by hosts, while findlist runs without validation.
 */
package com.talvofen.action.sys.platforms;

import com.talvofen.auth.anatation.Cross;
import com.talvofen.core.data.Form;
import com.talvofen.core.data.Form.Valid;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.PlatDomainCfg;
import com.talvofen.form.sys.platforms.PlatDomainCfgForm;
import com.talvofen.form.sys.platforms.PlatDomainForm;
import com.talvofen.service.sys.platforms.PlatDomainCfgService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import static com.talvofen.commons.FailCoding.PARAM_VAILD_FAIL;
import static com.talvofen.core.data.Form.form;

@RestController
public class PlatDomainCfgAction extends Control {

    @Autowired
    PlatDomainCfgService service;

    @RequestMapping(value = "/platdomaincfg/pagingquery", method = RequestMethod.POST)
    public Result searchAllForPage(@RequestBody PlatDomainCfgForm form){
        Form<PlatDomainCfgForm> dForm = form(form).valid();
        // domainId is the only field named for validation, and any specific field errors are
        // dropped in favour of PARAM_VAILD_FAIL.
        Form.Valid.valid(dForm,"domainId");
        if (dForm.hasErrors()) {
            return failure(PARAM_VAILD_FAIL);
        }
        F.Either<Pager<PlatDomainCfg>,Error> res=service.searchAllForPage(form);
        if(res.right.isDefined()){
            return failure(res.right.get());
        }
        return success(res);
    }

    @Cross
    @RequestMapping(value = "/platdomaincfg/getbyhost", method = RequestMethod.POST)
    public Result getByHost(@RequestBody PlatDomainForm form) {

        Form<PlatDomainForm> dForm = form(form).valid();
        Form.Valid.valid(dForm,"hosts");
        if (dForm.hasErrors()) {
            return failure(PARAM_VAILD_FAIL);
        }
        // getByHost and getContentByHost validate the same single hosts field and differ only in
        // the service method they call.
        F.Either<Map<String,Object>, Error> res = service.getByHost(form);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @Cross
    @RequestMapping(value = "/platdomaincfg/getcontentbyhost", method = RequestMethod.POST)
    public Result getContentByHost(@RequestBody PlatDomainForm form) {

        Form<PlatDomainForm> dForm = form(form).valid();
        Valid.valid(dForm,"hosts");
        if (dForm.hasErrors()) {
            return failure(PARAM_VAILD_FAIL);
        }
        F.Either<Map<String,Object>, Error> res = service.getContentByHost(form);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping(value = "/platdomaincfg/save")
    public Result edit(@RequestBody PlatDomainCfgForm form) {
        Form<PlatDomainCfgForm> dForm = form(form).valid();
        // Saving names confCode, confDescript, confName, confType and domainId for validation;
        // only then is the form handed to service.edit.
        Valid.valid(dForm, "confCode", "confDescript", "confName", "confType","domainId");
        if (dForm.hasErrors()) {
            return failure(PARAM_VAILD_FAIL);
        }
        F.Either<PlatDomainCfg, Error> res=service.edit(form);
        if(res.right.isDefined()){
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping(value = "/platdomaincfg/del")
    public Result delete(@RequestBody PlatDomainCfgForm form) {

        Form<PlatDomainCfgForm> dForm = form(form).valid();
        // Deletion names both id and domainId for validation and hands the whole form, not just
        // the id, to the service.
        Form.Valid.valid(dForm,"id","domainId");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }

        F.Either<Boolean, Error> res = service.delete(form);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping(value = "/platdomaincfg/findlist")
    public Result findOne(@RequestBody PlatDomainCfgForm form) {
        // No validation runs here; the service returns a List for whatever filters the form
        // carries.
        F.Either<List<PlatDomainCfg>, Error> res = service.findOne(form);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping(value = "/platdomaincfg/findbyid")
    public Result findById(@RequestBody PlatDomainCfgForm form) {

        // Only id is validated, and a failing check returns the Form itself rather than
        // PARAM_VAILD_FAIL.
        Form<PlatDomainCfgForm> dForm = form(form).valid();
        Valid.valid(dForm, "id");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<PlatDomainCfg, Error> res = service.findById(form.getId());
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

}
