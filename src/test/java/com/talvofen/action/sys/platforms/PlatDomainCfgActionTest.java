/*
 * Drives the /platdomaincfg routes through MockMvc against the booted application. A configuration
 * row with domainId 0 serves as the shared default, and a row with the same confCode and a real
 * domain id overrides it for that domain's host. Logged-in requests go through call, which fetches
 * an admin session on first use and reuses it afterwards. open posts with no session for the
 * by-host routes. Each test derives a confCode from System.nanoTime so rows from earlier runs
 * cannot match, and it deletes its own rows at the end.
 */
package com.talvofen.action.sys.platforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.systems.PlatDomain;
import com.talvofen.domain.systems.PlatDomainCfg;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/** 域名页面配置 /platdomaincfg/*：0 为通用配置，按域名覆盖 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PlatDomainCfgActionTest {

  @Autowired MockMvc mvc;

  /**
   * Null until the first call. JUnit 5 creates a fresh instance for each test method by default,
   * so each test logs in once.
   */
  MockHttpSession session;

  ResultActions call(String route, String json) throws Exception {
    if (session == null) {
      session = LoginSupport.admin(mvc);
    }
    return mvc.perform(LoginSupport.postJson(session, route, json));
  }

  /** 不登录（@Cross） */
  ResultActions open(String route, String json) throws Exception {
    return mvc.perform(MockMvcRequestBuilders.post(route).contentType(MediaType.APPLICATION_JSON).content(json));
  }

  /**
   * Omitting id when it is null makes save create a row rather than edit one. For example,
   * cfg(null, 0, "k", "v") yields {"domainId":0,"confCode":"k",...,"confContent":"v"}. code and
   * content are pasted in unescaped, so they must not contain quotes or backslashes.
   */
  static String cfg(Integer id, int domainId, String code, String content) {
    return "{" + (id == null ? "" : "\"id\":" + id + ",") + "\"domainId\":" + domainId + ",\"confCode\":\"" + code
        + "\",\"confName\":\"标题\",\"confDescript\":\"页标题\",\"confType\":\"text\",\"confContent\":\"" + content + "\"}";
  }

  /**
   * Persists an enabled domain whose hosts value is the given host, so the by-host routes can
   * resolve it to this domain id; the caller deletes it.
   */
  PlatDomain domain(String host) {
    PlatDomain domain = new PlatDomain();
    domain.setName("j4c");
    domain.setHosts(host);
    domain.setIsEnabled(true);
    domain.setCreatedTime(new Date());
    domain.save();
    return domain;
  }

  @Test
  void hostGetsDefaultsWithItsOwnOverride() throws Exception {
    // The same unique value serves as the confCode, as the host prefix, and as the JSON key in the
    // by-host responses.
    String code = "j4c" + System.nanoTime();
    PlatDomain domain = domain(code + ".test");
    call("/platdomaincfg/save", cfg(null, 0, code, "通用")).andExpect(jsonPath("$.code").value(200));
    PlatDomainCfg base = Ebean.find(PlatDomainCfg.class).where().eq("confCode", code).findUnique();
    // Sends the default row's id under the domain's id. The following asserts show that this
    // creates a separate override row and leaves the default's content as "通用".
    call("/platdomaincfg/save", cfg(base.getId(), domain.getId(), code, "专属"))
        .andExpect(jsonPath("$.data.domainId").value(domain.getId()));
    PlatDomainCfg own = Ebean.find(PlatDomainCfg.class).where().eq("confCode", code).eq("domainId", domain.getId()).findUnique();
    assertEquals("通用", Ebean.find(PlatDomainCfg.class, base.getId()).getConfContent());

    // Filtering by domainId and confCode puts the override row first, with its own id and content.
    call("/platdomaincfg/pagingquery", "{\"domainId\":" + domain.getId() + ",\"confCode\":\"" + code + "\"}")
        .andExpect(jsonPath("$.data.innerData[0].id").value(own.getId()))
        .andExpect(jsonPath("$.data.innerData[0].confContent").value("专属"));
    // getcontentbyhost returns confCode to content pairs plus DOMAIN_ID. A host that matches the
    // domain gets "专属", and an unmatched ".other" host falls back to the default "通用".
    open("/platdomaincfg/getcontentbyhost", "{\"hosts\":\"" + code + ".test\"}")
        .andExpect(jsonPath("$.data." + code).value("专属")).andExpect(jsonPath("$.data.DOMAIN_ID").value(domain.getId()));
    open("/platdomaincfg/getcontentbyhost", "{\"hosts\":\"" + code + ".other\"}").andExpect(jsonPath("$.data." + code).value("通用"));
    // getbyhost returns whole rows keyed by confCode, so the id under the code must be the
    // override's.
    open("/platdomaincfg/getbyhost", "{\"hosts\":\"" + code + ".test\"}")
        .andExpect(jsonPath("$.data." + code + ".id").value(own.getId()));
    // With no domainId filter, findlist returns both the default and the override, so the length
    // is 2.
    call("/platdomaincfg/findlist", "{\"confCode\":\"" + code + "\"}").andExpect(jsonPath("$.data.length()").value(2));
    call("/platdomaincfg/findbyid", "{\"id\":" + own.getId() + "}").andExpect(jsonPath("$.data.confContent").value("专属"));

    // 通用配置被覆盖时不能删；先删域名的，再删通用的
    call("/platdomaincfg/del", "{\"id\":" + base.getId() + ",\"domainId\":0}")
        .andExpect(jsonPath("$.code").value(FailCoding.SYS_PLATDOMAINCFG_DEL_NOT_ALLOWED.code));
    // The override row asked for with domainId 0 is refused as a mismatch, so del checks the given
    // domainId against the row's own.
    call("/platdomaincfg/del", "{\"id\":" + own.getId() + ",\"domainId\":0}")
        .andExpect(jsonPath("$.code").value(FailCoding.SYS_PLATDOMAINCFG_DOMAINID_MISMATCH.code));
    call("/platdomaincfg/del", "{\"id\":" + own.getId() + ",\"domainId\":" + domain.getId() + "}").andExpect(jsonPath("$.data").value(true));
    // The default can go only now that its override is gone.
    call("/platdomaincfg/del", "{\"id\":" + base.getId() + ",\"domainId\":0}").andExpect(jsonPath("$.data").value(true));
    // A count of 0 shows that both rows are removed.
    assertEquals(0, Ebean.find(PlatDomainCfg.class).where().eq("confCode", code).findCount());
    domain.delete();
  }

  @Test
  void codeIsUniquePerDomainAndFieldsRequired() throws Exception {
    String code = "j4c" + System.nanoTime();
    // The first default row for the code succeeds.
    call("/platdomaincfg/save", cfg(null, 0, code, "a")).andExpect(jsonPath("$.code").value(200));
    // A second row with the same code in domain 0 is rejected as an existing code.
    call("/platdomaincfg/save", cfg(null, 0, code, "b"))
        .andExpect(jsonPath("$.code").value(FailCoding.SYS_PLATDOMAINCFG_CFGCODE_EXIST.code));
    // This body lacks confContent and confDescript, so validation rejects it.
    call("/platdomaincfg/save", "{\"domainId\":0,\"confCode\":\"" + code + "x\",\"confName\":\"x\",\"confType\":\"text\"}")
        .andExpect(jsonPath("$.code").value(FailCoding.PARAM_VAILD_FAIL.code));
    // startsWith matches both code and code+"x". A count of 1 shows that neither failed save wrote
    // a row.
    assertEquals(1, Ebean.find(PlatDomainCfg.class).where().startsWith("confCode", code).findCount());
    Ebean.find(PlatDomainCfg.class).where().eq("confCode", code).delete();
  }
}
