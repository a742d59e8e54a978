/*
 * Writes an iterator of orders to an Excel sheet in the configured temp folder and returns the
 * file. A header row comes first, then one row per order with amounts converted from cents, then a
 * blank row and a totals row. ExportContext tracks the current row and column, so each addCell
 * fills the next cell to the right. The iterator is read through once.
 */
package com.talvofen.service.finder;

import com.google.common.collect.Maps;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.order.OrderInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class OrderExport {

    public File orderExport(String template, Iterator<OrderInfo> count) {
        String dir = ConfigManager.getStr("assets.file.storage.bucket.temp", "temp");
        // The file name is the template argument, placed under the directory given by the
        // assets.file.storage.bucket.temp setting, which defaults to temp.
        File excelFile = new File(dir + File.separator + template);
        OutputStream os =  null;
        try {
            os = new FileOutputStream(excelFile);
            //以os作为输出创建WorkBook
            WritableWorkbook wwb = Workbook.createWorkbook(os);
            //创建第一个Sheet
            WritableSheet sheet = wwb.createSheet("交易订单", 0);
            // 表头
            String headers = "交易时间,商户号,子商户号,平台单号,第三方单号,商户单号,交易状态,总金额";
            String[] header = headers.split(",");
            int h = 0;
            for (h = 0; h < header.length; h++) {
                Label label = new Label(h, 0, header[h]);
                sheet.addCell(label);

                /*列宽按表头字符长度的7倍设置*/
                int initWidth = label.getContents().length();
                // Seven width units per header character: a four-character header gets a width of
                // 28.
                sheet.setColumnView(h, initWidth * 7);

            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Starting at row 0 means the first addRow moves to row 1, just below the header.
            ExportContext ctx = new ExportContext(sheet, h, 0, 0);
            Integer countMoney = 0;

            while (count.hasNext()) { // 对行数循环
                OrderInfo temp = count.next();
                ctx.addRow();
                ctx.addCell(sdf.format(temp.getTradeTime()));
                ctx.addCell(temp.getMerchantNo() + "");
                ctx.addCell(temp.getSubAppid());
                ctx.addCell(temp.getOrderNo());
                ctx.addCell(temp.getTransactionId());
                ctx.addCell(temp.getOutTradeNo());
                ctx.addCell(BaseOperation.getCfg("TRADE_STATUS", temp.getTradeState() + ""));
                // Amounts are held in cents: 1234 becomes 12.34, and the running total is summed
                // in cents as well.
                ctx.addCell((temp.getTradeMoney().intValue() / 100.00) + "");

                countMoney += temp.getTradeMoney().intValue();
            }

            // Two addRow calls leave one empty row; six blank cells then push the label to column
            // 6 and the total into the amount column 7.
            ctx.addRow();
            ctx.addRow();
            ctx.addCell("");
            ctx.addCell("");
            ctx.addCell("");
            ctx.addCell("");
            ctx.addCell("");
            ctx.addCell("");
            ctx.addCell("合计：");
            ctx.addCell((countMoney.intValue() / 100.00) + "");

            //将整个内存中的Excel写入到文件系统
            wwb.write();
            //关闭工作簿
            wwb.close();

        } catch (Exception e) {
            // Any failure, such as a null trade time reaching format, is rethrown unchecked; the
            // stream is still closed in finally.
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(os);
        }
        return excelFile;
    }

    public static class ExportContext {
        private WritableSheet sheet;
        private int h;
        private int row;
        private int cell;
        private Map<String, Integer> hs = Maps.newHashMap();

        public ExportContext(WritableSheet sheet, int h, int row, int cell) {
            this.sheet = sheet;
            this.h = h;
            this.row = row;
            this.cell = cell;
        }

        public void addRow() {
            this.row++;
            this.cell = 0;
        }

        /**
         * Trims the value, writes it at the current column and then advances the column; addRow
         * resets the column to 0.
         */
        public void addCell(String v) throws Exception {
            v = StringUtils.trim(v);
            Label label = new Label(cell++, row, v);
            sheet.addCell(label);
        }
    }


}
