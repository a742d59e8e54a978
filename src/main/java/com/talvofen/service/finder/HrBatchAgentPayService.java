/*
 * Pays settlement cash records out through a remote agent-pay gateway and keeps their local
 * payment state in step with the gateway. The batch and single entry points select or load
 * TradeSettleCash records and validate each one. Each payment then assigns a fresh merchant order
 * number, marks the record as in progress (state 1), posts an MD5-signed AP01 request and stores
 * the state mapped from the reply. The transitional path first merges private-account records per
 * ally into TradeSettleMdCash records that pay from the ally's account into one unified account,
 * then copies payment results back onto the merged source records. Any result left at state 1 puts
 * a re-query message on the static queue, which a HrAgainSearchOrderConsumer thread started at
 * bean initialisation can drain when the feature flag is on.
 */
package com.talvofen.service.finder;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Query;
import com.avaje.ebean.Transaction;
import com.google.common.collect.Lists;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.HttpUtil;
import com.talvofen.commons.Libs;
import com.talvofen.commons.SignUtils;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.ThirdPartyCompanion;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.domain.recon.TradeSettleMdCash;
import com.talvofen.domain.systems.SystemGlobalConfig;
import com.talvofen.form.finder.HrAgentPayMsg;
import com.talvofen.form.finder.TradeSettleCashForm;
import com.talvofen.service.finder.hr.HRCashService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Description:  华润代付打款
 *
 */
@Service
public class HrBatchAgentPayService {

    private static Logger logger = LoggerFactory.getLogger(HrBatchAgentPayService.class);
    /**
     * Unbounded and static, so every instance shares it. In this class only putSendQueue adds to
     * it and clearQueue empties it.
     */
    public static final BlockingQueue<HrAgentPayMsg> SEARCH_ORDER_MSG_QUEUE = new LinkedBlockingQueue<>();

    /**
     * Read once when the bean is created. If it is blank, sendReq and sendSearchOrderReq return an
     * error without making any HTTP call; otherwise both post to it with "?format=json" appended.
     */
    private String gateApiSpiUrl = ConfigManager.getStr("pay.gateapi.spi");

    /**
     * Static and read at class load. It gates both the start of the re-query thread and every
     * putSendQueue call, so when it is false no re-query message is ever enqueued.
     */
    private static boolean enableBol = ConfigManager.getBol("hr.automSearchOrder.task.enabled");
    /**
     * Minutes added to the current time for a message's first send time in putSendQueue; the
     * default of 1 gives 60000 ms.
     */
    public static int firstWaitTime = ConfigManager.getInt("hr.trade.first.wait.time", 1);
    public static int secondWaitTime = ConfigManager.getInt("hr.trade.second.wait.time", 10);
    public static int thirdWaitTime = ConfigManager.getInt("hr.trade.third.wait.time", 20);

    /**
     * Volatile, so a value written by startup or shutdown on one thread is visible to reads on
     * other threads.
     */
    public volatile boolean running = true;

    /**
     * Used here only through queryExpression, which adds the filter conditions taken from the form
     * to the TradeSettleCash query built by the batch entry points.
     */
    @Autowired
    private PaymentCheckTradeCashService payService;
    /**
     * Used only by hrBatchAgentPayTask, which hands each record to singlePay instead of going
     * through agentPayReq.
     */
    @Autowired
    private HRCashService hrCashService;

    /**
     * A null final state is allowed, and so are 0, 3 and 5, which are the only states the
     * validators here treat as payable. For example, a form with final state 2 is rejected with
     * VALIDATE_FINAL_STATE_ERROR.
     */
    public F.Either<Boolean, Error> validateForm(TradeSettleCashForm trade) throws Exception {
        if (trade.getFinalState() != null &&
                0 != trade.getFinalState() && 3 != trade.getFinalState() && 5 != trade.getFinalState()){
            return F.Either.Right(FailCoding.VALIDATE_FINAL_STATE_ERROR);
        }
        return F.Either.Left(true);
    }

    //过渡付款参数验证
    public F.Either<Boolean, Error> validateMdReq(TradeSettleMdCash tradeMd, String appId, String mchNo, String formOpUserId) throws Exception {
        // Set to true only when the gateway is actually queried, and returned in the Left result
        // so that agentMdPayReq knows whether a query happened. The checks run in order, and the
        // first one that fails decides the error.
        boolean isSeach = false;
        if(StringUtils.isBlank(appId)){
            logger.info(FailCoding.VALIDATE_APPID_ERROR.message);
            return F.Either.Right(FailCoding.VALIDATE_APPID_ERROR);
        }
        if(tradeMd == null){
            return F.Either.Right(FailCoding.AGENTPAY_QUERY_RETURN_EXIST);
        }
        // Same payable-state rule as validateForm: null, 0, 3 or 5. A record at state 1 (in
        // progress) or 2 (paid) can never be sent again.
        if(tradeMd.getFinalState() != null && 0 != tradeMd.getFinalState() && 3 !=  tradeMd.getFinalState() && 5 != tradeMd.getFinalState()){
            logger.info(FailCoding.VALIDATE_FINAL_STATE_ERROR.message + " 单据编号 :{}", tradeMd.getId());
            return F.Either.Right(FailCoding.VALIDATE_FINAL_STATE_ERROR);
        }
        // The payer card number and name are filled from the ally's pay account by
        // mergePrivateData and end up in payer_acc and payer_name.
        if(StringUtils.isBlank(tradeMd.getPayerCardNo()) || StringUtils.isBlank(tradeMd.getPayerCardName())){
            logger.info(FailCoding.AGENTPAY_CARNO_ERROR.message + " 单据编号 :{}", tradeMd.getId());
            return F.Either.Right(FailCoding.AGENTPAY_CARNO_ERROR);
        }
        if (StringUtils.isBlank(tradeMd.getActType())) {
            logger.info(FailCoding.VALIDATE_ACT_TYPE_ERROR + " 单据编号 :{}", tradeMd.getId());
            return F.Either.Right(FailCoding.VALIDATE_ACT_TYPE_ERROR);
        }
        if (tradeMd.getCardType() == null) {
            logger.info(FailCoding.VALIDATE_CARD_TYPE_NOT_EXIST.message + " 单据编号 :{}", tradeMd.getId());
            return F.Either.Right(FailCoding.VALIDATE_CARD_TYPE_NOT_EXIST);
        }
        if (StringUtils.isBlank(tradeMd.getBankCardNo())) {
            logger.info(FailCoding.VALIDATE_BANK_CARD_ERROR.message + " 单据编号 :{}", tradeMd.getId());
            return F.Either.Right(FailCoding.VALIDATE_BANK_CARD_ERROR);
        }
        if (StringUtils.isBlank(tradeMd.getActName())) {
            logger.info(FailCoding.VALIDATE_ACT_NAME_ERROR.message + " 单据编号 :{}", tradeMd.getId());
            return F.Either.Right(FailCoding.VALIDATE_ACT_NAME_ERROR);
        }
        // The amount must be strictly positive, so both zero and negative amounts are rejected
        // here.
        if (tradeMd.getCashTotalFee() == null || (tradeMd.getCashTotalFee().compareTo(BigDecimal.ZERO) <= 0)) {
            logger.info(FailCoding.VALIDATE_TOTAL_FEE_ERROR.message + " 单据编号 :{}", tradeMd.getId());
            return F.Either.Right(FailCoding.VALIDATE_TOTAL_FEE_ERROR);
        }
        // Account type "1" needs a branch number, because getReqAgentPayData sends it as
        // bank_union_no for that type.
        if("1".equals(tradeMd.getActType()) && StringUtils.isBlank(tradeMd.getBankBranchNo())){
            logger.info(FailCoding.AGENTPAY_BRANCH_NO_ERROR.message + " 单据编号 :{}", tradeMd.getId());
            return F.Either.Right(FailCoding.AGENTPAY_BRANCH_NO_ERROR);
        }
        // Only records already at state 3 or 5 get a gateway query, using their existing
        // outTradeNo. This checks what really happened to the earlier attempt before a new payment
        // goes out.
        int finalStateV = Libs.toInt(tradeMd.getFinalState(), 0);
        if (3 == finalStateV || 5 == finalStateV) {
            Map reqdata = getReqOrderData(mchNo, tradeMd.getOutTradeNo(), formOpUserId, appId);
            F.Either<Map, Error> resut = sendSearchOrderReq(reqdata);
            // A transport error or a FAIL return_code from the query stops validation, and the
            // record is left unchanged.
            if (resut.right.isDefined()) {
                return F.Either.Right(resut.right.get()) ;
            }
            isSeach = true;
            Map<String, Object> agentPayStatus = resut.left.get();
            // agentPayStatus is either the local state produced by getUloTradeState or 3 when the
            // gateway reported a business failure.
            int finalState = Integer.valueOf(agentPayStatus.get("agentPayStatus").toString());
            String errCode = agentPayStatus.get("errCode").toString();
            // errCode is non-blank only when the query's result_code was not success. The code
            // "CASHTRANS_NOE_EXISTS" is taken to mean the gateway holds no such order, so
            // validation passes with isSeach set to true.
            if(StringUtils.isNotBlank(errCode)){
                if("CASHTRANS_NOE_EXISTS".equals(errCode)){
                    return F.Either.Left(isSeach);
                }
                // For any other error code, the failure state (3) is stored and the payment is
                // refused with the gateway's message attached.
                tradeMd.setFinalState(finalState);
                tradeMd.update();
                logger.info("过渡查单业务失败," + FailCoding.AGENTPAY_QUERY_ORDER_ERROR.after(agentPayStatus.get("msg").toString()).message + "单据编号：{}", tradeMd.getId());
                return F.Either.Right(FailCoding.AGENTPAY_QUERY_ORDER_ERROR.after(agentPayStatus.get("msg").toString()));
            }
            // If the gateway's state differs from the stored one, the gateway's state is stored
            // and the payment is refused. For example, stored 3 but gateway 2 becomes 2, which
            // blocks a second payout. Equal states let the payment proceed.
            if (tradeMd.getFinalState() != finalState) {
                tradeMd.setFinalState(finalState);
                tradeMd.update();
                logger.info("过渡查单上游不是 失败、退款成功," + FailCoding.AGENTPAY_PAY_QUERY_ORDER.message + " 单据编号：{}", tradeMd.getId());
                return F.Either.Right(FailCoding.AGENTPAY_PAY_QUERY_ORDER);
            }
        }
        return F.Either.Left(isSeach);
    }

