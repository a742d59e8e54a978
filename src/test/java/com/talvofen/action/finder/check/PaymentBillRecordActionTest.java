/*
 * Checks /billrecord/searchpage against the thrid_party_bill_record row written when CheckDay
 * downloaded its bill for bank 10105. A range covering the reconciliation day finds that one
 * record. A range ending the day before finds none. A body without the range is rejected with 400.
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

/** The third-party bill records that the bill download wrote. */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PaymentBillRecordActionTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    Main.start();
  }

  @Test
  void searchesTheBillRecordsOfACompanion() throws Exception {
    // Shares the day that other classes may already have reconciled; only its bill download
    // matters here.
    CheckDay d = CheckDay.done(mvc, "10105");
    MockHttpSession admin = LoginSupport.admin(mvc);
    SqlRow record = CheckDay.first("select * from thrid_party_bill_record where companion=?", d.partner);
    ResultActions page = mvc.perform(postJson(admin, "/billrecord/searchpage",
        "{\"companion\":\"" + d.partner + "\",\"searchStartTime\":\"2010-10-01\",\"searchEndTime\":\"2010-10-31\"}"));
    assertEquals(1, (int) CheckDay.read(page, "$.data.totalRows"));
    // The id joins the reconciliation day without dashes, an '&' and the partner.
    assertEquals("20101005&" + d.partner, CheckDay.read(page, "$.data.innerData[0].id"));
    // savePath must equal the record's save_path column.
    assertEquals(record.getString("save_path"), CheckDay.read(page, "$.data.innerData[0].savePath"));
    // downState 1 is the same state the download route returned inside CheckDay.
    assertEquals(1, (int) CheckDay.read(page, "$.data.innerData[0].downState"));
    ResultActions before = mvc.perform(postJson(admin, "/billrecord/searchpage",
        "{\"companion\":\"" + d.partner + "\",\"searchStartTime\":\"2010-10-01\",\"searchEndTime\":\"2010-10-04\"}"));
    assertEquals(0, (int) CheckDay.read(before, "$.data.totalRows"));
    ResultActions missing = mvc.perform(postJson(admin, "/billrecord/searchpage", "{\"companion\":\"" + d.partner + "\"}"));
    assertEquals(400, (int) CheckDay.read(missing, "$.code"));
  }
}
