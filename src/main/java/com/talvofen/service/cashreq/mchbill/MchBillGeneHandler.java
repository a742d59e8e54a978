/*
 * Writes a merchant statement CSV into workDir as fileKey.csv.tmp, one line per order or refund,
 * while keeping a running count and fen totals. doOpen either starts a new file with a prefix and
 * header, or appends to an existing temp file and restores the totals from the fileKey.csv.inf
 * JSON sidecar. doClose pauses the run by saving those totals and startAt to the sidecar, so a
 * later handler with the same startAt can resume. doFinish appends the totals rows and renames the
 * temp file to .csv when failCount is zero, or to .csv.fail otherwise. The write methods do
 * nothing unless the handler is open.
 */
package com.talvofen.service.cashreq.mchbill;

import com.avaje.ebean.Ebean;
import com.google.common.collect.Maps;
import com.talvofen.commons.Enums;
import com.talvofen.commons.Libs;
import com.talvofen.commons.ToolUtils;
import com.talvofen.domain.order.OrderInfo;
import com.talvofen.domain.refund.RefundInfo;
import com.talvofen.supports.lib.Json;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 生成商户对账单文件
 * 
 */
public class MchBillGeneHandler {

	private static Logger logger = LoggerFactory.getLogger(MchBillGeneHandler.class);

	String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	String charset = "utf-8";
	String header = "交易时间,商户号,子商户号,设备号,平台单号,第三方单号,商户单号,用户标识,交易类型,交易状态,付款银行,货币种类,总金额,红包金额,平台退款单号,商户退款单号,退款金额,企业红包退款金额,退款类型,退款状态,商品名称,商户数据包";
	String totalHeader = "总交易单数,总交易额,总退款金额,总红包退款金额";
	volatile boolean isOpen = false;
	
	File outFile = null;
	File totalFile = null;

	BufferedWriter bw = null;

	/**
	 * Counts failures of doOpen; it is saved in the sidecar, and any nonzero value makes doFinish
	 * produce the .fail file.
	 */
	Integer failCount = 0;
	Integer totalCount = 0;
	Long totalFee = 0L;
	Long totalRefundFee = 0L;
	
	private String fileKey;
	private String billDate;
	private File workDir;
	private Long startAt;

	public MchBillGeneHandler(String fileKey, String billDate, File workDir, Long startAt) {
		this.fileKey = fileKey;
		this.billDate = billDate;
		this.workDir = workDir;
		this.startAt = startAt;
		// The constructor only builds file paths and does no I/O until doOpen.
		this.outFile = new File(workDir, fileKey + ".csv.tmp");
		totalFile = new File(workDir, fileKey + ".csv.inf");
	}

