/*
 * Turns one comma-separated bill row into a ReconBean and stores it, serialized, in the
 * LiveDBManager under the key that ReconUtil.getTradeKey derives from the bean. Refund rows also
 * get refund id, number, fee and coupon fields.
 */
package com.talvofen.service.bill.analyze;

import com.talvofen.commons.settle.ReconBean;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.service.bill.livedb.LiveDBManager;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup of this bean a new instance.
 */
@Component("bill.analyze.AliBillAnalyze")
@Scope("prototype")
public class AliBillAnalyze extends AbstractAnalyze {

	@Override
	protected void analyzeRow(int row, String rowStr, LiveDBManager handler, ByteArrayOutputStream out,
			Map<String, ReconBean> feeTypes) {

		String[] tokens = rowStr.split(IBillAnalyze.SEP_ALI);
		String businessType = StringUtils.trim(tokens[2]);

		ReconBean tradeInfo = new ReconBean();

		tradeInfo.setTradeTime(StringUtils.trim(tokens[5]));
		tradeInfo.setThiMchNo(StringUtils.trim(tokens[6]));
		tradeInfo.setThiSubMchNo(StringUtils.trim(tokens[24]));
		tradeInfo.setDeviceId(StringUtils.trim(tokens[9]));

		tradeInfo.setOrderNo(StringUtils.trim(tokens[1]));
		tradeInfo.setTransactionId(StringUtils.trim(tokens[0]));

		tradeInfo.setTradeType(StringUtils.trim(tokens[25]));

		// "交易" (trade) becomes state 2 and "退款" (refund) becomes state 4. Any other business type
		// leaves the trade state unset.
		if ("交易".equals(businessType)) {
			tradeInfo.setTradeState(2);
		} else if ("退款".equals(businessType)) {
			tradeInfo.setTradeState(4);
		}

		// A leading minus is dropped so refund rows store a positive amount: " -12.50" is trimmed
		// to "-12.50" and becomes "12.50".
		String totalFee = StringUtils.trim(tokens[11]).startsWith("-") ? StringUtils.trim(tokens[11]).substring(1) : tokens[11];
		tradeInfo.setTotalFee(ReconUtil.toDouble(totalFee));
		// Both coupon columns default to 0.0, so a blank one adds nothing: "1.00" and "" sum to
		// 1.0.
		Double couponFee = ReconUtil.toDouble(StringUtils.trim(tokens[15]), 0.0d)
				+ ReconUtil.toDouble(StringUtils.trim(tokens[16]), 0.0d);
		tradeInfo.setCouponFee(couponFee);

		if ("退款".equals(businessType)) {
			// The refund id reuses column 0, the same value set as the transaction id.
			tradeInfo.setRefundId(StringUtils.trim(tokens[0]));
			tradeInfo.setRefundNo(StringUtils.trim(tokens[21]));
			tradeInfo.setRefundFee(ReconUtil.toDouble(totalFee));
			tradeInfo.setRefundCouponFee(couponFee);
		}

		tradeInfo.setThiPocsFee(Math.abs(ReconUtil.toDouble(tokens[22], 0.0d)));

		// Only failures in key building, serializing or storing are logged and skipped. A row with
		// fewer than 26 columns throws earlier, at the token reads.
		try {
			String tradeKey = ReconUtil.getTradeKey(tradeInfo);
			byte[] valeus = ReconUtil.serialize(tradeInfo, out);
			handler.put(tradeKey, valeus);
		} catch (Exception e) {
			logger.error(String.format("序列化对账单错误,行号:%s,数据:%s", row, rowStr), e);
		}

	}

}
