/*
 * Seeds three login-log rows for a unique user name and checks the /systemloginlog query routes
 * against them as admin: a paged list, a filter by the platform taken from the Host header, a time
 * window, lookup by id, and two not-found cases. Rows are written directly with Ebean.
 */
package com.talvofen.action.sys.loggs;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.loggs.SystemLoginLog;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 登录日志查看：分页、按平台域名、按时间段、按 id */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class SystemLoginLogActionTest {

  @Autowired MockMvc mvc;

  /**
   * Saves a row straight through the entity's save(). The returned object then carries the
   * generated id the assertions use.
   */
  static SystemLoginLog log(String userName, int domainId, long at) {
    SystemLoginLog log = new SystemLoginLog();
    log.setUserName(userName);
    log.setDomainId(domainId);
    log.setLoginTime(new Date(at));
    log.save();
    return log;
  }

  @Test
  void logsListedByUserPlatformAndTime() throws Exception {
    // A unique name means every user-filtered query below sees only these three rows.
    String name = "j4alog" + System.nanoTime();
    long now = System.currentTimeMillis();
    // The three rows are 2 hours old, 1 hour old and current. Only the newest one has domainId
    // 999.
    SystemLoginLog first = log(name, 1, now - 7200000);
    log(name, 1, now - 3600000);
    SystemLoginLog other = log(name, 999, now);
    MockHttpSession s = LoginSupport.admin(mvc);
    String user = "{\"userName\":\"" + name + "\"";

    // size 2 caps the page at two rows while totalRows still counts all 3. The first row is
    // "other", the newest, so the list comes newest first.
    mvc.perform(LoginSupport.postJson(s, "/systemloginlog/findbypage", user + ",\"size\":2}"))
        .andExpect(jsonPath("$.data.totalRows").value(3))
        .andExpect(jsonPath("$.data.innerData.length()").value(2))
        .andExpect(jsonPath("$.data.innerData[0].id").value(other.getId()));
    // With this Host header only 2 of the 3 rows come back, namely the two with domainId 1, not
    // the 999 row.
    mvc.perform(LoginSupport.postJson(s, "/systemloginlog/findbyplatform", user + "}").header("Host", "localhost:8080"))
        .andExpect(jsonPath("$.data.totalRows").value(2));
    // The window runs from 1.5 hours ago (now-5400000) to one second past now. It holds the
    // 1-hour-old and current rows, so the count is 2, and the first one is the newest, with
    // domainId 999.
    mvc.perform(LoginSupport.postJson(s, "/systemloginlog/findbylist",
        user + ",\"loginTime\":" + (now - 5400000) + ",\"lastLoginAt\":" + (now + 1000) + "}"))
        .andExpect(jsonPath("$.data.length()").value(2))
        .andExpect(jsonPath("$.data[0].domainId").value(999));
    mvc.perform(LoginSupport.postJson(s, "/systemloginlog/findbyid", "{\"id\":" + first.getId() + "}"))
        .andExpect(jsonPath("$.data.userName").value(name));
    mvc.perform(LoginSupport.postJson(s, "/systemloginlog/findall", "{}")).andExpect(jsonPath("$.code").value(200));
    // Id -1 never exists, so the route returns the login-log not-found code.
    mvc.perform(LoginSupport.postJson(s, "/systemloginlog/findbyid", "{\"id\":-1}"))
        .andExpect(jsonPath("$.code").value(FailCoding.LOGINLOG_NOT_FOUND.code));
    // A page search that matches nothing returns DATA_NOT_EXIST instead of an empty page.
    mvc.perform(LoginSupport.postJson(s, "/systemloginlog/findbypage", "{\"userName\":\"j4anobody\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.DATA_NOT_EXIST.code));
  }
}
