/*
 * Exercises the /roleaction routes, mostly from an organization admin's session. The tests cover
 * creating, listing, editing and deleting roles, granting menu nodes and function permissions, and
 * how those grants shape a sub-user's login menu. organ wipes one organization's roles and grants,
 * recreates its admin through UserActionTest.organAdmin and logs in under bank_cloud, so each test
 * starts from a known state. The first two tests use distinct organization numbers so their rows
 * never meet. The last test runs as platform admin and checks role groups that have no
 * organization.
 */
package com.talvofen.action.sys.platforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.avaje.ebean.Ebean;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.MD5;
import com.talvofen.core.Boot;
import com.talvofen.domain.systems.SystemRole;
import com.talvofen.domain.systems.SystemRoleFuncTree;
import com.talvofen.domain.systems.SystemRolePermission;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.supports.lib.Json;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 角色 /roleaction/*，角色的菜单与功能权限 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class RoleActionTest {

  @Autowired MockMvc mvc;

  /**
   * body may be a JSON string or a Jackson node. The UTF-8 response is parsed into a JsonNode so
   * tests can read code and data whatever the HTTP status.
   */
  JsonNode call(MockHttpSession session, String route, Object body) throws Exception {
    return Json.parse(mvc.perform(LoginSupport.postJson(session, route, body)).andReturn().getResponse()
        .getContentAsString(StandardCharsets.UTF_8));
  }

  /** 清掉该机构的角色及授权，建机构管理员并登录 */
  MockHttpSession organ(String orgNo) throws Exception {
    // Removes only rows whose org_no equals orgNo: grants first, then the roles themselves.
    for (String table : new String[] {"system_role_func_tree", "system_role_permission", "system_role"}) {
      Ebean.createSqlUpdate("delete from " + table + " where org_no = :o").setParameter("o", orgNo).execute();
    }
    // The admin is named "adm@"+orgNo, uses password adm123 and holds role 1 in bank_cloud.
    UserActionTest.organAdmin(orgNo, "adm123");
    return LoginSupport.login(mvc, "adm@" + orgNo, "adm123", "bank_cloud");
  }

  @Test
  void organRolesAreAddedListedModifiedAndDeleted() throws Exception {
    MockHttpSession s = organ("J4BT33A");
    // parentIds "1" places the new role under role 1. The asserts below show that appId and orgNo
    // are filled from the admin's session rather than from the body.
    int id = call(s, "/roleaction/add", "{\"roleName\":\"出纳\",\"description\":\"出纳\",\"parentIds\":\"1\"}").get("data").get("id").asInt();
    SystemRole role = Ebean.find(SystemRole.class, id);
    assertEquals("bank_cloud", role.getAppId());
    assertEquals("J4BT33A", role.getOrgNo());
    // This body lacks description, and the route answers 400.
    assertEquals(400, call(s, "/roleaction/add", "{\"roleName\":\"会计\",\"parentIds\":\"1\"}").get("code").asInt());

    // totalRows comes back as text "1", counting only the one role of this organization. Its
    // parent, role 1, is reported by name as "银行".
    JsonNode page = call(s, "/roleaction/findbypage", "{\"page\":1,\"size\":10}").get("data");
    assertEquals("1", page.get("totalRows").asText());
    assertEquals("银行", page.get("innerData").get(0).get("parentName").asText());
    // getextends must include role 1 among the roles that can be inherited from.
    assertTrue(call(s, "/roleaction/getextends", "{}").get("data").toString().contains("\"id\":1,"));

    // The whole row from findbyid is sent back to modify with only roleName changed.
    ObjectNode row = (ObjectNode) call(s, "/roleaction/findbyid", "{\"id\":" + id + "}").get("data");
    row.put("roleName", "出纳主管");
    assertEquals(200, call(s, "/roleaction/modify", row).get("code").asInt());
    assertEquals("出纳主管", Ebean.find(SystemRole.class, id).getRoleName());
    assertTrue(call(s, "/roleaction/findbylist", "{}").get("data").toString().contains("出纳主管"));

    int adminId = Ebean.find(SystemUserInfo.class).where().eq("userName", "adm@J4BT33A").findUnique().getId();
    // Gives the admin both role 1 and the new role, so getuserrole then reports two roles.
    call(s, "/useraction/allotrole", "{\"id\":" + adminId + ",\"roleIds\":[1," + id + "]}");
    assertEquals(2, call(s, "/roleaction/getuserrole", "{\"username\":\"adm@J4BT33A\"}").get("data").size());
    // A role still assigned to a user cannot be deleted.
    assertEquals(FailCoding.ROLE_IS_DISTRIBUTION.code, call(s, "/roleaction/del", "{\"id\":" + id + "}").get("code").asInt());
    // Reassigning only role 1 releases the new role, after which deletion succeeds and the row is
    // gone.
    call(s, "/useraction/allotrole", "{\"id\":" + adminId + ",\"roleIds\":[1]}");
    assertEquals(200, call(s, "/roleaction/del", "{\"id\":" + id + "}").get("code").asInt());
    assertNull(Ebean.find(SystemRole.class, id));
  }

  @Test
  void grantedMenusAndFunctionsMakeTheSubUsersMenu() throws Exception {
    MockHttpSession s = organ("J4BT33B");
    int id = call(s, "/roleaction/add", "{\"roleName\":\"子账号管理\",\"description\":\"d\",\"parentIds\":\"1\"}")
        .get("data").get("id").asInt();
    // key carries the appId, orgNo and role id shared by the grant routes.
    String key = "\"appId\":\"bank_cloud\",\"orgNo\":\"J4BT33B\",\"id\":" + id;
    // Granting node ids 20 and 23 stores one SystemRoleFuncTree row per node for this role and
    // organization, giving 2.
    assertEquals(200, call(s, "/roleaction/allotnode", "{" + key + ",\"nodeIds\":[20,23]}").get("code").asInt());
    assertEquals(2, Ebean.find(SystemRoleFuncTree.class).where().eq("roleId", id).eq("orgNo", "J4BT33B").findCount());
    assertEquals(2, call(s, "/roleaction/getrolenode", "{\"id\":" + id + ",\"orgNo\":\"J4BT33B\"}").get("data").size());
    // parentRoleId 1 makes getallnode build the tree offered to a child of role 1. The first node
    // is marked checked and has 4 children.
    String tree = "{\"appId\":\"bank_cloud\",\"roleId\":" + id + ",\"organNo\":\"J4BT33B\",\"parentRoleId\":1}";
    JsonNode nodes = call(s, "/roleaction/getallnode", tree).get("data").get(0);
    assertTrue(nodes.get("data").get("checked").asBoolean());
    assertEquals(4, nodes.get("children").size());
    // Grants permission 4, stored as a SystemRolePermission row and shown checked in getallfunc.
    assertEquals(200, call(s, "/roleaction/savarolefunc", "{" + key + ",\"nodeIds\":[4]}").get("code").asInt());
    assertEquals(1, Ebean.find(SystemRolePermission.class).where().eq("roleId", id).eq("permId", 4).findCount());
    assertTrue(call(s, "/roleaction/getallfunc", tree).get("data").get(0).get("children").get(0).get("checked").asBoolean());

    // The sub-user is stored as "amy@J4BT33B". It is enabled directly in the database before it
    // can log in, since UserActionTest shows that a newly added sub-user starts disabled.
    call(s, "/useraction/add", "{\"userName\":\"amy\",\"userPwd\":\"amy123\"}");
    SystemUserInfo amy = Ebean.find(SystemUserInfo.class).where().eq("userName", "amy@J4BT33B").findUnique();
    amy.setIsEnabled(1);
    amy.update();
    call(s, "/useraction/allotrole", "{\"id\":" + amy.getId() + ",\"roleIds\":[" + id + "]}");
    MockHttpSession amySession = LoginSupport.login(mvc, "amy@J4BT33B", "amy123", "bank_cloud");
    // The sub-user's menu from /loginauth/gettree holds only the granted /system/user entry under
    // the first tree. funcs maps the granted function's code user_add to its path.
    JsonNode menu = Json.parse(mvc.perform(LoginSupport.postJson(amySession, "/loginauth/gettree", "{}"))
        .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8)).get("data");
    assertEquals(1, menu.get("trees").get(0).get("childrens").size());
    assertEquals("/system/user", menu.get("trees").get(0).get("childrens").get(0).get("path").asText());
    assertEquals("/useraction/add", menu.get("funcs").get("user_add").asText());
  }

  @Test
  void roleGroupsWithoutOrganKeepCodeAndNameUnique() throws Exception {
    // Role groups carry no organization, so leftovers are cleared by name pattern before and after
    // the test.
    Ebean.createSqlUpdate("delete from system_role where role_name like 'j4bt组%'").execute();
    MockHttpSession s = LoginSupport.admin(mvc);
    // Every request shares parentIds "0", appId bank_cloud and no orgNo. Only the name and
    // rolecode vary.
    String group = "{\"appId\":\"bank_cloud\",\"parentIds\":\"0\",\"description\":\"d\",";
    assertEquals(200, call(s, "/roleaction/add", group + "\"roleName\":\"j4bt组A\",\"rolecode\":\"j4bt1\"}").get("code").asInt());
    // A repeated rolecode is rejected as an existing group even with a new name.
    assertEquals(FailCoding.ROLE_GROUP_EXIST.code,
        call(s, "/roleaction/add", group + "\"roleName\":\"j4bt组B\",\"rolecode\":\"j4bt1\"}").get("code").asInt());
    // A repeated name is rejected even with a new rolecode.
    assertEquals(FailCoding.ROLE_NAME_EXISTSED.code,
        call(s, "/roleaction/add", group + "\"roleName\":\"j4bt组A\",\"rolecode\":\"j4bt2\"}").get("code").asInt());
    // rolecode "1" also collides with a group already in bank_cloud.
    assertEquals(FailCoding.ROLE_GROUP_EXIST.code,
        call(s, "/roleaction/add", group + "\"roleName\":\"j4bt组C\",\"rolecode\":\"1\"}").get("code").asInt());
    // Only the first group was stored.
    assertEquals(1, Ebean.find(SystemRole.class).where().like("roleName", "j4bt组%").findCount());
    assertTrue(call(s, "/roleaction/findrolegroup", "{\"appId\":\"bank_cloud\",\"page\":1,\"size\":50}").toString().contains("j4bt组A"));
    Ebean.createSqlUpdate("delete from system_role where role_name like 'j4bt组%'").execute();
  }
}
