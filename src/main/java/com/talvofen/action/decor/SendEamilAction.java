/*
 * Takes a free-form JSON string map, sets its domainId to "0" when that value is blank, and hands
 * the map to SendEmailService. An Either with no left value is answered through failure with the
 * right-hand error; otherwise the whole Either is passed to success.
 */
package com.talvofen.action.decor;

import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.service.decor.SendEmailService;
import com.talvofen.supports.lib.F;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sendemail")
public class SendEamilAction extends Control {
    private static Logger logger = Logger.getLogger(SendEamilAction.class);

    @Autowired
    SendEmailService sendEmailService;

    @SuppressWarnings({"rawtypes", "unchecked"})
    @RequestMapping(value = "/push")
    public Result sendEmail(@RequestBody Map<String, String> params) {
        // Blank covers null, empty and whitespace-only values, so a request without domainId
        // reaches the service with "0". The map is changed in place, and it is the same map the
        // mail templates later render from.
        if (StringUtils.isBlank(params.get("domainId"))) {
            params.put("domainId", "0");
        }
        F.Either<Boolean, com.talvofen.supports.lib.Error> res = sendEmailService.sendEmail(params);
        if (res.left.isEmpty()) {
            return failure(res.right.get());
        }
        return success(res);
    }

}
