/*
 * Looks up, through Ebean queries, the configured payout merchant number and a settlement cash
 * record that is still eligible for payout. getHrMchId returns the value of the global config row
 * with key HR_PAY_ACCOUNT and domain 0 on the Left, or an Error on the Right. findCayPayCash
 * returns the record with the given id only if its card type is 0 and its final state is 0, 3 or
 * 5.
 */
package com.talvofen.service.finder.hr;

import com.avaje.ebean.Ebean;
import com.talvofen.commons.FailCoding;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.domain.systems.SystemGlobalConfig;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class HRCashFinder {
	
	private static Logger logger = LoggerFactory.getLogger(HRCashFinder.class);

	/**
	 * 获取配置的华润商户号
	 */
	public static F.Either<String, Error> getHrMchId() {

		try {
			SystemGlobalConfig payAccount = Ebean.find(SystemGlobalConfig.class).where()
					.eq("key_code", "HR_PAY_ACCOUNT").eq("domain_id", 0).setMaxRows(1).findUnique();
			// A missing row and a blank value give the same error, which differs from the error
			// for a failed query.
			if (payAccount == null || StringUtils.isBlank(payAccount.getValue())) {
				logger.info("请配置华润代付电子账户！HR_PAY_ACCOUNT");
				return F.Either.Right(FailCoding.AGENTPAY_DETAIL_MCHNO_ERROR);
			}
			return F.Either.Left(payAccount.getValue());
		} catch (Exception e) {
			logger.info(FailCoding.AGENTPAY_MCHNO_ERROR.message, e);
			return F.Either.Right(FailCoding.AGENTPAY_MCHNO_ERROR);
		}
	}
	
	/**
	 * 查找卡类型为0、状态为0/3/5的待结算明细单
	 */
	public  TradeSettleCash findCayPayCash(Integer id) {
		// Yields null for an unknown id or a record outside these filters; singlePay treats null
		// as already settled.
		return Ebean.find(TradeSettleCash.class).where()
				.eq("id", id)
				.eq("cardType", "0")
				.in("finalState", new Object[]{Integer.valueOf(0), Integer.valueOf(3), Integer.valueOf(5)})
				.setMaxRows(1)
				.findUnique();
	}
}
