/*
 * Exposes domain configuration records and sub-accounts over HTTP through SysDomainService.
 * Handlers with required fields answer a failed check with the fixed code
 * FailCoding.PARAM_VAILD_FAIL, so the response does not say which field was missing. Every service
 * result is handed to success as the whole Either, since no handler here inspects its right side.
 */
package com.talvofen.action.sys.platforms;

import com.talvofen.commons.FailCoding;
import com.talvofen.core.data.Form;
import com.talvofen.core.data.Form.Valid;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.SystemDomain;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.form.sys.platforms.SystemDomainForm;
import com.talvofen.form.sys.platforms.SystemUserInfoForm;
import com.talvofen.service.sys.platforms.SysDomainService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SysDomainAction extends Control {

    @Autowired
    SysDomainService domainService;
    //域名配置分页查询
    @RequestMapping(value = {"/system/findlist"})
    public Result findList(@RequestBody SystemDomainForm form)
    {
        // Paging query over domain records with no validation.
        F.Either<Pager<SystemDomain>,Error> rest = domainService.searchListPage(form);
        return this.success(rest);
    }
    //域名配置新增修改
    @RequestMapping(value = { "/system/edit" })
    public Result edit(@RequestBody SystemDomainForm form) {
        Form<SystemDomainForm> dForm = Form.form(form).valid();
        // appCode is the only field checked; whether the body describes a new or an existing
        // record is left to edit.
        Valid.valid(dForm,"appCode");
        if(dForm.hasErrors()){
            return this.failure(FailCoding.PARAM_VAILD_FAIL);
        }
        F.Either<SystemDomain, Error> rest = domainService.edit(form);
        return this.success(rest);
    }
    //域名配置删除
    @RequestMapping(value = { "/system/delete" })
    public Result delete(@RequestBody SystemDomainForm form) {
        Form<SystemDomainForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"id");
        if(dForm.hasErrors()){
            return this.failure(FailCoding.PARAM_VAILD_FAIL);
        }
        // Only the id is forwarded.
        F.Either<Boolean, Error> rest = domainService.delete(form.getId());
        return this.success(rest);
    }
    //增加子账号
    @RequestMapping(value = { "/system/addsubjectuser" })
    public Result addSubjectUser(@RequestBody SystemUserInfoForm form) {
        Form<SystemUserInfoForm> dForm = Form.form(form).valid();
        // A new sub-account needs userName, userPwd and appId.
        Valid.valid(dForm,"userName","userPwd","appId");
        if(dForm.hasErrors()){
            return this.failure(FailCoding.PARAM_VAILD_FAIL);
        }
        F.Either<SystemUserInfo, Error> rest = domainService.addSubjectUser(form);
        return this.success(rest);
    }
    //修改子账号密码
    @RequestMapping(value = { "/system/updatepswuser" })
    public Result updatePswUser(@RequestBody SystemUserInfoForm form) {
        Form<SystemUserInfoForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"userName","userPwd");
        if(dForm.hasErrors()){
            return this.failure(FailCoding.PARAM_VAILD_FAIL);
        }
        // Passes the value taken back out of the validated wrapper rather than the raw body,
        // unlike the other handlers; appId is not required here.
        F.Either<SystemUserInfo, Error> rest = domainService.updatePswUser(dForm.get());
        return this.success(rest);
    }
    //查询子账号
    @RequestMapping(value = { "/system/findsubjectuser" })
    public Result findSubjectUser(@RequestBody SystemUserInfoForm form) {
        // Lookup runs on the body as sent, with no required fields.
        F.Either<SystemUserInfo, Error> rest = domainService.findSubjectUser(form);
        return this.success(rest);
    }
}