	public void doOpen() {
		if (isOpen)
			return;
		try {
			// isOpen is set first so the finally block can tell whether any later step turned it
			// off and the writer must be closed.
			isOpen = true;
			boolean isExists = outFile.exists();
			// Append mode lets a resumed run add lines after those already written.
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFile, true), charset));
			if (!isExists) {
				IOUtils.write(new byte[] { -17, -69, -65 }, bw, charset);
				bw.write(header);
				bw.write("\r\n");
			} else {
				// A temp file without a sidecar makes this read throw, which sends control to the
				// catch block: failCount is incremented and the handler stays closed.
				String info = FileUtils.readFileToString(totalFile, charset);
				if (StringUtils.isNotBlank(info)) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> mInfo = Json.fromJson(Json.parse(info), HashMap.class);
					totalCount = Integer.parseInt(mInfo.get("totalCount"));
					totalFee = Long.parseLong(mInfo.get("totalFee"));
					totalRefundFee = Long.parseLong(mInfo.get("totalRefundFee"));
					failCount = Integer.parseInt(mInfo.get("failCount"));
					// A sidecar from a run with a different startAt leaves the handler closed, so
					// nothing is appended to that file; a blank sidecar keeps it open with zero
					// totals.
					isOpen = startAt != Long.parseLong(mInfo.get("startAt")) ? false : true;
				}
			}
		} catch (Exception e) {
			failCount++;
			isOpen = false;
			logger.error("生成对账单打开文件异常,文件名称: " + outFile.getName(), e);
		} finally {
			if (isOpen == false) {
				IOUtils.closeQuietly(bw);
			}
		}
	}

	public String getTotal() {
		// 总交易单数,总交易额,总退款金额,总红包退款金额
		String[] total = new String[4];
		total[0] = totalCount + "";
		total[1] = ToolUtils.fenToYuan(totalFee + "");
		total[2] = ToolUtils.fenToYuan(totalRefundFee + "");
		total[3] = "0";
		// Each field is prefixed with a back quote and fields are separated by commas, so fields a
		// and b become "`a,`b".
		return "`" + String.join(",`", total);
	}

	/**
	 * The caller must ensure the writer is still open, because this is called by doFinish before
	 * the writer is closed.
	 */
	public void writeTotalFee() throws Exception {
		if (isOpen) {
			bw.write(totalHeader);
			bw.write("\r\n");
			bw.write(getTotal());
			bw.write("\r\n");
		}
	}

	/**
	 * Closes the writer and overwrites the sidecar with the current totals; it adds no totals rows
	 * and does not rename the file.
	 */
	public void doClose() {
		if (isOpen) {
			isOpen = false;
			IOUtils.closeQuietly(bw);
			Map<String, String> totalInfo = Maps.newHashMap();
			totalInfo.put("totalCount", totalCount.toString());
			totalInfo.put("totalFee", totalFee.toString());
			totalInfo.put("totalRefundFee", totalRefundFee.toString());
			totalInfo.put("failCount", failCount.toString());
			totalInfo.put("startAt", startAt.toString());
			String info = Json.toJson(totalInfo).toString();
			try {
				FileUtils.writeStringToFile(totalFile, info, false);
			} catch (Exception e) {
				logger.error("close error!", e);
			}
		}
	}

	public void doFinish() {
		// 当所有操作完成时调用
		try {
			if (isOpen) {
				writeTotalFee();
				IOUtils.closeQuietly(bw);
				isOpen = false;

				if (failCount == 0) {
					FileUtils.deleteQuietly(totalFile);
					File fFile = new File(outFile.getParentFile(), fileKey + ".csv");
					// An existing final file is deleted first so the move can take its name.
					if (fFile.exists())
						FileUtils.forceDelete(fFile);
					FileUtils.moveFile(outFile, fFile);
				} else {
					FileUtils.moveFile(outFile, new File(outFile.getParentFile(), fileKey + ".csv.fail"));
				}
			}
		} catch (Exception e) {
			logger.error("Handler close fail.", e);
		}
	}

	public void writeRefund(RefundInfo refund) throws Exception {
		if (isOpen) {
			String str = refundToString(refund);
			if(StringUtils.isNotBlank(str)) {
				bw.write(str);
				bw.write("\r\n");
			}
		}
	}

	/**
	 * Looks up the original order to fill the payer and product fields; if none is found, it
	 * returns an empty string, which writeRefund skips, and the totals are left unchanged.
	 */
	public String refundToString(RefundInfo refund) {
		if(refund != null) {
			OrderInfo order = Ebean.find(OrderInfo.class).where().eq("orderNo", refund.getOrderNo()).findUnique();
			if(order == null) {
				logger.warn("can't fetch the payorder ,num is {}", refund.getOrderNo());
				return "";
			}
			String[] str = new String[22];
			str[0] = FastDateFormat.getInstance(TIME_FORMAT).format(refund.getRefundTime()); // 交易时间
			str[1] = refund.getGroupno();
			str[2] = refund.getMerchantNo();
			str[3] = refund.getTermno();
			str[4] = refund.getOrderNo();
			str[5] = refund.getTransactionId();
			str[6] = refund.getOutTradeNo();
			str[7] = order.getOpenid();
			str[8] = refund.getTransId();
			str[9] = "REFUND"; // 交易类型
			str[10] = order.getBankType();
			str[11] = StringUtils.defaultString(refund.getCurrency(), "CNY");
			str[12] = "0"; // 总金额
			str[13] = "0"; // 红包金额
			str[14] = refund.getRefundNo();
			str[15] = refund.getOutRefundNo();
			str[16] = ToolUtils.fenToYuan(refund.getRefundFee());
			str[17] = "0";
			str[18] = "ORIGINAL"; // 原路退款
			str[19] = Enums.RefundStatus.val(refund.getRefundState()).name(); // 退款状态
			str[20] = order.getBody();
			str[21] = order.getAttach();

			// Nulls are replaced with empty strings so the joined line never contains the text
			// "null".
			for (Integer i = 0; i < str.length; i++) {
				str[i] = StringUtils.defaultString(str[i], "");
			}

			// Refunds add only to totalRefundFee; totalCount counts orders alone, and refund lines
			// carry 0 in the amount columns.
			totalRefundFee += refund.getRefundFee().intValue();
			return "`" + String.join(",`", str);
		}
		return "";
	}

	public void writeOrder(OrderInfo order) throws Exception {
		if (isOpen) {
			String s = orderToString(order);
			if(StringUtils.isNotBlank(s)) {
				bw.write(s);
				bw.write("\r\n");
			}
		}
	}

	public String orderToString(OrderInfo order) {
		if(order != null) {
			String[] str = new String[22];
			str[0] = FastDateFormat.getInstance(TIME_FORMAT).format(order.getTradeTime()); // 交易时间
			str[1] = order.getGroupno() == null ? null : order.getGroupno().toString();
			str[2] = order.getMerchantNo().toString();
			str[3] = order.getTermno();
			str[4] = order.getOrderNo();
			str[5] = order.getTransactionId();
			str[6] = order.getOutTradeNo();
			str[7] = order.getOpenid();
			str[8] = order.getTransId();
			str[9] = Enums.Status.SUCCESS.name(); // 交易类型
			str[10] = order.getBankType();
			str[11] = StringUtils.defaultString(order.getFeeType(), "CNY");
			str[12] = ToolUtils.fenToYuan(order.getTotalFee());
			str[13] = "0";
			str[14] = "";
			str[15] = "";
			str[16] = "0";
			str[17] = "0";
			str[18] = "";
			str[19] = "";
			str[20] = order.getBody();
			str[21] = order.getAttach();

			for (int i = 0; i < str.length; i++) {
				str[i] = StringUtils.defaultString(str[i], "");
			}

			totalCount++;
			// The fee is converted with Libs.toInt, with 0 given as the default, before it is
			// added to the fen total.
			totalFee += Libs.toInt(order.getTotalFee(), 0);
			return "`" + String.join(",`", str);
		}
		return "";
	}
}
