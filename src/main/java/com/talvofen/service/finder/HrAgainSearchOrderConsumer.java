/*
 * Polls the shared search-order queue and re-queries the payment status of pending agent-pay
 * orders on a 10-thread pool until the service's running flag is cleared. The polling loop
 * dispatches a message only once its scheduled send time is at least a minute past; otherwise it
 * puts the message back. A worker queries the status, writes the returned state to the matching
 * record in one transaction, and while the order is still processing sets a later send time,
 * raises the count and requeues it. A message stops being requeued once its count reaches 3.
 */
package com.talvofen.service.finder;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Transaction;
import com.talvofen.core.Boot;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.domain.recon.TradeSettleMdCash;
import com.talvofen.form.finder.HrAgentPayMsg;
import com.talvofen.supports.lib.F;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HrAgainSearchOrderConsumer implements Runnable{
	
	private static final Logger logger = LoggerFactory.getLogger(HrAgainSearchOrderConsumer.class);

	private ExecutorService pool = Executors.newFixedThreadPool(10);

	/**
	 * Looked up once from the Spring context when this consumer is built; its running flag is what
	 * ends the polling loop.
	 */
	private HrBatchAgentPayService hrBatchAgentPayService = (HrBatchAgentPayService) Boot.Springs.getBean("hrBatchAgentPayService");
	
	@Override
	public void run() {
		while(hrBatchAgentPayService.running){
				try {
					if(!HrBatchAgentPayService.SEARCH_ORDER_MSG_QUEUE.isEmpty()){
						HrAgentPayMsg msg = HrBatchAgentPayService.SEARCH_ORDER_MSG_QUEUE.take();
						// Whole minutes since the scheduled send time, truncated: 59 seconds gives
						// 0, so a message waits at least a full minute; a send time in the future
						// gives zero or less.
						long min = (System.currentTimeMillis() - msg.getSnedTime().getTime()) / 1000 / 60;
						// Messages whose count exceeds 3 have already been taken off the queue and
						// are not put back, which ends their retries.
						if (msg.getFailNum() <= 3) {
							if(min>0){
								pool.submit(new TaskConsumer(msg));
							}else{
								// Not due yet: put back unless already present, then pause 5
								// seconds so the loop does not spin on the same message.
								if(!HrBatchAgentPayService.SEARCH_ORDER_MSG_QUEUE.contains(msg)){
									HrBatchAgentPayService.SEARCH_ORDER_MSG_QUEUE.put(msg);
								}
								Thread.sleep(5000);
							}
						}
					}else{
						// Empty queue: check again after 30 seconds.
						Thread.sleep(30000);
					}
				} catch (Exception e) {
					logger.error("华润自动查单异常！", e);
				}
		}
	}
	
	class TaskConsumer implements Runnable {
		
		private HrAgentPayMsg msg;

		public TaskConsumer(HrAgentPayMsg msg) {
			this.msg = msg;
		}

		@Override
		public void run() {
			try {
				int  searchState = againSearchOrder(msg);
				int sendNum = msg.getFailNum();
				//前3次查询仍在处理中，计算下次查单时间
							if (sendNum < 3 && searchState == 1) {
								long nextTime = System.currentTimeMillis();
								switch (sendNum) {
								case 1:
					nextTime = nextTime + (HrBatchAgentPayService.secondWaitTime * 60 * 1000);
									break;
								case 2:
					nextTime = nextTime + (HrBatchAgentPayService.thirdWaitTime * 60 * 1000);
									 break;
								default:
									break;
								}
								msg.setFailNum(sendNum + 1);
								msg.setSnedTime(new Date(nextTime));
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                logger.info("自动查单 单据编号：{},下次查单时间：{},自动查单计数：{},单据类型：{}", msg.getId(), sdf.format(msg.getSnedTime()), msg.getFailNum(), msg.getOrderSign() == 0?"普通代付单据查询":"过渡单据查询");
                                /*
								重新加入队列
								 */
								if(!HrBatchAgentPayService.SEARCH_ORDER_MSG_QUEUE.contains(msg)){
									HrBatchAgentPayService.SEARCH_ORDER_MSG_QUEUE.put(msg);
								}
                            }
				} catch (Exception e) {
				logger.error("处理查单结果异常！", e);
			}
		}
	}

	/**
	 *
	 * @param msg
	 * @return 1:处理中;2:成功;查单未完成时返回-1
	 */
	public int againSearchOrder(HrAgentPayMsg msg){
		// Returns -1 without querying when the stored record already has final state 2, and -1
		// when the remote query returns an error; otherwise it saves and returns the remote
		// agentPayStatus.
		F.Either<Map, com.talvofen.supports.lib.Error> resut = null;
		int finalState = -1 ;
		TradeSettleCash trade = null;
		TradeSettleMdCash tradeMd  = null;
		// orderSign 0 selects the normal payout table, any other value the transitional one; a
		// record that is not found is still queried, but nothing is saved for it.
		if (msg.getOrderSign() == 0) {
			trade = Ebean.find(TradeSettleCash.class,  msg.getId());
			if (trade != null && trade.getFinalState() != null && 2 == trade.getFinalState().intValue()) {
				return finalState;
			}
		} else {
			tradeMd = Ebean.find(TradeSettleMdCash.class, msg.getId());
			if (tradeMd != null && tradeMd.getFinalState() != null && 2 == tradeMd.getFinalState().intValue()) {
				return finalState;
			}
		}

		resut = hrBatchAgentPayService.sendSearchOrderReq(msg.getMsg());
		if (resut.right.isDefined()) {
            return finalState;
        } else {
			Map<String, Object> agentPayStatus = resut.left.get();
			finalState = Integer.parseInt(agentPayStatus.get("agentPayStatus").toString());
			Transaction tran = Ebean.beginTransaction();
			try {
				if (null != trade) {
					trade.setFinalState(finalState);
					trade.update();
				}

				// A transitional record is updated only when it lists cash ids, and its state is
				// then passed on to its source records inside the same transaction.
				if (null != tradeMd && StringUtils.isNotBlank(tradeMd.getCashIds())) {

					tradeMd.setFinalState(finalState);
					tradeMd.update();
					hrBatchAgentPayService.setSourceSynState(tradeMd, finalState);

				}
				tran.commit();
			} catch (Exception e) {
				tran.rollback();
				logger.error("查单数据保存异常！", e);
                // A save failure reports 1 (processing), so TaskConsumer reschedules the query
                // instead of treating the order as settled.
                return 1;
			} finally {
				tran.end();
			}
		return finalState;
	}

	}
}
