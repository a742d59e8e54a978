/*
 * Notifies an organisation of a newly created account, first by email through SendEmailService,
 * passing the org name, user name, plain password, domain id and the BANKORG_CREATE_EMAIL_TEMPLATE
 * index. It then sends an SMS through SendMsgService using the template id from the config key
 * sms.templateid.
 */
package com.talvofen.service.sys.platforms;

import com.google.common.collect.Maps;
import com.talvofen.commons.enumerated.MsgTemplate;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.form.decor.SendMsgForm;
import com.talvofen.service.decor.SendEmailService;
import com.talvofen.service.decor.SendMsgService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class OrgSendMsgAndEmailService {

    private Logger logger = LoggerFactory.getLogger(OrgSendMsgAndEmailService.class);

    @Autowired
    SendEmailService sendEmailService;

    @Autowired
    private SendMsgService sendMsgService;

    @Async
    public void sendExamineMsg(EntityInfo org1, SystemUserInfo user, String password, Integer domainId) {
        Map<String, String> params = Maps.newHashMap();
        params.put("toEmails", org1.getEmail());
        params.put("orgName", org1.getOrgName());
        params.put("userName", user.getUserName());
        params.put("userPwd", password);
        params.put("domainId", domainId + "");
        params.put("msgTemplateIndex", MsgTemplate.BANKORG_CREATE_EMAIL_TEMPLATE.getIndex() + "");
        // This copy of the address is used only in the log lines. It stays empty when the org has
        // none.
        String email = "";
        if (null != org1.getEmail() && !"".equals(org1.getEmail())) {
            email = org1.getEmail();
        }
        logger.info("OrgSendMsgAndEmailService 开始发送邮件toEmails=" + email);
        try {
            sendEmailService.sendEmail(params);
            // 发送短信
            String templateid = ConfigManager.getStr("sms.templateid");
            SendMsgForm sendMsgForm = new SendMsgForm();
            sendMsgForm.setTemplateid(templateid);
            // Mobiles and params are built by concatenation as array-shaped strings, with the user
            // name and plain password as the two template values.
            sendMsgForm.setMobiles("[\"" + org1.getPhone() + "\"]");
            sendMsgForm.setParams("[\"" + user.getUserName() + "\",\"" + password + "\"]");
            sendMsgService.msgTemplatePush(sendMsgForm);
        } catch (Exception e) {
            logger.error("OrgSendMsgAndEmailService邮件发送失败toEmails=" + email, e);
            e.printStackTrace();
        }
    }
}
