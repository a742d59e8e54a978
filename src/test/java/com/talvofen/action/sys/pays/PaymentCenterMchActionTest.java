/*
 * Checks the read-only merchant-rate endpoints under /paymentcentermch against rate rows saved
 * directly through the entity. The admin session looks rates up by id, by center id, and by
 * merchant code plus trade id. A merchant session sees only rows carrying its own merchant code.
 * The merchant code and center id are built from System.nanoTime, so rows from earlier runs do not
 * match these filters.
 */
package com.talvofen.action.sys.pays;

import static com.talvofen.LoginSupport.postJson;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.talvofen.LoginSupport;
import com.talvofen.action.sys.SysUsers;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.payment.DefrCenterMch;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 支付中心-商户费率查看 /paymentcentermch/*（只读） */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PaymentCenterMchActionTest {

  @Autowired MockMvc mvc;

  /**
   * Saves a rate row directly, without going through the endpoints, and returns it so that its
   * generated id can be put into requests.
   */
  static DefrCenterMch rate(String merchantCode, int centerId, String transId) {
    DefrCenterMch rate = new DefrCenterMch();
    rate.setMerchantCode(merchantCode);
    rate.setPtCenterId(centerId);
    rate.setTransId(transId);
    rate.save();
    return rate;
  }

  @Test
  void ratesAreFoundByIdByFiltersAndForTheLoggedInMerchant() throws Exception {
    String code = "J5AM" + System.nanoTime();
    // For example, a nanoTime ending in 123456 gives center 1123456. The alipay rate below uses
    // center + 1, so the center filter skips it.
    int center = (int) (System.nanoTime() % 1000000) + 1000000;
    DefrCenterMch wx = rate(code, center, "trade.weixin.j5a");
    rate(code, center + 1, "trade.alipay.j5a");
    // This row has the same center and trade id but a different merchant code. The center filter
    // therefore sees two rows, while the merchant-code filter and the merchant session each see
    // one.
    rate("J5AT_MCH2", center, "trade.weixin.j5a");
    MockHttpSession admin = LoginSupport.admin(mvc);
    mvc.perform(postJson(admin, "/paymentcentermch/findbyid", "{\"id\":" + wx.getId() + "}"))
        .andExpect(jsonPath("$.data.merchantCode").value(code));
    // An id of -1 matches no row, so the response must carry the merchant-not-exist failure code.
    mvc.perform(postJson(admin, "/paymentcentermch/findbyid", "{\"id\":-1}")).andExpect(jsonPath("$.code").value(FailCoding.PAYMENT_MCH_NOT_EXIST.code));
    mvc.perform(postJson(admin, "/paymentcentermch/findbylist", "{\"ptCenterId\":" + center + "}")).andExpect(jsonPath("$.data.length()").value(2));
    // The merchant code plus trade id together match only the weixin row, so the page holds
    // exactly that row's id.
    mvc.perform(postJson(admin, "/paymentcentermch/findbypage", "{\"merchantCode\":\"" + code + "\",\"transId\":\"trade.weixin.j5a\"}"))
        .andExpect(jsonPath("$.data.totalRows").value(1)).andExpect(jsonPath("$.data.innerData[0].id").value(wx.getId()));

    // Logs in as a user tied to merchant code J5AT_MCH2. findformch is expected to return only
    // that merchant's row at this center.
    MockHttpSession mch = SysUsers.login(mvc, "j5atmch2", "mch_cloud", "J5AT_MCH2", 5);
    mvc.perform(postJson(mch, "/paymentcentermch/findformch", "{\"ptCenterId\":" + center + "}")).andExpect(jsonPath("$.data.totalRows").value(1));
  }
}