    //行外付款参数验证
    public F.Either<Boolean, Error> validateReq(TradeSettleCash trade, String appId, String mchNo, String formOpUserId) throws Exception {
        // Same as validateMdReq but for direct TradeSettleCash records. It also requires card type
        // 0 and a sync-status rule for private accounts.
        boolean isSeach = false;
        if(StringUtils.isBlank(appId)){
            logger.info(FailCoding.VALIDATE_APPID_ERROR.message);
            return F.Either.Right(FailCoding.VALIDATE_APPID_ERROR);
        }
        if(trade == null){
            return F.Either.Right(FailCoding.AGENTPAY_QUERY_RETURN_EXIST);
        }
        if(trade.getFinalState() != null &&
                0 != trade.getFinalState() && 3 != trade.getFinalState() && 5 != trade.getFinalState()){
            return F.Either.Right(FailCoding.VALIDATE_FINAL_STATE_ERROR);
        }
        // Only records with card type 0 are handled; a null or any other card type is rejected in
        // the else branch.
        if (trade.getCardType() != null && 0 == trade.getCardType()) {
            if (StringUtils.isBlank(trade.getActType())) {
                logger.info("本批付款转账，账户类型不存在的单据单据编号：{}", trade.getId());
                return F.Either.Right(FailCoding.VALIDATE_ACT_TYPE_ERROR);
            }
            if (StringUtils.isBlank(trade.getBankCardNo())) {
                logger.info("本批付款转账，收款账户号不存在单据单据编号：{}", trade.getId());
                return F.Either.Right(FailCoding.VALIDATE_BANK_CARD_ERROR);
            }
            if (StringUtils.isBlank(trade.getActName())) {
                logger.info("本批付款转账，收款账户名称不存在的单据单据编号：{}", trade.getId());
                return F.Either.Right(FailCoding.VALIDATE_ACT_NAME_ERROR);
            }
            if ("1".equals(trade.getActType()) && StringUtils.isBlank(trade.getBankBranchNo())) {
                logger.info("本批付款转账，对公收款联行号不存在的单据单据编号：{}", trade.getId());
                return F.Either.Right(FailCoding.AGENTPAY_BRANCH_NO_ERROR);
            }
            // Null and exactly zero are rejected here. In the batch paths, validataHbDataReq has
            // already rejected null and negative amounts.
            if (trade.getCashTotalFee() == null || trade.getCashTotalFee().compareTo(BigDecimal.ZERO) == 0) {
                logger.info(FailCoding.VALIDATE_TOTAL_FEE_ERROR.message + " 单据编号：{}", trade.getId());
                return F.Either.Right(FailCoding.VALIDATE_TOTAL_FEE_ERROR);
            }
            // A private ("0") record must have a null sync status or status 2. mergePrivateData
            // sets 1 and setSourceSynState copies 1, 2 or 3, so a merged record can be paid
            // directly only after its transitional payment has reached state 2.
            if("0".equals(trade.getActType()) && trade.getSyncStatus() != null && 2 != trade.getSyncStatus()){
                logger.info(FailCoding.VALIDATE_SYNC_STATUS_ERROR.message + " 单据编号：{}", trade.getId());
                return F.Either.Right(FailCoding.VALIDATE_SYNC_STATUS_ERROR);
            }

            // The gateway re-check for states 3 and 5 follows the same steps and outcomes as in
            // validateMdReq.
            int finalStateV = Libs.toInt(trade.getFinalState(), 0);
            if (3 == finalStateV || 5 == finalStateV) {
                Map reqdata = getReqOrderData(mchNo, trade.getOutTradeNo(), formOpUserId, appId);
                F.Either<Map, Error> resut = sendSearchOrderReq(reqdata);
                if (resut.right.isDefined()) {
                    return F.Either.Right(resut.right.get()) ;
                }
                isSeach = true;
                Map<String, Object> agentPayStatus = resut.left.get();
                int finalState = Integer.valueOf(agentPayStatus.get("agentPayStatus").toString());
                String errCode = agentPayStatus.get("errCode").toString();
                if(StringUtils.isNotBlank(errCode)){
                    if("CASHTRANS_NOE_EXISTS".equals(errCode)){
                        return F.Either.Left(isSeach);
                    }
                    trade.setFinalState(finalState);
                    trade.update();
                    logger.info("业务失败," + FailCoding.AGENTPAY_QUERY_ORDER_ERROR.after(agentPayStatus.get("msg").toString()).message + "单据编号：{}", trade.getId());
                    return F.Either.Right(FailCoding.AGENTPAY_QUERY_ORDER_ERROR.after(agentPayStatus.get("msg").toString()));
                }
                if (trade.getFinalState() != finalState) {
                    trade.setFinalState(finalState);
                    trade.update();
                    logger.info("上游不是 失败、退款成功," + FailCoding.AGENTPAY_PAY_QUERY_ORDER.message + " 单据编号：{}", trade.getId());
                    return F.Either.Right(FailCoding.AGENTPAY_PAY_QUERY_ORDER);
                }
            }
        }else{
            // Reached for any record whose card type is null or not 0.
            logger.info("本批付款转账，存在非行外单据单据编号：{}", trade.getId());
            return F.Either.Right(FailCoding.VALIDATE_CARD_TYPE_ERROR);
        }
        return F.Either.Left(isSeach);
    }

    // 代付请求封装数据
    public Map<String, String> getReqAgentPayData(String mchNo, String appId, BigDecimal cashTotalFee, String actType,
                                                   Integer cardType, String actName, String bankCardno, String bankBranchName,
                                                   String subbanrchCode, String formOpUserId, String payerAcc, String payerName, String mchOrderNo) {
        // Builds the AP01 pay request. Every value is a string because the map is both signed and
        // posted as form parameters.
        Map<String, String> map = new HashMap<>();
        map.put("appid", appId);
        map.put("apicode", "AP01");
        map.put("mch_id", mchNo);
        // The nonce is epoch seconds, so two requests built within the same second carry the same
        // nonce.
        map.put("nonce_str", String.valueOf(currentSeconds()));
        map.put("product_type", "0");
        map.put("out_trade_no", mchOrderNo);
        // The amount is sent in fen through toFen; for example 12.34 becomes "1234".
        map.put("total_fee", String.valueOf(toFen(cashTotalFee.doubleValue())));
        map.put("body", "代付");
        map.put("pay_type", actType);
        // The card type is concatenated into a string, so a null card type would be sent as
        // "null". The validators reject a null card type before this point.
        map.put("channel_flag", cardType + "");
        map.put("pay_name", actName);
        map.put("pay_card_no", bankCardno);
        map.put("op_user_id", formOpUserId);
        map.put("bank_name", bankBranchName);
        // Only account type "1" carries the branch union number and the payer account fields.
        if ("1".equals(actType)) {
            map.put("bank_union_no", subbanrchCode);
            map.put("payer_acc", payerAcc);
            map.put("payer_name", payerName);
        }
        // The map goes through SignUtils.paraFilter before signing, and the sign entry is added
        // afterwards, so the signature does not cover itself.
        map = SignUtils.paraFilter(map);
        // The MD5 signing key is looked up per appId, so the appId must match the key the gateway
        // expects.
        String appkey = BaseOperation.getAppSingKey(appId);
        String sign = (String) SignUtils.sign("MD5", "utf-8", appkey, map).get();
        map.put("sign", sign);

        return map;
    }

