/*
 * Drives the app version endpoints through MockMvc as a logged-in admin, using one fresh platform
 * name throughout. It adds two versions and backdates the first, then checks validation, search
 * order, lookup by id, the download answer and an update. It finally deletes the platform's rows.
 * The add, update and search calls send form parameters, while searchbyid and the download send
 * JSON bodies. The steps must run in this order, since each reads rows the earlier ones wrote.
 */
package com.talvofen.action.sys.platforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.Boot;
import com.talvofen.domain.systems.PlatVersion;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** App 版本 /versionmanage/*：新增、修改、检索按请求参数绑定；下载取最新版本 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class VersionManageActionTest {

  @Autowired MockMvc mvc;

  /**
   * Adds pairs as alternating name and value parameters, so ("platform", p, "version", "101")
   * becomes platform=p and version=101. An odd count makes pairs[i + 1] fall outside the array and
   * throws ArrayIndexOutOfBoundsException.
   */
  ResultActions params(MockHttpSession session, String route, String... pairs) throws Exception {
    MockHttpServletRequestBuilder request = post(route).session(session);
    for (int i = 0; i < pairs.length; i += 2) {
      request.param(pairs[i], pairs[i + 1]);
    }
    return mvc.perform(request);
  }

  @Test
  void versionsArePublishedAndNewestIsDownloaded() throws Exception {
    MockHttpSession session = LoginSupport.admin(mvc);
    // The nanoTime suffix gives each run its own platform, so the unique lookup and the count of
    // two below see only this test's rows.
    String platform = "j4c" + System.nanoTime();
    params(session, "/versionmanage/addplatversion", "platform", platform, "version", "101", "versionName", "1.0.1",
        "path", "a/101.apk").andExpect(jsonPath("$.data").value(true));
    // findUnique works because only one row exists for the platform at this point.
    PlatVersion first = Ebean.find(PlatVersion.class).where().eq("platform", platform).findUnique();
    // Backdating makes the second version the newer one by create time, as the expectations of
    // version 102 first and 102 downloaded below assume.
    first.setCreateTime("2000-01-01 00:00:00");
    first.update();
    params(session, "/versionmanage/addplatversion", "platform", platform, "version", "102", "versionName", "1.0.2",
        "versionRemark", "新版", "path", "a/102.apk").andExpect(jsonPath("$.code").value(200));
    // Only platform and version are sent, so validation fails and no third row is written, leaving
    // totalRows at 2.
    params(session, "/versionmanage/addplatversion", "platform", platform, "version", "103")
        .andExpect(jsonPath("$.code").value(FailCoding.PARAM_VAILD_FAIL.code));

    params(session, "/versionmanage/searchplatversion", "platform", platform)
        .andExpect(jsonPath("$.data.totalRows").value(2)).andExpect(jsonPath("$.data.innerData[0].version").value("102"));
    mvc.perform(LoginSupport.postJson(session, "/versionmanage/searchbyid", "{\"id\":" + first.getId() + "}"))
        .andExpect(jsonPath("$.data.versionName").value("1.0.1"));
    // download_name is expected to be this configured base joined directly to the stored path,
    // e.g. base + "a/102.apk", with no separator added; the request carries no session.
    String url = BaseOperation.findSysGlobalcfg("CLOUD_PLAT_VERSION_URL", 0).getValue();
    mvc.perform(post("/versionmanage/downloadplatversion").contentType(MediaType.APPLICATION_JSON)
        .content("{\"platform\":\"" + platform + "\"}")).andExpect(jsonPath("$.data.version_code").value("102"))
        .andExpect(jsonPath("$.data.download_name").value(url + "a/102.apk"));

    // The update finds the row by id and resends every field; the reload below reads versionName
    // back from the database.
    params(session, "/versionmanage/updateplatversion", "id", first.getId() + "", "platform", platform, "version", "101",
        "versionName", "1.0.1-fix", "path", "a/101b.apk").andExpect(jsonPath("$.data").value(true));
    assertEquals("1.0.1-fix", Ebean.find(PlatVersion.class, first.getId()).getVersionName());
    // Removes every row of this platform so a rerun starts empty.
    Ebean.find(PlatVersion.class).where().eq("platform", platform).delete();
  }
}
