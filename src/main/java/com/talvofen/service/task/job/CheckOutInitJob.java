/*
 * Daily reconciliation initialisation job that posts yesterday's date to /cash/recon/init on the
 * http.recon.url host. It then inspects the returned Either, whose right side carries an Error. A
 * reported failure is only logged, no exception is raised, and the completion line is still
 * written.
 */
package com.talvofen.service.task.job;

import com.airb.http.core.Http;
import com.talvofen.commons.CUtil;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.service.task.JobExecution;
import com.talvofen.service.task.TaskDetail;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckOutInitJob implements JobExecution<TaskDetail> {
    private static Logger logger = LoggerFactory.getLogger(CheckOutInitJob.class);
    private FastDateFormat dateformat=FastDateFormat.getInstance("yyyy-MM-dd");

    private String getName() {
        return "初始化对账";
    }

    @Override
    public  void excute(TaskDetail taskDetail) throws Exception {
        // Today's date, used only in the log lines.
        String jobDate=dateformat.format(CUtil.dateNow());
        logger.debug("{} 开始处理，日期{}", getName(),jobDate);
        Map<String,String> params=new HashMap<String,String>(1);
        // The request carries yesterday, formatted by CUtil.dateTime instead of the yyyy-MM-dd
        // formatter, so it can differ from jobDate both in form and by one day.
        params.put("date",CUtil.dateTime(DateUtils.addDays(CUtil.dateNow(),-1)));
        F.Either<Boolean, com.talvofen.supports.lib.Error> ei = Http.custom().url(ConfigManager.getStr("http.recon.url")).build().post("/cash/recon/init", Json.toJson(params), Boolean.class);
        // A defined right side means the call reported an error; the failure is only logged.
        if(ei.right.isDefined()){
            logger.error("初始化对账失败,日期{}",jobDate);
        }
        logger.debug("{}处理完成", getName());
    }
}
