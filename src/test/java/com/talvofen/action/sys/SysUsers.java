/*
 * Makes sure a test login user exists for a given app and organisation number, then logs in as
 * that user through LoginSupport and returns the session. The user is stored as "name@name" and
 * looked up before anything is inserted, so a later call with the same name reuses the row and
 * keeps the appId, orgNo and roleType it was first created with. A second helper reads one value
 * out of a response body by JsonPath.
 */
package com.talvofen.action.sys;

import com.avaje.ebean.Ebean;
import com.jayway.jsonpath.JsonPath;
import com.talvofen.LoginSupport;
import com.talvofen.commons.MD5;
import com.talvofen.domain.systems.SystemUserInfo;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/** 测试用的机构/商户登录用户（不存在时建立，角色 id 即 roleType），以及读取应答 */
public class SysUsers {

  public static MockHttpSession login(MockMvc mvc, String name, String appId, String orgNo, int roleType) throws Exception {
    SystemUserInfo user = Ebean.find(SystemUserInfo.class).where().eq("userName", name + "@" + name).findUnique();
    if (user == null) {
      // The fixed flags in the values list make an enabled organisation admin that is not a system
      // admin and not removed. The password column holds the MD5 of the same password the login
      // call below sends.
      Ebean.createSqlUpdate("insert into system_user_info(user_name,user_pwd,real_name,app_id,org_no,role_type,"
          + "is_enabled,is_sys_admin,is_org_admin,is_remove) values(:n,:p,:n,:a,:o,:r,1,0,1,0)")
          .setParameter("n", name + "@" + name).setParameter("p", MD5.sign("j5apwd")).setParameter("a", appId)
          .setParameter("o", orgNo).setParameter("r", roleType).execute();
      // The row is read back only to learn its generated id, which the role link needs.
      user = Ebean.find(SystemUserInfo.class).where().eq("userName", name + "@" + name).findUnique();
      // The role id is taken to be the roleType number itself, so roleType 5 links the user to
      // role 5.
      Ebean.createSqlUpdate("insert into system_user_role_ref(sub_user_id,role_id,app_id) values(:u,:r,:a)")
          .setParameter("u", user.getId()).setParameter("r", roleType).setParameter("a", appId).execute();
    }
    // This runs whether the user was just created or already existed.
    return LoginSupport.login(mvc, name, "j5apwd", appId);
  }

  /** 应答 JSON 中 path 处的值 */
  public static <T> T read(ResultActions result, String path) throws Exception {
    // The generic result takes whatever type the caller assigns it to: an id comes back as Integer
    // and a filter path as List<String>. A mismatch only fails at the caller's assignment, with a
    // ClassCastException.
    return JsonPath.read(result.andReturn().getResponse().getContentAsString(), path);
  }
}
