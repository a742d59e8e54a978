/*
 * Holds reusable SQL text as public string constants for summary reports over order, refund and
 * settlement tables; the class has no methods or state. Each query aggregates with COUNT or SUM,
 * and the camelCase column aliases name the result columns a reader of the rows sees. Some strings
 * are not complete statements on their own: ORDER_COUNT stops after "in ", so a caller has to
 * append a parenthesized state list. Those ending in "where 1=1" make any appended "and ..."
 * condition valid SQL. The hourly success-ratio query uses MySQL's DATE_FORMAT, which ties that
 * text to that dialect.
 */
package com.talvofen.constant.finder;

/**
 * Description: 查询常量
 */
public class ConstantSQL {

	// 当日实时交易金额统计
	public static final String ORDER_COUNT = "select count(1) tradeNum,sum(trade_money) money from order_info t0 where trade_state in ";

	// 每日交易流水排序
	public static final String MCH_DAYBILL_SORT = "SELECT sum(trd_total_fee) totalFee, sum(trd_total_qua) totalCount, ROUND(sum(trd_total_fee) / sum(trd_total_qua),2) AS avgFee, spec_no specNo, merchant_name mchName, cash_day billTime FROM trade_settle_mch AS a LEFT JOIN dealer_info AS b ON a.spec_no = b.merchant_no GROUP BY a.recon_day, a.spec_no, a.currency ORDER BY totalFee DESC";
	/**
	 * Uses the same join as MCH_DAYBILL_SORT but has no GROUP BY, so it returns a single row whose
	 * totalFeeSum is the grand total of the grouped rows above it under the same filters. In
	 * MCH_DAYBILL_SORT, avgFee is the fee sum divided by the count sum and rounded to two places:
	 * 1000 over 3 transactions gives 333.33. A group whose count sum is 0 makes MySQL return NULL
	 * for that division rather than raise an error.
	 */
	public static final String MCH_DAYBILL_SORT_TOTALFEESUM = "select sum(trd_total_fee) totalFeeSum from trade_settle_mch a LEFT JOIN dealer_info AS b ON a.spec_no = b.merchant_no";

	// 实时交易
	public static final String TRADE_ORDER_SUM = "select count(1) tradeNum,sum(trade_money) money from order_info t0 where trade_state in(2,4)";
	/**
	 * Narrows TRADE_ORDER_SUM, which counts states 2 and 4, to state 2 alone and keeps the same
	 * tradeNum and money aliases. Subtracting this result from that one therefore gives the
	 * state-4 part. Each of these is an aggregate without GROUP BY, so it returns exactly one row
	 * even when no order matches; tradeNum is then 0 and money is NULL, not 0.
	 */
	public static final String TRADE_ORDER_SUCCESS_SUM = "select count(1) tradeNum,sum(trade_money) money from order_info t0 where trade_state = '2' ";
	/**
	 * Reads refund_info instead of order_info and names its columns refundNum and refundFee, so
	 * its row cannot be read through the tradeNum and money names used by the two queries above.
	 * It counts refunds in states 1 and 3. Like those queries, it yields one row when nothing
	 * matches, with refundNum 0 and refundFee NULL.
	 */
	public static final String REFUND_ORDER_SUCCESS_SUM = "select count(1) refundNum,sum(refund_fee) refundFee from refund_info t0 where refund_state in(1,3)";

	// 每日交易
	// 每日交易统计
	public static final String MCH_TRADE_DAY_COUNT = "SELECT"
		+ " SUM(eq_total_qua) AS totalQua, SUM(eq_total_fee) AS totalFee, SUM(cash_total_fee) AS cashTotalFee, SUM(eq_refund_qua) AS refundQua, SUM(eq_refund_fee) AS refundFee"
		+ " , SUM(trd_podg - trd_refund_podg) AS trdPodg, SUM(poundage2 - refund_podg2) AS poundage2, SUM(err_total_qua) AS errTotalQua, SUM(err_total_fee) AS errTotalFee"
		+ ", SUM(err_refund_qua) AS errRefundQua , SUM(err_refund_fee) AS errRefundFee FROM trade_settle_spec";
	// 每日交易对账
	public static final String MCH_TRADE_DAY_EXPORT = "SELECT"
		+ " merchant_name AS merchantName, SUM(eq_total_qua) AS totalQua, SUM(eq_total_fee) AS totalFee, SUM(cash_total_fee) AS cashTotalFee, SUM(eq_refund_qua) AS refundQua"
		+ " , SUM(eq_refund_fee) AS refundFee, SUM(trd_podg - trd_refund_podg) AS trdPodg, SUM(poundage2 - refund_podg2) AS poundage2, SUM(poundage2) AS procsFeeSum"
		+ ", SUM(cash_total_fee) AS ntTotalFeeSum , SUM(err_total_qua) AS errTotalQua, SUM(err_total_fee) AS errTotalFee"
		+ ", SUM(err_refund_qua) AS errRefundQua, SUM(err_refund_fee) AS errRefundFee FROM trade_settle_spec WHERE 1 = 1 GROUP BY merchantName";

