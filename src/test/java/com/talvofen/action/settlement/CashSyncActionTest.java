/*
 * Tests the batch payout sync. The sync request gathers one day's settlement cash rows of a bank
 * into payout tasks, sent to the service picked by the bank's cashSyncSrv, and the query request
 * writes the bank's answers back into each row's syncStatus. Main.start() runs once before the
 * tests, so BankPayout can return the batch recorded under a task's preNo. Every test makes its
 * own bank with a new org number, so a sync sees only that test's rows; rows are dated DAY and
 * sync always asks for that day. The last test takes a row out of sync by hand.
 */
package com.talvofen.action.settlement;

import static com.talvofen.LoginSupport.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.ThirdPartyCompanion;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.domain.recon.TradeSettleCashTask;
import com.talvofen.supports.lib.Error;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

import stubs.BankPayout;
import stubs.Main;

/** 银行批量付款同步与结果查询 /cashSync/syncCashReq, /querySync；人工处理 /cashSync/modifyIsHuman, /modifySettleStatus */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class CashSyncActionTest {

  /**
   * Creation day of every cash row and the createdAt the sync asks for, so the two stay in step.
   */
  static final String DAY = "2001-02-03";

  @Autowired MockMvc mvc;

  MockHttpSession admin;

  @BeforeAll
  static void stubs() throws Exception {
    Main.start();
  }

  @BeforeEach
  void login() throws Exception {
    admin = LoginSupport.admin(mvc);
  }

  /**
   * Saves a bank with a nanosecond-based org number; srv picks the service its payouts go to.
   */
  static String bank(String srv) {
    BankOrg bank = new BankOrg();
    bank.setOrgNo("J12" + System.nanoTime());
    bank.setName("j12银行");
    bank.setCashSyncSrv(srv);
    bank.save();
    return bank.getOrgNo();
  }

  /**
   * Payer on the bank side: payCard becomes the payAccountNo in the batch header.
   */
  static String companion(String bankNo, String payCard) {
    ThirdPartyCompanion tpc = new ThirdPartyCompanion();
    tpc.setCompanion("j12c" + System.nanoTime());
    tpc.setBankNo(bankNo);
    tpc.setPayAccountCardno(payCard);
    tpc.save();
    return tpc.getCompanion();
  }

  /**
   * Saves one payable row dated DAY; name and card drive the bank's answer, as with the empty name
   * or the non-digit card used below.
   */
  static TradeSettleCash cash(String bankNo, String ally, String name, String card, String fee) {
    TradeSettleCash cash = new TradeSettleCash();
    cash.setAgencyCode(bankNo);
    cash.setAlly(ally);
    cash.setActName(name);
    cash.setBankCardNo(card);
    cash.setCashTotalFee(new BigDecimal(fee));
    cash.setCreateTime(Timestamp.valueOf(DAY + " 10:00:00"));
    cash.save();
    return cash;
  }

  /**
   * Reads the row again, so the value is what the requests stored.
   */
  static int status(TradeSettleCash cash) {
    return Ebean.find(TradeSettleCash.class, cash.getId()).getSyncStatus();
  }

  static List<TradeSettleCashTask> tasks(String bankNo) {
    return Ebean.find(TradeSettleCashTask.class).where().eq("bankNo", bankNo).orderBy("id").findList();
  }

  void sync(String bankNo, int code) throws Exception {
    mvc.perform(postJson(admin, "/cashSync/syncCashReq", "{\"bankNo\":\"" + bankNo + "\",\"createdAt\":\"" + DAY + "\"}"))
        .andExpect(jsonPath("$.code").value(code));
  }

  @Test
  void guilinBatchIsSentSignedAndEachBankAnswerIsWrittenBack() throws Exception {
    String bank = bank("guilin");
    String ally = companion(bank, "6200000000000001");
    TradeSettleCash paid = cash(bank, ally, "张三", "6222000011112222", "100.50");
    TradeSettleCash failed = cash(bank, ally, "李四", "62X2", "20.00");
    TradeSettleCash held = cash(bank, ally, "", "6222000011113333", "30.00");

    // An unknown bank is answered with NOT_FOUND and gets no task.
    sync("J12NOPE", Error.NOT_FOUND.code);
    assertTrue(tasks("J12NOPE").isEmpty());
    sync(bank, 200);
    // One task covers all three rows: header total 100.50 + 20.00 + 30.00 = 150.50, with the
    // companion's card as payer.
    TradeSettleCashTask task = tasks(bank).get(0);
    assertEquals(1, task.getStatus());
    BankPayout.Batch batch = BankPayout.batch(task.getPreNo());
    assertEquals("6200000000000001", batch.header.get("payAccountNo"));
    assertEquals("150.50", batch.header.get("totalAmount"));
    // A row is sent with seqNo id_1, the suffix matching its retryTimes of 1 after this first
    // send, and the row moves to status 1.
    assertEquals(paid.getId() + "_1", batch.rows.stream().filter(r -> "张三".equals(r.get("recAccountName"))).findFirst().get().get("seqNo"));
    assertEquals(1, status(paid));
    assertEquals(1, Ebean.find(TradeSettleCash.class, paid.getId()).getRetryTimes());

    // The query writes the answers: the good row becomes 2, the bad card 3, the empty name 4, and
    // the task 2.
    mvc.perform(postJson(admin, "/cashSync/querySync", "{}")).andExpect(jsonPath("$.code").value(200));
    assertEquals(2, status(paid));
    assertEquals(3, status(failed));
    assertEquals(4, status(held));
    assertEquals(2, Ebean.find(TradeSettleCashTask.class, task.getId()).getStatus());
  }

  @Test
  void fudianAnswersOtherThanPaidAreTakenAsFailed() throws Exception {
    String bank = bank("fudian");
    String ally = companion(bank, "6300000000000001");
    TradeSettleCash paid = cash(bank, ally, "王五", "6223000011114444", "40.00");
    TradeSettleCash failed = cash(bank, ally, "赵六", "BAD", "50.00");
    TradeSettleCash held = cash(bank, ally, "", "6223000011115555", "60.00");
    sync(bank, 200);
    // The header carries the merchant id this service's batches are expected to have.
    assertEquals("FD0001", BankPayout.batch(tasks(bank).get(0).getPreNo()).header.get("merchantId"));
    mvc.perform(postJson(admin, "/cashSync/querySync", "{}")).andExpect(jsonPath("$.code").value(200));
    assertEquals(2, status(paid));
    assertEquals(3, status(failed));
    // Under this service the empty-name row also ends at 3, as any answer other than paid counts
    // as failed.
    assertEquals(3, status(held));
  }

  @Test
  void payoutsGoInBatchesOfFiftyPerCompanion() throws Exception {
    String bank = bank("guilin");
    String allyA = companion(bank, "6200000000000002");
    String allyB = companion(bank, "6200000000000003");
    List<TradeSettleCash> rows = new ArrayList<TradeSettleCash>();
    // 51 rows for one companion plus one for another; rows are split per payer card with at most
    // 50 per batch, giving 50 + 1 and 1.
    for (int i = 0; i < 51; i++) {
      rows.add(cash(bank, allyA, "甲" + i, "62220000" + (10000000 + i), "1.00"));
    }
    rows.add(cash(bank, allyB, "乙", "6222000099990000", "2.00"));
    sync(bank, 200);
    List<String> sizes = new ArrayList<String>();
    for (TradeSettleCashTask task : tasks(bank)) {
      BankPayout.Batch batch = BankPayout.batch(task.getPreNo());
      sizes.add(batch.header.get("payAccountNo") + ":" + batch.rows.size());
      task.finalTask();
    }
    // Natural string order puts :1 before :50, so the expected list does not depend on task order.
    sizes.sort(null);
    assertEquals("[6200000000000002:1, 6200000000000002:50, 6200000000000003:1]", sizes.toString());
    for (TradeSettleCash row : rows) {
      // Every row, the 51st included, was sent and sits at 1.
      assertEquals(1, status(row));
    }
  }

  @Test
  void oneRecordIsTakenOutOfSyncByHandAndGivenItsStatus() throws Exception {
    String bank = bank("guilin");
    TradeSettleCash cash = cash(bank, companion(bank, "6200000000000004"), "钱七", "6222000011116666", "70.00");
    // Marks the only row for manual handling, so the next sync finds nothing to send.
    mvc.perform(postJson(admin, "/cashSync/modifyIsHuman", "{\"id\":\"" + cash.getId() + "\",\"isHuman\":\"true\"}"))
        .andExpect(jsonPath("$.code").value(200));
    assertTrue(Ebean.find(TradeSettleCash.class, cash.getId()).getSyncMode());
    sync(bank, FailCoding.CASH_BATCH_SYNC_NOENTITY.code);

    // Setting the status by hand also stores who changed it and why.
    mvc.perform(postJson(admin, "/cashSync/modifySettleStatus",
        "{\"id\":\"" + cash.getId() + "\",\"syncStatus\":\"2\",\"modifydBy\":\"j12\",\"modifydMsg\":\"线下已付\"}"))
        .andExpect(jsonPath("$.code").value(200));
    TradeSettleCash saved = Ebean.find(TradeSettleCash.class, cash.getId());
    assertEquals(2, saved.getSyncStatus());
    assertEquals("j12", saved.getModifier());
    assertEquals("线下已付", saved.getModifyCause());
    // A non-numeric id ends in the internal error code, not a validation code.
    mvc.perform(postJson(admin, "/cashSync/modifySettleStatus", "{\"id\":\"abc\",\"syncStatus\":\"3\"}"))
        .andExpect(jsonPath("$.code").value(Error.INTERNAL_SERVER_ERROR.code));
  }
}