    //查单请求封装数据
    public static Map getReqOrderData(String mchNo, String outTradeNo, String formOpUserId, String appId) {
        // Builds the AP02 order-query request and signs it the same way as the pay request. It is
        // static so that putSendQueue callers and other code can build one without an instance.
        Map<String, String> map = new HashMap<>();
        map.put("appid", appId);
        map.put("apicode", "AP02");
        map.put("mch_id", mchNo);
        map.put("nonce_str", String.valueOf(currentSeconds()));
        map.put("out_trade_no", outTradeNo);
        map.put("op_user_id", formOpUserId);

        map = SignUtils.paraFilter(map);
        String appkey = BaseOperation.getAppSingKey(appId);
        String sign = (String) SignUtils.sign("MD5", "utf-8", appkey, map).get();
        map.put("sign", sign);

        return map;
    }

    /**
     * Synchronized on the service instance. The number is mchNo, then the time as yyMMddHHmmss
     * followed by milliseconds padded to four digits ("SSSS"), then a random 0–9999 that is not
     * zero-padded, so the suffix is one to four digits long.
     */
    public synchronized String getMchOrderNo(String mchNo) {
        String rid = mchNo + new SimpleDateFormat("yyMMddHHmmssSSSS").format(new Date()) + (int) (Math.random() * 10000);
        logger.info("商户代付单号" + rid);
        return rid;
    }

    // 代付任务定时扫描打款入口
    public F.Either<Map, Error> hrBatchAgentPayTask(TradeSettleCashForm form, String appId) {
        // Scheduled-scan entry point. It checks that the account config exists but then pays each
        // record through hrCashService.singlePay using only the record id and the operator. The
        // returned map is always empty; the success and failure counts go only to the log.
        try {
            Map<String, Object> result = new HashMap<>();
            int successNum = 0;
            int failNum = 0;
            F.Either<String, Error> mchNoRest = getHrMchId();
            if (mchNoRest.right.isDefined()) {
                return F.Either.Right(mchNoRest.right.get());
            }
            String mchNo = mchNoRest.left.get();
            Query<TradeSettleCash> query = Ebean.find(TradeSettleCash.class);
            payService.queryExpression(query, form);
            List<TradeSettleCash> tradeSettleCashList = query.findList();
            // All records are pre-checked before any payment, so one record with a null or
            // negative amount aborts the whole batch and nothing is paid.
            if (CollectionUtils.isNotEmpty(tradeSettleCashList)) {
                for (TradeSettleCash trade : tradeSettleCashList) {
                    F.Either<Boolean, Error> validate = validataHbDataReq(trade);
                    if (validate.right.isDefined()) {
                        return F.Either.Right(validate.right.get());
                    }
                }
                for (TradeSettleCash trade : tradeSettleCashList) {
                    TradeSettleCashForm reqForm = new TradeSettleCashForm();
                    reqForm.setId(trade.getId());
                    reqForm.setOpUserId(form.getOpUserId());
                    // A failed record is counted and the loop goes on, so one failed payment does
                    // not stop the rest.
                    F.Either<TradeSettleCash, Error> payReqdata = this.hrCashService.singlePay(reqForm, appId);
                    if (payReqdata.right.isDefined()) {
                        failNum+=1;
                    }else{
                        successNum+=1;
                    }
                }
                logger.info("本次批量打款：请求成功笔数：{}，失败笔数：{}", successNum, failNum);
                return F.Either.Left(result);
            } else {
                logger.info("本次批量打款：请求成功笔数：{}，失败笔数：{}", successNum, failNum);
                return F.Either.Left(result);
            }
        } catch (Exception e) {
            logger.error("代付批量打款异常！", e);
            return F.Either.Right(FailCoding.AGENTPAY_DETAIL_QUERY_ERROR);
        }
    }

    // 代付批量打款入口
    public F.Either<Map, Error> hrBatchAgentPay(TradeSettleCashForm form, String appId) {
        // Manual batch entry point. It validates the form's state filter, resolves the account
        // number, selects records, pre-checks all of them, and then pays each through agentPayReq.
        // As with the task entry point, the returned map stays empty and the counts are only
        // logged.
        try {
            Map<String, Object> result = new HashMap<>();
            int successNum = 0;
            int failNum = 0;
            ThirdPartyCompanion tpc = null;
            F.Either<Boolean, Error> validRest = validateForm(form);
            if (validRest.right.isDefined()) {
                return F.Either.Right(validRest.right.get());
            }
            F.Either<String, Error> mchNoRest = getHrMchId();
            if (mchNoRest.right.isDefined()) {
                return F.Either.Right(mchNoRest.right.get());
            }
            String mchNo = mchNoRest.left.get();
            Query<TradeSettleCash> query = Ebean.find(TradeSettleCash.class);
            payService.queryExpression(query, form);
            List<TradeSettleCash> tradeSettleCashList = query.findList();
            if (CollectionUtils.isNotEmpty(tradeSettleCashList)) {
                for (TradeSettleCash trade : tradeSettleCashList) {
                    F.Either<Boolean, Error> validate = validataHbDataReq(trade);
                    if (validate.right.isDefined()) {
                        return F.Either.Right(validate.right.get());
                    }
                }
                // The ids are logged before any payment, so the log shows which records this batch
                // picked up.
                List<String> ids = tradeSettleCashList.stream().map(t -> String.valueOf(t.getId())).collect(Collectors.toList());
                logger.info("本批付款单据：" + ids);
                for (TradeSettleCash trade : tradeSettleCashList) {
                    // agentPayReq reloads each record by id, so it validates the current database
                    // row rather than the copy in this list.
                    F.Either<Map, Error> payReqdata = agentPayReq(trade.getId(), mchNo, appId, form.getOpUserId());
                    if (payReqdata.right.isDefined()) {
                        failNum+=1;
                    }else{
                        successNum+=1;
                    }
                }
                logger.info("本次批量打款：请求成功笔数：{}，失败笔数：{}", successNum, failNum);
                return F.Either.Left(result);
            } else {
                logger.info("本次批量打款：请求成功笔数：{}，失败笔数：{}", successNum, failNum);
                return F.Either.Left(result);
            }
        } catch (Exception e) {
            logger.error("代付批量打款异常！", e);
            return F.Either.Right(FailCoding.AGENTPAY_DETAIL_QUERY_ERROR);
        }
    }

    //代付单条打款入口
    public F.Either<Map, Error> hrAgentPay(TradeSettleCashForm form, String appId) {
        // Single-record entry point. Both the Left and the Right result of agentPayReq are passed
        // through to the caller unchanged.
        try {
            F.Either<String, Error> mchNoRest = getHrMchId();
            if (mchNoRest.right.isDefined()) {
                return F.Either.Right(mchNoRest.right.get());
            }
            String mchNo = mchNoRest.left.get();
            F.Either<Map, Error> payReqdata = agentPayReq(form.getId(), mchNo, appId, form.getOpUserId());
            if (!payReqdata.right.isDefined()) {
                return payReqdata;
            }
            return F.Either.Right(payReqdata.right.get());
        } catch (Exception e) {
            logger.error("代付单条打款异常！", e);
            return F.Either.Right(FailCoding.AGENTPAY_DETAIL_QUERY_ERROR);
        }
    }

