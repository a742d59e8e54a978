/*
 * Exposes HTTP endpoints under /cashSync that take a JSON body as a string map and pass it
 * unchanged to CashSyncService. One endpoint starts a batch cash sync, one polls open sync tasks,
 * and two edit a single settle-cash record's sync mode or sync status. Each handler wraps the
 * service result with success(...), so a failure code comes back inside the returned Result rather
 * than as an HTTP error.
 */
package com.talvofen.action.settlement;

import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.service.settlement.CashSyncService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/cashSync")
public class CashSyncAction extends Control {

    private Logger logger = LoggerFactory.getLogger(CashSyncAction.class);
    @Autowired
    private CashSyncService commonCashSyncService;

    @RequestMapping("/syncCashReq")
    public Result syncCashReq(@RequestBody Map<String, String> map){

        F.Either<Error, Error> errorErrorEither = commonCashSyncService.invokeSync(map);
        return success(errorErrorEither);
    }

    @RequestMapping("/querySync")
    public Result querySync(@RequestBody Map<String, String> map){
        // invokeQuery returns nothing, so this endpoint always answers with success whatever
        // happens to the individual tasks; their outcomes are only logged by the service.
        commonCashSyncService.invokeQuery(map);
        return success();
    }

    @RequestMapping("/modifyIsHuman")
    public Result modifyIsHuman(@RequestBody Map<String, String> map){
        F.Either<Error, Error> errorErrorEither = commonCashSyncService.modifyIsHuman(map);
        return success(errorErrorEither);
    }

    @RequestMapping("/modifySettleStatus")
    public Result modifySettleStatus(@RequestBody Map<String, String> map){
        F.Either<Error, Error> errorErrorEither = commonCashSyncService.modifySettleStatus(map);
        return success(errorErrorEither);
    }

}
