/*
 * Covers two admin screens: WeChat third-party platforms, where one organisation may hold only
 * one, and organisation–official-account links. Both tests post through call, which logs in once
 * per test instance and turns single quotes into double quotes. JUnit 5 creates a fresh instance
 * for each test method by default, so each test gets its own k and its own session.
 */
package com.talvofen.action.sys.pays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.avaje.ebean.Ebean;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.OtoOrganAuthorizerRef;
import com.talvofen.domain.payment.OtoWechatThirdPlat;
import com.talvofen.supports.lib.Json;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 微信第三方平台（每机构一个）与机构–公众号授权关系（机构+平台+公众号唯一） */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class OtoWechatPlatActionsTest {

  @Autowired MockMvc mvc;

  MockHttpSession session;

  /** 本次运行独有的机构号 */
  final String k = "J5B" + Long.toString(System.nanoTime(), 36).toUpperCase();

  /** 以管理员登录后 POST（JSON 中的 ' 换成 "），返回应答 */
  JsonNode call(String route, String json) throws Exception {
    // The first request logs in as admin, and later ones reuse that session.
    if (session == null) {
      session = LoginSupport.admin(mvc);
    }
    return Json.parse(mvc.perform(LoginSupport.postJson(session, route, json.replace('\'', '"')))
        .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
  }

  /**
   * Returns 0 when the reply has no "code".
   */
  static int code(JsonNode res) {
    return res.path("code").asInt();
  }

  /**
   * Builds every field after the opening brace and closes the object, so callers prefix "{" or
   * "{'id':n,". The type value is the string '1'.
   */
  static String plat(String organNo, String name) {
    return "'organNo':'" + organNo + "','name':'" + name + "','type':'1','token':'tk','appid':'wx','appsecret':'s','host':'h','authHost':'a'}";
  }

  @Test
  void thirdPlatformsOnePerOrgan() throws Exception {
    // Saves an organisation for A only, so the save can fill in organName from it.
    EntityInfo organ = new EntityInfo();
    organ.setOrgNo(k + "A");
    organ.setOrgName(k + "机构甲");
    organ.save();
    // The reply data carries organName taken from the EntityInfo row saved above.
    JsonNode first = call("/wechatthdplat/save", "{" + plat(k + "A", k + "平台甲")).path("data");
    assertEquals(k + "机构甲", first.path("organName").asText());
    // Organisation B has no EntityInfo row, and the save still returns an id.
    int second = call("/wechatthdplat/save", "{" + plat(k + "B", k + "平台乙")).path("data").path("id").asInt();
    // A second platform for organisation A is refused.
    assertEquals(FailCoding.WECHAT_ORGANO_EXISTING.code, code(call("/wechatthdplat/save", "{" + plat(k + "A", k + "平台丙"))));
    // Moving B's platform to organisation A through an edit is refused too.
    assertEquals(FailCoding.WECHAT_ORGANO_EXISTING.code, code(call("/wechatthdplat/save", "{'id':" + second + "," + plat(k + "A", k + "平台乙"))));
    // Leaving out token, appid and the other fields fails validation with PARAM_VAILD_FAIL.
    assertEquals(FailCoding.PARAM_VAILD_FAIL.code, code(call("/wechatthdplat/save", "{'organNo':'" + k + "C','name':'x'}")));

    int id = first.path("id").asInt();
    // Saving with an existing id edits that row. The createdAt in the reply stays the same as the
    // first save's.
    JsonNode edited = call("/wechatthdplat/save", "{'id':" + id + "," + plat(k + "A", k + "平台甲改")).path("data");
    assertEquals(first.path("createdAt"), edited.path("createdAt"));
    assertEquals(k + "平台甲改", Ebean.find(OtoWechatThirdPlat.class, id).getName());
    // Both platform names begin with k, so the count is 2.
    assertEquals(2, call("/wechatthdplat/pagingquery", "{'name':'" + k + "'}").path("data").path("totalRows").asInt());
    assertEquals(second, call("/wechatthdplat/findlist", "{'organNo':'" + k + "B'}").path("data").path(0).path("id").asInt());
    assertEquals(200, code(call("/wechatthdplat/del", "{'id':" + second + "}")));
    assertNull(Ebean.find(OtoWechatThirdPlat.class, second));
    // Deleting an id that is already gone gives the platform-not-exist code.
    assertEquals(FailCoding.OTO_WECHAT_THIDPLAT_NOT_EXIST.code, code(call("/wechatthdplat/del", "{'id':" + second + "}")));
  }

  @Test
  void organAuthorizerLinksUnique() throws Exception {
    // Shared fragment with organNo k and platId 7, so only authId decides whether two links
    // collide.
    String ref = "'authName':'公众号','organNo':'" + k + "','organName':'机构','platId':7,'platName':'平台','organOrMch':'1'}";
    int first = call("/authorizerref/save", "{'authId':1," + ref).path("data").path("id").asInt();
    int second = call("/authorizerref/save", "{'authId':2," + ref).path("data").path("id").asInt();
    // 同一机构、平台下同一公众号只能授权一次（新增与修改都查）
    assertEquals(FailCoding.OTO_ORGAN_AUTH_NOT_FOUND.code, code(call("/authorizerref/save", "{'authId':1," + ref)));
    assertEquals(FailCoding.OTO_ORGAN_AUTH_NOT_FOUND.code, code(call("/authorizerref/save", "{'id':" + second + ",'authId':1," + ref)));
    // A body with only authId and organNo fails validation.
    assertEquals(FailCoding.PARAM_VAILD_FAIL.code, code(call("/authorizerref/save", "{'authId':3,'organNo':'" + k + "'}")));

    // The replace swaps the trailing "'1'}" for "'2'}", which changes organOrMch from "1" to "2"
    // and also adds mchNo.
    assertEquals(200, code(call("/authorizerref/save", "{'id':" + second + ",'authId':2,'mchNo':'" + k + "M'," + ref.replace("'1'}", "'2'}"))));
    OtoOrganAuthorizerRef edited = Ebean.find(OtoOrganAuthorizerRef.class, second);
    assertEquals("2", edited.getOrganOrMch());
    assertEquals(k + "M", edited.getMchNo());
    JsonNode page = call("/authorizerref/pagingquery", "{'organNo':'" + k + "'}").path("data");
    assertEquals(2, page.path("totalRows").asInt());
    // The row just edited is listed first on the page.
    assertEquals(second, page.path("innerData").path(0).path("id").asInt());
    assertEquals(k + "M", call("/authorizerref/findbyid", "{'id':" + second + "}").path("data").path("mchNo").asText());
    assertEquals(200, code(call("/authorizerref/del", "{'id':" + first + "}")));
    assertNull(Ebean.find(OtoOrganAuthorizerRef.class, first));
  }
}
