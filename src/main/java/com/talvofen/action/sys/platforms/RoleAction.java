/*
 * Exposes role management over HTTP. Each handler binds a JSON body to a form and may fill scope
 * fields from the logged-in user or the HTTP session. It runs required-field checks through Form
 * and Valid, then delegates to RoleService. Service calls return an F.Either whose right side
 * carries an Error; most handlers turn a defined right side into a failure and otherwise pass the
 * whole Either to success. Besides listing, creating and editing roles, handlers read and assign
 * the function-tree nodes a role is linked to.
 */
package com.talvofen.action.sys.platforms;

import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.data.Form.Valid;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.systems.SystemFuncTree;
import com.talvofen.domain.systems.SystemRole;
import com.talvofen.form.sys.platforms.EntityInfoForm;
import com.talvofen.form.sys.platforms.SystemRoleForm;
import com.talvofen.form.sys.platforms.TreeSearchForm;
import com.talvofen.service.sys.platforms.RoleService;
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

@RestController
public class RoleAction extends Control{

    /**
     * One RoleService instance injected by Spring and shared by every handler; the controller
     * keeps no per-request state of its own.
     */
    @Autowired
    RoleService service;

    /**
     * 根据id查询角色
     */
    @RequestMapping(value = {"/roleaction/findbyid"})
    public Result findById(@RequestBody SystemRoleForm form)
    {
        // The body is wrapped and validated first, then Valid.valid checks the named fields on the
        // wrapper; the service is called only when hasErrors is false, so a request without an id
        // never reaches the lookup.
        Form<SystemRoleForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"id");
        if(dForm.hasErrors()){
            return this.failure(dForm);
        }
        // A defined right side means the lookup failed and its Error becomes the failure response;
        // otherwise the whole Either, not just the role, is handed to success.
        F.Either<SystemRole, Error> rest= service.findById(form);
        if(rest.right.isDefined()){
            return this.failure(rest.right.get());
        }
        return this.success(rest);
    }

    /**
     * Lists top-level role groups: forcing parentIds to "0" overrides any parent the client sent,
     * and unlike findbypage no app or organisation scope from the login is applied.
     */
    @RequestMapping(value = {"/roleaction/findrolegroup"})
    public Result findRoleGroup(@RequestBody SystemRoleForm form)
    {
        form.setParentIds("0");
        F.Either<Map<String,Object>,Error> rest= service.findByPage(form);
        if(rest.right.isDefined()){
            return this.failure(rest.right.get());
        }
        return this.success(rest);
    }

    @RequestMapping(value = { "/roleaction/getextends" })
    public Result getExtends(@RequestBody SystemRoleForm form, HttpServletRequest req)
    {
        // appId and organNo from the logged-in user overwrite any values in the body, and
        // parentIds "0" limits the result to top-level roles, returned as a plain list rather than
        // a page.
        Map<String,String> loginUser = BaseOperation.getLoginUser(req);
        form.setAppId(loginUser.get("appId"));
        form.setOrgNo(loginUser.get("organNo"));
        form.setParentIds("0");
        F.Either<List<SystemRole>, Error> rest = service.findByList(form);
        if(rest.right.isDefined()){
            return this.failure(rest.right.get());
        }
        return this.success(rest);
    }

       @RequestMapping(value = { "/roleaction/getentityinfo" })
    public Result getEntityInfo(@RequestBody EntityInfoForm form)
    {
        // The paging form goes straight to the service with no validation and no login scope; the
        // result is a Pager of EntityInfo.
        F.Either<Pager<EntityInfo>,Error> rest= service.getEntityInfo(form);
        if(rest.right.isDefined()){
            return this.failure(rest.right.get());
        }
        return this.success(rest);
    }

    @RequestMapping(value = { "/roleaction/findbypage" })
    public Result findByPage(@RequestBody SystemRoleForm form, HttpServletRequest req) {
        // Same login scoping as getextends, but the parent filter is left to the client, so any
        // level of roles can be paged.
        Map<String,String> loginUser = BaseOperation.getLoginUser(req);
        form.setAppId(loginUser.get("appId"));
        form.setOrgNo(loginUser.get("organNo"));
        F.Either<Map<String,Object>,Error> rest= service.findByPage(form);
        if(rest.right.isDefined()){
            return this.failure(rest.right.get());
        }
        return this.success(rest);
    }

    @RequestMapping(value = { "/roleaction/add" })
    public Result add(@RequestBody SystemRoleForm form, HttpServletRequest req) {
        // Only child roles (parentIds non-blank and not "0") take orgNo and appId from the
        // session, overwriting the body; a top-level role keeps the body's values. String.valueOf
        // turns a missing session attribute into the text "null", which is a non-empty string.
        if(StringUtils.isNotBlank(form.getParentIds()) && !form.getParentIds().equals("0")){
            form.setOrgNo(String.valueOf(req.getSession().getAttribute("organNo")) );
            form.setAppId(String.valueOf(req.getSession().getAttribute("appId")));
        }
        Form<SystemRoleForm> dForm = Form.form(form).valid();
        // roleName, description and appId are checked after the session values are applied, so for
        // child roles the appId checked is the session one.
        Valid.valid(dForm,"roleName","description","appId");
        if(dForm.hasErrors()){
            return this.failure(dForm);
        }
        F.Either<SystemRole,Error> rest = service.create(form);
        if(rest.right.isDefined())
            return this.failure(rest.right.get());
        return this.success(rest);
    }

    @RequestMapping(value = { "/roleaction/modify" })
    public Result modify(@RequestBody SystemRoleForm form) {
        Form<SystemRoleForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"roleName","description","appId");
        if(dForm.hasErrors()){
            return this.failure(dForm);
        }
        // Unlike add, no session values are applied here, so appId must arrive in the body.
        F.Either<SystemRole,Error> rest = service.Modify(form);
        if(rest.right.isDefined())
            return this.failure(rest.right.get());
        return this.success(rest);
    }

    @RequestMapping(value = { "/roleaction/del" })
    public Result del(@RequestBody SystemRoleForm form) {
        Form<SystemRoleForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"id");
        if(dForm.hasErrors()){
            return this.failure(dForm);
        }
        // The service answers with a Boolean; an Error on the right side still becomes a failure.
        F.Either<Boolean,Error> rest = service.del(form);
        if(rest.right.isDefined())
            return this.failure(rest.right.get());
        return this.success(rest);
    }

    @RequestMapping(value = { "/roleaction/findbylist" })
    public Result findByList(@RequestBody SystemRoleForm form, HttpServletRequest req) {
        // A non-blank appId in the body wins and the session value fills in otherwise, but orgNo
        // is always replaced. For example, a body with appId "" and orgNo "X" ends up with the
        // session's appId and organNo.
        String appid=String.valueOf(req.getSession().getAttribute("appId"));
        if (StringUtils.isBlank(form.getAppId())){
            form.setAppId(appid);
        }
        String organNo = String.valueOf(req.getSession().getAttribute("organNo"));
        form.setOrgNo(organNo);
        F.Either<List<SystemRole>,Error> rest = service.findByList(form);
        if(rest.right.isDefined())
            return this.failure(rest.right.get());
        return this.success(rest);
    }

    @RequestMapping(value = { "/roleaction/getuserrole" })
    public Result getUserRole(@RequestBody SystemRoleForm form, HttpServletRequest req) {
       Form<SystemRoleForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"username");
        if(dForm.hasErrors()){
            return this.failure(dForm);
        }
        // Username is checked first; then the session appId is used unless the body gives a
        // non-blank one, and only appid and username reach the service.
        String appid=String.valueOf(req.getSession().getAttribute("appId"));
        if (StringUtils.isNotBlank(form.getAppId())){
            appid = form.getAppId();
        }
        F.Either<List<SystemRole>,Error> rest = service.getUserRole(appid,form.getUsername());
        if(rest.right.isDefined())
            return this.failure(rest.right.get());
        return this.success(rest);
    }

    //获取角色对应的节点
    @RequestMapping(value = { "/roleaction/getrolenode" })
    public Result getRoleNode(@RequestBody SystemRoleForm form,HttpServletRequest req) {
        // Both the role id and orgNo must be present; orgNo here comes from the body, not from the
        // session.
        Form<SystemRoleForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"id","orgNo");
        if(dForm.hasErrors()){
            return this.failure(dForm);
        }
        String appid=String.valueOf(req.getSession().getAttribute("appId"));
        if (StringUtils.isNotBlank(form.getAppId())){
            appid = form.getAppId();
        }

        F.Either<List<SystemFuncTree>,Error> rest = service.getRoleNode(appid,form.getId(),form.getOrgNo());
        if(rest.right.isDefined())
            return this.failure(rest.right.get());
        return this.success(rest);
    }

    //分配菜单,分配结果
    @RequestMapping(value = { "/roleaction/allotnode" })
    public Result allotNode(@RequestBody SystemRoleForm form) {
        // Only appId is checked; what the assignment contains is left to the service.
        Form<SystemRoleForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"appId");
        if(dForm.hasErrors()){
            return this.failure(dForm);
        }
        F.Either<Boolean,Error> rest = service.allotNode(form);
        if(rest.right.isDefined())
            return this.failure(rest.right.get());
        return this.success(rest);
    }

    @RequestMapping(value = { "/roleaction/getallnode" })
    public Result getall(@RequestBody TreeSearchForm form) {
        Form<TreeSearchForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"appId","roleId");
        if(dForm.hasErrors()){
            return this.failure(dForm);
        }
        // The Either goes to success without its right side being examined, so after validation
        // passes this handler has no failure path of its own.
        F.Either<List<Map<String,Object>>, com.talvofen.supports.lib.Error> all = service.getAllRoleNode(form);
        return this.success(all);
    }

    @RequestMapping(value = { "/roleaction/getallfunc" })
    public Result getFunc(@RequestBody TreeSearchForm form) {
        Form<TreeSearchForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"appId","roleId");
        if(dForm.hasErrors()){
            return this.failure(dForm);
        }
        // Same inputs and handling as getallnode, but the list is built by the service's getFunc.
        F.Either<List<Map<String,Object>>, com.talvofen.supports.lib.Error> mergeinfo = service.getFunc(form);
        return this.success(mergeinfo);
    }


    @RequestMapping(value = { "/roleaction/savarolefunc" })
    public Result addFunc(@RequestBody SystemRoleForm form) {
        Form<SystemRoleForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"appId");
        if(dForm.hasErrors()){
            return this.failure(dForm);
        }
        // addRolePermission's Either is passed on unchecked, as in the two handlers above.
        F.Either<Boolean, com.talvofen.supports.lib.Error> rep = service.addRolePermission(form);
        return this.success(rep);
    }

}
