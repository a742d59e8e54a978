/*
 * Tests the cash pool balance sync, in which the pay gateway stub reports a pool balance in fen.
 * The test sets that balance and calls the sync route. It then checks that the rise is recorded as
 * a change row, that the pool takes the new balance, and that yesterday's settlement is credited
 * to the account and its cash records. Finally it repeats the call with a lower balance and checks
 * that nothing moves.
 */
package com.talvofen.action.cashreq;

import static com.talvofen.action.cashreq.Cashreq.RUN;
import static com.talvofen.action.cashreq.Cashreq.TAG;
import static com.talvofen.action.cashreq.Cashreq.first;
import static com.talvofen.action.cashreq.Cashreq.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.SqlRow;
import com.talvofen.LoginSupport;
import com.talvofen.commons.DateTools;
import com.talvofen.core.Boot;

import org.apache.commons.lang.time.DateUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

import stubs.Main;
import stubs.PayGatewaySpi;

/** Cash-pool balance sync: the gateway's balance (AP04), the change record and yesterday's settlements credited */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class SyncCashAccountActionTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    Main.start();
  }

  @Test
  void syncCashPoolRecordsARiseAndCreditsYesterdaysSettlements() throws Exception {
    String pool = TAG + "sp";
    // A numeric suffix from RUN; (int) RUN also serves as the account_id that matches act_id in
    // the settlements.
    String mch = "j11m" + RUN;
    sql("insert into cash_pool(pool_no,api_code,balance,current_amount,total_amount) values(?,'UMSAP',100.00,100.00,100.00)", pool);
    sql("insert into cash_account(account_no,organ_no,account_id,cashpool_no,current_amount) values(?,?,?,?,0)", TAG + "s", mch, (int) RUN, pool);
    // Computed from the current date so the first settlement always falls on yesterday; the second
    // sits on a fixed old day and must not be credited.
    String yesterday = DateTools.dateOnly(DateUtils.addDays(DateTools.dateNow(), -1));
    sql("insert into trade_settle_spec(recon_no,recon_day,merchant_no,act_id,cash_total_fee) values(?,?,?,?,123.45),(?,'2012-04-01',?,?,99.00)",
        TAG + "-s1", yesterday, mch, (int) RUN, TAG + "-s2", mch, (int) RUN);
    // 15000 fen is 150.00, a rise of 50 over the stored 100.00.
    PayGatewaySpi.setPoolBalance(pool, 15000);
    MockHttpSession session = LoginSupport.admin(mvc);

    mvc.perform(LoginSupport.postJson(session, "/cashreq/cashAccount/syncCashPool", "{}")).andExpect(jsonPath("$.data").value(true));
    SqlRow p = first("select * from cash_pool where pool_no=?", pool);
    // balance takes the gateway value, while current_amount and total_amount grow by the credited
    // settlement: 100.00 + 123.45 = 223.45.
    assertEquals(150.0, p.getDouble("balance"));
    assertEquals(223.45, p.getDouble("current_amount"));
    assertEquals(223.45, p.getDouble("total_amount"));
    SqlRow change = first("select * from cash_pool_change where pool_no=?", pool);
    // The change row keeps the old balance 100, the gateway's 150 and the difference of 50.
    assertEquals(100.0, change.getDouble("pool_balance"));
    assertEquals(150.0, change.getDouble("chan_balance"));
    assertEquals(50.0, change.getDouble("increase"));
    // The account is credited with yesterday's settlement alone, and only s1 gets a cash_record.
    assertEquals(123.45, first("select current_amount from cash_account where account_no=?", TAG + "s").getDouble("current_amount"));
    assertEquals(123.45, first("select total_amount from cash_record where trans_no=?", TAG + "-s1").getDouble("total_amount"));
    assertEquals(null, first("select id from cash_record where trans_no=?", TAG + "-s2"));

    // a balance that did not rise changes nothing
    PayGatewaySpi.setPoolBalance(pool, 12000);
    // At 12000 fen, or 120.00, below the stored 150.00, the call still answers true, but the
    // balance stays and no second change row appears.
    mvc.perform(LoginSupport.postJson(session, "/cashreq/cashAccount/syncCashPool", "{}")).andExpect(jsonPath("$.data").value(true));
    assertEquals(150.0, first("select balance from cash_pool where pool_no=?", pool).getDouble("balance"));
    assertEquals(1, Cashreq.rows("select id from cash_pool_change where pool_no=?", pool).size());
  }
}
