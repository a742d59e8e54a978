/*
 * Tests the SFTP settlement upload. uploadSingle writes one file per companion and trade type
 * under the SFTP root, checkSingle writes the results back into each row's syncStatus, and upload
 * takes a comma-separated list of banks. ally() ties each companion to a trade type through a
 * DefrCenter and a TransType, and the file names join day, companion and trade type. Cash rows
 * must be dated today, which today() sets.
 */
package com.talvofen.action.settlement;

import static com.talvofen.LoginSupport.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.TransType;
import com.talvofen.domain.recon.TradeSettleCash;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

import stubs.HuaRunSftp;
import stubs.Main;

/** 结算文件经 SFTP 上传华润银行并取回结果 /cashUpload/upload, /uploadSingle, /checkSingle */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class CashUploadActionTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    Main.start();
  }

  /**
   * Saves a companion with a fixed payer card, a center named after it and a TransType joining
   * center, bank, trade type and companion.
   */
  static String ally(String bankNo, String transId) {
    String ally = CashSyncActionTest.companion(bankNo, "6400000000000001");
    DefrCenter center = new DefrCenter();
    center.setName(ally);
    center.setBankNo(bankNo);
    center.save();
    TransType type = new TransType();
    type.setCenterId(center.getId());
    type.setBankNo(bankNo);
    type.setTransId(transId);
    type.setCompanion(ally);
    type.save();
    return ally;
  }

  /**
   * Moves the creation time to one second ago, so the row counts as today's.
   */
  static TradeSettleCash today(TradeSettleCash cash) {
    cash.setCreateTime(new Date(System.currentTimeMillis() - 1000));
    cash.update();
    return cash;
  }

  @Test
  void settlementFilesGoToHuaRunAndItsResultsComeBack() throws Exception {
    String bank = CashSyncActionTest.bank("huarun");
    String wx = ally(bank, "trade.weixin.jspay");
    String ali = ally(bank, "trade.alipay.native");
    TradeSettleCash paid = today(CashSyncActionTest.cash(bank, wx, "钱七", "6224000011115555", "60.00"));
    TradeSettleCash failed = today(CashSyncActionTest.cash(bank, wx, "孙八", "624X", "70.00"));
    TradeSettleCash other = today(CashSyncActionTest.cash(bank, ali, "周九", "6224000011116666", "80.00"));
    MockHttpSession admin = LoginSupport.admin(mvc);
    // Day as yyyyMMdd, used in the directory and the file names.
    String day = new SimpleDateFormat("yyyyMMdd").format(new Date());

    mvc.perform(postJson(admin, "/cashUpload/uploadSingle", "{\"bankNo\":\"J12NOPE\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.CASH_BANKNO_NOTFOUND_ERR.code));
    mvc.perform(postJson(admin, "/cashUpload/uploadSingle", "{\"bankNo\":\"" + bank + "\"}")).andExpect(jsonPath("$.data").value(true));
    Path dir = HuaRunSftp.root().resolve("upload").resolve(day);
    // File for the first companion's trade type, holding both of its rows.
    List<String> wxFile = Files.readAllLines(dir.resolve("ulo." + day + "." + wx + ".weixin.rsp"), Charset.defaultCharset());
    // Header line: 2 rows, 60.00 + 70.00 = 130.00.
    assertEquals("2,130.00", wxFile.get(0));
    // Row format: id_0, day, payer card, name, card and amount 60.00, ending in two empty fields;
    // the message shows the line on failure.
    assertTrue(wxFile.get(1).matches(paid.getId() + "_0," + day + ",\\w*,6400000000000001,.*,钱七,6224000011115555,.*,60.00,,"), wxFile.get(1));

    // settDate is sent as the current epoch milliseconds.
    mvc.perform(postJson(admin, "/cashUpload/checkSingle", "{\"bankNo\":\"" + bank + "\",\"settDate\":" + System.currentTimeMillis() + "}"))
        .andExpect(jsonPath("$.data").value(true));
    // The good rows end at 2 and the bad card at 3.
    assertEquals(2, Ebean.find(TradeSettleCash.class, paid.getId()).getSyncStatus());
    assertEquals(3, Ebean.find(TradeSettleCash.class, failed.getId()).getSyncStatus());
    assertEquals(2, Ebean.find(TradeSettleCash.class, other.getId()).getSyncStatus());

    Path aliFile = dir.resolve("ulo." + day + "." + ali + ".alipay.rsp");
    // The batch upload rewrites the deleted second file; the unknown bank in the list does not
    // keep the request from answering 200.
    Files.delete(aliFile);
    mvc.perform(post("/cashUpload/upload").param("bankNos", bank + ",J12NOPE")).andExpect(status().isOk());
    assertTrue(Files.readAllLines(aliFile, Charset.defaultCharset()).get(1).startsWith(other.getId() + "_0,"));
  }
}
