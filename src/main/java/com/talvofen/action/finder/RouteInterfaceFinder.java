/*
 * Holds the URL paths of the management back end as String constants that request handlers name in
 * their mapping annotations, so each path is written once and shared by the mapping and any code
 * that refers to it. As interface fields they are implicitly public, static and final compile-time
 * constants, which Java copies into every class that uses them, so changing a value means
 * recompiling those classes. The paths group by business area: reconciliation database queries,
 * merchant orders, reconciliation tasks, discrepancy search, count and export, cash payouts,
 * success-ratio monitoring, order queries per kind of viewer, and merchant bill downloads.
 */
package com.talvofen.action.finder;

/**
 * Annotation attributes such as a request mapping accept only compile-time constants, which is why
 * every value here is a plain literal with no computed parts.
 */
public interface RouteInterfaceFinder {
	//PCTS数据库业务路由
	String seachCountManagerRoute = "/pctsmanager/count";

	String seachByPageManagerRoute = "/pctsmanager/seachpage";

	String seachPctsByIdManagerRoute = "/pctsmanager/detail";

	String seachCountForBankManagerRoute = "/pctsmanager/countforbank";

	String seachPctsForBankManagerRoute  = "/pctsmanager/pageforbank";

	/**
	 * Merchant accounts follow the same page, by-id and for-bank triple as the PCTS routes above
	 * and the PCT error routes below.
	 */
	String seachMchAccountPageManagerRoute  = "/pctsmanager/mchaccountpage";

	String seachMchAccountByIdManagerRoute  = "/pctsmanager/mchaccountbyid";

	String seachMchAccountForBankManagerRoute  = "/pctsmanager/mchaccountforbank";

	String seachPctErrorPageManagerRoute = "/pctsmanager/seachpcterrorpage";

	String seachPctErrorByIdManagerRoute =  "/pctsmanager/seachpcterrorbyid";

	String seachPctErrorForBankManagerRoute = "/pctsmanager/seachpcterrorforbank";
	//商户订单业务路由
	String seachBillRecordManagerRoute = "/billrecord/searchpage";
	/**
	 * Each business area shares one path prefix, with suffixes for page search, count and detail;
	 * a new endpoint should keep that pattern so the prefix still names the area.
	 */
	String seachCheckTradePartnerManagerRoute = "/checktradepartner/searchpage";
	String seachCountCheckTradePartnerManagerRoute = "/checktradepartner/count";
	String seachDetailCheckTradePartnerManagerRoute = "/checktradepartner/detail";
	//对账任务
	String seachCheckTradeTaskManagerRoute = "/checktradetask/searchpage";
	String seachDetailTradeTaskManagerRoute = "/checktradetask/detail";
	String updateCheckTradeTaskManagerRoute = "/checktradetask/update";
	String resetCheckTradeTaskManagerRoute = "/checktradetask/reset";
	String processCheckTradeTaskManagerRoute = "/checktradetask/process";
	/**
	 * Both daily-bill routes sit under the /mchdaybillsort prefix.
	 */
	String seachMchDayBillManagerRoute = "/mchdaybillsort/query";
	String byBankMchDayBillManagerRoute = "/mchdaybillsort/bybank";

	//差错业务路由
	String seachCheckTradeBigmchManagerRoute = "/paymentchecktradebigmch/searchforpage"; //大商户差错查询
	String countCheckTradeBigmchManagerRoute = "/paymentchecktradebigmch/count";	//大商户差错统计
	String exportCheckTradeBigmchManagerRoute = "/paymentchecktradebigmch/export";	//大商户差错导出

	String seachCheckTradeBigmchBankManagerRoute = "/paymentchecktradebigmchbank/searchforpage";//大商户差错查询
	String countCheckTradeBigmchBankManagerRoute = "/paymentchecktradebigmchbank/count";		//大商户差错统计
	String exportCheckTradeBigmchBankManagerRoute = "/paymentchecktradebigmchbank/export";		//大商户差错导出

	String seachCheckTradeCashManagerRoute = "/paymentchecktradecash/searchforpage";		//现金差错查询
	String countCheckTradeCashManagerRoute = "/paymentchecktradecash/count";				//现金差错统计
	String exportCheckTradeCashManagerRoute = "/paymentchecktradecash/export";				//现金差错导出

	String seachCheckTradeCashBankManagerRoute = "/paymentchecktradecashbank/searchforpage";//现金差错查询
	/**
	 * Only a search route is declared under the cashmdbank prefix; its count,
	 * countCheckTradeMdCashBankManagerRoute, lives under the cashbank prefix instead.
	 */
	String seachCheckTradeCashMdBankManagerRoute = "/paymentchecktradecashmdbank/searchforpage";

	/**
	 * The payout routes live under /hr and split into batch and single payouts, each with a normal
	 * and an Md variant.
	 */
	String hrBatchAgentPayBatchAgentPay = "/hr/batch/agentpay";			//现金(普通、秒到)系统批量代付
	String hrBatchAgentMdPayBatchAgentPay = "/hr/batch/agentmdpay";		//现金(普通、秒到)系统批量代付

	String hrBatchAgentPayAgentPay = "/hr/agentpay";					//现金(普通)系统代付
	String hrBatchAgentMdPayAgentPay = "/hr/agentmdpay";				//现金(秒到)系统代付


	/**
	 * Order searches for the two payout kinds use separate batchagentpay and batchagentmdpay
	 * prefixes.
	 */
	String hrearchAgentPayOrder = "/hr/batchagentpay/searchorder";		//现金(普通)代付订单查询

	String hrearchAgentMdPayOrder = "/hr/batchagentmdpay/searchorder";	//现金(秒到)代付订单查询

