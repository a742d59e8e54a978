/*
 * Base class for reconciliation row handlers. It holds the schedule task, the context, the
 * recognised totals and the flow callback, and it is also a TimerTask that reports progress.
 * schedule() starts a timer that first fires after 10 seconds and then every 10 seconds; each run
 * writes the task's counters and speed. shutdown() cancels the timer and writes a final report
 * that also sets a state code and end time. The class also looks up error records from other runs
 * for an order or refund number, prefers live order and refund rows over those records, turns
 * orders and refunds into ReconBean trades with third-party fees, and checks the context store for
 * reverse and success keys.
 */
package com.talvofen.service.recon.handle;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Expr;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.commons.CUtil;
import com.talvofen.commons.Enums;
import com.talvofen.commons.settle.ReconBean;
import com.talvofen.domain.order.OrderInfo;
import com.talvofen.domain.recon.TradeSettleError;
import com.talvofen.domain.refund.RefundInfo;
import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.service.recon.ReconContext;
import com.talvofen.service.recon.ReconResult;
import com.talvofen.service.recon.StatesEnum;
import com.talvofen.service.recon.flow.DealRowFlow;
import com.talvofen.service.recon.ldb.LiveDBManager;
import com.talvofen.supports.lib.Json;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 处理器入口
 */
public abstract class AbstractReconHandle extends TimerTask implements RowHandler {
	private static final Logger logger = LoggerFactory.getLogger(AbstractReconHandle.class);
	
	/**
	 * run() reads this task's counters on the Timer's own thread.
	 */
	protected TradeSettleSche sche;
	/** 对账上下文*/
	protected ReconContext context;
	/** 对账识别*/
	protected ReconBean reconBean;
	/** 回调*/
	protected DealRowFlow flow;
	
	/**
	 * java.util.Timer starts its non-daemon thread when constructed. A TimerTask can be scheduled
	 * only once, so calling schedule() a second time throws IllegalStateException.
	 */
	protected Timer report = new Timer();
	public void schedule() throws IOException {
		report.schedule(this, 10000, 10000);
	}
	
	@Override
	public void shutdown(Exception ex) {
		try {
			if(null != report) {
				// Cancelling stops future runs; a run already in progress is allowed to finish.
				report.cancel();
			}
		}catch(Exception e) {
			logger.error("Stop monitor error", e);
		}
		// The final report runs after the timer is cancelled and writes the state code and end
		// time.
		reportProccessState(context, ex, true);
	}
	
	@Override
	public ReconContext getContext() {
		return context;
	}
	
	/**
	 * 服务定时任务
	 */
	@Override
	public void run() {
		reportProccessState(context, null, false);
	}

	public void reportProccessState(ReconContext context, Exception e, boolean shutdown) {
		try {
			// Elapsed whole seconds since beginTime. For example, treatQua 5000 after 20 s gives
			// "250/s" by integer division. Below one second the old speed is kept, which avoids
			// dividing by zero.
			int seconds = (int)((System.currentTimeMillis()-sche.getBeginTime().getTime())/1000);
			if(seconds>0) {
				sche.setTreatSpeed(String.format("%s/s", sche.getTreatQua()/seconds));
			}
			String update = "update TradeSettleSche set "
					+ "totalQua=:totalQua,treatQua=:treatQua,errQua=:errQua,"
					+ "treatSpeed=:treatSpeed,beginTime=:beginTime where scheNo=:scheNo and treatId=:treatId";
			Ebean.createUpdate(TradeSettleSche.class, update)
					.setParameter("totalQua", sche.getTotalQua())
					.setParameter("treatQua", sche.getTreatQua())
					.setParameter("errQua", sche.getErrQua())
					.setParameter("treatSpeed", sche.getTreatSpeed())
					.setParameter("scheNo", sche.getScheNo())
					.setParameter("beginTime", sche.getBeginTime())
					.setParameter("treatId", sche.getTreatId())
			.execute();
			// The code is 3 when an exception is given, 4 on a shutdown without one, and 0 for
			// periodic runs. Only a non-zero code triggers the second update with the state and
			// endTime.
			int procsStatus = 0;
			if(e != null) {
				procsStatus = 3;
			}else if(shutdown) {
				procsStatus = 4;
			}
			if(procsStatus > 0) {
				update = "update TradeSettleSche set treatState=:treatState,endTime=:endTime where "
						+ "scheNo=:scheNo and treatId=:treatId";
				Ebean.createUpdate(TradeSettleSche.class, update)
						.setParameter("treatState", procsStatus)
						.setParameter("scheNo", sche.getScheNo())
						.setParameter("endTime", sche.getEndTime())
						.setParameter("treatId", sche.getTreatId())
				.execute();
			}
		}catch(Exception e2) {
			// Failures are logged and not rethrown; an exception that escaped run() would end the
			// Timer thread and stop all later reports.
			logger.error("Report process error", e2);
		}
	}

	/**
	 * 订单号找出差错结果
	 * @param orderNo 订单编号
	 * @return 订单
	 */
	public OrderInfo findErrorByOrderNo(String orderNo, ReconResult result) {
		// Picks the newest record with this order number in success state whose reconNo differs
		// from the current schedule number.
		TradeSettleError err = Ebean.find(TradeSettleError.class)
				.where().eq("orderNo", orderNo)
				.eq("tradeState", Enums.Status.SUCCESS.val())
				.not(Expr.eq("reconNo", sche.getScheNo()))
				.orderBy("createTime desc")
				.setMaxRows(1)
				.findUnique();
		// The result's error is overwritten even when nothing is found, which clears any earlier
		// value.
		result.setErr(err);
		return errToOrder(err, orderNo);
	}
	
