/*
 * Serves admin endpoints for DealerCategoryJd records: paged search, save, update, delete and
 * lookup by id, all delegated to PaymentJdMchTypeService. Each write or lookup first checks its
 * required fields with Form.Valid and returns the form errors on failure. The service's F.Either
 * is then wrapped whole by success without separating out its Error side, so callers read the
 * value or the Error from inside a success Result.
 */
package com.talvofen.action.sys.pays;

import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.dealer.DealerCategoryJd;
import com.talvofen.form.sys.pays.DealerCategoryJdForm;
import com.talvofen.service.sys.pays.PaymentJdMchTypeService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Map;
import java.util.Objects;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaymentJdMchTypeAction extends Control {

    @Autowired PaymentJdMchTypeService service;

    @RequestMapping("/paymentjdmchtype/searchforpage")
    public Result searchAllForPage(@RequestBody @Valid DealerCategoryJdForm form) {
        F.Either<Pager<DealerCategoryJd>,Error> res = service.findPageByProperty(form);
        return success(res);
    }
    @RequestMapping("/paymentjdmchtype/save")
    public Result addMchType(@RequestBody @Valid DealerCategoryJdForm form){
        Form<DealerCategoryJdForm> dForm = Form.form(form).valid();
        // Saving requires typeNo and typeName; id is not required here.
        Form.Valid.valid(dForm,"typeNo","typeName");
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        F.Either<DealerCategoryJd,Error> res = service.save(form);
        return success(res);
    }
    @RequestMapping("/paymentjdmchtype/update")
    public Result editMchType(@RequestBody @Valid DealerCategoryJdForm form){
        Form<DealerCategoryJdForm> dForm = Form.form(form).valid();
        // Update also requires id, which save does not.
        Form.Valid.valid(dForm,"id","typeNo","typeName");
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        F.Either<DealerCategoryJd,Error> res = service.edit(form);
        return success(res);
    }
    @RequestMapping("/paymentjdmchtype/delete")
    public Result deleteMchType(@RequestBody @Valid DealerCategoryJdForm form){
        Form<DealerCategoryJdForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm,"id");
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        F.Either<Boolean,Error> res = service.delete(form);
        return success(res);
    }
    @RequestMapping("/paymentjdmchtype/searchbykey")
    public Result searchByKey(@RequestBody DealerCategoryJdForm form){
        Form<DealerCategoryJdForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm,"id");
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        // The record comes back as a map from field names to values rather than as a
        // DealerCategoryJd.
        F.Either<Map<String, Objects>, Error> res = service.findById(form);
        return success(res);
    }
}
