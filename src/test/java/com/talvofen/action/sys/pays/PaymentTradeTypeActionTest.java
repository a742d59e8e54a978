/*
 * Checks that a payment center holds a single trade type, tied to a transaction API by bank number
 * and trade id. The test saves a center and a matching API row, then adds, modifies, lists and
 * deletes the trade type through /paymenttradetype. The stored TransType shares the center's id as
 * its key. The type name comes from the API row, and a modify also rewrites the center's own
 * tradeType. A bank user then sees the type through findforbank.
 */
package com.talvofen.action.sys.pays;

import static com.talvofen.LoginSupport.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.action.sys.SysUsers;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.order.TransApi;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.TransType;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 支付中心的交易类型 /paymenttradetype/* */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PaymentTradeTypeActionTest {

  @Autowired MockMvc mvc;

  @Test
  void oneTradeTypePerCenterFollowsTheCenterAndIsListedForItsBank() throws Exception {
    // The nanoTime suffix keeps the trade id unique, so only this run's API row matches it.
    String transId = "trade.weixin.j5a" + System.nanoTime();
    DefrCenter center = new DefrCenter();
    center.setName("j5a-tt-" + transId);
    center.setBankNo("J5AT_BANK");
    // The center starts at tradeType 1, and the modify below is expected to change it to 2.
    center.setTradeType(1);
    center.save();
    // This API row shares the center's bank number and the trade id that the add requests must
    // refer to.
    TransApi api = new TransApi();
    api.setBankNo("J5AT_BANK");
    api.setTransId(transId);
    api.setTransType("j5a微信扫码");
    api.setApiType(1);
    api.save();

    MockHttpSession admin = LoginSupport.admin(mvc);
    // Left open after centerPattern, so each call appends the pattern value and the closing brace.
    String type = "{\"bankNo\":\"J5AT_BANK\",\"centerId\":" + center.getId() + ",\"transType\":\"x\",\"companion\":\"C1\","
        + "\"tradeChan\":\"WX\",\"connectType\":1,\"transId\":\"" + transId + "\",\"centerPattern\":";
    mvc.perform(postJson(admin, "/paymenttradetype/add", type + "3}")).andExpect(jsonPath("$.code").value(200));
    // The same center already holds a trade type, so a second add is refused.
    mvc.perform(postJson(admin, "/paymenttradetype/add", type + "3}"))
        .andExpect(jsonPath("$.code").value(FailCoding.PAYMENT_TRADETYPE_NAME_EXIST.code));
    // The changed trade id matches no API row.
    mvc.perform(postJson(admin, "/paymenttradetype/add", type.replace(transId, transId + "x") + "3}"))
        .andExpect(jsonPath("$.code").value(FailCoding.PAYMENT_TRADE_API_NOT_EXIST.code));
    // The stored name is the API's transType, not the x sent in the request. The stored
    // centerPattern is 1 although 3 was sent.
    TransType added = Ebean.find(TransType.class, center.getId());
    assertEquals("j5a微信扫码", added.getTransType());
    assertEquals(Integer.valueOf(1), added.getCenterPattern());

    // The same type with companion C2 and pattern 2 is modified in place under the same center id.
    mvc.perform(postJson(admin, "/paymenttradetype/modify", type.replace("C1", "C2") + "2}")).andExpect(jsonPath("$.code").value(200));
    assertEquals("C2", Ebean.find(TransType.class, center.getId()).getCompanion());
    assertEquals(Integer.valueOf(2), Ebean.find(DefrCenter.class, center.getId()).getTradeType());

    // Logs in as a user of bank J5AT_BANK, which owns this center.
    MockHttpSession bank = SysUsers.login(mvc, "j5atbank", "bank_cloud", "J5AT_BANK", 1);
    mvc.perform(postJson(bank, "/paymenttradetype/findforbank", "{\"centerId\":" + center.getId() + "}"))
        .andExpect(jsonPath("$.data.totalRows").value(1)).andExpect(jsonPath("$.data.innerData[0].companion").value("C2"));
    // Deletion is keyed by centerId, and the row is gone afterwards.
    mvc.perform(postJson(admin, "/paymenttradetype/del", "{\"centerId\":" + center.getId() + "}")).andExpect(jsonPath("$.data").value(true));
    assertNull(Ebean.find(TransType.class, center.getId()));
  }
}
