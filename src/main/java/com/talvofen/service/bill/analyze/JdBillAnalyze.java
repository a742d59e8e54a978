/*
 * Parses one comma-separated bill row whose column layout depends on the bill type stored in the
 * attache of the "recon" entry of feeTypes. It then stores the serialized ReconBean in the
 * LiveDBManager. The order type column decides whether the row is recorded as a payment or a
 * refund.
 */
package com.talvofen.service.bill.analyze;

import com.talvofen.commons.Enums;
import com.talvofen.commons.settle.ReconBean;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.service.bill.livedb.LiveDBManager;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component("bill.analyze.JdBillAnalyze")
public class JdBillAnalyze extends AbstractAnalyze {

	private final String ORDER_CREATE = "ordercreate";// 订单
	private final String BANK_RETURN = "bankreturn";
	private final String ACCOUNT_WATER = "accountwater";// 流水

	@Override
	protected void analyzeRow(int row, String rowStr, LiveDBManager handler, ByteArrayOutputStream out,
			Map<String, ReconBean> feeTypes) {

		String[] tokens = rowStr.split(",");

		// The "recon" entry and its attache must be present: a null billType makes the String
		// switch throw NullPointerException.
		ReconBean recon = feeTypes.get("recon");
		String billType = recon.getAttache();

		ReconBean tradeInfo = new ReconBean();
		String orderNo = tokens[0];

		tradeInfo.setOrderNo(orderNo);
		tradeInfo.setTradeType(recon.getTradeType());

		Double orderFee = null;
		String orderType = null;
		String sourceOrderNo = null;

		switch (billType) {

		case ORDER_CREATE:
			orderFee = ReconUtil.toDouble(tokens[2]);
			orderType = tokens[4];
			sourceOrderNo = tokens[10];

			tradeInfo.setTradeTime(tokens[8]);

			tradeInfo.setThiPocsFee(ReconUtil.toDouble(tokens[11]));
			// Columns 13 and 14 are joined with a newline into one attache value.
			tradeInfo.setAttache(tokens[13] + "\n" + tokens[14]);

			// The transaction id is filled only when the row has exactly 17 columns, and is null
			// otherwise.
			tradeInfo.setTransactionId(tokens.length == 17 ? tokens[16] : null);

			break;

		case ACCOUNT_WATER:
			orderFee = ReconUtil.toDouble(tokens[1]);
			orderType = tokens[3];
			sourceOrderNo = tokens[10];

			tradeInfo.setTradeTime(tokens[7]);

			tradeInfo.setThiPocsFee(ReconUtil.toDouble(tokens[9]));

			// The device id is taken only from 14-column rows.
			tradeInfo.setDeviceId(tokens.length == 14 ? tokens[13] : null);

			break;

		// Bank-return and unknown bill types leave orderType null, so neither fee branch below
		// runs and only the order number and trade type are stored.
		case BANK_RETURN:
		default:
			break;
			
		}

		if ("支付单".equals(orderType)) {
			tradeInfo.setTotalFee(orderFee);
			tradeInfo.setTradeState(Enums.Status.SUCCESS.val());
		} else if ("退款单".equals(orderType)) {
			// For a refund, the row's own number becomes the refund number and the source order
			// becomes the order number. The fee is negated, so -8.0 is stored as 8.0.
			tradeInfo.setOrderNo(sourceOrderNo);
			tradeInfo.setRefundNo(orderNo);
			tradeInfo.setRefundFee(-orderFee);

			tradeInfo.setTradeState(Enums.Status.REFUND.val());
		} else if ("代付单".equals(orderType)) {

		}

		try {
			String tradeKey = ReconUtil.getTradeKey(tradeInfo);
			byte[] valeus = ReconUtil.serialize(tradeInfo, out);
			handler.put(tradeKey, valeus);
		} catch (Exception e) {
			logger.error(String.format("序列化对账单数据错误,行号:%s,数据:%s", row, rowStr), e);
		}

	}
}
