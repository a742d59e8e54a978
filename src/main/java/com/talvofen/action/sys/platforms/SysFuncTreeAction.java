/*
 * Exposes queries and edits of function-tree nodes over HTTP through SysFuncTreeService. Most
 * handlers mark the body with javax.validation @Valid, so Spring runs bean validation while
 * binding and rejects an invalid body before the method runs. The add, update and delete handlers
 * also check required fields through Form and answer with FailCoding.PARAM_VAILD_FAIL. Service
 * results go to success without their right side being examined.
 */
package com.talvofen.action.sys.platforms;

import com.talvofen.commons.FailCoding;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.SystemFuncTree;
import com.talvofen.form.sys.platforms.SysFuncTreeForm;
import com.talvofen.service.sys.platforms.SysFuncTreeService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SysFuncTreeAction extends Control {

    /**
     * Injected service used by every handler.
     */
    @Autowired
    SysFuncTreeService funcTreeService;

    @RequestMapping("/sysfunctree/findtree")
    public Result findTree(@Valid @RequestBody SysFuncTreeForm form)
    {
        // The tree comes back as a list of maps built by the service from the form's filters.
        F.Either<List<Map<String, Object>>, Error> rest = funcTreeService.findTree(form);
        return this.success(rest);
    }
    //分页查询
    @RequestMapping("/sysfunctree/gettree")
    public Result getTree(@Valid @RequestBody SysFuncTreeForm form)
    {
        if(StringUtils.isBlank(form.getAppId()) && form.getId() == null){
        }
        // Paged variant returning SystemFuncTree records instead of maps.
        F.Either<Pager<SystemFuncTree>, Error> rest = funcTreeService.getTree(form);
        return this.success(rest);

    }
    @RequestMapping("/sysfunctree/searchtree")
    public Result searchTree(@Valid @RequestBody SysFuncTreeForm form)
    {
        // Search variant taking the same form and returning a list of maps.
        F.Either<List<Map<String, Object>>, Error> rest = funcTreeService.searchTree(form);
        return this.success(rest);
    }

    @RequestMapping(value = { "/sysfunctree/addtree" })
    public Result addTree(@Valid @RequestBody SysFuncTreeForm form)
    {
        Form<SysFuncTreeForm> dForm = Form.form(form).valid();
        // Beyond bean validation, appId must be present for a node to be added.
        Form.Valid.valid(dForm,"appId");
        if(dForm.hasErrors()){
            return this.failure(FailCoding.PARAM_VAILD_FAIL);
        }
        F.Either<SystemFuncTree, Error> rest = funcTreeService.addTree(form);
        return this.success(rest);
    }

    @RequestMapping(value = { "/sysfunctree/updatetree" })
    public Result updateTree(@Valid @RequestBody SysFuncTreeForm form)
    {
        Form<SysFuncTreeForm> dForm = Form.form(form).valid();
        // An update needs both the node id and appId.
        Form.Valid.valid(dForm,"id","appId");
        if(dForm.hasErrors()){
            return this.failure(FailCoding.PARAM_VAILD_FAIL);
        }
        F.Either<SystemFuncTree, Error> rest = funcTreeService.updateTree(form);
        return this.success(rest);
    }

    @RequestMapping(value = { "/sysfunctree/deletetree" })
    public Result deleteTree(@RequestBody SysFuncTreeForm form)
    {
        // This body carries no @Valid, so the id check here is the only guard, and only the id is
        // forwarded.
        Form<SysFuncTreeForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm,"id");
        if(dForm.hasErrors()){
            return this.failure(FailCoding.PARAM_VAILD_FAIL);
        }
        F.Either<Boolean, Error> rest = funcTreeService.deleteTree(form.getId());
        return this.success(rest);
    }
}
