/*
 * Syncs merchant onboarding results to payment channels, then recomputes whether the merchant may
 * trade. mchSyncByAuto walks dealers in the background and sends each central record of an
 * approved dealer through bankMchApply. bankMchApply takes the channel from the second
 * dot-separated part of transId and dispatches to the alipay, qqpay, weixin or jdpay handler. The
 * weixin handler runs in its own Ebean transaction and reuses an identifier already held on the
 * record or in a report log before it calls the settlement service. Results travel as F.Either:
 * Left means success and Right carries a FailCoding error.
 */
package com.talvofen.service.org.mch;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Expr;
import com.avaje.ebean.Transaction;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.domain.dealer.DealerCodeSubMch;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.dealer.DealerReportLog;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.domain.payment.GatewayCert;
import com.talvofen.domain.payment.TransType;
import com.talvofen.service.incoming.mchsync.WeixinMerchSettledService;
import com.talvofen.supports.lib.F;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class MchSyncService {
	private static final Logger logger = LoggerFactory.getLogger(MchSyncService.class);

	@Autowired
	private ApplyManageService applyManageService;
	@Autowired
	private MchManagerService mchManagerService;
	@Autowired
	private WeixinMerchSettledService weixinMerchSettledService;

	/**
	 * 自动同步进件结果
	 */
	@Async //异步
	public void mchSyncByAuto(List<DealerInfo> dealerInfoList) {
		// The central records are queried for every dealer, even one that is then skipped for not
		// being approved.
		for(DealerInfo dealerInfo : dealerInfoList){
			List<DefrCenterMch> defrCenterMchList = Ebean.find(DefrCenterMch.class).where().eq("merchantId", dealerInfo.getId()).findList();

			if (Enums.ChanExamState.AUDIT_SUCCESS.val() == dealerInfo.getExamState()) {
				for (DefrCenterMch defrCenterMch : defrCenterMchList) {
					// The Either result is discarded here, so a failure for one record only shows
					// in the log and does not stop the remaining records.
					this.bankMchApply(dealerInfo, defrCenterMch);
				}
			}
		}
	}

	/**
	 * 已有报备成功不再调微信集中同步接口
	 * @param sourceInfo
	 *            商户基本信息
	 * @param sourceCenter
	 *            商户集中信息
	 */
	public F.Either<Boolean, com.talvofen.supports.lib.Error> bankMchApply(DealerInfo sourceInfo, DefrCenterMch sourceCenter) {
		// A record in apply state 2 returns success at once and skips the trade-auth recalculation
		// done further down.
		if(sourceCenter.getApplyState() == 2){
			return F.Either.Left(true);
		}

		String bankNo = sourceInfo.getBankNo();
		String reportChannel = null;
		if(StringUtils.isNotBlank(sourceCenter.getTransId()) && sourceCenter.getTransId().contains(".")){
			// For example, "trade.weixin.native" yields the channel "weixin"; a transId without a
			// dot leaves the channel null and is rejected below.
			reportChannel = sourceCenter.getTransId().split("\\.")[1];
		}

		if(StringUtils.isBlank(reportChannel)) {
			logger.error("MchSyncService" + FailCoding.APPLY_MCH_CENTER_ERROR.message + " MerchantNo:" + sourceInfo.getMerchantNo() + " TransId:" + sourceCenter.getTransId());
			return F.Either.Right(FailCoding.APPLY_MCH_CENTER_ERROR);
		}

		List<DefrCenterMch> list = null;

		// For state 3, matching records are re-read, excluding state 4 and limited to the dealer's
		// bank number as agencyCode. More than one match is rejected, and a single match must pass
		// validation. No match leaves the list empty, so no channel is called.
		if(sourceCenter.getApplyState() != null && sourceCenter.getApplyState() == 3){ //开始进件前改为等待进件
			list = Ebean.find(DefrCenterMch.class).where().eq("merchantId", sourceInfo.getId()).eq("transId", sourceCenter.getTransId()).eq("ptCenterId", sourceCenter.getPtCenterId()).ne("applyState", 4).eq("agencyCode", bankNo).findList();
			//一个商户下的支付产品只能有一同步中进件
			if (list.size() > 1) {
				return F.Either.Right(FailCoding.APPLY_TRANS_TYPE_EXIST);
			}else if(list.size() == 1){//只能同步参数完整的不然不再向下进行
				F.Either<Boolean, com.talvofen.supports.lib.Error> validateW = applyManageService.validateDefrCenter(sourceInfo, list.get(0));
				if (validateW.right.isDefined()) {
					logger.error("MchSyncService" + validateW.right.get().message + " MerchantNo:" + sourceInfo.getMerchantNo() + " TransId:" + sourceCenter.getTransId());
					return F.Either.Right(validateW.right.get());
				}
			}
		}else if(sourceCenter.getApplyState() == 0){ //未开始进件不必验证参数并且直接同步等待进件的记录
			list = new ArrayList<>();
			list.add(sourceCenter);
		}

		F.Either<Boolean, com.talvofen.supports.lib.Error> either = null;
		if (CollectionUtils.isNotEmpty(list)) {
			// A channel not named in these cases leaves either null, which becomes APPLY_NOT_DATA
			// below.
			switch (reportChannel) {
				case "alipay": either = applyManageService.alipayMchApply(sourceInfo, list);break;
				case "qqpay": either = applyManageService.qqpayMchApply(sourceInfo, list);break;
				case "weixin": either = weixinMchApply(sourceInfo, list);break;
				case "jdpay":
					either = applyManageService.jdpayMchSync(sourceInfo, list);
					break;
			}
		}

		//修改商户当前可用交易类型
		F.Either<Boolean, com.talvofen.supports.lib.Error> rest = this.changeTradeAuth(sourceInfo);
		if(rest.right.isDefined()){
			return F.Either.Right(rest.right.get());
		}
		if(either != null){
			return either;
		}else{
			logger.error("MchSyncService" + FailCoding.APPLY_NOT_DATA.message + " MerchantNo:" + sourceInfo.getMerchantNo() + " TransId:" + sourceCenter.getTransId());
			return F.Either.Right(FailCoding.APPLY_NOT_DATA);
		}
	}


	/**
	 * 微信进件
	 * 已有报备成功的直接同步不再调用微信接口
	 */
	public F.Either<Boolean, com.talvofen.supports.lib.Error> weixinMchApply(DealerInfo dealerInfo, List<DefrCenterMch> centerMchs) {
		F.Either<String, com.talvofen.supports.lib.Error> rest = null;
		// One transaction covers the whole list, so an early validation return rolls back writes
		// already made under it for earlier records.
		Transaction tran = Ebean.beginTransaction();

		try {
			for(DefrCenterMch centerMch : centerMchs) {
				// A non-blank ally means the identifier is already known, so it is reused without
				// calling the settlement service.
				if(StringUtils.isNotBlank(centerMch.getAlly())) {
					//微信check成功的，直接同步到大商户
					applyManageService.changeData(dealerInfo, centerMch, centerMch.getAlly());
					continue;
				}

				//校验支付渠道商
				if(StringUtils.isBlank(centerMch.getProviderNo())){
					tran.rollback();
					logger.error("MchSyncService" + FailCoding.APPLY_CHAN_NOT_EXIST.message + " MerchantNo:" + dealerInfo.getMerchantNo() + centerMch.getTransId());
					return F.Either.Right(
							FailCoding.APPLY_CHAN_NOT_EXIST
									.after("支付类型：" + centerMch.getTransType())
					);
				}

				// ptCenterId must parse as an integer. A NumberFormatException is caught below and
				// returned as APPLY_STATE_ERROR.
				TransType transType = Ebean.find(TransType.class, Integer.valueOf(centerMch.getPtCenterId()));
				if(null == transType){
					tran.rollback();
					logger.error("MchSyncService" + FailCoding.APPLY_MCH_CENTER_NOT_EXIST.message + " MerchantNo:" + dealerInfo.getMerchantNo() + centerMch.getTransId());
					return F.Either.Right(FailCoding.APPLY_MCH_CENTER_NOT_EXIST);
				}

				//校验支付渠道商网关证书
				GatewayCert gatewayCert = Ebean.find(GatewayCert.class)
						.where()
						.eq("thridMerchantNo",transType.getCompanion())
						.setMaxRows(1)
						.findUnique();
				if(null == gatewayCert || StringUtils.isBlank(gatewayCert.getCertContent())){
					tran.rollback();
					logger.error("MchSyncService" + FailCoding.APPLY_GATEWAY_CERT_NOT_EXIST.message + " MerchantNo:" + dealerInfo.getMerchantNo() + centerMch.getTransId());
					return F.Either.Right(
							FailCoding.APPLY_GATEWAY_CERT_NOT_EXIST
									.after("支付类型：" + centerMch.getTransType())
					);
				}

				String reportChannel = centerMch.getTransId().split("\\.")[1];
				//判断是否已在同一适配下存在
				DealerReportLog reportLog = Ebean.find(DealerReportLog.class)
						.where()
						.eq("mchNo", dealerInfo.getMerchantNo())
						.eq("chanProviderNo", centerMch.getProviderNo())
						.eq("reportChannel", reportChannel)
						.findUnique();
				// An earlier report for the same merchant, provider and channel supplies the
				// identifier, which avoids a second settlement call.
				if(null != reportLog){
					applyManageService.changeData(dealerInfo, centerMch, reportLog.getMchIdenCode());
					continue;
				}else{
					rest = weixinMerchSettledService.syncSingle(dealerInfo, transType, gatewayCert, centerMch.getProviderNo());
					//不是永远都是返回Error LEFT即是成功
					if(rest.left.isDefined()) {
						applyManageService.changeData(dealerInfo, centerMch, rest.left.get());
						applyManageService.saveLog(rest.left.get(), dealerInfo, centerMch.getProviderNo(), reportChannel);
					}else{
						// A failed settlement is recorded, but the loop goes on and the
						// transaction still commits.
						applyManageService.saveFaultResult(dealerInfo, centerMch);
					}
				}

			}

			tran.commit();
		} catch (Exception e) {
			tran.rollback();
			logger.error("ApplyManageService微信进件异常", e);
			return F.Either.Right(FailCoding.APPLY_STATE_ERROR);
		} finally {
			tran.end();
		}

		// Only the last settlement call decides the outcome. An earlier failure followed by a
		// success returns Left, and records handled through ally or the log never change rest.
		if(rest != null && !rest.left.isDefined()) {
			return F.Either.Right(rest.right.get());
		}
		return F.Either.Left(true);
	}

	/**
	 * 同步完成后更改商户可交易状态
	 */
	private F.Either<Boolean, com.talvofen.supports.lib.Error> changeTradeAuth(DealerInfo dealerInfo){
		// Trading can be enabled only if a used record exists in state 2 with a non-empty ally for
		// transId micropay, native or jspay under trade.weixin.
		DefrCenterMch centerMch = Ebean.find(DefrCenterMch.class)
				.where()
				.eq("merchantId", dealerInfo.getId())
				.isNotNull("ally")
				.ne("ally","")
				.eq("applyState", 2)
				.eq("used", 1)
				.or(Expr.eq("transId", "trade.weixin.micropay"), Expr.or(Expr.eq("transId", "trade.weixin.native"), Expr.eq("transId", "trade.weixin.jspay")))
				.setMaxRows(1)
				.findUnique();

		Transaction tran = Ebean.beginTransaction();
		try {
			//只要有一个通道进件成功后，大商户交易状态就为开启，进件成功通道与其余大商户的状态为2时，其余大商户的交易状态为开通
			if(null != centerMch){
				F.Either<Boolean, com.talvofen.supports.lib.Error> either = mchManagerService.verifyTradeAuth(dealerInfo.getMerchantNo());
				if(either.right.isDefined()){
					logger.error("MchSyncService" + FailCoding.MCH_BATCH_CHANGE_TRADE_AUTH.message + either.right.get().message + " MerchantNo：" + dealerInfo.getMerchantNo());
					// A verification error switches trading off and only logs; the method does not
					// return a failure for it.
					dealerInfo.setTradeAuth(0); //OFF

				}else{
					dealerInfo.setTradeAuth(1); //ON
				}
				dealerInfo.update();
				//子商户更改商户交易状态
				if(StringUtils.isNotBlank(dealerInfo.getApplyMchid())) {
					// When applyMchid is set, the merchant with that merchant number gets the same
					// trade-auth value inside the same transaction.
					DealerInfo uloMchInfo = Ebean.find(DealerInfo.class)
							.where()
							.eq("merchantNo", dealerInfo.getApplyMchid())
							.setMaxRows(1)
							.findUnique();

					uloMchInfo.setTradeAuth(dealerInfo.getTradeAuth());
					uloMchInfo.update();
				}
			}

			tran.commit();
		} catch (Exception e) {
			tran.rollback();
			logger.error("MchSyncService" + FailCoding.MCH_BATCH_CHANGE_TRADE_AUTH.message +  " merchantNo:" + dealerInfo.getMerchantNo(), e);
			return F.Either.Right(FailCoding.MCH_BATCH_CHANGE_TRADE_AUTH);
		} finally {
			tran.end();
		}
		return F.Either.Left(true);
	}

	/**
	 * 批量审核子商户
	 */
	@Async
	public void examSubMchs(List<Integer> subMches, String emp, Integer examState, String examIllu) {
		try {
			// An empty id list skips the statement, so it never runs with an empty IN list.
			if(subMches.size() > 0) {
				// A direct SQL update bypasses entity loading, and every listed row gets the same
				// exam time.
				Ebean.createUpdate(DealerCodeSubMch.class, "UPDATE dealer_code_sub_mch SET exam_state = :examState, exam_time = :examTime, exam_illu = :examIllu, operation_emp = :operationEmp WHERE id in (:ids)")
						.setParameter("examState", examState)
						.setParameter("examTime", new Date())
						.setParameter("examIllu", examIllu)
						.setParameter("operationEmp", emp)
						.setParameter("ids", subMches)
						.execute();
			}
		} catch (Exception e) {
			// Because the method runs asynchronously and returns nothing, the log is the only
			// record of a failure here.
			logger.error("批量审核子商户异常DealerCodeSubMchService", e);
		}
	}

}
