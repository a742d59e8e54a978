/*
 * Daily job that asks the reconciliation service at http.recon.url to build the statement for
 * yesterday. It posts a single billTime field to /cashreq/bill/save and asks for a JsonNode reply,
 * which is not read.
 */
package com.talvofen.service.task.job;

import com.airb.http.core.Http;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.commons.CUtil;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.service.task.JobExecution;
import com.talvofen.service.task.TaskDetail;
import com.talvofen.supports.lib.Json;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateBillJob implements JobExecution<TaskDetail> {
    /**
     * This logger is an instance field rather than static.
     */
    Logger logger = LoggerFactory.getLogger(CreateBillJob.class);
    private FastDateFormat dateformat=FastDateFormat.getInstance("yyyy-MM-dd");

    private String getName() {
        return "生成对账单";
    }

    @Override
    public  void excute(TaskDetail taskDetail) throws Exception {
        // Yesterday as a Date. The debug line prints the Date's own toString, while the request
        // gets CUtil.dateOnly of the same value.
        Date date=DateUtils.addDays(CUtil.dateNow(),-1);
        logger.debug("{} 开始处理，日期 {}", getName(), date);
        Map<String, String> params = new HashMap<String, String>(1);
        // One-entry map, sized 1, holding the billing day as its only field.
        params.put("billTime", CUtil.dateOnly(date));
        Http.custom().url(ConfigManager.getStr("http.recon.url")).build().post("/cashreq/bill/save", Json.toJson(params), JsonNode.class);
        logger.debug("{} 处理完成", getName());

    }

}
