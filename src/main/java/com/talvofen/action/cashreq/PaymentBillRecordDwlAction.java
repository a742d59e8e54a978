/*
 * Forwards a bill-record download request to a remote service whose base URL comes from the
 * http.bill.url setting. It posts the request parameters as JSON and returns either the decoded
 * record or the remote Error.
 */
package com.talvofen.action.cashreq;

import com.airb.http.core.Http;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.bill.ThridPartyBillRecord;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaymentBillRecordDwlAction extends Control{
    @RequestMapping(RouteInterfaceCashreq.downloadBillRecord)
    public Result download(@RequestBody final Map<String, String> params){

        String partner = params.get("companion");
        String dateAsStr = params.get("date");
        // The value of companion is copied under partner before validation, so the forwarded JSON
        // carries both keys. This put changes the caller's map even when validation then fails.
        params.put("partner",partner);
        if(StringUtils.isBlank(partner)||StringUtils.isBlank(dateAsStr)){
            return failure(FailCoding.PARAM_VAILD_FAIL);
        }
        // The client and its base URL are built from configuration on every call.
        F.Either<ThridPartyBillRecord, Error> res = Http
                .custom()
                .url((String) ConfigManager.getStr("http.bill.url"))
                .build()
                .post("/cash/thirdbill/download", Json.toJson(params), ThridPartyBillRecord.class);

        if(res.right.isDefined()){
            return failure(res.right.get());
        }
        return success(res);
    }


}
