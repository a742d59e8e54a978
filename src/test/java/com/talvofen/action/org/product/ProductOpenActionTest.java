/*
 * Tests product opening. A bank user opens an examined catalogue product for a channel, changes
 * its pay type, closes it and reopens it, and an admin examines it. In a second test, an admin
 * examining a merchant's product produces a merchant strategy. Fixtures are raw SQL rows built
 * with ProductManageActionTest helpers and org(). Data moves from the catalogue tables into
 * CustomCombindTemp and CustomTradetypeTemp copies when opened. On examination it reaches
 * ChanRateInfo for a channel and DefrCenterMch for a merchant.
 */
package com.talvofen.action.org.product;

import static com.talvofen.LoginSupport.postJson;
import static com.talvofen.action.org.product.ProductManageActionTest.bank;
import static com.talvofen.action.org.product.ProductManageActionTest.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.action.sys.SysUsers;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.CustomCombind;
import com.talvofen.domain.payment.CustomCombindTemp;
import com.talvofen.domain.payment.CustomTradetypeTemp;
import com.talvofen.domain.payment.DefrCenterMch;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 产品开通 /productOpen/*：渠道商开通、修改、审核、关闭、重开；商户产品审核同步商户策略 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class ProductOpenActionTest {

  @Autowired MockMvc mvc;

  /** 机构 key 及其结算账户（微信类交易） */
  static Integer org(String key, String orgType) {
    sql("insert into entity_info(org_no,org_name,org_type,category_type,is_remove,update_version) values(?,?,?,'1',0,1)", key, key, orgType);
    // findUnique expects one org per number, which the caller's nanoTime-based key provides.
    Integer orgId = Ebean.find(EntityInfo.class).where().eq("orgNo", key).findUnique().getId();
    // Adds a trade.weixin account row for the org, matching the weixin pay type used by both
    // tests.
    sql("insert into bank_act_temp(org_id,type,name,trans_id,status,update_version) values(?,'1',?,'trade.weixin',1,1)", orgId, key);
    return orgId;
  }

  @Test
  void agentOpensProductWhichIsExaminedClosedAndOpenedAgain() throws Exception {
    String key = "j6c" + System.nanoTime(), bankNo = bank(key);
    // The catalogue product is already examined (state 1) with applyType '1'; it carries a single
    // sell-type-1 native pay type at rate 0.006.
    sql("insert into custom_combind(comb_no,comb_name,bank_no,apply_type,product_type,product_state) values(?,'扫码',?,'1',0,1)", key, bankNo);
    Integer combId = Ebean.find(CustomCombind.class).where().eq("combNo", key).findUnique().getId();
    sql("insert into custom_tradetype(combind_id,sell_type,trans_id,trans_type,category_type,used,settle_rate) "
        + "values(?,1,'trade.weixin.native','微信扫码',1,1,0.006)", combId);
    String chan = key + "c";
    Integer orgId = org(chan, "3");
    // The channel is tied to the org above and to bankNo, which the bank session needs in order to
    // open products for it.
    sql("insert into chan_info(chan_code,name,chan_type,org_id,bank_code,exam_state,is_remove) values(?,?,'0',?,?,0,0)", chan, chan, orgId, bankNo);
    MockHttpSession bank = SysUsers.login(mvc, bankNo, "bank_cloud", bankNo, 1), admin = LoginSupport.admin(mvc);

    String open = "{\"userNo\":\"" + chan + "\",\"combId\":" + combId + "}";
    // Opening copies the product into temp rows for the channel; opening it again is refused.
    mvc.perform(postJson(bank, "/agentManager/agentOpenPro", open)).andExpect(jsonPath("$.data").value(true));
    mvc.perform(postJson(bank, "/agentManager/agentOpenPro", open)).andExpect(jsonPath("$.code").value(FailCoding.PRODUCT_OPEN_IS_EXIST.code));
    mvc.perform(postJson(bank, "/productOpen/findPageByBank", "{}")).andExpect(jsonPath("$.data.totalRows").value("1"))
        .andExpect(jsonPath("$.data.innerData[0].userNo").value(chan)).andExpect(jsonPath("$.data.innerData[0].state").value(0));
    Integer id = Ebean.find(CustomCombindTemp.class).where().eq("userNo", chan).findUnique().getId();
    // findUnique confirms the one catalogue pay type became one temp pay type.
    Integer typeId = Ebean.find(CustomTradetypeTemp.class).where().eq("combId", id).findUnique().getId();
    mvc.perform(postJson(admin, "/productOpen/info", "{\"id\":" + id + "}")).andExpect(jsonPath("$.data.payTypes[0].id").value(typeId));
    String modify = "{\"id\":" + typeId + ",\"transId\":\"trade.weixin.native\",\"settleCycle\":0,\"shareRule\":1,\"settleRate\":0.007";
    // modify is left unclosed so each call can append fields; without "used" validation fails.
    mvc.perform(postJson(bank, "/productOpen/modifyOne", modify + "}")).andExpect(jsonPath("$.data.used").value("不能为空"));
    // Raises the channel's rate from 0.006 to 0.007.
    mvc.perform(postJson(bank, "/productOpen/modifyOne", modify + ",\"used\":1}")).andExpect(jsonPath("$.data.settleRate").value(0.007));

    mvc.perform(postJson(admin, "/productOpen/examine", "{\"id\":" + id + ",\"state\":1}")).andExpect(jsonPath("$.data").value(true));
    ChanRateInfo rate = Ebean.find(ChanRateInfo.class).where().eq("chanNo", chan).findUnique();
    // BigDecimal.equals compares scale, so the stored rate is expected at six decimals: "0.007000"
    // rather than "0.007".
    assertEquals(new BigDecimal("0.007000"), rate.getChanRate());
    assertEquals(id, rate.getCombindId());
    assertEquals(bankNo, rate.getBankNo());
    assertEquals(1, rate.getState().intValue());
    // After approval the temp product is no longer unexamined, so further changes are refused.
    mvc.perform(postJson(bank, "/productOpen/modifyOne", modify + ",\"used\":1}"))
        .andExpect(jsonPath("$.code").value(FailCoding.PRODUCT_STATE_ISNOT_NOEXAMINE.code));
    // A custom product reusing a trade type the channel already has is refused.
    mvc.perform(postJson(bank, "/agentManager/addProduct", "{\"userNo\":\"" + chan + "\",\"combName\":\"自定义\",\"tradetypes\":"
        + "[{\"transId\":\"trade.weixin.native\",\"categoryType\":1}]}")).andExpect(jsonPath("$.code").value(FailCoding.PRODUCT_TRADE_TYPE_EXIST.code));

    // Closing sets the temp product to 2 and deactivates its rate (state 0).
    mvc.perform(postJson(bank, "/agentManager/agentClosePro", "{\"id\":" + id + "}")).andExpect(jsonPath("$.data").value(true));
    assertEquals(2, Ebean.find(CustomCombindTemp.class, id).getState().intValue());
    assertEquals(0, Ebean.find(ChanRateInfo.class, rate.getId()).getState().intValue());
    // Reopening keeps the pay type in use, but the product needs another examination.
    mvc.perform(postJson(bank, "/agentManager/agentOpenProAgain", "{\"id\":" + id + "}")).andExpect(jsonPath("$.data").value(true));
    assertEquals(1, Ebean.find(CustomTradetypeTemp.class, typeId).getUsed().intValue());
    mvc.perform(postJson(admin, "/productOpen/examine", "{\"id\":" + id + ",\"state\":1}")).andExpect(jsonPath("$.data").value(true));
    assertEquals(1, Ebean.find(CustomCombindTemp.class, id).getState().intValue());
    // Only one rate row for the channel is active after the second approval.
    assertEquals(1, Ebean.find(ChanRateInfo.class).where().eq("chanNo", chan).eq("state", 1).findCount());
  }

  @Test
  void examinedMerchantProductBecomesMerchantStrategy() throws Exception {
    String key = "j6c" + System.nanoTime(), bankNo = bank(key), mch = key + "m";
    Integer orgId = org(mch, "4");
    sql("insert into dealer_info(merchant_no,name,org_id,bank_no,category_type,exam_state,is_remove) values(?,?,?,?,'j6cnone',0,0)",
        mch, mch, orgId, bankNo);
    // A merchant-type temp product (user_type 3, state 0) is inserted directly.
    sql("insert into custom_combind_temp(comb_no,comb_name,bank_no,apply_type,user_no,user_name,user_type,state) values(?,'x',?,'3',?,?,3,0)",
        key, bankNo, mch, mch);
    Integer id = Ebean.find(CustomCombindTemp.class).where().eq("userNo", mch).findUnique().getId();
    // One sell-type-3 micropay pay type at 0.0038 with share rule 1 and no category type.
    sql("insert into custom_tradetype_temp(comb_id,merchant_code,sell_type,trans_id,trans_type,used,settle_rate,share_rule) "
        + "values(?,?,3,'trade.weixin.micropay','微信刷卡',1,0.0038,1)", id, mch);

    mvc.perform(postJson(LoginSupport.admin(mvc), "/productOpen/examine", "{\"id\":" + id + ",\"state\":1}")).andExpect(jsonPath("$.data").value(true));
    DefrCenterMch strategy = Ebean.find(DefrCenterMch.class).where().eq("merchantCode", mch).findUnique();
    // The strategy is linked to the merchant through the DealerInfo id found by merchant number.
    assertEquals(Ebean.find(DealerInfo.class).where().eq("merchantNo", mch).findUnique().getId(), strategy.getMerchantId());
    assertEquals("trade.weixin.micropay", strategy.getTransId());
    // Scale-sensitive comparison: 0.0038 is expected back with six decimals.
    assertEquals(new BigDecimal("0.003800"), strategy.getSettleRate());
    assertEquals(bankNo, strategy.getAgencyCode());
    assertEquals(id, strategy.getCombindId());
    assertEquals(1, strategy.getMchShareRule().intValue());
    // The temp pay type was inserted without a category type and carries 1 after examination.
    assertEquals(1, Ebean.find(CustomTradetypeTemp.class).where().eq("combId", id).findUnique().getCategoryType().intValue());
  }
}
