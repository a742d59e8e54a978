/*
 * Exposes one endpoint that runs the cash-pool sync service synchronously and answers
 * success(true) once it returns. An exception from the service propagates out of the handler
 * rather than becoming a failure result.
 */
package com.talvofen.action.cashreq;

import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.service.cashreq.mchbill.SyncCashAccountService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SyncCashAccountAction extends Control {

    @Autowired
    SyncCashAccountService cashService;

    @RequestMapping(RouteInterfaceCashreq.syncCashPool)
    public Result syncCashPool(HttpServletRequest request) {
        cashService.syncCashPool();
        return success(true);
    }

}
