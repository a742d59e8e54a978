/*
 * Serves REST endpoints for third-party partner records backed by PaymentThridPartnerService,
 * turning each service Either into a Result via the inherited success and failure helpers. Two
 * endpoints page through partners using the same service call. Of those, pageofbank first narrows
 * the form's bankNo according to the logged-in user's role type, read through BaseOperation.
 * findbyid returns the entity itself rather than an Either.
 */
package com.talvofen.action.sys.platforms;

import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.ThirdPartyCompanion;
import com.talvofen.form.sys.platforms.ThirdPartyCompanionForm;
import com.talvofen.service.sys.platforms.PaymentThridPartnerService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import static com.talvofen.commons.Enums.RoleType.BANK;
import static com.talvofen.commons.Enums.RoleType.BRANCH_BANK;
import static com.talvofen.commons.Enums.RoleType.CHAN_SALESMAN;
import static com.talvofen.commons.Enums.RoleType.OPER;

@RestController
public class PaymentThridPartnerAction extends Control {

    @Autowired PaymentThridPartnerService service;

    @RequestMapping("/thridpartner/index")
    public Result list() {
        // Returns the service's full list, unfiltered and unpaged, with no error branch.
        return success(service.findAll());
    }

    @RequestMapping("/thridpartner/page")
    public Result page(@RequestBody ThirdPartyCompanionForm form) {

        // No caller-based narrowing happens here; whatever bankNo the request body carries is used
        // as sent.
        F.Either<Pager<ThirdPartyCompanion>, Error> res = service.finPage(form);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/thridpartner/pageofbank")
    public Result pageOfBank(@RequestBody ThirdPartyCompanionForm form, HttpServletRequest req) {

        // The role checks run in order and each may assign bankNo. Bank users, and operator users
        // with the matching appId, get the login organNo. Branch-bank and channel-salesman users
        // get the login bankNo. Any other role keeps the bankNo from the request body.
        Map<String, String> loginUser = BaseOperation.getLoginUser(req);
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
        if (BANK.val() == roleType || ((OPER.val() == roleType) && loginUser.get("appId").equals("bank_cloud"))) { //银行用户及bank_cloud运营只查看本行
            form.setBankNo(loginUser.get("organNo"));
        }
        if (BRANCH_BANK.val() == roleType || CHAN_SALESMAN.val() == roleType ) {
            form.setBankNo(loginUser.get("bankNo"));
        }

        F.Either<Pager<ThirdPartyCompanion>, Error> res = service.finPage(form);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);

    }

    @RequestMapping("/thridpartner/save")
    public Result add(@RequestBody ThirdPartyCompanionForm form) {
        F.Either<ThirdPartyCompanion, Error> res = service.save(form);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/thridpartner/update")
    public Result edit(@RequestBody ThirdPartyCompanionForm form) {
        F.Either<ThirdPartyCompanion, Error> res = service.update(form);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/thridpartner/delete")
    public Result delete(@Valid @RequestBody HashMap<String, String> map) {
        // A missing or non-numeric id makes Integer.valueOf throw NumberFormatException before the
        // service is reached.
        F.Either<Boolean, Error> res = service.delete(Integer.valueOf(map.get("id")));
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/thridpartner/findbyid")
    public Result findById(@RequestBody HashMap<String, String> map) {
        // A blank or missing id fails with THRIDPARTNER_NOT before any lookup.
        if (StringUtils.isBlank(map.get("id"))) {
            return failure(FailCoding.THRIDPARTNER_NOT);
        }
        // The id goes through Libs.toInt with 0 as its second argument. The service result is
        // wrapped in success directly, so this endpoint has no error branch after the lookup.
        Integer id = Libs.toInt(map.get("id"), 0);
        ThirdPartyCompanion res = service.findById(id);
        return success(res);
    }
}
