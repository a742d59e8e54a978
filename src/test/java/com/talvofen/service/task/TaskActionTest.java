/*
 * Exercises the /task/paytask endpoints through MockMvc against the full Boot application. The
 * first test seeds scheduler_task rows through Ebean, posts execute requests, and checks both the
 * JSON code and the row the run wrote back. The second test relies on the seeded jobs having been
 * scheduled at startup, then checks that stop and start must alternate.
 */
package com.talvofen.service.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.core.Boot;
import com.talvofen.commons.FailCoding;
import com.talvofen.domain.systems.SchedulerTask;
import com.talvofen.service.task.job.ChanSettleJob;

import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/** /task/paytask/*，启动时按 scheduler_task 启动定时任务 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class TaskActionTest {

  @Autowired MockMvc mvc;

  /**
   * Updates or inserts the row by id, so repeated test runs reuse it. It resets the row each time
   * to run state 0, use state 1, a 03:00 daily cron and no last end time, so a non-null
   * lastEndTime can only come from the execute call.
   */
  static SchedulerTask task(String id, String targetClass) {
    SchedulerTask task = Ebean.find(SchedulerTask.class, id);
    if (task == null) {
      task = new SchedulerTask();
      task.setId(id);
    }
    task.setTaskName("test-" + id);
    task.setGroupName("test");
    task.setCronExp("0 0 3 * * ?");
    task.setTargetClass(targetClass);
    task.setRunState(0);
    task.setUseState(1);
    task.setLastEndTime(null);
    Ebean.save(task);
    return task;
  }

  @Test
  void excuteRunsTheTaskAndRecordsItsState() throws Exception {
    task("t1-ok", ChanSettleJob.class.getName());
    task("t1-bad", "com.talvofen.NoSuchJob");

    // A loadable job class should run, return the row to run state 0 and stamp its end time.
    mvc.perform(post("/task/paytask/excute/t1-ok")).andExpect(jsonPath("$.code").value(200));
    SchedulerTask done = Ebean.find(SchedulerTask.class, "t1-ok");
    assertEquals(Integer.valueOf(0), done.getRunState());
    assertNotNull(done.getLastEndTime());

    // A target class that cannot be loaded gives TASK_EXC_TARGET_NCP, while an id with no row
    // gives TASK_EXC_TARGET_ERROR.
    mvc.perform(post("/task/paytask/excute/t1-bad"))
        .andExpect(jsonPath("$.code").value(FailCoding.TASK_EXC_TARGET_NCP.code));
    mvc.perform(post("/task/paytask/excute/no-such-task"))
        .andExpect(jsonPath("$.code").value(FailCoding.TASK_EXC_TARGET_ERROR.code));
  }

  @Test
  void startListenerStartedTheRowsAndStopStartWork() throws Exception {
    // data.sql 中的定时任务在启动时已排入计划
    Scheduler scheduler = new StdSchedulerFactory().getScheduler();
    // The test relies on the default factory finding the scheduler that the application started at
    // boot.
    assertTrue(scheduler.isStarted());
    assertTrue(scheduler.checkExists(new JobKey("createBill", "recon")));

    mvc.perform(post("/task/paytask/stop")).andExpect(jsonPath("$.code").value(200));
    // A second stop while the scheduler is already stopped must fail, so the stop and start calls
    // keep this order.
    mvc.perform(post("/task/paytask/stop"))
        .andExpect(jsonPath("$.code").value(FailCoding.TASK_STOP_ERROR.code));
    mvc.perform(post("/task/paytask/start")).andExpect(jsonPath("$.code").value(200));
    assertTrue(new StdSchedulerFactory().getScheduler().isStarted());
  }
}
