/*
 * Renders and sends an HTML mail described by a request parameter map. sendEmail chooses a
 * template index from msgTemplateIndex and loads the subject and body templates as global config
 * entries. It splits toEmails on semicolons into recipients, renders both templates through
 * getMailText using the whole map as data, and sends a UTF-8 multipart message from the smtp.user
 * address. The result is Left(true) after sending, Right with a FailCoding error for missing
 * templates, missing recipients or failed rendering, and Left(false) in one recipient case.
 */
package com.talvofen.service.decor;

import com.talvofen.commons.FailCoding;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.commons.enumerated.MsgTemplate;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.systems.SystemGlobalConfig;
import com.talvofen.supports.lib.F;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

@Service
public class SendEmailService {

    private static Logger logger = LoggerFactory.getLogger(SendEmailService.class);

    @Autowired
    private JavaMailSender javaMailSender;

    public F.Either<Boolean, com.talvofen.supports.lib.Error> sendEmail(Map<String, String> params) {
        // StringUtils.trim keeps null as null, which is what the null check before splitting
        // relies on.
        String toEmails = StringUtils.trim(params.get("toEmails"));
        String msgTemplateIndex = params.get("msgTemplateIndex");
        // The index stays 0 when msgTemplateIndex is missing, blank or not an integer. For
        // example, "abc" prints a stack trace and falls back to template 0.
        int index = 0;
        try {
            if (StringUtils.isNotBlank(msgTemplateIndex)) {
                index = Integer.parseInt(msgTemplateIndex);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // 邮件文本内容模板
        String contentKeyCode = MsgTemplate.getTemplateNameByIndex(index);
        // 邮件主题模板
        String titleKeyCode = MsgTemplate.getMsgTitleByIndex(index);
        // 查询 文本内容模板
        SystemGlobalConfig contentSystemGlobalConfig = BaseOperation.findSysGlobalcfg(contentKeyCode, 0);
        // 查询主题内容模板
        SystemGlobalConfig titleSystemGlobalConfig = BaseOperation.findSysGlobalcfg(titleKeyCode, 0);
        // Both templates must exist; this is checked before any message object is built.
        if (contentSystemGlobalConfig == null || titleSystemGlobalConfig == null) {
            logger.info("发送邮件获取参数配置：未配置邮件模版");
            return F.Either.Right(FailCoding.EMAIL_ENTITY_NOT_FOUND);
        }
        String templateContent = contentSystemGlobalConfig.getValue();


        MimeMessage message = javaMailSender.createMimeMessage();
        try {
            // Passing true creates a multipart message, which the HTML body set below is written
            // into.
            MimeMessageHelper messageHelper = new MimeMessageHelper(message, true, "UTF-8");
            messageHelper.setFrom(ConfigManager.getStr("smtp.user"));
            // 收件人地址
            if (toEmails == null) {
                return F.Either.Right(FailCoding.EMAIL_USER_EMPTY);
            }
            String[] toEmailArray = toEmails.split(";");
            List<String> toEmailList = new ArrayList<String>();
            if (null == toEmailArray || toEmailArray.length <= 0) {
                return F.Either.Left(false);
            }
            for (String s : toEmailArray) {
                if (s != null && !s.equals("")) {
                    toEmailList.add(s);
                }
            }
            if (null == toEmailList || toEmailList.size() <= 0) {
                return F.Either.Right(FailCoding.EMAIL_USER_EMPTY);
            }
            toEmailArray = new String[toEmailList.size()];
            for (int i = 0; i < toEmailList.size(); i++) {
                toEmailArray[i] = toEmailList.get(i).trim();
            }

            messageHelper.setTo(toEmailArray);
            // 邮件主题
            if (titleSystemGlobalConfig.getValue() == null) {
                return F.Either.Right(FailCoding.EMAIL_TITEL_EMPTY);
            }
            // Subject and body are rendered against the same request map, so any request key,
            // including the defaulted domainId, is available to either template. A null from
            // getMailText means rendering failed and maps to SEND_EMAIL_ERROR.
            String subject = getMailText(params, titleSystemGlobalConfig.getValue());
            String text = getMailText(params, templateContent);
            if (subject == null || text == null) {
                return F.Either.Right(FailCoding.SEND_EMAIL_ERROR);
            }
            messageHelper.setSubject(subject);
            // true marks the body text as HTML.
            messageHelper.setText(text, true);
            messageHelper.setSentDate(new Date());
            javaMailSender.send(message);

        } catch (MessagingException e) {
            logger.error("SendEmailService邮件发送异常:", e);
            return F.Either.Right(FailCoding.SEND_EMAIL_ERROR);
        }
        return F.Either.Left(true);
    }

    /**
     * Builds a fresh FreeMarker Configuration on each call, registers templateContent under a
     * fixed name in an in-memory loader, and processes it with params as the data model. It
     * returns the rendered string, or null when loading or processing throws, for instance when
     * the template references a key absent from params.
     */
    private String getMailText(Map<String, String> params, String templateContent) {
        String htmlString = null;
        Configuration cfg = new Configuration();
        StringTemplateLoader stringLoader = new StringTemplateLoader();
        stringLoader.putTemplate("myTemplate", templateContent);
        cfg.setTemplateLoader(stringLoader);
        Template template;
        try {
            template = cfg.getTemplate("myTemplate", "utf-8");
            StringWriter writer = new StringWriter();
            template.process(params, writer);
            htmlString = writer.toString();
        } catch (IOException e) {
            logger.error("SendEmailService生成邮件内容IO异常:", e);
            e.printStackTrace();
        } catch (TemplateException e) {
            logger.error("SendEmailService生成邮件内容异常:", e);
            e.printStackTrace();
        }
        return htmlString;

    }
}
