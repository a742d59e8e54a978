/*
 * Downloads a JD Pay order bill for one merchant and one day. It looks up the merchant's
 * transaction type, builds signed request parameters, posts them to the URL read from config key
 * jdpay.billdown, and writes the response to a renamed file. The result is an Either: the file on
 * success, or an Error when the lookup, the request or the write fails. The class is a
 * prototype-scoped Spring bean, so each lookup gets a new instance.
 */
package com.talvofen.service.bill.download;

import com.google.common.collect.Maps;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.HTTP;
import com.talvofen.commons.HttpRespEntity;
import com.talvofen.commons.SignUtils;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.payment.TransType;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Date;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 京东支付对账单下载：按商户号（交易类型的 companion）和日期下载订单账单（ordercreate），MD5 签名用交易类型的密钥。
 * 账单文件名为 日期(yyyyMMdd) + 账单类型 + "_" + outFile 的文件名（每次下载一个新文件，重新下载不会并入旧账单的解析库），
 * JdBillAnalyze 从文件名取账单类型（GBK 编码）。
 */
@Component(value = "bill.download.JdBillDownload")
@Scope("prototype")
public class JdBillDownload extends AbstractDownload {
	private Logger logger = LoggerFactory.getLogger(JdBillDownload.class);

	/** 账单类型：订单账单 */
	private static final String BILL_TYPE = "ordercreate";

	/**
	 * Returns BILL_TRADETYPE_NOTEXIST when no transaction type matches the partner, and
	 * BILL_REQ_IOERROR when the post throws. When write returns false, the file is taken as the
	 * bill. Otherwise its text is read back with charset and returned inside a BILL_DOWN_ERROR.
	 */
	@Override
	public F.Either<File, Error> download(String partner, Date billDate,
			File outFile, Map<String, Object> args) {
		String checkTime = FastDateFormat.getInstance("yyyyMMdd")
				.format(billDate);
		// 找到商户对应的交易类型
		TransType type = findTradeType(partner);
		if (type == null) {
			return F.Either.Right(FailCoding.BILL_TRADETYPE_NOTEXIST);
		}

		Map<String, String> params = buildParams(checkTime, type);
		logger.info("开始下载京东对账单，请求参数{}", params);
		HttpRespEntity response;
		try {
			response = HTTP.post(ConfigManager.getStr("jdpay.billdown"), params);
		} catch (Exception e) {
			logger.error(String.format("京东对账单下载,请求异常，商户号():%s,账单日期：%s",
					partner, checkTime), e);
			return F.Either.Right(FailCoding.BILL_REQ_IOERROR);
		}
		// Kept in outFile's directory but renamed, so outFile x.csv becomes the eight-digit date,
		// then ordercreate_x.csv, which puts the bill type into the name.
		File billFile = new File(outFile.getParentFile(), checkTime + BILL_TYPE + "_" + outFile.getName());
		try {
			if (!write(new ByteArrayInputStream(response.getRaw()), billFile)) {
				return F.Either.Left(billFile);
			}
			// 读取错误响应
			String xml = FileUtils.readFileToString(billFile, charset);
			return F.Either.Right(new Error(FailCoding.BILL_DOWN_ERROR.code, xml));
		} catch (Exception e) {
			logger.error(String.format(
					"京东对账单下载,写入本地存储失败,商户号():%s,账单日期：%s", partner, checkTime),
					e);
			return F.Either.Right(FailCoding.BILL_DOWN_ERROR);
		}
	}

	private Map<String, String> buildParams(String checkTime,
			TransType tradeType) {
		Map<String, String> params = Maps.newHashMap();
		params.put("merchant_no", ReconUtil.trimTransType(tradeType.getCompanion()));
		// Seconds since the epoch as text, so 12,345,678 ms gives 12345; the value changes each
		// second.
		params.put("nonce_str", (int) (System.currentTimeMillis() / 1000) + "");
		params.put("bill_date", checkTime);
		params.put("bill_type", BILL_TYPE);
		// Signs the four fields before sign itself is added, so the signature never covers its own
		// value; the key is trimmed first.
		String sign = SignUtils
				.sign("MD5", charset,
						StringUtils.trim(tradeType.getSignkey()), params).get();
		params.put("sign", sign);
		return params;
	}
}
