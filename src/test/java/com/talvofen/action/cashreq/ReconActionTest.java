package com.talvofen.action.cashreq;

import static com.talvofen.action.cashreq.Cashreq.TAG;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import stubs.Main;

/** Reconciliation proxy: /cashreq/recon/* forwarded over HTTP (http.recon.url: this program) to /cash/recon/* */
@SpringBootTest(classes = Boot.class, webEnvironment = WebEnvironment.DEFINED_PORT)
@AutoConfigureMockMvc
class ReconActionTest {

  @Autowired MockMvc mvc;

  MockHttpSession session;

  @BeforeAll
  static void stubs() throws Exception {
    Main.start();
  }

  /**
   * Parameters go in the query string with no body, and session must be set before the first call.
   */
  ResultActions call(String route) throws Exception {
    return mvc.perform(post(route).session(session));
  }

  @Test
  void reconRoutesRunTheReconTasks() throws Exception {
    String partner = Cashreq.wxPartner(TAG + "r");
    session = LoginSupport.admin(mvc);
    // The companion's bill for the day is downloaded first and must finish (downState 1) before
    // init runs against it.
    mvc.perform(LoginSupport.postJson(session, "/billrecord/download", "{\"companion\":\"" + partner + "\",\"date\":\"2012-04-05\"}"))
        .andExpect(jsonPath("$.data.downState").value(1));

    call("/cashreq/recon/init?date=2012-04-05").andExpect(jsonPath("$.data").value(true));
    // init names each task by the compact day, a dash and the companion.
    String taskNo = "20120405-" + partner;
    assertEquals(taskNo, Cashreq.first("select sche_no from trade_settle_sche where ally=?", partner).getString("sche_no"));
    call("/cashreq/recon/machining?taskNo=" + taskNo).andExpect(jsonPath("$.data.scheNo").value(taskNo));
    // treat_state 4 is what a finished machining leaves on the task row.
    assertEquals(4, Cashreq.first("select treat_state from trade_settle_sche where sche_no=?", taskNo).getInteger("treat_state"));
    // Machining a finished task again answers with RECON_SUCCESSED.
    call("/cashreq/recon/machining?taskNo=" + taskNo).andExpect(jsonPath("$.code").value(FailCoding.RECON_SUCCESSED.code));
    call("/cashreq/recon/recon?date=2012-04-06").andExpect(jsonPath("$.data").value(true));
    // A missing taskNo fails validation.
    call("/cashreq/recon/machining").andExpect(jsonPath("$.code").value(FailCoding.PARAM_VAILD_FAIL.code));
  }
}
