/*
 * Tests the /mchrefundsetting endpoints for merchant refund authorisation and refund limits. mch()
 * inserts merchants straight through Ebean, and admin or bank sessions then call the endpoints.
 * Results are checked both in the JSON and by loading rows by id. The test expects the server to
 * build that id as the MD5 hex of the merchant number plus "&*". Saving a second auth or limit for
 * the same merchant must fail with its own FailCoding code.
 */
package com.talvofen.action.org.mch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.action.org.common.OrgFixture;
import com.talvofen.action.sys.SysUsers;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.refund.DealerRefundAuth;
import com.talvofen.domain.refund.DealerRefundLimit;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 商户退款授权与退款限额 /mchrefundsetting/* */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class MchRefundSettingActionTest {

  @Autowired MockMvc mvc;

  /** 已审核、已提交的普通商户，商户号 key，银行 bankNo */
  static void mch(String key, String bankNo) {
    DealerInfo info = new DealerInfo();
    info.setMerchantNo(key);
    info.setName("商户" + key);
    info.setBankNo(bankNo);
    info.setExamState(1);
    info.setMchRole(0);
    info.setIsRemove(0);
    info.setIsSubmit(1);
    // The insert skips endpoint validation, so callers pass a key from ApplyManageActionTest.key()
    // to keep the totals asserted below unaffected by other runs.
    info.save();
  }

  @Test
  void refundAuthIsGrantedOncePerTradeTypeAndSwitched() throws Exception {
    String bankNo = ApplyManageActionTest.key();
    OrgFixture.bank(bankNo);
    String key = ApplyManageActionTest.key();
    mch(key, bankNo);
    // This merchant's name also contains key but it sits under bank "20000", not the logged-in
    // bank.
    mch(key + "x", "20000");
    MockHttpSession bank = SysUsers.login(mvc, bankNo, "bank_cloud", bankNo, 1);
    // The body asks for bank 20000, yet the one hit is the logged-in bank's merchant, so the
    // session's bank overrides the requested one.
    mvc.perform(LoginSupport.postJson(bank, "/mchrefundsetting/findusablebankmch", "{\"name\":\"" + key + "\",\"bankNo\":\"20000\"}"))
        .andExpect(jsonPath("$.data.totalRows").value(1)).andExpect(jsonPath("$.data.innerData[0].merchantNo").value(key));

    MockHttpSession admin = LoginSupport.admin(mvc);
    // No transType is sent; the response reports "全部支付类型", so an auth without a trade type covers
    // every trade type.
    String auth = "{\"merchantNo\":\"" + key + "\",\"refundAuth\":\"API_REFUND,ADMIN_REFUND\",\"examType\":\"UN_AUDIT\"}";
    mvc.perform(LoginSupport.postJson(admin, "/mchrefundsetting/saveauth", auth)).andExpect(jsonPath("$.data.transType").value("全部支付类型"));
    // A second auth for the same merchant with the same (absent) trade type is rejected.
    mvc.perform(LoginSupport.postJson(admin, "/mchrefundsetting/saveauth", auth))
        .andExpect(jsonPath("$.code").value(FailCoding.PAY_REFUND_MCHAUTH_EXIST.code));
    // Rebuilds the row id as the server is expected to derive it: MD5 hex of the merchant number
    // followed by "&*".
    String authId = DigestUtils.md5Hex(key + "&*");
    mvc.perform(LoginSupport.postJson(admin, "/mchrefundsetting/updateauthstatus", "{\"authId\":\"" + authId + "\",\"isEnabled\":0}"))
        .andExpect(jsonPath("$.data.isEnabled").value(0));
    DealerRefundAuth saved = Ebean.find(DealerRefundAuth.class, authId);
    assertEquals("API_REFUND,ADMIN_REFUND", saved.getRefundAuth());
    // Both the creator and the modifier take the admin's display name "管理员".
    assertEquals("管理员", saved.getCreator());
    assertEquals("管理员", saved.getModifyBy());
    mvc.perform(LoginSupport.postJson(admin, "/mchrefundsetting/authfindpage", "{\"merchantNo\":\"" + key + "\"}"))
        .andExpect(jsonPath("$.data.totalRows").value(1));
    // Lookup by id returns the disabled state set above.
    mvc.perform(LoginSupport.postJson(admin, "/mchrefundsetting/findauthbyid", "{\"authId\":\"" + authId + "\"}"))
        .andExpect(jsonPath("$.data.isEnabled").value(0));
  }

  @Test
  void refundLimitIsStoredInFenOncePerTradeType() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    String key = ApplyManageActionTest.key();
    mch(key, "20000");
    // Amounts are sent in yuan and stored in fen: singleRefundFee 200 becomes 20000, and
    // dayRefundFee 1000 becomes 100000.
    String limit = "{\"merchantNo\":\"" + key + "\",\"useState\":1,\"refundDayRange\":30,\"dayRefundCount\":5,\"singleRefundFee\":200,\"dayRefundFee\":1000}";
    // The merchant number appears once in the body, so the replace yields an unknown merchant and
    // MCH_ENTITY_NOT_EXIST.
    mvc.perform(LoginSupport.postJson(admin, "/mchrefundsetting/savelimit", limit.replace(key, key + "none")))
        .andExpect(jsonPath("$.code").value(FailCoding.MCH_ENTITY_NOT_EXIST.code));
    mvc.perform(LoginSupport.postJson(admin, "/mchrefundsetting/savelimit", limit)).andExpect(jsonPath("$.code").value(200));
    mvc.perform(LoginSupport.postJson(admin, "/mchrefundsetting/savelimit", limit))
        .andExpect(jsonPath("$.code").value(FailCoding.PAY_REFUND_MCHLIMIT_EXIST.code));
    // Same id derivation as the refund auth; the two live in separate entities, so sharing the id
    // does not clash.
    String id = DigestUtils.md5Hex(key + "&*");
    DealerRefundLimit saved = Ebean.find(DealerRefundLimit.class, id);
    assertEquals(20000, saved.getSingleRefundFee().intValue());
    assertEquals(100000, saved.getDayRefundFee().intValue());
    assertEquals("全部支付类型", saved.getTransType());
    // Prepending an "id" turns the save into an update. "200," occurs only in singleRefundFee, so
    // that field alone becomes 50 yuan, which is 5000 fen.
    mvc.perform(LoginSupport.postJson(admin, "/mchrefundsetting/savelimit", limit.replace("{", "{\"id\":\"" + id + "\",").replace("200,", "50,")))
        .andExpect(jsonPath("$.data.singleRefundFee").value(5000));
    // The update sets modifyTime.
    assertNotNull(Ebean.find(DealerRefundLimit.class, id).getModifyTime());
    mvc.perform(LoginSupport.postJson(admin, "/mchrefundsetting/limitfindpage", "{\"merchantNo\":\"" + key + "\"}"))
        .andExpect(jsonPath("$.data.totalRows").value(1)).andExpect(jsonPath("$.data.innerData[0].dayRefundFee").value(100000));
    mvc.perform(LoginSupport.postJson(admin, "/mchrefundsetting/findlimitbyid", "{\"id\":\"" + id + "\"}"))
        .andExpect(jsonPath("$.data.refundDayRange").value(30));
    // Omitting dayRefundFee fails validation, and the message is keyed under data.dayRefundFee.
    mvc.perform(LoginSupport.postJson(admin, "/mchrefundsetting/savelimit", limit.replace(",\"dayRefundFee\":1000", "")))
        .andExpect(jsonPath("$.data.dayRefundFee").value("不能为空"));
  }
}
