/*
 * Each instance creates a fresh key k and builds from it two banks and three channel rows. It then
 * offers logins for each role against those organs, positional SQL helpers and an xls reader for
 * export responses. Tests tag their rows with ally, so queries filtered on it see only their own
 * data.
 */
package com.talvofen.action.finder;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.SqlQuery;
import com.avaje.ebean.SqlUpdate;
import com.talvofen.LoginSupport;
import com.talvofen.action.org.common.OrgFixture;
import com.talvofen.action.sys.SysUsers;


import jxl.Sheet;
import jxl.Workbook;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * 对账报表测试数据：银行 k 与他行 k+"X"（bank_org），渠道 k+"C1"（agentno k001）、k+"C2"（k002）、分行 k+"Br"（k001），
 * 以及各角色的登录用户；行数据以合作方 k+"a" 区分。
 */
class FinderRows {

  /**
   * The base-36 form of nanoTime keeps k short and distinct between instances, so each test's
   * organs and users are new.
   */
  final String k = "j10a" + Long.toString(System.nanoTime(), 36);
  final String ally = k + "a";

  FinderRows() {
    OrgFixture.bank(k);
    OrgFixture.bank(k + "X");
    // C1 and the branch Br share agentno k001, while C2 has k002; tests rely on this to split rows
    // by agentno.
    sql("insert into chan_info(chan_code,name,chan_type,bank_code,agentno,treelevel,is_remove) values(?,?,'0',?,?,1,0),(?,?,'0',?,?,1,0),"
        + "(?,?,'0',?,?,1,0)", k + "C1", k + "渠道1", k, k + "001", k + "C2", k + "渠道2", k, k + "002", k + "Br", k + "分行", k, k + "001");
  }

  static void sql(String sql, Object... args) {
    SqlUpdate update = Ebean.createSqlUpdate(sql);
    // Ebean's positional parameters are 1-based, hence i + 1.
    for (int i = 0; i < args.length; i++) update.setParameter(i + 1, args[i]);
    update.execute();
  }

  static String val(String sql, Object... args) {
    SqlQuery query = Ebean.createSqlQuery(sql);
    for (int i = 0; i < args.length; i++) query.setParameter(i + 1, args[i]);
    // Joins the first column of every row with commas, or returns "" when no row matches; ids 5
    // and 7 give "5,7".
    return query.findList().stream().map(r -> String.valueOf(r.values().iterator().next())).reduce((a, b) -> a + "," + b).orElse("");
  }

  MockHttpSession bank(MockMvc mvc) throws Exception {
    // Role 1 at bank k; the branch and channel logins below use roles 2 and 3 at k+"Br" and
    // k+"C1".
    return SysUsers.login(mvc, k + "b", "bank_cloud", k, 1);
  }

  MockHttpSession branch(MockMvc mvc) throws Exception {
    return SysUsers.login(mvc, k + "r", "bank_cloud", k + "Br", 2);
  }

  MockHttpSession chan(MockMvc mvc) throws Exception {
    return SysUsers.login(mvc, k + "c", "chan_cloud", k + "C1", 3);
  }

  static ResultActions post(MockMvc mvc, MockHttpSession session, String route, String json) throws Exception {
    return mvc.perform(LoginSupport.postJson(session, route, json));
  }

  /** 导出接口返回的 xls 文件的一页，每行各格以 | 连接 */
  static String[] xls(ResultActions result, int sheetNo) throws Exception {
    Sheet sheet = Workbook.getWorkbook(LoginSupport.file(result)).getSheet(sheetNo);
    String[] rows = new String[sheet.getRows()];
    for (int r = 0; r < rows.length; r++) {
      StringBuilder row = new StringBuilder();
      jxl.Cell[] cells = sheet.getRow(r);
      // The bar goes before every cell except the first, so cells a, b and c give "a|b|c".
      for (int c = 0; c < cells.length; c++) row.append(c == 0 ? "" : "|").append(cells[c].getContents());
      rows[r] = row.toString();
    }
    return rows;
  }
}
