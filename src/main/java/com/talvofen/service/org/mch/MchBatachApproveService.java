/*
 * Approves merchants in bulk. Afterwards it either clones each approved merchant to a partner bank
 * (cloud path), or moves its temp settlement accounts into live ones and syncs it (bank path).
 * Both async entry points run processMchExamineInfo, which checks and stamps DealerInfo rows and
 * flushes them in chunks through approve. approve writes dealers, refund permissions and exam logs
 * in one Ebean transaction, and on the bank path it links settlement accounts in that same
 * transaction. On the cloud path it calls mchApplyByCLoud after commit, which clones entity,
 * dealer, center rows, custom groups and temp accounts in a second transaction and resets the
 * dealers to awaiting audit if that fails.
 */
package com.talvofen.service.org.mch;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Transaction;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.commons.MD5;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.dealer.DealerExamLog;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.CustomCombindTemp;
import com.talvofen.domain.payment.CustomTradetypeTemp;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.domain.payment.TransType;
import com.talvofen.domain.refund.DealerRefundAuth;
import com.talvofen.domain.systems.SystemGlobalConfig;
import com.talvofen.form.org.mch.DealerInfoForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * 商户批量审核服务
 */
@Lazy
@Service
public class MchBatachApproveService {

    private static final Logger logger = LoggerFactory.getLogger(MchBatachApproveService.class);

    /**
     * Used only by the bank path, after every chunk has gone through approve.
     */
    @Autowired
    private MchSyncService     mchSyncService;

    /**
     * 云端批量审核并进件
     *
     * @param dealerInfoList
     * @param dealerInfoForm
     * @param uloBankNo
     */
    @Async
    public void batachApproveByCloud(List<DealerInfo> dealerInfoList, DealerInfoForm dealerInfoForm, String uloBankNo) {
        // Because of @Async this runs on Spring's executor, so the caller does not wait and errors
        // surface only in the log; the "cloud" flag makes approve clone each committed chunk.
        processMchExamineInfo(dealerInfoList, dealerInfoForm, "cloud", uloBankNo);
    }

    /**
     * 银行批量审核并同步商户
     *
     * @param dealerInfoList
     * @param dealerInfoForm
     * @param uloBankNo
     */
    @Async
    public void batachApproveByBank(List<DealerInfo> dealerInfoList, DealerInfoForm dealerInfoForm, String uloBankNo) {
        // Sync starts only after all chunks are processed and receives the whole input list,
        // including dealers skipped by the checks or whose chunk rolled back.
        processMchExamineInfo(dealerInfoList, dealerInfoForm, "bank", uloBankNo);
        try {
            mchSyncService.mchSyncByAuto(dealerInfoList);
        } catch (Exception e) {
            // A sync failure is logged and not rethrown, so approvals already committed stay in
            // place.
            logger.error("MchBatchApproveService" + FailCoding.MCH_BATCH_EXAMINE_ERROR, e);
        }
    }

    /**
     * 交易类型的通道是否包含指定银行编号
     *
     * @param ptCenterId
     * @param zxBankNo
     * @return
     */
    public boolean isZX(int ptCenterId, String zxBankNo) {
        // Looks up the trade type by primary key; a missing row or a blank channel string yields
        // false.
        TransType transType = Ebean.find(TransType.class, ptCenterId);
        if (transType != null && StringUtils.isNotBlank(transType.getTradeChan())) {
            // indexOf is a plain substring search, so a bank number contained inside a longer code
            // in the channel string also counts as a match.
            int index = transType.getTradeChan().indexOf(zxBankNo);
            return index > -1;
        }
        return false;
    }

