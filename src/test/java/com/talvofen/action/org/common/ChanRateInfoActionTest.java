/*
 * Integration test for rate configuration. It uses OrgFixture to build a bank, one agent and two
 * logins: a bank user and a user in org 20000 for the /cloud paths. The test adds a rate, then
 * checks duplicate and conflict rejection, update, a cloud add that needs bankNo, state change and
 * search. It then runs a batch replace that first rolls back and then succeeds, and ends with the
 * merchant channel detail. The steps share the agent code and the id of the first rate, so later
 * checks depend on the rows left by earlier ones.
 */
package com.talvofen.action.org.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.DefrCenterMch;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 费率配置：银行/云平台单条维护、状态、查询、批量替换、重复与互斥校验、商户通道详情 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class ChanRateInfoActionTest {

  @Autowired MockMvc mvc;

  /**
   * Builds a rate body without its closing brace, so callers can append bankNo or id and then "}";
   * the rate 0.0038 and the cycle and share fields stay fixed.
   */
  static String rate(String chan, int orgId, String transId, int category) {
    return "{\"orgId\":" + orgId + ",\"chanNo\":\"" + chan + "\",\"transId\":\"" + transId + "\",\"categoryType\":" + category
        + ",\"chanRate\":0.0038,\"settleCycle\":1,\"fixFloatRate\":1,\"chanShareRule\":1";
  }

  @Test
  void bankAndCloudKeepOneRatePerTransTypeAndCategory() throws Exception {
    String key = OrgFixture.key(), chan = key + "A";
    OrgFixture.bank(key);
    // The agent's orgId goes into every rate body as orgId.
    int orgId = OrgFixture.agent(chan, key, key + "001", "0", 0).getOrgId();
    OrgFixture.user(key + "@" + key, key, 1, "bank_cloud", 1);
    // A second account in org 20000, used only on the /cloud paths.
    OrgFixture.user(key + "c@20000", "20000", 9, "bank_cloud", 1);
    MockHttpSession bank = OrgFixture.login(mvc, key + "@" + key, "bank_cloud");
    MockHttpSession cloud = OrgFixture.login(mvc, key + "c@20000", "bank_cloud");

    // 银行新增：bankNo 取登录机构；同类型同大类重复、与已有类型互斥均拒绝
    mvc.perform(LoginSupport.postJson(bank, "/bank/org/rateinfo/add", rate(chan, orgId, "trade.weixin.jspay", 1) + ",\"bankNo\":\"x\"}"))
        .andExpect(jsonPath("$.data.bankNo").value(key)).andExpect(jsonPath("$.data.currency").value("CNY"));
    // findUnique is safe here because exactly one rate exists for this agent at this point.
    Integer id = Ebean.find(ChanRateInfo.class).where().eq("chanNo", chan).findUnique().getId();
    // The same transId with the same category 1 is rejected as CONFIG_IS_EXIST.
    mvc.perform(LoginSupport.postJson(bank, "/bank/org/rateinfo/add", rate(chan, orgId, "trade.weixin.jspay", 1) + "}"))
        .andExpect(jsonPath("$.code").value(FailCoding.CHAN_RATE_INFO_CONFIG_IS_EXIST.code));
    mvc.perform(LoginSupport.postJson(bank, "/bank/org/rateinfo/add", rate(chan, orgId, "trade.weixin.wappay", 2) + "}"))
        .andExpect(jsonPath("$.code").value(FailCoding.CHAN_RATE_INFO_TRADETYPE_IS_ILLEGAL.code));
    // 修改为互斥的另一类型：被修改的记录本身不参与互斥
    mvc.perform(LoginSupport.postJson(bank, "/bank/org/rateinfo/update", rate(chan, orgId, "trade.weixin.wappay", 1) + ",\"id\":" + id + "}"))
        .andExpect(jsonPath("$.data.transId").value("trade.weixin.wappay"));

    // 云平台：需 bankNo；状态变更
    mvc.perform(LoginSupport.postJson(cloud, "/cloud/org/rateinfo/add", rate(chan, orgId, "trade.alipay.native", 2) + "}"))
        .andExpect(jsonPath("$.code").value(400));
    // With bankNo supplied, the cloud add succeeds, leaving two rows: wappay in category 1 and
    // alipay.native in category 2.
    mvc.perform(LoginSupport.postJson(cloud, "/cloud/org/rateinfo/add", rate(chan, orgId, "trade.alipay.native", 2) + ",\"bankNo\":\"" + key + "\"}"))
        .andExpect(jsonPath("$.code").value(200));
    // The endpoint's response and the reread row must both show state 1.
    mvc.perform(LoginSupport.postJson(cloud, "/cloud/org/rateinfo/changestate", "{\"id\":" + id + ",\"state\":1}")).andExpect(jsonPath("$.data.state").value(1));
    assertEquals(1, Ebean.find(ChanRateInfo.class, id).getState().intValue());
    // The search by chanNo finds the two rows kept so far.
    mvc.perform(LoginSupport.postJson(bank, "/common/org/rateinfo/search", "{\"chanNo\":\"" + chan + "\"}")).andExpect(jsonPath("$.data.length()").value(2));
    mvc.perform(LoginSupport.postJson(bank, "/common/org/rateinfo/searchone", "{\"id\":" + id + "}")).andExpect(jsonPath("$.data.chanNo").value(chan));

    // 批量：一项没有账户时整体回滚；成功时替换该渠道的全部费率
    mvc.perform(LoginSupport.postJson(bank, "/common/org/rateinfo/addbatchforagent", "[" + rate(chan, orgId, "trade.weixin.jspay", 1) + "},"
        + rate(chan, orgId, "trade.qq.native", 1) + "}]")).andExpect(jsonPath("$.code").value(FailCoding.BANKACT_NOTEXIST.code));
    // Still 2 rows after the failed batch, so the earlier rows were neither deleted nor partly
    // replaced.
    assertEquals(2, Ebean.find(ChanRateInfo.class).where().eq("chanNo", chan).findCount());
    // jspay in category 1 and jspay in category 2 form a valid batch.
    mvc.perform(LoginSupport.postJson(bank, "/common/org/rateinfo/addbatchforagent", "[" + rate(chan, orgId, "trade.weixin.jspay", 1) + "},"
        + rate(chan, orgId, "trade.weixin.jspay", 2) + "}]")).andExpect(jsonPath("$.data").value(true));
    List<ChanRateInfo> rates = Ebean.find(ChanRateInfo.class).where().eq("chanNo", chan).eq("bankNo", key).eq("transId", "trade.weixin.jspay").findList();
    assertEquals(2, rates.size());
    // Only the two new jspay rows remain, so the earlier wappay and alipay.native rows were
    // replaced.
    assertEquals(2, Ebean.find(ChanRateInfo.class).where().eq("chanNo", chan).findCount());

    // 商户通道详情：附路由名称与机构名称
    DefrCenter center = new DefrCenter();
    // The center's name, key + "中心", is what the detail must return as ptCenterName.
    center.setName(key + "中心");
    center.setBankNo(key);
    center.save();
    DefrCenterMch mch = new DefrCenterMch();
    // The merchant channel links to the center by id, so the detail can look up the center's name.
    mch.setPtCenterId(center.getId());
    mch.setAgencyCode(key);
    mch.setMerchantCode(key + "M");
    mch.save();
    // The detail is fetched by the DefrCenterMch id; agencyName is expected to equal key, the bank
    // created by OrgFixture.bank.
    mvc.perform(LoginSupport.postJson(bank, "/org/rateinfo/detail", "{\"id\":" + mch.getId() + "}"))
        .andExpect(jsonPath("$.data.ptCenterName").value(key + "中心")).andExpect(jsonPath("$.data.agencyName").value(key));
  }
}
