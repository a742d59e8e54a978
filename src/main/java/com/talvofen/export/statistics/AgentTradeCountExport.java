/*
 * Writes per-entity trade statistics into a new Excel file and returns that file. export writes a
 * fixed header row at row 0 and picks one label for the first column. It then writes one row per
 * ChanTradeCount from the iterator through an ExportContext, which holds the current row and
 * column that its addCell overloads share.
 */
package com.talvofen.export.statistics;

import com.google.common.collect.Maps;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.chan.ChanTradeCount;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.stereotype.Service;

@Service
public class AgentTradeCountExport {

    /**
     * The template is used as the file name inside the directory from config key
     * "assets.file.storage.bucket.temp", which defaults to "temp". Any failure, including one
     * thrown by the iterator, is rethrown inside a RuntimeException.
     */
    public File export(String template, Iterator<ChanTradeCount> tradeCount, Object[] objs) {
        String dir = ConfigManager.getStr("assets.file.storage.bucket.temp", "temp");
        File excelFile = new File(dir + File.separator + template);
        OutputStream os = null;
        try {
            os = new FileOutputStream(excelFile);
            WritableWorkbook wwb = Workbook.createWorkbook(os);
            WritableSheet sheet = wwb.createSheet("机构统计", 0);

            String headers = "统计对象,编号,名称,进件商户数,激活商户数,交易笔数,交易额";
            String[] header = headers.split(",");
            int h = 0;
            for (h = 0; h < header.length; h++) {
                Label label = new Label(h, 0, header[h]);
                sheet.addCell(label);
                int initWidth = label.getContents().length();
                // Each column is four times as wide as its title is long, so a 3-character title
                // gets width 12.
                sheet.setColumnView(h, initWidth * 4);
            }
            String objType = "机构";
            // When objs is given it must hold at least three elements, because objs[2] is read. A
            // null objs[2] is looked up as the string "null".
            if (null != objs) {
                objType = BaseOperation.getCfg("BANK_CHAN_COUNT_TYPE", objs[2] + "");
            }
            // h is 7 after the header loop, so header-keyed cells would start to the right of the
            // fixed columns. The first addRow moves row from 0 to 1.
            ExportContext ctx = new ExportContext(sheet, h, 0, 0);
            while (tradeCount.hasNext()) {
                ChanTradeCount chanDetl = tradeCount.next();
                ctx.addRow();

                // These seven cells must stay in the same order as the header titles.
                ctx.addCell(objType);
                ctx.addCell(chanDetl.getId());
                ctx.addCell(chanDetl.getName());
                ctx.addCell(chanDetl.getExMchCnt() + "");
                ctx.addCell(chanDetl.getActMchCnt() + "");
                // A missing total count is written as "0".
                if (null == chanDetl.getTotalCount())
                    ctx.addCell(Long.valueOf(0) + "");
                else
                    ctx.addCell(Long.valueOf(chanDetl.getTotalCount()) + "");
                // The fee is written in Double's string form, so 12345678.0 becomes "1.2345678E7".
                ctx.addCell(Libs.toDouble(chanDetl.getTotalFee(), 0.00) + "");

            }
            wwb.write();
            wwb.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(os);
        }
        return excelFile;
    }

    /**
     * row and cell locate the next positional cell. h is the next free column for header-keyed
     * cells, and hs records the column each header name was given.
     */
    public static class ExportContext {
        private int h;
        private int row;
        private int cell;
        private Map<String, Integer> hs = Maps.newHashMap();
        private WritableSheet sheet;

        public ExportContext(WritableSheet sheet, int h, int row, int cell) {
            this.sheet = sheet;
            this.h = h;
            this.row = row;
            this.cell = cell;
        }

        /**
         * Must be called before a row's first cell, because row starts on the header row.
         */
        public void addRow() {
            row++;
            cell = 0;
        }

        public void addCell(String v) throws Exception {
            v = StringUtils.trim(v);
            Label label = new Label(cell++, row, v);
            sheet.addCell(label);

        }

        public void addCell(String value, WritableCellFormat wcfN) throws Exception {
            jxl.write.Number num = new jxl.write.Number(cell++, row, NumberUtils.toDouble(value), wcfN);
            sheet.addCell(num);
        }

        /**
         * Creates a column the first time a name is used. With h at 7, name "X" gets header cell
         * (7,0) and every later row reuses column 7, while the next new name gets column 8. This
         * overload leaves the positional column unchanged.
         */
        public void addCell(String h, String v) throws Exception {
            h = StringUtils.trim(h);
            v = StringUtils.trim(v);
            if (!hs.containsKey(h)) {
                hs.put(h, this.h);
                Label label = new Label(this.h++, 0, h);
                sheet.addCell(label);
            }
            Label label = new Label(hs.get(h), row, v);
            sheet.addCell(label);
        }
    }

}
