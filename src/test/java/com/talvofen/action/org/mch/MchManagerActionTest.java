/*
 * Tests the administrator's merchant management endpoints: saving and examining a merchant,
 * settlement accounts and pay types, merchant products, and batch approval of externally imported
 * merchants. Each test builds a fresh `Bank` with a merchant-platform domain and two payment
 * centers, so rows from other tests or runs never match its queries. Merchants are created through
 * `/mchmanager/savemchinfo` from `mchJson`, or, for batch approval, inserted by plain SQL in
 * `batchMch`. Accounts and pay types are posted as JSON from `account` and `payType`. Assertions
 * then read the stored entities through Ebean, and `Main.start` brings up the stubs before any
 * test runs.
 */
package com.talvofen.action.org.mch;

import static com.talvofen.LoginSupport.postJson;
import static com.talvofen.LoginSupport.smsPassword;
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
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.CustomCombind;
import com.talvofen.domain.payment.CustomCombindTemp;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.domain.refund.DealerRefundAuth;
import com.talvofen.domain.systems.PlatDomain;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

import stubs.Main;

/** 商户资料与审核、结算账户与支付类型、商户产品、公众号支付类型 /mchmanager/*、/mchManager/*（进件、通道配置与支付权限见 MchChannelApplyTest） */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class MchManagerActionTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    Main.start();
  }

  static String key() {
    // An uppercase base-36 nanoTime behind the prefix `J7A` gives unique bank, merchant, channel
    // and batch numbers.
    return "J7A" + Long.toString(System.nanoTime(), 36).toUpperCase();
  }

  /** 新银行（名称即机构号，有商户平台域名）及其微信、支付宝两个支付中心 */
  static class Bank {
    /**
     * The bank number also serves as the bank's name, so the listings below show `bank.no` as the
     * bank or agency name.
     */
    final String no = key();
    final Integer wx, ali;

    Bank() {
      OrgFixture.bank(no);
      PlatDomain domain = new PlatDomain();
      domain.setName(no);
      // The host is the lower-cased bank number plus `.test`, and app id `mch_cloud` is the app
      // the merchant later logs in to.
      domain.setHosts(no.toLowerCase() + ".test");
      domain.setBankNo(no);
      domain.setAppId("mch_cloud");
      domain.setIsEnabled(true);
      domain.save();
      wx = center("微信中心");
      ali = center("支付宝中心");
    }

    Integer center(String name) {
      DefrCenter center = new DefrCenter();
      center.setName(no + name);
      center.setBankNo(no);
      center.setTradeType(1);
      // The center rate 0.006 is what `mchGetSuperRate` is expected to report for the merchant's
      // `trade.weixin.native` pay type.
      center.setSettleRate(new BigDecimal("0.006"));
      center.save();
      return center.getId();
    }
  }

  static String phone() {
    // The last eight digits of nanoTime, zero-padded, follow `139`; for example, 4321 gives
    // `13900004321`.
    return "139" + String.format("%08d", System.nanoTime() % 100000000L);
  }

  /** 新增商户的全部必填资料（普通商户） */
  static String mchJson(String bankNo, String phone) {
    // Name, short name, emails and licence number all include the phone, so two merchants from one
    // run never share them.
    return "{\"bankNo\":\"" + bankNo + "\",\"name\":\"J7A商户" + phone + "\",\"shortName\":\"J7A" + phone + "\",\"orgEmail\":\"" + phone
        + "@j7a.test\",\"orgWebsite\":\"http://j7a.test\",\"province\":\"44\",\"city\":\"4403\",\"county\":\"440305\",\"provinceName\":"
        + "\"广东省\",\"cityName\":\"深圳市\",\"countyName\":\"南山区\",\"comAddress\":\"科技园1号\",\"customerPhone\":\"0755-1234567\","
        + "\"linkman\":\"张三\",\"phone\":\"" + phone + "\",\"email\":\"" + phone + "@j7a.test\",\"operator\":\"张三\",\"operatorIdno\":"
        + "\"440300199001010011\",\"contactsType\":\"1\",\"linenceImg\":\"a.jpg\",\"indentityImg\":\"b.jpg\",\"indentityBackImg\":\"c.jpg\","
        + "\"bankCardImg\":\"d.jpg\",\"orgAccountImg\":\"e.jpg\",\"linenceNo\":\"91440300" + phone + "\",\"certificateType\":\"1\","
        + "\"categoryType\":\"1001\",\"mchRole\":0}";
  }

  /**
   * Reads `$.data.id` from the save response, then loads the entity so the test sees the stored
   * merchant number, org id and bank number.
   */
  DealerInfo saveMch(MockHttpSession session, String route, String json) throws Exception {
    Integer id = SysUsers.read(mvc.perform(postJson(session, route, json)), "$.data.id");
    return Ebean.find(DealerInfo.class, id);
  }

  static String account(Integer orgId, String transIds) {
    // Account type "2" with a card number from nanoTime; `transIds` may be a comma list such as
    // `trade.weixin,trade.alipay`.
    return "{\"orgId\":" + orgId + ",\"type\":\"2\",\"name\":\"结算户\",\"bankName\":\"建设银行\",\"bankCardno\":\"6217" + System.nanoTime()
        + "\",\"subbranchName\":\"福田支行\",\"transId\":\"" + transIds + "\"}";
  }

  static String payType(DealerInfo mch, String transId, Integer centerId, String extra) {
    // `extra` is spliced in just before the closing brace, so it must be empty or begin with a
    // comma, for example `,"limitDay":5000`.
    return "{\"merchantId\":" + mch.getId() + ",\"transId\":\"" + transId + "\",\"transType\":\"" + transId + "\",\"ptCenterId\":" + centerId
        + ",\"applyState\":0,\"agencyCode\":\"" + mch.getBankNo() + "\",\"used\":1" + extra + "}";
  }

  @Test
  void merchantIsSavedExaminedAndLogsInWithTheSentPassword() throws Exception {
    Bank bank = new Bank();
    MockHttpSession admin = LoginSupport.admin(mvc);
    String phone = phone();
    DealerInfo mch = saveMch(admin, "/mchmanager/savemchinfo", mchJson(bank.no, phone));
    String no = "{\"merchantNo\":\"" + mch.getMerchantNo() + "\"}", id = "{\"id\":" + mch.getId() + "}";
    // A newly saved merchant waits in exam state 0.
    assertEquals(0, mch.getExamState().intValue());
    mvc.perform(postJson(admin, "/mchmanager/searchmchpager", no)).andExpect(jsonPath("$.data.totalRows").value("1"))
        .andExpect(jsonPath("$.data.innerData[0].bankName").value(bank.no));
    mvc.perform(postJson(admin, "/mchmanager/search/mchinfo", id)).andExpect(jsonPath("$.data.linkman").value("张三"));
    // The limit starts at zero before any limit is set.
    mvc.perform(postJson(admin, "/mchmanager/querymchlimit", no)).andExpect(jsonPath("$.data.totalFeeLimit").value(0.0));
    mvc.perform(postJson(admin, "/mchmanager/savebankaccountbatch", "[" + account(mch.getOrgId(), "trade.weixin") + "]"))
        .andExpect(jsonPath("$.data").value(true));
    mvc.perform(postJson(admin, "/mchmanager/savepaytype", payType(mch, "trade.weixin.native", bank.wx, ""))).andExpect(jsonPath("$.data").value(true));

    // Approval is expected to activate the merchant, give it a sign key, link its pay type to the
    // formal account's id, and add one refund-auth row.
    mvc.perform(postJson(admin, "/mchmanager/examinemch", "{\"id\":" + mch.getId() + ",\"examState\":1,\"examIllu\":\"资料齐全\"}"))
        .andExpect(jsonPath("$.data").value(true));
    DealerInfo examined = Ebean.find(DealerInfo.class, mch.getId());
    assertEquals(1, examined.getExamState().intValue());
    assertEquals(1, examined.getActiveState().intValue());
    assertNotNull(examined.getSignkey());
    BankAct act = Ebean.find(BankAct.class).where().eq("orgId", mch.getOrgId()).findUnique();
    // The formal `BankAct` made on approval has the id that the pay type now holds as
    // `pcmAccountId`.
    assertEquals(act.getAcntId(), Ebean.find(DefrCenterMch.class).where().eq("merchantId", mch.getId()).findUnique().getPcmAccountId());
    assertEquals(1, Ebean.find(DealerRefundAuth.class).where().eq("merchantNo", mch.getMerchantNo()).findCount());
    mvc.perform(postJson(admin, "/mchmanager/search/examinelog", "{\"orgId\":" + mch.getOrgId() + "}"))
        .andExpect(jsonPath("$.data[0].examineStatus").value("审核通过"));
    mvc.perform(postJson(admin, "/mchManager/mchGetSuperRate", id)).andExpect(jsonPath("$.data['trade.weixin.native']").value(0.006));

    // The password comes from the first message sent to the merchant's phone, taken through
    // `smsPassword(phone, 1)`.
    MockHttpSession merchant = LoginSupport.login(mvc, mch.getMerchantNo(), smsPassword(phone, 1), "mch_cloud");
    mvc.perform(postJson(merchant, "/mch/mchmanager/getmchoverview", no)).andExpect(jsonPath("$.data.business").value("trade.weixin.native"))
        .andExpect(jsonPath("$.data.linkman").value("张**"));
    mvc.perform(postJson(admin, "/mchmanager/sendemailandsms", id)).andExpect(jsonPath("$.data").value(true));
    // Resending mail and SMS issues a new password; the second message's password must also log
    // in.
    LoginSupport.login(mvc, mch.getMerchantNo(), smsPassword(phone, 2), "mch_cloud");

    mvc.perform(postJson(admin, "/mchmanager/setmchlimit", no.replace("}", ",\"totalFeeLimit\":12345.67}"))).andExpect(jsonPath("$.data").value(true));
    mvc.perform(postJson(admin, "/mchmanager/querymchlimit", no)).andExpect(jsonPath("$.data.totalFeeLimit").value(12345.67));
    // The limit is given in yuan and stored times 100: 12345.67 is stored as 1234567.
    assertEquals(1234567L, Ebean.find(DealerInfo.class, mch.getId()).getTotalFeeLimit().longValue());
  }

  @Test
  void settlementAccountsAndPayTypesOfAMerchant() throws Exception {
    Bank bank = new Bank();
    MockHttpSession admin = LoginSupport.admin(mvc);
    DealerInfo mch = saveMch(admin, "/mchmanager/savemchinfo", mchJson(bank.no, phone()));
    mvc.perform(postJson(admin, "/mchmanager/savebankaccountbatch", "[" + account(mch.getOrgId(), "trade.weixin") + ","
        + account(mch.getOrgId(), "trade.alipay") + "]")).andExpect(jsonPath("$.data").value(true));
    mvc.perform(postJson(admin, "/mchmanager/search/bankaccount", "{\"orgId\":" + mch.getOrgId() + "}")).andExpect(jsonPath("$.data.length()").value(2));
    // Saved accounts are read from `BankActTemp`, where the edits below also land.
    Integer first = Ebean.find(BankActTemp.class).where().eq("orgId", mch.getOrgId()).eq("transId", "trade.weixin").findUnique().getAcntId();
    String edit = "{\"acntId\":" + first + ",\"orgId\":" + mch.getOrgId() + ",\"type\":\"2\",\"name\":\"结算户\",\"bankName\":\"工商银行\","
        + "\"bankCardno\":\"6222000011112222\",\"subbranchName\":\"科技园支行\",\"transId\":\"trade.weixin";
    mvc.perform(postJson(admin, "/mchManager/updateBankAct", edit + "\"}")).andExpect(jsonPath("$.data.bankName").value("工商银行"));
    assertEquals("6222000011112222", Ebean.find(BankActTemp.class, first).getBankCardno());
    // Adding `trade.alipay` to the first account would give it a pay type the second account
    // already has, so `BANK_ACT_REPEAT_TRANSID_EXIST` is expected.
    mvc.perform(postJson(admin, "/mchManager/updateBankAct", edit + ",trade.alipay\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.BANK_ACT_REPEAT_TRANSID_EXIST.code));

    mvc.perform(postJson(admin, "/mchmanager/savepaytype", payType(mch, "trade.weixin.native", bank.wx, ",\"limitDay\":5000")))
        .andExpect(jsonPath("$.data").value(true));
    // The daily limit is stored times 100 as well: 5000 becomes 500000.
    assertEquals(500000, Ebean.find(DefrCenterMch.class).where().eq("merchantId", mch.getId()).findUnique().getLimitDay().intValue());
    // A second row with the same pay type and center is rejected with
    // `MCH_PAYMENT_CENTER_MCH_EXIST`.
    mvc.perform(postJson(admin, "/mchmanager/savepaytype", payType(mch, "trade.weixin.native", bank.wx, "")))
        .andExpect(jsonPath("$.code").value(FailCoding.MCH_PAYMENT_CENTER_MCH_EXIST.code));
    mvc.perform(postJson(admin, "/mchManager/savePayTypeBatch", "[" + payType(mch, "trade.weixin.jspay", bank.wx, "") + ","
        + payType(mch, "trade.alipay.native", bank.ali, "") + "]")).andExpect(jsonPath("$.data").value(true));
    List<DefrCenterMch> types = Ebean.find(DefrCenterMch.class).where().eq("merchantId", mch.getId()).orderBy("id").findList();
    // After the batch save only the two batch rows remain for the merchant, in id order; the
    // earlier `trade.weixin.native` row is not among them.
    assertEquals("trade.weixin.jspay,trade.alipay.native", types.stream().map(DefrCenterMch::getTransId).collect(Collectors.joining(",")));
    mvc.perform(postJson(admin, "/mchmanager/search/paytypelist", "{\"merchantId\":" + mch.getId() + "}"))
        .andExpect(jsonPath("$.data[1].centerName").value(bank.no + "支付宝中心"));
    mvc.perform(postJson(admin, "/mchManager/search/payTypePage", "{\"merchantId\":" + mch.getId() + ",\"page\":1,\"size\":1}"))
        .andExpect(jsonPath("$.data.totalRows").value("2")).andExpect(jsonPath("$.data.innerData.length()").value(1));
    mvc.perform(postJson(admin, "/mchmanager/getcentermchbyid", "{\"id\":" + types.get(1).getId() + "}"))
        .andExpect(jsonPath("$.data.agencyName").value(bank.no));
    String jsp = "{\"merchantId\":" + mch.getId() + "}", ally = "19" + System.nanoTime() % 100000000L;
    // With no jspay `ally` configured yet, the lookup answers `MCH_CONFIG_EXIT`.
    mvc.perform(postJson(admin, "/mchmanager/search/centermirjsp", jsp)).andExpect(jsonPath("$.code").value(FailCoding.MCH_CONFIG_EXIT.code));
    // Saving with the jspay row's `id` updates that row in place and gives it the `ally`, which
    // the lookup then returns.
    mvc.perform(postJson(admin, "/mchmanager/savepaytype", payType(mch, "trade.weixin.jspay", bank.wx, ",\"id\":" + types.get(0).getId()
        + ",\"ally\":\"" + ally + "\""))).andExpect(jsonPath("$.data").value(true));
    mvc.perform(postJson(admin, "/mchmanager/search/centermirjsp", jsp)).andExpect(jsonPath("$.data.length()").value(1))
        .andExpect(jsonPath("$.data[0].ally").value(ally));
  }

  @Test
  void merchantProductIsOpenedExaminedClosedAndOpenedAgain() throws Exception {
    Bank bank = new Bank();
    MockHttpSession admin = LoginSupport.admin(mvc);
    DealerInfo mch = saveMch(admin, "/mchmanager/savemchinfo", mchJson(bank.no, phone()));
    mvc.perform(postJson(admin, "/mchmanager/savebankaccountbatch", "[" + account(mch.getOrgId(), "trade.weixin") + "]"));
    // A bank product with code `bank.no` and one WeChat micropay trade type at rate 0.0038,
    // inserted by SQL.
    sql("insert into custom_combind(comb_no,comb_name,bank_no,apply_type,product_type,product_state) values(?,'刷卡',?,'3',0,1)", bank.no, bank.no);
    CustomCombind product = Ebean.find(CustomCombind.class).where().eq("combNo", bank.no).findUnique();
    sql("insert into custom_tradetype(combind_id,sell_type,trans_id,trans_type,used,settle_rate) values(?,3,'trade.weixin.micropay','微信刷卡',1,0.0038)",
        product.getId());
    String user = "{\"userNo\":\"" + mch.getMerchantNo() + "\"";

    mvc.perform(postJson(admin, "/mchManager/searchProductList", user + "}")).andExpect(jsonPath("$.data[0].combNo").value(bank.no))
        .andExpect(jsonPath("$.data[0].state").value(4));
    mvc.perform(postJson(admin, "/mchManager/getTradeTypes", "{\"id\":" + product.getId() + ",\"state\":4}"))
        .andExpect(jsonPath("$.data[0].transId").value("trade.weixin.micropay"));
    mvc.perform(postJson(admin, "/mchManager/openProduct", user + ",\"combId\":" + product.getId() + "}")).andExpect(jsonPath("$.data").value(true));
    // Opening the product creates the merchant's own `CustomCombindTemp`; later calls act on that
    // copy's id, not on the bank product.
    Integer id = Ebean.find(CustomCombindTemp.class).where().eq("userNo", mch.getMerchantNo()).findUnique().getId();
    mvc.perform(postJson(admin, "/mchManager/modifyBacthPayType", "{\"id\":" + id + ",\"tradetypes\":[{\"transId\":\"trade.weixin.micropay\","
        + "\"transType\":\"微信刷卡\",\"used\":1,\"settleRate\":0.0035,\"shareRule\":1}]}")).andExpect(jsonPath("$.data.payTypes[0].settleRate").value(0.0035));
    // Approving the copy is expected to create a pay type with `combindId` set to the copy's id,
    // the edited rate 0.0035 stored at six decimal places, and the bank as agency.
    mvc.perform(postJson(admin, "/mchManager/examine", "{\"id\":" + id + ",\"state\":1}")).andExpect(jsonPath("$.data").value(true));
    DefrCenterMch strategy = Ebean.find(DefrCenterMch.class).where().eq("merchantId", mch.getId()).eq("combindId", id).findUnique();
    assertEquals(new BigDecimal("0.003500"), strategy.getSettleRate());
    assertEquals(bank.no, strategy.getAgencyCode());
    // 产品生成的支付类型尚无支付中心（0），商户的支付类型列表照常可查
    mvc.perform(postJson(admin, "/mchmanager/search/paytypelist", "{\"merchantId\":" + mch.getId() + "}"))
        .andExpect(jsonPath("$.data[0].transId").value("trade.weixin.micropay"));

    mvc.perform(postJson(admin, "/mchManager/closeProduct", "{\"id\":" + id + "}")).andExpect(jsonPath("$.data").value(true));
    // Closing sets the copy to state 2 and disables its pay type (`used` 0); opening again sets
    // the copy to state 0.
    assertEquals(2, Ebean.find(CustomCombindTemp.class, id).getState().intValue());
    assertEquals(0, Ebean.find(DefrCenterMch.class, strategy.getId()).getUsed().intValue());
    mvc.perform(postJson(admin, "/mchManager/openProductAgain", "{\"id\":" + id + "}")).andExpect(jsonPath("$.data").value(true));
    assertEquals(0, Ebean.find(CustomCombindTemp.class, id).getState().intValue());

    // A custom product with no trade types is rejected with `MCH_BATCH_SAVE_PRO_PAYTYPE_ERROR`.
    mvc.perform(postJson(admin, "/mchManager/addProductCfg", user + ",\"combName\":\"自定义\",\"tradetypes\":[]}"))
        .andExpect(jsonPath("$.code").value(FailCoding.MCH_BATCH_SAVE_PRO_PAYTYPE_ERROR.code));
    mvc.perform(postJson(admin, "/mchManager/addProductCfg", user + ",\"combName\":\"自定义\",\"tradetypes\":[{\"transId\":"
        + "\"trade.alipay.micropay\",\"transType\":\"支付宝刷卡\",\"settleRate\":0.004}]}")).andExpect(jsonPath("$.data").value(true));
    CustomCombindTemp own = Ebean.find(CustomCombindTemp.class).where().eq("userNo", mch.getMerchantNo()).eq("combName", "自定义").findUnique();
    // The custom product is stored under the merchant's bank with user type 3.
    assertEquals(bank.no, own.getBankNo());
    assertEquals(3, own.getUserType().intValue());
  }

  static void sql(String sql, Object... params) {
    com.avaje.ebean.SqlUpdate update = Ebean.createSqlUpdate(sql);
    for (int i = 0; i < params.length; i++) {
      // JDBC-style positions start at 1, so array index `i` binds to position `i + 1`.
      update.setParameter(i + 1, params[i]);
    }
    update.execute();
  }

  /** 待批量审核的商户（外部批次 batch），一个对公结算账户（branchCode 为空时不能审核）和一个支付类型 */
  static DealerInfo batchMch(Bank bank, String chanNo, String batch, String branchCode) {
    String key = key();
    // Rows are written by SQL, like an external import: an entity of org type 2 on app
    // `mch_cloud`, then an unexamined, inactive merchant tagged with `outer_batch_id`.
    sql("insert into entity_info(org_no,org_name,org_type,app_code,is_remove,update_version) values(?,?,'2','mch_cloud',0,1)", key, key);
    Integer orgId = Ebean.find(EntityInfo.class).where().eq("orgNo", key).findUnique().getId();
    sql("insert into dealer_info(merchant_no,name,org_id,org_no,bank_no,chan_no,mch_role,exam_state,active_state,is_remove,outer_batch_id) "
        + "values(?,?,?,?,?,?,0,0,0,0,?)", key, key, orgId, key, bank.no, chanNo, batch);
    // The account is written only to `bank_act_temp`; the `subbanrch_code` column holds
    // `branchCode`, which may be null.
    sql("insert into bank_act_temp(org_id,type,name,bank_cardno,trans_id,subbanrch_code,status,settle_type,update_version) "
        + "values(?,'1',?,?,'trade.weixin',?,1,'1',1)", orgId, key, "6222" + key, branchCode);
    DealerInfo mch = Ebean.find(DealerInfo.class).where().eq("merchantNo", key).findUnique();
    // One pending `trade.weixin.native` pay type on the bank's WeChat center.
    sql("insert into defr_center_mch(merchant_id,merchant_code,trans_id,trans_type,pt_center_id,agency_code,used,apply_state,update_version) "
        + "values(?,?,'trade.weixin.native','微信扫码',?,?,1,0,1)", mch.getId(), key, bank.wx, bank.no);
    return mch;
  }

  @Test
  void batchApprovalCopiesOnlyTheAccountsOfApprovedMerchants() throws Exception {
    Bank bank = new Bank();
    String chan = key(), batch = key();
    OrgFixture.agent(chan, bank.no, chan, null, 1);
    // Two merchants in the same batch and channel; only `complete` has a branch code.
    DealerInfo complete = batchMch(bank, chan, batch, "102584000001"), noBranch = batchMch(bank, chan, batch, null);
    // The call returns true while approval goes on, so the loop below polls for the result.
    mvc.perform(postJson(LoginSupport.admin(mvc), "/mchmanager/batchapprovemchbybank", "{\"examState\":0,\"chanNo\":\"" + chan + "\"}"))
        .andExpect(jsonPath("$.data").value(true));
    // Polls at most 100 times, 100 ms apart, for about ten seconds in all, until `complete` leaves
    // exam state 0.
    for (int i = 0; i < 100 && Ebean.find(DealerInfo.class, complete.getId()).getExamState() == 0; i++) {
      Thread.sleep(100);
    }
    assertEquals(1, Ebean.find(DealerInfo.class, complete.getId()).getActiveState().intValue());
    // The temporary account now points to a formal `BankAct` of the same org, and the pay type
    // uses that account's id.
    Integer actId = Ebean.find(BankActTemp.class).where().eq("orgId", complete.getOrgId()).findUnique().getBankActId();
    assertEquals(complete.getOrgId(), Ebean.find(BankAct.class, actId).getOrgId());
    assertEquals(actId, Ebean.find(DefrCenterMch.class).where().eq("merchantId", complete.getId()).findUnique().getPcmAccountId());
    // The merchant with no branch code stays unexamined and gets no formal account.
    assertEquals(0, Ebean.find(DealerInfo.class, noBranch.getId()).getExamState().intValue());
    assertEquals(0, Ebean.find(BankAct.class).where().eq("orgId", noBranch.getOrgId()).findCount());
  }
}
