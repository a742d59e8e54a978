/*
 * Handles a paged search plus creation, lookup, update and direct submission of DefrCenterMch
 * records, all through ApplyManageService. Each create, lookup, update or submit endpoint first
 * validates the fields listed for it and returns failure before any service call when a check
 * fails. The search endpoint does no validation and instead may fill in a default bank number.
 * Service results come back as an Either that is handed to success.
 */
package com.talvofen.action.org.mch;

import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.form.org.mch.DealerInfoForm;
import com.talvofen.form.org.mch.DefrCenterMchForm;
import com.talvofen.service.org.mch.ApplyManageService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ApplyManageAction extends Control {

    @Autowired
    private ApplyManageService applyService;

    @RequestMapping("/apply/search/page")
    public Result searchAllForPage(@RequestBody DealerInfoForm form) {
        // When merchant number, name, bank number and superior are all blank and applyState is
        // null, the search is narrowed to the current cloud organ number from BaseOperation. If
        // any one filter is given, for example only a name, bankNo stays as sent and may be blank.
        if (StringUtils.isBlank(form.getMerchantNo())&&StringUtils.isBlank(form.getName())&&StringUtils.isBlank(form.getBankNo())
                &&StringUtils.isBlank(form.getSuperior())&&null == form.getApplyState()){
            form.setBankNo(BaseOperation.getCloudOrganNo());
        }
        F.Either<Map<String, Object>, Error> rest = applyService.searchChanMchPage(form);
        return success(rest);
    }

    @RequestMapping("/apply/add")
    public Result addDefrCenterMch(@RequestBody DefrCenterMchForm form) {
        Form<DefrCenterMchForm> dFrom = Form.form(form).valid();
        // agencyCode is required here because this endpoint takes it from the request body. The
        // bank-side add in ApplyManageBankAction does not require it and fills it from the login
        // user for certain roles.
        Form.Valid.valid(dFrom, "merchantId","merchantCode","ptCenterId","agencyCode");
        if (dFrom.hasErrors()) {
            return failure(dFrom);
        }
        F.Either<DefrCenterMch, Error> rest = applyService.addDefrCenterMch(form);
        return success(rest);
    }

    @RequestMapping("/apply/findById")
    public Result findByIdDefrCenterMch(@RequestBody DefrCenterMchForm form) {
        Form<DefrCenterMchForm> dFrom = Form.form(form).valid();
        Form.Valid.valid(dFrom, "id");
        if (dFrom.hasErrors()) {
            return failure(dFrom);
        }
        F.Either<DefrCenterMch, Error> rest = applyService.findByIdDefrCenterMch(form);
        return success(rest);
    }

    @RequestMapping("/apply/update")
    public Result updateDefrCenterMch(@RequestBody DefrCenterMchForm form) {
        Form<DefrCenterMchForm> dFrom = Form.form(form).valid();
        Form.Valid.valid(dFrom, "id","ptCenterId");
        if (dFrom.hasErrors()) {
            return failure(dFrom);
        }
        F.Either<DefrCenterMch, Error> rest = applyService.updateDefrCenterMch(form);
        return success(rest);
    }

    //直接进件
    @RequestMapping("/apply/mchapply")
    public Result applyMch(@RequestBody DefrCenterMchForm form) {
        Form<DefrCenterMchForm> dFrom = Form.form(form).valid();
        // Direct submission needs id, merchantId, agencyCode and ptCenterId together, and the
        // service returns a Boolean result rather than the record.
        Form.Valid.valid(dFrom, "id","merchantId","agencyCode","ptCenterId");
        if (dFrom.hasErrors()) {
            return failure(dFrom);
        }
        F.Either<Boolean, Error> rest = applyService.mchApply(form);
        return success(rest);
    }
}
