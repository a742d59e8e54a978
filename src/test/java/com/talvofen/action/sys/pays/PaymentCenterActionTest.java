/*
 * Two tests. The first adds payment centers for a unique bank and modifies, toggles, soft-deletes
 * and lists them. The second stores RSA public keys per organisation, first as admin and then as a
 * merchant user whose key goes under its own organisation. Both read results from replies and
 * check stored rows through Ebean.
 */
package com.talvofen.action.sys.pays;

import static com.talvofen.LoginSupport.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.action.sys.SysUsers;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.ToolUtils;
import com.talvofen.core.Boot;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.systems.SystemRsakeyConfig;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 支付中心 /paymentcenter/*，机构 RSA 公钥 /paymentcenter/addrsaconfig、/mch/paymentcenter/* */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PaymentCenterActionTest {

  @Autowired MockMvc mvc;

  @Test
  void centersAreAddedModifiedToggledAndSoftDeleted() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    String bank = "J5AC" + System.nanoTime();
    // The prefix leaves the name string open. Each call appends the name and closes the object.
    String center = "{\"bankNo\":\"" + bank + "\",\"settleParty\":1,\"tradeType\":1,\"feeRuleType\":1,\"name\":\"";
    // A is sent with isDeleted 0, and B is sent without it.
    Integer a = SysUsers.read(mvc.perform(postJson(admin, "/paymentcenter/add", center + bank + "-A\",\"isDeleted\":0}")), "$.data.id");
    Integer b = SysUsers.read(mvc.perform(postJson(admin, "/paymentcenter/add", center + bank + "-B\"}")), "$.data.id");
    // Reusing the name bank+"-A" is refused with the name-exists code.
    mvc.perform(postJson(admin, "/paymentcenter/add", center + bank + "-A\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.PAYMENT_CENTER_NAME_EXIST.code));
    // Without a name the add gives 400, with a field entry under data.name.
    mvc.perform(postJson(admin, "/paymentcenter/add", "{\"bankNo\":\"" + bank + "\",\"settleParty\":1,\"feeRuleType\":1}"))
        .andExpect(jsonPath("$.code").value(400)).andExpect(jsonPath("$.data.name").exists());

    // The modify changes every field and points otherCenterId at A.
    mvc.perform(postJson(admin, "/paymentcenter/modify", "{\"id\":" + b + ",\"bankNo\":\"" + bank
        + "\",\"settleParty\":2,\"tradeType\":2,\"feeRuleType\":2,\"otherCenterId\":" + a + ",\"name\":\"" + bank + "-B2\"}"))
        .andExpect(jsonPath("$.code").value(200));
    // otherCenterName is A's name, looked up through otherCenterId.
    mvc.perform(postJson(admin, "/paymentcenter/findbyid", "{\"id\":" + b + "}"))
        .andExpect(jsonPath("$.data.name").value(bank + "-B2")).andExpect(jsonPath("$.data.otherCenterName").value(bank + "-A"));
    // B was added without isDeleted: the toggle disables it, then enables it again
    mvc.perform(postJson(admin, "/paymentcenter/enabledisable", "{\"id\":" + b + ",\"isDeleted\":0}")).andExpect(jsonPath("$.data").value(1));
    // The reply holds the flipped state: sending 1 gives 0, and B ends with isDeleted 0 as
    // asserted below.
    mvc.perform(postJson(admin, "/paymentcenter/enabledisable", "{\"id\":" + b + ",\"isDeleted\":1}")).andExpect(jsonPath("$.data").value(0));
    // Delete only marks A: the row stays with isDeleted 1.
    mvc.perform(postJson(admin, "/paymentcenter/del", "{\"id\":" + a + "}")).andExpect(jsonPath("$.data").value(true));
    // The soft-deleted A still counts, so totalRows is 2, and B comes first.
    mvc.perform(postJson(admin, "/paymentcenter/findbypage", "{\"bankNo\":\"" + bank + "\"}"))
        .andExpect(jsonPath("$.data.totalRows").value(2)).andExpect(jsonPath("$.data.innerData[0].id").value(b));

    assertEquals(Integer.valueOf(1), Ebean.find(DefrCenter.class, a).getIsDeleted());
    DefrCenter saved = Ebean.find(DefrCenter.class, b);
    assertEquals(Integer.valueOf(0), saved.getIsDeleted());
    assertEquals(Integer.valueOf(2), saved.getTradeType());
  }

  @Test
  void rsaKeyIsStoredEncryptedOncePerOrgAndMerchantsUseTheirOwnOrg() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    String org = "J5AR" + System.nanoTime();
    // The first key for a new organisation is accepted.
    mvc.perform(postJson(admin, "/paymentcenter/addrsaconfig", "{\"orgNo\":\"" + org + "\",\"rsaPublicKey\":\"k1\"}"))
        .andExpect(jsonPath("$.code").value(200));
    // A second key for the same organisation is also accepted and replaces the first, since only
    // k2 is stored below.
    mvc.perform(postJson(admin, "/paymentcenter/addrsaconfig", "{\"orgNo\":\"" + org + "\",\"rsaPublicKey\":\"k2\"}"))
        .andExpect(jsonPath("$.code").value(200));
    // Without rsaPublicKey the request fails validation with 400.
    mvc.perform(postJson(admin, "/paymentcenter/addrsaconfig", "{\"orgNo\":\"" + org + "\"}")).andExpect(jsonPath("$.code").value(400));
    // The stored column equals encryptAES of the latest key, so the same input always encrypts to
    // the same text.
    assertEquals(ToolUtils.encryptAES("k2"),
        Ebean.find(SystemRsakeyConfig.class).where().eq("orgNo", org).findUnique().getRsaPublicKey());

    // Removes any key left by earlier runs for the merchant's organisation, so the query below
    // starts from none.
    Ebean.createSqlUpdate("delete from system_rsakey_config where org_no='J5AT_MCH'").execute();
    MockHttpSession mch = SysUsers.login(mvc, "j5atmch", "mch_cloud", "J5AT_MCH", 5);
    // data true here means no key exists yet for the merchant's organisation.
    mvc.perform(postJson(mch, "/mch/paymentcenter/queryrsaconfig", "{}")).andExpect(jsonPath("$.data").value(true));
    // The body names another organisation, but the key is stored under the merchant's own
    // J5AT_MCH. The other organisation keeps k2.
    mvc.perform(postJson(mch, "/mch/paymentcenter/addrsaconfig", "{\"orgNo\":\"" + org + "\",\"rsaPublicKey\":\"m1\"}"))
        .andExpect(jsonPath("$.code").value(200));
    // Once a key exists, the query answers with the exists code instead of true.
    mvc.perform(postJson(mch, "/mch/paymentcenter/queryrsaconfig", "{}"))
        .andExpect(jsonPath("$.code").value(FailCoding.SYS_RSAKEY_ORGNO_EXIT.code));
    assertEquals(ToolUtils.encryptAES("m1"),
        Ebean.find(SystemRsakeyConfig.class).where().eq("orgNo", "J5AT_MCH").findUnique().getRsaPublicKey());
    assertEquals(ToolUtils.encryptAES("k2"),
        Ebean.find(SystemRsakeyConfig.class).where().eq("orgNo", org).findUnique().getRsaPublicKey());
  }
}