	// 每日出款
	//出款表统计明细
	public static final String REMIT_COUNT = "SELECT COUNT(1) AS totalCount, SUM(cash_total_fee) AS ntTotalFee FROM trade_settle_cash";

	// 费率准备金
	public static final String CHAN_TRADE_DAY_COUNT = "SELECT canal_name, "
			+ "SUM(cash_total_fee) AS totalFeeSum, "
			+ "SUM(CASE WHEN cash_type = '2' THEN cash_total_fee ELSE 0 END) AS bankTotalFeeSum, "
			+ "SUM(CASE WHEN cash_type = '0' THEN cash_total_fee ELSE 0 END) AS chanTotalFeeSum, "
			+ "SUM(CASE WHEN cash_type = '1' THEN cash_total_fee ELSE 0 END) AS techTotalFeeSum "
			+ "FROM trade_settle_canal  ";

	// 通道交易详情日统计
	public static final String CHAN_TRADE_DAY_DETAIL_COUNT = "SELECT SUM(total_qua) AS totalCountSum, SUM(total_fee) AS totalFeeSum, SUM(cash_total_fee) AS ntTotalFeeSum FROM "+
	"trade_settle_canal_detail WHERE 1 = 1";
	// 通道交易详情日统计明细
	public static final String CHAN_TRADE_DAY_EXPORT = "SELECT canal_name AS chanName, SUM(total_qua) AS totalCountSum, SUM(total_fee) AS totalFeeSum, SUM(cash_total_fee) AS ntTotalFeeSum FROM "+
	"trade_settle_canal_detail WHERE 1 = 1 GROUP BY canal_name";

	//整账管理-》查询交易总计
	public static final String PCTS_SEACH_COUNT_SQL = "SELECT sum(eq_total_fee) totalFee,sum(eq_total_qua) totalQua,sum(eq_refund_fee) refundFee,sum(eq_refund_qua) refundQua,sum(err_total_fee + err_refund_fee) errTotalFee,sum(err_total_qua + err_refund_qua) errTotalQua,(sum(trd_podg) - sum(trd_refund_podg)) as procsFeeEx FROM trade_settle_sums where 1=1 ";

	// 支付对账管理-》第三方对账-》查询统计
	public static final String PAYMENT_CHECK_TRADE_PARTNER_COUNT_SQL = "select sum(eq_total_fee) as totalFee, sum(eq_total_qua) as totalQua, sum(eq_refund_fee) as refundFee, sum(eq_refund_qua) as refundQua, sum(err_total_fee + err_refund_fee) as errTotalFee, sum(err_total_qua + err_refund_qua) errTotalQua from trade_settle_ally";

	//交易成功率统计
	public static final String PAYMENT_ORDER_SUCCESS_RATIO = "select book_time countTime, trade_type tradeType, mch_name mchName, trade_name tradeName, sum(submit_count) allNum, sum(total_Count) sucNum, sum(total_fee) totalFee from dealer_trade_book group by mch_no, trade_name, book_time";
	//交易成功率统计,根据时间,类型获取
	public static final String PAYMENT_ORDER_SUCCESS_RATIO_MAP = "SELECT " +
			"book_time bookTime, " +
			"trade_type transId, " +
			"trade_name transType, " +
			"SUM(submit_count) allNum, " +
			"SUM(total_Count) successNum, " +
			"SUM(total_fee) totalFee, " +
			"(SUM(total_Count)/SUM(submit_count)) successRatio " +
			"FROM dealer_trade_book p " +
			"GROUP BY trade_name,book_time";
	//交易成功率统计按小時,根据时间,小时,类型获取
	public static final String PAYMENT_ORDER_SUCCESS_RATIO_MAP_BY_HOUR = "SELECT " +
			"created_at createdAt, " +
			"trade_type transId, " +
			"trade_name transType, " +
			"SUM(submit_count) allNum, " +
			"SUM(total_Count) successNum, " +
			"SUM(total_fee) totalFee, " +
			"(SUM(total_Count)/SUM(submit_count)) successRatio, " +
			"DATE_FORMAT(created_at,'%Y%m%d%H') hourTime " +
			"FROM dealer_trade_book p " +
			"GROUP BY trade_name, hourTime";

