/*
 * Platform reconciliation trigger that computes yesterday as a yyyy-MM-dd string. It posts that
 * string as the date field to /cash/recon/recon on the http.recon.url host, logging before and
 * after the call.
 */
package com.talvofen.service.task.job;

import com.airb.http.core.Http;
import com.talvofen.commons.CUtil;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.service.task.JobExecution;
import com.talvofen.service.task.TaskDetail;
import com.talvofen.supports.lib.Json;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 平台对账
 */
public class TriggerSettleJob implements JobExecution<TaskDetail> {
    private static Logger logger = LoggerFactory.getLogger(TriggerSettleJob.class);
    private FastDateFormat dateformat=FastDateFormat.getInstance("yyyy-MM-dd");
    private String getName() {
        return "触发对账";
    }

    @Override
    public  void excute(TaskDetail taskDetail) throws Exception {
        // addDays(now, -1) steps back one calendar day across month and year ends, so a run on the
        // first of a month sends the last day of the previous month.
        String date=dateformat.format(DateUtils.addDays(CUtil.dateNow(),-1));
        logger.debug("{}start,日期{}", getName(), date);
        Map<String,String> params=new HashMap<String,String>(1);
        params.put("date",date);
        // Unlike CheckOutInitJob, the returned result is not inspected, and the end line is logged
        // whatever the call reports.
        Http.custom().url(ConfigManager.getStr("http.recon.url")).build().post("/cash/recon/recon", Json.toJson(params), Void.class);
        logger.debug("{}end", getName());
    }

}
