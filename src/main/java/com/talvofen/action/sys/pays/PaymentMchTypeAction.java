/*
 * Handles admin endpoints for DealerCategory records through PaymentMchTypeService: lookup by id,
 * paged search, a property-based listing, add, edit and delete. Most handlers check their required
 * form fields, call the service, and then test whether the Either's left side is empty. If it is,
 * the Error on the right is returned through failure; otherwise the whole Either is returned
 * through success. The listing handler receives a plain List and so has no failure branch.
 */
package com.talvofen.action.sys.pays;

import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.dealer.DealerCategory;
import com.talvofen.form.sys.pays.DealerCategoryForm;
import com.talvofen.service.sys.pays.PaymentMchTypeService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaymentMchTypeAction extends Control {

    @Autowired PaymentMchTypeService paymentMchTypeService;

    @RequestMapping("/paymentmchtype/findbykey")
    public Result searchByKey(@RequestBody DealerCategoryForm form){
        Form<DealerCategoryForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm,"id");
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        F.Either<Map<String, Objects>, Error> res = paymentMchTypeService.findById(form);
        // An empty left is treated as failure and the right side is read as the Error; on success
        // the full Either is returned, not just the map.
        if(res.left.isEmpty()){
            return failure(res.right.get());
        }
        return success(res);
    }
    @RequestMapping("/paymentmchtype/searchforpage")
    public Result searchAllForPage(@RequestBody @Valid DealerCategoryForm form) {
        // The same empty-left test as findbykey, applied to the paged result.
        F.Either<Pager<DealerCategory>,Error> res = paymentMchTypeService.findPageByProperty(form);
        if(res.left.isEmpty()){
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/paymentmchtype/findindustry")
    public Result searchByProperty(@RequestBody DealerCategoryForm form){
        // findByProperty returns a bare List rather than an Either, so whatever list comes back,
        // including an empty one, is returned as success.
        List<DealerCategory> res = paymentMchTypeService.findByProperty(form);
        return success(res);
    }

    @RequestMapping("/paymentmchtype/add")
    public Result addMchType(@RequestBody @Valid DealerCategoryForm form){
        Form<DealerCategoryForm> dForm = Form.form(form).valid();
        // Adding requires name and categoryNo; edit below also requires id.
        Form.Valid.valid(dForm,"name","categoryNo");
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        F.Either<DealerCategory,Error> res = paymentMchTypeService.save(form);
        if(res.left.isEmpty()){
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/paymentmchtype/edit")
    public Result editMchType(@RequestBody @Valid DealerCategoryForm form){
        Form<DealerCategoryForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm,"id","name","categoryNo");
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        F.Either<DealerCategory,Error> res = paymentMchTypeService.edit(form);
        // The same empty-left test decides between failure with the Error and success with the
        // whole Either.
        if(res.left.isEmpty()){
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/paymentmchtype/delete")
    public Result deleteMchType(@RequestBody @Valid DealerCategoryForm form){
        Form<DealerCategoryForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm,"id");
        if(dForm.hasErrors()){
            return failure(dForm);
        }
        F.Either<Boolean,Error> res = paymentMchTypeService.delete(form);
        // When the service succeeds, the left side holds the Boolean outcome of the delete.
        if(res.left.isEmpty()){
            return failure(res.right.get());
        }
        return success(res);
    }
}