    /**
     * Synchronized on the instance, so it never runs at the same time as agentMdPayReq or
     * hrBatchAgentMdPay on this bean. getMchOrderNo is re-entered on the same lock.
     */
    public synchronized F.Either<Map, Error> agentPayReq(Integer id, String mchNo, String appId, String formOpUserId) {
        try {
            // An id with no row yields null here, and validateReq then returns
            // AGENTPAY_QUERY_RETURN_EXIST.
            TradeSettleCash trade = Ebean.find(TradeSettleCash.class, id);
            ThirdPartyCompanion tpc = null;
            String payerAcc = "";
            String payerName = "";
            boolean isSeach = false;
            F.Either<Boolean, Error> valiReqdata = validateReq(trade, appId, mchNo, formOpUserId);
            if (valiReqdata.right.isDefined()) {
                return F.Either.Right(valiReqdata.right.get());
            }
            isSeach = valiReqdata.left.get();
            // For account type "1", the payer account comes from the ThirdPartyCompanion whose
            // companion equals the record's ally, and both the card number and the name must be
            // present.
            if ("1".equals(trade.getActType())) {
                tpc = Ebean.find(ThirdPartyCompanion.class)
                        .where()
                        .eq("companion", trade.getAlly())
                        .setMaxRows(1)
                        .findUnique();
                if (tpc == null || StringUtils.isBlank(tpc.getPayAccountCardno()) || StringUtils.isBlank(tpc.getPayAccountName())) {
                    logger.info(FailCoding.AGENTPAY_QUERY_DG_RETURN_EXIST.message + "结算商户号：{}", trade.getAlly());
                    return F.Either.Right(FailCoding.AGENTPAY_QUERY_DG_RETURN_EXIST);
                }
                payerAcc = tpc.getPayAccountCardno();
                payerName = tpc.getPayAccountName();
            }
            // Every attempt gets a new order number, so a retry of a failed record is never sent
            // under its old number.
            String outTradeNo = getMchOrderNo(mchNo);
            // When validation did not query the gateway (state 0 or null), the fresh number is
            // queried first. Any answer other than "CASHTRANS_NOE_EXISTS", including a successful
            // lookup whose errCode is "", aborts with AGENTPAY_PAY_QUERY_OUTTRADENO.
            if (!isSeach) {
                Map reqdata = getReqOrderData(mchNo, outTradeNo, formOpUserId, appId);
                F.Either<Map, Error> searchOrderResut = sendSearchOrderReq(reqdata);
                if (searchOrderResut.right.isDefined()) {
                    return F.Either.Right(searchOrderResut.right.get());
                } else {
                    Map<String, Object> agentPayStatus = searchOrderResut.left.get();
                    String errCode = agentPayStatus.get("errCode").toString();
                    if (!"CASHTRANS_NOE_EXISTS".equals(errCode)) {
                        return F.Either.Right(FailCoding.AGENTPAY_PAY_QUERY_OUTTRADENO);
                    }
                }
            }
            // The number and state 1 are saved before the HTTP call. If the call then fails or the
            // process dies, the record is left in progress under a number that can still be
            // queried.
            trade.setOutTradeNo(outTradeNo);
            trade.setFinalState(1);
            trade.update();
            Map reqdata = getReqAgentPayData(mchNo, appId, trade.getCashTotalFee(),
                    trade.getActType(), trade.getCardType(), trade.getActName(), trade.getBankCardNo(),
                    trade.getBankBranchName(), trade.getBankBranchNo(), formOpUserId, payerAcc, payerName
                    , trade.getOutTradeNo());
            // sendAgentPayReq stores the final state and may enqueue a re-query whatever the
            // outcome.
            F.Either<Map, Error> resut = sendAgentPayReq(reqdata, trade, formOpUserId, appId);
            if (resut.right.isDefined()) {
                return F.Either.Right(resut.right.get()) ;
            }else{
                return resut;
            }
        } catch (Exception e) {
            logger.error("代付打款异常！", e);
            return F.Either.Right(FailCoding.AGENTPAY_DETAIL_QUERY_ERROR);
        }
    }

    public F.Either<Boolean, Error> notInitSearchOrderValidate(String mchNo, String outTradeNo, String formOpUserId, String appId) throws Exception {
        // Returns Left(true) only when the gateway answers with errCode "CASHTRANS_NOE_EXISTS",
        // meaning it has no order under this number. A found order, a transport error or a FAIL
        // return_code all produce a Right.
        Map reqdata = getReqOrderData(mchNo, outTradeNo, formOpUserId, appId);
        F.Either<Map, Error> searchOrderResut = sendSearchOrderReq(reqdata);
        if (searchOrderResut.right.isDefined()) {
            return F.Either.Right(searchOrderResut.right.get());
        } else {
            Map<String, Object> agentPayStatus = searchOrderResut.left.get();
            String errCode = agentPayStatus.get("errCode").toString();
            if (!"CASHTRANS_NOE_EXISTS".equals(errCode)) {
                return F.Either.Right(FailCoding.AGENTPAY_PAY_QUERY_OUTTRADENO);
            }
        }
        return F.Either.Left(true);
    }

    //过渡代付批量打款
    public synchronized F.Either<Map, Error> hrBatchAgentMdPay(TradeSettleCashForm form, String appId) {
        // Transitional batch: validate the form, resolve the unified receiving account and the
        // account number, select and pre-check the records, merge the private records per ally
        // into TradeSettleMdCash rows, then pay each merged row. It is synchronized, so a second
        // batch on this bean waits for the first to finish.
        try {
            int failNum = 0;
            int successNum = 0;
            Map<String, Object> result = new HashMap<>();
            F.Either<Boolean, Error> validRest = validateMdForm(form, appId);
            if (validRest.right.isDefined()) {
                return F.Either.Right(validRest.right.get());
            }
            F.Either<BankAct, Error> getAcc = getUnifyAccount();
            if (getAcc.right.isDefined()) {
                return F.Either.Right(getAcc.right.get());
            }
            BankAct unifyAccount = getAcc.left.get();
            F.Either<String, Error> mchNoRest = getHrMchId();
            if (mchNoRest.right.isDefined()) {
                return F.Either.Right(mchNoRest.right.get());
            }
            String mchNo = mchNoRest.left.get();
            Query<TradeSettleCash> query = Ebean.find(TradeSettleCash.class);
            payService.queryExpression(query, form);
            List<TradeSettleCash> tradeSettleCashList = query.findList();
            if (CollectionUtils.isNotEmpty(tradeSettleCashList)) {
                for (TradeSettleCash trade : tradeSettleCashList) {
                    F.Either<Boolean, Error> validata = validataHbDataReq(trade);
                    if (validata.right.isDefined()) {
                        return F.Either.Right(validata.right.get());
                    }
                }
                // mergePrivateData commits its own transaction before any payment. Even if every
                // payment later fails, the merged rows stay saved and their sources stay at sync
                // status 1.
                F.Either<List<TradeSettleMdCash>, Error> tradeMdList = mergePrivateData(tradeSettleCashList, unifyAccount);
                if (tradeMdList.right.isDefined()) {
                    return F.Either.Right(tradeMdList.right.get());
                } else {
                    // If no record passes the merge filter (account type "0" and sync status 0),
                    // nothing is paid and an empty map is returned.
                    if (CollectionUtils.isNotEmpty(tradeMdList.left.get())) {
                        for (TradeSettleMdCash tradeMd : tradeMdList.left.get()) {
                            F.Either<Map, Error> resut = agentMdPayReq(tradeMd.getId(), mchNo, appId, form.getOpUserId());
                            if (resut.right.isDefined()) {
                                failNum+=1;
                            }else{
                                successNum+=1;
                            }
                        }
                    }
                    logger.info("本次批量打款：请求成功笔数：{}，请求失败笔数：{}", successNum, failNum);
                    return F.Either.Left(result);
                }
            }
            logger.info("本次批量打款：请求成功笔数：{}，请求失败笔数：{}", successNum, failNum);
            return F.Either.Left(result);
        } catch (Exception e) {
            logger.error("代付批量打款异常！", e);
            return F.Either.Right(FailCoding.AGENTPAY_DETAIL_QUERY_ERROR);
        }
    }

    public F.Either<Map, Error> hrAgentMdPay(TradeSettleCashForm form, String appId) {
        // Pays one existing TradeSettleMdCash by id and passes agentMdPayReq's result through
        // unchanged.
        try {
            F.Either<String, Error> mchNoRest = getHrMchId();
            if (mchNoRest.right.isDefined()) {
                return F.Either.Right(mchNoRest.right.get());
            }
            String mchNo = mchNoRest.left.get();
            F.Either<Map, Error> resut = agentMdPayReq(form.getId(), mchNo, appId, form.getOpUserId());
            if (!resut.right.isDefined()) {
                return resut;
            }
            return F.Either.Right(resut.right.get());
        } catch (Exception e) {
            logger.error("代付单条打款异常！", e);
            return F.Either.Right(FailCoding.AGENTPAY_DETAIL_QUERY_ERROR);
        }
    }

