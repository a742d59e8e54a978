/*
 * Maps the /dealercategoryqq endpoints for paging, saving, updating, deleting and viewing
 * DealerCategoryQQ entries, each delegating to DealerCategoryQQService. Except for paging, each
 * endpoint builds a Form from the body, names the fields to validate and returns failure(dForm)
 * when errors result, so the service is reached only after that check passes. Each service call
 * returns an F.Either that is handed whole to success, and no method here branches on its Error
 * side.
 */
package com.talvofen.action.sys.pays;

import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.dealer.DealerCategoryQQ;
import com.talvofen.form.sys.pays.DealerCategoryQQForm;
import com.talvofen.service.sys.pays.DealerCategoryQQService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Title DealerCategoryQQAction
 */
@RestController
public class DealerCategoryQQAction extends Control {

    @Autowired
    DealerCategoryQQService service;

    @RequestMapping("/dealercategoryqq/searchforpage")
    public Result searchPage(@RequestBody DealerCategoryQQForm form) {
        // Paging takes the body with no field validation at all.
        F.Either<Pager<DealerCategoryQQ>,Error> pager=service.searchPage(form);
        return success(pager);
    }

    @RequestMapping("/dealercategoryqq/save")
    public Result add(@RequestBody DealerCategoryQQForm form){
        Form<DealerCategoryQQForm> dForm = Form.form(form).valid();
        // Save names categoryNo, typeNo and typeName but not id, while update adds id to the same
        // three fields.
        Form.Valid.valid(dForm, "categoryNo","typeNo","typeName");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<DealerCategoryQQ,Error> categoryQQ=service.add(form);
        return success(categoryQQ);
    }

    @RequestMapping("/dealercategoryqq/update")
    public Result update(@RequestBody DealerCategoryQQForm form){
        Form<DealerCategoryQQForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id","categoryNo","typeNo","typeName");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<DealerCategoryQQ,Error> categoryQQ=service.update(form);
        return success(categoryQQ);
    }

    @RequestMapping("/dealercategoryqq/delete")
    public Result delete(@RequestBody DealerCategoryQQForm form){
        Form<DealerCategoryQQForm> dForm = Form.form(form).valid();
        // Delete and detail both validate only id, and the service receives the whole form in each
        // case.
        Form.Valid.valid(dForm, "id");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<Boolean,Error> flag=service.delete(form);
        return success(flag);
    }

    @RequestMapping("/dealercategoryqq/detail")
    public Result detail(@RequestBody DealerCategoryQQForm form){
        Form<DealerCategoryQQForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
       // Detail yields a map rather than a domain entity, still wrapped in the Either passed to
       // success.
       F.Either<Map<String,Objects>,Error> rest= service.detail(form);
        return success(rest);
    }

}
