/*
 * Job that starts the download of every third-party statement by posting an empty JSON object to
 * /cash/thirdbill/download/all on the http.recon.url host. The request itself names no day.
 */
package com.talvofen.service.task.job;

import com.airb.http.core.Http;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.service.task.JobExecution;
import com.talvofen.service.task.TaskDetail;
import com.talvofen.supports.lib.Json;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 第三方对账单下载
 */
public class ThirdpartyBillDownJob implements JobExecution<TaskDetail> {
    private static Logger logger = LoggerFactory.getLogger(ThirdpartyBillDownJob.class);

    private String getName() {
        return "第三方对账单下载";
    }

    @Override
    public void excute(TaskDetail taskDetail) throws Exception {
        logger.debug("{} start,开始处理......", getName());
        // excute catches nothing and declares throws Exception, so if the post throws, the end
        // line below is never logged.
        Http.custom().url(ConfigManager.getStr("http.recon.url")).build().post("/cash/thirdbill/download/all", Json.newObject(), Void.class);
        logger.debug("{} end,处理完毕......",getName());
       
    }
}
