/*
 * Payout cash pool sync job whose execute step, as written, only writes a debug line carrying the
 * job name. It reads nothing from the task detail and makes no remote call.
 */
package com.talvofen.service.task.job;

import com.talvofen.service.task.JobExecution;
import com.talvofen.service.task.TaskDetail;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 同步代付资金池
 */
public class SyncCashpoolJob  implements JobExecution<TaskDetail>{
    Logger logger = LoggerFactory.getLogger(SyncCashpoolJob.class);
    private String getName() {
        return "同步代付资金池";
    }

    
    @Override
    public void excute(TaskDetail taskDetail) throws Exception {
        logger.debug("{} start,开始处理 {}", getName());
    }
}
