/*
 * Checks the per-agent and per-salesman trade statistics, and their spreadsheet export, as a bank
 * user sees them. The test writes two agents, a salesman under the first, a child agent under the
 * first, four merchants and four settlement rows, mostly straight into the database. It then
 * queries both views over a range that covers the fixed times used by the helpers, and reads the
 * exported workbook back to check its first data row.
 */
package com.talvofen.action.org.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.action.sys.SysUsers;
import com.talvofen.core.Boot;
import com.talvofen.domain.chan.ChanInfo;


import jxl.Sheet;
import jxl.Workbook;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 机构交易统计与导出 /org/agenttradecount/* */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class AgentTradeCountActionTest {

  @Autowired MockMvc mvc;

  /**
   * Inserts a merchant whose number is also its name, bound to the given agent's codes and bank.
   * Its creation and activation times fall inside the range the test queries. The test gives
   * salesman merchants the creator salesmanId@chanCode and the others the bare agent code.
   */
  static void mch(String no, ChanInfo chan, int active, String creator) {
    Ebean.createSqlUpdate("insert into dealer_info(merchant_no,name,chan_no,agentno,bank_no,mch_role,is_remove,active_state,created_time,"
        + "active_time,creator) values(:no,:no,:chan,:agentno,:bank,0,0,:active,'2026-11-01 10:00:00','2026-11-02 10:00:00',:creator)")
        .setParameter("no", no).setParameter("chan", chan.getChanCode()).setParameter("agentno", chan.getAgentno())
        .setParameter("bank", chan.getBankCode()).setParameter("active", active).setParameter("creator", creator).execute();
  }

  /**
   * Inserts one settlement row with a count and a fee given as a decimal string. The M9 row has no
   * merchant, yet it counts toward agent a through the child agent's agentno.
   */
  static void trade(String bankNo, String mchNo, String agentno, int count, String fee) {
    Ebean.createSqlUpdate("insert into trade_settle_spec(agency_code,merchant_no,agentno,recon_day,total_qua,total_fee) "
        + "values(:bank,:mch,:agentno,'2026-11-05',:qua,:fee)").setParameter("bank", bankNo).setParameter("mch", mchNo)
        .setParameter("agentno", agentno).setParameter("qua", count).setParameter("fee", fee).execute();
  }

  @Test
  void bankSeesTradesPerAgentAndSalesmanAndExportsThem() throws Exception {
    String bankNo = Agents.bank(Agents.key("J6A"));
    MockHttpSession bank = Agents.bankUser(mvc, bankNo);
    ChanInfo a = Ebean.find(ChanInfo.class).where().eq("chanCode", Agents.addAgent(mvc, bank, bankNo + "甲", "13900000041")).findUnique();
    ChanInfo b = Ebean.find(ChanInfo.class).where().eq("chanCode", Agents.addAgent(mvc, bank, bankNo + "乙", "13900000042")).findUnique();
    Ebean.createSqlUpdate("update chan_info set exam_state = 1 where chan_code in (:a, :b)").setParameter("a", a.getChanCode())
        .setParameter("b", b.getChanCode()).execute();
    String salesman = SysUsers.read(mvc.perform(LoginSupport.postJson(bank, "/org/agentsalesman/add", "{\"realName\":\"业务员\",\"mobile\":\"13900000043\","
        + "\"password\":\"pw\",\"channelId\":\"" + a.getChanCode() + "\"}")), "$.data.salesmanId");
    // M1 and M2 belong to the salesman, and only M1 of the two is active; M3 belongs to b and M4
    // to a's child agent.
    mch(bankNo + "M1", a, 1, salesman + "@" + a.getChanCode());
    mch(bankNo + "M2", a, 0, salesman + "@" + a.getChanCode());
    mch(bankNo + "M3", b, 1, b.getChanCode());
    // the merchants of a's child agent count for a
    Ebean.createSqlUpdate("insert into chan_info(chan_code,name,agentno,parent_chan_code,bank_code,exam_state,is_remove,chan_type) "
        + "values(:c,:c,:agentno,:a,:bank,1,0,0)").setParameter("c", bankNo + "C").setParameter("agentno", a.getAgentno() + "001")
        .setParameter("a", a.getChanCode()).setParameter("bank", bankNo).execute();
    mch(bankNo + "M4", Ebean.find(ChanInfo.class).where().eq("chanCode", bankNo + "C").findUnique(), 1, bankNo + "C");
    // Agent a gets 10 + 5 trades from M1 plus 2 under the child agentno, 17 in all, with fees
    // 1000.50 + 200.00 + 20.00 = 1220.5; b gets 3.
    trade(bankNo, bankNo + "M1", a.getAgentno(), 10, "1000.50");
    trade(bankNo, bankNo + "M1", a.getAgentno(), 5, "200.00");
    trade(bankNo, bankNo + "M9", a.getAgentno() + "001", 2, "20.00");
    trade(bankNo, bankNo + "M3", b.getAgentno(), 3, "30.00");

    String range = "\"startDate\":\"2026-11-01\",\"endDate\":\"2026-11-30\"";
    // Type 0 lists both agents with a first. Agent a counts merchants M1, M2 and the child's M4,
    // giving exMchCnt 3; of these M1 and M4 are active, giving actMchCnt 2.
    mvc.perform(LoginSupport.postJson(bank, "/org/agenttradecount/chantradecount", "{\"type\":0," + range + "}"))
        .andExpect(jsonPath("$.data.totalRows").value(2)).andExpect(jsonPath("$.data.innerData[0].id").value(a.getChanCode()))
        .andExpect(jsonPath("$.data.innerData[0].totalCount").value(17)).andExpect(jsonPath("$.data.innerData[0].totalFee").value(1220.5))
        .andExpect(jsonPath("$.data.innerData[0].exMchCnt").value(3)).andExpect(jsonPath("$.data.innerData[0].actMchCnt").value(2))
        .andExpect(jsonPath("$.data.innerData[1].totalCount").value(3));
    // Type 2 gives a single row holding only the salesman's merchants: M1 and M2, with 10 + 5 = 15
    // trades.
    mvc.perform(LoginSupport.postJson(bank, "/org/agenttradecount/chantradecount", "{\"type\":2," + range + "}"))
        .andExpect(jsonPath("$.data.totalRows").value(1)).andExpect(jsonPath("$.data.innerData[0].totalCount").value(15))
        .andExpect(jsonPath("$.data.innerData[0].exMchCnt").value(2));

    Sheet sheet = Workbook.getWorkbook(LoginSupport.file(mvc.perform(LoginSupport.postJson(bank, "/org/agenttradecount/chantradecountexport",
        "{\"type\":0," + range + "}")))).getSheet(0);
    // Three rows means a header plus the two agent rows, with a in row 1. Column 6 holds a's fee
    // total as the text 1220.5.
    assertEquals(3, sheet.getRows());
    assertEquals("一级代理商", sheet.getCell(0, 1).getContents());
    assertEquals(a.getChanCode(), sheet.getCell(1, 1).getContents());
    assertEquals("1220.5", sheet.getCell(6, 1).getContents());
  }
}
