/*
 * Exposes HTTP endpoints under /cloud/dealersubmchpool to create, search, view, edit and export
 * dealer sub-merchant pool records, and to change their use and pay states. Each handler binds the
 * JSON body to DealerSubMchPoolForm and checks the fields that operation needs. If a check fails
 * it returns failure with the form itself. Valid requests go to DealerSubMchPoolService. Where the
 * service returns an Either, a defined right side is an error and is returned as failure;
 * otherwise the whole Either is passed to success. searchpool skips form validation and instead
 * requires at least one of three lookup keys.
 */
package com.talvofen.action.org.mch;

import com.talvofen.commons.FailCoding;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.dealer.DealerSubMchPool;
import com.talvofen.form.org.mch.DealerSubMchPoolForm;
import com.talvofen.service.org.mch.DealerSubMchPoolService;
import com.talvofen.supports.lib.F;

import java.io.File;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DealerSubMchPoolAction extends Control {

    @Autowired
    private DealerSubMchPoolService dealerSubMchPoolService;

    @RequestMapping("/cloud/dealersubmchpool/create")
    public Result createDealerSubMchPool(@RequestBody DealerSubMchPoolForm form) {

        // Field errors are read only after both steps have run: valid() on the whole form, then
        // the named-field check.
        Form<DealerSubMchPoolForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "partner", "subPartner");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // The right side holds the service error and the left side holds the created pool record,
        // so the right side is tested first.
        F.Either<DealerSubMchPool, com.talvofen.supports.lib.Error> rest = dealerSubMchPoolService.createDealerSubMchPool(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

    @RequestMapping("/cloud/dealersubmchpool/search")
    public Result search(@RequestBody DealerSubMchPoolForm form) {

        Form<DealerSubMchPoolForm> dForm = Form.form(form).valid();
        // Searching requires a date range, but no id or partner.
        Form.Valid.valid(dForm, "startDate", "endDate");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // searchListPage returns a plain result, so there is no error branch here.
        return success(dealerSubMchPoolService.searchListPage(form));
    }

    @RequestMapping("/cloud/dealersubmchpool/changeusestate")
    public Result changeUseState(@RequestBody DealerSubMchPoolForm form) {

        Form<DealerSubMchPoolForm> dForm = Form.form(form).valid();
        // A use-state change targets a single record by id.
        Form.Valid.valid(dForm, "id", "useState");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<Boolean, com.talvofen.supports.lib.Error> rest = dealerSubMchPoolService.changeUseState(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

    @RequestMapping("/cloud/dealersubmchpool/batchchangepaystate")
    public Result batchChangePayState(@RequestBody DealerSubMchPoolForm form) {

        Form<DealerSubMchPoolForm> dForm = Form.form(form).valid();
        // The batch pay-state change requires a date range and the new payState, and takes no id.
        Form.Valid.valid(dForm, "startDate", "endDate", "payState");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<Boolean, com.talvofen.supports.lib.Error> rest = dealerSubMchPoolService.batchChangePayState(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

    @RequestMapping("/cloud/dealersubmchpool/export")
    public Result export(@RequestBody DealerSubMchPoolForm form) {

        Form<DealerSubMchPoolForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "startDate", "endDate");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // On success the left side holds the exported File.
        F.Either<File, com.talvofen.supports.lib.Error> rest = dealerSubMchPoolService.export(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

    @RequestMapping("/cloud/dealersubmchpool/detail")
    public Result detail(@RequestBody DealerSubMchPoolForm form) {

        Form<DealerSubMchPoolForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // On success the left side holds a string-keyed map describing the record.
        F.Either<Map<String, Object>, com.talvofen.supports.lib.Error> rest = dealerSubMchPoolService.detail(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

    @RequestMapping("/cloud/dealersubmchpool/edit")
    public Result editDealerSubMchPool(@RequestBody DealerSubMchPoolForm form) {

        Form<DealerSubMchPoolForm> dForm = Form.form(form).valid();
        // Editing requires id in addition to the partner and subPartner that create requires.
        Form.Valid.valid(dForm, "id", "partner", "subPartner");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<DealerSubMchPool, com.talvofen.supports.lib.Error> rest = dealerSubMchPoolService.editDealerSubMchPool(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

    @RequestMapping("/cloud/dealersubmchpool/searchpool")
    public Result searchpool(@RequestBody DealerSubMchPoolForm form) {
        // Failure happens only when all three keys are blank. For example, a body with only
        // bankMchno set passes. It then reaches the same searchListPage as search, but without the
        // date-range requirement.
        if (StringUtils.isBlank(form.getMchNo()) && StringUtils.isBlank(form.getBankMchno()) && StringUtils.isBlank(form.getSubPartner())) {
            return failure(FailCoding.BATCH_SUB_MCH_POOL_NOT_PARAM);
        }
        return success(dealerSubMchPoolService.searchListPage(form));
    }
}
