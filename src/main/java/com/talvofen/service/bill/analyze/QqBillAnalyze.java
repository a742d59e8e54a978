/*
 * Parses one row of a bill whose columns are split on SEP_WX. Chinese labels for trade type, trade
 * status and refund status are mapped to codes through the private helpers. The bean is serialized
 * and stored in the LiveDBManager under its trade key.
 */
package com.talvofen.service.bill.analyze;

import com.talvofen.commons.settle.ReconBean;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.service.bill.livedb.LiveDBManager;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;

@Component("bill.analyze.QqBillAnalyze")
public class QqBillAnalyze extends AbstractAnalyze {

    /**
     * Maps the payment method label to a trade type code: "扫码支付" (scan to pay) maps to
     * trade.qqpay.native. Any unmatched label yields an empty string.
     */
    private String getTradeType(String typeName) {
        String type = "";
        if ("扫码支付".equals(typeName)) {
            type = "trade.qqpay.native";
        } else if ("App支付".equals(typeName)) {
            type = "trade.qqpay.app";
        } else if ("公众号支付".equals(typeName)) {
            type = "trade.qqpay.jspay";
        } else if ("付款码支付".equals(typeName)) {
            type = "trade.qqpay.micropay";
        }

        return type;
    }

    /**
     * "用户已支付" (user paid) maps to 2 and "转入退款" (moved to refund) maps to 4. Every other text maps
     * to -1.
     */
    private int getTradeStatus(String statusText) {
        int status = -1;
        if ("用户已支付".equals(statusText)) {
            status = 2;
        } else if ("转入退款".equals(statusText)) {
            status = 4;
        }

        return status;
    }

    /**
     * Only "转入退款" maps to refund state 1, and every other text maps to -1.
     */
    private int getRefundStatus(String statusText) {
        int status = -1;
        if ("转入退款".equals(statusText)) {
            status = 1;
        }
        return status;
    }

    @Override
    protected void analyzeRow(int row, String rowStr, LiveDBManager handler, ByteArrayOutputStream out,
                              Map<String, ReconBean> feeTypes) {

        String[] tokens = rowStr.split(IBillAnalyze.SEP_WX);

        ReconBean tradeInfo = new ReconBean();
        tradeInfo.setTradeTime(tokens[0]);

        tradeInfo.setAppId(tokens[2]);
        tradeInfo.setThiMchNo(tokens[1]);
        tradeInfo.setThiSubMchNo(tokens[3]);

        tradeInfo.setDeviceId(tokens[6]);

        tradeInfo.setTransactionId(tokens[9]);
        tradeInfo.setOrderNo(tokens[8]);

        tradeInfo.setTradeType(getTradeType(tokens[7]));

        tradeInfo.setTradeState(getTradeStatus(tokens[17]));

        // Only the currency label "RMB" is rewritten to "CNY". Any other value leaves the fee type
        // unset.
        if (StringUtils.isNotBlank(tokens[11]) && "RMB".equals(tokens[11])) {
            tradeInfo.setFeeType("CNY");
        }

        tradeInfo.setTotalFee(ReconUtil.toDouble(tokens[12]));
        tradeInfo.setCouponFee(ReconUtil.toDouble(tokens[13], 0.0d));

        // Refund columns are copied on every row, including payment rows.
        tradeInfo.setRefundNo(tokens[19]);
        tradeInfo.setRefundId(tokens[20]);
        tradeInfo.setRefundFee(ReconUtil.toDouble(tokens[21]));
        tradeInfo.setRefundCouponFee(ReconUtil.toDouble(tokens[22], 0.0d));

        tradeInfo.setRefundChannel(convertRefundChannel(tokens[25]));

        tradeInfo.setRefundState(getRefundStatus(tokens[23]));

        tradeInfo.setBody(tokens[26]);
        tradeInfo.setAttache(tokens[27]);
        // The fee is stored as an absolute value, so "-0.06" becomes 0.06. A blank fee becomes
        // 0.0.
        tradeInfo.setThiPocsFee(Math.abs(ReconUtil.toDouble(tokens[28], 0.0d)));

        tradeInfo.setThiBillRate(ReconUtil.convertRate(tokens[29]));

        // Exceptions are caught only here. A row with fewer than 30 columns throws at the token
        // reads above.
        try {

            String tradeKey = ReconUtil.getTradeKey(tradeInfo);
            byte[] valeus = ReconUtil.serialize(tradeInfo, out);
            handler.put(tradeKey, valeus);

        } catch (Exception e) {
            logger.error(String.format("序列化对账单数据错误,行号:%s,数据:%s", row, rowStr), e);
        }

    }
}
