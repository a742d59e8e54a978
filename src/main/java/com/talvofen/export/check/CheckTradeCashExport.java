/*
 * Writes one spreadsheet row per settlement payment record, with date, batch, merchant, account
 * and bank details, counts, amounts and decoded status columns. It sums the counts and amounts
 * while it writes. After the loop, a totals row puts each sum under its own column, and an
 * optional row names the exporter. The static decoders turn stored codes into labels and pass
 * unknown codes through as text.
 */
package com.talvofen.export.check;

import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.export.XlsSheet;
import com.talvofen.export.trade.MchSubnameExport;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

/**
 * 打款明细导出（机构未配置自己的导出类时，PaymentCheckTradeCashService.export 用它）：每笔 trade_settle_cash 一行，末行合计。
 */
public class CheckTradeCashExport {

  private static final String HEADERS = "结算日期,批次号,结算商户号,商户名称,所属机构,结算账户名,账户类型,卡类型,开户行,银行卡号,"
      + "开户支行,联行号,交易笔数,交易金额,退款笔数,退款金额,手续费,结算金额,结算状态,代付单号,代付状态";

  public static File export(List<TradeSettleCash> list) throws Exception {
    // Default form: the file name is today's date plus the suffix, and no exporter row is written.
    return export(MchSubnameExport.getFileName("-打款明细") + ".xls", list, null);
  }

  /** 文件 fileName，realName 非空时末行后写导出人 */
  public static File export(String fileName, List<TradeSettleCash> list, String realName) throws Exception {
    // No source iterators are passed because the list is already in memory, so close() only
    // releases the output stream.
    XlsSheet.Book book = new XlsSheet.Book(fileName);
    try {
      XlsSheet sheet = book.sheet("打款明细", HEADERS);
      long qua = 0;
      long refundQua = 0;
      BigDecimal fee = BigDecimal.ZERO;
      BigDecimal refundFee = BigDecimal.ZERO;
      BigDecimal podg = BigDecimal.ZERO;
      BigDecimal cash = BigDecimal.ZERO;
      for (TradeSettleCash t : list) {
        sheet.addRow().date(t.getCreateTime()).text(t.getSettleNo()).text(t.getSpecNo()).text(t.getMerchantName())
            .text(t.getAgencyName()).text(t.getActName()).text(actType(t.getActType())).text(cardType(t.getCardType()))
            .text(t.getBankName()).text(t.getBankCardNo()).text(t.getBankBranchName()).text(t.getBankBranchNo())
            .count(t.getEqTotalQua()).money(t.getEqTotalFee()).count(t.getEqRefundQua()).money(t.getEqRefundFee())
            .money(t.getPoundage()).money(t.getCashTotalFee()).text(syncStatus(t.getSyncStatus())).text(t.getOutTradeNo())
            .text(finalState(t.getFinalState()));
        // Null counts add 0, and amounts go through add(), which skips nulls, so the totals agree
        // with the 0 that count() and money() print for missing values.
        qua += t.getEqTotalQua() == null ? 0 : t.getEqTotalQua();
        refundQua += t.getEqRefundQua() == null ? 0 : t.getEqRefundQua();
        fee = add(fee, t.getEqTotalFee());
        refundFee = add(refundFee, t.getEqRefundFee());
        podg = add(podg, t.getPoundage());
        cash = add(cash, t.getCashTotalFee());
      }
      // skip(11) after the label fills columns 1 to 11, so the first total lands in column 12
      // under 交易笔数 and the six totals line up with the count and amount columns.
      sheet.addRow().text("合计：").skip(11).count(qua).money(fee).count(refundQua).money(refundFee).money(podg).money(cash);
      if (realName != null) {
        sheet.addRow().text("导出人：").text(realName);
      }
      return book.write();
    } finally {
      book.close();
    }
  }

  static BigDecimal add(BigDecimal sum, BigDecimal v) {
    return v == null ? sum : sum.add(v);
  }

  /** act_type：0 对私，1 对公 */
  public static String actType(String actType) {
    // Unknown codes come back unchanged, and null stays null, which text() then writes as an empty
    // cell.
    return "0".equals(actType) ? "对私" : "1".equals(actType) ? "对公" : actType;
  }

  /** card_type：0 行外，1 行内 */
  public static String cardType(Integer cardType) {
    return cardType == null ? "" : cardType == 0 ? "行外" : cardType == 1 ? "行内" : String.valueOf(cardType);
  }

  /** sync_status：0 未同步，1 同步中，2 成功，3 失败，4 异常 */
  public static String syncStatus(Integer state) {
    String[] names = {"未同步", "同步中", "成功", "失败", "异常"};
    // The code is used as an index into names; e.g. 2 gives 成功, while 7 or -1 fall outside the
    // array and are printed as the number.
    return state == null ? "" : state >= 0 && state < names.length ? names[state] : String.valueOf(state);
  }

  /** final_state（HrBatchAgentPayService.getUloTradeState 的取值） */
  public static String finalState(Integer state) {
    String[] names = {"未代付", "处理中", "代付成功", "代付失败", "退款失败", "退款成功", "退款处理中"};
    return state == null ? "" : state >= 0 && state < names.length ? names[state] : String.valueOf(state);
  }
}
