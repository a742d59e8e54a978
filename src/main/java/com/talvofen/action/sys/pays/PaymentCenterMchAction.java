/*
 * Read-only queries over DefrCenterMch records: a lookup, paged and list queries, a full listing,
 * and a paged query limited to the session's merchant. Spring checks each body through @Validated
 * before the method runs, and no further field checks are made. A defined right value yields
 * failure; otherwise the unwrapped left value, not the Either, is passed to success.
 */
package com.talvofen.action.sys.pays;

import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.form.sys.pays.DefrCenterMchForm;
import com.talvofen.service.sys.pays.PaymentCenterMchService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F.Either;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaymentCenterMchAction extends Control {

    @Autowired
    PaymentCenterMchService service;

    @RequestMapping("/paymentcentermch/findbyid")
    public Result findById(@RequestBody @Validated DefrCenterMchForm form) {

        Either<DefrCenterMch, Error> rest = service.findById(form);

        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }

    @RequestMapping("/paymentcentermch/findbypage")
    public Result findByPage(@RequestBody @Validated DefrCenterMchForm form) {

        Either<Pager<DefrCenterMch>, Error> rest = service.findByPage(form);

        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }


    @RequestMapping("/paymentcentermch/findformch")
    public Result findForMch(@RequestBody @Validated DefrCenterMchForm form, HttpServletRequest req) {
        // The merchant code is taken from the logged-in session; "-1" when absent
        HttpSession session = req.getSession();
        // String.valueOf also accepts an attribute that is not a String.
        String mchNo = session.getAttribute("organNo") == null
                ? "-1" : String.valueOf(session.getAttribute("organNo"));
        // Any merchantCode the body carried is replaced before the query runs.
        form.setMerchantCode(mchNo);
        // This reuses findByPage, so paging behaves as in /paymentcentermch/findbypage but is
        // limited to mchNo.
        Either<Pager<DefrCenterMch>, Error> rest = service.findByPage(form);

        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }

    @RequestMapping("/paymentcentermch/findbylist")
    public Result findByList(@RequestBody @Validated DefrCenterMchForm form) {

        Either<List<DefrCenterMch>, Error> rest = service.findByList(form);

        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }

    /**
     * This method has the same name as the form-taking findByList, but it takes no body and
     * returns every record from findAll.
     */
    @RequestMapping("/paymentcentermch/findall")
    public Result findByList() {

        Either<List<DefrCenterMch>, Error> rest = service.findAll();

        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }

}
