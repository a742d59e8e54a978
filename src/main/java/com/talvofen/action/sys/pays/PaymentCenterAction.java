/*
 * Administers DefrCenter records and the RSA public-key setting for an organisation. The
 * administrative endpoints take orgNo from the request body. The endpoints under /mch instead read
 * organNo from the map returned by BaseOperation.getLoginUser and overwrite any orgNo the body
 * carried. Writes and keyed lookups first check the named fields with Form.Valid and return
 * failure(dForm) on any gap, while list and page queries skip that check. No body is checked with
 * @Valid, errors are detected by a defined right value, and the whole Either is passed to success.
 */
package com.talvofen.action.sys.pays;

import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.data.Form.Valid;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.form.sys.pays.DefrCenterForm;
import com.talvofen.form.sys.pays.SystemRsakeyConfigForm;
import com.talvofen.service.sys.pays.PaymentCenterService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F.Either;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 支付中心
 */
@RestController
public class PaymentCenterAction extends Control {

    @Autowired
    PaymentCenterService service;
    /**
     * 添加支付中心
     */
    @RequestMapping(value = "/paymentcenter/add")
    public Result add(@RequestBody DefrCenterForm form) {

        // Creation requires bankNo, name, settleParty, tradeType and feeRuleType, but not id.
        Form<DefrCenterForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,
                "bankNo",
                "name",
                "settleParty",
                "tradeType",
                "feeRuleType"
        );

        if (dForm.hasErrors()) return failure(dForm);

        // CreatPaymentCenter receives the raw form rather than dForm, and only the field check
        // above stands before it.
        Either<DefrCenter, Error> rest = service.CreatPaymentCenter(form);
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest);
    }

    @RequestMapping(value = "/paymentcenter/modify")
    public Result modify(@RequestBody DefrCenterForm form) {

        Form<DefrCenterForm> dForm = Form.form(form).valid();
        // Modify requires the same five fields as add plus id.
        Valid.valid(dForm,
                "id",
                "bankNo",
                "name",
                "settleParty",
                "tradeType",
                "feeRuleType"
        );

        if (dForm.hasErrors()) return failure(dForm);

        Either<DefrCenter, Error> rest = service.ModifyPaymentCenter(form);
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest);
    }

    @RequestMapping(value = "/paymentcenter/del")
    public Result del(@RequestBody DefrCenterForm form) {

        Form<DefrCenterForm> dForm = Form.form(form).valid();
        // Deletion needs only id, and a Boolean false from the service still reaches success
        // because only a defined right value is treated as failure.
        Valid.valid(dForm,"id");

        if (dForm.hasErrors()) return failure(dForm);

        Either<Boolean, Error> rest = service.deletePaymentCenter(form);
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest);
    }

    @RequestMapping(value = "/paymentcenter/findbyid")
    public Result findById(@RequestBody DefrCenterForm form) {

        Form<DefrCenterForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"id");

        if (dForm.hasErrors()) return failure(dForm);

        // The lookup result is a Map<String, String> rather than a DefrCenter, so that map is what
        // the response carries.
        Either<Map<String, String>, Error> rest = service.findById(form);
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest);
    }

    @RequestMapping(value = "/paymentcenter/findbypage")
    public Result findByPage(@RequestBody DefrCenterForm form) {


        // No field check is made here, so page and filter values go straight to the service.
        Either<Pager<DefrCenter>, Error> rest = service.findByPage(form);
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest);
    }

    @RequestMapping(value = "/paymentcenter/findbylist")
    public Result findByList(@RequestBody DefrCenterForm form) {


        Either<List<DefrCenter>, Error> rest = service.findByList(form);
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest);
    }

    /**
     * This method shares the name findByList with the form-taking method above, but it takes no
     * body and returns every record via findAll; the two are told apart by their mapped paths.
     */
    @RequestMapping(value = "/paymentcenter/findall")
    public Result findByList() {


        Either<List<DefrCenter>, Error> rest = service.findAll();
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest);
    }

    @RequestMapping(value = "/paymentcenter/enabledisable")
    public Result enableDisable(@RequestBody DefrCenterForm form) {

        Form<DefrCenterForm> dForm = Form.form(form).valid();
        // Both id and isDeleted are required, so the target state must be sent explicitly, and the
        // service answers with an Integer.
        Valid.valid(dForm,"id","isDeleted");

        if (dForm.hasErrors()) return failure(dForm);

        Either<Integer, Error> rest = service.enableDisable(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }
    @RequestMapping(value="/paymentcenter/findcenterlist")
    public Result findCenterList(@RequestBody DefrCenterForm form){
        // A second paged query over DefrCenter, served by findCenterList instead of findByPage and
        // made with no field check.
        Either<Pager<DefrCenter>,Error> pager= service.findCenterList(form);
        if(pager.right.isDefined()){
            return failure(pager.right.get());
        }
        return success(pager);
    }

    /**
     * 管理商配置rsa公钥
     */
    @RequestMapping(value = "/paymentcenter/addrsaconfig")
    public Result addRsakeyConfig(@RequestBody SystemRsakeyConfigForm form) {
        Form<SystemRsakeyConfigForm> dForm = Form.form(form).valid();
        // The administrative variant must receive orgNo in the body, because it does no login
        // lookup to supply it.
        Valid.valid(dForm,"rsaPublicKey", "orgNo");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        Either<Boolean, Error> result = service.addRsakeyConfig(form);
        if (result.right.isDefined()) {
            return failure(result.right.get());
        }
        return success(result);
    }

    /**
     * 商户配置rsa公钥
     */
    @RequestMapping(value = "/mch/paymentcenter/addrsaconfig")
    public Result addRsaForMch(@RequestBody SystemRsakeyConfigForm form, HttpServletRequest request) {
        Form<SystemRsakeyConfigForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"rsaPublicKey");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // orgNo is set only after validation passes, and it replaces any value from the body with
        // the logged-in user's organNo.
        Map<String, String> map = BaseOperation.getLoginUser(request);
        form.setOrgNo(map.get("organNo"));
        Either<Boolean, Error> result = service.addRsakeyConfig(form);
        if (result.right.isDefined()) {
            return failure(result.right.get());
        }
        return success(result);
    }

    /**
     * 商户查询rsa公钥信息(登录)
     */
    @RequestMapping(value = "/mch/paymentcenter/queryrsaconfig")
    public Result queryRsakeyConfig( HttpServletRequest request) {
        // There is no body here, so the organisation comes only from the login map, and the
        // service reports the setting as a Boolean.
        Map<String, String> map = BaseOperation.getLoginUser(request);
        String orgNo = map.get("organNo");
        Either<Boolean, Error> result = service.queryRsaConfig(orgNo);
        if (result.right.isDefined()) {
            return failure(result.right.get());
        }
        return success(result);
    }

}
