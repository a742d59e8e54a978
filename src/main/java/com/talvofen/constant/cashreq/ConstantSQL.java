/*
 * Aggregate SQL over cash_trans: overall fee and amount sums, plus per-merchant-name counts and
 * sums.
 */
package com.talvofen.constant.cashreq;

public class ConstantSQL {
    /**
     * The where 1=1 clause lets conditions starting with " and " be appended without checking
     * whether each one is the first.
     */
    public static final String PAYMENT_COUNT = "select sum(total_fee) totalFeeSum,sum(procs_fee) procsFeeSum,sum(total_amount) totalAmountSum from cash_trans where 1=1";
    /**
     * Grouped by mch_name, so it returns one row per merchant name. With no where clause, any
     * filter has to go before the group by.
     */
    public static final String CASH_TRANS_COUNT_SQL = "select count(*) as totalCount,mch_name mchName,sum(procs_fee) procsFeeSum, sum(total_fee) totalFeeSum,sum(procs_fee) procsFeeSum,sum(total_amount) totalAmountSum from cash_trans group by mch_name";
    public static final String CASH_TRANS_COUNT_EXPORT_SQL = "select sum(total_fee) totalFeeSum,sum(procs_fee) procsFeeSum,sum(total_amount) totalAmountSum  from cash_trans where 1=1";
    public static final String CASH_TRANS_TOTAL_EXPORT_SQL = "select count(*) as totalCount,mch_name mchName,sum(procs_fee) procsFeeSum, sum(total_fee) totalFeeSum,sum(procs_fee) procsFeeSum,sum(total_amount) totalAmountSum from cash_trans group by mch_name";
}
