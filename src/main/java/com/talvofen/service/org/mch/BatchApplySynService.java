/*
 * Runs two asynchronous batch merchant-application flows whose sizes come from global config. Both
 * flows first pick up to N approved dealers matching the form filters. They then keep only dealers
 * that have a DefrCenterMch record in the form's apply state, and reload the full dealer rows for
 * them. The cloud flow splits records by whether their payment channel's trade channel contains a
 * configured ZX marker. Non-ZX dealers go to mchBatachApproveService in chunks, together with
 * their orgs' channel accounts, while ZX records are applied one by one through
 * applyManageService; the bank flow sends every matched record to mchSyncService individually.
 */
package com.talvofen.service.org.mch;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Expr;
import com.avaje.ebean.ExpressionList;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.domain.payment.TransType;
import com.talvofen.domain.systems.SystemGlobalConfig;
import com.talvofen.form.org.mch.DealerInfoForm;
import com.talvofen.supports.lib.F;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class BatchApplySynService {

    private static final Logger logger = LoggerFactory.getLogger(BatchApplySynService.class);

    /**
     * Receives non-ZX dealers in chunks, through approve.
     */
    @Autowired
    private MchBatachApproveService mchBatachApproveService;

    /**
     * Used only by the bank flow, once per matched record.
     */
    @Autowired
    private MchSyncService mchSyncService;

    /**
     * Used by the cloud flow for each record routed to the ZX channel.
     */
    @Autowired
    private ApplyManageService applyManageService;

    /*************************************************
     * @Description: 云闪付进件
     * @Param: [form, uloBankNo]
     * @Return: void
     *********************************************************/
    @Async
    public void synBatchApplyMchByCloud(DealerInfoForm form, String uloBankNo) {
        // 每次批量申请条数
        int batchApproveCount = getBatchApproveCount();

        // 获取商户
        List<DealerInfo> list = getDealerInfoList(form, batchApproveCount);
        // The first query selects only the id column, so these ids serve only to narrow the
        // DefrCenterMch lookup.
        Set<Integer> merchantIdSet = list.stream().map(DealerInfo::getId).collect(Collectors.toSet());

        // 获取资金中心批量申请记录
        List<DefrCenterMch> allDefrCenterMchList = Ebean.find(DefrCenterMch.class).where()
                .eq("applyState", form.getApplyState())
                .in("merchantId", merchantIdSet)
                .findList();
        // Narrows the set to dealers that have an application record in the requested state. A
        // dealer with several records appears once here, but each of its records is still handled
        // in the loops below.
        merchantIdSet = allDefrCenterMchList.stream().map(DefrCenterMch::getMerchantId).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(merchantIdSet)) {
            logger.info("BatchApplySynService:没有要进件的商户");
            return;
        }

        // 获取商户数据
        List<DealerInfo> allDealerInfoList = Ebean.find(DealerInfo.class).where().in("id", merchantIdSet).findList();
        // 获取商户的渠道数据
        List<BankActTemp> allBankActTempList = Ebean.find(BankActTemp.class).where()
                .in("orgId", allDealerInfoList
                        .stream()
                        .map(x -> x.getOrgId())
                        .collect(Collectors.toList()))
                .findList();

        // 中信通道类型配置
        String zxBankType = getZxBankType();
        // These two lists partition allDefrCenterMchList: isZX places each record in exactly one
        // of them.
        List<DefrCenterMch> zxDefrCenterMchList = new ArrayList<>();
        List<DefrCenterMch> uloDefrCenterMchList = new ArrayList<>();

        // isZX runs one TransType lookup per record.
        for (DefrCenterMch defrCenterMch : allDefrCenterMchList) {
            // 判断支付通道是否为中信
            if (isZX(defrCenterMch.getPtCenterId(), zxBankType)) {
                // 中信
                zxDefrCenterMchList.add(defrCenterMch);
            } else {
                // 其他通道
                uloDefrCenterMchList.add(defrCenterMch);
            }
        }

        // A dealer is kept if any of its records went to the non-ZX list, so a dealer with both
        // kinds of records takes both paths.
        List<DealerInfo> uloDealerInfoList = allDealerInfoList.stream()
                .filter(x -> uloDefrCenterMchList.stream()
                        .anyMatch(y -> y.getMerchantId().equals(x.getId()))
                ).collect(Collectors.toList());

        // 每次提交的商户数
        int batchCommitCount = getBatchCommitCount();

        // This buffer is reused across chunks; approve empties it after each submit.
        List<DealerInfo> dealerInfoList = new ArrayList<>(batchCommitCount);
        for (DealerInfo dealerInfo : uloDealerInfoList) {
            dealerInfoList.add(dealerInfo);
            // Example with a commit count of 200 and 450 dealers: approve runs once the buffer
            // reaches 200, the buffer is cleared, and it runs again at the next 200. The final
            // call then sends the remaining 50.
            if (dealerInfoList.size() % batchCommitCount == 0) {
                approve(dealerInfoList, uloBankNo, batchCommitCount, allBankActTempList);
            }
        }
        // Flushes the last partial chunk with its real size. When the buffer is empty, approve
        // does nothing.
        approve(dealerInfoList, uloBankNo, dealerInfoList.size(), allBankActTempList);

        for (DefrCenterMch defrCenterMch : zxDefrCenterMchList) {
            // Linear search that yields null when no reloaded dealer row carries this merchant id.
            DealerInfo sourceInfo = allDealerInfoList.stream()
                    .filter(x -> x.getId().equals(defrCenterMch.getMerchantId()))
                    .findFirst()
                    .orElse(null);

            // Exceptions are caught per record, so one failing merchant does not stop the
            // remaining ZX records.
            try {
                // 申请
                if (sourceInfo != null) {
                    F.Either<Boolean, com.talvofen.supports.lib.Error> booleanErrorEither = applyManageService
                            .zxWeixinMchSync(sourceInfo, defrCenterMch);

                    // Only the right side, which carries the error, is checked; the left result is
                    // not inspected.
                    if (booleanErrorEither.right.isDefined()) {
                        logger.error("BatchApplySynService" + booleanErrorEither.right.get().message);
                    }
                }
            } catch (Exception e) {
                logger.error("BatchApplySynService", e);
            }
        }

    }

    /*************************************************
     * @Description: 网银进件
     * @Param: [form]
     * @Return: void
     *********************************************************/
    @Async
    public void synBatchApplyMchByBank(DealerInfoForm form) {
        // 每次批量申请条数
        int batchApproveCount = getBatchApproveCount();

        // 获取商户
        List<DealerInfo> list = getDealerInfoList(form, batchApproveCount);
        Set<Integer> merchantIdSet = list.stream().map(DealerInfo::getId).collect(Collectors.toSet());

        // 获取资金中心批量申请记录
        List<DefrCenterMch> allDefrCenterMchList = Ebean.find(DefrCenterMch.class).where()
                .eq("applyState", form.getApplyState())
                .in("merchantId", merchantIdSet)
                .findList();
        merchantIdSet = allDefrCenterMchList.stream().map(DefrCenterMch::getMerchantId).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(merchantIdSet)) {
            logger.info("BatchApplySynService:没有要进件的商户");
            return;
        }

        // 获取商户数据
        List<DealerInfo> allDealerInfoList = Ebean.find(DealerInfo.class).where().in("id", merchantIdSet).findList();

        // Unlike the cloud flow, there is no try/catch here, so an exception from bankMchApply
        // ends the loop for all remaining records.
        for (DefrCenterMch defrCenterMch : allDefrCenterMchList) {
            DealerInfo sourceDealerInfo = allDealerInfoList.stream()
                    .filter(x -> x.getId().equals(defrCenterMch.getMerchantId()))
                    .findFirst()
                    .orElse(null);

            // 对此商户进行网银进件
            if (sourceDealerInfo != null) {
                mchSyncService.bankMchApply(sourceDealerInfo, defrCenterMch);
            }
        }

    }

    /*************************************************
     * @Description: 审核方法
     * @Param: [dealerInfoList, uloBankNo, batchCommitCount, allBankActTempList]
     * @Return: void
     *********************************************************/
    public void approve(List<DealerInfo> dealerInfoList, String uloBankNo, int batchCommitCount,
                        List<BankActTemp> allBankActTempList) {
        // A null or empty list is skipped, which makes the unconditional final flush harmless.
        if (CollectionUtils.isNotEmpty(dealerInfoList)) {
            try {
                mchBatachApproveService.mchApplyByCLoud(dealerInfoList, uloBankNo, batchCommitCount,
                        allBankActTempList);
            } finally {
                // Clearing in finally empties the caller's buffer even when the submit throws, so
                // the next chunk starts from zero; the exception itself still propagates to the
                // caller.
                dealerInfoList.clear();
            }
        }
    }

    private List<DealerInfo> getDealerInfoList(DealerInfoForm form, int batchNum) {
        // Fetches ids only; the callers reload full rows after the DefrCenterMch filter.
        ExpressionList<DealerInfo> exp = Ebean.find(DealerInfo.class).select("id").where();
        // Fixed criteria: an approved exam state, mchRole not 2, and an outerBatchId that is
        // neither null nor empty.
        exp.eq("examState", ConstantMch.EXAMINE_STATE_YES);
        exp.ne("mchRole", 2);
        exp.isNotNull("outerBatchId");
        exp.ne("outerBatchId", "");

        //商户名称
        if (StringUtils.isNotBlank(form.getName())) {
            // Substring match on the merchant name.
            exp.like("name", "%" + form.getName() + "%");
        }
        //商户号
        if (StringUtils.isNotBlank(form.getMerchantNo())) {
            exp.eq("merchantNo", form.getMerchantNo());
        }

        //渠道商号
        if (StringUtils.isNotBlank(form.getBankNo())) {
            exp.eq("bankNo", form.getBankNo());
        }

        //上级机构编码
        if (StringUtils.isNotBlank(form.getSuperior())) {
            // The superior code may match either of the two code columns.
            exp.or(Expr.eq("chanNo", form.getSuperior()), Expr.eq("chanProNo", form.getSuperior()));
        }

        // Newest ids come first, and the row cap limits each run to at most batchNum candidate
        // dealers.
        exp.orderBy("id DESC");
        exp.setMaxRows(batchNum);
        return exp.findList();
    }

    /*************************************************
     * @Description: 判断是否为中信商户
     * @Param: [ptCenterId, zxBankType]
     * @Return: boolean
     *********************************************************/
    public boolean isZX(int ptCenterId, String zxBankType) {
        // Looks up by primary key; a missing row or a blank tradeChan yields false.
        TransType transType = Ebean.find(TransType.class, ptCenterId);
        if (transType != null && StringUtils.isNotBlank(transType.getTradeChan())) {
            // Config entries are comma-separated and matched as substrings of tradeChan. For
            // example, the entry "ZXBANK" matches a tradeChan of "ZXBANK_WX".
            String[] arr = zxBankType.split(",");
            for (String bankType : arr) {
                int index = transType.getTradeChan().indexOf(bankType);
                if (index != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getZxBankType() {
        // Falls back to "ZXBANK" when the config row is absent.
        return Optional.ofNullable(BaseOperation.findSysGlobalcfg("ZXBANK_CHANNEL_TYPE", 0))
                .map(SystemGlobalConfig::getValue)
                .orElse("ZXBANK");
    }

    public int getBatchCommitCount() {
        // Sets the chunk size for approve; the value is converted with Libs.toInt using 200 as its
        // fallback argument, and 200 is also used when the row is absent.
        return Optional.ofNullable(BaseOperation.findSysGlobalcfg("DEALER_BATCH_COMMIT_COUNT", 0))
                .map(SystemGlobalConfig::getValue)
                .map(x -> Libs.toInt(x, 200))
                .orElse(200);
    }

    public int getBatchApproveCount() {
        // Caps how many dealers getDealerInfoList returns per run, with the same 200 fallbacks.
        return Optional.ofNullable(BaseOperation.findSysGlobalcfg("DEFR_CENTER_MCH_BATCH_APPROVE_COUNT", 0))
                .map(SystemGlobalConfig::getValue)
                .map(x -> Libs.toInt(x, 200))
                .orElse(200);
    }
}
