/*
 * Builds a two-sheet channel profit report. The first sheet lists each settlement record with its
 * decoded settlement type and withdrawal state, plus an optional totals row. The second sheet has
 * one row per summary record. Both iterators are handed to Book, so close() releases them.
 */
package com.talvofen.export.trade;

import com.talvofen.domain.bill.PayCheckTradeChanSum;
import com.talvofen.domain.recon.TradeSettleCanal;
import com.talvofen.export.XlsSheet;

import java.io.File;
import java.util.Iterator;

/**
 * 渠道分润日结导出：第一页每条 trade_settle_canal 一行，末行合计（count）；第二页汇总（sums）。
 */
public class CheckTradeChanExport {

  private static final String HEADERS = "对账日,渠道编号,渠道名称,所属机构,交易类型,结算类型,交易笔数,交易金额,手续费,结算金额,提现状态";

  private static final String SUM_HEADERS = "渠道名称,结算总额,资金机构佣金,渠道分润,技术服务费";

  public static File export(Iterator<TradeSettleCanal> rows, Iterator<PayCheckTradeChanSum> sums, PayCheckTradeChanSum count)
      throws Exception {
    XlsSheet.Book book = new XlsSheet.Book(MchSubnameExport.getFileName("-渠道日结报表") + ".xls", rows, sums);
    try {
      XlsSheet sheet = book.sheet("渠道日结", HEADERS);
      while (rows.hasNext()) {
        TradeSettleCanal r = rows.next();
        sheet.addRow().date(r.getReconDay()).text(r.getCanalNo()).text(r.getCanalName()).text(r.getAgencyName())
            .text(r.getTransType()).text(cashType(r.getCashType())).count(r.getTotalQua()).money(r.getTotalFee())
            .money(r.getCashPodg()).money(r.getCashTotalFee())
            .text(r.getCashState() == null ? "" : r.getCashState() == 1 ? "已提现" : "未提现");
      }
      if (count != null) {
        // skip(8) fills columns 1 to 8, so the only total, totalFeeSum, lands in column 9 under
        // 结算金额.
        sheet.addRow().text("合计：").skip(8).money(count.getTotalFeeSum());
      }
      XlsSheet sum = book.sheet("汇总", SUM_HEADERS);
      while (sums.hasNext()) {
        PayCheckTradeChanSum s = sums.next();
        sum.addRow().text(s.getCanalName()).money(s.getTotalFeeSum()).money(s.getBankTotalFeeSum())
            .money(s.getChanTotalFeeSum()).money(s.getTechTotalFeeSum());
      }
      return book.write();
    } finally {
      book.close();
    }
  }

  /** cash_type：0 渠道分润，1 技术服务费，2 资金机构佣金 */
  public static String cashType(Integer cashType) {
    String[] names = {"渠道分润", "技术服务费", "资金机构佣金"};
    // Out-of-range codes print as the number and null gives an empty cell; e.g. 2 gives 资金机构佣金.
    return cashType == null ? "" : cashType >= 0 && cashType < names.length ? names[cashType] : String.valueOf(cashType);
  }
}
