/*
 * Spring factory bean that supplies a JavaMailSenderImpl, the type SendEmailService autowires as
 * JavaMailSender. The sender is configured with host, user and password from ConfigManager's
 * smtp.* keys and uses UTF-8 as its default encoding.
 */
package com.talvofen.service.decor;

import com.talvofen.core.config.ConfigManager;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.stereotype.Component;

@Component
public class MailSender implements FactoryBean<JavaMailSenderImpl> {

    @Override
    public JavaMailSenderImpl getObject() throws Exception {
        JavaMailSenderImpl javaMailSender = new JavaMailSenderImpl();
        javaMailSender.setHost(ConfigManager.getStr("smtp.host"));
        javaMailSender.setUsername(ConfigManager.getStr("smtp.user"));
        javaMailSender.setPassword(ConfigManager.getStr("smtp.password"));
        javaMailSender.setDefaultEncoding("UTF-8");
        return javaMailSender;
    }

    @Override
    public Class<?> getObjectType() {
        return JavaMailSenderImpl.class;
    }

    @Override
    public boolean isSingleton() {
        // Returning false makes Spring call getObject for each injection or lookup, so every
        // consumer gets its own sender built from the configuration values current at that moment.
        return false;
    }
}
