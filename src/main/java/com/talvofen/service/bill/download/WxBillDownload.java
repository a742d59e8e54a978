/*
 * Downloads a WeChat Pay bill for one merchant and date into a file the caller supplies. download
 * looks up the merchant's TransType with the inherited findTradeType, buildParams builds and signs
 * the request fields, and these are posted as XML to the configured URL. The response body is
 * streamed into outFile with the inherited write. The file is returned on the Left; otherwise an
 * Error on the Right tells a missing trade type, a write or read failure, or a request failure
 * apart.
 */
package com.talvofen.service.bill.download;

import com.google.common.collect.Maps;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.HTTP;
import com.talvofen.commons.Libs;
import com.talvofen.commons.SignUtils;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.payment.TransType;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component(value = "bill.download.WxBillDownload")
@Scope("prototype")
public class WxBillDownload extends AbstractDownload {
	private Logger logger = LoggerFactory.getLogger(WxBillDownload.class);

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

		String reqBody = Libs.toXml(params);
		logger.info("开始下载微信对账单，请求参数{}", reqBody);
		try {
			String reqUrl = ConfigManager.getStr("weixin.billdown");
			CloseableHttpResponse response = HTTP.postRaw(reqUrl, reqBody);
			File billFile = outFile;
			boolean success = false;
			InputStream in = null;
			try {
				in = response.getEntity().getContent();
				// write's result is negated, so a false return counts as success; on true the file
				// holds the error reply, which is read back as the Error message.
				success = !write(in, billFile);
				if (success) {
					return F.Either.Left(billFile);
				} else {
					// 读取错误响应
					String xml = FileUtils.readFileToString(billFile);
					return F.Either.Right(new Error(FailCoding.BILL_DOWN_ERROR.code, xml));
				}
			} catch (Exception e) {
				logger.error(String.format(
						"微信对账单下载,写入本地存储失败,商户号():%s,账单日期：%s", partner, checkTime),
						e);
				// Failures while reading the body or writing the file map to BILL_DOWN_ERROR,
				// while failures from the config lookup or the post itself fall through to the
				// outer catch and BILL_REQ_IOERROR.
				return F.Either.Right(FailCoding.BILL_DOWN_ERROR);
			} finally {

				// Runs on both returns and on exceptions; in stays null if getting the entity
				// content threw.
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(response);
			}
		} catch (Exception e) {
			logger.error(String.format("微信对账单下载,请求异常，商户号():%s,账单日期：%s",
					partner, checkTime), e);
			return F.Either.Right(FailCoding.BILL_REQ_IOERROR);
		}
	}

	private Map<String, String> buildParams(String checkTime,
			TransType tradeType) {
		Map<String, String> params = Maps.newHashMap();
		// appid and mch_id are passed through ReconUtil.trimTransType before use.
		params.put("appid", ReconUtil.trimTransType(tradeType.getAppid()));
		params.put("mch_id", ReconUtil.trimTransType(tradeType.getCompanion()));
		// The nonce is the current time in seconds, so calls in the same second share it.
		params.put("nonce_str", (int) (System.currentTimeMillis() / 1000) + "");
		params.put("bill_date", checkTime);
		params.put("bill_type", "ALL");
		// Signs the five fields before "sign" is added, using MD5, the inherited charset and the
		// trimmed sign key; get() unwraps the result.
		String sign = SignUtils
				.sign("MD5", charset,
						StringUtils.trim(tradeType.getSignkey()), params).get();
		params.put("sign", sign);
		return params;
	}
}
