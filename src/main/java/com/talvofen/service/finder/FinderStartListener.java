/*
 * At startup, queues a status query for every payout still in the processing state (finalState 1)
 * under the unified agent-payment merchant. It does so only when the task flag is on and the
 * merchant number resolves. It then loads the normal and the transitional payout records, builds a
 * query request for each and hands it to HrBatchAgentPayService's send queue. Any exception is
 * caught and logged, so excute itself does not throw.
 */
package com.talvofen.service.finder;

import com.avaje.ebean.Ebean;
import com.talvofen.core.AbstractStartListener;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.domain.recon.TradeSettleMdCash;
import com.talvofen.form.finder.TradeSettleCashForm;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 财务启动监听器
 */
@Component("finderStartListener")
public class FinderStartListener extends AbstractStartListener {

	private static Logger logger = LoggerFactory.getLogger(FinderStartListener.class);

	@Override
	public void excute() {
		try {
		    // 统一代付查单功能，加载需要处理的打款单
			final F.Either<String, com.talvofen.supports.lib.Error> mchNoRest = HrBatchAgentPayService.getHrMchId();
			// Both must hold: the config switch is enabled and the merchant lookup succeeded, with
			// the value on the left side and an error on the right; otherwise nothing is queued.
			if(ConfigManager.getBol("hr.automSearchOrder.task.enabled") && mchNoRest.left.isDefined()) {
                final String mchNo = mchNoRest.left.get();// 统一代付商户号
                // 普通单据
				List<TradeSettleCash> list = Ebean.find(TradeSettleCash.class)
						.where()
						.eq("finalState", 1)
						.findList();
                String appId = ConfigManager.getStr("http.bank.appid", "bank_cloud");// 接入平台代码
                TradeSettleCashForm form = new TradeSettleCashForm();// 代付请求参数form
                // The operator id comes from a freshly built form, so it is whatever default that
                // form carries, and the same id goes into every request below.
                final String formOpUserId = form.getOpUserId();// 代付操作人标识

                if(CollectionUtils.isNotEmpty(list)) {
                    // 添加查单队列
                    list.stream().forEach(trade -> {
                        Map reqdata = HrBatchAgentPayService.getReqOrderData(mchNo, trade.getOutTradeNo(), formOpUserId, appId);
                        // The fourth argument is 0 for normal records while the transitional loop
                        // below passes 1, so the two record kinds stay distinguishable in the
                        // queue.
                        HrBatchAgentPayService.putSendQueue(trade.getId(), trade.getSettleNo(), trade.getOutTradeNo(), 0, reqdata);
                    });
                }

                // 过渡单据
				List<TradeSettleMdCash> tradeMdlist = Ebean.find(TradeSettleMdCash.class)
						.where()
						.eq("finalState", 1)
						.findList();
				if(CollectionUtils.isNotEmpty(tradeMdlist)) {
                    // 添加查单队列
                    tradeMdlist.stream().forEach(tradeMd -> {
                        Map reqdata = HrBatchAgentPayService.getReqOrderData(mchNo, tradeMd.getOutTradeNo(), formOpUserId, appId);
                        HrBatchAgentPayService.putSendQueue(tradeMd.getId(), tradeMd.getSettleNo(), tradeMd.getOutTradeNo(), 1, reqdata);
                    });
                }
			}
		} catch (Exception e) {
			logger.error("加载处理中打款查单据异常！", e);
		}
	}

	@Override
	public int getOrder() {
		return 10;
	}

}
