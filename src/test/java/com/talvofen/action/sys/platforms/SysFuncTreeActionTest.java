/*
 * Tests the /sysfunctree menu routes for app j4bt_app26 as the platform admin. The test clears the
 * app's menu rows, adds two top-level nodes and a child of the first, checks the shapes and counts
 * returned by the query routes, then renames the child and deletes the second top-level node.
 */
package com.talvofen.action.sys.platforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.avaje.ebean.Ebean;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.systems.SystemFuncTree;
import com.talvofen.supports.lib.Json;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 菜单树 /sysfunctree/* */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class SysFuncTreeActionTest {

  @Autowired MockMvc mvc;

  MockHttpSession session;

  JsonNode call(String route, String body) throws Exception {
    return Json.parse(mvc.perform(LoginSupport.postJson(session, route, body)).andReturn().getResponse()
        .getContentAsString(StandardCharsets.UTF_8));
  }

  /**
   * parent 0 makes a top-level node. module "/"+name becomes the node's path, for example "/leaf".
   * The new id is read from data.id.
   */
  int add(String name, int parent, int ordered) throws Exception {
    return call("/sysfunctree/addtree", "{\"appId\":\"j4bt_app26\",\"name\":\"" + name + "\",\"parent\":" + parent
        + ",\"ordered\":" + ordered + ",\"module\":\"/" + name + "\",\"isShow\":1}").get("data").get("id").asInt();
  }

  @Test
  void menusAreAddedShownAsOneTreeUpdatedAndDeleted() throws Exception {
    Ebean.createSqlUpdate("delete from system_func_tree where app_id = 'j4bt_app26'").execute();
    session = LoginSupport.admin(mvc);
    int top1 = add("top1", 0, 9);
    int top2 = add("top2", 0, 8);
    int leaf = add("leaf", top1, 1);
    // A name already used under the same parent is rejected.
    assertEquals(FailCoding.SYS_FUNC_TREE_NAME_EXIST.code,
        call("/sysfunctree/addtree", "{\"appId\":\"j4bt_app26\",\"name\":\"leaf\",\"parent\":" + top1 + "}").get("code").asInt());
    // With only a name, validation fails.
    assertEquals(FailCoding.PARAM_VAILD_FAIL.code, call("/sysfunctree/addtree", "{\"name\":\"x\"}").get("code").asInt());

    // findtree wraps the app's menus in a single root whose two children are the top-level nodes.
    // The first child is top1, the one holding leaf.
    JsonNode tree = call("/sysfunctree/findtree", "{\"appId\":\"j4bt_app26\"}").get("data");
    assertEquals(1, tree.size());
    assertEquals(2, tree.get(0).get("children").size());
    assertEquals("/leaf", tree.get(0).get("children").get(0).get("children").get(0).get("path").asText());
    // searchtree and gettree each report 2, counting two of the three nodes just added.
    assertEquals(2, call("/sysfunctree/searchtree", "{\"appId\":\"j4bt_app26\"}").get("data").size());
    assertEquals(2, call("/sysfunctree/gettree", "{\"appId\":\"j4bt_app26\",\"page\":1,\"size\":10}").get("data").get("totalRows").asInt());

    // Renames the child and changes its module, which is then read back from the database.
    assertEquals(200, call("/sysfunctree/updatetree", "{\"id\":" + leaf + ",\"appId\":\"j4bt_app26\",\"name\":\"leaf2\","
        + "\"parent\":" + top1 + ",\"module\":\"/leaf2\",\"isShow\":1}").get("code").asInt());
    assertEquals("/leaf2", Ebean.find(SystemFuncTree.class, leaf).getModule());
    // top2 has no children, and deleting it removes the row.
    assertEquals(200, call("/sysfunctree/deletetree", "{\"id\":" + top2 + "}").get("code").asInt());
    assertNull(Ebean.find(SystemFuncTree.class, top2));
  }
}
