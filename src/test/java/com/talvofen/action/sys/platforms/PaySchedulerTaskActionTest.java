/*
 * Covers the scheduled task routes, where the caller supplies the task id. One task goes through
 * save, a second save with a new cron, paging, being switched on, listing, fetching and deletion.
 * All calls share one admin session that call() opens lazily. The id doubles as the group name, so
 * the group queries find only this task.
 */
package com.talvofen.action.sys.platforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.systems.SchedulerTask;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/** 定时任务配置 /payschedulertask/*：新任务的 id 由调用方给出 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PaySchedulerTaskActionTest {

  @Autowired MockMvc mvc;

  MockHttpSession session;

  /**
   * Logs in on first use and reuses that session for the rest of the test.
   */
  ResultActions call(String route, String json) throws Exception {
    if (session == null) {
      session = LoginSupport.admin(mvc);
    }
    return mvc.perform(LoginSupport.postJson(session, route, json));
  }

  /**
   * A null id leaves the id field out of the JSON; targetClass is just a string here, and save
   * accepts it.
   */
  static String task(String id, String group, String cron) {
    return "{" + (id == null ? "" : "\"id\":\"" + id + "\",") + "\"taskName\":\"j4cTask\",\"groupName\":\"" + group
        + "\",\"cronExp\":\"" + cron + "\",\"targetClass\":\"com.talvofen.NoSuchJob\",\"cronDesc\":\"j4c\",\"useState\":1}";
  }

  @Test
  void taskIsSavedUnderItsIdEditedSwitchedAndDeleted() throws Exception {
    String id = "j4c" + System.nanoTime();
    // Although the body sends useState 1, the saved task comes back with 0.
    call("/payschedulertask/save", task(id, id, "0 0 1 * * ?")).andExpect(jsonPath("$.data.id").value(id))
        .andExpect(jsonPath("$.data.useState").value(0));
    // Without an id the request fails validation with 400, and the message sits under data.id.
    call("/payschedulertask/save", task(null, id, "0 0 1 * * ?")).andExpect(jsonPath("$.code").value(400))
        .andExpect(jsonPath("$.data.id").value("不能为空"));
    // Saving the same id again updates the row: the cron changes and useState stays 0.
    call("/payschedulertask/save", task(id, id, "0 30 2 * * ?")).andExpect(jsonPath("$.code").value(200));
    SchedulerTask saved = Ebean.find(SchedulerTask.class, id);
    assertEquals("0 30 2 * * ?", saved.getCronExp());
    assertEquals(Integer.valueOf(0), saved.getUseState());
    call("/payschedulertask/pagingquery", "{\"groupName\":\"" + id + "\"}").andExpect(jsonPath("$.data.totalRows").value(1));

    // updatestatus is what sets useState to 1; an unknown id gives SYS_PAYTASK_NOT_EXIST.
    call("/payschedulertask/updatestatus", "{\"id\":\"" + id + "\",\"useState\":1}").andExpect(jsonPath("$.data.useState").value(1));
    assertEquals(Integer.valueOf(1), Ebean.find(SchedulerTask.class, id).getUseState());
    call("/payschedulertask/updatestatus", "{\"id\":\"" + id + "x\",\"useState\":1}")
        .andExpect(jsonPath("$.code").value(FailCoding.SYS_PAYTASK_NOT_EXIST.code));
    call("/payschedulertask/findlist", "{\"groupName\":\"" + id + "\"}").andExpect(jsonPath("$.data[0].id").value(id));
    call("/payschedulertask/findbyid", "{\"id\":\"" + id + "\"}").andExpect(jsonPath("$.data.cronExp").value("0 30 2 * * ?"));

    // After delete the row is gone, and a second delete gives the not-found code.
    call("/payschedulertask/del", "{\"id\":\"" + id + "\"}").andExpect(jsonPath("$.data").value(true));
    assertNull(Ebean.find(SchedulerTask.class, id));
    call("/payschedulertask/del", "{\"id\":\"" + id + "\"}").andExpect(jsonPath("$.code").value(FailCoding.SYS_PAYTASK_NOT_EXIST.code));
  }
}
