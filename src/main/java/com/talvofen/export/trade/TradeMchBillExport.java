/*
 * Builds a two-sheet merchant settlement report. The first sheet writes one row per settlement
 * record, with fees netted against refund fees and a clearing-status label, plus an optional
 * totals row from the precomputed summary. The second sheet writes one row per merchant summary.
 * Both source iterators go to Book, so close() in finally releases them after writing or on
 * failure.
 */
package com.talvofen.export.trade;

import com.talvofen.domain.query.PaymentCheckTradeMchCount;
import com.talvofen.domain.recon.TradeSettleSpec;
import com.talvofen.export.XlsSheet;

import java.io.File;
import java.math.BigDecimal;
import java.util.Iterator;

/**
 * 大商户日结报表导出：第一页每条 trade_settle_spec 一行，末行合计（count）；第二页按商户汇总（mchSums）。
 */
public class TradeMchBillExport {

  private static final String HEADERS = "对账日,结算日,所属机构,商户号,商户名称,结算商户号,交易类型,交易笔数,交易金额,退款笔数,退款金额,"
      + "第三方手续费,手续费,结算金额,差错交易笔数,差错交易金额,差错退款笔数,差错退款金额,清算状态";

  private static final String SUM_HEADERS = "商户名称,交易笔数,交易金额,退款笔数,退款金额,第三方手续费,手续费,结算金额,"
      + "差错交易笔数,差错交易金额,差错退款笔数,差错退款金额";

  public static File export(Iterator<TradeSettleSpec> rows, Iterator<PaymentCheckTradeMchCount> mchSums,
      PaymentCheckTradeMchCount count) throws Exception {
    XlsSheet.Book book = new XlsSheet.Book(MchSubnameExport.getFileName("-商户日结报表") + ".xls", rows, mchSums);
    try {
      XlsSheet sheet = book.sheet("商户日结", HEADERS);
      while (rows.hasNext()) {
        TradeSettleSpec r = rows.next();
        sheet.addRow().date(r.getReconDay()).date(r.getCashDay()).text(r.getAgencyName()).text(r.getMerchantNo())
            .text(r.getMerchantName()).text(r.getSpecNo()).text(r.getTransName()).count(r.getEqTotalQua())
            .money(r.getEqTotalFee()).count(r.getEqRefundQua()).money(r.getEqRefundFee())
            .money(sub(r.getTrdPodg(), r.getTrdRefundPodg())).money(sub(r.getPoundage2(), r.getRefundPodg2()))
            .money(r.getCashTotalFee()).count(r.getErrTotalQua()).money(r.getErrTotalFee()).count(r.getErrRefundQua())
            .money(r.getErrRefundFee()).text(r.getCashState() == null ? "" : r.getCashState() == 1 ? "已清算" : "未清算");
      }
      if (count != null) {
        // skip(6) fills columns 1 to 6, so the totals start at column 7 under 交易笔数 and run through
        // the error columns, leaving the status column empty.
        sheet.addRow().text("合计：").skip(6).count(count.getTotalQua()).money(count.getTotalFee()).count(count.getRefundQua())
            .money(count.getRefundFee()).money(count.getTrdPodg()).money(count.getPoundage2()).money(count.getCashTotalFee())
            .count(count.getErrTotalQua()).money(count.getErrTotalFee()).count(count.getErrRefundQua())
            .money(count.getErrRefundFee());
      }
      XlsSheet sums = book.sheet("商户汇总", SUM_HEADERS);
      while (mchSums.hasNext()) {
        PaymentCheckTradeMchCount s = mchSums.next();
        sums.addRow().text(s.getMerchantName()).count(s.getTotalQua()).money(s.getTotalFee()).count(s.getRefundQua())
            .money(s.getRefundFee()).money(s.getTrdPodg()).money(s.getPoundage2())
            .money(s.getNtTotalFeeSum() != null ? s.getNtTotalFeeSum() : s.getCashTotalFee()).count(s.getErrTotalQua())
            .money(s.getErrTotalFee()).count(s.getErrRefundQua()).money(s.getErrRefundFee());
      }
      return book.write();
    } finally {
      book.close();
    }
  }

  static BigDecimal sub(BigDecimal a, BigDecimal b) {
    // Null operands count as 0, so a missing refund fee leaves the fee unchanged.
    return (a == null ? BigDecimal.ZERO : a).subtract(b == null ? BigDecimal.ZERO : b);
  }
}
