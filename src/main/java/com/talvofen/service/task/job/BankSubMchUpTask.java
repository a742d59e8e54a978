/*
 * Scheduled job that starts the upstream sub-merchant filing run for the current day. It builds a
 * one-entry map holding today's date and posts it as JSON to /bank/subMch/uptask on the
 * http.service.url host, with a Void reply type.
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

public class BankSubMchUpTask  implements JobExecution<TaskDetail>{
    private static Logger logger = LoggerFactory.getLogger(BankSubMchUpTask.class);

    private String getName() {
        return "子商户开始报备上游";
    }
    @Override
    public void excute(TaskDetail taskDetail) throws Exception {
        // Today's date trimmed to a date-only value by DateTools.dateOnly; unlike the settlement
        // and reconciliation jobs, it does not step back a day.
        String date =DateTools.dateOnly( DateTools.dateNow());
        logger.debug("{}start,日期{}",getName(),date);
        Map<String,String> params= Maps.newHashMap();
        params.put("date",date);
        Http.custom().url(ConfigManager.getStr("http.service.url")).build().post("/bank/subMch/uptask",Json.toJson(params),Void.class);

    }
}