    public synchronized F.Either<Map, Error> agentMdPayReq(Integer id, String mchNo, String appId, String formOpUserId) {
        try {
            // A missing row gives null here, which validateMdReq turns into
            // AGENTPAY_QUERY_RETURN_EXIST.
            TradeSettleMdCash tradeMd = Ebean.find(TradeSettleMdCash.class, id);
            boolean isSeach = false;
            F.Either<Boolean, Error> valiReqdata = validateMdReq(tradeMd, appId, mchNo, formOpUserId);
            if (valiReqdata.right.isDefined()) {
                return F.Either.Right(valiReqdata.right.get());
            }
            isSeach = valiReqdata.left.get();
            String outTradeNo = getMchOrderNo(mchNo);
            F.Either<Map, Error> resut;
            // Unlike agentPayReq, the check on the fresh number runs only when validateMdReq did
            // query the gateway, that is, for records that were at state 3 or 5.
            if (isSeach) {
                F.Either<Boolean, Error> notInitValidateResut = notInitSearchOrderValidate(mchNo, outTradeNo, formOpUserId, appId);
                if (notInitValidateResut.right.isDefined()) {
                    return F.Either.Right(notInitValidateResut.right.get()) ;
                }
            }
            // As in agentPayReq, the number and state 1 are saved before the HTTP call.
            tradeMd.setOutTradeNo(outTradeNo);
            tradeMd.setFinalState(1);
            tradeMd.update();
            Map reqData = getReqAgentPayData(mchNo, appId, tradeMd.getCashTotalFee(),
                    tradeMd.getActType(), tradeMd.getCardType(), tradeMd.getActName(), tradeMd.getBankCardNo(),
                    tradeMd.getBankBranchName(), tradeMd.getBankBranchNo(), formOpUserId, tradeMd.getPayerCardNo(), tradeMd.getPayerCardName(), tradeMd.getOutTradeNo());
            resut = sendAgentPayReq(reqData, tradeMd, formOpUserId, appId);
            return resut;
        } catch (Exception e) {
            // Any exception here is logged at info level and reported as AGENTPAY_ORDER_ERROR.
            logger.info("过渡付款异常," + FailCoding.AGENTPAY_ORDER_ERROR.message, e);
            return F.Either.Right(FailCoding.AGENTPAY_ORDER_ERROR);
        }
    }

    public F.Either<Map, Error> sendAgentPayReq(Map<String, String> reqData, TradeSettleMdCash tradeMd, String formOpUserId, String appId) {
        // finalState starts at 0 and changes only from a gateway reply or an exception. If sendReq
        // returns a Right, 0 is what the finally block writes back over the 1 the caller set.
        int finalState = 0;
        try {
            F.Either<Map, Error> reqResut = sendReq(reqData);
            if (reqResut.right.isDefined()) {
                return F.Either.Right(reqResut.right.get());
            } else {
                Map<String, Object> successResut = reqResut.left.get();
                // The gateway's state is recorded before the message check, so a state-3 reply
                // with a message is returned as a Right but is still stored by the finally block.
                finalState = Integer.parseInt(successResut.get("agentPayStatus").toString());
                if (finalState == 3 && successResut.get("msg")!= null && StringUtils.isNotBlank(successResut.get("msg").toString())) {
                    return F.Either.Right(FailCoding.AGENTPAY_ORDER_ERROR.after(successResut.get("msg").toString()));
                }
                return reqResut;
            }
        } catch (Exception e) {
            // A thrown exception (network or parse) leaves the outcome unknown. It is recorded as
            // 1 so the record gets re-queried instead of being marked failed.
            finalState = 1;
            logger.error("调用华润代付异常！", e);
            return F.Either.Right(FailCoding.AGENTPAY_ORDER_ERROR);
        } finally {
            // Runs on every path, including the early returns. It stores the state on the merged
            // record and copies it to the source records.
            changeData(tradeMd, reqData, finalState);
            // Only the in-progress state is re-queried. It is enqueued with orderSign 1, the
            // transitional kind.
            if (finalState == 1) {
                String mchNo = reqData.get("mch_id");
                Map reqOrderData = getReqOrderData(mchNo, tradeMd.getOutTradeNo(), formOpUserId, appId);
                putSendQueue(tradeMd.getId(), tradeMd.getSettleNo(), tradeMd.getOutTradeNo(), 1, reqOrderData);
            }
        }
    }

    //查单
    public F.Either<Map, Error> searchOrder(TradeSettleCashForm form, String appId) {
        // Re-queries one direct record and stores the gateway's state. The early returns happen
        // before any write, and end() closes the transaction without a commit on those paths.
        Transaction tran = Ebean.beginTransaction();
        try {
            TradeSettleCash trade = Ebean.find(TradeSettleCash.class, Integer.valueOf(form.getId()));
            if (trade == null) {
                return F.Either.Right(FailCoding.AGENTPAY_QUERY_RETURN_EXIST);
            }
            // A record that has never been sent has no order number and cannot be queried.
            if (StringUtils.isBlank(trade.getOutTradeNo())) {
                logger.info(FailCoding.VALI_SAECH_ORDERNO_ERROR.message);
                return F.Either.Right(FailCoding.VALI_SAECH_ORDERNO_ERROR);
            }
            F.Either<String, Error> mchNoRest = getHrMchId();
            if (mchNoRest.right.isDefined()) {
                return F.Either.Right(mchNoRest.right.get()) ;
            }
            String mchNo = mchNoRest.left.get();
            Map reqdata = getReqOrderData(mchNo, trade.getOutTradeNo(), form.getOpUserId(), appId);
            F.Either<Map, Error> resut = sendSearchOrderReq(reqdata);
            if (resut.right.isDefined()) {
                return F.Either.Right(resut.right.get()) ;
            } else {
                Map<String, Object> agentPayStatus = resut.left.get();
                int finalState = Integer.valueOf(agentPayStatus.get("agentPayStatus").toString());
                trade.setFinalState(finalState);
                trade.update();
                // The commit comes before the error check, so a state-3 result is saved even
                // though the caller gets a Right.
                tran.commit();
                if(finalState == 3 && agentPayStatus.get("msg")!= null && StringUtils.isNotBlank(agentPayStatus.get("msg").toString())){
                    return F.Either.Right(FailCoding.AGENTPAY_QUERY_ORDER_ERROR.after(agentPayStatus.get("msg").toString()));
                }
                // A still-pending result is queued for an automatic re-query with orderSign 0, the
                // direct kind.
                if (finalState == 1) {
                    putSendQueue(trade.getId(), trade.getSettleNo(), trade.getOutTradeNo(), 0, reqdata);
                }
                return resut;
            }
        } catch (Exception e) {
            tran.rollback();
            logger.error("代付查单异常！", e);
            return F.Either.Right(FailCoding.AGENTPAY_DETAIL_QUERY_ORDER_ERROR);
        } finally {
            tran.end();
        }
    }

    public F.Either<Map, Error> searchMdOrder(TradeSettleCashForm form, String appId) {
        // Same as searchOrder for a merged transitional record. It also copies the state to the
        // source records inside the same transaction, so the merged record and its sources are
        // committed together.
        Transaction tran = Ebean.beginTransaction();
        try {
            TradeSettleMdCash tradeMd = Ebean.find(TradeSettleMdCash.class, Integer.valueOf(form.getId()));
            if (tradeMd == null) {
                return F.Either.Right(FailCoding.AGENTPAY_QUERY_RETURN_EXIST);
            }
            if (StringUtils.isBlank(tradeMd.getOutTradeNo())) {
                logger.info(FailCoding.VALI_SAECH_ORDERNO_ERROR.message);
                return F.Either.Right(FailCoding.VALI_SAECH_ORDERNO_ERROR);
            }
            F.Either<String, Error> mchNoRest = getHrMchId();
            if (mchNoRest.right.isDefined()) {
                return F.Either.Right(mchNoRest.right.get()) ;
            }
            String mchNo = mchNoRest.left.get();
            Map reqdata = getReqOrderData(mchNo, tradeMd.getOutTradeNo(), form.getOpUserId(), appId);
            F.Either<Map, Error> resut = sendSearchOrderReq(reqdata);
            if (resut.right.isDefined()) {
                return F.Either.Right(resut.right.get()) ;
            } else {
                Map<String, Object> agentPayStatus = resut.left.get();
                int finalState = Integer.valueOf(agentPayStatus.get("agentPayStatus").toString());
                tradeMd.setFinalState(finalState);
                tradeMd.update();
                // Only states 1, 2 and 3 reach the source records; for example a state of 5 leaves
                // their sync status unchanged.
                setSourceSynState(tradeMd, finalState);
                tran.commit();
                if(finalState == 3 && agentPayStatus.get("msg")!= null && StringUtils.isNotBlank(agentPayStatus.get("msg").toString())){
                    return F.Either.Right(FailCoding.AGENTPAY_QUERY_ORDER_ERROR.after(agentPayStatus.get("msg").toString()));
                }
                if (finalState == 1) {
                    putSendQueue(tradeMd.getId(), tradeMd.getSettleNo(), tradeMd.getOutTradeNo(), 1, reqdata);
                }
                return resut;
            }
        } catch (Exception e) {
            tran.rollback();
            logger.error("代付查单异常！", e);
            return F.Either.Right(FailCoding.AGENTPAY_DETAIL_QUERY_ORDER_ERROR);
        } finally {
            tran.end();
        }
    }

