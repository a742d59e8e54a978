/*
 * Tests the /sysconfig routes for SystemGlobalConfig rows: adding, listing, updating, keyCode
 * uniqueness and validation. It also checks /sysconfig/finds, which is posted without a session
 * and maps each keyCode to its value. A json-typed value comes back parsed into an object.
 * Logged-in calls share one lazily fetched admin session, and each test uses a nanoTime-based key
 * that it deletes at the end.
 */
package com.talvofen.action.sys.platforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.systems.SystemGlobalConfig;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** 系统参数配置 /sysconfig/* */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class SysConfigActionTest {

  @Autowired MockMvc mvc;

  MockHttpSession session;

  ResultActions call(String route, String json) throws Exception {
    if (session == null) {
      session = LoginSupport.admin(mvc);
    }
    return mvc.perform(LoginSupport.postJson(session, route, json));
  }

  /**
   * value is inserted unescaped, so a JSON value must arrive already escaped. domainId selects the
   * domain the row belongs to, with 0 used for the global rows.
   */
  static String config(Integer id, String key, String type, String value, int domainId) {
    return "{" + (id == null ? "" : "\"id\":" + id + ",") + "\"keyCode\":\"" + key + "\",\"confName\":\"j4c\","
        + "\"moduleCode\":\"j4c\",\"confType\":\"" + type + "\",\"value\":\"" + value + "\",\"isShow\":1,\"domainId\":" + domainId + "}";
  }

  @Test
  void configIsAddedEditedAndShown() throws Exception {
    String key = "J4C" + System.nanoTime();
    call("/sysconfig/add", config(null, key, "text", "v1", 0)).andExpect(jsonPath("$.data.value").value("v1"));
    // The Java literal sends the JSON string {"n":1} as the value of a json-typed key named
    // key+"J".
    call("/sysconfig/add", config(null, key + "J", "json", "{\\\"n\\\":1}", 0)).andExpect(jsonPath("$.code").value(200));
    SystemGlobalConfig saved = Ebean.find(SystemGlobalConfig.class).where().eq("keyCode", key).findUnique();
    // The filter on key also matches key+"J", so totalRows is 2.
    call("/sysconfig/pagingquery", "{\"keyCode\":\"" + key + "\"}").andExpect(jsonPath("$.data.totalRows").value(2));
    call("/sysconfig/findlist", "{\"keyCode\":\"" + key + "J\"}").andExpect(jsonPath("$.data[0].confType").value("json"));
    call("/sysconfig/findbyid", "{\"id\":" + saved.getId() + "}").andExpect(jsonPath("$.data.keyCode").value(key));

    // Updating a row while keeping its own key is allowed.
    call("/sysconfig/update", config(saved.getId(), key, "text", "v2", 0)).andExpect(jsonPath("$.data.value").value("v2"));
    assertEquals("v2", Ebean.find(SystemGlobalConfig.class, saved.getId()).getValue());
    // Moving the row onto the other row's key is rejected as an existing keyCode.
    call("/sysconfig/update", config(saved.getId(), key + "J", "text", "v3", 0))
        .andExpect(jsonPath("$.code").value(FailCoding.SYS_SYSCONFIG_KEYCODE_EXIST.code));
    // Without value the add fails with 400, and data.value carries the message for that field.
    call("/sysconfig/add", "{\"keyCode\":\"" + key + "X\",\"confName\":\"j4c\",\"moduleCode\":\"j4c\",\"confType\":\"text\",\"isShow\":1}")
        .andExpect(jsonPath("$.code").value(400)).andExpect(jsonPath("$.data.value").exists());

    // The text key shows its updated value v2, and the json key is parsed so that its n field
    // reads as the number 1.
    mvc.perform(MockMvcRequestBuilders.post("/sysconfig/finds")).andExpect(jsonPath("$.data." + key).value("v2"))
        .andExpect(jsonPath("$.data." + key + "J.n").value(1));
    // startsWith removes both key and key+"J".
    Ebean.find(SystemGlobalConfig.class).where().startsWith("keyCode", key).delete();
  }

  @Test
  void sameKeyInAnotherDomainKeepsFindsWorking() throws Exception {
    String key = "J4C" + System.nanoTime();
    call("/sysconfig/add", config(null, key, "text", "global", 0)).andExpect(jsonPath("$.code").value(200));
    // Within domain 0 the key can exist only once.
    call("/sysconfig/add", config(null, key, "text", "again", 0))
        .andExpect(jsonPath("$.code").value(FailCoding.SYS_SYSCONFIG_KEYCODE_EXIST.code));
    // The finally block removes every row with the key, including the domain 7 copy, even when an
    // assert fails.
    try {
      // 同一键可在另一个域中再配一次；对外回显仍须可用（取先配的那条）
      call("/sysconfig/add", config(null, key, "text", "domain", 7)).andExpect(jsonPath("$.code").value(200));
      // With two rows sharing the key, finds must still answer 200 and report the domain 0 value
      // "global".
      mvc.perform(MockMvcRequestBuilders.post("/sysconfig/finds")).andExpect(jsonPath("$.code").value(200))
          .andExpect(jsonPath("$.data." + key).value("global"));
    } finally {
      Ebean.find(SystemGlobalConfig.class).where().eq("keyCode", key).delete();
    }
  }
}
