/*
 * Inserts two WeChat authorizer rows with a per-run key and checks the /authorizer routes as
 * admin: paged search by name, exact list by appid, lookup by id, and uploading a follow code.
 * Requests go through one lazily created admin session, and the JSON is written with single quotes
 * that call converts.
 */
package com.talvofen.action.sys.oto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.avaje.ebean.Ebean;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.oto.OtoWechatAuthorizer;
import com.talvofen.supports.lib.Json;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 微信公众号：查询与上传关注二维码（公众号行由授权流程写入，这里自己插入） */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class OtoWechatAuthorizerActionTest {

  @Autowired MockMvc mvc;

  MockHttpSession session;

  /**
   * Each ' in the body becomes " before posting. The reply is parsed as UTF-8.
   */
  JsonNode call(String route, String json) throws Exception {
    if (session == null) {
      session = LoginSupport.admin(mvc);
    }
    return Json.parse(mvc.perform(LoginSupport.postJson(session, route, json.replace('\'', '"')))
        .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
  }

  /**
   * Saves the row directly. Name and nickName get the same value, and userName is "gh_" plus the
   * appid.
   */
  static OtoWechatAuthorizer authorizer(String appid, String name) {
    OtoWechatAuthorizer a = new OtoWechatAuthorizer();
    a.setAppid(appid);
    a.setName(name);
    a.setNickName(name);
    a.setUserName("gh_" + appid);
    a.save();
    return a;
  }

  @Test
  void authorizersListedAndFollowCodeUploaded() throws Exception {
    String k = "j5b" + Long.toString(System.nanoTime(), 36);
    OtoWechatAuthorizer first = authorizer(k + "a", k + "公众号甲");
    authorizer(k + "b", k + "公众号乙");

    // Both names start with k, so the name search counts 2.
    assertEquals(2, call("/authorizer/pagingquery", "{'name':'" + k + "'}").path("data").path("totalRows").asInt());
    assertEquals(k + "公众号乙", call("/authorizer/findlist", "{'appid':'" + k + "b'}").path("data").path(0).path("name").asText());
    // No row has appid k+"c", so the list route returns DATA_NOT_EXIST instead of an empty list.
    assertEquals(FailCoding.DATA_NOT_EXIST.code, call("/authorizer/findlist", "{'appid':'" + k + "c'}").path("code").asInt());
    assertEquals(k + "a", call("/authorizer/findbyid", "{'id':" + first.getId() + "}").path("data").path("appid").asText());

    // The follow code is stored exactly as the text sent, data-URI prefix and all, as the next
    // line confirms.
    assertEquals(200, call("/authorizer/upload", "{'id':" + first.getId() + ",'followCode':'data:image/png;base64,QR'}").path("code").asInt());
    assertEquals("data:image/png;base64,QR", Ebean.find(OtoWechatAuthorizer.class, first.getId()).getFollowCode());
    // An upload without followCode is rejected with 400.
    assertEquals(400, call("/authorizer/upload", "{'id':" + first.getId() + "}").path("code").asInt());
    // Id -1 has no row, so the authorizer-not-exist code comes back.
    assertEquals(FailCoding.OTO_WECHAT_AUTHORIZER_NOT_EXIST.code,
        call("/authorizer/upload", "{'id':-1,'followCode':'x'}").path("code").asInt());
  }
}
