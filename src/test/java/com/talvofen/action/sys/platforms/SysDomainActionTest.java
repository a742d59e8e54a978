/*
 * Tests the /system routes for applications (SystemDomain) and for each application's admin user,
 * calling them as the platform admin. clean deletes rows left by earlier runs across the domain,
 * user, role, role-link and menu tables, so each test starts empty. The admin test then builds the
 * role, role link and menu needed for that admin to log in.
 */
package com.talvofen.action.sys.platforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.avaje.ebean.Ebean;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.MD5;
import com.talvofen.core.Boot;
import com.talvofen.domain.systems.SystemDomain;
import com.talvofen.domain.systems.SystemFuncTree;
import com.talvofen.domain.systems.SystemRole;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.domain.systems.SystemUserRoleRef;
import com.talvofen.supports.lib.Json;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 系统应用 /system/{findlist,edit,delete}，应用管理员 /system/{addsubjectuser,updatepswuser,findsubjectuser} */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class SysDomainActionTest {

  @Autowired MockMvc mvc;

  MockHttpSession session;

  /**
   * Uses the session field as set by the test, so each test assigns it before its first call.
   */
  JsonNode call(String route, String body) throws Exception {
    return Json.parse(mvc.perform(LoginSupport.postJson(session, route, body)).andReturn().getResponse()
        .getContentAsString(StandardCharsets.UTF_8));
  }

  static void clean(String app) {
    // The LIKE prefix also clears longer codes such as j4bt_app35a2. The other tables are matched
    // on exact app_id.
    Ebean.createSqlUpdate("delete from system_domain where app_code like :a").setParameter("a", app + "%").execute();
    Ebean.createSqlUpdate("delete from system_user_role_ref where app_id = :a").setParameter("a", app).execute();
    for (String table : new String[] {"system_user_info", "system_role", "system_func_tree"}) {
      Ebean.createSqlUpdate("delete from " + table + " where app_id = :a").setParameter("a", app).execute();
    }
  }

  @Test
  void appsAreAddedListedRenamedAndDeleted() throws Exception {
    clean("j4bt_app35a");
    session = LoginSupport.admin(mvc);
    // edit with no id creates an application and returns its id.
    int id = call("/system/edit", "{\"appname\":\"j4bt应用\",\"appCode\":\"j4bt_app35a\"}").get("data").get("id").asInt();
    call("/system/edit", "{\"appname\":\"j4bt应用二\",\"appCode\":\"j4bt_app35a2\"}");
    assertEquals(FailCoding.SYS_DOMIAN_APPID_EXIST.code,
        call("/system/edit", "{\"appname\":\"x\",\"appCode\":\"j4bt_app35a\"}").get("code").asInt());
    // Without appCode the request fails validation.
    assertEquals(FailCoding.PARAM_VAILD_FAIL.code, call("/system/edit", "{\"appname\":\"x\"}").get("code").asInt());
    // The name filter "j4bt应用" matches both "j4bt应用" and "j4bt应用二", giving 2.
    assertEquals(2, call("/system/findlist", "{\"appname\":\"j4bt应用\"}").get("data").get("totalRows").asInt());

    // Editing a row onto another application's code is rejected.
    assertEquals(FailCoding.SYS_DOMIAN_APPID_EXIST.code,
        call("/system/edit", "{\"id\":" + id + ",\"appname\":\"x\",\"appCode\":\"j4bt_app35a2\"}").get("code").asInt());
    // Keeping the row's own code succeeds, so the duplicate check excludes the row being edited.
    assertEquals(200, call("/system/edit", "{\"id\":" + id + ",\"appname\":\"j4bt应用改\",\"appCode\":\"j4bt_app35a\"}").get("code").asInt());
    assertEquals("j4bt应用改", Ebean.find(SystemDomain.class, id).getAppname());
    assertEquals(200, call("/system/delete", "{\"id\":" + id + "}").get("code").asInt());
    assertNull(Ebean.find(SystemDomain.class, id));
  }

  @Test
  void appAdminIsCreatedWithHashedPasswordsAndLogsIn() throws Exception {
    String app = "j4bt_app35b";
    clean(app);
    session = LoginSupport.admin(mvc);
    String user = "\"userName\":\"j4bt35@j4bt35\",\"appId\":\"" + app + "\"";
    // Creates the application's admin.
    assertEquals(200, call("/system/addsubjectuser", "{" + user + ",\"userPwd\":\"pwd111\",\"roleType\":100}").get("code").asInt());
    // Repeating the user name is rejected.
    assertEquals(FailCoding.SYS_SUBJECT_USER_NAME_EXIST.code,
        call("/system/addsubjectuser", "{" + user + ",\"userPwd\":\"pwd111\"}").get("code").asInt());
    // findsubjectuser returns one user object for the appId, so data.id is read directly.
    int id = call("/system/findsubjectuser", "{\"appId\":\"" + app + "\"}").get("data").get("id").asInt();
    // Only the MD5.sign hash of the password is stored, and updatepswuser hashes the new password
    // the same way.
    assertEquals(MD5.sign("pwd111"), Ebean.find(SystemUserInfo.class, id).getUserPwd());
    assertEquals(200, call("/system/updatepswuser", "{\"id\":" + id + "," + user + ",\"userPwd\":\"pwd222\"}").get("code").asInt());
    assertEquals(MD5.sign("pwd222"), Ebean.find(SystemUserInfo.class, id).getUserPwd());

    // 登录还需要该应用的角色与菜单
    SystemRole role = new SystemRole();
    // The role is saved before the link so that role.getId() is populated.
    role.setRoleName("j4bt应用管理员");
    role.setAppId(app);
    role.setParentIds("1");
    role.save();
    SystemUserRoleRef ref = new SystemUserRoleRef();
    ref.setSubUserId(id);
    ref.setRoleId(role.getId());
    ref.setAppId(app);
    ref.save();
    // parent 0, isShow 1 and isActive 1 give the application a top-level menu entry that is
    // visible and active.
    SystemFuncTree menu = new SystemFuncTree();
    menu.setName("j4bt");
    menu.setParent(0);
    menu.setAppId(app);
    menu.setIsShow(1);
    menu.setIsActive(1);
    menu.save();
    // A successful login stores the application code as the session's appId attribute.
    assertEquals(app, LoginSupport.login(mvc, "j4bt35@j4bt35", "pwd222", app).getAttribute("appId"));
  }
}
