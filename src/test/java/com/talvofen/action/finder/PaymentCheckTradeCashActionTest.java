/*
 * Each test seeds, for a fresh FinderRows, three trade_settle_cash rows: two for bank k under
 * settleNo and one for bank k+"X" under settleNo + 1. It also seeds one merged
 * trade_settle_md_cash row and two settle batches. The tests then work through listing, totals,
 * xls and text exports, manual edits and batch lists. Bank-side users stay limited to their own
 * organ, whatever agencyCode or roleType the body carries. Export classes configured on bank_org
 * switch the export to the organ's own report and payout-file formats.
 */
package com.talvofen.action.finder;

import static com.talvofen.action.finder.FinderRows.post;
import static com.talvofen.action.finder.FinderRows.sql;
import static com.talvofen.action.finder.FinderRows.val;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.talvofen.LoginSupport;
import com.talvofen.action.sys.SysUsers;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.export.check.TradeSettleCashExport;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 打款明细：平台 /paymentchecktradecash/*，银行端与过渡户 /paymentchecktradecash(md)bank/*，人工处理与批次 /paymentCheckTradeCashBank/* */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PaymentCheckTradeCashActionTest {

  @Autowired MockMvc mvc;

  FinderRows f;

  long settleNo;

  @BeforeEach
  void rows() {
    f = new FinderRows();
    // The other bank's rows and batch use settleNo + 1.
    settleNo = System.currentTimeMillis() * 10 + 1;
    // Eighteen placeholders, filled in column order by each call below; bank_name, sync_mode and
    // final_state are fixed.
    String cash = "insert into trade_settle_cash(settle_no,create_time,ally,spec_no,merchant_name,agency_code,agency_name,act_name,act_type,"
        + "card_type,bank_name,bank_card_no,eq_total_qua,eq_total_fee,eq_refund_qua,eq_refund_fee,poundage,trd_podg,cash_total_fee,sync_status,"
        + "sync_mode,final_state) values(?,'2026-11-02 12:00:00',?,?,?,?,?,?,?,?,'建设银行',?,?,?,?,?,?,?,?,?,0,0)";
    // M1 is a private account with card_type 0 and syncStatus 0; 1000 less the 100 refund less 5.4
    // poundage gives 894.6.
    sql(cash, settleNo, f.ally, f.k + "M1", "商户1", f.k, f.k + "行", "张三", "0", 0, "6222" + f.k, 10, 1000, 1, 100, 5.4, 1.8, 894.6, 0);
    // M2 is a public account with card_type 1 and syncStatus 3, so it is the only row a syncStatus
    // 3 filter finds.
    sql(cash, settleNo, f.ally, f.k + "M2", "商户2", f.k, f.k + "行", "李四公司", "1", 1, "6223" + f.k, 5, 500, 0, 0, 3, 1, 497, 3);
    sql(cash, settleNo + 1, f.ally, f.k + "M3", "商户3", f.k + "X", "他行", "王五", "0", 0, "6224" + f.k, 3, 300, 0, 0, 1.8, 0.6, 298.2, 0);
    // The merged row belongs to bank k, with syncStatus 2 and finalState 1.
    sql("insert into trade_settle_md_cash(settle_no,create_time,ally,spec_no,merchant_name,agency_code,act_type,card_type,cash_total_fee,sync_status,"
        + "final_state,cash_ids) values(?,'2026-11-02 12:00:00',?,?,'过渡户',?,'0',0,894.6,2,1,'0')", settleNo, f.ally, f.ally, f.k);
    // Batch totals match the cash rows: 894.6 + 497 = 1391.6 over 2 rows for k, and 298.2 over 1
    // row for k+"X".
    sql("insert into trade_settle_batch(settle_no,agency_code,ally,cash_total_fee,row_qua,create_time) values(?,?,?,1391.6,2,'2026-11-02 09:00:00'),"
        + "(?,?,?,298.2,1,'2026-11-02 09:00:00')", settleNo, f.k, f.ally, settleNo + 1, f.k + "X", f.ally);
  }

  String body(String more) {
    return "{\"ally\":\"" + f.ally + "\"" + more + "}";
  }

  @Test
  void payoutDetailIsListedExportedAndHandledByHand() throws Exception {
    MockHttpSession admin = LoginSupport.admin(mvc);
    post(mvc, admin, "/paymentchecktradecash/searchforpage", body("")).andExpect(jsonPath("$.data.totalRows").value(3));
    post(mvc, admin, "/paymentchecktradecash/count", body(",\"agencyCode\":\"" + f.k + "\"")).andExpect(jsonPath("$.data.totalCount").value(2))
        .andExpect(jsonPath("$.data.ntTotalFee").value(1391.6));
    post(mvc, admin, "/paymentchecktradecash/export", body(",\"agencyCode\":\"nobank" + f.k + "\""))
        .andExpect(jsonPath("$.code").value(FailCoding.REMIT_DETAIL_ORGAN_NOT_EXIST.code));

    MockHttpSession bank = f.bank(mvc);
    String other = body(",\"agencyCode\":\"" + f.k + "X\"");
    // The bank user's own organ replaces the agencyCode it sends, so it sees M1 and M2.
    post(mvc, bank, "/paymentchecktradecashbank/searchforpage", other).andExpect(jsonPath("$.data.totalRows").value(2))
        .andExpect(jsonPath("$.data.innerData[0].specNo").value(f.k + "M1"));
    post(mvc, bank, "/paymentchecktradecashbank/count", body(",\"syncStatus\":3")).andExpect(jsonPath("$.data.ntTotalFee").value(497.0));
    // Sheet 0 holds a header, M1, M2 and the totals line. M2's line shows its account type, card
    // type and syncStatus 3 as text, with empty branch columns.
    String[] rows = FinderRows.xls(post(mvc, bank, "/paymentchecktradecashbank/export", other), 0);
    assertEquals(4, rows.length);
    assertEquals("2026-11-02|" + settleNo + "|" + f.k + "M2|商户2|" + f.k + "行|李四公司|对公|行内|建设银行|6223" + f.k + "|||5|500.00|0|0.00|3.00|497.00|失败||未代付",
        rows[2]);
    assertEquals("合计：||||||||||||15|1500.00|1|100.00|8.40|1391.60", rows[3]);

    // Only the merged row was created on 2026-11-02 for bank k, so the range finds it and its
    // 894.6.
    String days = ",\"beginDate\":\"2026-11-02\",\"endDate\":\"2026-11-02\"";
    post(mvc, bank, "/paymentchecktradecashmdbank/searchforpage", body(days)).andExpect(jsonPath("$.data.totalRows").value(1))
        .andExpect(jsonPath("$.data.innerData[0].finalState").value(1));
    post(mvc, bank, "/paymentchecktradecashbank/searchtrademdcount", body(days)).andExpect(jsonPath("$.data.ntTotalFee").value(894.6));
    // Without endDate, the response is expected to name endDate under data.
    post(mvc, bank, "/paymentchecktradecashmdbank/searchforpage", body(",\"beginDate\":\"2026-11-02\"")).andExpect(jsonPath("$.data.endDate").exists());

    String m1 = val("select id from trade_settle_cash where spec_no=?", f.k + "M1"), m2 = val("select id from trade_settle_cash where spec_no=?", f.k + "M2");
    // Setting syncMode 1 marks M1 for manual handling; a second call without syncMode fails.
    post(mvc, bank, "/paymentCheckTradeCashBank/editIsHuman", "{\"id\":" + m1 + ",\"syncMode\":1}").andExpect(jsonPath("$.data.syncMode").value(true));
    post(mvc, bank, "/paymentCheckTradeCashBank/editIsHuman", "{\"id\":" + m1 + "}").andExpect(jsonPath("$.code").value(FailCoding.CASH_EDIT_IS_HUMAN_ERROR.code));
    post(mvc, bank, "/paymentCheckTradeCashBank/editSyncStatus", "{\"id\":" + m2 + ",\"syncStatus\":2,\"modifyCause\":\"已线下付\"}");
    // Ordered by spec_no, M1 reads 1:0 because concat_ws skips its null modifier and cause. M2
    // reads 0:2, followed by the modifier (the bank login name on both sides of @) and the cause.
    assertEquals("1:0," + "0:2:" + f.k + "b@" + f.k + "b:已线下付", val("select concat_ws(':',sync_mode,sync_status,modifier,modify_cause) from trade_settle_cash "
        + "where agency_code=? order by spec_no", f.k));
    // Only bank k's batch for that day is listed, with its settleNo returned as a string.
    post(mvc, bank, "/paymentCheckTradeCashBank/listsettlebatch", "{\"createTime\":\"2026-11-02\"}").andExpect(jsonPath("$.data.length()").value(1))
        .andExpect(jsonPath("$.data[0].settleNo").value(String.valueOf(settleNo)));
  }

  /** 机构配置了导出类（TradeSettleCashExport）：行外/行内结算报表与对私/对公打款文件 */
  @Test
  void organsExportClassWritesTheReportsAndThePayoutFiles() throws Exception {
    MockHttpSession bank = f.bank(mvc);
    String day = ",\"createTime\":\"2026-11-02\"";
    // Before any export class is configured, the organ's export is refused.
    post(mvc, bank, "/paymentchecktradecashbank/export", body(day + ",\"cardType\":0"))
        .andExpect(jsonPath("$.code").value(FailCoding.CASH_EXPORT_CONFIG_NOT_EXIST.code));
    String cls = TradeSettleCashExport.class.getName();
    sql("update bank_org set exp_cls=?,exp_out_cls=?,exp_pri_cls=?,exp_pub_cls=? where org_no=?", cls, cls, cls, cls, f.k);
    for (int t = 0; t < 2; t++) { // 两笔同为行外/对私，再同为行内/对公
      // Both of bank k's rows get card_type and act_type t, so each pass exports both rows.
      sql("update trade_settle_cash set card_type=?,act_type=? where agency_code=?", t, String.valueOf(t), f.k);
      String[] rows = FinderRows.xls(post(mvc, bank, "/paymentchecktradecashbank/export", body(day + ",\"cardType\":" + t)), 0);
      // With the export class, the report gains a fifth line naming the exporter.
      assertEquals(5, rows.length);
      assertEquals("合计：||||||||||||15|1500.00|1|100.00|8.40|1391.60", rows[3]);
      assertEquals("导出人：|" + f.k + "b@" + f.k + "b", rows[4]);
      // Filtering by actType instead returns the payout text file, split on CRLF into a header and
      // one line per row.
      String[] lines = post(mvc, bank, "/paymentchecktradecashbank/export", body(day + ",\"actType\":\"" + t + "\"")).andReturn()
          .getResponse().getContentAsString(StandardCharsets.UTF_8).split("\r\n");
      assertEquals(3, lines.length);
      // The header holds the create day as yyyyMMdd, six digits, the row count 2 and the total
      // 1391.60.
      assertTrue(lines[0].matches("20261102\\|\\d{6}\\|2\\|1391.60"), lines[0]);
      // Each row line holds the account name, card number, bank name, an empty field and the cash
      // total.
      assertEquals("李四公司|6223" + f.k + "|建设银行||497.00", lines[2]);
    }
  }

  @Test
  void bankCannotLiftItsOrganFilterWithARoleTypeInTheBody() throws Exception {
    MockHttpSession bank = f.bank(mvc);
    // A roleType in the body does not widen the bank user's view beyond its two rows.
    post(mvc, bank, "/paymentchecktradecashbank/searchforpage", body(",\"roleType\":9")).andExpect(jsonPath("$.data.totalRows").value(2));
    post(mvc, bank, "/paymentchecktradecashbank/count", body(",\"roleType\":9")).andExpect(jsonPath("$.data.ntTotalFee").value(1391.6));
    MockHttpSession oper = SysUsers.login(mvc, f.k + "o", "admin_cloud", f.k, 99);
    // A role 99 user of organ k asking for k+"X" still gets only bank k's batch.
    post(mvc, oper, "/paymentCheckTradeCashBank/listsettlebatch", "{\"createTime\":\"2026-11-02\",\"agencyCode\":\"" + f.k + "X\"}")
        .andExpect(jsonPath("$.data.length()").value(1)).andExpect(jsonPath("$.data[0].settleNo").value(String.valueOf(settleNo)));
  }
}
