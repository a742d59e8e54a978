/*
 * Checks each reconciliation row against the local orders and refunds, records errors or warnings
 * on the ReconResult, and passes most checked rows to the flow callback. startup() resets the task
 * counters, stores the totals, runs flow.before and then starts the progress timer. shutdown()
 * stamps the end time, runs flow.after and then the base class's final report. When a row is
 * missing on one side, the handler uses error records from other runs, or builds a trade from the
 * local record when the task uses the local bill.
 */
package com.talvofen.service.recon.handle;

import com.talvofen.commons.CUtil;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.settle.ReconBean;
import com.talvofen.domain.order.OrderInfo;
import com.talvofen.domain.refund.RefundInfo;
import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.service.recon.ReconContext;
import com.talvofen.service.recon.ReconResult;
import com.talvofen.service.recon.flow.DealRowFlow;

import java.io.IOException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CriterionReconHandle extends AbstractReconHandle implements CriterionRowHandler {
	private static final Logger logger = LoggerFactory.getLogger(CriterionReconHandle.class);
	
    /**
     * Nothing is null-checked here, but the check methods call flow without a guard.
     */
    public CriterionReconHandle(TradeSettleSche task, ReconContext context, DealRowFlow listener) {
    	this.sche = task;
    	this.context = context;
    	this.flow = listener;
    }

	@Override
    public ReconResult checkOrder(OrderInfo order, ReconBean reconBean, ReconResult result) {
        // An order that has a reverse record returns at once, with no comparison and no flow
        // callback.
        if(reconBean != null && hasRevese(reconBean)) {
        	return result;
        }
        if (null != order) {
        	/** 非今日出账帐目处理*/
            if (null == reconBean && sche.isLocalBill()) {
            	// With the local bill and no trade row, the trade is built from the order itself
            	// before the comparison.
            	reconBean = orderToRecon(order);
            	cmpOrder(order, reconBean, result);
            } else if (null == reconBean) {
                result.error(FailCoding.RECON_TRADE_UNHANDED);
            } else {
                /** 比较订单与对账文件响应字段*/
            	cmpOrder(order, reconBean, result);
            }
        } else {
    		// This branch runs only when there is no order, so reconBean must be non-null here.
    		order = findErrorByOrderNo(reconBean.getOrderNo(), result);
			if(null != order) {
				result.warn(FailCoding.RECON_TRADE_CROSSDAY);
				cmpOrder(order, reconBean, result);
			}else {
				result.error(FailCoding.RECON_TRADE_MISSED);
			}
        }
        /** 流程回调*/
        flow.execute(context, order, null, reconBean, result);
        return result;
    }

	/**
	 * 比较订单与交易接口对账
	 * @param order 订单
	 * @param reconBean 于第三方交易
	 * @return 结果
	 */
	@Override
	public ReconResult cmpOrder(OrderInfo order, ReconBean reconBean, ReconResult result) {
		// When totalFee is not positive, tradeMoney is used instead. The amounts are compared as
		// exact doubles.
		double totalFee = CUtil.Money.toYun(order.getTotalFee().intValue() > 0 ? 
				order.getTotalFee() : order.getTradeMoney());
		if (totalFee != reconBean.getTotalFee()) {
			result.error(FailCoding.RECON_TOTALFEE_UNMATCH);
			return result;
		}
		return result;
	}

	@Override
	public ReconResult checkRefund(RefundInfo refund, ReconBean reconBean, ReconResult result) {
		if (null != refund) {
        	/** 非今日出账帐目处理*/
            if (null == reconBean && sche.isLocalBill()) {
            	reconBean = refundToRecon(refund);
            } else if (null == reconBean) {
            	reconBean = refundToRecon(refund);
                result.warn(FailCoding.CHECKOUT_REFUND_UNHANDED);
            } else {
                /** 比较退款与对账文件响应字段*/
            	cmpRefund(refund, reconBean, result);
            }
		}else {
			refund = findErrorByRefundNo(reconBean.getRefundNo(), result);
			if(refund == null) {
				result.error(FailCoding.CHECKOUT_REFUND_MISSED);
			}else if(result.getErr() != null) {
				result.error(FailCoding.RECON_REFUND_CROSSDAY);
			}else {
				result.warn(FailCoding.RECON_REFUND_CROSSDAY);
				cmpRefund(refund, reconBean, result);
			}
		}
		/** 流程回调*/
		flow.execute(context, null, refund, reconBean, result);
		return result;
	}
	
	/**
	 * 比较退款与交易接口对账
	 * @param refund 退款
	 * @param reconBean 于第三方交易
	 * @return 结果
	 */
	@Override
	public ReconResult cmpRefund(RefundInfo refund, ReconBean reconBean, ReconResult result) {
		double refundFee = CUtil.Money.toYun(refund.getRefundFee());
		if(refundFee != reconBean.getRefundFee()) {
			result.error(FailCoding.CHECKOUT_REFUNDFEE_UNMATCH);
		}
		return result;
	}
	
	@Override
	public ReconResult checkReverse(ReconBean trade, ReconResult result) {
		// When a success record exists for the order, the reverse row is ignored and the flow is
		// not called.
		if(hasSuccess(trade)) {
			return result;
		}
		OrderInfo order = findErrorByOrderNo(trade.getOrderNo(), result);
		if(order == null) {
			// The flow callback still runs when no order is found, and receives a null order.
			result.error(FailCoding.RECON_TRADE_MISSED);
		}
		/** 流程回调*/
		flow.execute(context, order, null, trade, result);
		return result;
	}

	@Override
	public void startup(ReconBean totalInfo) throws IOException {
		reconBean = totalInfo;
		// The counters start at zero for each run; totalQua is then taken from the totals when
		// they are present.
		sche.setTotalQua(0);sche.setTreatQua(0);sche.setErrQua(0);
		sche.setBeginTime(new Date());
		context.setStartAt(System.currentTimeMillis());
		context.setTotalInfo(totalInfo);
		if(reconBean != null)sche.setTotalQua(reconBean.getTotalrow());
		// If flow.before throws, the progress timer is never started.
		flow.before(context);
		super.schedule();
	}
	
	@Override
	public void shutdown(Exception ex) {
		// Set before the base shutdown so the final report writes this end time.
		sche.setEndTime(new Date());
		if(flow != null)flow.after(ex);
		super.shutdown(ex);
	}
}
