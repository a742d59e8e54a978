/*
 * Runs one stored task by loading its target class reflectively and invoking it as a JobExecution,
 * recording start and end time and run state on the task row around the call. Quartz enters
 * through execute, which finds the task in the scheduler context under the key TaskService stored.
 * TaskService also calls excuteTask directly for on-demand runs. Failures are logged and turned
 * into error codes rather than thrown.
 */
package com.talvofen.service.task;

import com.talvofen.commons.FailCoding;
import com.talvofen.domain.systems.SchedulerTask;
import com.talvofen.supports.lib.F;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerContext;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quartz will not run two instances of the same job identity at once, so a long run delays the
 * next firing of that task instead of overlapping it.
 */
@DisallowConcurrentExecution
public class TaskJob implements Job {

  public static final Logger LOGGER = LoggerFactory.getLogger(TaskService.class);

  private JobExecution<TaskDetail> taskJob;

  private TaskDetail detail;

  public void execute(JobExecutionContext context) throws JobExecutionException {
    String key = TaskService.getJobKey(context.getJobDetail());
    try {
      SchedulerContext scheCtx = context.getScheduler().getContext();
      SchedulerTask task = (SchedulerTask) scheCtx.get(key);
      excuteTask(task);
    } catch (SchedulerException e) {
      LOGGER.error("执行定时任务错误key:" + key, e);
    }

  }

  public F.Either<Boolean, com.talvofen.supports.lib.Error> excuteTask(SchedulerTask task) {
    String targetClass = task.getTargetClass();
    targetClass = StringUtils.trim(targetClass);
    if (StringUtils.isBlank(targetClass)) {
      LOGGER.warn(String.format("定时任务:%s执行异常，目标类为空", task.getId()));
      return F.Either.Right(FailCoding.TASK_EXC_TARGET_EMPTY);
    }

    try {
      // the target class is instantiated only once per TaskJob and then reused
      if (null == taskJob || null == detail) {
        @SuppressWarnings("unchecked")
        Class<JobExecution<TaskDetail>> jobc =
            (Class<JobExecution<TaskDetail>>) Class.forName(targetClass);
        // The unchecked cast above is not checked at run time; this raw cast is, so a class that
        // does not implement JobExecution raises the ClassCastException handled below.
        taskJob = (JobExecution) jobc.newInstance();
        detail = new SimpleTaskDetail(task);
      }
      excute(task);
      return F.Either.Left(true);

    } catch (ClassNotFoundException e) {
      LOGGER.warn(String.format("定时任务:%s执行异常，目标类%s为空，未加载到classpath", task.getId(), targetClass), e);
      return F.Either.Right(FailCoding.TASK_EXC_TARGET_NCP);
    } catch (ClassCastException e) {
      LOGGER.warn(String.format("定时任务:%s执行异常，目标类%s无法转换为JobExecution", task.getId(), targetClass), e);
      return F.Either.Right(FailCoding.TASK_EXC_TARGET_CNV);
    } catch (InstantiationException e) {
      LOGGER.warn(String.format("定时任务:%s执行异常，目标类%s实例化异常", task.getId(), targetClass), e);
      return F.Either.Right(FailCoding.TASK_EXC_TARGET_CNINS);

    } catch (IllegalAccessException e) {
      LOGGER.warn(String.format("定时任务:%s执行异常，目标类%s无法访问", task.getId(), targetClass), e);
      return F.Either.Right(FailCoding.TASK_EXC_TARGET_CNACS);
    } catch (Exception e) {
      LOGGER.warn(String.format("定时任务:%s执行异常，目标类%s", task.getId(), targetClass), e);
      return F.Either.Right(FailCoding.TASK_EXC_TARGET_ERROR);
    }
  }

  public void excute(SchedulerTask task) throws Exception {
    Throwable e = null;
    try {
      onBegin(task);
      taskJob.excute(detail);
    } catch (Exception exec) {
      e = exec;
      // The exception is kept only so onAfter can mark the run as failed, then rethrown for
      // excuteTask to map to an error code.
      throw exec;
    } finally {
      onAfter(task, e);
    }
  }

  public void onBegin(SchedulerTask task) {
    try {
      task.setLastBeginTime(new Date());
      // 1: running
      task.setRunState(1);
      task.update();
    } catch (Exception e) {
      LOGGER.error("开始执行定时任务，修改定时任务状态错误", e);
    }
  }

  public void onAfter(SchedulerTask task, Throwable e) {
    try {
      task.setLastEndTime(new Date());
      // 2: finished with an exception, 0: finished normally
      if (e != null) {
        task.setRunState(2);
      } else {
        task.setRunState(0);
      }
      task.update();
    } catch (Exception ex) {
      LOGGER.error("结束执行定时任务，修改定时任务状态错误", ex);
    }
  }
}
