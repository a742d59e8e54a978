/*
 * Exposes REST endpoints that list, add singly or in batch, update, change the state of, and
 * delete bindings between a collection merchant and its channels. Each single-record endpoint
 * follows the same steps: wrap the body in a Form, run the checks on the fields it names, return
 * failure(dForm) on any error, and otherwise pass the form to ChanProCenterMchService and wrap the
 * service's F.Either in success.
 */
package com.talvofen.action.org.provider;

import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.form.org.mch.DefrCenterMchForm;
import com.talvofen.service.org.provider.ChanProCenterMchService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ChanProCenterMchAction extends Control {

    /**
     * Does all the persistence work for this controller. Each endpoint only validates input and
     * forwards to it.
     */
    @Autowired
    private ChanProCenterMchService centerMchService;

    /**
     * 查询集中收款商户的所有渠道
     **/
    @RequestMapping(value = "/cloud/procentermch/search")
    public Result searchList(@RequestBody DefrCenterMchForm form) {
        Form<DefrCenterMchForm> dForm = Form.form(form).valid();
        // Listing checks only merchantId. The result is a list of string-keyed maps rather than
        // DefrCenterMch entities.
        Form.Valid.valid(dForm, "merchantId");
        if (dForm.hasErrors()) return failure(dForm);
        F.Either<List<Map<String, String>>, Error> rest = centerMchService.searchList(form);
        return success(rest);
    }

    /**
     * 集中收款商户/渠道绑定管理-批量新增
     **/
    @RequestMapping(value = "/cloud/procentermch/addcentermchbatch")
    public Result addCenterMchBatch(@RequestBody DefrCenterMchForm[] forms) {
        // The batch endpoint runs no Form validation, so the array reaches the service unchecked
        // and any per-item checks must happen there.
        F.Either<Boolean, Error> rest = centerMchService.addCenterMchBatch(forms);
        return success(rest);
    }

    /**
     * 添加
     **/
    @RequestMapping(value = "/cloud/procentermch/addcentermch")
    public Result addCenterMch(@RequestBody DefrCenterMchForm form) {
        Form<DefrCenterMchForm> dForm = Form.form(form).valid();
        // Adding checks six fields; the update endpoint checks the same six plus id.
        Form.Valid.valid(dForm, "merchantId", "agencyCode", "transId", "transType", "ptCenterId", "used");
        if (dForm.hasErrors()) return failure(dForm);
        F.Either<DefrCenterMch, Error> rest = centerMchService.addCenterMch(form);
        return success(rest);
    }

    /**
     * 修改
     **/
    @RequestMapping(value = "/cloud/procentermch/updatecentermch")
    public Result updateCenterMch(@RequestBody DefrCenterMchForm form) {
        Form<DefrCenterMchForm> dForm = Form.form(form).valid();
        // Update also needs id so the service can find the existing binding.
        Form.Valid.valid(dForm, "id", "merchantId", "agencyCode", "transId", "transType", "ptCenterId", "used");
        if (dForm.hasErrors()) return failure(dForm);
        F.Either<DefrCenterMch, Error> rest = centerMchService.updateCenterMch(form);
        return success(rest);
    }

    /**
     * 修改绑定状态
     **/
    @RequestMapping(value = "/cloud/procentermch/updatestate")
    public Result updateState(@RequestBody DefrCenterMchForm form) {
        Form<DefrCenterMchForm> dForm = Form.form(form).valid();
        // A state change needs only the record id and the new used value.
        Form.Valid.valid(dForm, "id", "used");
        if (dForm.hasErrors()) return failure(dForm);
        F.Either<Boolean, Error> rest = centerMchService.updateState(form);
        return success(rest);
    }

    /**
     * 删除
     **/
    @RequestMapping(value = "/cloud/procentermch/delcentermch")
    public Result delCenterMch(@RequestBody DefrCenterMchForm form) {
        Form<DefrCenterMchForm> dForm = Form.form(form).valid();
        // Delete checks merchantId and transId alongside id.
        Form.Valid.valid(dForm, "id", "merchantId", "transId");
        if (dForm.hasErrors()) return failure(dForm);
        F.Either<Boolean, Error> rest = centerMchService.delCenterMch(form);
        return success(rest);
    }
}
