/*
 * Builds a two-sheet Excel workbook with JXL in a temp directory and returns the file. The first
 * sheet gets one row per CashTrans from the iterator, plus an optional totals row from objs[0].
 * The second sheet gets one numbered row per merchant summary in the list at objs[1]. Each sheet
 * has its own ExportContext, which holds that sheet's row and column cursor; header rows sit at
 * row 0, so every data row starts with addRow. Any failure is rethrown as a RuntimeException, and
 * the iterator is closed in every case when it is Closeable.
 */
package com.talvofen.service.cashreq.export;

import com.google.common.collect.Maps;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.deal.CashTrans;
import com.talvofen.domain.deal.CashTransCount;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.stereotype.Service;

@Service
public class CashTransExport {
	
	public File export(String template, Iterator<CashTrans> payCashTrans,Object[] objs){
		String dir = ConfigManager.getStr("assets.file.storage.bucket.temp", "temp");
		// The template argument is used only as the file name, under the configured temp directory
		// (default "temp"); FileOutputStream overwrites any existing file of that name.
		File excelFile = new File(dir + File.separator + template);  
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try (OutputStream os = new FileOutputStream(excelFile);) {
			WritableWorkbook wwb = Workbook.createWorkbook(os);
			WritableSheet sheet = wwb.createSheet("代付订单", 0);
			NumberFormat nf= new jxl.write.NumberFormat("0.00");  
			NumberFormat snf= new jxl.write.NumberFormat("0");  
			WritableCellFormat wcf = new WritableCellFormat(nf);  
			WritableCellFormat swcf = new WritableCellFormat(snf);  
			String headers = "交易时间,商户单号,代付单号,商户名,银行账户,银行卡号,交易状态,手续费,代付金额,总金额";
			String[] header = headers.split(",");
			int h = 0;
			for (h = 0; h < header.length; h++) {
				Label label = new Label(h, 0, header[h]);
				sheet.addCell(label);
				int initWidth = label.getContents().length();
				// Column width is four times the header's character count, so a four-character
				// header gives a width of 16.
				sheet.setColumnView(h, initWidth * 4);
			}
			// Cursor starts at row 0, column 0; the first addRow moves it to row 1, just below the
			// headers.
			ExportContext ctx = new ExportContext(sheet, h, 0, 0);
			WritableSheet sheetSum = wwb.createSheet("汇总信息", 1);
			String headersSum = "序号,商户名称,代付金额,代付手续费,代付笔数,总金额";
			String[] headerSum = headersSum.split(",");
			int i = 0;
			for (i = 0; i < headerSum.length; i++) {
				Label labelSum = new Label(i, 0, headerSum[i]);
				sheetSum.addCell(labelSum);
				int initWidth = labelSum.getContents().length();
				sheetSum.setColumnView(i, initWidth * 4);
			}
			ExportContext ctxSum = new ExportContext(sheetSum, i, 0, 0);
			for (; payCashTrans.hasNext();) {
				CashTrans payCash = (CashTrans) payCashTrans.next();
				ctx.addRow();
				ctx.addCell(format.format(payCash.getTradeTime()));//交易时间
				ctx.addCell(payCash.getOutTradeNo());//商户单号
				ctx.addCell(payCash.getTransNo());//代付订单号
				ctx.addCell(payCash.getMchName());//商户名称
				ctx.addCell(payCash.getPayName());//银行账户
				ctx.addCell(payCash.getPayCardNo());//银行卡号
				ctx.addCell(BaseOperation.getCfg("CASH_ORDER_STATUS", payCash.getTradeState()+""));//交易状态
				// Amounts are in fen and divided by 100.0, so 12345 becomes "123.45", which
				// addCell parses back to a number shown with two decimals.
				ctx.addCell(payCash.getProcsFee().intValue()/100.0+"",wcf);//手续费
				ctx.addCell(payCash.getTotalFee().longValue()/100.0+"",wcf);//代付金额
				ctx.addCell(payCash.getTotalAmount().longValue()/100.0+"",wcf);//总金额
			}
			// objs must hold at least two elements; a null objs[0], or one with no totalFeeSum,
			// skips the totals row.
			CashTransCount sum = (CashTransCount) (objs[0]);
			if(null!=sum&&sum.getTotalFeeSum()!=null){
				ctx.addRow();
				// The label and six blank cells fill columns 0 to 6, so the three sums land under
				// the fee, amount and total headers in columns 7 to 9.
				ctx.addCell("合计：");
				ctx.addCell("");
				ctx.addCell("");
				ctx.addCell("");
				ctx.addCell("");
				ctx.addCell("");
				ctx.addCell("");
				ctx.addCell(sum.getProcsFeeSum().longValue()/100.0+"",wcf);
				String totalFeeSum = sum.getTotalFeeSum().longValue()/100.0+"";
				// A double of 10^7 or more prints in exponent form, e.g. 1234567800 fen gives
				// "1.2345678E7"; BigDecimal rewrites it as "12345678".
				if(totalFeeSum.contains(".") && totalFeeSum.contains("E")){
	            	BigDecimal bd = new BigDecimal(totalFeeSum);
	            	totalFeeSum = bd.toPlainString();
	            } 
				ctx.addCell(totalFeeSum,wcf);
				String totalAmountSum = sum.getTotalAmountSum().longValue()/100.0+"";
				if(totalAmountSum.contains(".") && totalFeeSum.contains("E")){
	            	BigDecimal bd = new BigDecimal(totalAmountSum);
	            	totalAmountSum = bd.toPlainString();
	            } 
				ctx.addCell(totalAmountSum,wcf);
			}
			// Serial numbers on the summary sheet start at 1.
			int n=1;
			List<CashTransCount> summaryCount = (List<CashTransCount>)objs[1];
			if (null != summaryCount && summaryCount.size() > 0) {
				for(CashTransCount s : summaryCount){
					ctxSum.addRow();
					ctxSum.addCell(n+"");
					ctxSum.addCell(s.getMchName());
					ctxSum.addCell(s.getTotalFeeSum().longValue()/100.0+"",wcf);   
					ctxSum.addCell(s.getProcsFeeSum().longValue()/100.0+"",wcf);
					// Counts use the "0" format, so they show as whole numbers.
					ctxSum.addCell(s.getTotalCount()+"",swcf);
					String content = s.getTotalAmountSum().longValue()/100.0+"";
					if(content.contains(".") && content.contains("E")){
		            	BigDecimal bd = new BigDecimal(content);
		            	content = bd.toPlainString();
		            } 
					ctxSum.addCell(content,wcf);  
					n++;
				}
			}
			// write must come before close, or the workbook content is not written to the stream;
			// the stream itself is closed afterwards by try-with-resources.
			wwb.write();
			wwb.close(); 
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (payCashTrans instanceof Closeable) {//findIterate() 的游标读完仍占着数据库连接
				IOUtils.closeQuietly((Closeable) payCashTrans);
			}
		}
		return excelFile;
	}
	
	/**
	 * Tracks the next cell position on one sheet: addRow moves down and back to column 0, and each
	 * addCell fills the current column and then moves one column right.
	 */
	public static class ExportContext {
		
		private WritableSheet sheet;
		private int h;
		private int row;
		private int cell;

		private Map<String, Integer> hs = Maps.newHashMap();
		
		public ExportContext(WritableSheet sheet, int h, int row, int cell) {
			super();
			this.sheet = sheet;
			this.h = h;
			this.row = row;
			this.cell = cell;
		}
		
		public void addRow(){
			row++;
			cell = 0;
		}
		
		/**
		 * Text cells are trimmed first; StringUtils.trim returns null for null input.
		 */
		public void addCell(String v) throws Exception {
			v = StringUtils.trim(v);
			Label label = new Label(cell++, row, v);
			sheet.addCell(label);
		}
		public void addCell(String str,WritableCellFormat v) throws Exception {
			jxl.write.Number num = new jxl.write.Number(cell++,row,NumberUtils.toDouble(str), v);
			sheet.addCell(num);
		}
		
	}
}
