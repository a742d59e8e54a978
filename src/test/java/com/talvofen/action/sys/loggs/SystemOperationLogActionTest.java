/*
 * Seeds two operation-log rows, one 2 hours old and one current, for a unique user name. It then
 * checks the /systemoperationlog paged list with and without a time window, the plain list, lookup
 * by id, findall, and a missing id. The rows are saved directly with Ebean as admin test data.
 */
package com.talvofen.action.sys.loggs;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.loggs.SystemOperationLog;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 操作日志查看（表由别处写入，这里自己插入） */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class SystemOperationLogActionTest {

  @Autowired MockMvc mvc;

  /**
   * Writes one row through the entity's save(). The returned object carries its generated id.
   */
  static SystemOperationLog log(String userName, long at) {
    SystemOperationLog log = new SystemOperationLog();
    log.setUserName(userName);
    log.setCreatedTime(new Date(at));
    log.save();
    return log;
  }

  @Test
  void logsListedByUserAndTime() throws Exception {
    String name = "j4aop" + System.nanoTime();
    long now = System.currentTimeMillis();
    // This row is 2 hours old, so it falls outside the window built below. It is only used for the
    // lookup by id.
    SystemOperationLog old = log(name, now - 7200000);
    log(name, now);
    MockHttpSession s = LoginSupport.admin(mvc);
    // The fragment ends with "}" and so closes the JSON object. Its window runs from 1 hour ago to
    // one second past now, which takes in the current row only.
    String range = ",\"createdTime\":" + (now - 3600000) + ",\"lastCreated\":" + (now + 1000) + "}";

    mvc.perform(LoginSupport.postJson(s, "/systemoperationlog/findbypage", "{\"userName\":\"" + name + "\"}"))
        .andExpect(jsonPath("$.data.totalRows").value(2));
    // The same user, now limited by the window, gives 1 row instead of 2.
    mvc.perform(LoginSupport.postJson(s, "/systemoperationlog/findbypage", "{\"userName\":\"" + name + "\"" + range))
        .andExpect(jsonPath("$.data.totalRows").value(1));
    mvc.perform(LoginSupport.postJson(s, "/systemoperationlog/findbylist", "{\"userName\":\"" + name + "\"" + range))
        .andExpect(jsonPath("$.data.length()").value(1))
        .andExpect(jsonPath("$.data[0].userName").value(name));
    // Lookup by id still finds the old row, because lookup ignores any window.
    mvc.perform(LoginSupport.postJson(s, "/systemoperationlog/findbyid", "{\"id\":" + old.getId() + "}"))
        .andExpect(jsonPath("$.data.userName").value(name));
    mvc.perform(LoginSupport.postJson(s, "/systemoperationlog/findall", "{}")).andExpect(jsonPath("$.code").value(200));
    // Id -1 never exists and gets the operation-log not-found code.
    mvc.perform(LoginSupport.postJson(s, "/systemoperationlog/findbyid", "{\"id\":-1}"))
        .andExpect(jsonPath("$.code").value(FailCoding.SYSTEM_OPERATION_LOG_NOT_FOUND.code));
  }
}
