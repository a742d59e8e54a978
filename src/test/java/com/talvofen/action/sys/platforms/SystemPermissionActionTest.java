/*
 * Tests the /permission routes as the platform admin for app j4bt_app28. Permissions are added,
 * then rejected on a duplicate authcode or on missing fields, listed, updated, and deleted. The
 * app's rows are cleared first so the counts start from zero.
 */
package com.talvofen.action.sys.platforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.avaje.ebean.Ebean;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.systems.SystemPermission;
import com.talvofen.supports.lib.Json;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 功能权限登记 /permission/* */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class SystemPermissionActionTest {

  @Autowired MockMvc mvc;

  MockHttpSession session;

  JsonNode call(String route, String body) throws Exception {
    return Json.parse(mvc.perform(LoginSupport.postJson(session, route, body)).andReturn().getResponse()
        .getContentAsString(StandardCharsets.UTF_8));
  }

  /**
   * Returns the fields without braces so callers can prepend an "id" for updates. authcode,
   * actionName and actionPath all derive from code, for example "/j4bt/j4bt_view".
   */
  static String perm(String code) {
    return "\"appId\":\"j4bt_app28\",\"treeId\":1,\"authgroup\":\"j4bt\",\"authcode\":\"" + code
        + "\",\"actionName\":\"" + code + "\",\"actionPath\":\"/j4bt/" + code + "\",\"orderBy\":1";
  }

  @Test
  void permissionsAreAddedListedUpdatedAndDeleted() throws Exception {
    Ebean.createSqlUpdate("delete from system_permission where app_id = 'j4bt_app28'").execute();
    session = LoginSupport.admin(mvc);
    int view = call("/permission/add", "{" + perm("j4bt_view") + "}").get("data").get("id").asInt();
    int edit = call("/permission/add", "{" + perm("j4bt_edit") + "}").get("data").get("id").asInt();
    // Adding the same authcode again is rejected.
    assertEquals(FailCoding.SYS_PERMISSISON_EXIST.code, call("/permission/add", "{" + perm("j4bt_view") + "}").get("code").asInt());
    // With only appId and authcode, validation fails.
    assertEquals(FailCoding.PARAM_VAILD_FAIL.code,
        call("/permission/add", "{\"appId\":\"j4bt_app28\",\"authcode\":\"j4bt_x\"}").get("code").asInt());
    assertEquals(2, call("/permission/findlist", "{\"appId\":\"j4bt_app28\"}").get("data").get("totalRows").asInt());

    // Updating a row to another row's authcode is rejected.
    assertEquals(FailCoding.SYS_PERMISSISON_EXIST.code,
        call("/permission/update", "{\"id\":" + edit + "," + perm("j4bt_view") + "}").get("code").asInt());
    // Updating to a new code succeeds, and the stored actionPath follows it.
    assertEquals(200, call("/permission/update", "{\"id\":" + edit + "," + perm("j4bt_edit2") + "}").get("code").asInt());
    assertEquals("/j4bt/j4bt_edit2", Ebean.find(SystemPermission.class, edit).getActionPath());
    assertEquals(200, call("/permission/delete", "{\"id\":" + view + "}").get("code").asInt());
    assertNull(Ebean.find(SystemPermission.class, view));
  }
}
