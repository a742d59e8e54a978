/*
 * Writes the channel profit detail report and a per-channel summary sheet. roleType decides
 * whether the parent-rate and rate-difference columns appear. The header text and every data row
 * are built from the same flag, so the columns stay aligned in both layouts.
 */
package com.talvofen.export.trade;

import com.talvofen.commons.Enums;
import com.talvofen.domain.bill.PayCheckTradeChandetlSum;
import com.talvofen.domain.recon.TradeSettleCanalDetail;
import com.talvofen.export.XlsSheet;

import java.io.File;
import java.util.Iterator;

/**
 * 渠道分润明细导出：第一页每条 trade_settle_canal_detail 一行，末行合计（count）；第二页按渠道汇总（sums）。
 * 渠道商和渠道业务员（roleType CHAN / CHAN_SALESMAN）看不到上级费率和费率差，只有本级费率。
 */
public class CheckTradeChandetlExport {

  public static File export(Iterator<TradeSettleCanalDetail> rows, Iterator<PayCheckTradeChandetlSum> sums,
      PayCheckTradeChandetlSum count, int roleType) throws Exception {
    boolean chan = roleType == Enums.RoleType.CHAN.val() || roleType == Enums.RoleType.CHAN_SALESMAN.val();
    String headers = "交易日期,对账日,渠道编号,渠道名称,商户号,商户名称,交易类型,结算类型,交易笔数,交易金额,本级费率,"
        + (chan ? "" : "上级费率,费率差,") + "分润金额";
    XlsSheet.Book book = new XlsSheet.Book(MchSubnameExport.getFileName("-渠道分润明细") + ".xls", rows, sums);
    try {
      XlsSheet sheet = book.sheet("渠道分润明细", headers);
      while (rows.hasNext()) {
        TradeSettleCanalDetail r = rows.next();
        sheet.addRow().date(r.getTradeTime()).date(r.getReconDay()).text(r.getCanalNo()).text(r.getCanalName())
            .text(r.getMerchantNo()).text(r.getMerchantName()).text(r.getTransType())
            .text(CheckTradeChanExport.cashType(r.getCashType())).count(r.getTotalQua()).money(r.getTotalFee())
            .text(r.getAtRate());
        // Must match the headers built above; writing these two cells for channel roles would
        // shift the profit amount under the wrong header.
        if (!chan) {
          sheet.text(r.getParentRate()).text(r.getDifRate());
        }
        sheet.money(r.getCashTotalFee());
      }
      if (count != null) {
        // skip(7) puts the count in column 8. The second skip steps over the rate columns, 1 for
        // channel roles and 3 otherwise, so the profit total always lands in the last column.
        sheet.addRow().text("合计：").skip(7).count(count.getTotalCountSum()).money(count.getTotalFeeSum()).skip(chan ? 1 : 3)
            .money(count.getNtTotalFeeSum());
      }
      XlsSheet sum = book.sheet("渠道汇总", "渠道名称,交易笔数,交易金额,分润金额");
      while (sums.hasNext()) {
        PayCheckTradeChandetlSum s = sums.next();
        sum.addRow().text(s.getChanName()).count(s.getTotalCountSum()).money(s.getTotalFeeSum()).money(s.getNtTotalFeeSum());
      }
      return book.write();
    } finally {
      book.close();
    }
  }
}
