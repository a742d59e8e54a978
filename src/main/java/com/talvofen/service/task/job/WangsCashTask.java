/*
 * Settlement job that merges the task's own parameters with yesterday's date. It reads the JSON
 * params from the TaskDetail, converts them to a map, sets cashDay to yesterday in yyyy-MM-dd
 * form, and posts the map to /cashreq/wscash on the http.recon.url host.
 */
package com.talvofen.service.task.job;

import com.airb.http.core.Http;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.commons.CUtil;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.service.task.JobExecution;
import com.talvofen.service.task.TaskDetail;
import com.talvofen.supports.lib.Json;

import java.util.Map;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WangsCashTask implements JobExecution<TaskDetail> {
    private static Logger logger = LoggerFactory.getLogger(WangsCashTask.class);
    private FastDateFormat dateformat=FastDateFormat.getInstance("yyyy-MM-dd");

    private String getName() {
        return "网商结算";
    }

    @Override
    public  void excute(TaskDetail taskDetail) throws Exception {
        JsonNode json=taskDetail.getParams();
        String date=dateformat.format(DateUtils.addDays(CUtil.dateNow(),-1));
        logger.debug("{}start,日期{}", getName(), date);
        // The raw Map cast lets the converted JSON object be used as a string-keyed map of
        // strings.
        Map<String,String> params=(Map) Json.fromJson(json, Map.class);
        // put replaces any cashDay already in the task params, so the computed day always wins
        // over a configured value.
        params.put("cashDay",date);
        Http.custom().url(ConfigManager.getStr("http.recon.url")).build().post("/cashreq/wscash", Json.toJson(params), Void.class);
        logger.debug("{}end", getName());
       
    }
}
