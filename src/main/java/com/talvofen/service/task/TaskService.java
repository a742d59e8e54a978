/*
 * Owns the single Quartz scheduler: start builds it from StdSchedulerFactory, registers one cron
 * job per stored task whose target class loads, and keeps it in a field until stop shuts it down.
 * Each task is put into the scheduler context under its job key so TaskJob can find it when the
 * trigger fires. excuteTask runs a task at once on the caller's thread, outside the scheduler.
 */
package com.talvofen.service.task;

import com.avaje.ebean.Ebean;
import com.talvofen.commons.FailCoding;
import com.talvofen.domain.systems.SchedulerTask;
import com.talvofen.supports.lib.F;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("task.TaskService")
public class TaskService {

  public static final String TASK_JOB_KEY = "PAY_TASK_JOB_";

  public static final Logger LOGGER = LoggerFactory.getLogger(TaskService.class);

  private Scheduler scheduler;

  public List<SchedulerTask> findAllTasks() {
    return Ebean.find(SchedulerTask.class).findList();
  }

  public SchedulerTask findTaskById(String taskId) {

    return Ebean.find(SchedulerTask.class).where().eq("id", taskId).findUnique();
  }

  public static String getJobKey(JobDetail job) {
    // Quartz renders a job key as group.name, so a task named report in group daily yields
    // PAY_TASK_JOB_daily.report.
    return TASK_JOB_KEY + job.getKey().toString();
  }

  public F.Either<Scheduler, com.talvofen.supports.lib.Error> start() {
    // A second start returns the running scheduler without reloading tasks, so tasks added later
    // are picked up only after stop and start.
    if (scheduler != null) {
      return F.Either.Left(scheduler);
    }
    SchedulerFactory factory = new StdSchedulerFactory();
    try {
      Scheduler sche = factory.getScheduler();
      List<SchedulerTask> allTask = findAllTasks();

      for (SchedulerTask task : allTask) {
        intJobs(task, sche);
      }

      sche.start();
      scheduler = sche;
      return F.Either.Left(sche);
    } catch (Exception e) {
      LOGGER.error("开始定时任务失败", e);
      return F.Either.Right(FailCoding.TASK_ADD_ERROR);
    }
  }

  public F.Either<Boolean, com.talvofen.supports.lib.Error> stop() {
    if (null != scheduler) {
      try {
        scheduler.shutdown();
        scheduler = null;
        return F.Either.Left(true);
      } catch (SchedulerException e) {
        LOGGER.error("停止定时任务失败", e);
        return F.Either.Right(FailCoding.TASK_STOP_ERROR);
      }
    }
    // Stopping when nothing is running is reported with the same error code as a failed shutdown.
    return F.Either.Right(FailCoding.TASK_STOP_ERROR);
  }

  private void intJobs(SchedulerTask task, Scheduler sche) throws SchedulerException {

    String targetClass = task.getTargetClass();
    if (StringUtils.isBlank(targetClass)) {
      LOGGER.warn(String.format("定时任务目标类%s为空", task.getTaskName()));
      return;
    }
    try {
      // Tasks whose class is blank or cannot be loaded are skipped with a log entry rather than
      // failing the start.
      Class.forName(targetClass);
    } catch (ClassNotFoundException e) {
      LOGGER.error(String.format("定时任务%s的目标类%s找不到", task.getTaskName(), targetClass));
      return;
    } catch (Exception e) {
      LOGGER.error(String.format("定时任务%s目标类%s实例化失败", task.getTaskName(), targetClass));
      return;
    }
    JobDetail job = JobBuilder.newJob(TaskJob.class).withIdentity(task.getTaskName(), task.getGroupName())
        .build();

    // the job looks its task up in the scheduler context by this key
    sche.getContext().put(getJobKey(job), task);

    Trigger trigger = TriggerBuilder.newTrigger().withIdentity(task.getTaskName(), task.getGroupName())
        .withSchedule(CronScheduleBuilder.cronSchedule(task.getCronExp())).build();

    sche.scheduleJob(job, trigger);
  }

  public F.Either<Boolean, com.talvofen.supports.lib.Error> excuteTask(String taskId) {
    SchedulerTask task = findTaskById(taskId);
    if (null == task) {
      return F.Either.Right(FailCoding.TASK_EXC_TARGET_ERROR);
    }
    return new TaskJob().excuteTask(task);
  }
}
