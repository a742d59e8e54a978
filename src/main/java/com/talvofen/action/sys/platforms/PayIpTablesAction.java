/*
 * Exposes paging, create, update, delete and detail endpoints for IP table policies, each
 * delegating to PaymentIpTableService. Each endpoint checks its input, calls the service, and
 * returns failure with the Error when the Either's right side is defined, otherwise success
 * wrapping the Either. Policies are identified by policyNo: detail validates it, and delete reads
 * it from the body's id key.
 */
package com.talvofen.action.sys.platforms;

import com.talvofen.commons.FailCoding;
import com.talvofen.core.data.Form;
import com.talvofen.core.data.Form.Valid;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.IpTables;
import com.talvofen.form.sys.platforms.IpTableForm;
import com.talvofen.service.sys.platforms.PaymentIpTableService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PayIpTablesAction extends Control {

    @Autowired
    PaymentIpTableService service;

    @RequestMapping("/paymentiptable/page")
    public Result findPage(HttpServletRequest request) {
        // Paging binds from request parameters with no required fields, so only binding errors
        // cause the PARAM_VAILD_FAIL failure.
        Form<IpTableForm> form = Form.form(IpTableForm.class).bindFromRequest(request);
        if (form.hasErrors()) {
            return failure(FailCoding.PARAM_VAILD_FAIL);
        }
        IpTableForm param = form.get();
        F.Either<Pager<IpTables>, Error> res = service.page(param);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/paymentiptable/add")
    public Result add(@RequestBody IpTableForm form) {
    	Form<IpTableForm> dForm = Form.form(form).valid();
        // Update below checks exactly the same three fields as add; no separate id field is
        // required.
        Valid.valid(dForm, "ips", "policyNo", "policyName");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<IpTables, Error> res = service.add(form);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/paymentiptable/update")
    public Result update(@RequestBody IpTableForm form) {
        Form<IpTableForm> dForm = Form.form(form).valid();
        Valid.valid(dForm, "ips", "policyNo", "policyName");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<IpTables, Error> res = service.update(form);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/paymentiptable/delete")
    public Result delete(@RequestBody HashMap<String, String> map) {
        // The policy number arrives under the key id, not policyNo.
        String policyNo = map.get("id");
        // isBlank rejects a missing key (null), an empty string and a whitespace-only value alike
        // before the service is called.
        if (StringUtils.isBlank(policyNo)) {
            return failure(FailCoding.PARAM_VAILD_FAIL);
        }
        F.Either<Boolean, Error> res = service.delete(policyNo);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

    @RequestMapping("/paymentiptable/detail")
    public Result detail(@RequestBody IpTableForm form) {
        Form<IpTableForm> dForm = Form.form(form).valid();
        Valid.valid(dForm, "policyNo");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // The whole form goes to the service, though only policyNo is required.
        F.Either<IpTables, Error> res = service.detail(form);
        if (res.right.isDefined()) {
            return failure(res.right.get());
        }
        return success(res);
    }

}
