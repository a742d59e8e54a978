/*
 * Exposes permission records over HTTP through SystemPermissionService: a paged list plus add,
 * update and delete. Each changing handler checks required fields and answers a failed check with
 * FailCoding.PARAM_VAILD_FAIL. Service results are passed whole to success.
 */
package com.talvofen.action.sys.platforms;

import com.talvofen.commons.FailCoding;
import com.talvofen.core.data.Form;
import com.talvofen.core.data.Form.Valid;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.SystemPermission;
import com.talvofen.form.sys.platforms.SystemPermissionForm;
import com.talvofen.service.sys.platforms.SystemPermissionService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SystemPermissionAction extends Control {

    @Autowired
    SystemPermissionService permissionService;
    @RequestMapping(value = {"/permission/findlist"})
    public Result findList(@RequestBody SystemPermissionForm form)
    {
        // No validation; paging and filters come from the body.
        F.Either<Pager<SystemPermission>,Error> rest = permissionService.findPage(form);
        return this.success(rest);
    }

    @RequestMapping(value = { "/permission/add" })
    public Result add(@RequestBody SystemPermissionForm form) {
        Form<SystemPermissionForm> dForm = Form.form(form).valid();
        // Adding needs all five of appId, authgroup, authcode, actionName and actionPath.
        Valid.valid(dForm,"appId","authgroup","authcode","actionName","actionPath");
        if(dForm.hasErrors()){
            return this.failure(FailCoding.PARAM_VAILD_FAIL);
        }
        F.Either<SystemPermission, Error> rest = permissionService.add(form);
        return this.success(rest);
    }
    @RequestMapping(value = { "/permission/update" })
    public Result update(@RequestBody SystemPermissionForm form) {
        Form<SystemPermissionForm> dForm = Form.form(form).valid();
        // Update requires only id, so the other fields may arrive partly filled; how blanks are
        // treated is up to the service.
        Valid.valid(dForm,"id");
        if(dForm.hasErrors()){
            return this.failure(FailCoding.PARAM_VAILD_FAIL);
        }
        F.Either<SystemPermission, Error> rest = permissionService.update(form);
        return this.success(rest);
    }
    @RequestMapping(value = { "/permission/delete" })
    public Result delete(@RequestBody SystemPermissionForm form) {
        Form<SystemPermissionForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"id");
        if(dForm.hasErrors()){
            return this.failure(FailCoding.PARAM_VAILD_FAIL);
        }
        // Delete gets the whole form, not just the id, and its result is typed as the permission
        // record rather than a Boolean.
        F.Either<SystemPermission, Error> rest = permissionService.delete(form);
        return this.success(rest);
    }
}