    public F.Either<Boolean, Error> validataHbDataReq(TradeSettleCash trade) throws Exception {
        // Null and negative amounts are rejected, but zero passes this pre-check; validateReq
        // rejects zero later when the record is paid.
        if (trade.getCashTotalFee() == null || (trade.getCashTotalFee().compareTo(BigDecimal.ZERO) < 0)) {
            logger.info(FailCoding.VALIDATE_HB_TOTAL_FEE_ERROR.message + " 单据编号：{}", trade.getId());
            return F.Either.Right(FailCoding.VALIDATE_HB_TOTAL_FEE_ERROR);
        }
        return F.Either.Left(true);
    }

    public F.Either<Boolean, Error> validateMdForm(TradeSettleCashForm trade, String appId) {
        // Checks the form's filter values before a transitional batch: a non-blank appId, card
        // type exactly 0, a final state that is null, 0, 3 or 5, account type exactly "0" (null
        // fails), and a sync status that is null or 0.
        if(StringUtils.isBlank(appId)){
            logger.info(FailCoding.VALIDATE_APPID_ERROR.message);
            return F.Either.Right(FailCoding.VALIDATE_APPID_ERROR);
        }
        if (trade.getCardType() != null && 0 == trade.getCardType()) {
            if (trade.getFinalState() != null &&
                    0 != trade.getFinalState() &&
                    3 != trade.getFinalState() &&
                    5 != trade.getFinalState()) {
                return F.Either.Right(FailCoding.VALIDATE_FINAL_STATE_ERROR);
            }
            if (!"0".equals(trade.getActType())) {
                return F.Either.Right(FailCoding.VALIDATE_FINAL_ACT_STATE_ERROR);
            }
            if (trade.getSyncStatus() != null && 0 != trade.getSyncStatus()) {
                return F.Either.Right(FailCoding.VALIDATE_FINAL_SYN_STATE_ERROR);
            }
            return F.Either.Left(true);
        }else{
            return F.Either.Right(FailCoding.VALIDATE_CARD_TYPE_ERROR) ;
        }
    }

    /**
     * Reads the account number from the global config row with key HR_PAY_ACCOUNT in domain 0 on
     * every call, with no caching. A missing or blank value and a database error return different
     * error codes.
     */
    public static F.Either<String, Error> getHrMchId() {
        try {
            SystemGlobalConfig config = Ebean.find(SystemGlobalConfig.class)
                    .where()
                    .eq("key_code", "HR_PAY_ACCOUNT")
                    .eq("domain_id", 0)
                    .setMaxRows(1)
                    .findUnique();
            if (config == null || StringUtils.isBlank(config.getValue())) {
                logger.info("请配置华润代付电子账户！HR_PAY_ACCOUNT");
                return F.Either.Right(FailCoding.AGENTPAY_DETAIL_MCHNO_ERROR);
            }
            return F.Either.Left(config.getValue());
        } catch (Exception e) {
            logger.info(FailCoding.AGENTPAY_MCHNO_ERROR.message, e);
            return F.Either.Right(FailCoding.AGENTPAY_MCHNO_ERROR);
        }
    }

    public F.Either<Map, Error> sendReq(Map<String, String> reqData) throws Exception {
        // Returns a Left with agentPayStatus and msg but no errCode key. Exceptions are not caught
        // here; the sendAgentPayReq callers treat them as state 1.
        Map<String, Object> result = new HashMap<>();
        Map<String, String> resMap = null;
        if (StringUtils.isBlank(gateApiSpiUrl)) {
            logger.info(FailCoding.AGENTPAY_ORDER_ERROR.message + "华润代付接口请求请求地址不存在！");
            return F.Either.Right(FailCoding.AGENTPAY_ORDER_ERROR.after("华润代付接口请求请求地址不存在！"));
        }
        // The JSON is built only for logging; the request itself posts the map.
        String reqDataJson = Json.stringify(Json.toJson(reqData));
        logger.info("req data:{}", reqDataJson);
        String res = HttpUtil.post(gateApiSpiUrl + "?format=json", reqData).toStr();
        resMap = Json.fromJson(Json.parse(res), Map.class);
        // Only a return_code of "success" (case-insensitive) counts as a transport success;
        // anything else takes the else branch with the gateway's return_msg.
        if (resMap != null && "success".equalsIgnoreCase(resMap.get("return_code"))) {
            if ("success".equalsIgnoreCase(resMap.get("result_code"))) {
                logger.info("调用代付打款成功、业务结果成功！result：{}", res);
                // The gateway's trade_state string goes through Enums.AgentPayStatus and is then
                // translated into a local state by getUloTradeState.
                Enums.AgentPayStatus state = Enums.AgentPayStatus.val(resMap.get("trade_state"));
                int finalState = getUloTradeState(state.val());
                result.put("agentPayStatus", finalState);
                result.put("msg", resMap.get("trade_state_desc"));
            } else {
                logger.info("调用代付接口成功、业务结果失败！result：{}", res);
                // An accepted call with a failed business result is recorded as failed (3), using
                // err_code_des as the message.
                result.put("agentPayStatus", 3);
                result.put("msg", resMap.get("err_code_des"));
            }
            return F.Either.Left(result);
        } else {
            logger.info("调用代付接口失败！result：{}", res);
            return F.Either.Right(FailCoding.AGENTPAY_ORDER_ERROR.after(resMap.get("return_msg")));
        }
    }

    //代付
    public F.Either<Map, Error> sendAgentPayReq(Map<String, String> reqData, TradeSettleCash trade, String formOpUserId, String appId) {
        // Direct-record counterpart of the TradeSettleMdCash overload. It follows the same state
        // rules but persists through changeTradeData and enqueues re-queries with orderSign 0.
        int finalState = 0;
        try {
            F.Either<Map, Error> reqResut = sendReq(reqData);
            if (reqResut.right.isDefined()) {
                return F.Either.Right(reqResut.right.get());
            } else {
                Map<String, Object> successResut = reqResut.left.get();
                finalState = Integer.parseInt(successResut.get("agentPayStatus").toString());
                if (finalState == 3 && successResut.get("msg")!= null && StringUtils.isNotBlank(successResut.get("msg").toString())) {
                    return F.Either.Right(FailCoding.AGENTPAY_ORDER_ERROR.after(successResut.get("msg").toString()));
                }
                return reqResut;
            }
        } catch (Exception e) {
            // An exception here leaves the record at state 1, so the automatic re-query can settle
            // it later.
            finalState = 1;
            logger.error("调用华润代付异常！", e);
            return F.Either.Right(FailCoding.AGENTPAY_ORDER_ERROR);
        } finally {
            // Runs on every path. When sendReq returned a Right, finalState is still 0, so the
            // record goes back to a payable state.
            changeTradeData(trade, reqData, finalState);
            if (finalState == 1) {
                String mchNo = reqData.get("mch_id");
                Map reqOrderData = getReqOrderData(mchNo, trade.getOutTradeNo(), formOpUserId, appId);
                putSendQueue(trade.getId(), trade.getSettleNo(), trade.getOutTradeNo(), 0, reqOrderData);
            }
        }
    }

    public F.Either<Boolean, Error> changeData(TradeSettleMdCash tradeMd, Map<String, String> reqData, int finalState) {
        // Uses its own transaction, so the merged record and the source-record updates from
        // setSourceSynState are committed or rolled back together.
        Transaction tran = Ebean.beginTransaction();
        try {
            tradeMd.setOutTradeNo(reqData.get("out_trade_no"));
            tradeMd.setFinalState(finalState);
            setSourceSynState(tradeMd, finalState);
            tradeMd.update();
            tran.commit();
        } catch (Exception e) {
            tran.rollback();
            logger.error("修改代付状态数据异常！", e);
            return F.Either.Right(FailCoding.AGENTPAY_SAVE_ORDER_ERROR);
        } finally {
            tran.end();
        }
        return F.Either.Left(true);
    }

