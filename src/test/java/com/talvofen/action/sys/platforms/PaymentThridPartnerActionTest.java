/*
 * Covers the third-party partner routes: save, two paged searches, index, update, findbyid and
 * delete. Two partners share one bankNo and one name prefix, so each search counts only them. On
 * save a repeated partner number or name is refused, and on update a number taken by another
 * partner is refused. The table's id counter is moved first, so the edited row gets an id above
 * 127.
 */
package com.talvofen.action.sys.platforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.payment.ThirdPartyCompanion;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 第三方合作方：新增、查询、修改、删除 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PaymentThridPartnerActionTest {

  @Autowired MockMvc mvc;

  /**
   * payAccountCardno is fixed; the other three fields vary per call.
   */
  static String partner(String companion, String name, String bankNo) {
    return "{\"companion\":\"" + companion + "\",\"companionName\":\"" + name + "\",\"bankNo\":\"" + bankNo + "\",\"payAccountCardno\":\"6222\"}";
  }

  @Test
  void partnersAreAddedListedEditedAndDeleted() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    String key = "j4d" + System.nanoTime();
    // ids above 127 are where Integer identity comparison would break editing
    Ebean.createSqlUpdate("alter table third_party_companion auto_increment = 200").execute();
    // Partners a and b share key as bankNo; a body reusing a's number fails with
    // THRIDPARTNER_NO_FAIL, and one reusing a's name fails with THRIDPARTNER_NAME_FAIL.
    mvc.perform(LoginSupport.postJson(admin, "/thridpartner/save", partner(key + "a", key + "甲", key))).andExpect(jsonPath("$.code").value(200));
    mvc.perform(LoginSupport.postJson(admin, "/thridpartner/save", partner(key + "b", key + "乙", key))).andExpect(jsonPath("$.code").value(200));
    mvc.perform(LoginSupport.postJson(admin, "/thridpartner/save", partner(key + "a", key + "丙", key)))
        .andExpect(jsonPath("$.code").value(FailCoding.THRIDPARTNER_NO_FAIL.code));
    mvc.perform(LoginSupport.postJson(admin, "/thridpartner/save", partner(key + "c", key + "甲", key)))
        .andExpect(jsonPath("$.code").value(FailCoding.THRIDPARTNER_NAME_FAIL.code));
    // Both searches find just a and b, once by the name prefix key and once by bankNo key.
    mvc.perform(LoginSupport.postJson(admin, "/thridpartner/page", "{\"companionName\":\"" + key + "\"}")).andExpect(jsonPath("$.data.totalRows").value(2));
    mvc.perform(LoginSupport.postJson(admin, "/thridpartner/pageofbank", "{\"bankNo\":\"" + key + "\"}")).andExpect(jsonPath("$.data.totalRows").value(2));
    mvc.perform(LoginSupport.postJson(admin, "/thridpartner/index", "{}")).andExpect(jsonPath("$.code").value(200));

    Integer id = Ebean.find(ThirdPartyCompanion.class).where().eq("companion", key + "a").findUnique().getId();
    // The partner JSON has a single opening brace, so the replace puts the id first in the object.
    String edit = partner(key + "a", key + "丁", key).replace("{", "{\"id\":" + id + ",");
    // Updating a with its own number and a new name succeeds.
    mvc.perform(LoginSupport.postJson(admin, "/thridpartner/update", edit)).andExpect(jsonPath("$.code").value(200));
    // The match includes the closing quote so only the companion value becomes b's, and the update
    // is refused as a duplicate number.
    mvc.perform(LoginSupport.postJson(admin, "/thridpartner/update", edit.replace(key + "a\"", key + "b\"")))
        .andExpect(jsonPath("$.code").value(FailCoding.THRIDPARTNER_NO_FAIL.code));
    mvc.perform(LoginSupport.postJson(admin, "/thridpartner/findbyid", "{\"id\":\"" + id + "\"}")).andExpect(jsonPath("$.data.companionName").value(key + "丁"));
    // Delete removes the row outright, and b stays under the same bankNo.
    mvc.perform(LoginSupport.postJson(admin, "/thridpartner/delete", "{\"id\":\"" + id + "\"}")).andExpect(jsonPath("$.data").value(true));
    assertNull(Ebean.find(ThirdPartyCompanion.class, id));
    assertEquals(1, Ebean.find(ThirdPartyCompanion.class).where().eq("bankNo", key).findCount());
  }
}
