/*
 * Serves query endpoints over SystemLoginLog records through SystemLoginLogService, with paged,
 * list, all and by-id lookups. Unlike the bill and trade controllers, these handlers test for
 * failure with right.isDefined() and, on success, send the unwrapped left value instead of the
 * Either. The findbyplatform endpoint is the only one that alters its input: it takes the
 * request's Host header, drops any port, and stores the result on the form before paging.
 */
package com.talvofen.action.sys.loggs;

import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.loggs.SystemLoginLog;
import com.talvofen.form.sys.loggs.SystemLoginLogForm;
import com.talvofen.service.sys.loggs.SystemLoginLogService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SystemLoginLogAction extends Control {

    @Autowired
    SystemLoginLogService service;

    @RequestMapping("/systemloginlog/findbypage")
    public Result findByPage(@RequestBody @Validated SystemLoginLogForm form) {
        F.Either<Pager<SystemLoginLog>, Error> rest = service.findByPage(form);
        if (rest.right.isDefined())
            return failure(rest.right.get());
        // The left value is unwrapped, so the response payload is the Pager itself rather than the
        // Either holding it.
        return success((Object) rest.left.get());
    }
    
    @RequestMapping("/systemloginlog/findbyplatform")
    public Result findByPlatform(@RequestBody @Validated SystemLoginLogForm form, HttpServletRequest request) {
    	// The Host header may carry a port. For example, "host:8080" becomes "host" because the
    	// substring stops at the first colon, while "host" alone is left as is.
    	String host = request.getHeader("host");
    	if (host.contains(":")) {
    		host = host.substring(0, host.indexOf(":"));
    	}
    	// This replaces whatever host value the client put in the body, so the filter always comes
    	// from the header.
    	form.setHost(host);
        // This is the same service call as findbypage. The two endpoints differ only in the host
        // value set just above.
        F.Either<Pager<SystemLoginLog>, Error> rest = service.findByPage(form);
        if (rest.right.isDefined())
            return failure(rest.right.get());
        return success((Object) rest.left.get());
    }

    @RequestMapping("/systemloginlog/findbylist")
    public Result findByList(@RequestBody @Validated SystemLoginLogForm form) {
        // The list variant passes the same form type but gets an unpaged List back.
        F.Either<List<SystemLoginLog>, Error> rest = service.findByList(form);
        if (rest.right.isDefined())
            return failure(rest.right.get());
        return success((Object) rest.left.get());
    }

    @RequestMapping("/systemloginlog/findall")
    public Result findAll() {
        // No body is bound here, so this endpoint has no filter input at all.
        F.Either<List<SystemLoginLog>, Error> rest = service.findAll();
        if (rest.right.isDefined())
            return failure(rest.right.get());
        return success((Object) rest.left.get());
    }

    @RequestMapping("/systemloginlog/findbyid")
    public Result findById(@RequestBody @Validated SystemLoginLogForm form) {
        F.Either<SystemLoginLog, Error> rest = service.findById(form);
        if (rest.right.isDefined())
            return failure(rest.right.get());
        return success((Object) rest.left.get());
    }
}
