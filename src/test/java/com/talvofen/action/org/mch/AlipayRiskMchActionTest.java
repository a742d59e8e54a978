/*
 * Checks the risk merchant list. risk() saves rows with bank 20000 and merchant numbers built from
 * the run key, and the test saves one channel whose code is that key. It then queries a time
 * window with a merchant name filter, narrows the result by risk type and channel, and finally
 * omits the end time to get a validation message.
 */
package com.talvofen.action.org.mch;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.talvofen.LoginSupport;
import com.talvofen.commons.DateTools;
import com.talvofen.core.Boot;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.dealer.AlipaySecurityRisk;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 支付宝风险商户列表 /cloud/incoming/merchant/riskquery：时间段与条件过滤，补服务商名称 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class AlipayRiskMchActionTest {

  @Autowired MockMvc mvc;

  /**
   * smid, merchant number and name all embed key+n, so the name filter on key matches only this
   * run's rows.
   */
  static void risk(String key, String n, String chanNo, String risktype, String time) {
    AlipaySecurityRisk risk = new AlipaySecurityRisk();
    risk.setSmid("2088" + key + n);
    risk.setMerchantNo(key + n);
    risk.setMerchantName("商户" + key + n);
    risk.setChanNo(chanNo);
    risk.setBankNo("20000");
    risk.setRisktype(risktype);
    risk.setProcessCode("01");
    risk.setSynState(0);
    risk.setCreateTime(DateTools.toDate(time));
    risk.save();
  }

  @Test
  void listsRiskMerchantsOfPeriodWithChannelName() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    String key = ApplyManageActionTest.key();
    ChanInfo chan = new ChanInfo();
    chan.setChanCode(key);
    chan.setName("服务商" + key);
    chan.setChanType("1");
    // This is the only channel saved, so rows whose chanNo is key get its name and the others get
    // none.
    chan.save();
    risk(key, "a", key, "欺诈", "2026-11-02 10:00:00");
    // Row b points to a channel code that is never saved, so its chanName is expected to be empty.
    risk(key, "b", "none" + key, "套现", "2026-11-03 10:00:00");
    // Row c lies a month before the queried window and must not be counted.
    risk(key, "c", key, "欺诈", "2026-10-01 10:00:00");
    String query = "{\"createStartTime\":\"2026-11-01 00:00:00\",\"createEndTime\":\"2026-11-30 23:59:59\",\"merchantName\":\"" + key + "\"";
    // a and b match; b, created a day after a, is expected first.
    mvc.perform(LoginSupport.postJson(admin, "/cloud/incoming/merchant/riskquery", query + "}"))
        .andExpect(jsonPath("$.data.totalRows").value("2"))
        .andExpect(jsonPath("$.data.innerData[0].merchantNo").value(key + "b")).andExpect(jsonPath("$.data.innerData[0].chanName").value(""))
        .andExpect(jsonPath("$.data.innerData[1].chanName").value("服务商" + key));
    // Risk type and channel together exclude b, leaving a.
    mvc.perform(LoginSupport.postJson(admin, "/cloud/incoming/merchant/riskquery", query + ",\"risktype\":\"欺诈\",\"chanNo\":\"" + key + "\"}"))
        .andExpect(jsonPath("$.data.totalRows").value("1")).andExpect(jsonPath("$.data.innerData[0].smid").value("2088" + key + "a"));
    // Validation errors are expected under data, keyed by field name.
    mvc.perform(LoginSupport.postJson(admin, "/cloud/incoming/merchant/riskquery", "{\"createStartTime\":\"2026-11-01 00:00:00\"}"))
        .andExpect(jsonPath("$.data.createEndTime").value("不能为空"));
  }
}
