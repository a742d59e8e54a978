/*
 * Endpoints under /versionmanage/ for platform version records, each handing a VersionManageForm
 * or a platform name to VersionManageService. Unlike the user endpoints, these return success(res)
 * without inspecting the Either, so a service Error travels inside a success result. Search, add
 * and update bind the form from request parameters with bindFromRequest, while searchById and the
 * download endpoint read a JSON body. Only the checks done here can turn a request into a failure.
 */
package com.talvofen.action.sys.platforms;

import com.talvofen.auth.anatation.Cross;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.PlatVersion;
import com.talvofen.form.sys.platforms.VersionManageForm;
import com.talvofen.service.sys.platforms.VersionManageService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class VersionManageAction extends Control{

    @Autowired
    VersionManageService versionManageService;

    /**
     * 配置系统版本
     */
    @RequestMapping("/versionmanage/searchplatversion")
    public Result searchPlatVersion(HttpServletRequest request) {
        // No fields are validated before searching, so an empty parameter set is passed straight
        // to the paged search.
        Form<VersionManageForm> dForm = Form.form(VersionManageForm.class).bindFromRequest(request);
        VersionManageForm form = dForm.get();
        F.Either<Pager<PlatVersion>, Error> res = versionManageService.searchPlatVersion(form);
        return success(res);
    }

    @RequestMapping("/versionmanage/searchbyid")
    public Result searchById(@RequestBody VersionManageForm form){
        // id is the only required field; when it is missing the form's own errors are returned.
        Form<VersionManageForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<PlatVersion, Error> res = versionManageService.searchById(form);
        return success(res);
    }

    @RequestMapping("/versionmanage/addplatversion")
    public Result addPlatVersion(HttpServletRequest request) {
        Form<VersionManageForm> dForm = Form.form(VersionManageForm.class).bindFromRequest(request);
        // platform and versionName are required; on failure a fixed FailCoding code is returned
        // rather than the form errors, unlike searchById.
        Form.Valid.valid(dForm,"platform","versionName");
        if (dForm.hasErrors()) {
            return failure(FailCoding.PARAM_VAILD_FAIL);
        }
        VersionManageForm form = dForm.get();
        F.Either<Boolean, Error> res = versionManageService.addPlatVersion(form);
        return success(res);
    }

    @RequestMapping("/versionmanage/updateplatversion")
    public Result updatePlatVersion(HttpServletRequest request) {
        Form<VersionManageForm> dForm = Form.form(VersionManageForm.class).bindFromRequest(request);
        // Same required fields as the add endpoint; which record is changed depends on what the
        // service reads from the bound form.
        Form.Valid.valid(dForm,"platform","versionName");
        if (dForm.hasErrors()) {
            return failure(FailCoding.PARAM_VAILD_FAIL);
        }
        VersionManageForm form = dForm.get();
        F.Either<Boolean, Error> res = versionManageService.updatePlatVersion(form);
        return success(res);
    }

    @Cross
    @RequestMapping("/versionmanage/downloadplatversion")
    public Result downloadPlatVersion(@RequestBody Map<String,String> map) {
        // A body without a "platform" key gives null here, which is passed to the service
        // unchanged.
        String platform = map.get("platform");
        F.Either<Map, Error> res = versionManageService.downloadPlatVersion(platform);
        return success(res);
    }

}
