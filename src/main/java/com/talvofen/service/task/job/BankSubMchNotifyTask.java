/*
 * Scheduled job that asks the service at http.service.url to run its sub-merchant filing status
 * notification. It posts an empty JSON object from Json.newObject() to /bank/subMch/notifytask,
 * sends no date or task parameter, and leaves the response unread.
 */
package com.talvofen.service.task.job;

import com.airb.http.core.Http;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.service.task.JobExecution;
import com.talvofen.service.task.TaskDetail;
import com.talvofen.supports.lib.Json;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BankSubMchNotifyTask implements JobExecution<TaskDetail> {
    private static Logger logger = LoggerFactory.getLogger(BankSubMchNotifyTask.class);
    @Override
    public void excute(TaskDetail taskDetail) throws Exception {
        logger.info("子商户开始向星桥报备状态通知");
        Http.custom().url(ConfigManager.getStr("http.service.url")).build().post("/bank/subMch/notifytask", Json.newObject(), Void.class);
    }
}
