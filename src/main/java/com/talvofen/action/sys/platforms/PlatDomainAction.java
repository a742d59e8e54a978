/*
 * Provides REST endpoints for platform domain records, delegating to PlatDomainService and mapping
 * each returned Either to a Result with the inherited success and failure helpers. Four endpoints
 * first wrap the request body in a Form, name the fields to validate and return that Form through
 * failure when it has errors. Both save and updatemainhost go through service.save with a display
 * name taken from the logged-in user, preferring realname over username.
 */
package com.talvofen.action.sys.platforms;

import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.systems.PlatDomain;
import com.talvofen.form.sys.platforms.PlatDomainForm;
import com.talvofen.service.sys.platforms.PlatDomainService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static com.talvofen.core.data.Form.form;

@RestController
public class PlatDomainAction extends Control {

    @Autowired PlatDomainService service;

    @RequestMapping("/platdomain/pagingquery")
    public Result pagingquery(@RequestBody PlatDomainForm form){

        // No validation precedes the paged query; the form goes to the service as received.
        F.Either<Map<String,Object>,Error> res=service.pagingquery(form);
        if(res.right.isDefined()){
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/platdomain/save")
    public Result save(@RequestBody PlatDomainForm form,HttpServletRequest request){

        Form<PlatDomainForm> dForm = form(form).valid();
        // name, hosts, bankNo, appId and descript are the fields named for checking before saving.
        Form.Valid.valid(dForm,"name","hosts","bankNo","appId","descript");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        Map<String ,String> user=BaseOperation.getLoginUser(request);
        // A blank or missing realname falls back to username. For example, realname "" with
        // username "admin" gives "admin".
        String username= StringUtils.isNotBlank(user.get("realname"))?user.get("realname"):user.get("username");

        F.Either<PlatDomain,Error> res=service.save(form,username);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }


    @RequestMapping("/platdomain/del")
    public Result delete(@RequestBody PlatDomainForm form){

        Form<PlatDomainForm> dForm = form(form).valid();
        Form.Valid.valid(dForm, "id");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // Only the id reaches the service; other form fields play no part in deletion.
        F.Either<Boolean, Error> res = service.delete(form.getId());
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }


    @RequestMapping("/platdomain/updatestatus")
    public Result updateStatus(@RequestBody PlatDomainForm form){

        Form<PlatDomainForm> dForm = form(form).valid();
        // Both id and isEnabled are named for validation before the status update is attempted.
        Form.Valid.valid(dForm, "id","isEnabled");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<PlatDomain, Error> res = service.updateStatus(form);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }


    @RequestMapping("/platdomain/updatemainhost")
    public Result updateMainHost(@RequestBody PlatDomainForm form,HttpServletRequest request){

        // Unlike save, no Form validation runs here. The form goes straight to service.save
        // together with the user's display name, chosen the same way as in save.
        Map<String ,String> user=BaseOperation.getLoginUser(request);
        String username= StringUtils.isNotBlank(user.get("realname"))?user.get("realname"):user.get("username");

        F.Either<PlatDomain,Error> res=service.save(form,username);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/platdomain/findlist")
    public Result findList(@RequestBody PlatDomainForm form){
        // The service returns a List, and that List is passed back inside the Either.
        F.Either<List<PlatDomain>, Error> res = service.findOne(form);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/platdomain/findbyid")
    public Result findById(@RequestBody PlatDomainForm form){
        Form<PlatDomainForm> dForm = form(form).valid();
        Form.Valid.valid(dForm, "id");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<PlatDomain, Error> res = service.findById(form.getId());
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }
}
