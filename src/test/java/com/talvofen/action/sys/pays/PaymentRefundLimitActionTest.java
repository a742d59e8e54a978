/*
 * Covers global refund limits, one per payment center, through the /paymentrefundlimit endpoints.
 * Each test saves a fresh center, and the limit's key is the MD5 hex of that center's id. Amounts
 * are sent in whole units and stored in cents. The first test checks add, modify, lookup and
 * delete. The second checks that a center keeps its first limit when another is added.
 */
package com.talvofen.action.sys.pays;

import static com.talvofen.LoginSupport.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.core.Boot;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.GlobalRefundLimit;
import com.talvofen.supports.lib.Error;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 全局退款限额 /paymentrefundlimit/* */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PaymentRefundLimitActionTest {

  @Autowired MockMvc mvc;

  /**
   * Saves a new center with a nanoTime name and returns its generated id.
   */
  static Integer center() {
    DefrCenter center = new DefrCenter();
    center.setName("j5a-rl-" + System.nanoTime());
    center.save();
    return center.getId();
  }

  /**
   * Returns the limit JSON without its closing brace, so callers can append more fields or close
   * it.
   */
  static String limit(Integer centerId, int single) {
    return "{\"centerId\":" + centerId + ",\"limitDayRange\":30,\"singleRefundFee\":" + single
        + ",\"dayRefundFee\":1000,\"dayRefundCount\":5";
  }

  @Test
  void limitIsKeyedByCenterStoredInCentsModifiedAndDeleted() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    Integer center = center();
    // For example, center 42 gives md5Hex("42"). The test expects the endpoint to derive the same
    // key.
    String limitNo = DigestUtils.md5Hex(String.valueOf(center));
    // A new limit starts with state 1.
    mvc.perform(postJson(admin, "/paymentrefundlimit/add", limit(center, 100) + "}"))
        .andExpect(jsonPath("$.data.limitNo").value(limitNo)).andExpect(jsonPath("$.data.state").value(1));
    // Only centerId is sent, so validation returns 400.
    mvc.perform(postJson(admin, "/paymentrefundlimit/add", "{\"centerId\":" + center + "}")).andExpect(jsonPath("$.code").value(400));
    mvc.perform(postJson(admin, "/paymentrefundlimit/modify", limit(center, 60) + ",\"limitNo\":\"" + limitNo + "\",\"modifyBy\":\"j5a\"}"))
        .andExpect(jsonPath("$.code").value(200));
    // The single fee of 60 was multiplied by 100 and is stored as 6000. modifyBy is taken from the
    // request.
    mvc.perform(postJson(admin, "/paymentrefundlimit/findbycenterid", "{\"centerId\":" + center + "}"))
        .andExpect(jsonPath("$.data.singleRefundFee").value(6000)).andExpect(jsonPath("$.data.modifyBy").value("j5a"))
        .andExpect(jsonPath("$.data.state").value(1));
    GlobalRefundLimit saved = Ebean.find(GlobalRefundLimit.class, limitNo);
    // dayRefundFee 1000 is stored as 100000, showing the same ×100 scaling.
    assertEquals(Integer.valueOf(100000), saved.getDayRefundFee());
    assertEquals(center, saved.getCenterId());

    mvc.perform(postJson(admin, "/paymentrefundlimit/del", "{\"limitNo\":\"" + limitNo + "\"}")).andExpect(jsonPath("$.data").value(true));
    assertNull(Ebean.find(GlobalRefundLimit.class, limitNo));
  }

  @Test
  void secondLimitForTheSameCenterIsRefused() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    Integer center = center();
    mvc.perform(postJson(admin, "/paymentrefundlimit/add", limit(center, 100) + "}")).andExpect(jsonPath("$.code").value(200));
    // A second add for the same center returns the NOT_FOUND code from Error.
    mvc.perform(postJson(admin, "/paymentrefundlimit/add", limit(center, 200) + "}")).andExpect(jsonPath("$.code").value(Error.NOT_FOUND.code));
    // The stored single fee is still 10000, which is 100 × 100 from the first add, so the refused
    // add changed nothing.
    assertEquals(Integer.valueOf(10000), Ebean.find(GlobalRefundLimit.class, DigestUtils.md5Hex(String.valueOf(center))).getSingleRefundFee());
  }
}
