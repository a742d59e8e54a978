/*
 * Exposes global configuration parameters over HTTP, delegating each operation to
 * SysConfigService. Handlers that change or fetch a single entry validate required fields first
 * and return the Form's errors on failure. Each handler turns a defined right side of the
 * service's Either into a failure response and otherwise passes the whole Either to success.
 */
package com.talvofen.action.sys.platforms;

import com.talvofen.auth.anatation.Cross;
import com.talvofen.core.data.Form;
import com.talvofen.core.data.Form.Valid;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.SystemGlobalConfig;
import com.talvofen.form.sys.platforms.SystemGlobalConfigForm;
import com.talvofen.service.sys.platforms.SysConfigService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SysConfigAction extends Control {

    /**
     * Injected service shared by all six handlers.
     */
    @Autowired
    SysConfigService sysConfigService;


    @RequestMapping("/sysconfig/pagingquery")
    public Result searchAllForPage(@RequestBody SystemGlobalConfigForm form)
    {
        // Paging query with no validation; filters and page fields come from the body as sent.
        F.Either<Pager<SystemGlobalConfig>,Error> res = sysConfigService.searchAllForPage(form);
        if(res.right.isDefined()){
            return this.failure(res.right.get());
        }
        return this.success(res);
    }

    /**
     * 添加全局配置参数信息
     * @param form
     * @return
     */
    @RequestMapping("/sysconfig/add")
    public Result add(@RequestBody SystemGlobalConfigForm form){
        Form<SystemGlobalConfigForm> dForm = Form.form(form).valid();
        // Six fields must be present before saving; id is not among them.
        Valid.valid(dForm, "keyCode","confName","moduleCode","confType","value","isShow");
        if(dForm.hasErrors()){
            return this.failure(dForm);
        }
        F.Either<SystemGlobalConfig,Error> res = sysConfigService.save(form);
        if(res.right.isDefined()){
            return this.failure(res.right.get());
        }
        return this.success(res);
    }

    /**
     * 编辑全局配置参数信息
     * @param form
     * @return
     */
    @RequestMapping("/sysconfig/update")
    public Result update(@RequestBody SystemGlobalConfigForm form){
        Form<SystemGlobalConfigForm> dForm = Form.form(form).valid();
        // add and update reach the same save method and differ only in that update also requires
        // id.
        Valid.valid(dForm, "id","keyCode","confName","moduleCode","confType","value","isShow");
        if(dForm.hasErrors()){
            return this.failure(dForm);
        }
        F.Either<SystemGlobalConfig,Error> res = sysConfigService.save(form);
        if(res.right.isDefined()){
            return this.failure(res.right.get());
        }
        return this.success(res);
    }

    /**
     * 根据条件查询全局配置参数信息
     * @param form
     * @return
     */
    @RequestMapping("/sysconfig/findlist")
    public Result findOne(@RequestBody SystemGlobalConfigForm form){
        // Despite the method name it returns a list of matching entries, filtered by whatever the
        // body holds.
        F.Either<List<SystemGlobalConfig>,Error> res = sysConfigService.findOne(form);
        if(res.right.isDefined()){
            return this.failure(res.right.get());
        }
        return this.success(res);
    }

    /**
     * 根据id查询全局配置参数信息
     * @param form
     * @return
     */
    @RequestMapping("/sysconfig/findbyid")
    public Result findById(@RequestBody SystemGlobalConfigForm form){
        Form<SystemGlobalConfigForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"id");
        if(dForm.hasErrors()){
            return this.failure(dForm);
        }
        // Only the id is passed to the service, not the whole form.
        F.Either<SystemGlobalConfig,Error> res = sysConfigService.findById(form.getId());
        if(res.right.isDefined()){
            return this.failure(res.right.get());
        }
        return this.success(res);
    }

    /**
     * 获取全部全局配置信息
     * @return
     */
    @Cross
    @RequestMapping("/sysconfig/finds")
    public Result find(){
        // Takes no request body; the service returns all entries as one map, and this is the only
        // handler here marked @Cross.
        F.Either<Map<String,Object>, Error> res = sysConfigService.find();
        if(res.right.isDefined()){
            return this.failure(res.right.get());
        }
        return this.success(res);
    }
}
