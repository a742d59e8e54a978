/*
 * Exposes HTTP endpoints for managing service-provider channels: their profile, bank accounts,
 * rate entries, audit, WeChat payment settings, audit style, polling flag and total-fee limit.
 * Most handlers follow one path: they wrap the JSON body in a Form, check the listed fields with
 * Form.Valid.valid, and return failure(dForm) if any error was recorded. Otherwise they delegate
 * to one of four injected services, which answer with an F.Either whose left side holds the result
 * and whose right side holds an Error. Write handlers turn a defined right side into
 * failure(error); several read handlers pass the Either to success without checking it. Some
 * handlers first copy the logged-in user's names from the request onto the form before delegating.
 */
package com.talvofen.action.org.provider;

import com.talvofen.commons.FailCoding;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanProWxConfig;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.dealer.DealerExamLog;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.form.org.bankact.BankActForm;
import com.talvofen.form.org.provider.ChanProWxConfigForm;
import com.talvofen.form.org.provider.ChanRateInfoForm;
import com.talvofen.form.org.provider.ServiceProviderForm;
import com.talvofen.service.org.bankact.BankActService;
import com.talvofen.service.org.provider.ChanProExamConfigService;
import com.talvofen.service.org.provider.ChanRateInfoService;
import com.talvofen.service.org.provider.ServiceProviderService;
import com.talvofen.supports.lib.F;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Spring REST controller whose handlers share the Control base methods success and failure for
 * building every Result; it keeps no per-request state of its own, only the injected services.
 */
@RestController
public class ServiceProviderAction extends Control {
    /**
     * Handles create, update, detail, search, audit, resend, WeChat config, polling flag and
     * fee-limit operations on the provider record.
     */
    @Autowired
    private ServiceProviderService serviceProviderService;
    /**
     * Handles batch creation, update and listing of a provider's bank accounts.
     */
    @Autowired
    private BankActService bankActService;
    /**
     * Handles the channel rate entries, including batch creation, deletion and the settle-rate
     * lookup.
     */
    @Autowired
    private ChanRateInfoService chanRateInfoService;
    /**
     * Reads and writes the audit style configured for a channel, keyed by chanCode.
     */
    @Autowired
    private ChanProExamConfigService chanProExamConfigService;

    /**
     * 查询服务商渠道列表
     * @param form
     * @param req
     * @return
     */
    @RequestMapping(value = "/servicepro/search/page")
    public Result search(@RequestBody ServiceProviderForm form, HttpServletRequest req) {
        // No field validation runs for search, so the form only gains the current user's names
        // before the paged query.
        initParam(form, req);
        F.Either<Map<String, Object>, com.talvofen.supports.lib.Error> rest = serviceProviderService.searchListPage(form);
        return success(rest);
    }

    /**
     * 添加服务商渠道
     * @param form
     * @param req
     * @return
     */
    @RequestMapping(value = "/servicepro/addserviceprovider")
    public Result addServiceProvider(@RequestBody ServiceProviderForm form, HttpServletRequest req) {
        // valid() seeds the form's error state; the following Valid.valid call checks the named
        // fields and records problems on dForm.
        Form<ServiceProviderForm> dForm = Form.form(form).valid();

        Form.Valid.valid(dForm, "name", "bankCode", "shortName", "orgEmail", "orgWebsite", "province", "provinceName",
                "city", "cityName", "county", "countyName", "address", "certificateType", "linenceNo", "categoryType", "customerPhone",
                "operator", "operatorIdno", "contactsType", "linkman", "phone", "email", "linenceImg", "orgAccountImg",
                "indentityImg", "indentityBackImg", "bankCardImg", "shareRule", "settleStyle");
        // Validation must finish before initParam, so a rejected request never touches the login
        // lookup or the service.
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        initParam(form, req);
        // A defined right side means the service refused the create; its Error is returned as a
        // failure instead of the Either.
        F.Either<Map<String, Object>, com.talvofen.supports.lib.Error> rest = serviceProviderService.createServiceProvider(form);
        if (rest.right.isDefined()) return failure(rest.right.get());

        return success(rest);
    }

