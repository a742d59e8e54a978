/*
 * Test helpers that drive the application through MockMvc the way a browser would, and read what
 * stubs and the database leave behind. login keeps one MockHttpSession through the captcha fetch
 * and the login post, so later requests built with postJson carry the logged-in user. file,
 * smsPassword and text read results: a downloaded answer, a password from a stubbed SMS, and a
 * mail body.
 */
package com.talvofen;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.avaje.ebean.Ebean;
import com.talvofen.core.Boot;
import com.talvofen.supports.lib.Json;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.mail.Multipart;

import org.avaje.datasource.DataSourcePool;

import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import stubs.NeteaseSms;

/** 测试登录：取验证码图片后，按会话里的验证码文字登录（与页面相同的步骤） */
public class LoginSupport {

  /** 登录，返回带登录用户的会话 */
  public static MockHttpSession login(MockMvc mvc, String userName, String userPwd, String appId) throws Exception {
    MockHttpSession session = new MockHttpSession();
    // The captcha request stores its text in this session, which is why the same session object
    // must go to the login post.
    mvc.perform(get(Boot.CAPTCHA_ROUTE).session(session));
    Map<String, String> form = new HashMap<String, String>();
    form.put("userName", userName);
    form.put("userPwd", userPwd);
    form.put("appId", appId);
    // The captcha text is read back from the session attribute instead of from the image, so the
    // login always passes the captcha check.
    form.put("captcha", (String) session.getAttribute("KAPTCHA_SESSION_KEY"));
    mvc.perform(post("/loginauth/login").session(session).header("Host", "localhost").contentType(MediaType.APPLICATION_JSON)
        .content(Json.toJson(form).toString()));
    // The response is not inspected; success is judged only by the username attribute that the
    // login sets on the session.
    if (session.getAttribute("username") == null) {
      throw new IllegalStateException("login failed: " + userName);
    }
    return session;
  }

  /** 种子数据中的运营管理员 */
  public static MockHttpSession admin(MockMvc mvc) throws Exception {
    return login(mvc, "admin", "admin123", "admin_cloud");
  }

  /** 下载接口回答的文件（回答的内容），存为临时文件；回答之后数据库连接应都已归还（导出用的游标已关闭） */
  public static File file(ResultActions result) throws Exception {
    DataSourcePool pool = (DataSourcePool) Ebean.getDefaultServer().getPluginApi().getDataSource();
    // Polls every 100 ms and fails after 50 waits, about five seconds, if any pooled connection is
    // still busy.
    for (int i = 0; pool.getStatus(false).getBusy() > 0; i++) {
      if (i == 50) {
        throw new AssertionError("busy connections after the answer: " + pool.getStatus(false).getBusy());
      }
      Thread.sleep(100);
    }
    File file = File.createTempFile("answer", ".tmp");
    file.deleteOnExit();
    Files.write(file.toPath(), result.andReturn().getResponse().getContentAsByteArray());
    return file;
  }

  /** 发往 phone 的第 nth 条模板短信（异步发送，等待）里的密码（最后一个参数） */
  public static String smsPassword(String phone, int nth) throws Exception {
    // Sending is asynchronous, so the stub is polled up to 100 times, 100 ms apart, about ten
    // seconds; nth counts from 1.
    for (int i = 0; i < 100; i++) {
      List<String> sent = NeteaseSms.templates().stream().filter(m -> m.get("mobiles").contains(phone))
          .map(m -> m.get("params")).collect(Collectors.toList());
      if (sent.size() >= nth) {
        // Keeps the last quoted digits of the params text, e.g. ["x","123456"] gives 123456.
        return sent.get(nth - 1).replaceAll(".*\",\"(\\d+)\"\\]", "$1");
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no SMS to " + phone);
  }

  /** 邮件正文（多段时连起各段） */
  public static String text(Object content) throws Exception {
    if (!(content instanceof Multipart)) {
      return String.valueOf(content);
    }
    StringBuilder text = new StringBuilder();
    // Recurses so that nested multiparts are flattened in order; a part that is not a Multipart,
    // even null, is added through String.valueOf.
    for (int i = 0; i < ((Multipart) content).getCount(); i++) {
      text.append(text(((Multipart) content).getBodyPart(i).getContent()));
    }
    return text.toString();
  }

  /** 带会话的 JSON POST */
  public static MockHttpServletRequestBuilder postJson(MockHttpSession session, String route, Object body) {
    // A String body is sent as it is, so callers can pass prewritten JSON.
    String json = body instanceof String ? (String) body : Json.toJson(body).toString();
    return post(route).session(session).contentType(MediaType.APPLICATION_JSON).content(json);
  }
}
