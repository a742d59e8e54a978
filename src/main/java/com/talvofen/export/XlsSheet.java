/*
 * Small jxl writing helper shared by the report exports. Book opens an .xls file in the configured
 * temp directory and keeps the source iterators. sheet() adds a sheet whose row 0 holds the
 * comma-split headers. Each XlsSheet keeps a row and cell cursor: addRow() moves to the next row
 * at column 0, and text, date, money, count and skip each fill the current cell and step one
 * column right. write() comes after all rows, and close() in a finally block releases the stream
 * and any closeable iterators.
 */
package com.talvofen.export;

import com.talvofen.core.config.ConfigManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * jxl 导出的公用部分（同 OrderExport / AgentTradeCountExport 的写法）：文件放在 assets.file.storage.bucket.temp
 * 目录，每个 sheet 第 0 行是表头（列宽按表头字数），之后逐行写；金额写成 0.00 格式的数字，笔数写成整数。
 */
public class XlsSheet {

  private final WritableSheet sheet;

  /**
   * Two-decimal amount format; the count field uses a whole-number format, and both are built once
   * per sheet and reused for every cell.
   */
  private final WritableCellFormat money;

  private final WritableCellFormat count;

  /**
   * Starts at 0, the header row, so the first addRow() puts data on row 1.
   */
  private int row = 0;

  private int cell = 0;

  private XlsSheet(WritableSheet sheet, String headers) throws Exception {
    this.sheet = sheet;
    this.money = new WritableCellFormat(new NumberFormat("0.00"));
    this.count = new WritableCellFormat(new NumberFormat("0"));
    String[] header = headers.split(",");
    for (int h = 0; h < header.length; h++) {
      Label label = new Label(h, 0, header[h]);
      sheet.addCell(label);
      // Width is four units per header character with a floor of 12; e.g. 结算日期 (4 characters) gets
      // 16, while 卡类型 (3) and 批次号 (3) both get 12.
      sheet.setColumnView(h, Math.max(label.getContents().length() * 4, 12));
    }
  }

  /** 工作簿：文件 temp/fileName；close() 时也关闭写入的行（findIterate() 的游标读完仍占着数据库连接） */
  public static class Book implements AutoCloseable {

    private final Iterator<?>[] rows;

    private final File file;

    private final OutputStream os;

    private final WritableWorkbook wwb;

    public Book(String fileName, Iterator<?>... rows) throws IOException {
      this.rows = rows;
      File dir = new File(ConfigManager.getStr("assets.file.storage.bucket.temp", "temp"));
      dir.mkdirs();
      this.file = new File(dir, fileName);
      this.os = new FileOutputStream(file);
      this.wwb = Workbook.createWorkbook(os);
    }

    public XlsSheet sheet(String name, String headers) throws Exception {
      // The index is the current sheet count, so each new sheet goes after the existing ones in
      // call order.
      return new XlsSheet(wwb.createSheet(name, wwb.getNumberOfSheets()), headers);
    }

    /** 写入并关闭，返回文件 */
    public File write() throws Exception {
      wwb.write();
      wwb.close();
      IOUtils.closeQuietly(os);
      return file;
    }

    @Override
    public void close() {
      IOUtils.closeQuietly(os);
      for (Iterator<?> it : rows) {
        if (it instanceof Closeable) {
          IOUtils.closeQuietly((Closeable) it);
        }
      }
    }
  }

  public XlsSheet addRow() {
    row++;
    cell = 0;
    return this;
  }

  public XlsSheet text(Object v) throws Exception {
    // Null becomes an empty cell; other values are turned into text with String.valueOf and
    // trimmed of leading and trailing whitespace and control characters.
    sheet.addCell(new Label(cell++, row, v == null ? "" : StringUtils.trim(String.valueOf(v))));
    return this;
  }

  public XlsSheet date(Date v) throws Exception {
    return text(v == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(v));
  }

  public XlsSheet money(BigDecimal v) throws Exception {
    // A null amount is written as the number 0, so a missing value shows as 0.00 rather than a
    // blank cell.
    sheet.addCell(new jxl.write.Number(cell++, row, v == null ? 0d : v.doubleValue(), money));
    return this;
  }

  public XlsSheet count(Number v) throws Exception {
    sheet.addCell(new jxl.write.Number(cell++, row, v == null ? 0d : v.doubleValue(), count));
    return this;
  }

  /** 空出 n 格 */
  public XlsSheet skip(int n) throws Exception {
    for (int i = 0; i < n; i++) {
      text("");
    }
    return this;
  }
}
