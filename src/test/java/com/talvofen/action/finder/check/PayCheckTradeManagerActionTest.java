/*
 * Reads the accounts that reconciling one CheckDay writes, through the admin and bank routes of
 * /pctsmanager. The day's orders are 100.00, 50.00 and 25.00, with the third raised to 26.00
 * before reconciliation. The count therefore shows 2 orders worth 150.0 beside one amount error
 * whose sides are 26.0 and 25.0. Expected ids are read from trade_settle_sums, trade_settle_mch
 * and trade_settle_error by ally or partner. CheckDay.done reconciles each bank once per JVM, so
 * both tests, and other classes, share the day of bank 10105.
 */
package com.talvofen.action.finder.check;

import static com.talvofen.LoginSupport.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.avaje.ebean.SqlRow;
import com.talvofen.LoginSupport;
import com.talvofen.action.sys.SysUsers;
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

/** Trade summary accounts, merchant day accounts, error accounts of a reconciled day; bank scoping. */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PayCheckTradeManagerActionTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    // Static, so JUnit runs it once before any test of the class, ahead of every CheckDay.done
    // call.
    Main.start();
  }

  ResultActions call(MockHttpSession s, String route, String json) throws Exception {
    return mvc.perform(postJson(s, route, json));
  }

  /**
   * Both bounds are the reconciliation day. more follows a comma that is always added, so it must
   * hold at least one field.
   */
  static String days(String from, String to, String more) {
    return "{\"" + from + "\":\"" + CheckDay.DAY + "\",\"" + to + "\":\"" + CheckDay.DAY + "\"," + more + "}";
  }

  @Test
  void summaryMerchantAndErrorAccountsOfADay() throws Exception {
    // Inserted only if missing; its name is what agencyName must show below.
    CheckDay.bankOrg("10105", "j10c银行");
    CheckDay d = CheckDay.done(mvc, "10105");
    MockHttpSession admin = LoginSupport.admin(mvc);
    String ally = "\"ally\":\"" + d.partner + "\"";
    SqlRow sums = CheckDay.first("select * from trade_settle_sums where ally=?", d.partner);
    ResultActions count = call(admin, "/pctsmanager/count", days("billTimeStart", "billTimeEnd", ally));
    // 2 is orders o1 and o2, and 150.0 is their 100.00 + 50.00; o3 is the single error.
    assertEquals(2, (int) CheckDay.read(count, "$.data.totalQua"));
    assertEquals(150.0, (double) CheckDay.read(count, "$.data.totalFee"));
    assertEquals(1, (int) CheckDay.read(count, "$.data.errTotalQua"));
    ResultActions page = call(admin, "/pctsmanager/seachpage", days("billTimeStart", "billTimeEnd", ally));
    assertEquals(1, (int) CheckDay.read(page, "$.data.totalRows"));
    assertEquals(sums.getInteger("id"), CheckDay.read(page, "$.data.innerData[0].id"));
    assertEquals("j10c银行", CheckDay.read(page, "$.data.innerData[0].agencyName"));
    // centerName is the pay center's name, which CheckDay sets to the partner.
    assertEquals(d.partner, CheckDay.read(page, "$.data.innerData[0].centerName"));
    ResultActions one = call(admin, "/pctsmanager/detail", "{\"id\":" + sums.getInteger("id") + "}");
    // errTotalFee is 25.0, the bill's amount for o3, not the raised 26.00.
    assertEquals(25.0, (double) CheckDay.read(one, "$.data.errTotalFee"));
    assertEquals(FailCoding.PCTS_SEACH_NOT_EXIST.code, (int) CheckDay.read(call(admin, "/pctsmanager/detail", "{\"id\":-1}"), "$.code"));
    // A page request without billTimeEnd answers 400.
    assertEquals(400, (int) CheckDay.read(call(admin, "/pctsmanager/seachpage", "{\"billTimeStart\":\"2010-10-05\"}"), "$.code"));

    SqlRow mch = CheckDay.first("select * from trade_settle_mch where ally=?", d.partner);
    ResultActions mchs = call(admin, "/pctsmanager/mchaccountpage", days("startAt", "finishAt", ally));
    assertEquals(1, (int) CheckDay.read(mchs, "$.data.totalRows"));
    assertEquals(mch.getInteger("id"), CheckDay.read(mchs, "$.data.innerData[0].id"));
    // 88010001 is the merchant_no of the day's orders. eqTotalQua on the next line counts o1 and
    // o2.
    assertEquals("88010001", CheckDay.read(mchs, "$.data.innerData[0].merchantNo"));
    assertEquals(2, (int) CheckDay.read(call(admin, "/pctsmanager/mchaccountbyid", "{\"id\":" + mch.getInteger("id") + "}"), "$.data.eqTotalQua"));

    SqlRow err = CheckDay.first("select * from trade_settle_error where partner=?", d.partner);
    ResultActions errs = call(admin, "/pctsmanager/seachpcterrorpage", days("checkTimeStart", "checkTimeEnd", "\"partner\":\"" + d.partner + "\""));
    assertEquals(1, (int) CheckDay.read(errs, "$.data.totalRows"));
    // errCode comes back as a string, so the expected code is converted with String.valueOf.
    assertEquals(String.valueOf(FailCoding.RECON_TOTALFEE_UNMATCH.code), CheckDay.read(errs, "$.data.innerData[0].errCode"));
    ResultActions e = call(admin, "/pctsmanager/seachpcterrorbyid", "{\"id\":" + err.getInteger("id") + "}");
    assertEquals(d.partner + "-o3", CheckDay.read(e, "$.data.orderNo"));
    // totalFee is the order's raised amount and trdTotalFee is the bill's amount.
    assertEquals(26.0, (double) CheckDay.read(e, "$.data.totalFee"));
    assertEquals(25.0, (double) CheckDay.read(e, "$.data.trdTotalFee"));
    assertEquals("j10c银行", CheckDay.read(e, "$.data.agencyName"));
  }

  /** the bank routes show only the rows of the bank of the logged-in user */
  @Test
  void bankSeesOnlyItsOwnAccounts() throws Exception {
    CheckDay own = CheckDay.done(mvc, "10105");
    // Both banks get a reconciled day, and the user logs in for bank 10105 only.
    CheckDay other = CheckDay.done(mvc, "10106");
    MockHttpSession bank = SysUsers.login(mvc, "j10cbank", "bank_cloud", "10105", 1);
    for (CheckDay d : new CheckDay[] {own, other}) {
      // The bank's own day gives one row on each route; the other bank's day gives none.
      int rows = d == own ? 1 : 0;
      String ally = "\"ally\":\"" + d.partner + "\"";
      assertEquals(rows, (int) CheckDay.read(call(bank, "/pctsmanager/pageforbank", days("billTimeStart", "billTimeEnd", ally)), "$.data.totalRows"));
      // For the other bank, totalQua reads as null, not 0. The ternary boxes 2 to an Integer, so
      // both cases go through assertEquals(Object, Object).
      assertEquals(rows == 1 ? 2 : null, CheckDay.read(call(bank, "/pctsmanager/countforbank", days("billTimeStart", "billTimeEnd", ally)), "$.data.totalQua"));
      assertEquals(rows, (int) CheckDay.read(call(bank, "/pctsmanager/mchaccountforbank", days("startAt", "finishAt", ally)), "$.data.totalRows"));
      assertEquals(rows, (int) CheckDay.read(call(bank, "/pctsmanager/seachpcterrorforbank",
          days("checkTimeStart", "checkTimeEnd", "\"partner\":\"" + d.partner + "\"")), "$.data.totalRows"));
    }
  }
}
