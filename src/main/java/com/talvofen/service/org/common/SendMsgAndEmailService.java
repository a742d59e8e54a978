/*
 * Sends an email and an SMS to an organization's contact after an agent review, a merchant opening
 * or a channel service opening. Each synchronous method looks up its records with Ebean and
 * returns an error code before sending anything if one is missing. It then fills a string map for
 * sendEmailService and a SendMsgForm for sendMsgService, and folds the two Either results into one
 * outcome. The Async variants call the matching synchronous method and drop its result. The
 * injected senders are the only state shared between calls.
 */
package com.talvofen.service.org.common;

import com.avaje.ebean.Ebean;
import com.google.common.collect.Maps;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.enumerated.MsgTemplate;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.dealer.DealerCashier;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.systems.PlatDomain;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.form.decor.SendMsgForm;
import com.talvofen.service.decor.SendEmailService;
import com.talvofen.service.decor.SendMsgService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class SendMsgAndEmailService {

    @Autowired
    SendEmailService sendEmailService;
    @Autowired
    private SendMsgService sendMsgService;

    /**
     * Returns Left(true) only when neither the email nor the SMS reports a Right (failure) result;
     * a missing EntityInfo, BankOrg or PlatDomain returns its own error code before either message
     * is sent.
     */
    public F.Either<Boolean, Error> sendExamineOrg(ChanInfo chanInfo, SystemUserInfo subjectUser, String password) {
        // The entity is loaded by the channel's orgId as primary key; its appCode then decides how
        // the platform domain is looked up.
        EntityInfo entityInfo = Ebean.find(EntityInfo.class, chanInfo.getOrgId());
        if (null == entityInfo) {
            return F.Either.Right(FailCoding.SEND_EMAIL_CHAN_NOT_FOUND);
        }
        // The bank is matched by orgNo against the channel's bank code; its name goes into both
        // the email and the SMS.
        BankOrg bankOrg = Ebean.find(BankOrg.class).where().eq("orgNo", chanInfo.getBankCode()).findUnique();
        if (null == bankOrg) {
            return F.Either.Right(FailCoding.SEND_EMAIL_BANK_NOT_FOUND);
        }
        Map<String, String> params = Maps.newHashMap();
        PlatDomain platDomain = null;
        // For the pay_chan app the platform domain is matched by appId alone and the first label
        // is stored; any other app also needs the domain's bankNo to equal the channel's bank code
        // and gets the second label. setMaxRows(1) limits each query to one row.
        if ("pay_chan".equals(entityInfo.getAppCode())) {
            platDomain = (PlatDomain) Ebean.find(PlatDomain.class).where().eq("appId", entityInfo.getAppCode()).setMaxRows(1).findUnique();
            params.put("chanOrBank", "代理商");
        } else {
            platDomain = (PlatDomain) Ebean.find(PlatDomain.class).where().eq("bankNo", chanInfo.getBankCode()).eq("appId", entityInfo.getAppCode()).setMaxRows(1).findUnique();
            params.put("chanOrBank", "机构");
        }
        if (null == platDomain) {
            return F.Either.Right(FailCoding.SEND_EMAIL_PLAT_NOT_FOUND);
        }
        // These keys, together with the template index, are all that sendEmail receives.
        params.put("toEmails", entityInfo.getEmail());
        params.put("userName", subjectUser.getUserName());
        params.put("orgName", entityInfo.getOrgName());
        params.put("userPwd", password);
        params.put("bankName", bankOrg.getName());
        params.put("platUrl", platDomain.getHosts());
        String index = null;
        // The index is turned into a String by concatenation because the map holds only strings.
        index = MsgTemplate.CHANNEL_CREATE_EMAIL_TEMPLATE.getIndex() + "";
        params.put("msgTemplateIndex", index);
        // The email result is kept and the SMS is still attempted whatever it was, so both
        // outcomes can be reported together.
        F.Either<Boolean, Error> sendEmail = sendEmailService.sendEmail(params);

        //短息推送
        String templateid = ConfigManager.getStr("sms.templateid");
        SendMsgForm sendMsgForm = new SendMsgForm();
        sendMsgForm.setTemplateid(templateid);
        // Mobiles and params are array strings built by hand; a phone of 123 gives ["123"], and
        // params are always in the order bank name, user name, password.
        sendMsgForm.setMobiles("[\"" + entityInfo.getPhone() + "\"]");
        sendMsgForm.setParams("[\"" + bankOrg.getName() + "\",\"" + subjectUser.getUserName() + "\",\"" + password + "\"]");
        F.Either<Boolean, Error> sendMsg = sendMsgService.msgTemplatePush(sendMsgForm);
        // Right means failure and Left success: SMS failed with email sent gives
        // SEND_EMAIL_SUCCESS_AND_MSG_FAIL, the reverse gives SEND_EMAIL_FAIL_AND_MSG_SUCCESS, both
        // failed gives SEND_EMAIL_FAIL_AND_MSG_FAIL.
        if (sendMsg.right.isDefined() && sendEmail.left.isDefined()) {
            return F.Either.Right(FailCoding.SEND_EMAIL_SUCCESS_AND_MSG_FAIL);
        }
        if (sendMsg.left.isDefined() && sendEmail.right.isDefined()) {
            return F.Either.Right(FailCoding.SEND_EMAIL_FAIL_AND_MSG_SUCCESS);
        }
        if (sendMsg.right.isDefined() && sendEmail.right.isDefined()) {
            return F.Either.Right(FailCoding.SEND_EMAIL_FAIL_AND_MSG_FAIL);
        }
        // Reached only when neither result has a Right value.
        return F.Either.Left(true);
    }

    /**
     * 代理商审核 异步
     * @param chanInfo
     * @param subjectUser
     * @param password
     */
    @Async
    public void sendExamineOrgAsync(ChanInfo chanInfo, SystemUserInfo subjectUser, String password) {
        // Spring's @Async runs this on its task executor only when called through the bean proxy;
        // the returned outcome is discarded, so callers never see failures.
        sendExamineOrg(chanInfo, subjectUser, password);
    }

    /**
     * Same flow as sendExamineOrg, but the caller supplies the EntityInfo, and both the bank and
     * the platform domain are matched by the merchant's bankNo, the domain also by the entity's
     * appCode.
     */
    public F.Either<Boolean, Error> sendExamineMch(EntityInfo entityInfo, DealerInfo mch, DealerCashier mchCashier, SystemUserInfo subjectUser, String password) {
        BankOrg bankOrg = Ebean.find(BankOrg.class).where().eq("orgNo", mch.getBankNo()).findUnique();
        if (null == bankOrg) {
            return F.Either.Right(FailCoding.SEND_EMAIL_BANK_NOT_FOUND);
        }
        PlatDomain platDomain = (PlatDomain) Ebean.find(PlatDomain.class).where().eq("bankNo", mch.getBankNo()).eq("appId", entityInfo.getAppCode()).setMaxRows(1).findUnique();
        if (null == platDomain) {
            return F.Either.Right(FailCoding.SEND_EMAIL_PLAT_NOT_FOUND);
        }
        Map<String, String> params = Maps.newHashMap();
        params.put("toEmails", entityInfo.getEmail());
        params.put("mchId", mch.getMerchantNo());
        params.put("userName", subjectUser.getUserName());
        params.put("orgName", entityInfo.getOrgName());
        params.put("userPwd", password);
        // The merchant number and its signKey go into the email only, never into the SMS.
        params.put("signKey", mch.getSignkey());
        params.put("bankName", bankOrg.getName());
        params.put("platUrl", platDomain.getHosts());
        // Cashier fields are added only when a cashier is given, and the cashier gets the same
        // password as the subject user.
        if (null != mchCashier) {
            params.put("cashierName", mchCashier.getUserName());
            params.put("cashierPwd", password);
        }
        params.put("msgTemplateIndex", MsgTemplate.MCH_CREATE_EMAIL_TEMPLATE.getIndex() + "");
        F.Either<Boolean, Error> sendEmail = sendEmailService.sendEmail(params);
        //短息推送
        String templateid = ConfigManager.getStr("sms.templateid");
        SendMsgForm sendMsgForm = new SendMsgForm();
        sendMsgForm.setTemplateid(templateid);
        sendMsgForm.setMobiles("[\"" + entityInfo.getPhone() + "\"]");
        // The SMS carries the subject user's name and password, not the cashier's.
        sendMsgForm.setParams("[\"" + bankOrg.getName() + "\",\"" + subjectUser.getUserName() + "\",\"" + password + "\"]");
        F.Either<Boolean, Error> sendMsg = sendMsgService.msgTemplatePush(sendMsgForm);
        if (sendMsg.right.isDefined() && sendEmail.left.isDefined()) {
            return F.Either.Right(FailCoding.SEND_EMAIL_SUCCESS_AND_MSG_FAIL);
        }
        if (sendMsg.left.isDefined() && sendEmail.right.isDefined()) {
            return F.Either.Right(FailCoding.SEND_EMAIL_FAIL_AND_MSG_SUCCESS);
        }
        if (sendMsg.right.isDefined() && sendEmail.right.isDefined()) {
            return F.Either.Right(FailCoding.SEND_EMAIL_FAIL_AND_MSG_FAIL);
        }
        return F.Either.Left(true);
    }

    /**
     * 商户开通 异步
     * @param entityInfo
     * @param mch
     * @param mchCashier
     * @param subjectUser
     * @param password
     */
    @Async
    public void sendExamineMchAsync(EntityInfo entityInfo, DealerInfo mch, DealerCashier mchCashier, SystemUserInfo subjectUser, String password) {
        // Runs asynchronously through the proxy; the outcome of sendExamineMch is dropped.
        sendExamineMch(entityInfo, mch, mchCashier, subjectUser, password);
    }

    /**
     * Note the parameter order, with password before subjectUser, unlike the other two methods.
     * The platform domain is matched by appId only, whatever the app code.
     */
    public F.Either<Boolean, Error> sendExaminePro(ChanInfo chanInfo, String password, SystemUserInfo subjectUser) {
        EntityInfo entityInfo = Ebean.find(EntityInfo.class, chanInfo.getOrgId());
        if (null == entityInfo) {
            return F.Either.Right(FailCoding.SEND_EMAIL_CHAN_NOT_FOUND);
        }
        BankOrg bankOrg = Ebean.find(BankOrg.class).where().eq("orgNo", chanInfo.getBankCode()).setMaxRows(1).findUnique();
        if (null == bankOrg) {
            return F.Either.Right(FailCoding.SEND_EMAIL_BANK_NOT_FOUND);
        }
        PlatDomain platDomain = (PlatDomain) Ebean.find(PlatDomain.class).where().eq("appId", entityInfo.getAppCode()).setMaxRows(1).findUnique();
        if (null == platDomain) {
            return F.Either.Right(FailCoding.SEND_EMAIL_PLAT_NOT_FOUND);
        }
        Map<String, String> params = Maps.newHashMap();
        params.put("toEmails", entityInfo.getEmail());
        params.put("chanCode", chanInfo.getChanCode());
        params.put("orgName", entityInfo.getOrgName());
        params.put("userName", subjectUser.getUserName());
        params.put("userPwd", password);
        params.put("platUrl", platDomain.getHosts());
        // The channel's code and signKey are included so the email carries the channel's access
        // details.
        params.put("signKey", chanInfo.getSignkey());
        params.put("bankName", bankOrg.getName());
        params.put("msgTemplateIndex", MsgTemplate.CHANNEL_PRO_SERVICE_TEMPLATE.getIndex() + "");
        F.Either<Boolean, Error> sendEmail = sendEmailService.sendEmail(params);
        //短息推送
        String templateid = ConfigManager.getStr("sms.templateid");
        SendMsgForm sendMsgForm = new SendMsgForm();
        sendMsgForm.setTemplateid(templateid);
        sendMsgForm.setMobiles("[\"" + entityInfo.getPhone() + "\"]");
        sendMsgForm.setParams("[\"" + bankOrg.getName() + "\",\"" + subjectUser.getUserName() + "\",\"" + password + "\"]");
        F.Either<Boolean, Error> sendMsg = sendMsgService.msgTemplatePush(sendMsgForm);
        // Same outcome mapping as in sendExamineOrg.
        if (sendMsg.right.isDefined() && sendEmail.left.isDefined()) {
            return F.Either.Right(FailCoding.SEND_EMAIL_SUCCESS_AND_MSG_FAIL);
        }
        if (sendMsg.left.isDefined() && sendEmail.right.isDefined()) {
            return F.Either.Right(FailCoding.SEND_EMAIL_FAIL_AND_MSG_SUCCESS);
        }
        if (sendMsg.right.isDefined() && sendEmail.right.isDefined()) {
            return F.Either.Right(FailCoding.SEND_EMAIL_FAIL_AND_MSG_FAIL);
        }
        return F.Either.Left(true);
    }

    /**
     * 通道开通 异步
     * @param chanInfo
     * @param password
     * @param subjectUser
     */
    @Async
    public void sendExamineProAsync(ChanInfo chanInfo, String password, SystemUserInfo subjectUser) {
        // The outcome of sendExaminePro is dropped, so failures are not reported to the caller.
        sendExaminePro(chanInfo, password, subjectUser);
    }

}
