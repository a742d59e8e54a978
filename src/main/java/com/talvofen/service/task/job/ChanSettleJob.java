/*
 * Daily channel settlement job whose execute step computes yesterday's date as a yyyy-MM-dd string
 * and writes it to the debug log together with the job name.
 */
package com.talvofen.service.task.job;

import com.talvofen.commons.CUtil;
import com.talvofen.service.task.JobExecution;
import com.talvofen.service.task.TaskDetail;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类描述：渠道日结
 */
public class ChanSettleJob implements JobExecution<TaskDetail> {
    private static Logger logger = LoggerFactory.getLogger(ChanSettleJob.class);
    /**
     * The pattern gives a zero-padded four-digit year, two-digit month and two-digit day joined by
     * hyphens.
     */
    private FastDateFormat dateformat=FastDateFormat.getInstance("yyyy-MM-dd");

    private String getName() {
        return "渠道日结";
    }

    @Override
    public  void excute(TaskDetail taskDetail) throws Exception {
        // Subtracting one day from CUtil.dateNow() names the day that has just ended, so a run
        // just after midnight logs the previous day.
        String date=dateformat.format(DateUtils.addDays(CUtil.dateNow(),-1));
        logger.debug("{}start,日期{}",getName(),date);

    }
}