    public void setSourceSynState(TradeSettleMdCash tradeMd, int finalState) throws Exception {
        // cashIds is the comma-joined id list built by mergePrivateData. For example, "12,15"
        // becomes the set {12, 15} and both rows are updated in one statement.
        if (tradeMd.getCashIds().contains(",")) {
            Set<Integer> ids = Arrays.asList(tradeMd.getCashIds().split(",")).stream().map(tid -> Integer.parseInt(tid)).collect(Collectors.toSet());
            // Only 1, 2 and 3 are copied to the sources. A 0 written after a gateway error leaves
            // them at 1, the value mergePrivateData set.
            if (finalState == 1 || finalState == 2 || finalState == 3) {
                Ebean.update(TradeSettleCash.class)
                        .set("syncStatus", finalState)
                        .where()
                        .in("id", ids)
                        .update();
            }
        } else {
            // Without a comma, cashIds holds a single id, which is looked up directly; if that row
            // is missing, nothing changes.
            TradeSettleCash trade = Ebean.find(TradeSettleCash.class)
                    .where()
                    .eq("id", tradeMd.getCashIds())
                    .setMaxRows(1)
                    .findUnique();
            if (trade != null) {
                if (finalState == 1 || finalState == 2 || finalState == 3) {
                    trade.setSyncStatus(finalState);
                    trade.update();
                }
            }
        }
    }

    /**
     * 修改单据信息
     */
    public F.Either<Boolean, Error> changeTradeData(TradeSettleCash trade, Map<String, String> reqData, int finalState) {
        // No transaction is opened here, so the update follows whatever transaction is active for
        // the caller, if any. An error is logged and returned instead of thrown.
        try {
            trade.setFinalState(finalState);
            trade.setOutTradeNo(reqData.get("out_trade_no"));
            trade.update();
        } catch (Exception e) {
            logger.error("修改代付状态数据异常！", e);
            return F.Either.Right(FailCoding.AGENTPAY_SAVE_DATA_ERROR);
        }
        return F.Either.Left(true);
    }

    public F.Either<Map, Error> sendSearchOrderReq(Map reqData) {
        // Catches every exception, so callers only ever see Left or Right. A Left carries
        // agentPayStatus, msg and errCode, where errCode is "" when the business result succeeded.
        Map<String, Object> result = new HashMap<>();
        Map<String, String> resMap = null;
        try {
            if (StringUtils.isBlank(gateApiSpiUrl)) {
                logger.info(FailCoding.AGENTPAY_QUERY_ORDER_ERROR.message + "华润查单接口请求地址不存在！");
                return F.Either.Right(FailCoding.AGENTPAY_QUERY_ORDER_ERROR.after("华润查单接口请求地址不存在！"));
            }
            String reqDataJson = Json.stringify(Json.toJson(reqData));
            logger.info("req data:{}", reqDataJson);
            String res = HttpUtil.post(gateApiSpiUrl + "?format=json", reqData).toStr();
            resMap = Json.fromJson(Json.parse(res), Map.class);
            // The same success / business-failure split as sendReq, except that the gateway's
            // err_code is also kept as errCode for the "CASHTRANS_NOE_EXISTS" checks.
            if (resMap != null && "success".equalsIgnoreCase(resMap.get("return_code"))) {
                if ("success".equalsIgnoreCase(resMap.get("result_code"))) {
                    logger.info("调用代付查单接口成功、业务结果成功！result：{}", res);
                    Enums.AgentPayStatus state = Enums.AgentPayStatus.val(resMap.get("trade_state"));
                    int finalState = getUloTradeState(state.val());
                    result.put("agentPayStatus", finalState);
                    result.put("msg", resMap.get("trade_state_desc"));
                    result.put("errCode", "");
                } else {
                    logger.info("调用代付查单、业务结果失败！result：{}", res);
                    result.put("agentPayStatus", 3);
                    result.put("msg", resMap.get("err_code_des"));
                    result.put("errCode", resMap.get("err_code"));
                }
            }

            // A return_code of "FAIL" becomes a Right. Any other value that is not "success" skips
            // both branches, and the Left map returned is empty.
            if (resMap != null && "FAIL".equalsIgnoreCase(resMap.get("return_code"))) {
                logger.info("调用代付查单接口失败！result：{}", res);
                return F.Either.Right(FailCoding.AGENTPAY_QUERY_ORDER_ERROR.after(resMap.get("return_msg")));
            }
        } catch (Exception e) {
            // Network or parse errors become AGENTPAY_QUERY_ORDER_ERROR instead of propagating.
            logger.error("调用华润代付查单异常！", e);
            return F.Either.Right(FailCoding.AGENTPAY_QUERY_ORDER_ERROR);
        }
        return F.Either.Left(result);
    }

    @PostConstruct
    private void initAgentPayConsumer() {
        try {
            if (enableBol) {
                Thread consumer = new Thread(new HrAgainSearchOrderConsumer());
                consumer.start();
            }
        } catch (Exception e) {
            logger.info("启动自动查单异常！", e);
        }
    }

    /**
     * 当前时间, 秒
     *
     * @return 秒
     */
    public static int currentSeconds() {
        // Milliseconds divided by 1000, cast to int. The result is correct while epoch seconds
        // stay below Integer.MAX_VALUE.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public int getUloTradeState(int hrTradeState) {
        // Maps the gateway's states to local ones: not paid or processing becomes 1, success 2,
        // revoked, pay error, closed or failure 3, and the three refund variants 4, 5 and 6.
        // Anything else becomes 0, which the validators treat as payable again.
        if (Enums.AgentPayStatus.NOTPAY.val() == hrTradeState || Enums.AgentPayStatus.PROCESSING.val() == hrTradeState) {
            return 1;
        } else if (Enums.AgentPayStatus.SUCCESS.val() == hrTradeState) {
            return 2;
        } else if (Enums.AgentPayStatus.REVOKED.val() == hrTradeState || Enums.AgentPayStatus.PAYERROR.val() == hrTradeState || Enums.AgentPayStatus.CLOSE.val() == hrTradeState || Enums.AgentPayStatus.FAILURE.val() == hrTradeState) {
            return 3;
        } else if (Enums.AgentPayStatus.TRADE_F_REFUND_F.val() == hrTradeState) {
            return 4;
        } else if (Enums.AgentPayStatus.TRADE_F_REFUND_S.val() == hrTradeState) {
            return 5;
        } else if (Enums.AgentPayStatus.TRADE_F_REFUND_P.val() == hrTradeState) {
            return 6;
        } else {
            return 0;
        }
    }

    public static void putSendQueue(Integer id, Long settleNo, String outTradeNo, int orderSign, Map reqData) {
        // Only acts when the flag is on. The count starts at 1 and the first send time is now plus
        // firstWaitTime minutes; for example, 1 minute puts it 60000 ms ahead.
        try {
            if (enableBol) {
                HrAgentPayMsg msg = new HrAgentPayMsg();
                msg.setId(id.toString());
                msg.setFailNum(1);
                msg.setMsg(reqData);
                msg.setSettleNo(settleNo);
                msg.setOrderSign(orderSign);
                msg.setOutTradeNo(outTradeNo);
                long nextTime = System.currentTimeMillis();
                nextTime += firstWaitTime * 60 * 1000;
                msg.setSnedTime(new Date(nextTime));
                // A message is skipped if the queue already contains one equal to it, as decided
                // by HrAgentPayMsg.equals. Because the queue is unbounded, put does not block.
                if (!SEARCH_ORDER_MSG_QUEUE.contains(msg)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // orderSign 0 marks a direct record and 1 a transitional one, and the log
                    // label is chosen from it.
                    logger.info("自动查单 单据编号：{},下次查单时间：{},自动查单计数：{},单据类型：{}", msg.getId(), sdf.format(msg.getSnedTime()), msg.getFailNum(), 0 == orderSign ? "普通代付单据查询" : "过渡单据查询");
                    SEARCH_ORDER_MSG_QUEUE.put(msg);
                }
            }
        } catch (InterruptedException e) {
            logger.error("华润自动查单数据添加异常！", e);
        }
    }