    /**
     * 处理商户信息(审核、激活)
     *
     * @param dealerInfoList
     * @param dealerInfoForm
     * @param platformFlag
     */
    private void processMchExamineInfo(List<DealerInfo> dealerInfoList, DealerInfoForm dealerInfoForm, String platformFlag,
                                       String uloBankNo) {
        // Chunk size from global config, 200 by default; it must be positive because it is the
        // divisor in the modulo test further down.
        int batchNum = getDealerBatchCommitCount();
        // Loads the temp settlement accounts of every input dealer in one query; this list later
        // feeds the per-dealer check, the bank-path account move and the cloud-path account copy.
        List<BankActTemp> allBankActTempList = Ebean.find(BankActTemp.class).where()
                .in("orgId", dealerInfoList.stream().map(x -> x.getOrgId()).collect(Collectors.toList())).findList();
        // The three lists stay aligned entry for entry and are emptied by approve after each
        // flush, which restarts the size count for the next chunk.
        List<DealerInfo> infoList = new ArrayList<>(batchNum);
        List<DealerRefundAuth> returnList = new ArrayList<>(batchNum);
        List<DealerExamLog> logList = new ArrayList<>(batchNum);
        for (DealerInfo dealerInfo : dealerInfoList) {
            // A null sendEmail is treated as 0, meaning no sign key has been issued yet.
            int sendEmial = null == dealerInfo.getSendEmail() ? 0 : dealerInfo.getSendEmail();
            EntityInfo entityInfo = Ebean.find(EntityInfo.class, dealerInfo.getOrgId());
            // Dealers without an entity row are logged and skipped; nothing is written for them.
            if (null == entityInfo) {
                logger.info("MchBatachApproveService批量审核MerchantNo:" + dealerInfo.getMerchantNo() + FailCoding.MCH_ENTITY_NOT_EXIST);
                continue;
            }
            List<BankActTemp> bankActs = allBankActTempList.stream().filter(x -> x.getOrgId().equals(dealerInfo.getOrgId())).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(bankActs)) {
                logger.info("MchBatachApproveService批量审核MerchantNo:" + dealerInfo.getMerchantNo() + FailCoding.MCH_PAY_BANKACT_NOT_EXIST);
                continue;
            }
            // Any account of type "1" with a blank subbranch code blocks the dealer; for example
            // two accounts, one of them such a row, give blankCount 1 and the dealer is skipped.
            long blankCount = bankActs.stream().filter(x -> StringUtils.isBlank(x.getSubbanrchCode()) && "1".equalsIgnoreCase(x.getType())).count();
            if (blankCount > 0) {
                logger.info("MchBatachApproveService批量审核MerchantNo:" + dealerInfo.getMerchantNo() + FailCoding.BANK_ACT_SUBBANRCHCODE_IS_NULL);
                continue;
            }
            // Only first-time dealers get a new sign key, an MD5 of a random UUID; dealers whose
            // sendEmail is already set keep their existing key.
            if (0 == sendEmial) {
                dealerInfo.setSendEmail(1);
                dealerInfo.setSignkey(MD5.sign(UUID.randomUUID().toString()));
            }
            // One Date is shared so exam time and activation time are identical.
            Date currentDate = new Date();
            dealerInfo.setOperationEmp(dealerInfoForm.getOperationEmp());
            dealerInfo.setExamState(Enums.ChanExamState.AUDIT_SUCCESS.val());
            dealerInfo.setExamIllu("批量审核");
            dealerInfo.setExamTime(currentDate);
            dealerInfo.setActiveTime(currentDate);
            dealerInfo.setActiveState(Enums.ChanExamState.AUDIT_SUCCESS.val());
            dealerInfo.setActiveIllu("批量激活");
            infoList.add(dealerInfo);
            // Refund permission and exam log are built now but saved only when the chunk is
            // flushed.
            returnList.add(createRefund(dealerInfo));
            logList.add(addExamineLog(entityInfo.getId(), dealerInfo.getOperationEmp()));
            // With batchNum 200 and 450 dealers passing the checks, flushes happen when the size
            // reaches 200, then 200 again after the clear, and the call after the loop writes the
            // last 50.
            if (infoList.size() % batchNum == 0) {
                approve(infoList, returnList, logList, platformFlag, uloBankNo, batchNum, allBankActTempList);
            }
        }
        // Flushes the remainder; approve ignores an empty list, so an exact multiple of batchNum
        // adds no extra transaction.
        approve(infoList, returnList, logList, platformFlag, uloBankNo, batchNum, allBankActTempList);
    }

    /**
     * 转移结算账户并关联商户中心的结算账户
     *
     * @param dealerInfoList
     * @return
     */
    private F.Either<Boolean, Error> processBankActAndDefrMchCenter(List<DealerInfo> dealerInfoList,
                                                                                           List<BankActTemp> allBankActTempList) {
        //结算账户转移到本地
        List<BankAct> bankActList = new ArrayList<>();
        // acntId and updateVersion are left unset on the copy, so save generates a new account id
        // instead of reusing the temp row's.
        String[] ignoreProperties = {"acntId", "updateVersion"};
        // Only temp accounts of dealers in this chunk are copied, though the list covers the whole
        // input; these saves join the transaction approve began on this thread.
        for (BankActTemp bankActTemp : allBankActTempList.stream().filter(x -> dealerInfoList.stream().anyMatch(d -> d.getOrgId().equals(x.getOrgId()))).collect(Collectors.toList())) {
            BankAct bankAct = new BankAct();
            BeanUtils.copyProperties(bankActTemp, bankAct, ignoreProperties);
            bankAct.save();
            bankActList.add(bankAct);

            // Links the temp row to its live copy; the id exists because save has just run.
            bankActTemp.setBankActId(bankAct.getAcntId());
            bankActTemp.update();
        }

        //商户关联的中心
        List<DefrCenterMch> allCenterMchList = Ebean.find(DefrCenterMch.class).where()
                .in("merchantId", dealerInfoList.stream().map(x -> x.getId()).collect(Collectors.toList())).findList();
        if (CollectionUtils.isNotEmpty(allCenterMchList)) {
            // Groups the center rows by merchant id so each dealer is resolved once.
            Map<Integer, List<DefrCenterMch>> defrCenterMchMap = allCenterMchList.stream()
                    .collect(Collectors.groupingBy(DefrCenterMch::getMerchantId));
            for (Integer merchantId : defrCenterMchMap.keySet()) {
                // The query selected only these dealers' ids, so each key has a matching dealer.
                DealerInfo dealerInfo = dealerInfoList.stream().filter(x -> x.getId().equals(merchantId)).findFirst().get();
                List<DefrCenterMch> centerMchList = defrCenterMchMap.get(merchantId);
                for (DefrCenterMch defrCenterMch : centerMchList) {
                    // Keeps the first two dot-separated parts of transId, e.g. "a.b.c" becomes
                    // "a.b"; a transId without a dot makes split()[1] throw, which approve's catch
                    // turns into a rollback of the chunk.
                    String transId = defrCenterMch.getTransId().split("\\.")[0] + "." + defrCenterMch.getTransId().split("\\.")[1];
                    // Takes the first copied account of the same org whose transId contains that
                    // prefix; rows without a match keep their current pcmAccountId.
                    BankAct bankAct = bankActList.stream().filter(x -> x.getOrgId().equals(dealerInfo.getOrgId()) && x.getTransId().contains(transId)).findFirst().orElse(null);
                    if (null != bankAct) {
                        defrCenterMch.setPcmAccountId(bankAct.getAcntId());
                        defrCenterMch.update();
                    }
                }
            }
        }
        // Every path that returns reaches this Left(true); problems arrive as exceptions instead.
        return F.Either.Left(true);
    }

    /**
     * 创建退款权限
     *
     * @param mch
     */
    private DealerRefundAuth createRefund(DealerInfo mch) {
        // An existing permission for the merchant number is returned unchanged and saved again
        // with the chunk; only a missing one is built with these defaults.
        DealerRefundAuth refundMchauth = Ebean.find(DealerRefundAuth.class).where().eq("merchantNo", mch.getMerchantNo()).setMaxRows(1).findUnique();
        if (refundMchauth == null) {
            refundMchauth = new DealerRefundAuth();
            // authId is derived from the merchant number, so a given merchant always gets the same
            // id.
            refundMchauth.setAuthId(MD5.sign(mch.getMerchantNo()));
            refundMchauth.setMerchantNo(mch.getMerchantNo());
            refundMchauth.setTransId("*");
            refundMchauth.setTransType("全部支付类型");
            refundMchauth.setIsEnabled(1);
            refundMchauth.setRefundAuth("API_REFUND,ADMIN_REFUND,SPAY_AUDIT");
            refundMchauth.setExamType("UN_AUDIT");
            refundMchauth.setAddTime(new Date());
        }
        return refundMchauth;
    }

    /**
     * 添加审核记录
     *
     * @param organId
     * @return
     */
    private DealerExamLog addExamineLog(Integer organId, String operationEmp) {
        // Stores the EntityInfo id passed in as merchantId, with a fixed pass status and remark;
        // approve saves it with the chunk.
        DealerExamLog mchExamineLog = new DealerExamLog();
        mchExamineLog.setMerchantId(organId);
        mchExamineLog.setExamineUser(operationEmp);
        mchExamineLog.setExamineTime(new Date());
        mchExamineLog.setExamineStatus("通过");
        mchExamineLog.setExamineRemark("批量审核、激活");
        return mchExamineLog;
    }

    /**
     * 批量刷审核数据
     *
     * @param infoList
     * @param returnList
     */
    public void approve(List<DealerInfo> infoList, List<DealerRefundAuth> returnList, List<DealerExamLog> logList,
                        String platfromFlag, String uloBankNo, int batchNum, List<BankActTemp> allBankActTempList) {
        // Empty input does nothing, which keeps the trailing flush in the loop harmless.
        if (CollectionUtils.isNotEmpty(infoList)) {
            // Dealer updates, refund permissions and exam logs commit or roll back together.
            Transaction tran = Ebean.beginTransaction();
            try {
                Ebean.updateAll(infoList);
                if (CollectionUtils.isNotEmpty(returnList)) {
                    // saveAll inserts new refund permissions and updates ones that createRefund
                    // found already stored.
                    Ebean.saveAll(returnList);
                }

                if (CollectionUtils.isNotEmpty(logList)) {
                    Ebean.saveAll(logList);
                }
                // Only the bank path moves settlement accounts here, inside the same transaction
                // as the approval.
                if (platfromFlag.equals("bank")) {
                    F.Either<Boolean, Error> rest = processBankActAndDefrMchCenter(infoList, allBankActTempList);
                    // A Right result rolls back and empties the lists so the caller's next chunk
                    // starts clean.
                    if(rest.right.isDefined()){
                        tran.rollback();
                        logger.error("MchBatchApproveService" + FailCoding.MCH_BATCH_EXAMINE_ERROR + rest.right.get().message);
                        infoList.clear();
                        returnList.clear();
                        logList.clear();
                        return;
                    }

                }
                tran.commit();
            } catch (Exception e) {
                // On any exception the chunk is rolled back and its lists cleared, so its dealers
                // stay unapproved and the cloud copy is skipped.
                logger.error("MchManagerService批量商户审核异常：", e);
                tran.rollback();
                infoList.clear();
                returnList.clear();
                logList.clear();
                return;
            } finally {
                // end() releases the transaction bound to this thread after commit or rollback, so
                // the cloud step can open its own.
                tran.end();
            }
            // The cloud copy runs only after the approval committed, in a separate transaction;
            // its failure does not undo the approval but resets the dealers through
            // revertDealerInfo.
            try {
                if (platfromFlag.equals("cloud")) {
                    mchApplyByCLoud(infoList, uloBankNo, batchNum, allBankActTempList);
                }
            } finally {
                // Clearing in finally resets the shared lists even if the copy throws, so the
                // loop's modulo count starts from zero again.
                infoList.clear();
                returnList.clear();
                logList.clear();
            }
        }
    }

    /**
     * 进件
     *
     * @param dealerInfoList
     */
    public F.Either<Boolean, Error> mchApplyByCLoud(List<DealerInfo> dealerInfoList, String uloBankNo, int dealerCommitCount, List<BankActTemp> allBankActTempList) {
        boolean isRollBack = false;
        // Reserves dealerCommitCount new merchant numbers; copyDealerInfoList takes them by list
        // position, so the chunk may not be longer than this count, which the chunking keeps true.
        List<String> mchNos = BaseOperation.incrMerchantNo(dealerCommitCount);
        Transaction tran = Ebean.beginTransaction();
        try {
            // All inserts for the chunk's clones happen in this transaction; the first Right stops
            // copying and everything is rolled back.
            F.Either<Boolean, Error> rest = copyDealerInfoList(dealerInfoList, uloBankNo, mchNos, allBankActTempList);
            if (rest.right.isDefined()) {
                isRollBack = true;
                logger.error("MchBatchApproveService批量进件失败" + rest.right.get().message);
                tran.rollback();
            } else {
                tran.commit();
            }
        } catch (Exception e) {
            isRollBack = true;
            tran.rollback();
            logger.error("MchBatchApproveService批量进件失败", e);
        } finally {
            tran.end();
        }
        // Reverting runs after end(), outside the rolled-back transaction, so the reset of the
        // source dealers is written separately.
        if (isRollBack) {
            revertDealerInfo(dealerInfoList);
        }
        // Always Left(true); failures are reported through the log and the revert.
        return F.Either.Left(true);
    }

    /**
     * 回滚商户的审核数据
     *
     * @param dealerInfoList
     */
    private void revertDealerInfo(List<DealerInfo> dealerInfoList) {
        // Puts exam and activation back to awaiting audit and sendEmail to 0; the sign key,
        // operator and times set during approval are left as they are.
        for (DealerInfo dealerInfo : dealerInfoList) {
            dealerInfo.setExamState(Enums.ChanExamState.WAIT_AUDIT.val());
            dealerInfo.setExamIllu("回滚商户信息");
            dealerInfo.setActiveIllu("回滚商户信息");
            dealerInfo.setActiveState(Enums.ChanExamState.WAIT_AUDIT.val());
            dealerInfo.setSendEmail(0);
        }
        Ebean.updateAll(dealerInfoList);
    }

    /**
     * 复制商户信息
     *
     * @param list
     * @param uloBankNo
     */
    private F.Either<Boolean, Error> copyDealerInfoList(List<DealerInfo> list, String uloBankNo, List<String> mchNos, List<BankActTemp> allBankActTempList) {
        // Ordered by id so that within each merchant group the first row has the lowest id;
        // groupingBy keeps that encounter order.
        List<DefrCenterMch> allDefrCenterMchList = Ebean.find(DefrCenterMch.class).where()
                .in("merchantId", list.stream().map(DealerInfo::getId).collect(Collectors.toList())).orderBy("id").findList();
        Map<Integer, List<DefrCenterMch>> defrCenterMchMap = allDefrCenterMchList.stream().collect(Collectors.groupingBy(DefrCenterMch::getMerchantId));
        for (int i = 0; i < list.size(); i++) {
            DealerInfo dealerInfo = list.get(i);
            // A dealer with no center rows aborts the whole chunk, including dealers already
            // cloned, because the caller rolls back.
            List<DefrCenterMch> defrCenterMchList = defrCenterMchMap.get(dealerInfo.getId());
            if (CollectionUtils.isEmpty(defrCenterMchList)) {
                logger.error("MchBatachApproveService" + FailCoding.DEFR_CENTER_MCH_LIST_IS_NULL.message + " MerchantNo:" + dealerInfo.getMerchantNo());
                return F.Either.Right(FailCoding.DEFR_CENTER_MCH_LIST_IS_NULL);
            }
            // The first center row decides the partner bank, and mchNos.get(i) gives each dealer
            // its own reserved number.
            F.Either<DealerInfo, Error> copyDealerInfoRest = copyDealerInfo(dealerInfo, defrCenterMchList.get(0), mchNos.get(i));
            if (copyDealerInfoRest.right.isDefined()) {
                return F.Either.Right(copyDealerInfoRest.right.get());
            }
            DealerInfo targetDealerInfo = copyDealerInfoRest.left.get();
            //复制用户自定义交易组
            CustomCombindTemp targetCustomCombindTemp = copyCustomCombindTemp(defrCenterMchList, targetDealerInfo);
            //复制商户中心
            F.Either<DealerInfo, Error> rest = copyDefrCenterMchList(targetDealerInfo, defrCenterMchList, uloBankNo, targetCustomCombindTemp);
            if (rest.right.isDefined()) {
                return F.Either.Right(rest.right.get());
            }
            if (targetDealerInfo != null) {
                //复制结算信息
                copyBankActTemp(dealerInfo, targetDealerInfo, allBankActTempList);
            }
        }
        //更新商户中心
        updateDefrCenterMch(allDefrCenterMchList);
        return F.Either.Left(true);
    }

    /**
     * 复制商户信息
     *
     * @param sourceDealerInfo
     * @param sourceDefrCenterMch
     * @return
     */
    private F.Either<DealerInfo, Error> copyDealerInfo(DealerInfo sourceDealerInfo, DefrCenterMch sourceDefrCenterMch, String merchantNo) {
        // A center id below 1 counts as missing before any lookup is made.
        if (sourceDefrCenterMch.getPtCenterId() < 1) {
            logger.error(FailCoding.DEFR_CENTER_IS_NULL + " MerchantCode:" + sourceDefrCenterMch.getMerchantCode() + sourceDefrCenterMch.getTransId());
            return F.Either.Right(FailCoding.DEFR_CENTER_IS_NULL);
        }
        DefrCenter defrCenter = Ebean.find(DefrCenter.class, sourceDefrCenterMch.getPtCenterId());
        if (defrCenter == null) {
            logger.error(FailCoding.DEFR_CENTER_IS_NULL + " MerchantCode:" + sourceDefrCenterMch.getMerchantCode() + sourceDefrCenterMch.getTransId());
            return F.Either.Right(FailCoding.DEFR_CENTER_IS_NULL);
        }
        // The partner bank number comes from the source center, becomes the clone's bankNo and
        // selects the channel below.
        String bankNo = defrCenter.getOtherCenterBank();
        if (StringUtils.isBlank(bankNo)) {
            logger.error(FailCoding.OTHER_BANK_IS_NULL + " other_center_bank is null MerchantCode:" + sourceDefrCenterMch.getMerchantCode() + sourceDefrCenterMch.getTransId());
            return F.Either.Right(FailCoding.OTHER_BANK_IS_NULL);
        }
        //复制商户基本信息
        DealerInfo targetDealerInfo = new DealerInfo();
        // The clone gets its own EntityInfo with the new merchant number as orgNo; id is excluded
        // so save creates a new row.
        EntityInfo sourceEntityInfo = Ebean.find(EntityInfo.class, sourceDealerInfo.getOrgId());
        EntityInfo targetEntityInfo = new EntityInfo();
        BeanUtils.copyProperties(sourceEntityInfo, targetEntityInfo, new String[]{"id", "orgNo"});
        targetEntityInfo.setOrgNo(merchantNo);
        targetEntityInfo.save();
        // Identity, channel, key and exam/activation fields are excluded and set fresh below, so
        // the clone starts unaudited and inactive.
        BeanUtils.copyProperties(sourceDealerInfo, targetDealerInfo,
                new String[]{"id", "merchantNo", "bankNo", "createdTime", "applyMchid", "chanNo",
                        "chanProNo", "signkey", "examState", "examTime", "examIllu", "activeState", "activeTime", "activeIllu"});
        targetDealerInfo.setMerchantNo(merchantNo);
        targetDealerInfo.setOrgId(targetEntityInfo.getId());
        targetDealerInfo.setOrgNo(merchantNo);
        targetDealerInfo.setBankNo(bankNo);
        targetDealerInfo.setCreatedTime(new Date());
        targetDealerInfo.setExamState(0);
        targetDealerInfo.setActiveState(0);
        targetDealerInfo.setChanProNo("");
        targetDealerInfo.setSendEmail(0);

        // If the source dealer's channel has type 1 and settleStyle 1, the clone moves to that
        // channel's child for the partner bank; otherwise the bank's default type-1 channel is
        // used.
        ChanInfo sourceChan = Ebean.find(ChanInfo.class)
                .select("id,chanCode")
                .where()
                .eq("chanCode", sourceDealerInfo.getChanNo())
                .eq("chanType", 1)
                .eq("settleStyle", 1)
                .findUnique();
        if (sourceChan != null) {
            ChanInfo targetChan = Ebean.find(ChanInfo.class)
                    .select("id,chanCode,agentno,chanType")
                    .where()
                    .eq("parentSettleChanCode", sourceChan.getChanCode())
                    .eq("bankCode", bankNo)
                    .findUnique();

            // A missing child channel fails the copy, and the caller's rollback discards the
            // entity row saved above.
            if (null == targetChan || StringUtils.isBlank(targetChan.getChanCode())) {
                logger.error("未找到银行对应服务商 银行bankNo：{}", bankNo);
                return F.Either.Right(FailCoding.APPLY_SERVER_MCH_EXIST);
            }
            targetDealerInfo.setChanNo(targetChan.getChanCode());
            targetDealerInfo.setAgentno(targetChan.getAgentno());
            targetDealerInfo.setAgentGroup(targetChan.getAgentno());
            // chanProNo, set to empty earlier, is filled only when the child channel's type is
            // "1".
            if ("1".equals(targetChan.getChanType())) {
                targetDealerInfo.setChanProNo(targetChan.getChanCode());
            }
        } else {
            ChanInfo chanInfo = Ebean.find(ChanInfo.class)
                    .select("id,chanCode,agentno")
                    .where()
                    .eq("chanType", 1)
                    .eq("isRemove", 0)
                    .eq("bankCode", bankNo)
                    .eq("isDefault", 1)
                    .setMaxRows(1)
                    .findUnique();
            // Without a default channel the copy fails with a different code from the
            // child-channel case.
            if (null == chanInfo || StringUtils.isBlank(chanInfo.getChanCode())) {
                return F.Either.Right(FailCoding.APPLY_SERVER_MCH_NOT_EXIST);
            }
            targetDealerInfo.setChanNo(chanInfo.getChanCode());
            targetDealerInfo.setAgentno(chanInfo.getAgentno());
            targetDealerInfo.setAgentGroup(chanInfo.getAgentno());
        }
        // applyMchid links the clone back to the source merchant number.
        targetDealerInfo.setApplyMchid(sourceDealerInfo.getMerchantNo());
        targetDealerInfo.save();
        return F.Either.Left(targetDealerInfo);
    }

    /**
     * 更新商户中心
     *
     * @param defrCenterMchList
     * @return
     */
    private F.Either<Boolean, Error> updateDefrCenterMch(List<DefrCenterMch> defrCenterMchList) {
        // Marks every source center row of the chunk with applyState 1 in one batch update inside
        // the copy transaction.
        for (DefrCenterMch defrCenterMch : defrCenterMchList) {
            defrCenterMch.setApplyState(1);
        }
        Ebean.updateAll(defrCenterMchList);
        return F.Either.Left(true);
    }

    /**
     * 复制商户中心
     *
     * @param sourceDefrCenterMchList
     * @param targetDealerInfo
     * @return
     */
    private F.Either<DealerInfo, Error> copyDefrCenterMchList(DealerInfo targetDealerInfo,
                                                              List<DefrCenterMch> sourceDefrCenterMchList, String uloBankNo,
                                                              CustomCombindTemp targetCustomCombindTemp) {
        // bankNo is non-blank here because copyDealerInfo rejected a blank partner bank.
        String bankNo = targetDealerInfo.getBankNo();
        // Only rows whose center has tradeType 2 and the clone's partner bank are copied; other
        // rows are skipped without error, but a missing center fails the dealer.
        for (DefrCenterMch sourceDefrCenterMch : sourceDefrCenterMchList) {
            DefrCenter defrCenter = Ebean.find(DefrCenter.class, sourceDefrCenterMch.getPtCenterId());
            if (defrCenter == null) {
                logger.error(FailCoding.DEFR_CENTER_IS_NULL + " MerchantCode:" + sourceDefrCenterMch.getMerchantCode() + sourceDefrCenterMch.getTransId());
                return F.Either.Right(FailCoding.DEFR_CENTER_IS_NULL);
            } else if (defrCenter.getTradeType() == 2 && bankNo.equals(defrCenter.getOtherCenterBank())) {
                F.Either<Boolean, Error> rest = copyDefrCenterMch(targetDealerInfo, sourceDefrCenterMch, targetCustomCombindTemp, defrCenter, uloBankNo);
                if (rest.right.isDefined()) {
                    return F.Either.Right(rest.right.get());
                }
            }
        }
        return F.Either.Left(targetDealerInfo);
    }

    /**
     * 复制商户的银行账户信息
     *
     * @param sourceInfo
     * @param targetDealerInfo
     * @return
     */
    private F.Either<Boolean, Error> copyBankActTemp(DealerInfo sourceInfo, DealerInfo targetDealerInfo, List<BankActTemp> allBankActTempList) {
        // Each temp account of the source org is duplicated under the clone's org; acntId and
        // bankActId stay unset, so the copies are new rows not linked to any live account.
        List<BankActTemp> bankActTemps = allBankActTempList.stream().filter(x -> x.getOrgId().equals(sourceInfo.getOrgId())).collect(Collectors.toList());
        bankActTemps.forEach(bankActTemp -> {
            BankActTemp targetBankActTemp = new BankActTemp();
            BeanUtils.copyProperties(bankActTemp, targetBankActTemp, new String[]{"acntId", "orgId", "bankActId"});
            targetBankActTemp.setOrgId(targetDealerInfo.getOrgId());
            targetBankActTemp.save();
        });
        return F.Either.Left(true);
    }

    /**
     * 复制商户交易中心关系
     *
     * @param targetInfo
     * @param sourceCenterMch
     * @param center
     * @return
     */
    private F.Either<Boolean, Error> copyDefrCenterMch(DealerInfo targetInfo, DefrCenterMch sourceCenterMch,
                                                       CustomCombindTemp targetCombindTemp, DefrCenter center, String uloBankNo) {
        String transId = sourceCenterMch.getTransId();
        String transType = sourceCenterMch.getTransType();
        // The trade type is swapped for the partner center's TransType only when the source row's
        // agency code equals uloBankNo; otherwise the source transId and type are kept.
        if (center != null && uloBankNo.equals(sourceCenterMch.getAgencyCode())) {
            if (center.getOtherCenterId() != null && center.getOtherCenterId() != 0) {
                TransType type = Ebean.find(TransType.class, center.getOtherCenterId());
                transId = type.getTransId();
                transType = type.getTransType();
            }
        }
        DefrCenterMch targetCenterMch = new DefrCenterMch();
        // Identity, trade type, group and account fields are excluded so the copy takes the
        // clone's values; pcmAccountId stays unset.
        BeanUtils.copyProperties(sourceCenterMch, targetCenterMch,
                new String[]{"id", "merchantId", "merchantCode", "transId", "transType", "combindId", "pcmAccountId"});
        // The copy starts unapplied and records the source row id in sourceCenterId.
        targetCenterMch.setApplyState(0);
        targetCenterMch.setMerchantId(targetInfo.getId());
        targetCenterMch.setMerchantCode(targetInfo.getMerchantNo());
        targetCenterMch.setTransId(transId);
        targetCenterMch.setTransType(transType);
        targetCenterMch.setSourceCenterId(sourceCenterMch.getId());
        if (null != center) {
            // Center and agency are redirected to the partner whenever the center names a partner
            // bank and a positive partner id, regardless of the uloBankNo check above.
            if (StringUtils.isNotBlank(center.getOtherCenterBank()) && null != center.getOtherCenterId() && center.getOtherCenterId() > 0) {
                targetCenterMch.setPtCenterId(center.getOtherCenterId());
                targetCenterMch.setAgencyCode(center.getOtherCenterBank());
            }
        }

        // Points at the clone's custom group only if the source row used a group and one was
        // created for this dealer.
        if (sourceCenterMch.getCombindId() != null && sourceCenterMch.getCombindId() > 0 && targetCombindTemp != null) {
            targetCenterMch.setCombindId(targetCombindTemp.getId());
        }

        targetCenterMch.save();
        return F.Either.Left(true);
    }

    /**
     * 复制自定义交易组信息
     *
     * @param sourceDefrCenterMchList
     */
    public CustomCombindTemp copyCustomCombindTemp(List<DefrCenterMch> sourceDefrCenterMchList, DealerInfo targetDealerInfo) {
        // Only the first enabled row with a positive combindId picks the group, and that group
        // must have state 1; otherwise nothing is copied and null is returned.
        String bankNo = targetDealerInfo.getBankNo();
        List<DefrCenterMch> relativeCombindList = sourceDefrCenterMchList.stream().filter(x -> x.getCombindId() != null && x.getCombindId() > 0 && x.getUsed() == Enums.State.ENABLED.val()).collect(Collectors.toList());
        CustomCombindTemp sourceCombindTemp = null;
        CustomCombindTemp targetCombindTemp = null;
        if (CollectionUtils.isNotEmpty(relativeCombindList)) {
            sourceCombindTemp = Ebean.find(CustomCombindTemp.class).where().eq("id", relativeCombindList.get(0).getCombindId()).eq("state", 1).findUnique();
            if (sourceCombindTemp != null) {
                // The new group number is the old one with "_DEF" appended, e.g. G01 becomes
                // G01_DEF.
                String combNo = sourceCombindTemp.getCombNo() + "_DEF";
                targetCombindTemp = new CustomCombindTemp();
                BeanUtils.copyProperties(sourceCombindTemp, targetCombindTemp, new String[]{"id", "userNo", "userName", "state", "bankNo", "createTime", "combNo"});
                targetCombindTemp.setUserNo(targetDealerInfo.getMerchantNo());
                targetCombindTemp.setUserName(targetDealerInfo.getName());
                targetCombindTemp.setState(1);
                targetCombindTemp.setBankNo(bankNo);
                targetCombindTemp.setCreateTime(new Date());
                targetCombindTemp.setCombNo(combNo);
                targetCombindTemp.save();
            }
        }
        if (targetCombindTemp != null) {
            // sourceCombindTemp is non-null here because targetCombindTemp is only built from it.
            List<CustomTradetypeTemp> sourceTradetypeTempList = Ebean.find(CustomTradetypeTemp.class).where().eq("combId", sourceCombindTemp.getId()).findList();
            for (DefrCenterMch sourceDefrCenterMch : sourceDefrCenterMchList) {
                CustomTradetypeTemp sourceTradetypeTemp = null;
                if (CollectionUtils.isNotEmpty(sourceTradetypeTempList)) {
                    // A source row enters the new group only if the source group has a trade-type
                    // entry with the same transId; the first such entry is copied.
                    sourceTradetypeTemp = sourceTradetypeTempList.stream().filter(x -> x.getTransId().equals(sourceDefrCenterMch.getTransId())).findFirst().orElse(null);
                }
                if (sourceTradetypeTemp != null) {
                    String transId = sourceDefrCenterMch.getTransId();
                    String transType = sourceDefrCenterMch.getTransType();
                    // The center matches only with tradeType 2, so for other centers the source
                    // transId and type are kept and ptCenterId is not set.
                    DefrCenter center = Ebean.find(DefrCenter.class).where().eq("id", sourceDefrCenterMch.getPtCenterId()).eq("tradeType", 2).findUnique();

                    CustomTradetypeTemp targetTradetypeTemp = new CustomTradetypeTemp();
                    BeanUtils.copyProperties(sourceTradetypeTemp, targetTradetypeTemp,
                            new String[]{"id", "combId", "transId", "transType", "agencyCode", "merchantCode", "pcmAccountId", "ptCenterId"});
                    if (center != null) {
                        if (center.getOtherCenterId() != null && center.getOtherCenterId() != 0) {
                            TransType type = Ebean.find(TransType.class, center.getOtherCenterId());
                            transId = type.getTransId();
                            transType = type.getTransType();
                            targetTradetypeTemp.setPtCenterId(center.getOtherCenterId());
                        }
                    }
                    targetTradetypeTemp.setCombId(targetCombindTemp.getId());
                    targetTradetypeTemp.setTransId(transId);
                    targetTradetypeTemp.setTransType(transType);
                    // The agency code is always the clone's partner bank, whatever the center
                    // lookup found.
                    targetTradetypeTemp.setAgencyCode(bankNo);
                    targetTradetypeTemp.setMerchantCode(targetDealerInfo.getMerchantNo());
                    targetTradetypeTemp.save();
                }
            }
        }
        // Null when no group was copied; copyDefrCenterMch then leaves combindId unset.
        return targetCombindTemp;
    }

    /**
     * 服务商批量提交数量
     *
     * @return
     */
    public int getDealerBatchCommitCount() {
        // Falls back to 200 when the config row or its value is missing, and passes 200 to
        // Libs.toInt as its default.
        return Optional.ofNullable(BaseOperation.findSysGlobalcfg("DEALER_BATCH_COMMIT_COUNT", 0))
                .map(SystemGlobalConfig::getValue)
                .map(x -> Libs.toInt(x, 200))
                .orElse(200);
    }

    /**
     * 批量审核数量
     *
     * @return
     */
    public int getBatachApproveCount() {
        // Read the same way as the commit count, from the BATACHAPPROVECOUNT key with 200 as
        // fallback.
        return Optional.ofNullable(BaseOperation.findSysGlobalcfg("BATACHAPPROVECOUNT", 0))
                .map(SystemGlobalConfig::getValue)
                .map(x -> Libs.toInt(x, 200))
                .orElse(200);
    }
}
