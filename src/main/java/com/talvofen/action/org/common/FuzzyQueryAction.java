/*
 * Serves the lookup queries behind the web console's search boxes and drop-downs: banks, channels,
 * dealers, defr centers, transaction APIs, regions, companions, salesmen, bank link numbers, trade
 * types and rates. Each handler takes a JSON-bound form and often narrows its filters using the
 * logged-in user's map from BaseOperation.getLoginUser, read through the keys organNo, bankNo,
 * agentno, username and roleType. It then passes the form to FuzzyQueryService and wraps the
 * returned Either with Control's success or failure. The common scoping rule works like this: a
 * blank bank number is filled from organNo unless the user belongs to the cloud organization.
 * Branch-bank and channel-salesman roles then have it replaced by their own bankNo.
 */
package com.talvofen.action.org.common;

import com.talvofen.commons.Enums.RoleType;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.chan.ChanSalesman;
import com.talvofen.domain.deal.BankLinkno;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.CustomTradetypeTemp;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.domain.payment.ThirdPartyCompanion;
import com.talvofen.domain.systems.SystemProvCity;
import com.talvofen.form.org.agent.AgentSalesmanForm;
import com.talvofen.form.org.bankact.BankActForm;
import com.talvofen.form.org.bankact.ThirdPartyCompanionForm;
import com.talvofen.form.org.mch.BankLinknoForm;
import com.talvofen.form.org.mch.DealerInfoForm;
import com.talvofen.form.org.mch.DefrCenterMchForm;
import com.talvofen.form.org.org.BankOrgForm;
import com.talvofen.form.org.org.DefrCenterForm;
import com.talvofen.form.org.org.SystemProCityForm;
import com.talvofen.form.org.product.QueryTradeTypeForm;
import com.talvofen.form.org.provider.ChanRateInfoForm;
import com.talvofen.form.org.provider.ServiceProviderForm;
import com.talvofen.service.org.common.FuzzyQueryService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class FuzzyQueryAction extends Control {
    @Autowired
    private FuzzyQueryService fuzzyQueryService;

    @RequestMapping("/query/bankorg")
    public Result getBankOrg(@RequestBody BankOrgForm form) {
        F.Either<Pager<BankOrg>, Error> bankOrgs = fuzzyQueryService.getBankOrg(form);
        return success(bankOrgs);
    }

    @RequestMapping("/query/chaninfo")
    public Result getChanInfo(@RequestBody ServiceProviderForm form, HttpServletRequest request) {
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        // Parsed with 0 as the fallback, so a missing roleType value gives 0 and not an exception.
        int roleType = Libs.toInt(loginUser.get("roleType"), 0);
        String appId = loginUser.get("appId");

        // Callers whose appId matches the configured http.admin.appid skip all scoping below and
        // query with the form exactly as sent.
        if (!ConfigManager.getStr("http.admin.appid").equals(appId)) {
            // Only a blank bank code is filled, so other users may still pick a bank explicitly.
            // Cloud-organization users and the ADMIN role are left unrestricted.
            if (StringUtils.isBlank(form.getBankCode()) && !BaseOperation.getCloudOrganNo().equals(loginUser.get("organNo")) && RoleType.ADMIN.val() != roleType) {
                form.setBankCode(loginUser.get("organNo"));
            }
            // Runs after the blank check, so for branch banks it overwrites any client-supplied
            // bank code and also restricts results to the user's agentno.
            if (RoleType.BRANCH_BANK.val() == roleType) {
                form.setBankCode(loginUser.get("bankNo"));
                form.setAgentno(loginUser.get("agentno"));
            }
            if (RoleType.CHAN_SALESMAN.val() == roleType) {
                form.setBankCode(loginUser.get("bankNo"));
                // The salesman number is the trimmed username up to the first "@". For example, "
                // s001@chanA " becomes "s001", and a username without "@" is used whole after
                // trimming.
                if (loginUser.get("username").contains("@")) {
                    form.setSalesmanNo(loginUser.get("username").trim().substring(0, loginUser.get("username").trim().indexOf("@")));
                } else {
                    form.setSalesmanNo(loginUser.get("username").trim());
                }
            }
        }

        F.Either<Pager<ChanInfo>, Error> bankOrgs = fuzzyQueryService.getChanInfo(form);

        return success(bankOrgs);
    }

    @RequestMapping("/query/dealerinfo")
    public Result getDealerInfo(@RequestBody DealerInfoForm form, HttpServletRequest request) {
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        int roleType = Libs.toInt(loginUser.get("roleType"), 0);
        String appId = loginUser.get("appId");
        if (!ConfigManager.getStr("http.admin.appid").equals(appId)) {
            // Same blank-bank fill as getChanInfo, but with no ADMIN-role exemption here.
            if (StringUtils.isBlank(form.getBankNo()) && !BaseOperation.getCloudOrganNo().equals(loginUser.get("organNo"))) {
                form.setBankNo(loginUser.get("organNo"));
            }
            if (RoleType.BRANCH_BANK.val() == roleType) {
                form.setAgentno(loginUser.get("agentno"));
                form.setBankNo(loginUser.get("bankNo"));
            }
            if (RoleType.CHAN_SALESMAN.val() == roleType) {
                form.setBankNo(loginUser.get("bankNo"));
                // Salesmen see only dealers whose creator equals their full, untrimmed username,
                // not the prefix used for salesman numbers in getChanInfo.
                form.setCreator(loginUser.get("username"));
            }
        }

        F.Either<Pager<DealerInfo>, Error> bankOrgs = fuzzyQueryService.getDealerInfo(form);

        return success(bankOrgs);
    }

    @RequestMapping("/query/getcenter")
    public Result getCenter(@RequestBody DefrCenterForm form, HttpServletRequest request) {
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        int roleType = Libs.toInt(loginUser.get("roleType"), 0);
        // There is no admin appId bypass in this handler, so the scoping applies to every caller.
        if (StringUtils.isBlank(form.getBankNo()) && !BaseOperation.getCloudOrganNo().equals(loginUser.get("organNo"))) {
            form.setBankNo(loginUser.get("organNo"));
        }
        // Either role forces its own bankNo, replacing both a client value and the organNo filled
        // just above.
        if (RoleType.BRANCH_BANK.val() == roleType || RoleType.CHAN_SALESMAN.val() == roleType) {
            form.setBankNo(loginUser.get("bankNo"));
        }
        F.Either<Map<String, Object>, Error> centers = fuzzyQueryService.getCenter(form);
        return success(centers);
    }

    @RequestMapping("/query/gettransapi")
    public Result getTransApi(@RequestBody ChanRateInfoForm form, HttpServletRequest request) {
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        int roleType = Libs.toInt(loginUser.get("roleType"), 0);
        if (StringUtils.isBlank(form.getBankNo()) && !BaseOperation.getCloudOrganNo().equals(loginUser.get("organNo"))) {
            form.setBankNo(loginUser.get("organNo"));
        }
        if (RoleType.BRANCH_BANK.val() == roleType || RoleType.CHAN_SALESMAN.val() == roleType) {
            form.setBankNo(loginUser.get("bankNo"));
            // For these roles, the user's organNo is treated as the channel number, limiting the
            // APIs to that channel.
            form.setChanNo(loginUser.get("organNo"));
        }
        F.Either<List<Map<String, Object>>, Error> transApis = fuzzyQueryService.getTransApi(form);
        return success(transApis);
    }

    /**
     * 查询省
     */
    @RequestMapping("/query/getprovincelist")
    public Result getProvinceList() {
        // Takes no input and applies no login-based scoping, so every caller gets the same
        // province list.
        F.Either<List<SystemProvCity>, Error> provinces = fuzzyQueryService.getProvinceList();
        return success(provinces);
    }

    /**
     * 查询城市
     */
    @RequestMapping("/query/getcitylist")
    public Result getCityList(@RequestBody SystemProCityForm form) {
        // The parent province or city comes entirely from the client form, with no login-based
        // restriction.
        F.Either<List<SystemProvCity>, Error> citys = fuzzyQueryService.getCityList(form);
        return success(citys);
    }

    /**
     * 查询区县
     */
    @RequestMapping("/query/getcountylist")
    public Result getCountyList(@RequestBody SystemProCityForm form) {
        F.Either<List<SystemProvCity>, Error> countyList = fuzzyQueryService.getCountyList(form);
        return success(countyList);
    }

    /**
     * 查询第三方伴侣信息
     */
    @RequestMapping("/query/getcompanionforbank")
    public Result getCompanion(@RequestBody ThirdPartyCompanionForm form, HttpServletRequest request) {
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        int roleType = Libs.toInt(loginUser.get("roleType"), 0);
        if (StringUtils.isBlank(form.getBankNo()) && !BaseOperation.getCloudOrganNo().equals(loginUser.get("organNo"))) {
            form.setBankNo(loginUser.get("organNo"));
        }
        if (RoleType.BRANCH_BANK.val() == roleType || RoleType.CHAN_SALESMAN.val() == roleType) {
            form.setBankNo(loginUser.get("bankNo"));
        }
        F.Either<Pager<ThirdPartyCompanion>, Error> list = fuzzyQueryService.getThirdPartyCompanion(form);
        return success(list);
    }

    @RequestMapping("/query/getsalesman")
    public Result getSalesman(@RequestBody AgentSalesmanForm form, HttpServletRequest request) {
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
        if (StringUtils.isBlank(form.getBankNo()) && !BaseOperation.getCloudOrganNo().equals(loginUser.get("organNo"))) {
            form.setBankNo(loginUser.get("organNo"));
        }
        if (RoleType.BRANCH_BANK.val() == roleType || RoleType.CHAN_SALESMAN.val() == roleType) {
            form.setBankNo(loginUser.get("bankNo"));
            // The channel filter comes from the user's organNo, so these roles only see salesmen
            // of their own channel.
            form.setChannelId(loginUser.get("organNo"));
        }

        F.Either<Pager<ChanSalesman>, Error> salesman = fuzzyQueryService.getSalesman(form);
        return success(salesman);
    }

    @RequestMapping("/chan/query/getsalesman")
    public Result getSalesmanForChan(@RequestBody AgentSalesmanForm form, HttpServletRequest request) {
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        // Unlike getSalesman, this handler overwrites bankNo and channelId for every caller
        // regardless of role, ignoring any values in the request body.
        form.setBankNo(loginUser.get("bankNo"));
        form.setChannelId(loginUser.get("organNo"));
        F.Either<Pager<ChanSalesman>, Error> salesman = fuzzyQueryService.getSalesman(form);
        return success(salesman);
    }

    @RequestMapping("/query/searchbanklinkno")
    public Result searchBankLinkno(@RequestBody BankLinknoForm form) {
        // The form is passed through unchanged, and the user's organization is not applied.
        F.Either<Pager<BankLinkno>, Error> rest = fuzzyQueryService.searchBankLinkno(form);
        return success(rest);
    }

    @RequestMapping("/query/gettradetype")
    public Result getTradeType(@RequestBody QueryTradeTypeForm form) {
        // The form is validated first, with userNo required. On errors, the form's messages are
        // returned before the service is called.
        Form<QueryTradeTypeForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, new String[]{"userNo"});
        if (dForm.hasErrors()) return failure(dForm);

        F.Either<List<CustomTradetypeTemp>, Error> rest = fuzzyQueryService.getTradeType(form);
        return success(rest);
    }

    @RequestMapping("/query/getbankact")
    public Result getBankAct(@RequestBody BankActForm form) {
        Form<BankActForm> dForm = Form.form(form).valid();
        // acntId is the only field this handler requires.
        Form.Valid.valid(dForm, new String[]{"acntId"});
        if (dForm.hasErrors()) return failure(dForm);

        F.Either<BankActTemp, Error> rest = fuzzyQueryService.getBankAct(form);
        // A defined right side holds the service Error, which is returned as a failure. Otherwise
        // the Either is wrapped as a success.
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

    @RequestMapping("/cloud/query/gettranstype")
    public Result getTransType(@RequestBody QueryTradeTypeForm form, HttpServletRequest request){
        Form<QueryTradeTypeForm> dForm = Form.form(form).valid();
        // categoryType must be present before any login scoping or service call happens.
        Form.Valid.valid(dForm, new String[]{"categoryType"});
        if (dForm.hasErrors()) return failure(dForm);

        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
        if (StringUtils.isBlank(form.getBankNo()) && !BaseOperation.getCloudOrganNo().equals(loginUser.get("organNo"))) {
            form.setBankNo(loginUser.get("organNo"));
        }
        if (RoleType.BRANCH_BANK.val() == roleType || RoleType.CHAN_SALESMAN.val() == roleType) {
            form.setBankNo(loginUser.get("bankNo"));
            // Unlike bankNo, which is always overwritten for these roles, the parent channel
            // defaults to organNo only when the client left it blank.
            if (StringUtils.isBlank(form.getParentChanNo())) {
                form.setParentChanNo(loginUser.get("organNo"));
            }
        }

        F.Either<List<Map<String, String>>, Error> rest = fuzzyQueryService.getTransType(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

    @RequestMapping("/mch/query/getcentermch")
    public Result getCenterMch(@RequestBody DefrCenterMchForm form, HttpServletRequest request){
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        // The merchant code always comes from the login, so a merchant can only query centers
        // bound to its own organNo.
        form.setMerchantCode(loginUser.get("organNo"));
        F.Either<List<DefrCenterMch>, Error> rest = fuzzyQueryService.getCenterMch(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

    @RequestMapping("/chan/query/getchanrateinfo")
    public Result getChanRateInfo(@RequestBody ChanRateInfoForm form, HttpServletRequest request){
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        // The channel number is forced to the caller's organNo, limiting the rates returned to
        // that channel.
        form.setChanNo(loginUser.get("organNo"));
        F.Either<List<ChanRateInfo>, Error> rest = fuzzyQueryService.getChanRateInfo(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

    @RequestMapping("/chan/query/getmchinfo")
    public Result getMchInfo(@RequestBody DealerInfoForm form, HttpServletRequest request) {
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        int roleType = Libs.toInt(loginUser.get("roleType"), 0);
        // The query reuses the dealer search of getDealerInfo. It is pinned to the caller's
        // agentno and to isStore 0, with no bank-number scoping applied.
        form.setAgentno(loginUser.get("agentno"));
        form.setIsStore(0);
        // Only salesmen are further narrowed, to dealers they created themselves.
        if (RoleType.CHAN_SALESMAN.val() == roleType) {
            form.setCreator(loginUser.get("username"));
        }
        F.Either<Pager<DealerInfo>, Error> bankOrgs = fuzzyQueryService.getDealerInfo(form);
        return success(bankOrgs);
    }
}
