/*
 * Two daily-settlement exports follow one pattern. Each opens a Book that owns the source
 * iterator, writes one row per record, may append a totals row from a precomputed summary object,
 * then writes the file, with close() in finally releasing the stream and the iterator.
 * exportBigMch lists summary rows with a clearing-status label. export lists per-store detail rows
 * and nets each fee against its refund fee. File names join today's date, the sanitized merchant
 * name and a fixed suffix.
 */
package com.talvofen.export.check;

import com.talvofen.domain.query.PaymentCheckTradeMchCount;
import com.talvofen.domain.recon.TradeSettleMch;
import com.talvofen.export.XlsSheet;
import com.talvofen.export.trade.MchSubnameExport;

import java.io.File;
import java.math.BigDecimal;
import java.util.Iterator;

/**
 * 商户日结导出：exportBigMch（商户后台，trade_settle_spec 按交易类型、对账日汇总的行）和 export（门店，trade_settle_mch 明细）；
 * 末行是 count 的合计。文件名：日期-商户名-商户日结.xls。
 */
public class CheckTradeMchExport {

  private static final String BIG_HEADERS = "结算日,对账日,商户名称,交易类型,交易笔数,交易金额,退款笔数,退款金额,第三方手续费,手续费,"
      + "结算金额,差错交易笔数,差错交易金额,差错退款笔数,差错退款金额,清算状态";

  private static final String MCH_HEADERS = "对账日,结算日,商户号,商户名称,门店号,交易类型,交易笔数,交易金额,退款笔数,退款金额,"
      + "第三方手续费,手续费,结算金额,差错交易笔数,差错交易金额,差错退款笔数,差错退款金额";

  public static File exportBigMch(Iterator<PaymentCheckTradeMchCount> rows, PaymentCheckTradeMchCount count, String merchantName)
      throws Exception {
    // Passing rows to Book lets close() release the iterator even if writing fails partway
    // through.
    XlsSheet.Book book = new XlsSheet.Book(MchSubnameExport.getFileName("-" + name(merchantName) + "-商户日结") + ".xls", rows);
    try {
      XlsSheet sheet = book.sheet("商户日结", BIG_HEADERS);
      while (rows.hasNext()) {
        PaymentCheckTradeMchCount r = rows.next();
        sheet.addRow().date(r.getCheckTime()).date(r.getReconDay()).text(r.getMerchantName()).text(r.getTransName())
            .count(r.getTotalQua()).money(r.getTotalFee()).count(r.getRefundQua()).money(r.getRefundFee())
            .money(r.getTrdPodg()).money(r.getPoundage2()).money(r.getCashTotalFee()).count(r.getErrTotalQua())
            .money(r.getErrTotalFee()).count(r.getErrRefundQua()).money(r.getErrRefundFee())
            .text(r.getCashState() == null ? "" : r.getCashState() == 1 ? "已清算" : "未清算");
      }
      if (count != null) {
        // skip(3) fills columns 1 to 3, so the first total lands in column 4 under 交易笔数.
        sheet.addRow().text("合计：").skip(3).count(count.getTotalQua()).money(count.getTotalFee()).count(count.getRefundQua())
            .money(count.getRefundFee()).money(count.getTrdPodg()).money(count.getPoundage2())
            .money(count.getNtTotalFeeSum() != null ? count.getNtTotalFeeSum() : count.getCashTotalFee())
            .count(count.getErrTotalQua()).money(count.getErrTotalFee()).count(count.getErrRefundQua())
            .money(count.getErrRefundFee());
      }
      return book.write();
    } finally {
      book.close();
    }
  }

  public static File export(Iterator<TradeSettleMch> rows, PaymentCheckTradeMchCount count, String merchantName) throws Exception {
    XlsSheet.Book book = new XlsSheet.Book(MchSubnameExport.getFileName("-" + name(merchantName) + "-门店日结") + ".xls", rows);
    try {
      XlsSheet sheet = book.sheet("门店日结", MCH_HEADERS);
      while (rows.hasNext()) {
        TradeSettleMch r = rows.next();
        sheet.addRow().date(r.getReconDay()).date(r.getCashDay()).text(r.getMerchantNo()).text(r.getMerchantName())
            .text(r.getSpecNo()).text(r.getTransName()).count(r.getEqTotalQua()).money(r.getEqTotalFee())
            .count(r.getEqRefundQua()).money(r.getEqRefundFee())
            .money(sub(r.getTrdPodg(), r.getTrdRefundPodg())).money(sub(r.getPoundage2(), r.getRefundPodg2()))
            .money(r.getCashTotalFee()).count(r.getErrTotalQua()).money(r.getErrTotalFee()).count(r.getErrRefundQua())
            .money(r.getErrRefundFee());
      }
      if (count != null) {
        // skip(5) fills columns 1 to 5, so the first total lands in column 6, the 交易笔数 column of
        // MCH_HEADERS.
        sheet.addRow().text("合计：").skip(5).count(count.getTotalQua()).money(count.getTotalFee()).count(count.getRefundQua())
            .money(count.getRefundFee()).money(count.getTrdPodg()).money(count.getPoundage2()).money(count.getCashTotalFee())
            .count(count.getErrTotalQua()).money(count.getErrTotalFee()).count(count.getErrRefundQua())
            .money(count.getErrRefundFee());
      }
      return book.write();
    } finally {
      book.close();
    }
  }

  static String name(String merchantName) {
    // Replaces the characters \ / : * ? " < > | with underscores so the merchant name can go into
    // a file name; e.g. A/B becomes A_B, and null gives an empty string.
    return merchantName == null ? "" : merchantName.replaceAll("[\\\\/:*?\"<>|]", "_");
  }

  static BigDecimal sub(BigDecimal a, BigDecimal b) {
    return (a == null ? BigDecimal.ZERO : a).subtract(b == null ? BigDecimal.ZERO : b);
  }
}
