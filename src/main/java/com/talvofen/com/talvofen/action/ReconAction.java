/*
 * Exposes three endpoints under /cash/recon, each reading a CashForm from the request body and
 * passing one field to ReconService. /init builds reconciliation tasks for a date, /recon starts
 * reconciliation of the tasks for a date, and /machining reruns one task by its task number. Each
 * handler runs the form's own validation first. It then rejects a blank required field with
 * PARAM_VAILD_FAIL, and otherwise wraps whatever the service returns in success.
 */
package com.talvofen.com.talvofen.action;

import com.talvofen.auth.anatation.Cross;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.form.CashForm;
import com.talvofen.service.recon.ReconService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController("cash.reconAction")
@RequestMapping("/cash/recon")
@Cross
public class ReconAction extends Control {
    @Autowired
    ReconService service;


    /**
     * 根据结算任务号再次处理
     */
    @RequestMapping(value = "/machining")
    public Result machining(@RequestBody CashForm cashForm)
    {
        Form<CashForm> form = Form.form(cashForm).valid();
        if (form.hasErrors())
            return failure(form);
        // The task number is checked apart from the form validation, and a blank or missing one
        // stops the request before the service is called.
        if (StringUtils.isBlank(cashForm.getTaskNo()))
            return failure(FailCoding.PARAM_VAILD_FAIL);
        // The service's Either is wrapped as it is, so an error on its right side still reaches
        // the caller inside a success result.
        return success(service.machining(cashForm.getTaskNo()));
    }

    /**
     * 根据当前任期开始一次对账
     */
    @RequestMapping(value = "/recon")
    public Result recon(@RequestBody CashForm cashForm)
    {
        Form<CashForm> form = Form.form(cashForm).valid();
        if (form.hasErrors())
            return failure(form);
        // The date string goes to the service unparsed, and the service matches it against the
        // tasks' reconDay.
        if (StringUtils.isBlank(cashForm.getDate()))
            return failure(FailCoding.PARAM_VAILD_FAIL);
        return success(service.recon(cashForm.getDate()));
    }

    /**
     * 根据日期 初始化对账任务
     */
    @RequestMapping(value = "/init")
    public Result build(@RequestBody CashForm cashForm)
    {
        Form<CashForm> form = Form.form(cashForm).valid();
        if (form.hasErrors())
            return failure(form);
        // The date is only checked for blankness here; the service parses it before building.
        if (StringUtils.isBlank(cashForm.getDate()))
            return failure(FailCoding.PARAM_VAILD_FAIL);
        return success(service.init(cashForm.getDate()));
    }
}
