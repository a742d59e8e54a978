/*
 * Drives the login, menu, logout, password and operator endpoints through MockMvc against the
 * application, after the services in the stubs package are started once for the class. Users are
 * created directly with operator, and uniq gives each call fresh names, so the tests do not clash.
 * Each test checks the response codes and then the stored rows: login log entries, password hashes
 * and the operator record.
 */
package com.talvofen.action.sys.platforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.MD5;
import com.talvofen.core.Boot;
import com.talvofen.domain.loggs.SystemLoginLog;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.domain.systems.SystemUserRoleRef;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

import stubs.Main;
import stubs.NeteaseSms;

/** 登录/退出/菜单，自助改密与找回密码，操作员管理 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class LoginAuthActionTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    Main.start();
  }

  static String uniq() {
    // Takes the last eight decimal digits of System.nanoTime, zero-padded; a reading of
    // 123456789012 gives "56789012".
    return String.format("%08d", System.nanoTime() % 100000000L);
  }

  /** 运营操作员（角色 99，无机构号，非管理员），与 addoperator 建出并分配角色后的一样 */
  static SystemUserInfo operator(String userName, String pwd, String orgNo) {
    SystemUserInfo u = new SystemUserInfo();
    u.setUserName(userName);
    // The stored value is MD5.sign of the plain password, and each test compares that same form
    // after a change.
    u.setUserPwd(MD5.sign(pwd));
    u.setAppId("admin_cloud");
    u.setOrgNo(orgNo);
    u.setRoleType(99);
    u.setIsEnabled(1);
    u.setIsSysAdmin(0);
    u.setIsOrgAdmin(0);
    u.setIsRemove(0);
    u.save();
    SystemUserRoleRef ref = new SystemUserRoleRef();
    // Comes after u.save(), because the user id the role link needs is assigned on save.
    ref.setSubUserId(u.getId());
    ref.setRoleId(99);
    ref.setAppId("admin_cloud");
    ref.save();
    return u;
  }

  static String pwdOf(Integer id) {
    // Reloads the user from the database, so a change made by an endpoint is seen.
    return Ebean.find(SystemUserInfo.class, id).getUserPwd();
  }

  @Test
  void loginWritesLogMenuFollowsRoleLogoutStampsLog() throws Exception {
    String name = "j4a" + uniq();
    // The user is stored as name@name while the login body sends only the bare name, so the test
    // shows that login finds the full user name from it.
    SystemUserInfo u = operator(name + "@" + name, "pw1", null);
    MockHttpSession s = new MockHttpSession();
    // Fetching the captcha route puts the expected code into the session under
    // KAPTCHA_SESSION_KEY, and the test reads it back from there.
    mvc.perform(get(Boot.CAPTCHA_ROUTE).session(s));
    String captcha = (String) s.getAttribute("KAPTCHA_SESSION_KEY");
    String body = "{\"userName\":\"" + name + "\",\"userPwd\":\"pw1\",\"appId\":\"admin_cloud\",\"captcha\":\"";
    // A captcha with one extra character is refused with the mismatch message. The next attempt
    // has the right captcha and a wrong password, and fails on the password instead.
    mvc.perform(LoginSupport.postJson(s, "/loginauth/login", body + captcha + "x\"}").header("Host", "localhost"))
        .andExpect(jsonPath("$.message").value("验证码不一致"));
    mvc.perform(LoginSupport.postJson(s, "/loginauth/login", body.replace("pw1", "bad") + captcha + "\"}").header("Host", "localhost"))
        .andExpect(jsonPath("$.code").value(FailCoding.USER_PASSWORD_NOT_EXIST.code));
    // Neither failed attempt writes a login log row.
    assertEquals(0, Ebean.find(SystemLoginLog.class).where().eq("userId", u.getId()).findCount());

    mvc.perform(get(Boot.CAPTCHA_ROUTE).session(s));
    // The Host header and the remote address set here are what the log row records as domain id 1
    // and as the client address.
    mvc.perform(LoginSupport.postJson(s, "/loginauth/login", body + s.getAttribute("KAPTCHA_SESSION_KEY") + "\"}").header("Host", "localhost")
        .with(request -> { request.setRemoteAddr("192.0.2.7"); return request; })).andExpect(jsonPath("$.code").value(200));
    MockHttpSession session = s;
    SystemLoginLog log = Ebean.find(SystemLoginLog.class).where().eq("userId", u.getId()).findUnique();
    assertEquals(Integer.valueOf(1), log.getDomainId());
    assertEquals("192.0.2.7", log.getIpaddress());
    assertNotNull(log.getLoginTime());
    assertNull(log.getLogoutTime());
    // The menu follows the operator's role: its first group leads to the operator page, and the
    // add-operator function path is exposed in funcs.
    mvc.perform(LoginSupport.postJson(session, "/loginauth/gettree", "{}"))
        .andExpect(jsonPath("$.code").value(200))
        .andExpect(jsonPath("$.data.trees[0].name").value("系统管理"))
        .andExpect(jsonPath("$.data.trees[0].childrens[0].path").value("/system/operator"))
        .andExpect(jsonPath("$.data.funcs.operator_add").value("/loginauth/addoperator"));
    // Logout stamps the logout time on the same log row and ends the session, so the tree request
    // after it gets 401.
    mvc.perform(LoginSupport.postJson(session, "/loginauth/loginout", "{}")).andExpect(jsonPath("$.code").value(200));
    assertNotNull(Ebean.find(SystemLoginLog.class, log.getId()).getLogoutTime());
    mvc.perform(LoginSupport.postJson(session, "/loginauth/gettree", "{}")).andExpect(jsonPath("$.code").value(401));
  }

  @Test
  void passwordChangeAndResetThroughSmsCode() throws Exception {
    String n = uniq();
    String org = "J4A" + n;
    String phone = "139" + n;
    // The phone sits on the organisation entity, not on the user, and the recovery flow matches
    // against it.
    EntityInfo entity = new EntityInfo();
    entity.setOrgNo(org);
    entity.setPhone(phone);
    entity.setIsRemove(0);
    entity.save();
    String name = "j4a" + n + "@" + org;
    SystemUserInfo u = operator(name, "old", org);

    MockHttpSession session = LoginSupport.login(mvc, name, "old", "admin_cloud");
    // A wrong old password is refused, and the stored hash stays unchanged until the next call.
    mvc.perform(LoginSupport.postJson(session, "/loginauth/changepwd", "{\"userPwd\":\"bad\",\"newPassword\":\"mid\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.USER_PASSWORD_NOT_EXIST.code));
    mvc.perform(LoginSupport.postJson(session, "/loginauth/changepwd", "{\"userPwd\":\"old\",\"newPassword\":\"mid\"}"))
        .andExpect(jsonPath("$.code").value(200));
    assertEquals(MD5.sign("mid"), pwdOf(u.getId()));

    MockHttpSession anon = new MockHttpSession();
    mvc.perform(get(Boot.CAPTCHA_ROUTE).session(anon));
    String captcha = (String) anon.getAttribute("KAPTCHA_SESSION_KEY");
    String user = "{\"userName\":\"" + name + "\",\"appId\":\"admin_cloud\"";
    // checkuser needs the captcha from the same anonymous session. The second call changes the
    // name prefix so that no such user exists.
    mvc.perform(LoginSupport.postJson(anon, "/loginauth/checkuser", user + ",\"captcha\":\"" + captcha + "\"}"))
        .andExpect(jsonPath("$.data").value(true));
    mvc.perform(LoginSupport.postJson(anon, "/loginauth/checkuser", user.replace("j4a", "j4z") + ",\"captcha\":\"" + captcha + "\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.USER_NOT_EXIST.code));
    // A number with a different prefix but the same tail is refused; the organisation's own number
    // passes.
    mvc.perform(LoginSupport.postJson(anon, "/loginauth/checkuserphone", user + ",\"phone\":\"138" + n + "\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.USER_PHONE_NOT_EXIST.code));
    mvc.perform(LoginSupport.postJson(anon, "/loginauth/checkuserphone", user + ",\"phone\":\"" + phone + "\"}"))
        .andExpect(jsonPath("$.data").value(true));
    mvc.perform(LoginSupport.postJson(anon, "/loginauth/getmsgcode", "{\"phone\":\"" + phone + "\"}"))
        .andExpect(jsonPath("$.code").value(200));
    // Reads the code that the SMS service in the stubs package received. The wrong code is chosen
    // so that it always differs from the real one.
    String code = NeteaseSms.codeOf(phone);
    String wrong = code.equals("0000") ? "1111" : "0000";
    mvc.perform(LoginSupport.postJson(anon, "/loginauth/checkmsgcode", "{\"phone\":\"" + phone + "\",\"captcha\":\"" + wrong + "\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.CHECK_CODE_MISTAKE.code));
    mvc.perform(LoginSupport.postJson(anon, "/loginauth/checkmsgcode", "{\"phone\":\"" + phone + "\",\"captcha\":\"" + code + "\"}"))
        .andExpect(jsonPath("$.data").value(true));
    // resetpwd carries neither a code nor a captcha; it runs in the anonymous session that passed
    // the earlier checks.
    mvc.perform(LoginSupport.postJson(anon, "/loginauth/resetpwd", user + ",\"newPassword\":\"new\"}"))
        .andExpect(jsonPath("$.data").value(true));
    assertEquals(MD5.sign("new"), pwdOf(u.getId()));
    LoginSupport.login(mvc, name, "new", "admin_cloud");
  }

  @Test
  void operatorAddedFoundAndPasswordSetByAdmin() throws Exception {
    String name = "j4a" + uniq();
    MockHttpSession admin = LoginSupport.admin(mvc);
    String add = "{\"userName\":\"" + name + "\",\"userPwd\":\"pw1\",\"appId\":\"admin_cloud\",\"realName\":\"j4a操作员\"";
    // The endpoint returns the stored name as name@name, and its reply has no password field.
    mvc.perform(LoginSupport.postJson(admin, "/loginauth/addoperator", add + "}"))
        .andExpect(jsonPath("$.data.userName").value(name + "@" + name))
        .andExpect(jsonPath("$.data.userPwd").doesNotExist());
    mvc.perform(LoginSupport.postJson(admin, "/loginauth/addoperator", add + "}"))
        .andExpect(jsonPath("$.code").value(FailCoding.USER_NAME_EXISTSED.code));
    // An orgNo with no matching entity is refused with ENTITY_NOT_EXIST.
    mvc.perform(LoginSupport.postJson(admin, "/loginauth/addoperator", add + ",\"orgNo\":\"J4ANONE\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.ENTITY_NOT_EXIST.code));
    SystemUserInfo u = Ebean.find(SystemUserInfo.class).where().eq("userName", name + "@" + name).findUnique();
    assertEquals(MD5.sign("pw1"), u.getUserPwd());
    assertEquals(Integer.valueOf(99), u.getRoleType());

    mvc.perform(LoginSupport.postJson(admin, "/loginauth/searchpage", "{\"userName\":\"" + name + "\"}"))
        .andExpect(jsonPath("$.data.totalRows").value(1))
        .andExpect(jsonPath("$.data.innerData[0].realName").value("j4a操作员"))
        .andExpect(jsonPath("$.data.innerData[0].userPwd").doesNotExist());
    String chg = "{\"userName\":\"" + name + "@" + name + "\",\"userPwd\":\"pw2\",\"appId\":\"";
    // The app id must match the user's own, so a different one is refused even when an admin makes
    // the change.
    mvc.perform(LoginSupport.postJson(admin, "/loginauth/adminchangpwd", chg + "bank_cloud\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.USER_APPID_NOT_EXIST.code));
    mvc.perform(LoginSupport.postJson(admin, "/loginauth/adminchangpwd", chg + "admin_cloud\"}"))
        .andExpect(jsonPath("$.data").value(true));
    assertEquals(MD5.sign("pw2"), pwdOf(u.getId()));
  }
}
