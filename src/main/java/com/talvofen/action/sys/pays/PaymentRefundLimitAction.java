/*
 * Exposes admin endpoints for global refund limit records: lookup by limitNo or by centerId, a
 * full listing, paged and filtered lists, create, modify and delete. Handlers bind
 * GlobalRefundLimitForm from the request body and run Spring validation through @Validated. Most
 * then check the fields the case requires and pass the form to PaymentRefundLimitService. The
 * service answers with an F.Either: a defined right side is returned as failure with its Error,
 * and otherwise the left value alone is returned as success. No state is held apart from the
 * injected service.
 */
package com.talvofen.action.sys.pays;

import com.talvofen.commons.FailCoding;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.GlobalRefundLimit;
import com.talvofen.form.sys.pays.GlobalRefundLimitForm;
import com.talvofen.service.sys.pays.PaymentRefundLimitService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 全局退款限额表Action层服务
 */
@RestController
public class PaymentRefundLimitAction extends Control {

    /**
     * Every handler shares this injected service; the controller only checks input and translates
     * the results.
     */
    @Autowired
    PaymentRefundLimitService service;

    /**
     * 根据限制编号查询全局退款限额表实体
     *
     * @param form 全局退款限额表表单
     */
    @RequestMapping("/paymentrefundlimit/findbyid")
    public Result findById(@RequestBody @Validated GlobalRefundLimitForm form) {
        Form<GlobalRefundLimitForm> dForm = Form.form(form).valid();
        // Lookup here is keyed by limitNo, not by an id field.
        Form.Valid.valid(dForm, "limitNo");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<GlobalRefundLimit, Error> rest = service.findById(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }

    /**
     * 根据开单平台商户号查询全局退款限额表实体
     *
     * @param form 全局退款限额表表单
     */
    @RequestMapping("/paymentrefundlimit/findbycenterid")
    public Result findByCenterId(@RequestBody @Validated GlobalRefundLimitForm form) {
        Form<GlobalRefundLimitForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "centerId");
        if (dForm.hasErrors()) {
            // Here a failed centerId check returns the fixed PARAM_VAILD_FAIL code instead of the
            // form's own field errors, so the response carries no per-field detail.
            return failure(FailCoding.PARAM_VAILD_FAIL);
        }
        // The lookup is by centerId instead of limitNo, and the result has the same shape as
        // findById.
        F.Either<GlobalRefundLimit, Error> rest = service.findbyCenterId(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }


    /**
     * 查询所有全局退款限额表实体
     */
    @RequestMapping("/paymentrefundlimit/findall")
    public Result findByList() {
        // No body is taken; every record the service's findAll returns is sent back as one list.
        F.Either<List<GlobalRefundLimit>, Error> rest = service.findAll();
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }

    /**
     * 创建全局退款限额表实体
     *
     * @param form 全局退款限额表表单
     */
    @RequestMapping("/paymentrefundlimit/add")
    public Result add(@RequestBody @Validated GlobalRefundLimitForm form) {
        Form<GlobalRefundLimitForm> dForm = Form.form(form).valid();
        // Creation requires centerId and all four limit fields; limitNo is not required here,
        // while modify below requires it as well.
        Form.Valid.valid(dForm,
                "centerId", "limitDayRange", "singleRefundFee", "dayRefundFee", "dayRefundCount");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<GlobalRefundLimit, Error> rest = service.creatPaymentRefundLimit(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }

    /**
     * 编辑全局退款限额表实体
     *
     * @param form 全局退款限额表表单
     */
    @RequestMapping("/paymentrefundlimit/modify")
    public Result modify(@RequestBody @Validated GlobalRefundLimitForm form) {
        Form<GlobalRefundLimitForm> dForm = Form.form(form).valid();
        // Modify requires the same fields as add, plus limitNo.
        Form.Valid.valid(dForm,
                "limitNo", "centerId", "limitDayRange", "singleRefundFee", "dayRefundFee", "dayRefundCount");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<GlobalRefundLimit, Error> rest = service.modifyPaymentRefundLimit(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }

    /**
     * 删除全局退款限额表实体
     *
     * @param form 全局退款限额表表单
     */
    @RequestMapping("/paymentrefundlimit/del")
    public Result del(@RequestBody @Validated GlobalRefundLimitForm form) {
        // No required-field check runs before the delete; after @Validated binding the form goes
        // straight to the service.
        F.Either<Boolean, Error> rest = service.deletePaymentRefundLimit(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }

    /**
     * 分页查询结果
     */
    @RequestMapping("/paymentrefundlimit/findbypage")
    public Result findByPage(@RequestBody @Validated GlobalRefundLimitForm form) {
        // Paging and filter fields are passed through without a field check, and the returned
        // Pager carries one page of records.
        F.Either<Pager<GlobalRefundLimit>, Error> rest = service.findByPage(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }

    /**
     * 查询全局退款限额表实体列表
     *
     * @param form 全局退款限额表表单
     */
    @RequestMapping("/paymentrefundlimit/findbylist")
    public Result findByList(@RequestBody @Validated GlobalRefundLimitForm form) {
        // This takes the same form as findbypage, but the service returns an unpaged List.
        F.Either<List<GlobalRefundLimit>, Error> rest = service.findByList(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }
}
