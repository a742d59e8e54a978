/*
 * Covers the IP whitelist policy routes: add, page, update, detail and delete. Every request goes
 * out on one admin session that call() opens on first use. Policies are keyed by a policyNo built
 * from System.nanoTime, and the test removes what is left at the end.
 */
package com.talvofen.action.sys.platforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.systems.IpTables;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/** IP 白名单策略 /paymentiptable/* */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PayIpTablesActionTest {

  @Autowired MockMvc mvc;

  /**
   * Null until the first call(); JUnit makes a new instance for each test method, so each test
   * logs in once.
   */
  MockHttpSession session;

  ResultActions call(String route, String json) throws Exception {
    if (session == null) {
      session = LoginSupport.admin(mvc);
    }
    return mvc.perform(LoginSupport.postJson(session, route, json));
  }

  /**
   * Builds the body by plain concatenation, so no value may contain a quote.
   */
  static String policy(String no, String name, String ips) {
    return "{\"policyNo\":\"" + no + "\",\"policyName\":\"" + name + "\",\"ips\":\"" + ips + "\"}";
  }

  IpTables row(String no) {
    return Ebean.find(IpTables.class).where().eq("policyNo", no).findUnique();
  }

  @Test
  void policyIsAddedFoundChangedAndDeleted() throws Exception {
    String no = "j4c" + System.nanoTime();
    call("/paymentiptable/add", policy(no + "a", no + "策略A", "10.0.0.1")).andExpect(jsonPath("$.code").value(200));
    call("/paymentiptable/add", policy(no + "b", no + "策略B", "10.0.0.2")).andExpect(jsonPath("$.code").value(200));
    // Adding an existing policyNo again is rejected with the PAYMENT_IPTABLES_NOTFOUND code.
    call("/paymentiptable/add", policy(no + "a", "dup", "10.0.0.9"))
        .andExpect(jsonPath("$.code").value(FailCoding.PAYMENT_IPTABLES_NOTFOUND.code));
    // A body without ips is still answered with an ips field in data.
    call("/paymentiptable/add", "{\"policyNo\":\"" + no + "c\",\"policyName\":\"c\"}").andExpect(jsonPath("$.data.ips").exists());

    // The page route reads form parameters, not JSON; with size 1 it reports both matching
    // policies in totalRows but a page size of 1.
    mvc.perform(post("/paymentiptable/page").session(session).param("policyName", no).param("size", "1"))
        .andExpect(jsonPath("$.data.totalRows").value(2)).andExpect(jsonPath("$.data.pageSize").value(1));
    call("/paymentiptable/update", policy(no + "b", "改名", "10.0.0.2,10.0.0.3")).andExpect(jsonPath("$.code").value(200));
    assertEquals("10.0.0.2,10.0.0.3", row(no + "b").getIps());
    call("/paymentiptable/detail", "{\"policyNo\":\"" + no + "b\"}").andExpect(jsonPath("$.data.policyName").value("改名"));

    // Delete takes the policyNo in the id field, and deleting it a second time fails.
    call("/paymentiptable/delete", "{\"id\":\"" + no + "a\"}").andExpect(jsonPath("$.data").value(true));
    call("/paymentiptable/delete", "{\"id\":\"" + no + "a\"}")
        .andExpect(jsonPath("$.code").value(FailCoding.PAYMENT_IPTABLES_NOTFOUND.code));
    // One row under the prefix is left, and the next line removes it directly.
    assertEquals(1, Ebean.find(IpTables.class).where().startsWith("policyNo", no).findCount());
    row(no + "b").delete();
  }
}
