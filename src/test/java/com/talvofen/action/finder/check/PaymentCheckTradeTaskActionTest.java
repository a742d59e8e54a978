/*
 * Exercises the reconciliation-task endpoints under /checktradetask, logged in as admin. It lists
 * a task, reads its detail, updates it, processes it, resets it and processes it again, then reads
 * trade_settle_sche, trade_settle_sums and trade_settle_mch directly to see what each step left
 * behind. A second test covers the codes the engine returns when it refuses to run: the task is
 * already finished, the third-party bill download failed, or no task has the given id. CheckDay
 * supplies either a fresh task or one that has already been processed.
 */
package com.talvofen.action.finder.check;

import static com.talvofen.LoginSupport.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.avaje.ebean.SqlRow;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import stubs.Main;

/** Reconciliation tasks: list, detail, update, process with the reconciliation engine, reset; refusals of the engine. */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PaymentCheckTradeTaskActionTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    Main.start();
  }

  /**
   * Posts JSON as the given session and returns the result, which callers read with CheckDay.read.
   */
  ResultActions call(MockHttpSession s, String route, String json) throws Exception {
    return mvc.perform(postJson(s, route, json));
  }

  /**
   * Re-reads the task row on each call, so every assertion sees the state the last request left
   * behind.
   */
  static SqlRow task(CheckDay d) {
    return CheckDay.first("select * from trade_settle_sche where id=?", d.task);
  }

  @Test
  void listUpdateProcessAndResetATask() throws Exception {
    // The task is not yet processed here; the first process call below succeeds on it, whereas a
    // task from CheckDay.done is refused.
    CheckDay d = new CheckDay(mvc, "10105");
    MockHttpSession admin = LoginSupport.admin(mvc);
    // Left without its closing brace, so each call can either append more fields or just close it.
    String id = "{\"id\":" + d.task;
    ResultActions page = call(admin, "/checktradetask/searchpage",
        "{\"ally\":\"" + d.partner + "\",\"searchStartTime\":\"2010-10-05\",\"searchEndTime\":\"2010-10-05\"}");
    assertEquals(1, (int) CheckDay.read(page, "$.data.totalRows"));
    // The task number is the day in compact form, then a hyphen, then the partner.
    assertEquals("20101005-" + d.partner, CheckDay.read(call(admin, "/checktradetask/detail", id + "}"), "$.data.scheNo"));

    call(admin, "/checktradetask/update", id + ",\"refundType\":2,\"reconType\":0}");
    assertEquals(2, task(d).getInteger("refund_type"));
    // This update sends refundType without reconType and is refused with 400.
    assertEquals(400, (int) CheckDay.read(call(admin, "/checktradetask/update", id + ",\"refundType\":1}"), "$.code"));

    // After processing, treat_state reads 4, the task records one error, and the partner's sums
    // row holds 2 matched trades.
    assertEquals(200, (int) CheckDay.read(call(admin, "/checktradetask/process", id + "}"), "$.code"));
    assertEquals(4, task(d).getInteger("treat_state"));
    assertEquals(1, task(d).getInteger("err_qua"));
    assertEquals(2, CheckDay.first("select * from trade_settle_sums where ally=?", d.partner).getInteger("eq_total_qua"));

    // Reset sets treat_state back to 0 and empties treat_id, which lets the next process call run
    // the task again.
    call(admin, "/checktradetask/reset", id + "}");
    assertEquals(0, task(d).getInteger("treat_state"));
    assertEquals("", task(d).getString("treat_id"));
    // a reset task runs again and replaces the day's rows
    call(admin, "/checktradetask/process", id + "}");
    assertEquals(4, task(d).getInteger("treat_state"));
    // One row for the partner after two runs shows that the second run replaced the first run's
    // trade_settle_mch rows instead of adding to them.
    assertEquals(1, CheckDay.first("select count(*) n from trade_settle_mch where ally=?", d.partner).getInteger("n"));
  }

  /** the engine's refusal comes back: a finished task is not run again, a task with a failed download not at all */
  @Test
  void processReportsTheRefusalOfTheEngine() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    CheckDay done = CheckDay.done(mvc, "10105");
    // A task already processed by CheckDay.done is refused with RECON_SUCCESSED rather than run a
    // second time.
    assertEquals(FailCoding.RECON_SUCCESSED.code, (int) CheckDay.read(call(admin, "/checktradetask/process", "{\"id\":" + done.task + "}"), "$.code"));
    CheckDay failed = new CheckDay(mvc, "10105");
    // Setting down_state to 0 on the partner's third-party bill record makes the engine refuse
    // this task.
    CheckDay.sql("update thrid_party_bill_record set down_state=0 where companion=?", failed.partner);
    assertEquals(FailCoding.RECON_THRID_BILL_DOWN_FAIL.code, (int) CheckDay.read(call(admin, "/checktradetask/process", "{\"id\":" + failed.task + "}"), "$.code"));
    // The refused task is left as it was: treat_state is still null.
    assertEquals(null, task(failed).getInteger("treat_state"));
    // An id with no task row gives PAY_CHECK_TASK_NOT_EXIST.
    assertEquals(FailCoding.PAY_CHECK_TASK_NOT_EXIST.code, (int) CheckDay.read(call(admin, "/checktradetask/process", "{\"id\":-1}"), "$.code"));
  }
}
