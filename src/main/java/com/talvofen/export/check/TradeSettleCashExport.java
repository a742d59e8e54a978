/*
 * Implements ICashExport with two outputs: a pipe-separated text payment file, and the
 * CheckTradeCashExport spreadsheet with an exporter row. The text file is built in memory, written
 * as UTF-8 into the configured temp directory and named date_settleNo.txt.
 */
package com.talvofen.export.check;

import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.export.interfaces.ICashExport;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 机构打款文件导出的通用实现（类名 com.talvofen.export.check.TradeSettleCashExport 可配置到 BankOrg 的
 * expCls / expOutCls / expPriCls / expPubCls）：行内/行外结算报表同 CheckTradeCashExport 的表格并写导出人；
 * 对私/对公打款文件为文本，首行“日期|批次备注号|笔数|总金额”，之后每笔一行“账户名|卡号|开户行|联行号|金额”。
 */
public class TradeSettleCashExport implements ICashExport {

  @Override
  public File export2(String date, String settleNo, List<TradeSettleCash> list) throws Exception {
    // The total skips null amounts, and join writes any null field as empty text.
    BigDecimal total = BigDecimal.ZERO;
    StringBuilder rows = new StringBuilder();
    for (TradeSettleCash t : list) {
      total = CheckTradeCashExport.add(total, t.getCashTotalFee());
      rows.append(StringUtils.join(new Object[] {t.getActName(), t.getBankCardNo(), t.getBankName(), t.getBankBranchNo(),
          t.getCashTotalFee()}, "|")).append("\r\n");
    }
    File dir = new File(ConfigManager.getStr("assets.file.storage.bucket.temp", "temp"));
    File file = new File(dir, date + "_" + settleNo + ".txt");
    // The header line carries the record count and the total; e.g. two records of 100.00 and 50.50
    // give |2|150.50 after the date and batch. Every line ends with CR LF.
    FileUtils.writeStringToFile(file, date + "|" + settleNo + "|" + list.size() + "|" + total + "\r\n" + rows,
        StandardCharsets.UTF_8);
    return file;
  }

  @Override
  public File export2(String fileName, List<TradeSettleCash> list, String realName) throws Exception {
    return CheckTradeCashExport.export(fileName, list, realName);
  }
}