	//每日出入款,交易管理（民生）
	//出款记录查询
	public static final String TRADE_MD_REMIT_COUNT = "SELECT COUNT(1) AS totalCount, SUM(cash_total_fee) AS ntTotalFee FROM trade_settle_md_cash";

	// 每日商户交易-》每日商户交易表数据统计和导出
	public static final String MCH_CHECK_TRADE_COUNT_EXPORT = "select cash_day checkTime,merchant_name merchantName,sum(eq_total_qua) totalQua,"+
		"sum(eq_total_fee) totalFee,sum(cash_total_fee) ntTotalFeeSum,sum(eq_refund_qua) refundQua,"+
		"sum(eq_refund_fee) refundFee,sum(trd_podg-trd_refund_podg) trdPodg,"+
		"sum(poundage2-refund_podg2) poundage2,sum(err_total_qua) errTotalQua,"+
		"sum(err_total_fee) errTotalFee,sum(err_refund_qua) errRefundQua,"+
		"sum(err_refund_fee) errRefundFee,SUM(poundage2) procsFeeSum "+
		"from trade_settle_spec where 1=1";
	// 每日商户交易-》每日商户交易弹框数据统计和导出
	public static final String MCH_CHECK_TRADE_PAGE_EXPORT = "select cash_day checkTime,cash_state cashState,recon_day reconDay,merchant_name merchantName,trans_name transName,"+
		"sum(eq_total_qua) totalQua,"+
		"sum(eq_total_fee) totalFee,sum(cash_total_fee) cashTotalFee,sum(eq_refund_qua) refundQua,"+
		"sum(eq_refund_fee) refundFee,sum(trd_podg-trd_refund_podg) trdPodg,"+
		"sum(poundage2) poundage2,sum(err_total_qua) errTotalQua,"+
		"sum(err_total_fee) errTotalFee,sum(err_refund_qua) errRefundQua,"+
		"sum(err_refund_fee) errRefundFee "+
		"from trade_settle_spec where 1=1 group by trans_id, reconDay";
	//交易管理-》商户交易-》商户交易统计和导出
		public static final String MCH_TRADE_SOTRE_SQL = "select merchant_name merchantName,sum(eq_total_qua) totalQua,"+
		"sum(eq_total_fee) totalFee,sum(cash_total_fee) cashTotalFee,sum(eq_refund_qua) refundQua,"+
		"sum(eq_refund_fee) refundFee,sum(trd_podg-trd_refund_podg) trdPodg,"+
		"sum(poundage2-refund_podg2) poundage2,sum(err_total_qua) errTotalQua,"+
		"sum(err_total_fee) errTotalFee,sum(err_refund_qua) errRefundQua,"+
		"sum(err_refund_fee) errRefundFee from trade_settle_mch where 1=1";

	//交易管理-》商户交易-》导出
	public static final String MCH_STORE_EXPORT_SQL = "select merchant_name merchantName,sum(eq_total_qua) eqTotalQua,sum(eq_total_fee) totalFee,sum(cash_total_fee) cashTotalFee,"+
		"sum(eq_refund_qua) refundQua,sum(eq_refund_fee) refundFee,sum(trd_podg-trd_refund_podg) trdPodg,"+
		"sum(poundage2-refund_podg2) poundage2,sum(err_total_qua) errTotalQua,sum(err_total_fee) errTotalFee,"+
		"sum(err_refund_qua) errRefundQua,sum(err_refund_fee) errRefundFee "+
		"from trade_settle_mch where 1=1 group by merchantName";
}
