/*
 * Takes an acceptance organ through its life on the admin session: save, page, update,
 * examination, activation, password reset and default channels, plus soft deletion of a second
 * organ. Examination gives the BankOrg an orgNo and copies it onto the EntityInfo. It also creates
 * an admin user named orgNo@orgNo with role 1 on bank_cloud and mails the initial password to the
 * organ's address. Through the stubs started by Main.start the test reads that mail and logs in
 * with the password.
 */
package com.talvofen.action.sys.platforms;

import static com.talvofen.LoginSupport.smsPassword;
import static com.talvofen.LoginSupport.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.TransType;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.domain.systems.SystemUserRoleRef;

import java.math.BigDecimal;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

import stubs.Main;

/** 受理机构：新增、审核（机构号、管理员、邮件短信）、激活、默认渠道、重置密码、删除 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PaymentBankOrganActionTest {

  @Autowired MockMvc mvc;

  /**
   * Runs once for the class, before any request, so messages sent during examination can be read
   * back.
   */
  @BeforeAll
  static void stubs() throws Exception {
    Main.start();
  }

  @Test
  void organGoesFromSaveToExaminedAdminWhoLogsIn() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    // The phone is "139" plus the last eight characters of key, and the mail is key at test.local,
    // so both change with every run.
    String key = "j4d" + System.nanoTime(), phone = "139" + key.substring(key.length() - 8), mail = key + "@test.local";
    // A body without address, email and phone is refused with 400.
    mvc.perform(LoginSupport.postJson(admin, "/paymentbankorgan/save", "{\"organName\":\"" + key + "\",\"techRate\":\"0.002\"}"))
        .andExpect(jsonPath("$.code").value(400));
    mvc.perform(LoginSupport.postJson(admin, "/paymentbankorgan/save", "{\"organName\":\"" + key + "\",\"address\":\"深圳\",\"email\":\""
        + mail + "\",\"phone\":\"" + phone + "\",\"preEnName\":\"jsd\",\"techRate\":\"0.002\"}")).andExpect(jsonPath("$.code").value(200));
    // The organ's id comes from the EntityInfo row found by name and is the orgId used in later
    // requests.
    EntityInfo ent = Ebean.find(EntityInfo.class).where().eq("orgName", key).findUnique();
    String orgId = ent.getId() + "";
    // A second organ without email or phone is saved only to be deleted.
    mvc.perform(LoginSupport.postJson(admin, "/paymentbankorgan/save", "{\"organName\":\"" + key + "x\",\"address\":\"深圳\",\"techRate\":\"0\"}"));
    Integer other = Ebean.find(EntityInfo.class).where().eq("orgName", key + "x").findUnique().getId();
    // Delete keeps the BankOrg row and sets its isRemove flag to 1.
    mvc.perform(LoginSupport.postJson(admin, "/paymentbankorgan/delete", "{\"organId\":\"" + other + "\"}")).andExpect(jsonPath("$.data").value(true));
    assertEquals(1, Ebean.find(BankOrg.class).where().eq("orgId", other).findUnique().getIsRemove().intValue());
    // Before examination the organ is listed with status 0.
    mvc.perform(LoginSupport.postJson(admin, "/paymentbankorgan/page", "{\"name\":\"" + key + "\"}"))
        .andExpect(jsonPath("$.data.innerData[0].organId").value(ent.getId())).andExpect(jsonPath("$.data.innerData[0].status").value(0));
    mvc.perform(LoginSupport.postJson(admin, "/paymentbankorgan/update", "{\"orgId\":\"" + orgId + "\",\"address\":\"广州\",\"email\":\""
        + mail + "\",\"phone\":\"" + phone + "\",\"preEnName\":\"jsd\",\"techRate\":\"0.003\"}")).andExpect(jsonPath("$.code").value(200));
    mvc.perform(LoginSupport.postJson(admin, "/paymentbankorgan/findbyid", "{\"orgId\":" + orgId + "}"))
        .andExpect(jsonPath("$.data.address").value("广州")).andExpect(jsonPath("$.data.techRate").value(0.003));

    // The number of mails already received is the index the examination mail will take.
    int mails = Main.smtp().getReceivedMessages().length;
    mvc.perform(LoginSupport.postJson(admin, "/paymentbankorgan/examineorg", "{\"orgId\":\"" + orgId + "\",\"status\":\"1\"}"))
        .andExpect(jsonPath("$.data").value(true));
    BankOrg bank = Ebean.find(BankOrg.class).where().eq("orgId", ent.getId()).findUnique();
    assertEquals(1, bank.getStatus().intValue());
    assertEquals(bank.getOrgNo(), Ebean.find(EntityInfo.class, ent.getId()).getOrgNo());
    // The organ admin is named orgNo@orgNo and has exactly one role link, role 1 on bank_cloud.
    SystemUserInfo user = Ebean.find(SystemUserInfo.class).where().eq("userName", bank.getOrgNo() + "@" + bank.getOrgNo()).findUnique();
    assertEquals(1, Ebean.find(SystemUserRoleRef.class).where().eq("subUserId", user.getId()).eq("roleId", 1).eq("appId", "bank_cloud").findCount());
    // The password LoginSupport.smsPassword gives for this phone must appear in the mail after
    // "初始密码：" and must log in to bank_cloud.
    String password = smsPassword(phone, 1);
    MimeMessage sent = Main.smtp().getReceivedMessages()[mails];
    assertEquals(mail, sent.getAllRecipients()[0].toString());
    assertTrue(text(sent.getContent()).contains("初始密码：" + password));
    LoginSupport.login(mvc, user.getUserName(), password, "bank_cloud");

    // Status 2 is stored; after moving back to status 1 the organ can no longer be deleted, and
    // the reply is BANK_ORGAN_DELPREVENT.
    mvc.perform(LoginSupport.postJson(admin, "/paymentbankorgan/activateorg", "{\"orgId\":\"" + orgId + "\",\"status\":\"2\"}"))
        .andExpect(jsonPath("$.data").value(true));
    assertEquals(2, Ebean.find(BankOrg.class, bank.getId()).getStatus().intValue());
    mvc.perform(LoginSupport.postJson(admin, "/paymentbankorgan/activateorg", "{\"orgId\":\"" + orgId + "\",\"status\":\"1\"}"));
    mvc.perform(LoginSupport.postJson(admin, "/paymentbankorgan/delete", "{\"organId\":\"" + orgId + "\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.BANK_ORGAN_DELPREVENT.code));

    // Resetting by organ number yields a new password, read with smsPassword(phone, 2), that logs
    // in.
    mvc.perform(LoginSupport.postJson(admin, "/paymentbankorgan/resetpwd", "{\"organNo\":\"" + bank.getOrgNo() + "\"}"))
        .andExpect(jsonPath("$.data").value(true));
    LoginSupport.login(mvc, user.getUserName(), smsPassword(phone, 2), "bank_cloud");
  }

  @Test
  void defaultChannelGetsAgentProviderAndSettleTypeOne() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    String key = "j4d" + System.nanoTime();
    mvc.perform(LoginSupport.postJson(admin, "/paymentbankorgan/save", "{\"organName\":\"" + key + "\",\"address\":\"深圳\",\"preEnName\":\"jsd\",\"techRate\":\"0.002\"}"));
    Integer orgId = Ebean.find(EntityInfo.class).where().eq("orgName", key).findUnique().getId();
    mvc.perform(LoginSupport.postJson(admin, "/paymentbankorgan/examineorg", "{\"orgId\":\"" + orgId + "\",\"status\":\"1\"}"));
    // A bank account is added for the examined organ before the default channel is built.
    mvc.perform(LoginSupport.postJson(admin, "/bankaccount/save", "{\"orgId\":" + orgId + ",\"type\":\"2\",\"name\":\"技术\",\"bankCode\":\"105\","
        + "\"bankName\":\"建设银行\",\"bankCardno\":\"" + key + "\",\"subbranchName\":\"福田\",\"subbanrchCode\":\"1055\",\"cardType\":1,\"optionType\":\"2\"}"));
    String orgNo = Ebean.find(BankOrg.class).where().eq("orgId", orgId).findUnique().getOrgNo();
    // A settlement center and one transaction type are seeded under the organ's orgNo, linked
    // through centerId.
    DefrCenter center = new DefrCenter();
    center.setName(key);
    center.setBankNo(orgNo);
    center.setSettleRate(new BigDecimal("0.0038"));
    center.save();
    TransType type = new TransType();
    type.setCenterId(center.getId());
    type.setBankNo(orgNo);
    type.setTransId("trade.weixin");
    type.setTransType(key);
    type.save();

    // Ordered by chanType, the channels under this orgNo start with type "0", and that channel is
    // the parent of the second, so at least two are expected.
    mvc.perform(LoginSupport.postJson(admin, "/paymentbankorgan/createdefaultchan", "{\"orgId\":" + orgId + "}"))
        .andExpect(jsonPath("$.data").value(true));
    List<ChanInfo> chans = Ebean.find(ChanInfo.class).where().eq("bankCode", orgNo).orderBy("chanType").findList();
    assertEquals("0", chans.get(0).getChanType());
    assertEquals(chans.get(0).getChanCode(), chans.get(1).getParentChanCode());
    // Each channel's org has exactly one BankActTemp, and its settleType is "1".
    for (ChanInfo chan : chans) {
      assertEquals("1", Ebean.find(BankActTemp.class).where().eq("orgId", chan.getOrgId()).findUnique().getSettleType());
    }
    // A second call for the same organ is refused with DEFAULT_CHAN_IS_EXIST.
    mvc.perform(LoginSupport.postJson(admin, "/paymentbankorgan/createdefaultchan", "{\"orgId\":" + orgId + "}"))
        .andExpect(jsonPath("$.code").value(FailCoding.DEFAULT_CHAN_IS_EXIST.code));
  }
}
