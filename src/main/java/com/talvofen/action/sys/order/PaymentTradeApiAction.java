/*
 * Exposes HTTP endpoints for TransApi records: lookup by key, paged and property search, listing,
 * save and edit, plus a DefrCenterMch query keyed by the caller's organisation. The paged search
 * and searchtranstyepby read the logged-in user from the request through
 * BaseOperation.getLoginUser. The paged search rewrites the form's bankNo from that user's organNo
 * depending on role. Most handlers treat an empty left side of the service's Either as failure and
 * otherwise pass the whole Either to success.
 */
package com.talvofen.action.sys.order;

import com.talvofen.commons.Enums;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.order.TransApi;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.form.sys.order.TransApiForm;
import com.talvofen.service.sys.order.PaymentTradeApiService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaymentTradeApiAction extends Control { // NO_UCD

    @Autowired
    PaymentTradeApiService paymentTradeApiService;

    @RequestMapping("/paymenttradeapi/findbykey")
    public Result searchByKey(@RequestBody @Valid TransApiForm form) {

        F.Either<TransApi, Error> res = paymentTradeApiService.findById(form);
        if (res.left.isEmpty())
            return failure(res.right.get());
        return success(res);

    }

    @RequestMapping("/paymenttradeapi/searchforpage")
    public Result searchAllForPage(@RequestBody @Validated TransApiForm form, HttpServletRequest request) {
    	Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        // The role comes from the login user map as a string and is converted to an int so it can
        // be compared with the Enums.RoleType values.
        int roleType = Libs.toInt(loginUser.get("roleType"), 0);
        // BANK users always have bankNo overwritten with their own organNo. CLOUD and OPER users
        // get organNo only when they left bankNo blank, so an OPER request with bankNo "" is
        // scoped to its organNo while one naming a bank keeps it. Other roles keep whatever bankNo
        // they sent.
        if (Enums.RoleType.BANK.val() == roleType || (StringUtils.isBlank(form.getBankNo()) 
        		&& (Enums.RoleType.CLOUD.val() == roleType || Enums.RoleType.OPER.val() == roleType))) {
        	form.setBankNo(loginUser.get("organNo"));
        }
        // The paged result's left side is a Map of named values rather than a Pager.
        F.Either<Map<String, Object>, Error> res = paymentTradeApiService.findPageByProperty(form);
        if (res.left.isEmpty())
            return failure(res.right.get());
        return success(res);
    }

    @RequestMapping("/paymenttradeapi/findall")
    public Result searchAll() {
        F.Either<List<TransApi>, Error> res = paymentTradeApiService.findAll();
        if (res.left.isEmpty())
            return failure(res.right.get());
        return success(res);
    }
    
    @RequestMapping("/paymenttradeapi/searchtranstyepby")
    public Result searchTransTyepBy(HttpServletRequest request) {
    	Map map = BaseOperation.getLoginUser(request);
    	// organNo is read from the login user map and converted with toString before being used as
    	// the search key.
    	String organNo = map.get("organNo").toString();
        F.Either<List<DefrCenterMch>, Error> res = paymentTradeApiService.searchTransTyepBy(organNo);
        // The Either goes to success without checking either side, so an Error from the service
        // reaches the client inside that Either rather than through failure.
        return success(res);
    }

    @RequestMapping("/paymenttradeapi/searchbyproperty")
    public Result searchSingle(@RequestBody @Valid TransApiForm form) {

        F.Either<List<TransApi>, Error> res = paymentTradeApiService.findByProperty(form);
        if (res.left.isEmpty())
            return failure(res.right.get());
        return success(res);

    }

    @RequestMapping("/paymenttradeapi/save")
    public Result addTradeApi(@RequestBody @Valid TransApiForm form) {

        // Save and edit rely only on @Valid bean constraints. Unlike the bill controller, no
        // fields are checked by name before the service call.
        F.Either<TransApi, Error> res = paymentTradeApiService.save(form);
        if (res.left.isEmpty())
            return failure(res.right.get());
        return success(res);
    }

    @RequestMapping("/paymenttradeapi/edit")
    public Result editTradeApi(@RequestBody @Valid TransApiForm form) {

        F.Either<TransApi, Error> res = paymentTradeApiService.edit(form);
        if (res.left.isEmpty())
            return failure(res.right.get());
        return success(res);

    }

}
