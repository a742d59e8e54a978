/*
 * Drives the RSA public key endpoints as a bank_cloud user of org 20000 against a fresh org
 * number. The query starts empty, and two adds for that org leave one row holding the encrypted
 * second key. The query then returns only a marker plus the row id, and an add without a key is
 * rejected with 400.
 */
package com.talvofen.action.org.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.ToolUtils;
import com.talvofen.core.Boot;
import com.talvofen.domain.systems.SystemRsakeyConfig;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 机构 RSA 公钥：加密保存、一机构一条、查询只回已配置标记 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class ParameterConfigActionTest {

  @Autowired MockMvc mvc;

  @Test
  void publicKeyIsStoredEncryptedOncePerOrgan() throws Exception {
    // A run-unique org number means no config exists yet, which the first empty query relies on.
    String key = OrgFixture.key();
    OrgFixture.user(key + "c@20000", "20000", 9, "bank_cloud", 1);
    MockHttpSession cloud = OrgFixture.login(mvc, key + "c@20000", "bank_cloud");
    mvc.perform(LoginSupport.postJson(cloud, "/cloud/queryrsaconfig", "{\"orgNo\":\"" + key + "\"}")).andExpect(jsonPath("$.data").isEmpty());
    mvc.perform(LoginSupport.postJson(cloud, "/cloud/addrsaconfig", "{\"orgNo\":\"" + key + "\",\"rsaPublicKey\":\"MIGfMA0first\"}"))
        .andExpect(jsonPath("$.data").value(true));
    // The second add for the same org is expected to succeed and overwrite, not add a row.
    mvc.perform(LoginSupport.postJson(cloud, "/cloud/addrsaconfig", "{\"orgNo\":\"" + key + "\",\"rsaPublicKey\":\"MIGfMA0second\"}"))
        .andExpect(jsonPath("$.data").value(true));
    // findUnique fails if more than one row matches, so this also checks that only one row per org
    // is kept.
    SystemRsakeyConfig config = Ebean.find(SystemRsakeyConfig.class).where().eq("orgNo", key).findUnique();
    // Equality with a fresh encryption of the plain key only holds if encryptAES gives the same
    // output for the same input.
    assertEquals(ToolUtils.encryptAES("MIGfMA0second"), config.getRsaPublicKey());
    mvc.perform(LoginSupport.postJson(cloud, "/cloud/queryrsaconfig", "{\"orgNo\":\"" + key + "\"}"))
        .andExpect(jsonPath("$.data.rsaPublicKey").value("已配置")).andExpect(jsonPath("$.data.id").value(config.getId()));
    // This request has no rsaPublicKey.
    mvc.perform(LoginSupport.postJson(cloud, "/cloud/addrsaconfig", "{\"orgNo\":\"" + key + "\"}")).andExpect(jsonPath("$.code").value(400));
  }
}
