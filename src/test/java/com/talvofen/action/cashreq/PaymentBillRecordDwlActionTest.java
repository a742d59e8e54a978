/*
 * Tests the bill record download route, which forwards over HTTP to the bill download route of
 * this same program. DEFINED_PORT starts a real server on server.port so the forwarded call has
 * somewhere to land, while MockMvc sends the first request. Cashreq.wxPartner seeds a WeChat
 * companion with one 1200 fen order, and the test checks both the record row and the saved bill
 * file.
 */
package com.talvofen.action.cashreq;

import static com.talvofen.action.cashreq.Cashreq.TAG;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.SqlRow;
import com.talvofen.LoginSupport;
import com.talvofen.commons.DateTools;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.core.Boot;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

import stubs.Main;

/** Third-party bill record download, forwarded over HTTP (http.bill.url: this program, on server.port) to the bill download route */
@SpringBootTest(classes = Boot.class, webEnvironment = WebEnvironment.DEFINED_PORT)
@AutoConfigureMockMvc
class PaymentBillRecordDwlActionTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    Main.start();
  }

  @Test
  void downloadFetchesTheCompanionsBillOfTheDay() throws Exception {
    String partner = Cashreq.wxPartner(TAG + "w");
    MockHttpSession session = LoginSupport.admin(mvc);

    // The record id is the compact day, an ampersand and the companion; downState 1 marks a
    // finished download.
    mvc.perform(LoginSupport.postJson(session, "/billrecord/download", "{\"companion\":\"" + partner + "\",\"date\":\"2012-04-05\"}"))
        .andExpect(jsonPath("$.data.id").value("20120405&" + partner))
        .andExpect(jsonPath("$.data.downState").value(1));
    SqlRow rec = Cashreq.first("select * from thrid_party_bill_record where id=?", "20120405&" + partner);
    assertEquals(1, rec.getInteger("down_state"));
    // save_path is resolved against the day's work directory from ReconUtil.
    String bill = FileUtils.readFileToString(new File(ReconUtil.getWorkDir(DateTools.toDate("2012-04-05")), rec.getString("save_path")), StandardCharsets.UTF_8);
    // The seeded 1200 fen order appears as 12.00 under its order number.
    assertTrue(bill.contains("`" + partner + "-o1,") && bill.contains(",`12.00,"), bill);

    // Without a companion the request fails validation with PARAM_VAILD_FAIL.
    mvc.perform(LoginSupport.postJson(session, "/billrecord/download", "{\"date\":\"2012-04-05\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.PARAM_VAILD_FAIL.code));
  }
}
