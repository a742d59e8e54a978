/*
 * Groups three int-coded enums for trade status, refund status and refund channel. Each constant
 * stores its code and exposes it through val(). TradeStatus can also be found by code or by a
 * case-insensitive name, and RefundChannel by name. Each lookup falls back to a default constant
 * when nothing matches.
 */
package com.talvofen.service.recon;

import org.apache.commons.lang.StringUtils;

public class StatesEnum {
    //交易状态
    public static enum TradeStatus {
        NOTPAY(1),
        SUCCESS(2),
        CLOSED(3),
        REFUND(4),

        /**
         * Codes 5 to 7 are not used by any constant.
         */
        REVERSE(8), //冲正
        REVOKED(9), //撤销

        USERPAYING(10),
        PAYERROR(11);

        int v = 0;

        TradeStatus(int status) {
            v = status;
        }

        public int val() {
            return v;
        }

        /**
         * Linear search over all constants; an unknown code such as 5 yields NOTPAY rather than
         * null.
         */
        public static TradeStatus val(int v) {
            for (TradeStatus st : TradeStatus.values()) {
                if (st.val() == v) return st;
            }
            return TradeStatus.NOTPAY;
        }


        /**
         * The input is trimmed and compared ignoring case, e.g. " success " gives SUCCESS; null or
         * an unmatched value gives NOTPAY.
         */
        public static TradeStatus parseWx(String tradeState) {
            for (TradeStatus st : TradeStatus.values()) {
                if (st.name().equalsIgnoreCase(StringUtils.trim(tradeState))) {
                    return st;
                }
            }
            return NOTPAY;
        }
    }

    public static enum RefundStatus {
        INIT(0),
        SUCCESS(1),
        FAIL(2),
        PROCESSING(3),
        NOTSURE(4), //wx 查询结果 需要继续处理
        CHANGE(5);

        int v = 0;

        RefundStatus(int status) {
            v = status;
        }

        public int val() {
            return v;
        }
    }

    //退款 渠道
    public static enum RefundChannel {
        ORIGINAL(1),
        BALANCE(2),
        BILLFILE(3);

        int v = 0;

        RefundChannel(int status) {
            v = status;
        }

        public int val() {
            return v;
        }

        /**
         * Compares without trimming, so " balance" with a leading space falls back to ORIGINAL, as
         * does null.
         */
        public static RefundChannel parseWeixin(String sv) {
            for (RefundChannel st : RefundChannel.values()) {
                if (st.name().equalsIgnoreCase(sv)) {
                    return st;
                }
            }
            return ORIGINAL;
        }
    }
}
