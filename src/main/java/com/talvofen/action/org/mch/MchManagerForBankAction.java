/*
 * Exposes HTTP endpoints that let bank-side users page through merchants, save merchant details
 * and save merchant payment-channel settings. Each handler reads the logged-in user's attribute
 * map from the request and overwrites bank, agent, creator or agency fields on the request form
 * with session values chosen by role type, then calls MchManagerService. The service returns an
 * F.Either: a defined right side is an Error passed to failure, and otherwise the whole Either
 * goes to success.
 */
package com.talvofen.action.org.mch;

import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.form.org.mch.DealerInfoForm;
import com.talvofen.form.org.mch.DefrCenterMchForm;
import com.talvofen.service.org.mch.MchManagerService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * mch manager for bank
 */
@SuppressWarnings({"unchecked", "static-access"})
@RestController
public class MchManagerForBankAction extends Control {

    // Single service that all four handlers delegate to once the form has been completed from the
    // session.
    @Autowired
    private MchManagerService mchManagerService;

    /**
     * search the mch manager(商户用户) pager
     */
    @RequestMapping(value = "/mchmanager/searchmchpager/forbank")
    public Result searchMchPager(@RequestBody DealerInfoForm form, HttpServletRequest request) {
        // The session map is the source for the bank, agent and creator fields, so values the
        // client sent in the body for those fields are replaced below.
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        String userName = loginUser.get("username");
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
        String bankNo = loginUser.get("bankNo");   //归属银行
        String agentno = loginUser.get("agentno");
        // The organisation number is the default bank scope. The role branches below run
        // afterwards and can replace it, so this line must stay before them.
        form.setBankNo(organNo);

        //渠道专员
        if (Enums.RoleType.CHAN_SALESMAN.val() == roleType) {
            form.setCreator(userName);
            form.setBankNo(bankNo);
        }

        //分行
        if (Enums.RoleType.BRANCH_BANK.val() == roleType) {
            // A branch user is scoped by the session agentno, with showSubMch forced to 0 and
            // bankNo taken from the session.
            form.setAgentno(agentno);
            form.setShowSubMch(0);
            form.setBankNo(bankNo);
        }

        F.Either<Map<String, Object>, Error> rest = mchManagerService.searchMchPager(form);
        if (rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }

    /**
     * save mch's info (商户的信息)
     */
    @RequestMapping(value = "/mchmanager/savemchInfo/forbank")
    public Result saveMchInfo(@RequestBody DealerInfoForm form, HttpServletRequest request) {
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        String userName = loginUser.get("username");
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
        String bankNo = loginUser.get("bankNo");   //归属银行
        String agentno = loginUser.get("agentno");
        form.setBankNo(organNo);

        //渠道专员新增商户
        if (Enums.RoleType.CHAN_SALESMAN.val() == roleType) {
            form.setAgentno(agentno);
            // Drops everything from the first "@" onward, so "user01@org01" becomes "user01". A
            // name without "@" is kept whole.
            form.setCreator(userName.indexOf("@") == -1 ? userName : userName.substring(0, userName.indexOf("@")));
            form.setBankNo(bankNo);    //所属银行
            // For both roles chanNo takes the organisation number, while bankNo moves to the
            // session's owning bank.
            form.setChanNo(organNo);
        }

        //分行新增商户
        if (Enums.RoleType.BRANCH_BANK.val() == roleType) {
            form.setAgentno(agentno);
            form.setBankNo(bankNo);    //所属银行
            form.setChanNo(organNo);
        }

        // Validation runs after the role overrides, so the required bankNo is checked against the
        // value taken from the session, not the client's.
        Form<DealerInfoForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, new String[]{"bankNo", "name", "shortName", "orgEmail", "orgWebsite", "province", "city", "county", "provinceName", "cityName", "countyName",
                "comAddress", "customerPhone", "linkman", "phone", "email", "operator", "operatorIdno", "contactsType", "linenceImg", "indentityImg", "indentityBackImg",
                "bankCardImg", "orgAccountImg", "linenceNo", "certificateType"});

        if (dForm.hasErrors()) return failure(dForm);

        // A null id marks a new merchant. The login username is stored through setCreatedAt, and
        // an update records the login realname as modifier.
        if (form.getId() == null) {
            form.setCreatedAt(loginUser.get("username")); //新增时记录用户名
        } else {
            form.setModifyBy(loginUser.get("realname"));  //如果是更新保存用户的信息
        }

        F.Either<DealerInfo, Error> rest = mchManagerService.saveMchInfo(form);
        if (rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }

    /**
     * save mch's channel list information
     */
    @RequestMapping(value = "/mchmanager/savepaytypebatch/forbank")
    public Result savePayTypeBatch(@RequestBody DefrCenterMchForm[] forms, HttpServletRequest request) {
        // An empty array returns before the session is read. The result goes through success, with
        // an Either whose right side is MCH_BATCH_SAVE_PAYTYPE_ERROR.
        if (forms.length <= 0) return success(F.Either.Right(FailCoding.MCH_BATCH_SAVE_PAYTYPE_ERROR));
        String aCode = "";
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
        String bankNo = loginUser.get("bankNo");   //归属银行
        // The agency code defaults to the organisation number. Channel salesmen and branch users
        // use their owning bank instead.
        aCode = organNo;

        //渠道专员或者分行，所属银行
        if (Enums.RoleType.CHAN_SALESMAN.val() == roleType || Enums.RoleType.BRANCH_BANK.val() == roleType) {
            aCode = bankNo;
        }

        // Every form in the batch gets the same agency code, which replaces any per-item value
        // from the client.
        for (DefrCenterMchForm f : forms) {
            f.setAgencyCode(aCode);
        }
        F.Either<Boolean, Error> rest = mchManagerService.savePayTypeList(forms);
        if (rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }

    /**
     * save mch's channel information
     */
    @RequestMapping(value = "/mchmanager/savepaytype/forbank")
    public Result savePayType(@RequestBody DefrCenterMchForm form, HttpServletRequest request) {
        // Unlike saveMchInfo, required fields are checked before the session is read. agencyCode
        // is not in the list because it is filled in afterwards.
        Form<DefrCenterMchForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, new String[]{"merchantId", "pcmAccountId", "transId", "ptCenterId", "applyState"});
        if (dForm.hasErrors()) return failure(dForm);

        String aCode = "";
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
        String bankNo = loginUser.get("bankNo");   //归属银行
        aCode = organNo;

        //渠道专员或者分行，所属银行
        if (Enums.RoleType.CHAN_SALESMAN.val() == roleType || Enums.RoleType.BRANCH_BANK.val() == roleType) {
            aCode = bankNo;
        }

        form.setAgencyCode(aCode);
        F.Either<Boolean, Error> rest = mchManagerService.savePayType(form);
        if (rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }

}
