/*
 * Runs create, uniqueness, query, edit and delete checks over the payment dictionaries through
 * their JSON endpoints. These cover merchant, JD and QQ categories, card BINs, banks, areas and
 * route channels. Every request goes through call, which logs in as admin on first use and parses
 * the response into a tree; code then reads its status. Each test tags its names and numbers with
 * the run key k, so partial-match searches count only this run's rows. Where a test checks stored
 * results, it reads the entities back through Ebean to confirm what the endpoint wrote.
 */
package com.talvofen.action.sys.pays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.avaje.ebean.Ebean;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.dealer.DealerCategory;
import com.talvofen.domain.dealer.DealerCategoryJd;
import com.talvofen.domain.dealer.DealerCategoryQQ;
import com.talvofen.domain.payment.BankCardbin;
import com.talvofen.domain.payment.BankInfo;
import com.talvofen.domain.payment.PaymentChannel;
import com.talvofen.domain.systems.SystemProvCity;
import com.talvofen.supports.lib.Json;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 字典维护：行业类别、京东类别、QQ 类别、卡 BIN、银行、区域、路由通道（新增、唯一性、查询、修改、删除） */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PaymentDictionaryActionsTest {

  @Autowired MockMvc mvc;

  /**
   * Filled lazily by call. JUnit builds a new instance for each test method, so each test logs in
   * once.
   */
  MockHttpSession session;

  /** 本次运行独有的键 */
  final String k = "J5B" + Long.toString(System.nanoTime(), 36).toUpperCase();

  /** 以管理员登录后 POST（JSON 中的 ' 换成 "），返回应答 */
  JsonNode call(String route, String json) throws Exception {
    // The first request of a test triggers the admin login, and later requests reuse the same
    // session.
    if (session == null) {
      session = LoginSupport.admin(mvc);
    }
    // Single quotes in the test JSON become double quotes, so no value here may contain an
    // apostrophe. The body is decoded as UTF-8 so that the Chinese names compare equal.
    return Json.parse(mvc.perform(LoginSupport.postJson(session, route, json.replace('\'', '"')))
        .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
  }

  /**
   * Reads the status field of a parsed response. A missing code reads as 0, which matches none of
   * the expected codes.
   */
  static int code(JsonNode res) {
    return res.path("code").asInt();
  }

  @Test
  void merchantCategories() throws Exception {
    // The parent category is saved first, because the child refers to it by its category number kP
    // rather than by its id.
    int parent = call("/paymentmchtype/add", "{'name':'" + k + "餐饮','categoryNo':'" + k + "P'}").path("data").path("id").asInt();
    int child = call("/paymentmchtype/add", "{'name':'" + k + "快餐','categoryNo':'" + k + "C','parent':'" + k + "P'}")
        .path("data").path("id").asInt();
    // The same name under the same parent is refused, even though the category number kD is new.
    assertEquals(FailCoding.MCH_NAME_EXIST.code, code(call("/paymentmchtype/add", "{'name':'" + k + "快餐','categoryNo':'" + k + "D','parent':'" + k + "P'}")));
    // A new name is refused when its category number kP already belongs to the parent.
    assertEquals(FailCoding.MCH_TYPENO_EXIST.code, code(call("/paymentmchtype/add", "{'name':'" + k + "其他','categoryNo':'" + k + "P'}")));
    // No categoryNo is given, so the request fails validation with status 400.
    assertEquals(400, code(call("/paymentmchtype/add", "{'name':'" + k + "其他'}")));

    // findbykey resolves the child's parent number into the parent's name.
    assertEquals(k + "餐饮", call("/paymentmchtype/findbykey", "{'id':" + child + "}").path("data").path("parentName").asText());
    // Filtering by parent number kP finds only the child, since the parent row has no parent of
    // its own.
    assertEquals(1, call("/paymentmchtype/searchforpage", "{'parent':'" + k + "P'}").path("data").path("totalRows").asInt());
    // The child keeps its own number kC while its name changes. The assertion expects its own
    // number not to count as a duplicate.
    assertEquals(200, code(call("/paymentmchtype/edit", "{'id':" + child + ",'name':'" + k + "简餐','categoryNo':'" + k + "C','parent':'" + k + "P'}")));
    assertEquals(k + "简餐", Ebean.find(DealerCategory.class, child).getName());
    assertEquals(200, code(call("/paymentmchtype/delete", "{'id':" + parent + "}")));
    assertNull(Ebean.find(DealerCategory.class, parent));
    // Deleting an id that is already gone gives the not-exist code, not success.
    assertEquals(FailCoding.MCH_NO_EXIST.code, code(call("/paymentmchtype/delete", "{'id':" + parent + "}")));
  }

  @Test
  void jdCategories() throws Exception {
    // JD categories also link child to parent by number, so the parent is saved first.
    int parent = call("/paymentjdmchtype/save", "{'typeNo':'" + k + "P','typeName':'" + k + "京东餐饮'}").path("data").path("id").asInt();
    int child = call("/paymentjdmchtype/save", "{'typeNo':'" + k + "C','typeName':'" + k + "京东快餐','parent':'" + k + "P'}")
        .path("data").path("id").asInt();
    // A duplicate typeNo is refused even though typeName x is unused.
    assertEquals(FailCoding.MCH_TYPENO_EXIST.code, code(call("/paymentjdmchtype/save", "{'typeNo':'" + k + "P','typeName':'" + k + "x'}")));
    assertEquals(400, code(call("/paymentjdmchtype/save", "{'typeName':'" + k + "x'}")));

    assertEquals(k + "京东餐饮", call("/paymentjdmchtype/searchbykey", "{'id':" + child + "}").path("data").path("parentName").asText());
    // The filter value is only the run key, so the expected count of 2 relies on the name filter
    // matching on part of the name.
    assertEquals(2, call("/paymentjdmchtype/searchforpage", "{'typeName':'" + k + "'}").path("data").path("totalRows").asInt());
    // Besides renaming, the update sets categoryNo to k, which the next line reads back from the
    // stored row.
    assertEquals(200, code(call("/paymentjdmchtype/update", "{'id':" + child + ",'typeNo':'" + k + "C','typeName':'" + k + "京东简餐','categoryNo':'" + k + "'}")));
    assertEquals(k, Ebean.find(DealerCategoryJd.class, child).getCategoryNo());
    assertEquals(200, code(call("/paymentjdmchtype/delete", "{'id':" + parent + "}")));
    assertNull(Ebean.find(DealerCategoryJd.class, parent));
    assertEquals(FailCoding.MCH_NO_EXIST.code, code(call("/paymentjdmchtype/delete", "{'id':" + parent + "}")));
  }

  @Test
  void qqCategories() throws Exception {
    // categoryNo holds a comma-separated list, here kA and kB, linking one QQ category to two
    // platform numbers.
    int first = call("/dealercategoryqq/save", "{'categoryNo':'" + k + "A," + k + "B','typeNo':'" + k + "Q1','typeName':'" + k + "QQ餐饮'}")
        .path("data").path("id").asInt();
    int second = call("/dealercategoryqq/save", "{'categoryNo':'" + k + "C','typeNo':'" + k + "Q2','typeName':'" + k + "QQ快餐','parent':'" + k + "Q1'}")
        .path("data").path("id").asInt();
    // 平台类别编号逐个不得已被使用；QQ 类别编号、名称各自唯一
    assertEquals(FailCoding.MCH_TYPENO_EXIST.code, code(call("/dealercategoryqq/save", "{'categoryNo':'" + k + "B','typeNo':'" + k + "Q3','typeName':'" + k + "3'}")));
    // The platform number kD is new, but typeNo kQ1 is already taken by the first row.
    assertEquals(FailCoding.QQ_MCH_TYPENO_EXIST.code, code(call("/dealercategoryqq/save", "{'categoryNo':'" + k + "D','typeNo':'" + k + "Q1','typeName':'" + k + "3'}")));
    // Both numbers are new, but the type name repeats the first row's name.
    assertEquals(FailCoding.QQ_MCH_TYPENAME_EXIST.code, code(call("/dealercategoryqq/save", "{'categoryNo':'" + k + "D','typeNo':'" + k + "Q3','typeName':'" + k + "QQ餐饮'}")));
    // No typeName is given, so validation returns 400.
    assertEquals(400, code(call("/dealercategoryqq/save", "{'categoryNo':'" + k + "D','typeNo':'" + k + "Q3'}")));

    assertEquals(k + "QQ餐饮", call("/dealercategoryqq/detail", "{'id':" + second + "}").path("data").path("parentName").asText());
    assertEquals(2, call("/dealercategoryqq/searchforpage", "{'typeName':'" + k + "'}").path("data").path("totalRows").asInt());
    // kA already belongs to the first row, so the second row may not take it over on update.
    assertEquals(FailCoding.MCH_TYPENO_EXIST.code, code(call("/dealercategoryqq/update", "{'id':" + second + ",'categoryNo':'" + k + "A','typeNo':'" + k + "Q2','typeName':'" + k + "QQ快餐'}")));
    // The new list keeps the row's own kC and adds kE, and the update succeeds. The stored list
    // keeps the order it was sent in.
    assertEquals(200, code(call("/dealercategoryqq/update", "{'id':" + second + ",'categoryNo':'" + k + "C," + k + "E','typeNo':'" + k + "Q2','typeName':'" + k + "QQ简餐','parent':'" + k + "Q1'}")));
    assertEquals(k + "C," + k + "E", Ebean.find(DealerCategoryQQ.class, second).getCategoryNo());
    assertEquals(200, code(call("/dealercategoryqq/delete", "{'id':" + first + "}")));
    assertNull(Ebean.find(DealerCategoryQQ.class, first));
    assertEquals(FailCoding.MCH_NO_EXIST.code, code(call("/dealercategoryqq/delete", "{'id':" + first + "}")));
  }

  @Test
  void cardBins() throws Exception {
    // Shared tail of the card-BIN JSON. It starts with a comma and closes the object, so each call
    // only prepends the cardBin field.
    String bank = ",'cardLeg':19,'orgBankno':'01030000','smallName':'农行','fullName':'" + k + "农业银行','bankLinkno':'103100000026'}";
    int first = call("/paymentbankcardbin/save", "{'cardBin':'" + k + "1'" + bank).path("data").path("id").asInt();
    int second = call("/paymentbankcardbin/save", "{'cardBin':'" + k + "2'" + bank).path("data").path("id").asInt();
    // Saving cardBin k1 again is refused.
    assertEquals(FailCoding.PAY_CARDBIN_CARDNO_EXIST.code, code(call("/paymentbankcardbin/save", "{'cardBin':'" + k + "1'" + bank)));
    // The body lacks the fields that the full tail supplies, so validation returns 400.
    assertEquals(400, code(call("/paymentbankcardbin/save", "{'cardBin':'" + k + "3','fullName':'x'}")));

    // searchbyproperty returns an array, so the id is read from element 0.
    assertEquals(second, call("/paymentbankcardbin/searchbyproperty", "{'cardBin':'" + k + "2'}").path("data").path(0).path("id").asInt());
    assertEquals(2, call("/paymentbankcardbin/searchforpage", "{'fullName':'" + k + "'}").path("data").path("totalRows").asInt());
    // Editing the first row to use the second row's cardBin is refused.
    assertEquals(FailCoding.PAY_CARDBIN_CARDNO_EXIST.code, code(call("/paymentbankcardbin/edit", "{'id':" + first + ",'cardBin':'" + k + "2'" + bank)));
    // Keeping its own cardBin passes. The replace turns cardLeg from 19 into 16, which is then
    // checked both in the entity and through findbykey.
    assertEquals(200, code(call("/paymentbankcardbin/edit", "{'id':" + first + ",'cardBin':'" + k + "1'" + bank.replace("19", "16"))));
    assertEquals(Integer.valueOf(16), Ebean.find(BankCardbin.class, first).getCardLeg());
    assertEquals(16, call("/paymentbankcardbin/findbykey", "{'id':" + first + "}").path("data").path("cardLeg").asInt());
  }

  @Test
  void banks() throws Exception {
    // Name, English code and digital code all carry the run key, so each uniqueness check below
    // conflicts only with these rows.
    int first = call("/paymentbankinfo/save", "{'name':'" + k + "工商银行','bankDigitalCode':'" + k + "102','bankEnCode':'" + k + "ICBC'}")
        .path("data").path("id").asInt();
    int second = call("/paymentbankinfo/save", "{'name':'" + k + "招商银行','bankDigitalCode':'" + k + "308','bankEnCode':'" + k + "CMB'}")
        .path("data").path("id").asInt();
    // 名称、英文代码、数字代码各自唯一
    assertEquals(FailCoding.PAY_BANK_INFO_NAME_EXIST.code, code(call("/paymentbankinfo/save", "{'name':'" + k + "工商银行','bankDigitalCode':'" + k + "9','bankEnCode':'" + k + "X'}")));
    // Only the English code repeats, and it gives the code-exist failure.
    assertEquals(FailCoding.PAY_BANK_INFO_CODE_EXIST.code, code(call("/paymentbankinfo/save", "{'name':'" + k + "X','bankDigitalCode':'" + k + "9','bankEnCode':'" + k + "ICBC'}")));
    // Only the digital code repeats, and it gives the number-exist failure.
    assertEquals(FailCoding.PAY_BANK_INFO_NUMBER_EXIST.code, code(call("/paymentbankinfo/save", "{'name':'" + k + "X','bankDigitalCode':'" + k + "102','bankEnCode':'" + k + "X'}")));
    // bankDigitalCode is missing, so validation returns 400.
    assertEquals(400, code(call("/paymentbankinfo/save", "{'name':'" + k + "X','bankEnCode':'" + k + "X'}")));

    assertEquals(second, call("/paymentbankinfo/searchbyproperty", "{'bankEnCode':'" + k + "CMB'}").path("data").path(0).path("id").asInt());
    assertEquals(2, call("/paymentbankinfo/searchforpage", "{'name':'" + k + "'}").path("data").path("totalRows").asInt());
    // Editing the second bank to the first bank's digital code is refused just as it is on save.
    assertEquals(FailCoding.PAY_BANK_INFO_NUMBER_EXIST.code, code(call("/paymentbankinfo/edit", "{'id':" + second + ",'name':'" + k + "招行','bankDigitalCode':'" + k + "102','bankEnCode':'" + k + "CMB'}")));
    assertEquals(200, code(call("/paymentbankinfo/edit", "{'id':" + second + ",'name':'" + k + "招行','bankDigitalCode':'" + k + "308','bankEnCode':'" + k + "CMB'}")));
    BankInfo edited = Ebean.find(BankInfo.class, second);
    assertEquals(k + "招行", edited.getName());
    // The edit must keep the creation time already stored on the row.
    assertNotNull(edited.getCreateTime());
    assertEquals(200, code(call("/paymentbankinfo/delete", "{'id':" + first + "}")));
    assertNull(Ebean.find(BankInfo.class, first));
  }

  @Test
  void areas() throws Exception {
    // adCode is sent only here. The second save omits it and still succeeds.
    int first = call("/paymentarea/save", "{'areaCode':'" + k + "11','name':'" + k + "北京','adCode':'11'}").path("data").path("id").asInt();
    int second = call("/paymentarea/save", "{'areaCode':'" + k + "31','name':'" + k + "上海'}").path("data").path("id").asInt();
    // A repeated areaCode is refused regardless of the name.
    assertEquals(FailCoding.AREA_CODE_EXIT.code, code(call("/paymentarea/save", "{'areaCode':'" + k + "11','name':'x'}")));
    // areaCode is missing, so validation returns 400.
    assertEquals(400, code(call("/paymentarea/save", "{'name':'" + k + "x'}")));

    assertEquals(2, call("/paymentarea/searchforpage", "{'name':'" + k + "'}").path("data").path("totalRows").asInt());
    // Updating the second area to the first area's code is refused.
    assertEquals(FailCoding.AREA_CODE_EXIT.code, code(call("/paymentarea/update", "{'id':" + second + ",'areaCode':'" + k + "11','name':'x'}")));
    assertEquals(200, code(call("/paymentarea/update", "{'id':" + second + ",'areaCode':'" + k + "3101','name':'" + k + "上海市'}")));
    assertEquals(k + "3101", Ebean.find(SystemProvCity.class, second).getAreaCode());
    assertEquals(k + "上海市", call("/paymentarea/searchbyid", "{'id':" + second + "}").path("data").path("name").asText());
    assertEquals(200, code(call("/paymentarea/delete", "{'id':" + first + "}")));
    assertNull(Ebean.find(SystemProvCity.class, first));
    // A repeated delete gives the area-not-exist code.
    assertEquals(FailCoding.AREA_NOT_EXIT.code, code(call("/paymentarea/delete", "{'id':" + first + "}")));
  }

  @Test
  void routeChannels() throws Exception {
    // No state is sent, yet a new channel comes back with state 1.
    assertEquals(1, call("/paymentchannel/save", "{'routeChannelName':'" + k + "甲','routeChannelCode':'" + k + "1'}").path("data").path("state").asInt());
    int second = call("/paymentchannel/save", "{'routeChannelName':'" + k + "乙','routeChannelCode':'" + k + "2'}").path("data").path("id").asInt();
    assertEquals(FailCoding.PAYMENT_CHANNEL_CODE_IS_EXIST.code, code(call("/paymentchannel/save", "{'routeChannelName':'x','routeChannelCode':'" + k + "1'}")));
    // routeChannelCode is missing, so validation returns 400.
    assertEquals(400, code(call("/paymentchannel/save", "{'routeChannelName':'" + k + "丙'}")));

    assertEquals(2, call("/paymentchannel/findbypage", "{'routeChannelName':'" + k + "'}").path("data").path("totalRows").asInt());
    // updatestate changes only the state. The entity and findbyid both read 0 afterwards.
    assertEquals(200, code(call("/paymentchannel/updatestate", "{'id':" + second + ",'state':0}")));
    assertEquals(Integer.valueOf(0), Ebean.find(PaymentChannel.class, second).getState());
    assertEquals(0, call("/paymentchannel/findbyid", "{'id':" + second + "}").path("data").path("state").asInt());
    // A page query that matches nothing returns the data-not-exist code instead of an empty page.
    assertEquals(FailCoding.DATA_NOT_EXIST.code, code(call("/paymentchannel/findbypage", "{'routeChannelCode':'" + k + "9'}")));
  }
}