    public F.Either<BankAct, Error> getUnifyAccount() {
        // Follows a chain of lookups: the HR_CASH_MCHNO config value, then the DealerInfo with
        // that merchant number, then its EntityInfo, then that entity's BankAct. That account
        // becomes the receiving side of every merged transitional payment.
        try {
            SystemGlobalConfig config = Ebean.find(SystemGlobalConfig.class).where().eq("key_code", "HR_CASH_MCHNO").eq("domain_id", 0).setMaxRows(1).findUnique();
            if (config == null || StringUtils.isBlank(config.getValue())) {
                logger.info("未配置华润过渡收款统一账户商户号！keyCode:HR_CASH_MCHNO");
                return F.Either.Right(FailCoding.TRADE_CASH_MCH_ERROR);
            }
            DealerInfo cashMch = Ebean.find(DealerInfo.class).where().eq("merchantNo", config.getValue()).setMaxRows(1).findUnique();
            if (cashMch == null) {
                logger.info("华润过渡收款统一账户商户不存在！");
                return F.Either.Right(FailCoding.TRADE_CASH_MCH_ERROR);
            }
            EntityInfo entityInfo = Ebean.find(EntityInfo.class, cashMch.getOrgId());
            if (entityInfo == null) {
                logger.info("华润过渡收款统一账户商户组织机构不存在！");
                return F.Either.Right(FailCoding.TRADE_CASH_MCH_ERROR);
            }
            BankAct cashBankAct = Ebean.find(BankAct.class).where().eq("orgId", entityInfo.getId()).setMaxRows(1).findUnique();
            // Each receiving field the pay request needs must be present, including the branch
            // code, and the card type must not be negative.
            if (cashBankAct == null || StringUtils.isBlank(cashBankAct.getType()) || StringUtils.isBlank(cashBankAct.getName())
                    || StringUtils.isBlank(cashBankAct.getSubbranchName()) || StringUtils.isBlank(cashBankAct.getBankCardno())
                    || StringUtils.isBlank(cashBankAct.getSubbanrchCode())) {
                logger.info(FailCoding.TRADE_CASH_MCH_ERROR.message);
                return F.Either.Right(FailCoding.TRADE_CASH_MCH_ERROR);
            }
            if (cashBankAct.getCardType() < 0) {
                logger.info(FailCoding.TRADE_CASH_MCH_ERROR.message);
                return F.Either.Right(FailCoding.TRADE_CASH_MCH_ERROR);
            }
            return F.Either.Left(cashBankAct);
        } catch (Exception e) {
            logger.info(FailCoding.AGENTPAY_CASH_MCH_DB_ERROR.message, e);
            return F.Either.Right(FailCoding.AGENTPAY_CASH_MCH_DB_ERROR);
        }
    }

    public F.Either<List<TradeSettleMdCash>, Error> mergePrivateData(List<TradeSettleCash> tradeSettleCashList, BankAct unifyAccount) {
        // Merges in one transaction. If any ally lacks a payer account, the method returns before
        // commit, so the earlier groups' sync-status updates and saved rows are not committed
        // either.
        Transaction tran = Ebean.beginTransaction();
        List<TradeSettleMdCash> tradeMdList = Lists.newArrayList();
        try {
            // Only private-account records that have not been merged yet (sync status 0) are
            // merged. Other records in the list are ignored here.
            List<TradeSettleCash> filterList = tradeSettleCashList.stream().filter(t -> "0".equals(t.getActType())
                    && t.getSyncStatus() != null && 0 == t.getSyncStatus()).collect(Collectors.toList());
            // Records are grouped by ally, and each group becomes one merged record; the order of
            // the groups is not fixed. A null ally makes groupingBy throw, and that lands in the
            // catch and rollback.
            Map<String, List<TradeSettleCash>> groupByAlly = filterList.stream().collect(Collectors.groupingBy(TradeSettleCash::getAlly));
            for (Map.Entry<String, List<TradeSettleCash>> entry : groupByAlly.entrySet()) {
                String k = entry.getKey();
                List<TradeSettleCash> v = entry.getValue();
                ThirdPartyCompanion tpc = Ebean.find(ThirdPartyCompanion.class).where().eq("companion", k).setMaxRows(1).findUnique();
                if (tpc == null || StringUtils.isBlank(tpc.getPayAccountCardno()) || StringUtils.isBlank(tpc.getPayAccountName())) {
                    logger.info(FailCoding.AGENTPAY_QUERY_DG_RETURN_EXIST.message + "结算商户号：{}", k);
                    return F.Either.Right(FailCoding.AGENTPAY_QUERY_DG_RETURN_EXIST);
                }
                TradeSettleMdCash mdCash = new TradeSettleMdCash();
                // Sums the amounts. For example, two records of the same ally with 100 and 50 give
                // one merged record of 150. Null amounts were rejected earlier by
                // validataHbDataReq.
                BigDecimal totalFee = v.stream().map(TradeSettleCash::getCashTotalFee).reduce(BigDecimal.ZERO, BigDecimal::add);
                int eqTotalQua = 0;
                BigDecimal eqTotalFee = BigDecimal.ZERO;
                int eqRefundQua = 0;
                BigDecimal eqRefundFee = BigDecimal.ZERO;
                BigDecimal poundage = BigDecimal.ZERO;
                BigDecimal refundPodg = BigDecimal.ZERO;
                BigDecimal trdPodg = BigDecimal.ZERO;
                BigDecimal trdRefundPodg = BigDecimal.ZERO;
                BigDecimal cashPodg = BigDecimal.ZERO;
                for (TradeSettleCash t : v) {
                    eqTotalQua+=t.getEqTotalQua();
                    eqTotalFee = t.getEqTotalFee().add(eqTotalFee);
                    eqRefundQua+=t.getEqRefundQua();
                    eqRefundFee = t.getEqRefundFee().add(eqRefundFee);
                    poundage = t.getPoundage().add(poundage);
                    refundPodg = t.getRefundPodg().add(refundPodg);
                    trdPodg = t.getTrdPodg().add(trdPodg);
                    trdRefundPodg = t.getTrdRefundPodg().add(trdRefundPodg);
                    cashPodg = t.getCashPodg().add(cashPodg);
                    // Sync status 1 keeps the record out of future merges, which require 0, and
                    // out of direct payment, which requires null or 2.
                    t.setSyncStatus(1);
                    t.update();
                }
                List<String> ids = v.stream().map(t -> String.valueOf(t.getId())).collect(Collectors.toList());
                logger.info("过渡合并数据：ally:" + k + "ids:" + ids);
                String cashIds = String.join(",", ids);
                // The remaining properties are copied from the group's last record. The listed
                // names are excluded because they are set below or belong only to the merged
                // record.
                TradeSettleCash endTrande = v.get(v.size() - 1);
                BeanUtils.copyProperties(endTrande, mdCash
                        , new String[]{"id", "ally", "bankName", "bankCardno", "cashTotalFee", "createTime", "cashIds"});
                mdCash.setEqTotalQua(eqTotalQua);
                mdCash.setEqTotalFee(eqTotalFee);
                mdCash.setEqRefundQua(eqRefundQua);
                mdCash.setEqRefundFee(eqRefundFee);
                mdCash.setPoundage(poundage);
                mdCash.setRefundPodg(refundPodg);
                mdCash.setTrdPodg(trdPodg);
                mdCash.setCashPodg(cashPodg);
                mdCash.setTrdRefundPodg(trdRefundPodg);
                mdCash.setAlly(k);
                // The receiver is the unified account and the payer is the ally's own pay account,
                // so the merged payment moves the group's total from the ally into the unified
                // account.
                mdCash.setActType(unifyAccount.getType());
                mdCash.setCardType(unifyAccount.getCardType());
                mdCash.setActName(unifyAccount.getName());
                mdCash.setBankName(unifyAccount.getBankName());
                mdCash.setBankBranchName(unifyAccount.getSubbranchName());
                mdCash.setBankCardNo(unifyAccount.getBankCardno());
                mdCash.setBankBranchNo(unifyAccount.getSubbanrchCode());
                mdCash.setPayerCardNo(tpc.getPayAccountCardno());
                mdCash.setPayerCardName(tpc.getPayAccountName());
                mdCash.setCashTotalFee(totalFee);
                // cashIds joins the source ids, for example "12,15"; setSourceSynState later
                // splits it to update those rows.
                mdCash.setCashIds(cashIds);
                mdCash.setCreateTime(new Date());
                mdCash.save();
                tradeMdList.add(mdCash);
            }
            // The commit happens only after every group is saved, so the merge either fully
            // succeeds or is not committed.
            tran.commit();
        } catch (Exception e) {
            tran.rollback();
            logger.error("代付过渡数据保存异常！", e);
            return F.Either.Right(FailCoding.AGENTPAY_SAVE_ORDER_ERROR);
        } finally {
            tran.end();
        }
        return F.Either.Left(tradeMdList);
    }

    public void startup() {
        // Only sets the flag; it neither restarts a thread nor touches the queue.
        if (!running) {
            this.running = true;
        }
    }


    public void shutdown() {
        // Only clears the flag; messages already queued remain.
        this.running = false;
    }

    public void clearQueue() {
        // Drops every pending re-query message, including those added by other instances, because
        // the queue is static.
        SEARCH_ORDER_MSG_QUEUE.clear();
    }

    // 单位元化成分
    public long toFen(double totalFee) {
        // BigDecimal.valueOf uses the double's shortest decimal string, so 12.34 becomes exactly
        // 1234. longValue drops any fraction below one fen; for example 0.005 gives 0.5 and then
        // 0.
        BigDecimal b = BigDecimal.valueOf(totalFee).multiply(BigDecimal.valueOf(100));
        return b.longValue();
    }
}
