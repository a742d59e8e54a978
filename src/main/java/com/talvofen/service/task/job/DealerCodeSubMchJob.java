/*
 * Daily sync job for dealer sub-merchant records. It posts today's date, trimmed by
 * DateTools.dateOnly, as the date field to /cloud/dealercodesubmch/synctask on the http.recon.url
 * host, and logs start and end lines around the call.
 */
package com.talvofen.service.task.job;

import com.airb.http.core.Http;
import com.google.common.collect.Maps;
import com.talvofen.commons.DateTools;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.service.task.JobExecution;
import com.talvofen.service.task.TaskDetail;
import com.talvofen.supports.lib.Json;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 渠道商子商户记录
 */
public class DealerCodeSubMchJob implements JobExecution<TaskDetail> {
    private static Logger logger = LoggerFactory.getLogger(DealerCodeSubMchJob.class);
    private String getName(){
        return "星桥子商户同步";
    }
    @Override
    public void excute(TaskDetail taskDetail) throws Exception {
        String date=DateTools.dateOnly(DateTools.dateNow());
        logger.debug("{}start,日期{}",getName(),date);

        Map<String,String> params=Maps.newHashMap();
        params.put("date",date);
        // Unlike the sub-merchant filing jobs, this call goes to the recon host, not
        // http.service.url; the Void reply type means no body is mapped.
        Http.custom().url(ConfigManager.getStr("http.recon.url")).build().post("/cloud/dealercodesubmch/synctask",Json.toJson(params),Void.class);
        logger.debug("{}end",getName());

        
    }
}
