/*
 * Drives the merchant-platform cashier endpoints through MockMvc, logged in as a head merchant
 * that owns one sub-merchant. Cashiers are added for the head merchant and for the sub-merchant,
 * and one add with no phone is rejected. The test then checks the generated user names and cash
 * codes, the stored password hash, the parent link, paging, lookup, update, password reset and
 * status change. `mch` saves merchant rows directly, and `cashier` reads the stored record back by
 * user name, so assertions see what the server persisted.
 */
package com.talvofen.action.org.mch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.action.sys.SysUsers;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.MD5;
import com.talvofen.core.Boot;
import com.talvofen.domain.dealer.DealerCashier;
import com.talvofen.domain.dealer.DealerInfo;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 商户收银员 /mch/mchcashier/*（商户平台登录，商户号即登录机构号） */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class MchCashierActionTest {

  @Autowired MockMvc mvc;

  static DealerInfo mch(String merchantNo, int mchRole, String groupNo) {
    DealerInfo mch = new DealerInfo();
    mch.setMerchantNo(merchantNo);
    mch.setName("商户" + merchantNo);
    mch.setMchRole(mchRole);
    mch.setGroupNo(groupNo);
    mch.save();
    return mch;
  }

  static DealerCashier cashier(String userName) {
    return Ebean.find(DealerCashier.class).where().eq("userName", userName).findUnique();
  }

  @Test
  void merchantKeepsItsCashiersAndTheirPasswordsAreHashed() throws Exception {
    // Merchant number made unique per run from the current nanoTime in base 36, so cashier user
    // names built from it do not meet rows from earlier runs.
    String no = "j7c" + Long.toString(System.nanoTime(), 36);
    mch(no, 0, null);
    // Sub-merchant numbered `no + "s"`, with role 2 and its group number set to the head merchant;
    // the cashier added for it later is expected to carry the head merchant as `parentMchNo`.
    mch(no + "s", 2, no);
    // Session on the `mch_cloud` merchant platform for the head merchant; every request below
    // reuses it.
    MockHttpSession session = SysUsers.login(mvc, no, "mch_cloud", no, 5);
    // The first cashier of a merchant is expected to be named `001@` plus the merchant number, and
    // the second to get cash code `02`, so numbering runs per merchant.
    mvc.perform(LoginSupport.postJson(session, "/mch/mchcashier/add", "{\"realName\":\"收银甲\",\"userPwd\":\"pa\",\"phone\":\"13900000001\"}"))
        .andExpect(jsonPath("$.data.userName").value("001@" + no));
    mvc.perform(LoginSupport.postJson(session, "/mch/mchcashier/add", "{\"realName\":\"收银乙\",\"userPwd\":\"pb\",\"phone\":\"13900000002\"}"))
        .andExpect(jsonPath("$.data.cashCode").value("02"));
    // No expectation here; the sub-merchant's own numbering gives this cashier the name
    // `001@<no>s`, which is checked further down.
    mvc.perform(LoginSupport.postJson(session, "/mch/mchcashier/add",
        "{\"realName\":\"门店收银\",\"userPwd\":\"pc\",\"phone\":\"13900000003\",\"merchantNo\":\"" + no + "s\"}"));
    // A missing phone is rejected with `PARAM_VAILD_FAIL`, and no cashier is stored, so the page
    // below counts three rows, not four.
    mvc.perform(LoginSupport.postJson(session, "/mch/mchcashier/add", "{\"realName\":\"无电话\",\"userPwd\":\"pd\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.PARAM_VAILD_FAIL.code));
    DealerCashier b = cashier("002@" + no);
    // The password is stored as `MD5.sign` of the plain text, never as sent.
    assertEquals(MD5.sign("pb"), b.getUserPwd());
    assertEquals(no, cashier("001@" + no + "s").getParentMchNo());

    // The total is compared as the string "3". The first row is expected to be the sub-merchant's
    // cashier, with its merchant name taken from the sub-merchant record.
    mvc.perform(LoginSupport.postJson(session, "/mch/mchcashier/searchpage", "{}"))
        .andExpect(jsonPath("$.data.totalRows").value("3"))
        .andExpect(jsonPath("$.data.innerData[0].mchName").value("商户" + no + "s"));
    mvc.perform(LoginSupport.postJson(session, "/mch/mchcashier/searchcashierbyid", "{\"id\":" + b.getId() + "}"))
        .andExpect(jsonPath("$.data.realName").value("收银乙"));
    mvc.perform(LoginSupport.postJson(session, "/mch/mchcashier/update", "{\"id\":" + b.getId() + ",\"realName\":\"收银乙改\",\"phone\":\"13900000022\"}"))
        .andExpect(jsonPath("$.data.phone").value("13900000022"));
    mvc.perform(LoginSupport.postJson(session, "/mch/mchcashier/resetpwd", "{\"id\":" + b.getId() + ",\"userPwd\":\"pb2\"}"))
        .andExpect(jsonPath("$.data").value(true));
    mvc.perform(LoginSupport.postJson(session, "/mch/mchcashier/resetstatus", "{\"id\":" + b.getId() + ",\"activeState\":0}"))
        .andExpect(jsonPath("$.data.activeState").value(0));
    // The entity is reloaded because `b` still holds the values from before the update, reset and
    // status calls.
    b = cashier("002@" + no);
    assertEquals("收银乙改", b.getRealName());
    assertEquals(MD5.sign("pb2"), b.getUserPwd());
    assertEquals(0, b.getActiveState().intValue());
  }
}
