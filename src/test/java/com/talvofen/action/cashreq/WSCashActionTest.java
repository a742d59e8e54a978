/*
 * Seeds one merchant with a settlement bank account, a downloaded-bill record and the matching CSV
 * bill file for 2012-04-04, then points the WS_CASH_CFG global config at that merchant's spec
 * number. It posts to /cashreq/wscash and reads back the trade_settle_cash row the endpoint
 * writes. The same form is then replayed to check three rejections: a second run for the same day,
 * a day with no bill file, and a body missing agencyCode. The config row is inserted or
 * overwritten before the calls and put back in finally, so the prior value returns even when an
 * assertion fails.
 */
package com.talvofen.action.cashreq;

import static com.talvofen.action.cashreq.Cashreq.RUN;
import static com.talvofen.action.cashreq.Cashreq.TAG;
import static com.talvofen.action.cashreq.Cashreq.first;
import static com.talvofen.action.cashreq.Cashreq.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.SqlRow;
import com.talvofen.commons.DateTools;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.core.Boot;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/** MyBank (网商) settlement of a day's bill, for the merchant of WS_CASH_CFG */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class WSCashActionTest {

  @Autowired MockMvc mvc;

  ResultActions call(String json) throws Exception {
    return mvc.perform(post("/cashreq/wscash").contentType(MediaType.APPLICATION_JSON).content(json));
  }

  /** a WeChat-format bill line: order no [6], state [9], amount [12], refund [16], fee [22] */
  static String line(String orderNo, String state, String amount, String refund, String fee) {
    // Every field carries a leading backtick and a trailing comma, and only the five parameters
    // vary. The line ends with a newline so rows can simply be concatenated.
    return "`2012-04-04 09:00:00,`wxmybk,`226801000001,`0,`,`42000," + "`" + orderNo + ",`o1,`NATIVE,`" + state + ",`CFT,`CNY,`" + amount
        + ",`0.00,`0,`0,`" + refund + ",`0.00,`,`,`商品,`,`" + fee + ",`0.60%\n";
  }

  @Test
  void wscashSavesTheSettlementOfTheDaysMyBankBill() throws Exception {
    // The spec number and the org id both come from Cashreq.RUN, which ties the merchant, its bank
    // account and the config together.
    String spec = "93" + RUN;
    int orgId = 1000000000 + (int) RUN;
    Cashreq.merchant(spec, "j11网商商户", orgId);
    sql("insert into bank_act(org_id,type,name,bank_name,bank_cardno,card_type,update_version) values(?,'1','j11结算户','浙江网商银行','6216600000009110',1,1)", orgId);
    String ally = TAG + "mybk";
    // The record's save_path names the file that the next statement writes into the work directory
    // of the same day.
    sql("insert into thrid_party_bill_record(id,companion,record_date,down_state,save_path) values(?,?,'2012-04-04',1,?)", "20120404&" + ally, ally, ally + ".csv");
    FileUtils.writeStringToFile(new File(ReconUtil.getWorkDir(DateTools.toDate("2012-04-04")), ally + ".csv"), "交易时间,商户订单号,...\n"
        + line("MYBKJHZF01", "SUCCESS", "100.00", "0.00", "0.60") + line("MYBKJHZF02", "SUCCESS", "50.00", "0.00", "0.30")
        + line("OTHER03", "SUCCESS", "999.00", "0.00", "5.99") // not a MyBank order
        + line("MYBKJHZF02", "REFUND", "50.00", "20.00", "-0.12") + line("MYBKJHZF04", "REVOKED", "12.00", "12.00", "0.00")
        + line("MYBKJHZF05", "NOTPAY", "30.00", "0.00", "0.00") + "总交易单数,总交易额,总退款金额\n`5,`1191.00,`32.00\n", StandardCharsets.UTF_8);
    SqlRow old = first("select id,value from system_global_config where key_code='WS_CASH_CFG' and domain_id=0");
    String cfg = "{\"specNo\":\"" + spec + "\",\"allyName\":\"网商银行\",\"agencyCode\":\"J11BANK\"}";
    // With no config yet, the row is inserted; otherwise only its value is replaced, and the
    // finally block mirrors this choice.
    if (old == null) {
      sql("insert into system_global_config(key_code,conf_name,value,domain_id,update_version) values('WS_CASH_CFG','网商结算配置',?,0,1)", cfg);
    } else {
      sql("update system_global_config set value=? where id=?", cfg, old.getInteger("id"));
    }
    try {
      String form = "{\"agencyCode\":\"J11BANK\",\"cashDay\":\"2012-04-04\",\"ally\":\"" + ally + "\"}";
      call(form).andExpect(jsonPath("$.data").value(true));
      SqlRow cash = first("select * from trade_settle_cash where spec_no=?", spec);
      assertEquals(3, cash.getInteger("cash_type"));
      assertEquals(ally, cash.getString("ally"));
      assertEquals("J11BANK", cash.getString("agency_code"));
      assertEquals("j11网商商户", cash.getString("merchant_name"));
      assertEquals("6216600000009110", cash.getString("bank_card_no"));
      // Of the bill rows, only the two SUCCESS rows for the MYBKJHZF orders count as trades:
      // 100.00 + 50.00 gives 150.00 over 2. The REFUND row (20.00) and the REVOKED row (12.00)
      // give 2 refunds totalling 32.00, and the NOTPAY row adds nothing.
      assertEquals(2, cash.getInteger("eq_total_qua"));
      assertEquals(150.0, cash.getDouble("eq_total_fee"));
      assertEquals(2, cash.getInteger("eq_refund_qua"));
      assertEquals(32.0, cash.getDouble("eq_refund_fee"));
      // Poundage nets the fees, 0.60 + 0.30 - 0.12 = 0.78, so the cash total is 150 - 0.78 - 32 =
      // 117.22.
      assertEquals(0.78, cash.getDouble("poundage"));
      assertEquals(117.22, cash.getDouble("cash_total_fee")); // 150 - 0.90 - 20 + 0.12 - 12
      // The row is dated the day after the cash day.
      assertEquals("2012-04-05", DateTools.dateOnly(cash.getDate("create_time")));

      // Replaying the same form must be rejected because that day's row now exists.
      call(form).andExpect(jsonPath("$.code").value(FailCoding.CASH_WS_DATA_EXIST.code));
      // No bill record or file was seeded for 2012-04-03.
      call(form.replace("2012-04-04", "2012-04-03")).andExpect(jsonPath("$.code").value(FailCoding.CASH_WS_FILE_NOT_EXIST.code));
      // Without agencyCode the request fails validation with code 400, and the error names the
      // field under data.
      call("{\"cashDay\":\"2012-04-04\",\"ally\":\"" + ally + "\"}").andExpect(jsonPath("$.code").value(400))
          .andExpect(jsonPath("$.data.agencyCode").exists());
    } finally {
      if (old == null) {
        sql("delete from system_global_config where key_code='WS_CASH_CFG' and value=?", cfg);
      } else {
        sql("update system_global_config set value=? where id=?", old.getString("value"), old.getInteger("id"));
      }
    }
  }
}
