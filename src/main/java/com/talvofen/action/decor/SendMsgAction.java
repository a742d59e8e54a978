/*
 * Maps three endpoints under /mbidentifycode onto SendMsgService: sending a verification code,
 * checking a code, and pushing a templated message. Each binds the JSON body to a validated
 * SendMsgForm, calls the matching service method and turns the returned Either into a Result. No
 * left value means failure with the right-hand error; otherwise success wraps the Either.
 */
package com.talvofen.action.decor;

import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.form.decor.SendMsgForm;
import com.talvofen.service.decor.SendMsgService;
import com.talvofen.supports.lib.F;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/mbidentifycode")
public class SendMsgAction extends Control {

    private static Logger logger = Logger.getLogger(SendMsgAction.class);
    @Autowired
    SendMsgService sendMsgService;

    @SuppressWarnings({"unchecked", "rawtypes"})
    @RequestMapping(value = "/push")
    public Result smsPush(@RequestBody@Validated SendMsgForm form) {
        F.Either<Boolean, com.talvofen.supports.lib.Error> res = sendMsgService.identifyCodeSend(form);
        // The service methods called here return Left(true) only when the remote reply code is 200
        // and Right on every other path, so an empty left is the signal to read the error.
        if (res.left.isEmpty()) {
            return  failure(res.right.get());
        }
        return success(res);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @RequestMapping(value = "/verify")
    public Result smsVerify(@RequestBody@Validated SendMsgForm form) {
        F.Either<Boolean, com.talvofen.supports.lib.Error> res = sendMsgService.identifyCodeVerify(form);
        if (res.left.isEmpty()) {
            return  failure(res.right.get());
        }
        return success(res);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @RequestMapping(value = "/templatepush")
    public Result msgTemplatePush(@RequestBody@Validated SendMsgForm form) {
        F.Either<Boolean, com.talvofen.supports.lib.Error> res = sendMsgService.msgTemplatePush(form);
        if (res.left.isEmpty()) {
            return  failure(res.right.get());
        }
        return success(res);
    }

}
