/*
 * Tests settlement bank accounts for organisations through the /bankaccount endpoints. The first
 * test creates an organisation through its own endpoint and finds it by name. It then saves,
 * queries, updates, activates and deletes one account, and checks that saving links the
 * organisation's BankOrg row to the new account. The second test shows that changing a merchant
 * organisation's card number sends the merchant back to examination, while an unchanged update
 * does not.
 */
package com.talvofen.action.sys.platforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.BankOrg;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 机构结算账户：新增、查询、修改、激活、删除 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class BankAccountActionTest {

  @Autowired MockMvc mvc;

  /**
   * Builds the account JSON used by every request. The card number is the only field that varies
   * between calls, apart from the organisation and optionType.
   */
  static String account(Object orgId, String cardno, String optionType) {
    return "{\"orgId\":" + orgId + ",\"type\":\"1\",\"name\":\"结算户\",\"bankCode\":\"102\",\"bankName\":\"工商银行\",\"bankCardno\":\""
        + cardno + "\",\"subbranchName\":\"深圳分行\",\"subbanrchCode\":\"102584\",\"cardType\":1,\"optionType\":\"" + optionType + "\"}";
  }

  @Test
  void bankOrganAccountLifecycle() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    String key = "j4d" + System.nanoTime();
    // The response is not checked here. The next line finds the new organisation by its unique
    // name instead.
    mvc.perform(LoginSupport.postJson(admin, "/paymentbankorgan/save", "{\"organName\":\"" + key + "\",\"address\":\"深圳\",\"techRate\":\"0\"}"));
    // The nanoTime name gives findUnique exactly one row to return.
    Integer orgId = Ebean.find(EntityInfo.class).where().eq("orgName", key).findUnique().getId();
    mvc.perform(LoginSupport.postJson(admin, "/bankaccount/save", account(orgId, key, "1"))).andExpect(jsonPath("$.code").value(200));
    BankAct act = Ebean.find(BankAct.class).where().eq("orgId", orgId).findUnique();
    // Saving the account must write its acntId into the organisation's BankOrg row.
    assertEquals(act.getAcntId(), Ebean.find(BankOrg.class).where().eq("orgId", orgId).findUnique().getAccountId());
    // A second save of the same card for the organisation is refused.
    mvc.perform(LoginSupport.postJson(admin, "/bankaccount/save", account(orgId, key, "1")))
        .andExpect(jsonPath("$.code").value(FailCoding.BANKACCOUNT_EXSIT.code));
    // With subbanrchCode removed, the response data carries an entry named after that field.
    mvc.perform(LoginSupport.postJson(admin, "/bankaccount/save", account(orgId, key + "2", "1").replace("\"subbanrchCode\":\"102584\",", "")))
        .andExpect(jsonPath("$.data.subbanrchCode").exists());
    // Only one account exists, because the duplicate save and the incomplete save both failed.
    mvc.perform(LoginSupport.postJson(admin, "/bankaccount/bankaccount", "{\"orgId\":" + orgId + "}")).andExpect(jsonPath("$.data.totalRows").value(1));
    // type takes a comma-separated list, so accounts of type 1 or 2 are returned.
    mvc.perform(LoginSupport.postJson(admin, "/bankaccount/getaccount", "{\"orgId\":" + orgId + ",\"type\":\"1,2\"}"))
        .andExpect(jsonPath("$.data.data[0].bankCardno").value(key));

    // The account JSON has only one opening brace, so this replace puts acntId first in the
    // object.
    String update = account(orgId, key + "9", "1").replace("{", "{\"acntId\":" + act.getAcntId() + ",");
    mvc.perform(LoginSupport.postJson(admin, "/bankaccount/update", update)).andExpect(jsonPath("$.code").value(200));
    mvc.perform(LoginSupport.postJson(admin, "/bankaccount/searchaccount", "{\"acntId\":\"" + act.getAcntId() + "\"}"))
        .andExpect(jsonPath("$.data.bankCardno").value(key + "9"));
    // activate reads form parameters rather than a JSON body.
    mvc.perform(post("/bankaccount/activate").session(admin).param("acntId", act.getAcntId() + "").param("status", "1"))
        .andExpect(jsonPath("$.data").value(true));
    assertEquals(1, Ebean.find(BankAct.class, act.getAcntId()).getStatus().intValue());
    // delete names the id accountId, not acntId.
    mvc.perform(LoginSupport.postJson(admin, "/bankaccount/delete", "{\"accountId\":\"" + act.getAcntId() + "\"}")).andExpect(jsonPath("$.data").value(true));
    assertNull(Ebean.find(BankAct.class, act.getAcntId()));
  }

  @Test
  void merchantAccountChangeSendsMerchantBackToExamination() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    String key = "j4d" + System.nanoTime();
    EntityInfo ent = new EntityInfo();
    ent.setOrgName(key);
    ent.setOrgType("2");
    // This organisation is saved directly, bypassing the organisation endpoint.
    ent.save();
    DealerInfo mch = new DealerInfo();
    mch.setMerchantNo(key);
    mch.setOrgId(ent.getId());
    mch.setMchRole(0);
    // The merchant starts examined, with exam state 1, so a reset to 0 is visible.
    mch.setExamState(1);
    mch.setActiveState(1);
    mch.save();
    mvc.perform(LoginSupport.postJson(admin, "/bankaccount/save", account(ent.getId(), key, "1"))).andExpect(jsonPath("$.code").value(200));
    Integer acntId = Ebean.find(BankAct.class).where().eq("orgId", ent.getId()).findUnique().getAcntId();

    // The update repeats the same card number, and exam state stays 1.
    mvc.perform(LoginSupport.postJson(admin, "/bankaccount/update", account(ent.getId(), key, "1").replace("{", "{\"acntId\":" + acntId + ",")));
    assertEquals(1, Ebean.find(DealerInfo.class, mch.getId()).getExamState().intValue());
    // Only this update changes the card, to key + 9, and the merchant's exam state drops to 0.
    mvc.perform(LoginSupport.postJson(admin, "/bankaccount/update", account(ent.getId(), key + "9", "1").replace("{", "{\"acntId\":" + acntId + ",")));
    assertEquals(0, Ebean.find(DealerInfo.class, mch.getId()).getExamState().intValue());
  }
}