	String countCheckTradeCashBankManagerRoute = "/paymentchecktradecashbank/count";//现金差错统计
	String countCheckTradeMdCashBankManagerRoute = "/paymentchecktradecashbank/searchtrademdcount";//现金差错统计
	String exportCheckTradeCashBankManagerRoute = "/paymentchecktradecashbank/export";	//现金差错导出

	/**
	 * These three paths spell the segment in mixed case, so they form a different prefix from the
	 * lowercase /paymentchecktradecashbank paths above; callers and mappings must use the exact
	 * spelling.
	 */
	String editIsHumanBatchCheckTradeCashBankManagerRoute = "/paymentCheckTradeCashBank/editIsHuman";//现金差错处理批量人工审核 mch
	String editSyncStatusBatchCheckTradeCashBankManagerRoute = "/paymentCheckTradeCashBank/editSyncStatus";//现金差错处理批量状态同步 sync
	String listSettleBatchCheckTradeCashBankManagerRoute = "/paymentCheckTradeCashBank/listsettlebatch";//现金差错结算批次列表

	String seachCheckTradeChanManagerRoute = "/paymentchecktradechan/searchforpage";		//渠道差错查询
	String countCheckTradeChanManagerRoute = "/paymentchecktradechan/count";				//渠道差错统计

	/**
	 * Detail variants append /detail to the page and count paths, so each needs its own mapping
	 * and does not match the shorter path.
	 */
	String searchDetlCheckTradeChanManagerRoute = "/paymentchecktradechan/searchforpage/detail";		//渠道差错查询
	String countDetlCheckTradeChanManagerRoute = "/paymentchecktradechan/count/detail";					//渠道差错统计

	String seachCheckTradeChanBankManagerRoute = "/paymentchecktradechanbank/searchforpage";//渠道差错查询
	String countCheckTradeChanBankManagerRoute = "/paymentchecktradechanbank/count";		//渠道差错统计

	String searchDetlCheckTradeChanBankManagerRoute = "/paymentchecktradechanbank/searchforpage/detail";	//渠道差错查询
	String countDetlCheckTradeChanBankManagerRoute = "/paymentchecktradechanbank/count/detail";				//渠道差错统计

	String exportCheckTradeChanBankManagerRoute = "/paymentchecktradechanbank/export";					//渠道差错导出
	String exportDetlCheckTradeChanBankManagerRoute = "/paymentchecktradechanbank/export/detail";


	/**
	 *  成功率监控接口
	 */
	String seachOrderSuccessRatioManagerRoute = "/paymentOrderSuccessRatio/search/page";

	String getSuccessRatioMapManagerRoute = "/paymentOrderSuccessRatio/getSuccessRatioMap";

	String getSuccessRatioMapByHourManagerRoute = "/paymentOrderSuccessRatio/getSuccessRatioMapByHour";

	/**
	 * 查询接口
	 */
	//云平台
	String orderQueryByCloudManagerRoute = "/tradeoffquery/orderquerybycloud";
	//商业银行
	String orderQueryByBankManagerRoute = "/tradeoffquery/orderquerybybank";
	//渠道商
	String orderQueryByChanManagerRoute = "/chan/trade/orders";
    //商户
	String orderQueryByMchManagerRoute = "/mch/tradeoffquery/orderquerybymch";

	//云平台
	String orderNoQueryByCloudManagerRoute = "/tradeoffquery/ordernoquerybycloud";
	//商业银行
	String orderNoQueryByBankManagerRoute = "/tradeoffquery/ordernoquerybybank";
	//商户
	String orderNoQueryByMchManagerRoute = "/mch/tradeoffquery/ordernoquerybymch";

	//云平台
	String summaryQueryByCloudManagerRoute = "/tradeoffquery/summaryquerybycloud";
	//商业银行
	String summaryQueryByBankManagerRoute = "/tradeoffquery/summaryquerybybank";
	//渠道商
	String summaryQueryByChanManagerRoute = "/chan/trade/summary";
	//商户
	String summaryQueryByMchManagerRoute = "/mch/tradeoffquery/summaryquerybymch";
	//云平台
    String orderInfoManagerRoute = "/tradeoffquery/orderinfo";
    //商户
    String orderExportByMchManagerRoute = "/mch/tradeoffquery/orderexportbymch";


	//商户后台--对账信息查询相应接口
	String mchTradeSearchPage = "/mch/checktrade/searchforpage";
	/**
	 * The merchant reconciliation group uses the /mch/checktrade prefix.
	 */
	String mchTradeCount = "/mch/checktrade/tradecount";
	String mchTradeExport = "/mch/checktrade/tradeexport";

	//门店对账信息查询相应接口
	String searchStoreForPage = "/store/checktrade/searchForPage";
	String storeCount="/store/checktrade/countt";
	String storeExport="/store/checktrade/export";

	//商户后台--对账单下载相应接口
	String mchBillDownload = "/mch/onlinebill/download";
	/**
	 * A second download route sits beside the plain one under the same /mch/onlinebill prefix.
	 */
	String postBillDownload="/mch/onlinebill/downloadcross";

	/**打包下载并发申请接口*/
	String downloadZipDownloadRoute = "/mch/onlinebill/downloadzip";


	//渠道差错查询接口
	String seachCheckTradeChanChanManagerRoute = "/chan/channelday/searchpage";
	String countCheckTradeChanChanManagerRoute = "/chan/channelday/count";

	String searchDetlCheckTradeChanChanManagerRoute = "/chan/channelday/searchpage/detail";		//渠道差错查询
	String countDetlCheckTradeChanChanManagerRoute = "/chan/channelday/count/detail";					//渠道差错统计

	String exportDetlCheckTradeChanChanManagerRoute = "/chan/channelday/export/detail";
}
