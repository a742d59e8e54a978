/*
 * Tests the /useraction routes from an organization admin's session. A sub-user is created under
 * the admin's organization and comes out with a hashed password and default flags. It is then
 * edited, given a new password and a role, logs in, and is finally removed along with its role
 * links. organAdmin is static so RoleActionTest can reuse it to rebuild an admin for its own
 * organization numbers.
 */
package com.talvofen.action.sys.platforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.avaje.ebean.Ebean;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.MD5;
import com.talvofen.core.Boot;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.domain.systems.SystemUserRoleRef;
import com.talvofen.supports.lib.Json;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 机构子账号 /useraction/*：由机构管理员（会话机构号）操作 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class UserActionTest {

  static final String ORG = "J4BT36";

  @Autowired MockMvc mvc;

  JsonNode call(MockHttpSession session, String route, Object body) throws Exception {
    return Json.parse(mvc.perform(LoginSupport.postJson(session, route, body)).andReturn().getResponse()
        .getContentAsString(StandardCharsets.UTF_8));
  }

  /** 机构管理员：bank_cloud，角色组 1 */
  static void organAdmin(String orgNo, String pwd) {
    Ebean.createSqlUpdate("delete from system_user_role_ref where sub_user_id in "
        + "(select id from system_user_info where org_no = :o)").setParameter("o", orgNo).execute();
    Ebean.createSqlUpdate("delete from system_user_info where org_no = :o").setParameter("o", orgNo).execute();
    SystemUserInfo admin = new SystemUserInfo();
    admin.setUserName("adm@" + orgNo);
    admin.setUserPwd(MD5.sign(pwd));
    admin.setAppId("bank_cloud");
    admin.setOrgNo(orgNo);
    admin.setRoleType(1);
    admin.setIsEnabled(1);
    admin.setIsOrgAdmin(1);
    admin.setIsRemove(0);
    admin.setCreatedTime(new Date());
    admin.save();
    SystemUserRoleRef ref = new SystemUserRoleRef();
    ref.setSubUserId(admin.getId());
    ref.setRoleId(1);
    ref.setAppId("bank_cloud");
    ref.save();
  }

  @Test
  void organAdminCreatesEnablesAndRemovesASubUserWhoCanLogIn() throws Exception {
    organAdmin(ORG, "adm123");
    MockHttpSession s = LoginSupport.login(mvc, "adm@" + ORG, "adm123", "bank_cloud");

    // The stored name gains the organization suffix, so "bob" becomes "bob@J4BT36".
    assertEquals(200, call(s, "/useraction/add", "{\"userName\":\"bob\",\"userPwd\":\"bob123\",\"realName\":\"鲍勃\"}").get("code").asInt());
    SystemUserInfo bob = Ebean.find(SystemUserInfo.class).where().eq("userName", "bob@" + ORG).findUnique();
    assertEquals(MD5.sign("bob123"), bob.getUserPwd());
    assertEquals("bank_cloud", bob.getAppId());
    // New sub-users get roleType 99 and start disabled.
    assertEquals(Integer.valueOf(99), bob.getRoleType());
    assertEquals(Integer.valueOf(0), bob.getIsEnabled());
    assertEquals(FailCoding.USER_NAME_EXISTSED.code,
        call(s, "/useraction/add", "{\"userName\":\"bob\",\"userPwd\":\"x\"}").get("code").asInt());

    // totalRows is 1 although the admin shares the organization, so the list shows sub-users only.
    JsonNode page = call(s, "/useraction/findbypage", "{\"page\":1,\"size\":10}").get("data");
    assertEquals(1, page.get("totalRows").asInt());
    assertEquals(bob.getId().intValue(), page.get("innerData").get(0).get("id").asInt());

    // 编辑页带回整行：启用并改姓名
    ObjectNode row = (ObjectNode) call(s, "/useraction/findbyid", "{\"id\":" + bob.getId() + "}").get("data");
    row.put("isEnabled", 1).put("realName", "鲍勃二");
    // The first modify sends back whatever userPwd findbyid returned, and the second sends none.
    // The stored hash is still that of bob123 afterwards.
    assertEquals(200, call(s, "/useraction/modify", row).get("code").asInt());
    row.remove("userPwd");
    assertEquals(200, call(s, "/useraction/modify", row).get("code").asInt());
    assertEquals(MD5.sign("bob123"), Ebean.find(SystemUserInfo.class, bob.getId()).getUserPwd());
    // modifypwd without userPwd fails with 400.
    assertEquals(400, call(s, "/useraction/modifypwd", "{\"id\":" + bob.getId() + "}").get("code").asInt());
    assertEquals(200, call(s, "/useraction/modifypwd", "{\"id\":" + bob.getId() + ",\"userPwd\":\"bob456\"}").get("code").asInt());
    assertEquals(200, call(s, "/useraction/allotrole", "{\"id\":" + bob.getId() + ",\"roleIds\":[1]}").get("code").asInt());
    bob = Ebean.find(SystemUserInfo.class, bob.getId());
    assertEquals("鲍勃二", bob.getRealName());
    assertEquals(Integer.valueOf(1), bob.getIsEnabled());

    // Logging in with the new password puts the organization number in the session as organNo.
    MockHttpSession bobSession = LoginSupport.login(mvc, "bob@" + ORG, "bob456", "bank_cloud");
    assertEquals(ORG, bobSession.getAttribute("organNo"));

    // Deletion removes both the user row and its role links.
    assertEquals(200, call(s, "/useraction/del", "{\"id\":" + bob.getId() + "}").get("code").asInt());
    assertNull(Ebean.find(SystemUserInfo.class, bob.getId()));
    assertEquals(0, Ebean.find(SystemUserRoleRef.class).where().eq("subUserId", bob.getId()).findCount());
  }
}
