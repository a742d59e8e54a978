/*
 * Provides query endpoints over SystemOperationLog records by delegating to
 * SystemOperationLogService for paged, list, all and by-id lookups. Each handler treats a defined
 * right side as failure and sends that Error through failure. Otherwise it returns the left value
 * itself, not the Either, through success. No handler changes its form before the service call, so
 * filtering is left entirely to the service.
 */
package com.talvofen.action.sys.loggs;

import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.loggs.SystemOperationLog;
import com.talvofen.form.sys.loggs.SystemOperationLogForm;
import com.talvofen.service.sys.loggs.SystemOperationLogService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SystemOperationLogAction extends Control {

    @Autowired
    SystemOperationLogService service;

    @RequestMapping("/systemoperationlog/findbypage")
    public Result findByPage(@RequestBody @Validated SystemOperationLogForm form) {
        // Bean validation from @Validated runs on the bound form before this line is reached.
        F.Either<Pager<SystemOperationLog>, Error> rest = service.findByPage(form);
        if (rest.right.isDefined())
            return failure(rest.right.get());
        return success((Object) rest.left.get());
    }

    @RequestMapping("/systemoperationlog/findbylist")
    public Result findByList(@RequestBody @Validated SystemOperationLogForm form) {
        F.Either<List<SystemOperationLog>, Error> rest = service.findByList(form);
        if (rest.right.isDefined())
            return failure(rest.right.get());
        return success((Object) rest.left.get());
    }

    @RequestMapping("/systemoperationlog/findall")
    public Result findAll() {
        // This takes no request body, so every record the service returns comes back unfiltered.
        F.Either<List<SystemOperationLog>, Error> rest = service.findAll();
        if (rest.right.isDefined())
            return failure(rest.right.get());
        return success((Object) rest.left.get());
    }

    @RequestMapping("/systemoperationlog/findbyid")
    public Result findById(@RequestBody @Validated SystemOperationLogForm form) {
        // The whole form goes to the service, which picks the id out of it.
        F.Either<SystemOperationLog, Error> rest = service.findById(form);
        if (rest.right.isDefined())
            return failure(rest.right.get());
        return success((Object) rest.left.get());
    }

}
