/*
 * Creates a bank organisation, then walks one interface config, keyed by its code string, through
 * save, the duplicate and validation errors, edit, lookup and delete. Each step is checked in the
 * JSON reply and in the database.
 */
package com.talvofen.action.sys.pays;

import static com.talvofen.LoginSupport.postJson;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.InterfaceConfig;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 接口配置 /paymentapiconfig/* */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PaymentApiConfigActionTest {

  @Autowired MockMvc mvc;

  @Test
  void configIsSavedWithItsTimesEditedShownWithOrganNameAndDeleted() throws Exception {
    // The organisation number is unique per run, and the config code is built from it.
    String org = "J5AI" + System.nanoTime();
    BankOrg bank = new BankOrg();
    bank.setOrgNo(org);
    bank.setName("j5a接口机构");
    // isRemove 0 marks the organisation as not removed, and findbykey later shows its name.
    bank.setIsRemove(0);
    bank.save();
    MockHttpSession admin = LoginSupport.admin(mvc);
    String code = org + "_pay";
    mvc.perform(postJson(admin, "/paymentapiconfig/save", "{\"code\":\"" + code + "\",\"name\":\"n1\",\"agencyCode\":\"" + org + "\"}"))
        .andExpect(jsonPath("$.code").value(200));
    // A second save with the same code is refused with the config-exists code.
    mvc.perform(postJson(admin, "/paymentapiconfig/save", "{\"code\":\"" + code + "\",\"agencyCode\":\"" + org + "\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.PAY_API_CONFIG_EXIST.code));
    // Leaving out agencyCode gives 400, and data holds an entry keyed agencyCode for the field
    // that failed.
    mvc.perform(postJson(admin, "/paymentapiconfig/save", "{\"code\":\"" + code + "2\"}"))
        .andExpect(jsonPath("$.code").value(400)).andExpect(jsonPath("$.data.agencyCode").exists());
    // Saving fills in createTime on its own.
    assertNotNull(Ebean.find(InterfaceConfig.class, code).getCreateTime());

    mvc.perform(postJson(admin, "/paymentapiconfig/edit", "{\"code\":\"" + code + "\",\"name\":\"n2\",\"ally\":\"a2\",\"agencyCode\":\"" + org + "\"}"))
        .andExpect(jsonPath("$.code").value(200));
    // organName in the reply is the BankOrg name found through agencyCode.
    mvc.perform(postJson(admin, "/paymentapiconfig/findbykey", "{\"code\":\"" + code + "\"}"))
        .andExpect(jsonPath("$.data.name").value("n2")).andExpect(jsonPath("$.data.organName").value("j5a接口机构"));
    InterfaceConfig saved = Ebean.find(InterfaceConfig.class, code);
    assertEquals("a2", saved.getAlly());
    assertNotNull(saved.getCreateTime());
    // After the edit, createTime is kept and updateTime is set.
    assertNotNull(saved.getUpdateTime());

    // Delete answers with data true, and the row is then gone from the table.
    mvc.perform(postJson(admin, "/paymentapiconfig/delete", "{\"code\":\"" + code + "\"}")).andExpect(jsonPath("$.data").value(true));
    assertNull(Ebean.find(InterfaceConfig.class, code));
  }
}