	/**
	 * 退款号找出差错结果
	 * @param refundNo 退款编号
	 * @return 退款
	 */
	public RefundInfo findErrorByRefundNo(String refundNo, ReconResult result) {
		TradeSettleError err = Ebean.find(TradeSettleError.class)
				.where().eq("refundNo", refundNo)
				.eq("tradeState", Enums.Status.REFUND.val())
				.not(Expr.eq("reconNo", sche.getScheNo()))
				.orderBy("createTime desc")
				.setMaxRows(1)
				.findUnique();
		result.setErr(err);
		return errToRefund(err, refundNo);
	}

	/**
	 * 差错结果转为订单
	 * @param err 错误
	 * @param orderNo 订单编号
	 * @return 订单
	 */
	protected OrderInfo errToOrder(TradeSettleError err, String orderNo) {
		// A live order row takes priority. The error record is used only when there is none, and
		// the JSON round trip copies its same-named properties into an OrderInfo.
		OrderInfo order = Ebean.find(OrderInfo.class).where().eq("orderNo", orderNo).findUnique();
		if(order != null)return order;
		if(err == null)return null;
		JsonNode node = Json.toJson(err);
		return Json.fromJson(node, OrderInfo.class);
	}
	
	/**
	 * 差错结果转为退款
	 * @param err 错误
	 * @param refundNo 退款编号
	 * @return 退款
	 */
	protected RefundInfo errToRefund(TradeSettleError err, String refundNo) {
		RefundInfo refund = Ebean.find(RefundInfo.class).where().eq("refundNo", refundNo).findUnique();
		if(refund != null)return refund;
		if(err == null)return null;
		JsonNode node = Json.toJson(err);
		return Json.fromJson(node, RefundInfo.class);
	}
	
	/**
	 * 订单对象转为交易对象
	 * @param order 订单
	 * @return 交易
	 */
	protected ReconBean orderToRecon(OrderInfo order) {
		ReconBean trade = new ReconBean();
		trade.setTradeTime(CUtil.dateTime(order.getTradeTime()));
		trade.setTradeType(order.getTransId());
		trade.setOrderNo(order.getOrderNo());
		trade.setTransactionId(order.getTransactionId());
		trade.setOutTradeNo(order.getOutTradeNo());
		trade.setDeviceId(order.getDeviceInfo());
		// A trade built from an order is always marked successful.
		trade.setTradeState(StatesEnum.TradeStatus.SUCCESS.val());
		// The amount is divided by 100: for example 1999 becomes 19.99, and that value drives the
		// fee below.
		trade.setTotalFee(order.getTotalFee().intValue()/100.0d);
		trade.setThiBillRate(context.getPayCenterBaseRate(order.getCenterId()));
		trade.setThiPocsFee(clacThiProcsFee(trade.getTotalFee(), trade.getThiBillRate(), 
				order.getCenterId()).doubleValue());
		return trade;
	}
	
	/**
	 * 退款对象转为交易对象
	 * @param refund 退款对象
	 * @return 交易
	 */
	protected ReconBean refundToRecon(RefundInfo refund) {
		ReconBean trade = new ReconBean();
		trade.setTradeTime(CUtil.dateTime(refund.getRefundTime()));
		trade.setTradeType(refund.getTransId());
		trade.setOrderNo(refund.getOrderNo());
		trade.setRefundNo(refund.getRefundNo());
		trade.setTransactionId(refund.getTransactionId());
		trade.setRefundId(refund.getRefundid());
		trade.setOutTradeNo(refund.getOutTradeNo());
		trade.setOutRefundNo(refund.getOutRefundNo());
		trade.setTradeState(StatesEnum.TradeStatus.REFUND.val());
		trade.setRefundState(refund.getRefundState());
		trade.setRefundFee(CUtil.Money.toYun(refund.getRefundFee()));
		trade.setThiBillRate(context.getPayCenterBaseRate(refund.getCenterId()));
		trade.setThiPocsFee(clacThiProcsFee(trade.getRefundFee(), trade.getThiBillRate(),
				refund.getCenterId()).doubleValue());
		return trade;
	}

	/** 第三方计算金额*/
	public BigDecimal clacThiProcsFee(double totalFee, double billRate, Integer centerId) {
		// Rate type 1 selects roundFloor6; any other type uses round.
		return 1 == context.getPayCenterRateType(centerId) 
				? context.getCenter().roundFloor6(totalFee, billRate) 
						: context.getCenter().round(totalFee, billRate);
	}
	
	/** 是否有撤销*/
	public boolean hasRevese(ReconBean trade) {
		LiveDBManager dbHandler = context.getManager();
		// Only the presence of the key matters; the stored bytes are ignored.
		byte[] value = dbHandler.get("REVERSE_" + trade.getOrderNo());
		return value != null;
	}
	
	/** 是否有成功记录*/
	public boolean hasSuccess(ReconBean trade) {
		LiveDBManager dbHandler = context.getManager();
		byte[] value = dbHandler.get("TRADE_" + trade.getOrderNo());
		return value != null;
	}
}