    /**
     * 更新服务商渠道信息
     * @param form
     * @param req
     * @return
     */
    @RequestMapping(value = "/servicepro/updateserviceprovider")
    public Result updateServiceProvider(@RequestBody ServiceProviderForm form, HttpServletRequest req) {
        Form<ServiceProviderForm> dForm = Form.form(form).valid();
        // Same field list as the create handler plus id, which selects the record to change.
        Form.Valid.valid(dForm, "id", "name", "bankCode", "shortName", "orgEmail", "orgWebsite", "province", "provinceName",
                "city", "cityName", "county", "countyName", "address", "certificateType", "linenceNo", "categoryType", "customerPhone",
                "operator", "operatorIdno", "contactsType", "linkman", "phone", "email", "linenceImg", "orgAccountImg",
                "indentityImg", "indentityBackImg", "bankCardImg", "shareRule", "settleStyle");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // The current user's names are stamped on the form only after validation, so the service
        // sees who made the change.
        initParam(form, req);
        F.Either<Map<String, Object>, com.talvofen.supports.lib.Error> rest = serviceProviderService.updateServiceProvider(form);
        if (rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }

    /**
     * 新增多个银行账户信息
     * @param form
     * @param req
     * @return
     */
    @RequestMapping(value = "/servicepro/addbankactlist")
    public Result addBankActList(@RequestBody BankActForm[] form, HttpServletRequest req) {
        // An empty array skips the service and goes back through success, carrying
        // BANK_ACT_NOT_EXIST as the Either's right side rather than through failure().
        if (form.length <= 0) {
            return success(F.Either.Right(FailCoding.BANK_ACT_NOT_EXIST));
        }
        // The batch carries no form-level validation here; only the login user's realname is taken
        // from the request and passed along as the operator.
        Map<String, String> loginUser = BaseOperation.getLoginUser(req);
        F.Either<Boolean, com.talvofen.supports.lib.Error> rest = bankActService.addBankActList(form, loginUser.get("realname"));
        if (rest.right.isDefined()) return failure(rest.right.get());

        return success(rest);
    }

    /**
     * 修改服务商渠道银行账户
     * @param form
     * @param req
     * @return
     */
    @RequestMapping(value = "/servicepro/updateBankAct")
    public Result updateBankAct(@RequestBody BankActForm form, HttpServletRequest req) {
        Form<BankActForm> dForm = Form.form(form).valid();
        // bankActId and acntId are both checked, along with the card and branch fields the update
        // needs.
        Form.Valid.valid(dForm, "acntId", "orgId", "name", "type", "bankCardno", "bankCode", "bankName",
                "subbranchName", "subbranchCode", "cardType", "transId", "bankActId");

        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // The realname value is passed as-is; if the login map has no realname, the service
        // receives null.
        Map<String, String> loginUser = BaseOperation.getLoginUser(req);
        F.Either<BankActTemp, com.talvofen.supports.lib.Error> rest = bankActService.updateBankAct(form, loginUser.get("realname"));
        if (rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }

    /**
     * 新增多个渠道费率信息
     * @param form
     * @return
     */
    @RequestMapping(value = "/servicepro/addChanRateInfoList")
    public Result addChanRateInfoList(@RequestBody ChanRateInfoForm[] form) {
        // As with bank accounts, an empty array short-circuits to success wrapping
        // CHAN_RATE_NOT_EXIST, and no service call is made.
        if (form.length <= 0) {
            return success(F.Either.Right(FailCoding.CHAN_RATE_NOT_EXIST));
        }
        // The batch path has no per-element validation in this handler; any checking of each
        // ChanRateInfoForm is left to the service.
        F.Either<Boolean, com.talvofen.supports.lib.Error> rest = chanRateInfoService.createChanRateInfoList(form);
        if (rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }


    /**
     * 新增渠道费率信息
     * @param form
     * @return
     */
    @RequestMapping(value = "/servicepro/addChanRateInfo")
    public Result saveChanRateInfo(@RequestBody ChanRateInfoForm form) {
        Form<ChanRateInfoForm> dForm = Form.form(form).valid();
        // Creation requires the share rule, category, settle cycle and combindId, none of which
        // the update handler checks.
        Form.Valid.valid(dForm, "orgId", "chanNo", "transId", "bankNo", "centerId", "chanShareRule", "categoryType", "settleCycle", "combindId");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<Boolean, com.talvofen.supports.lib.Error> rest = chanRateInfoService.saveChanRateInfo(form);
        if (rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }

    /**
     * 修改渠道费率信息
     * @param form
     * @return
     */
    @RequestMapping(value = "/servicepro/updateChanRateInfo")
    public Result updateChanRateInfo(@RequestBody ChanRateInfoForm form) {
        Form<ChanRateInfoForm> dForm = Form.form(form).valid();
        // Update checks transType, centerName and settleRate instead of the creation fields, so
        // the two handlers accept different field sets.
        Form.Valid.valid(dForm, "orgId", "chanNo", "transId", "transType", "centerId", "centerName", "bankNo", "settleRate");

        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // On success the Either's left side holds the updated ChanRateInfo, which success returns
        // to the caller.
        F.Either<ChanRateInfo, com.talvofen.supports.lib.Error> rest = chanRateInfoService.updateChanRateInfo(form);
        if (rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }


    /**
     * 删除渠道费率信息
     * @param form
     * @param request
     * @return
     */
    @RequestMapping(value = "/servicepro/delChanRateInfo")
    public Result delChanRateInfo(@RequestBody ChanRateInfoForm form, HttpServletRequest request) {
        Form<ChanRateInfoForm> dForm = Form.form(form).valid();
        // Only the entry id is needed to delete.
        Form.Valid.valid(dForm, "id");
        if (dForm.hasErrors()) return failure(dForm);

        Map map = BaseOperation.getLoginUser(request);
        // The operator name is realname when it is not blank, otherwise username; for example, a
        // realname of "   " falls back to username.
        String operationEmp = StringUtils.isNotBlank((String) map.get("realname")) ? map.get("realname").toString() : map.get("username").toString();
        F.Either<Boolean, com.talvofen.supports.lib.Error> rest = chanRateInfoService.delChanRateInfo(form, operationEmp);
        if (rest.right.isDefined()) return failure(rest.right.get());
        // Unlike the other writes, success is called with no payload, so the caller gets no
        // Boolean back from a delete.
        return success();
    }


    /**
     * 获取服务商渠道详情
     * @param form
     * @return
     */
    @RequestMapping(value = "/servicepro/detailserviceprovider")
    public Result detailServiceProvider(@RequestBody ServiceProviderForm form) {
        Form<ServiceProviderForm> dForm = Form.form(form).valid();
        // Only the id selects which provider's details are loaded.
        Form.Valid.valid(dForm, "id");

        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<Map<String, Object>, com.talvofen.supports.lib.Error> rest = serviceProviderService.detailServiceProvider(form);
        if (rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }

    /**
     * 获取银行账户列表
     * @param form
     * @return
     */
    @RequestMapping(value = "/servicepro/getbankactlist")
    public Result getBankActList(@RequestBody BankActForm form) {
        Form<BankActForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "orgId");

        if (dForm.hasErrors()) {
            return failure(dForm);
        }

        // The Either goes to success without its right side being inspected, so this list read
        // never returns through failure after validation passes.
        F.Either<List<Map<String, String>>, com.talvofen.supports.lib.Error> rest = bankActService.listBankActByOrgId(form);
        return success(rest);
    }

    /**
     * 获取服务商渠道费率列表
     * @param form
     * @return
     */
    @RequestMapping(value = "/servicepro/getChanRateList")
    public Result getChanRateList(@RequestBody ServiceProviderForm form) {
        Form<ServiceProviderForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "orgId");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // Like the bank-account list, the rate list result is returned without checking the right
        // side.
        F.Either<List<Map<String, String>>, com.talvofen.supports.lib.Error> rest = chanRateInfoService.listChanRateInfo(form);
        return success(rest);
    }

    /**
     * 获取审核日志列表
     * @param form
     * @return
     */
    @RequestMapping(value = "/servicepro/getexamloglist")
    public Result getExamLogList(@RequestBody ServiceProviderForm form) {
        Form<ServiceProviderForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "orgId");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // Audit log entries are returned as DealerExamLog objects, unchecked in the same way as
        // the other list reads.
        F.Either<List<DealerExamLog>, com.talvofen.supports.lib.Error> rest = serviceProviderService.listExamLog(form);
        return success(rest);
    }

    /**
     * 审核渠道
     * @param form
     * @return
     */
    @RequestMapping(value = "/servicepro/examine")
    public Result examine(@RequestBody ServiceProviderForm form, HttpServletRequest req) {
        Form<ServiceProviderForm> dForm = Form.form(form).valid();
        // examState carries the audit decision and examIllu its explanation; both are checked
        // along with the provider id.
        Form.Valid.valid(dForm, "id", "examState", "examIllu");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // initParam runs here so the service knows which user performed the audit.
        initParam(form, req);
        // The left side holds the ChanInfo returned by the service after the audit is applied.
        F.Either<ChanInfo, com.talvofen.supports.lib.Error> rest = serviceProviderService.examineServiceProvider(form);
        if (rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }

    /**
     * 重发短信和邮件
     * @param form
     * @return
     */
    @RequestMapping(value = "/servicepro/sendmsgandemail")
    public Result sendMsgAndEmail(@RequestBody ServiceProviderForm form) {
        Form<ServiceProviderForm> dForm = Form.form(form).valid();
        // Resending needs only the provider id; the service decides which phone and address to
        // use.
        Form.Valid.valid(dForm, "id");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<Boolean, com.talvofen.supports.lib.Error> rest = serviceProviderService.sendMsgAndEmailAgain(form);
        if (rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }

    /**
     * 获取渠道的结算费率
     * @param form
     * @return
     */
    @RequestMapping(value = "/servicepro/getChanSettleRate")
    public Result getChanSettleRate(@RequestBody ServiceProviderForm form) {
        Form<ServiceProviderForm> dForm = Form.form(form).valid();
        // Settle rates are looked up by chanCode rather than by provider id.
        Form.Valid.valid(dForm, "chanCode");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<Map<String, Object>, com.talvofen.supports.lib.Error> rest = chanRateInfoService.getChanSettleRate(form);
        if (rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }

    /**
     * 查询微信支付配置信息
     * @param form
     * @return
     */
    @RequestMapping(value = "/servicepro/querywxconfig")
    public Result queryWxConfig(@RequestBody ChanProWxConfigForm form) {
        Form<ChanProWxConfigForm> dForm = Form.form(form).valid();
        // Only chanCode is checked; the service result is passed straight to success without
        // inspecting its right side.
        Form.Valid.valid(dForm, "chanCode");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        return success(serviceProviderService.queryWxConfig(form));
    }

    /**
     * 新增微信支付配置信息
     * @param form
     * @return
     */
    @RequestMapping(value = "/servicepro/addwxconfig")
    public Result addWxConfig(@RequestBody ChanProWxConfigForm form) {
        Form<ChanProWxConfigForm> dForm = Form.form(form).valid();
        // All four fields are checked before the jsapiPath length rule below runs.
        Form.Valid.valid(dForm, "chanCode", "subAppid", "jsapiPath", "subscribeAppid");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // jsapiPath is a list split on the literal bar (escaped because split takes a regex); more
        // than five segments is rejected, so "a|b|c|d|e" passes and "a|b|c|d|e|f" fails, while
        // trailing empty segments are dropped by split and not counted.
        if (form.getJsapiPath().split("\\|").length > 5) {
            return failure(FailCoding.SERVICE_PROVIDER_WXCONFIG_PATH_ERROR);
        }
        // The left side holds the stored ChanProWxConfig returned to the caller.
        F.Either<ChanProWxConfig, com.talvofen.supports.lib.Error> wxConfig = serviceProviderService.addWxConfig(form);
        if (wxConfig.right.isDefined()) {
            return failure(wxConfig.right.get());
        }
        return success(wxConfig);
    }

    /**
     * 修改微信支付配置信息
     * @param form
     * @return
     */
    @RequestMapping(value = "/servicepro/updatewxconfig")
    public Result updateWxConfig(@RequestBody ChanProWxConfigForm form) {
        Form<ChanProWxConfigForm> dForm = Form.form(form).valid();
        // Same checks as the add handler plus id, which selects the config row to overwrite.
        Form.Valid.valid(dForm, "id", "chanCode", "subAppid", "jsapiPath", "subscribeAppid");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // The same five-segment limit on jsapiPath applies to updates as to creation.
        if (form.getJsapiPath().split("\\|").length > 5) {
            return failure(FailCoding.SERVICE_PROVIDER_WXCONFIG_PATH_ERROR);
        }
        F.Either<ChanProWxConfig, com.talvofen.supports.lib.Error> wxConfig = serviceProviderService.updateWxConfig(form);
        if (wxConfig.right.isDefined()) {
            return failure(wxConfig.right.get());
        }
        return success(wxConfig);
    }

    /**
     * 服务商渠道审核配置
     * @param form
     * @return
     */
    @RequestMapping(value = "/servicepro/editchanproexamstyle")
    public Result editChanProExamStyle(@RequestBody ServiceProviderForm form) {
        Form<ServiceProviderForm> dForm = Form.form(form).valid();
        // examStyle is the new audit style applied to the channel named by chanCode.
        Form.Valid.valid(dForm, "chanCode", "examStyle");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<ChanInfo, com.talvofen.supports.lib.Error> rest = chanProExamConfigService.updateChanProExamConfig(form);
        if (rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }

    /**
     * 获取服务商渠道审核配置
     * @param form
     * @return
     */
    @RequestMapping(value = "/servicepro/getchanproexamstyle")
    public Result getChanProExamStyle(@RequestBody ServiceProviderForm form) {
        Form<ServiceProviderForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "chanCode");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // The audit style is returned inside the ChanInfo carried on the left side.
        F.Either<ChanInfo, com.talvofen.supports.lib.Error> rest = chanProExamConfigService.getChanProExamConfig(form);
        if (rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }

    /**
     * 修改服务商渠道的轮询指标
     * @param form
     * @return
     */
    @RequestMapping(value = "/cloud/servicepro/updateusepolling")
    public Result updateUsePolling(@RequestBody ServiceProviderForm form) {
        Form<ServiceProviderForm> dForm = Form.form(form).valid();
        // usePolling is the new value for the channel named by chanCode; this and the following
        // handlers sit under the /cloud prefix.
        Form.Valid.valid(dForm, "chanCode", "usePolling");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<ChanInfo, com.talvofen.supports.lib.Error> rest = serviceProviderService.updateUsePolling(form);
        if (rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }

    /**
     * 获取服务商渠道的轮询指标
     * @param form
     * @return
     */
    @RequestMapping(value = "/cloud/servicepro/getusepolling")
    public Result getUsePolling(@RequestBody ServiceProviderForm form) {
        Form<ServiceProviderForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "chanCode");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // The polling value is read back inside a ChanInfo on the left side.
        F.Either<ChanInfo, com.talvofen.supports.lib.Error> rest = serviceProviderService.getUsePolling(form);
        if (rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }

    /**
     * 查询服务商渠道总金额限额
     * @param form
     * @return
     */
    @RequestMapping(value = "/cloud/servicepro/searchtotalfeelimit")
    public Result searchTotalFeeLimit(@RequestBody ServiceProviderForm form) {
        Form<ServiceProviderForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "chanCode");
        if (dForm.hasErrors()) return failure(dForm);
        // The limits come back as a map of named BigDecimal amounts for the channel.
        F.Either<Map<String, BigDecimal>, com.talvofen.supports.lib.Error> rest = serviceProviderService.searchTotalFeeLimit(form);
        if (rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }

    /**
     * 修改服务商渠道总金额限额
     * @param form
     * @return
     */
    @RequestMapping(value = "/cloud/servicepro/updatetotalfeelimit")
    public Result updateTotalFeeLimit(@RequestBody ServiceProviderForm form) {
        Form<ServiceProviderForm> dForm = Form.form(form).valid();
        // totalFeeLimit is the new amount; chanCode picks the channel whose limit is replaced.
        Form.Valid.valid(dForm, "chanCode", "totalFeeLimit");
        if (dForm.hasErrors()) return failure(dForm);
        F.Either<Boolean, com.talvofen.supports.lib.Error> rest = serviceProviderService.updateTotalFeeLimit(form);
        if (rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }

    /**
     * Reads the login user map from the request and copies username and realname onto the form;
     * callers run it after validation and before the service call so the service can record who
     * acted.
     */
    private void initParam(ServiceProviderForm form, HttpServletRequest request) {
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String username = loginUser.get("username");
        String realname = loginUser.get("realname");
        String organNo = loginUser.get("organNo");
        String appId = loginUser.get("appId");
        form.setCurrentUsername(username);
        form.setCurrentRealname(realname);
    }
}
