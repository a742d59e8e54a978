/*
 * Covers the platform domain routes on one admin session opened lazily by call(). The first test
 * saves a domain, finds it, enables it, moves it to a new host and deletes it. The second checks
 * that a bank and app pair and a host are each unique, and that bankNo is required. Each test keys
 * its hosts and bankNo with System.nanoTime and removes its rows at the end.
 */
package com.talvofen.action.sys.platforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.systems.PlatDomain;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/** 平台域名 /platdomain/* */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PlatDomainActionTest {

  @Autowired MockMvc mvc;

  MockHttpSession session;

  /**
   * Logs in on first use; JUnit creates a new instance per test method, so each test has its own
   * session.
   */
  ResultActions call(String route, String json) throws Exception {
    if (session == null) {
      session = LoginSupport.admin(mvc);
    }
    return mvc.perform(LoginSupport.postJson(session, route, json));
  }

  /**
   * appId is always bank_cloud, so two domains with the same bankNo clash on the bank and app
   * pair.
   */
  static String domain(String host, String bankNo, String name) {
    return "{\"name\":\"" + name + "\",\"hosts\":\"" + host + "\",\"bankNo\":\"" + bankNo
        + "\",\"appId\":\"bank_cloud\",\"descript\":\"j4c\"}";
  }

  @Test
  void domainIsSavedEnabledMovedAndDeleted() throws Exception {
    String key = "j4c" + System.nanoTime();
    // A new domain is stored disabled, with creator set to "管理员".
    call("/platdomain/save", domain(key + ".test", key, "j4c站点")).andExpect(jsonPath("$.code").value(200))
        .andExpect(jsonPath("$.data.creator").value("管理员")).andExpect(jsonPath("$.data.isEnabled").value(false));
    PlatDomain saved = Ebean.find(PlatDomain.class).where().eq("hosts", key + ".test").findUnique();
    // totalRows is compared as the string "1".
    call("/platdomain/pagingquery", "{\"bankNo\":\"" + key + "\"}").andExpect(jsonPath("$.data.totalRows").value("1"))
        .andExpect(jsonPath("$.data.innerData[0].hosts").value(key + ".test"));

    // The domain is enabled by id; updatemainhost then moves its host to key.main, keeps isEnabled
    // true and records "管理员" as modifyBy.
    call("/platdomain/updatestatus", "{\"id\":" + saved.getId() + ",\"isEnabled\":true}")
        .andExpect(jsonPath("$.data.isEnabled").value(true));
    call("/platdomain/updatemainhost", "{\"id\":" + saved.getId() + ",\"name\":\"j4c站点\",\"hosts\":\"" + key
        + ".main\",\"bankNo\":\"" + key + "\",\"appId\":\"bank_cloud\",\"descript\":\"j4c\",\"isEnabled\":true}")
        .andExpect(jsonPath("$.code").value(200));
    PlatDomain moved = Ebean.find(PlatDomain.class, saved.getId());
    assertEquals(key + ".main", moved.getHosts());
    assertEquals(Boolean.TRUE, moved.getIsEnabled());
    assertEquals("管理员", moved.getModifyBy());
    call("/platdomain/findlist", "{\"bankNo\":\"" + key + "\"}").andExpect(jsonPath("$.data[0].id").value(saved.getId()));
    call("/platdomain/findbyid", "{\"id\":" + saved.getId() + "}").andExpect(jsonPath("$.data.hosts").value(key + ".main"));

    // del removes the row, so the later find returns null.
    call("/platdomain/del", "{\"id\":" + saved.getId() + "}").andExpect(jsonPath("$.data").value(true));
    assertNull(Ebean.find(PlatDomain.class, saved.getId()));
  }

  @Test
  void bankAppAndHostAreUniqueAndFieldsRequired() throws Exception {
    String key = "j4c" + System.nanoTime();
    call("/platdomain/save", domain(key + ".a", key, "A")).andExpect(jsonPath("$.code").value(200));
    // A second host for the same bankNo and app is refused with SYS_PLATDOMAIN_EXIST.
    call("/platdomain/save", domain(key + ".b", key, "B"))
        .andExpect(jsonPath("$.code").value(FailCoding.SYS_PLATDOMAIN_EXIST.code));
    // Reusing host key.a under another bankNo is refused with SYS_PLATDOMAIN_MAINHOST_EXIST.
    call("/platdomain/save", domain(key + ".a", key + "x", "C"))
        .andExpect(jsonPath("$.code").value(FailCoding.SYS_PLATDOMAIN_MAINHOST_EXIST.code));
    // Without bankNo, validation answers 400 with a message under data.bankNo.
    call("/platdomain/save", "{\"name\":\"D\",\"hosts\":\"" + key + ".d\",\"appId\":\"bank_cloud\",\"descript\":\"d\"}")
        .andExpect(jsonPath("$.code").value(400)).andExpect(jsonPath("$.data.bankNo").exists());
    // Only the first save stored a row, and the bulk delete by host prefix removes it.
    assertEquals(1, Ebean.find(PlatDomain.class).where().startsWith("hosts", key).findCount());
    Ebean.find(PlatDomain.class).where().startsWith("hosts", key).delete();
  }
}
