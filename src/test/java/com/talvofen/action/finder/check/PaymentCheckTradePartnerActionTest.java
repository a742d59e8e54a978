/*
 * Drives the partner-account endpoints under /checktradepartner through MockMvc, logged in as
 * admin, for a day that CheckDay has already reconciled. The paged search must find the partner's
 * single trade_settle_ally row, and the count endpoint must sum the matched and the erroneous
 * quantities and fees. A detail lookup by row id must return the same partner, and a count request
 * without the start time or the partner must be refused with code 400.
 */
package com.talvofen.action.finder.check;

import static com.talvofen.LoginSupport.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.avaje.ebean.SqlRow;
import com.talvofen.LoginSupport;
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

/** The partner (ally) accounts of a reconciled day: page, totals, detail. */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PaymentCheckTradePartnerActionTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    // Starts the stub services from stubs.Main once, before any test of the class runs.
    Main.start();
  }

  @Test
  void partnerAccountsOfADay() throws Exception {
    CheckDay d = CheckDay.done(mvc, "10105");
    MockHttpSession admin = LoginSupport.admin(mvc);
    String body = "{\"ally\":\"" + d.partner + "\",\"searchStartTime\":\"2010-10-05\",\"searchEndTime\":\"2010-10-05\"}";
    // The expected id is read straight from the table, so the paged result can be matched to the
    // row the reconciliation wrote.
    SqlRow ally = CheckDay.first("select * from trade_settle_ally where ally=?", d.partner);
    ResultActions page = mvc.perform(postJson(admin, "/checktradepartner/searchpage", body));
    assertEquals(1, (int) CheckDay.read(page, "$.data.totalRows"));
    assertEquals(ally.getInteger("id"), CheckDay.<Integer>read(page, "$.data.innerData[0].id"));
    ResultActions count = mvc.perform(postJson(admin, "/checktradepartner/count", body));
    assertEquals(2, (int) CheckDay.read(count, "$.data.totalQua"));
    assertEquals(150.0, (double) CheckDay.read(count, "$.data.totalFee"));
    assertEquals(1, (int) CheckDay.read(count, "$.data.errTotalQua"));
    assertEquals(25.0, (double) CheckDay.read(count, "$.data.errTotalFee"));
    ResultActions one = mvc.perform(postJson(admin, "/checktradepartner/detail", "{\"id\":" + ally.getInteger("id") + "}"));
    assertEquals(d.partner, CheckDay.read(one, "$.data.ally"));
    // The detail's 3 equals the count's totalQua of 2 plus its errTotalQua of 1.
    assertEquals(3, (int) CheckDay.read(one, "$.data.trdTotalQua"));
    // This body keeps only searchEndTime and drops both the partner and searchStartTime, so the
    // response code is 400.
    ResultActions missing = mvc.perform(postJson(admin, "/checktradepartner/count", "{\"searchEndTime\":\"2010-10-05\"}"));
    assertEquals(400, (int) CheckDay.read(missing, "$.code"));
  }
}
