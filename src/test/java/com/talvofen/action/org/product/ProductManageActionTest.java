/*
 * Tests the product catalogue under /productManage. A bank user creates a product, and an admin
 * configures pay types per sell type under a mutual-exclusion rule, examines the product, then
 * invalidates it. The static helpers run raw SQL and build request bodies, and
 * ProductOpenActionTest reuses them. sql binds positional parameters, bank inserts a bank
 * organisation and makes sure the global exclusion rule exists, and type builds one pay-type
 * entry. Bank numbers are "j6c" plus System.nanoTime(), so each run works on new rows.
 */
package com.talvofen.action.org.product;

import static com.talvofen.LoginSupport.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.SqlUpdate;
import com.talvofen.LoginSupport;
import com.talvofen.action.sys.SysUsers;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.dealer.DealerExamLog;
import com.talvofen.domain.payment.CustomCombind;
import com.talvofen.domain.payment.CustomTradetype;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 产品目录 /productManage/*：新增、支付配置（互斥规则）、审核、作废 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class ProductManageActionTest {

  @Autowired MockMvc mvc;

  static void sql(String sql, Object... args) {
    SqlUpdate update = Ebean.createSqlUpdate(sql);
    // JDBC-style parameter indices start at 1, hence i + 1, and args bind in the order given.
    for (int i = 0; i < args.length; i++) {
      update.setParameter(i + 1, args[i]);
    }
    update.execute();
  }

  /** 新的受理机构（机构号即 key，英文简称 jsc），并保证 data.sql 中的支付类型互斥规则存在 */
  static String bank(String key) {
    // The name equals the key, which is why the bank listing later expects bankName to equal
    // bankNo; the short name 'jsc' is the source of the JSC prefix in product numbers.
    sql("insert into bank_org(org_no,name,pre_en_name,status,is_remove) values(?,?,'jsc',1,0)", key, key);
    // The rule row is inserted only when missing, so repeated calls across tests never duplicate
    // the key; it lists jspay and wappay as mutually exclusive.
    if (Ebean.createSqlQuery("select id from system_global_config where key_code='PRODUCT_TRADETYPE_MUTUALLY_EXCLUSIVE'").findList().isEmpty()) {
      sql("INSERT INTO system_global_config (key_code, conf_name, module_code, conf_type, value, is_show, domain_id, add_time, update_version) VALUES "
          + "('PRODUCT_TRADETYPE_MUTUALLY_EXCLUSIVE', '产品支付类型互斥规则', 'product', 'json', "
          + "'[{\"trade.weixin.jspay\":\"微信公众号支付\",\"trade.weixin.wappay\":\"微信H5支付\"}]', 0, 0, NOW(), 1)");
    }
    return key;
  }

  /**
   * combindId is written unquoted, so it lands as a JSON number when given an Integer; only
   * sellType and transId vary, the rest are fixed.
   */
  static String type(Object combindId, int sellType, String transId) {
    return "{\"combindId\":" + combindId + ",\"sellType\":" + sellType + ",\"transId\":\"" + transId
        + "\",\"transType\":\"t\",\"categoryType\":1,\"settleRate\":0.006,\"settleCycle\":1,\"shareRule\":0}";
  }

  @Test
  void bankProductIsConfiguredExaminedAndInvalidated() throws Exception {
    String bankNo = bank("j6c" + System.nanoTime());
    MockHttpSession bank = SysUsers.login(mvc, bankNo, "bank_cloud", bankNo, 1);
    MockHttpSession admin = LoginSupport.admin(mvc);
    String product = "{\"combName\":\"扫码\",\"applyType\":\"1,2\",\"productType\":1}";
    mvc.perform(postJson(bank, "/productManage/saveCustomCombindBank", product)).andExpect(jsonPath("$.data.bankNo").value(bankNo));
    mvc.perform(postJson(bank, "/productManage/saveCustomCombindBank", product))
        .andExpect(jsonPath("$.code").value(FailCoding.PRODUCT_INFO_IS_EXIST.code));
    // The admin save endpoint requires bankNo in the body, while the bank endpoint above fills it
    // from the session.
    mvc.perform(postJson(admin, "/productManage/save", product)).andExpect(jsonPath("$.data.bankNo").value("不能为空"));
    CustomCombind saved = Ebean.find(CustomCombind.class).where().eq("bankNo", bankNo).findUnique();
    Integer id = saved.getId();
    // The product number is the upper-cased short name plus the id padded to at least three
    // digits, e.g. id 7 gives "JSC007" and id 1234 gives "JSC1234".
    assertEquals(String.format("JSC%03d", id), saved.getCombNo());
    // A new product starts in state 0, awaiting examination.
    assertEquals(0, saved.getProductState().intValue());
    mvc.perform(postJson(bank, "/productManage/findPageByBank", "{}")).andExpect(jsonPath("$.data.totalRows").value("1"))
        .andExpect(jsonPath("$.data.innerData[0].bankName").value(bankNo));

    // Examination is refused while the product has no pay-type configuration.
    mvc.perform(postJson(admin, "/productManage/examine", "{\"id\":" + id + ",\"productState\":1,\"exmineDes\":\"x\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.PRODUCT_CONFIG_EMPTY.code));
    // With applyType "1,2", a configuration holding only sell type 1 is rejected.
    mvc.perform(postJson(admin, "/productManage/saveConfigure", "[" + type(id, 1, "trade.weixin.native") + "]"))
        .andExpect(jsonPath("$.code").value(FailCoding.PRODUCT_TRADETYPE_ERROR.code));
    // jspay and wappay together break the exclusion rule that bank() guarantees.
    mvc.perform(postJson(admin, "/productManage/saveConfigure", "[" + type(id, 1, "trade.weixin.native") + ","
        + type(id, 2, "trade.weixin.jspay") + "," + type(id, 2, "trade.weixin.wappay") + "]"))
        .andExpect(jsonPath("$.code").value(FailCoding.PRODUCT_OPEN_TRADETYPE_IS_ILLEGAL.code));
    mvc.perform(postJson(admin, "/productManage/saveConfigure", "[" + type(id, 1, "trade.weixin.native") + ","
        + type(id, 2, "trade.weixin.jspay") + "]")).andExpect(jsonPath("$.data").value(true));
    // One used row is stored per submitted entry, two in all.
    assertEquals(2, Ebean.find(CustomTradetype.class).where().eq("combindId", id).eq("used", 1).findCount());
    // findConfig groups entries by sell type: 1 under CHANNELTRADER and 2 under SERVICEPROVIDER.
    mvc.perform(postJson(admin, "/productManage/findConfig", "{\"combindId\":" + id + "}"))
        .andExpect(jsonPath("$.data.CHANNELTRADER[0].transId").value("trade.weixin.native"))
        .andExpect(jsonPath("$.data.SERVICEPROVIDER[0].transId").value("trade.weixin.jspay"));

    mvc.perform(postJson(admin, "/productManage/examine", "{\"id\":" + id + ",\"productState\":1,\"exmineDes\":\"通过\"}"))
        .andExpect(jsonPath("$.data").value(true));
    // An approved product (state 1) cannot be examined again.
    mvc.perform(postJson(admin, "/productManage/examine", "{\"id\":" + id + ",\"productState\":2,\"exmineDes\":\"x\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.PRODUCT_CANT_TO_EXAMINE.code));
    mvc.perform(postJson(admin, "/productManage/invalid", "{\"id\":" + id + "}")).andExpect(jsonPath("$.data").value(true));
    // Invalidation sets the state to 2.
    assertEquals(2, Ebean.find(CustomCombind.class, id).getProductState().intValue());
    // Putting the id in the body makes this an edit, which is refused once the product is invalid.
    mvc.perform(postJson(bank, "/productManage/saveCustomCombindBank", product.replace("{", "{\"id\":" + id + ",")))
        .andExpect(jsonPath("$.code").value(FailCoding.PRODUCT_CANNOT_EDIT.code));
    // The log lists the approval first and the invalidation second; the failed examinations add no
    // entries, as the count of 2 below confirms.
    mvc.perform(postJson(admin, "/productManage/getExmineLog", "{\"id\":" + id + "}"))
        .andExpect(jsonPath("$.data[0].examineStatus").value("审核通过")).andExpect(jsonPath("$.data[1].examineStatus").value("已失效"));
    assertEquals(2, Ebean.find(DealerExamLog.class).where().eq("customCombindId", id).findCount());
  }

  @Test
  void configureWithoutUserTypeIsRefusedNotFailed() throws Exception {
    String bankNo = bank("j6c" + System.nanoTime());
    // A product with applyType '2' in state 0 is inserted directly, bypassing the create endpoint.
    sql("insert into custom_combind(comb_no,comb_name,bank_no,apply_type,product_type,product_state) values('X','x',?,'2',0,0)", bankNo);
    Integer id = Ebean.find(CustomCombind.class).where().eq("bankNo", bankNo).findUnique().getId();
    // The sellType field is stripped from the one entry, so sell type 2 ("服务商") has no pay type
    // and the call is refused with a coded message rather than an error.
    mvc.perform(postJson(LoginSupport.admin(mvc), "/productManage/saveConfigure",
        "[" + type(id, 2, "trade.weixin.native").replace("\"sellType\":2,", "") + "]"))
        .andExpect(jsonPath("$.code").value(FailCoding.PRODUCT_TRADETYPE_EMPTY.code)).andExpect(jsonPath("$.message").value("产品支付类型为空: 服务商"));
    // The refusal leaves no partially saved pay types.
    assertEquals(0, Ebean.find(CustomTradetype.class).where().eq("combindId", id).findCount());
  }
}
