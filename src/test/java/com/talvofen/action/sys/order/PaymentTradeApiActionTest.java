/*
 * Exercises /paymenttradeapi as admin: saving with duplicate checks, editing, and listing for one
 * bank. A bank user of another organisation is then shown to see none of these rows. The last part
 * seeds rate rows for a shared merchant and checks, as that merchant's user, which transIds the
 * merchant sees. Uniqueness comes from a nanoTime bank number, while the merchant J5AT_MCH is
 * reused across runs.
 */
package com.talvofen.action.sys.order;

import static com.talvofen.LoginSupport.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.action.org.common.OrgFixture;
import com.talvofen.action.sys.SysUsers;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.order.TransApi;
import com.talvofen.domain.payment.DefrCenterMch;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 支付接口 /paymenttradeapi/* */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PaymentTradeApiActionTest {

  @Autowired MockMvc mvc;

  @Test
  void apisAreUniquePerBankEditedListedForTheBankAndMerchantsSeeTheirTransTypes() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    String bank = "J5AA" + System.nanoTime();
    // The prefix leaves the transId string open. Each call appends the rest of the id and its
    // other fields, then closes the object.
    String api = "{\"bankNo\":\"" + bank + "\",\"apiType\":1,\"transId\":\"trade.";
    Integer wx = SysUsers.read(mvc.perform(postJson(admin, "/paymenttradeapi/save", api + "weixin.j5a\",\"transType\":\"微信\"}")), "$.data.id");
    mvc.perform(postJson(admin, "/paymenttradeapi/save", api + "alipay.j5a\",\"transType\":\"支付宝\"}")).andExpect(jsonPath("$.code").value(200));
    // A repeated transId under the same bank is refused with the trade-type-exists code, even
    // though transType differs.
    mvc.perform(postJson(admin, "/paymenttradeapi/save", api + "weixin.j5a\",\"transType\":\"微信2\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.PAY_TRADEAPI_TRADETYPE_EXIST.code));
    // Leaving out transType gives the save-fail code.
    mvc.perform(postJson(admin, "/paymenttradeapi/save", api + "qq.j5a\"}")).andExpect(jsonPath("$.code").value(FailCoding.PAY_TRADEAPI_SAVE_FAIL.code));
    // Editing wx to the transType the alipay row already holds is refused with the name-exists
    // code.
    mvc.perform(postJson(admin, "/paymenttradeapi/edit", api + "weixin.j5a\",\"transType\":\"支付宝\",\"id\":" + wx + "}"))
        .andExpect(jsonPath("$.code").value(FailCoding.PAY_TRADEAPI_NAME_EXIST.code));
    // apiType appears twice in this body, 1 from the prefix and then 2. The assertion below shows
    // the later 2 is the one stored.
    mvc.perform(postJson(admin, "/paymenttradeapi/edit", api + "weixin.j5a\",\"transType\":\"微信扫码\",\"apiType\":2,\"id\":" + wx + "}"))
        .andExpect(jsonPath("$.code").value(200));
    // The id was read from JSON as Integer, and the entity is looked up by long.
    TransApi saved = Ebean.find(TransApi.class, wx.longValue());
    assertEquals("微信扫码", saved.getTransType());
    assertEquals(Integer.valueOf(2), saved.getApiType());
    // totalRows is compared as the string "2". The edited weixin row comes second, at
    // innerData[1].
    mvc.perform(postJson(admin, "/paymenttradeapi/searchforpage", "{\"bankNo\":\"" + bank + "\"}"))
        .andExpect(jsonPath("$.data.totalRows").value("2")).andExpect(jsonPath("$.data.innerData[1].transType").value("微信扫码"));
    OrgFixture.bank(bank + "X");
    // This user belongs to organisation bank+"X". Asking for this bank's rows yields 0, so the
    // listing is limited to the caller's own bank.
    mvc.perform(postJson(SysUsers.login(mvc, "j5atb" + System.nanoTime(), "bank_cloud", bank + "X", 1), "/paymenttradeapi/searchforpage",
        "{\"bankNo\":\"" + bank + "\"}")).andExpect(jsonPath("$.data.totalRows").value("0"));

    // The merchant row is shared by all runs and only created when it is missing.
    DealerInfo mch = Ebean.find(DealerInfo.class).where().eq("merchantNo", "J5AT_MCH").setMaxRows(1).findUnique();
    if (mch == null) {
      mch = new DealerInfo();
      mch.setMerchantNo("J5AT_MCH");
      mch.save();
    }
    // Three rate rows are added: two with the same transId bank+".wx" and one with bank+".ali".
    for (String transId : new String[] {bank + ".wx", bank + ".wx", bank + ".ali"}) {
      DefrCenterMch rate = new DefrCenterMch();
      rate.setMerchantId(mch.getId());
      rate.setTransId(transId);
      rate.save();
    }
    // Logs in the merchant user with role type 5. This is the same user the RSA-key test uses.
    MockHttpSession mchUser = SysUsers.login(mvc, "j5atmch", "mch_cloud", "J5AT_MCH", 5);
    // The filter keeps entries whose transId matches this run's bank prefix. Three rate rows give
    // 2 results, so the duplicate .wx appears once.
    List<String> transIds = SysUsers.read(mvc.perform(postJson(mchUser, "/paymenttradeapi/searchtranstyepby", "{}")),
        "$.data[?(@.transId =~ /" + bank + ".*/)].transId");
    assertEquals(2, transIds.size());
  }
}
