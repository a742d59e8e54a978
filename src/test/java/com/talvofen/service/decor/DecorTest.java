/*
 * Sends template mail, SMS verification codes and template SMS through the endpoints as a
 * logged-in admin, against services started once per class. Each test then reads what the services
 * received: the SMTP server's messages, or the SMS service's codes and template sends. The session
 * is created on the first call and shared by the later calls of the same test instance.
 */
package com.talvofen.service.decor;

import static com.talvofen.LoginSupport.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;

import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import stubs.Main;
import stubs.NeteaseSms;

/** 模板邮件，短信验证码，模板短信（经替身服务） */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class DecorTest {

  @Autowired MockMvc mvc;

  @BeforeAll
  static void stubs() throws Exception {
    Main.start();
  }

  MockHttpSession session;

  /**
   * Logs in on first use and returns a JSON POST builder carrying that session; the caller runs it
   * with mvc.perform.
   */
  MockHttpServletRequestBuilder call(String route, String json) throws Exception {
    if (session == null) {
      session = LoginSupport.admin(mvc);
    }
    return LoginSupport.postJson(session, route, json);
  }

  @Test
  void templatedMailReachesEachRecipient() throws Exception {
    // Counts the messages already received, so that only this send's messages are checked.
    int before = Main.smtp().getReceivedMessages().length;
    // Two addresses separated by a semicolon are expected to arrive as two messages; template 4
    // fills orgName, userName and userPwd into the subject and body.
    mvc.perform(call("/sendemail/push", "{\"toEmails\":\"m1a@test.local; m1b@test.local\",\"msgTemplateIndex\":\"4\","
        + "\"orgName\":\"测试机构\",\"userName\":\"m1user\",\"userPwd\":\"m1pwd\"}"))
        .andExpect(jsonPath("$.code").value(200));
    MimeMessage[] mails = Main.smtp().getReceivedMessages();
    assertEquals(before + 2, mails.length);
    // The last received message is taken as one of this send's two.
    MimeMessage last = mails[mails.length - 1];
    assertEquals("测试机构机构账号开通通知", last.getSubject());
    String body = text(last.getContent());
    assertTrue(body.contains("用户名：m1user，初始密码：m1pwd"), body);

    // Template index 9 finds no template entity.
    mvc.perform(call("/sendemail/push", "{\"toEmails\":\"m1a@test.local\",\"msgTemplateIndex\":\"9\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.EMAIL_ENTITY_NOT_FOUND.code));
    // Without toEmails the send fails with EMAIL_USER_EMPTY.
    mvc.perform(call("/sendemail/push", "{\"msgTemplateIndex\":\"4\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.EMAIL_USER_EMPTY.code));
  }

  @Test
  void keptCodeVerifiesAndWrongCodeDoesNot() throws Exception {
    mvc.perform(call("/mbidentifycode/push", "{\"mobile\":\"13800000001\"}")).andExpect(jsonPath("$.code").value(200));
    // The code sent to the number is read back from the SMS service.
    String code = NeteaseSms.codeOf("13800000001");
    assertNotNull(code);
    // Picks a code that is sure to differ from the real one.
    String wrong = code.equals("0000") ? "1111" : "0000";
    mvc.perform(call("/mbidentifycode/verify", "{\"mobile\":\"13800000001\",\"code\":\"" + wrong + "\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.CHECK_CODE_MISTAKE.code));
    mvc.perform(call("/mbidentifycode/verify", "{\"mobile\":\"13800000001\",\"code\":\"" + code + "\"}"))
        .andExpect(jsonPath("$.code").value(200));
  }

  @Test
  void templateMessageIsRecorded() throws Exception {
    mvc.perform(call("/mbidentifycode/templatepush",
        "{\"templateid\":\"3001\",\"mobiles\":\"[\\\"13800000002\\\",\\\"13800000003\\\"]\",\"params\":\"[\\\"a\\\",\\\"b\\\"]\"}"))
        .andExpect(jsonPath("$.code").value(200));
    // The last recorded template send is taken as this one.
    Map<String, String> sent = NeteaseSms.templates().get(NeteaseSms.templates().size() - 1);
    assertEquals("3001", sent.get("templateid"));
    // mobiles travels as a JSON array inside a string and is expected to be forwarded unchanged.
    assertEquals("[\"13800000002\",\"13800000003\"]", sent.get("mobiles"));
    // Without mobiles and params the send fails with SEND_MSG_ERROR.
    mvc.perform(call("/mbidentifycode/templatepush", "{\"templateid\":\"3001\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.SEND_MSG_ERROR.code));
  }
}
