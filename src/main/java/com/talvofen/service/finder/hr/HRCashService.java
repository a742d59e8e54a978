/*
 * Runs a single settlement payout for one cash record, with F.Either holding the record on the
 * Left and an Error on the Right. singlePay fetches the merchant number, loads and validates the
 * record, and resolves the payer account for act type 1. It then starts a new payout through
 * AgentPayService. If the record already has an out trade number and final state 3 or 5, it
 * queries that payout and pays again only when the query allows it. An in-memory map of record ids
 * being paid makes a concurrent request for the same record fail with code 12001.
 */
package com.talvofen.service.finder.hr;

import com.avaje.ebean.Ebean;
import com.talvofen.commons.FailCoding;
import com.talvofen.domain.payment.ThirdPartyCompanion;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.form.finder.TradeSettleCashForm;
import com.talvofen.service.finder.HrBatchAgentPayService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HRCashService {
	private static Logger logger = LoggerFactory.getLogger(HRCashService.class);

	@Autowired
	private AgentPayService payService;

	@Autowired
	private HRCashFinder finder;

	/**
	 * Marks a record id as being paid; isLoss turns true once more than 60000 ms have passed since
	 * construction.
	 */
	class PayCashQueue {

		private long timestamp = 0l;

		private String id;

		PayCashQueue(String id) {
			this.timestamp = System.currentTimeMillis();
			this.id = id;
		}

		public String getId() {
			return id;
		}

		private long timeout = 60000l;

		/**
		 * Created at time t, this is false at t+60000 and true at t+60001.
		 */
		public boolean isLoss() {
			return (System.currentTimeMillis() - timestamp) > timeout;
		}
	}

	/**
	 * 自定义队列,防止并发
	 */
	private ConcurrentHashMap<String, PayCashQueue> payCashQueues = new ConcurrentHashMap<>();

	/**
	 * Drops expired markers; ConcurrentHashMap's key set allows removal during this forEach.
	 */
	private synchronized void cleanPayCashQues() {
		if (null != payCashQueues) {
			payCashQueues.keySet().forEach(key -> {
				if (payCashQueues.get(key).isLoss()) {
					payCashQueues.remove(key);
				}
			});
		}
	}

	private F.Either<Object, Error> validPayCashComm() {
		return null;
	}

	private F.Either<TradeSettleCash, Error> validTradeCash(TradeSettleCash trade) {

		// A null result means no common error; a non-null one must carry its Error on the right.
		F.Either<Object, Error> commResult = validPayCashComm();

		if (commResult != null) {
			return F.Either.Right((Error)commResult.right.get());
		}
		
		// Null here means every bean rule passed, so the record is returned on the Left.
		F.Either<TradeSettleCash, Error> beanResult = validTradeCashBean(trade);
		
		if (beanResult != null) {
			return beanResult;
		}

		return F.Either.Left(trade);
	}


	/**
	 * Checks rules in order and returns the first failure, or null when all pass.
	 */
	@Nullable
	private F.Either<TradeSettleCash, Error> validTradeCashBean(TradeSettleCash trade) {
		if (trade == null) {
			return F.Either.Right(FailCoding.AGENTPAY_QUERY_RETURN_EXIST);
		}

		// A null final state passes; a non-null one must be 0, 3 or 5.
		if (trade.getFinalState() != null
				&& 0 != trade.getFinalState()
				&& 3 != trade.getFinalState()
				&& 5 != trade.getFinalState()) {
			return F.Either.Right(FailCoding.VALIDATE_FINAL_STATE_ERROR);
		}

		if (trade.getCardType() == null || 0 != trade.getCardType()) {
			return F.Either.Right(FailCoding.VALIDATE_CARD_TYPE_ERROR);
		}

		if (StringUtils.isBlank(trade.getActType())) {
			return F.Either.Right(FailCoding.VALIDATE_ACT_TYPE_ERROR);
		}

		if(StringUtils.isBlank(trade.getBankCardNo())) {
			return F.Either.Right(FailCoding.VALIDATE_BANK_CARD_ERROR);
		}

		if(StringUtils.isBlank(trade.getActName())) {
			return F.Either.Right(FailCoding.VALIDATE_ACT_NAME_ERROR);
		}

		// Branch number is required only when act type is "1".
		if("1".equals(trade.getActType()) && StringUtils.isBlank(trade.getBankBranchNo())) {
			return F.Either.Right(FailCoding.AGENTPAY_BRANCH_NO_ERROR);
		}

		// The amount must be above zero, so 0.00 fails here.
		if (trade.getCashTotalFee() == null || trade.getCashTotalFee().compareTo(BigDecimal.ZERO) <= 0) {
			return F.Either.Right(FailCoding.VALIDATE_TOTAL_FEE_ERROR);
		}

		// For act type "0", a non-null sync status must equal 2.
		if ("0".equals(trade.getActType())
				&& trade.getSyncStatus() != null
				&& 2 != (trade.getSyncStatus())) {

			return F.Either.Right(FailCoding.VALIDATE_SYNC_STATUS_ERROR);
		}

		return null;
	}

	/**
	 * 发起单笔结算
	 * @param form 单笔结算表单
	 */
	public synchronized F.Either<TradeSettleCash, Error> singlePay(TradeSettleCashForm form, String appId) {
		// Set only after the record is found, so finally releases a marker only for a real record
		// id.
		String cashId = null;
		try {
			F.Either<String, Error> mchNoRest = HRCashFinder.getHrMchId();
			if (mchNoRest.right.isDefined()) {
				return F.Either.Right(mchNoRest.right.get());
			}
			String mchNo = mchNoRest.left.get();
			
			// The method is also synchronized on this instance, so calls run one at a time per
			// instance.
			synchronized (payCashQueues) {
				// Null covers an unknown id, card type not 0, or a state outside 0/3/5; all three
				// are reported as 12000.
				TradeSettleCash cash = finder.findCayPayCash(form.getId());
				if (cash == null) {
					logger.info("该单据已结算");
					return F.Either.Right(new Error(12000, "该单据已结算"));
				}
				
				cashId = String.valueOf(cash.getId());

				if (null != payCashQueues && payCashQueues.containsKey(cashId)) {
					logger.info("该单据正在结算");
					this.cleanPayCashQues();
					return F.Either.Right(new Error(12001, "该单据正在结算"));
				}

				// validTradeCash never returns null; it yields either the record or an Error.
				F.Either<TradeSettleCash, Error> valid = validTradeCash(cash);
				if (valid.right.isDefined()) {
					logger.error(valid.right.get().message + " 单据：{}", cash);
					return F.Either.Right(valid.right.get());
				}
				
				
				ThirdPartyCompanion tpc = null;
				// The payer account comes from the companion matching the record's ally and needs
				// both card number and name.
				if ("1".equals(cash.getActType())) {// 对公结算，查询华润中间账户
					tpc = Ebean.find(ThirdPartyCompanion.class).where()
							.eq("companion", cash.getAlly())
							.setMaxRows(1)
							.findUnique();
					if (tpc == null || StringUtils.isBlank(tpc.getPayAccountCardno())
							|| StringUtils.isBlank(tpc.getPayAccountName())) {

						logger.error(FailCoding.AGENTPAY_QUERY_DG_RETURN_EXIST.message + "结算商户号：{}",
								cash.getAlly());
						return F.Either.Right(FailCoding.AGENTPAY_QUERY_DG_RETURN_EXIST);
					}
				}

				// The marker is added only after validation, so the earlier failures never
				// register it.
				payCashQueues.put(cashId, new PayCashQueue(cashId));

				// Re-read by id alone and checked again, since this second read has none of the
				// finder's filters; validTradeCashBean may return null, hence the null check.
				cash = Ebean.find(TradeSettleCash.class).where()
						.eq("id", form.getId())
						.findUnique();

				valid = validTradeCashBean(cash);
				if (valid != null && valid.right.isDefined()) {
					logger.info(FailCoding.VALIDATE_TOTAL_FEE_ERROR.message + " 单据：{}", cash);
					return F.Either.Right(valid.right.get());
				}
				
				// A blank out trade number means no payout has been sent yet.
				if (StringUtils.isBlank(cash.getOutTradeNo()) ) {//还未发起代付

					logger.info("结算商户:{},未发起过代付,现在发起代付", cash.getActName());
					
					F.Either<TradeSettleCash, Error> respE = this.singleCashPay(mchNo, cash, appId, tpc, form);
					if (respE.right.isDefined())
						return F.Either.Right(respE.right.get());
				} else {
					
					// Other states with an existing number, such as 0, are only logged, and the
					// record is returned unchanged on the Left.
					if(StringUtils.isNotBlank(cash.getOutTradeNo()) 
							&& null != cash.getFinalState() 
							&& (cash.getFinalState() == 3 
							|| cash.getFinalState() == 5)) {
						
						logger.info("结算商户:{},已经发起过代付,代付单号:{},状态:{},发起查询确认状态", 
								cash.getActName(), cash.getOutTradeNo(), cash.getFinalState());
					
						F.Either<AgentPayService.AgentQueryResp, Error> respE =
								payService.agentQuery(this.buildCashQueryReq(mchNo, cash, appId, form));
						
						if (respE.right.isDefined()) {
							logger.error(respE.right.get().message);
							return F.Either.Right(respE.right.get());
						}
						
						AgentPayService.AgentQueryResp resp = respE.left.get();
						
						// If a new payout is not allowed, the queried trade state is saved and
						// 12001 is returned.
						if(!resp.canRePay()){
							logger.info("结算商户:{},已经发起过代付,代付单号:{},状态:{},最终确认无法重新发起", 
									cash.getActName(), cash.getOutTradeNo(), cash.getFinalState());
							cash.setFinalState(respE.left.get().getTradeState());
							cash.update();
							
							return F.Either.Right(new Error(12001, "该单据不能结算"));
						}
						

						logger.info("结算商户:{},已经发起过代付,代付单号:{},状态:{},但状态异常,准备重新发起一笔代付", 
								cash.getActName(), cash.getOutTradeNo(), cash.getFinalState());
						
						// A repeat payout gets a fresh out trade number from singleCashPay.
						F.Either<TradeSettleCash, Error> respPayE = this.singleCashPay(mchNo, cash, appId, tpc, form);
						
						if (respPayE.right.isDefined())
							return F.Either.Right(respPayE.right.get());
						
					}else {
						logger.info("结算商户:{},代付单号:{},状态:{},未做逻辑处理", 
								cash.getActName(), cash.getOutTradeNo(), cash.getFinalState());
					}
				}
				
				// The finally block removes the key again; removing an absent key has no effect.
				payCashQueues.remove(cashId);
				return F.Either.Left(cash);
			}
		} catch (Exception e) {
			logger.error("该单据结算失败!", e);
			// Any exception in the whole flow becomes error 12003.
			return F.Either.Right(new Error(12003, "该单据结算失败!"));
		} finally {
			if (null != cashId) {
				payCashQueues.remove(cashId);
			}
		}
	}

	/**
	 * Sets the out trade number to spec number plus HHmmss, e.g. "S1" at 14:05:09 gives
	 * "S1140509". It saves that number before calling the service, so a failed call still leaves
	 * it on the record.
	 */
	private F.Either<TradeSettleCash, Error> singleCashPay(String mchNo, TradeSettleCash cash, String appId, 
			ThirdPartyCompanion tpc, TradeSettleCashForm form) {
		String outTradeno = cash.getSpecNo() + new SimpleDateFormat("HHmmss").format(new Date());
		// 更新订单
		cash.setOutTradeNo(outTradeno);
		cash.update();

		F.Either<AgentPayService.AgentPayResp, Error> resp = payService.agentPay(this.buildCashReq(mchNo, outTradeno, cash, appId, tpc, form));
		if (resp.right.isDefined()) {
			logger.error("该单据结算失败outTradeno:{},错误信息:{}", outTradeno, resp.right.get().message);
			return F.Either.Right(resp.right.get());
		}

		logger.info("该单据结算成功outTradeno:{}", outTradeno);
		// The returned state is saved before error handling, so it persists even when the response
		// carries errors.
		cash.setFinalState(resp.left.get().getState());
		cash.update();

		// State 1 is handed to HrBatchAgentPayService's send queue for later status checks.
		if (resp.left.get().getState() == 1) {// 状态为1时加入查询队列
			this.addCashToQuery(mchNo, cash, form.getOpUserId(), appId);
		}

		// A response can succeed as a call but still hold an error, which is returned on the
		// Right.
		if (resp.left.get().hasErrors())
			return F.Either.Right(resp.left.get().getError());
		else
			return F.Either.Left(cash);
	}

	private void addCashToQuery(String mchNo, TradeSettleCash cash, String optUserId, String appId) {
		// Builds the order request data and queues it with record id, settle number and out trade
		// number.
		Map reqdata = HrBatchAgentPayService.getReqOrderData(mchNo, cash.getOutTradeNo(), optUserId, appId);
		HrBatchAgentPayService.putSendQueue(cash.getId(), cash.getSettleNo(), cash.getOutTradeNo(), 0, reqdata);
	}
	
	/**
	 * Identifies the payout to query only by app id, merchant number, out trade number and
	 * operator.
	 */
	private AgentPayService.AgentQueryReq buildCashQueryReq(String mchNo, TradeSettleCash cash, String appId, TradeSettleCashForm form) {
		AgentPayService.AgentQueryReq req = new AgentPayService.AgentQueryReq();
		req.setAppid(appId);
		req.setMchNo(mchNo);
		req.setOutTradeNo(cash.getOutTradeNo());
		req.setOpUserId(form.getOpUserId());
		return req;
	}

	/**
	 * Act type "1" switches action type to 1 and adds branch number, plus the payer account when
	 * tpc is present. Any other act type keeps action type 0. getActType is non-null here because
	 * validation rejects blank act types.
	 */
	private AgentPayService.AgentPayReq buildCashReq(String mchNo, String outTradeNo, TradeSettleCash cash, String appId, 
			ThirdPartyCompanion tpc, TradeSettleCashForm form) {
		AgentPayService.AgentPayReq req = new AgentPayService.AgentPayReq();
		req.setAppid(appId);
		req.setMchNo(mchNo);
		req.setOutTradeNo(outTradeNo);
		req.setTotalFee(toFen(cash.getCashTotalFee()));

		req.setBody(cash.getActType().equalsIgnoreCase("0") ? "华润对私代付" : "华润对公转账");
		req.setPayType(cash.getActType());
		req.setChannelFlag(cash.getCardType());
		req.setPayName(cash.getActName());
		req.setPayCardNo(cash.getBankCardNo());
		req.setOpUserId(form.getOpUserId());
		req.setBankName(cash.getBankBranchName());

		req.setActionType(0);// 转账类型,对私对公的区分

		if (StringUtils.isNotBlank(cash.getActType()) && cash.getActType().equalsIgnoreCase("1")) {
			req.setActionType(1);
			req.setBankUnionNo(cash.getBankBranchNo());
			if (null != tpc) {
				req.setPayerAcc(tpc.getPayAccountCardno());
				req.setPayerName(tpc.getPayAccountName());
			}
		}

		return req;
	}

	/**
	 * 元转换分
	 */
	public long toFen(BigDecimal totalFee){
		// Multiplies by 100 and truncates any fraction: 12.34 gives 1234, and 12.345 also gives
		// 1234.
		return totalFee.multiply(BigDecimal.valueOf(100d))
				.longValue();
	}
}
