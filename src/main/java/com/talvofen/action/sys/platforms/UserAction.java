/*
 * REST endpoints under /useraction/ that pass user records to SystemUserService to create, modify,
 * change a password, delete, fetch one, page and assign roles. Each handler unpacks the service's
 * F.Either: if the right side holds an Error it returns failure with that error, otherwise success
 * wrapping the whole Either. Several handlers copy appId and organNo from the HTTP session onto
 * the form before the service call, so they depend on those attributes having been stored in the
 * session earlier.
 */
package com.talvofen.action.sys.platforms;

import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.form.sys.platforms.SystemUserInfoForm;
import com.talvofen.service.sys.platforms.SystemUserService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class UserAction extends Control {
    @Autowired
    SystemUserService service;

    @RequestMapping("/useraction/add")
    public Result add(@RequestBody SystemUserInfoForm form, HttpServletRequest req) {
        // String.valueOf turns a missing session attribute into the text "null", so the form then
        // carries that string rather than a null.
        String appid = String.valueOf(req.getSession().getAttribute("appId"));
        String organNo = String.valueOf(req.getSession().getAttribute("organNo"));
        // The stored name always carries the session's organ number, e.g. "clerk" with organNo
        // "A01" is sent on as "clerk@A01"; the same applies to any name that already contains "@".
        form.setUserName(form.getUserName() + "@" + organNo);
        form.setAppId(appid);
        form.setOrgNo(organNo);
        F.Either<SystemUserInfo, Error> rest = service.creat(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }
    @RequestMapping("/useraction/modify")
    public Result modify(@RequestBody SystemUserInfoForm form, HttpServletRequest req) {
        // split drops trailing empty parts, so "clerk" gives 1 and gets the suffix, "clerk@A01"
        // gives 2 and is left alone, and "clerk@" also gives 1 and becomes "clerk@@A01".
        int count  = form.getUserName().split("@").length;
        if(count == 1){
            String organNo = String.valueOf(req.getSession().getAttribute("organNo"));
            form.setUserName(form.getUserName() + "@" + organNo);
        }
        F.Either<SystemUserInfo, Error> rest = service.modify(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

    @RequestMapping("/useraction/modifypwd")
    public Result modifyPwd(@RequestBody SystemUserInfoForm form, HttpServletRequest req) {
        // id and userPwd must be present; otherwise the form's own validation errors are returned
        // and the service is not called.
        Form<SystemUserInfoForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id", "userPwd");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<Boolean, Error> rest = service.modifyPwd(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

    @RequestMapping("/useraction/del")
    public Result del(@RequestBody SystemUserInfoForm form) {
        F.Either<Boolean, Error> rest = service.del(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

    @RequestMapping("/useraction/findbyid")
    public Result findById(@RequestBody SystemUserInfoForm form) {
        F.Either<SystemUserInfo, Error> rest = service.findById(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

    @RequestMapping("/useraction/findbypage")
    public Result findByPage(@RequestBody SystemUserInfoForm form, HttpServletRequest req) {
        String appid = String.valueOf(req.getSession().getAttribute("appId"));
        String organNo = String.valueOf(req.getSession().getAttribute("organNo"));
        form.setAppId(appid);
        form.setOrgNo(organNo);
        // The role type is forced to 99 for every paging query, overriding any value the client
        // sent.
        form.setRoleType(99);
        F.Either<Pager<SystemUserInfo>, Error> rest = service.findByPage(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }
    @RequestMapping("/useraction/allotrole")
    public Result allotRole(@RequestBody SystemUserInfoForm form,HttpServletRequest req) {
        String appid = String.valueOf(req.getSession().getAttribute("appId"));
        // Only the id, the role ids and the session appId reach the service; organNo is not read
        // here.
        F.Either<Boolean, Error> rest = service.allotRole(form.getId(), form.getRoleIds(),appid);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

}
