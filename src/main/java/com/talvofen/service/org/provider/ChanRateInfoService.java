/*
 * Stores and maintains channel rate records (ChanRateInfo) for service-provider channels in Ebean:
 * batch replacement, single create or update, paired deletion, and linking rates and
 * center-merchant rows to real bank accounts and provider numbers. The public save methods first
 * check the channel (ChanInfo), its EntityInfo and its bank code against the configured cloud
 * organ number, then write inside an Ebean transaction. Helpers return F.Either, where a Right
 * carries an Error and makes each caller stop and pass it up. For audited channels, saving also
 * resolves a BankAct from the first two dot-separated parts of the transId. For channels whose
 * bank is the cloud organ and whose settle style is 1, the rate is also mirrored onto the partner
 * bank's channel through ServiceProviderService. Provider numbers are merged into a
 * comma-separated list whose length is capped by configuration.
 */
package com.talvofen.service.org.provider;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Expr;
import com.avaje.ebean.Transaction;
import com.google.common.collect.Lists;
import com.talvofen.commons.Enums;
import com.talvofen.commons.Enums.ChanExamState;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.CustomCombindTemp;
import com.talvofen.domain.payment.CustomTradetypeTemp;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.domain.payment.TransType;
import com.talvofen.form.org.provider.ChanRateInfoForm;
import com.talvofen.form.org.provider.ServiceProviderForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static com.talvofen.commons.FailCoding.*;

/**
 * Spring singleton bean whose only instance state is the static logger and the injected
 * ServiceProviderService, so concurrent calls share nothing mutable here.
 */
@Service
public class ChanRateInfoService {
    private static Logger logger = LoggerFactory.getLogger(ChanRateInfoService.class);
    /**
     * Supplies the partner-bank lookups (other BankOrg, parent settle channel, default combine
     * group, other TransType and trade type) used when a rate is mirrored to the partner side.
     */
    @Autowired
    private ServiceProviderService serviceProviderService;

    /**
     * 插入通道，同时保存费率
     */
    public F.Either<Boolean, Error> createChanRateInfoList(ChanRateInfoForm[] form) {
        // Precondition: the array holds at least one element, and every row belongs to the channel
        // of the first row. An empty array throws before any lookup is made.
        String chanNo = form[0].getChanNo();
        //获取通道信息
        ChanInfo chanInfo = Ebean.find(ChanInfo.class)
                .where()
                .eq("chanCode", chanNo)
                .findUnique();
        // The channel must exist under its chanCode. Because findUnique expects at most one
        // matching row, chanCode is treated as a unique key.
        if (null == chanInfo) {
            logger.error("ChanRateInfoService创建渠道信息失败," + SERVICE_PROVIDER_NOT_EXIST + " chanNo:" + chanNo);
            return F.Either.Right(SERVICE_PROVIDER_NOT_EXIST);
        }
        //获取服务商信息
        EntityInfo entityInfo = Ebean.find(EntityInfo.class)
                .where()
                .eq("orgNo", chanNo)
                .findUnique();
        // The service-provider entity is keyed by orgNo equal to the channel code. When it is
        // absent, the method returns SERVICE_PROVIDER_ORG_NOT_EXIST.
        if (null == entityInfo) {
            logger.error("ChanRateInfoService创建通道信息失败," + SERVICE_PROVIDER_ENTITYINFO_NOT_EXIST + " chanNo:" + chanNo);
            return F.Either.Right(SERVICE_PROVIDER_ORG_NOT_EXIST);
        }
        String serviceProvicerBankCode = chanInfo.getBankCode();
        // A blank bank code (null, empty or whitespace) stops the save, because every row's bankNo
        // is compared against this value below.
        if (StringUtils.isBlank(serviceProvicerBankCode)) {
            logger.error("ChanRateInfoService创建通道信息失败," + SERVICE_PROVIDER_ORG_ISNULL.message + " chanNo:" + chanNo);
            return F.Either.Right(SERVICE_PROVIDER_ORG_ISNULL);
        }
        String cloudOrganNo = BaseOperation.getCloudOrganNo();
        // The cloud organ number comes from configuration, and without it the bank rule below
        // cannot be applied.
        if (StringUtils.isEmpty(cloudOrganNo)) {
            return F.Either.Right(SERVICE_PROVIDER_NOT_CONFIG_ULO);
        }
        // A channel whose bank is the cloud organ may carry rows for any bank; any other channel
        // needs every row's bankNo to equal its own bank code. For example, a channel on bank "B1"
        // with one row on "B2" rejects the whole batch before anything is written.
        if (!cloudOrganNo.equals(serviceProvicerBankCode)) {
            for (ChanRateInfoForm chanRateInfoForm : form) {
                if (!serviceProvicerBankCode.equals(chanRateInfoForm.getBankNo())) {
                    logger.error("ChanRateInfoService" + CHAN_RATE_BANKNO_NOT_DIFFERENT_ERROR.message + " chanNo:" + chanNo);
                    return F.Either.Right(CHAN_RATE_BANKNO_NOT_DIFFERENT_ERROR);
                }
            }
        }

        Transaction tran = null;
        try {
            // One transaction covers the delete-then-insert in saveChanRateInfoList, so a failure
            // on any row also restores the rows that were deleted.
            tran = Ebean.beginTransaction();
            F.Either<Boolean, Error> rest = saveChanRateInfoList(form, chanInfo);
            // A Right from the save means a row failed validation part-way through; rolling back
            // undoes the deleteAll and any rows already saved in this batch.
            if (rest.right.isDefined()) {
                tran.rollback();
                return F.Either.Right(rest.right.get());
            }
            tran.commit();
        } catch (Exception e) {
            tran.rollback();
            logger.error("ChanRateInfoService保存渠道信息失败", e);
            return F.Either.Right(CHAN_RATE_SAVE_ERROR);
        } finally {
            // end() runs on every path, including the early return after rollback, so the
            // transaction is always released.
            tran.end();
        }
        return F.Either.Left(true);
    }

    /**
     * Replaces the channel's whole rate set: it deletes every existing row for the chanNo, then
     * validates and inserts each form row in order, stopping at the first bad row. Undoing the
     * partial work is left to the caller's rollback.
     */
    private F.Either<Boolean, Error> saveChanRateInfoList(ChanRateInfoForm[] srcList, ChanInfo chanInfo) {
        String zxBankChannelType = getZxbankChannelType();
        // getZxbankChannelType falls back to a default when the config value is null, so this
        // branch is reached only when the configured value is an empty string.
        if (StringUtils.isEmpty(zxBankChannelType)) {
            logger.error("ChanRateInfoService" + SERVICE_PROVIDER_ZXBANK_CHANNEL_TYPE.message);
            return F.Either.Right(SERVICE_PROVIDER_ZXBANK_CHANNEL_TYPE);
        }
        String chanNo = srcList[0].getChanNo();
        List<ChanRateInfo> infoList = Ebean.find(ChanRateInfo.class)
                .where()
                .eq("chanNo", chanNo)
                .findList();
        // Old rows of this channel are removed before the duplicate checks. Rows saved earlier in
        // this loop are still visible to those checks, so two form rows with the same orgId,
        // transId and categoryType make the second one fail.
        if (CollectionUtils.isNotEmpty(infoList)) {
            Ebean.deleteAll(infoList);
        }
        for (ChanRateInfoForm chanRateInfoSrc : srcList) {
            // Each row must point at an existing DefrCenter. The error text names the row's
            // transType so the user can see which row failed.
            DefrCenter defrCenter = Ebean.find(DefrCenter.class)
                    .where()
                    .eq("id", chanRateInfoSrc.getCenterId())
                    .findUnique();
            if (null == defrCenter) {
                logger.error("ChanRateInfoService" + CHAN_RATE_DEFR_CENTER_ISNULL_ERROR + " transId:" + chanRateInfoSrc.getTransId());
                return F.Either.Right(CHAN_RATE_DEFR_CENTER_ISNULL_ERROR.after("【" + chanRateInfoSrc.getTransType() + "】"));
            }
            // The TransType is loaded by the DefrCenter's primary key, so both tables are expected
            // to share the same id for one center.
            TransType transType = Ebean.find(TransType.class, defrCenter.getId());
            if (null == transType) {
                logger.error("ChanRateInfoService" + SERVICE_PROVIDER_CHAN_RATE_DERF_CENTER_TRANSTYPE_ISNULL.message);
                return F.Either.Right(SERVICE_PROVIDER_CHAN_RATE_DERF_CENTER_TRANSTYPE_ISNULL.after("【" + chanRateInfoSrc.getTransType() + "】"));
            }
            // A rate is unique per orgId, transId and categoryType. The matches are gathered here
            // but only rejected after the mapping check below.
            List<ChanRateInfo> chanRateInfoList = Ebean.find(ChanRateInfo.class)
                    .where()
                    .eq("orgId", chanRateInfoSrc.getOrgId())
                    .eq("transId", chanRateInfoSrc.getTransId())
                    .eq("categoryType", chanRateInfoSrc.getCategoryType())
                    .findList();
            // A positive otherCenterId is a mapping to a partner bank center, and within one
            // channel only one row, other than this row's own id, may hold a given mapping.
            if (chanRateInfoSrc.getOtherCenterId() != null && chanRateInfoSrc.getOtherCenterId() > 0) {
                int count = Ebean.find(ChanRateInfo.class).where().ne("id", chanRateInfoSrc.getId())
                        .eq("chanNo", chanRateInfoSrc.getChanNo())
                        .eq("otherCenterId", chanRateInfoSrc.getOtherCenterId())
                        .findCount();
                if (count > 0) {
                    logger.error(CHAN_RATE_BANK_MAP_EXIST.message + " 支付类型：{}/{}", chanRateInfoSrc.getTransId(), chanRateInfoSrc.getTransType());
                    return F.Either.Right(CHAN_RATE_BANK_MAP_EXIST);
                }
            }
            // Any remaining row with the same org, transaction and category is a duplicate,
            // because this channel's own old rows were already deleted.
            if (chanRateInfoList.size() > 0) {
                logger.error("ChanRateInfoService" + CHAN_RATE_TRANSID_REPEAT + " transId:" + chanRateInfoList.get(0).getTransId());
                return F.Either.Right(CHAN_RATE_TRANSID_REPEAT);
            }
            ChanRateInfo chanRateInfo = new ChanRateInfo();
            // All form properties are copied except id, so the database assigns a fresh key even
            // when the form carries the id of a deleted row.
            BeanUtils.copyProperties(chanRateInfoSrc, chanRateInfo, new String[]{"id"});
            chanRateInfo.setFixFloatRate(0);
            // State is normalised to 1 or 0, so any value other than 1 (for example 2) is stored
            // as disabled.
            chanRateInfo.setState(chanRateInfoSrc.getState() == 1 ? 1 : 0);
            chanRateInfo.setCurrency("CNY");
            //如果是银行内部-同时保存银行内部中心信息
            if (2 == defrCenter.getTradeType()) {
                chanRateInfo.setOtherCenterId(defrCenter.getOtherCenterId());
                chanRateInfo.setOtherCenterBank(defrCenter.getOtherCenterBank());
            }
            // Only audited channels get a settlement account. When the account lookup fails, an
            // error is returned and the caller rolls back the whole batch.
            if (ChanExamState.AUDIT_SUCCESS.val() == chanInfo.getExamState()) {
                F.Either<BankAct, Error> bankActRest = getChanRateInfoRelativeBankAct(chanRateInfo);
                if (bankActRest.right.isDefined()) {
                    return F.Either.Right(bankActRest.right.get());
                }
                chanRateInfo.setPcmAccountId(bankActRest.left.get().getAcntId());
            }
            // categoryType is set again explicitly after the bean copy, so the stored category
            // always matches the form value for this row.
            chanRateInfo.setCategoryType(chanRateInfoSrc.getCategoryType());
            chanRateInfo.save();
        }
        return F.Either.Left(true);
    }


    /**
     * 插入通道，同时保存费率
     */
    public F.Either<Boolean, Error> saveChanRateInfo(ChanRateInfoForm form) {
        // Saves one rate. An id that is null or 0 means insert; any other id means update of that
        // row. Both paths then run the partner-side processing inside the same transaction.
        String chanNo = form.getChanNo();
        //获取通道信息
        ChanInfo chanInfo = Ebean.find(ChanInfo.class)
                .where()
                .eq("chanCode", chanNo)
                .findUnique();
        if (null == chanInfo) {
            logger.error("ChanRateInfoService创建渠道信息失败," + SERVICE_PROVIDER_NOT_EXIST + " chanNo:" + chanNo);
            return F.Either.Right(SERVICE_PROVIDER_NOT_EXIST);
        }
        //获取服务商信息
        EntityInfo entityInfo = Ebean.find(EntityInfo.class)
                .where()
                .eq("orgNo", chanNo)
                .findUnique();
        if (null == entityInfo) {
            logger.error("ChanRateInfoService创建通道信息失败," + SERVICE_PROVIDER_ENTITYINFO_NOT_EXIST + " chanNo:" + chanNo);
            return F.Either.Right(SERVICE_PROVIDER_ORG_NOT_EXIST);
        }
        String serviceProvicerBankCode = chanInfo.getBankCode();
        if (StringUtils.isBlank(serviceProvicerBankCode)) {
            logger.error("ChanRateInfoService创建通道信息失败," + SERVICE_PROVIDER_ORG_ISNULL.message + " chanNo:" + chanNo);
            return F.Either.Right(SERVICE_PROVIDER_ORG_ISNULL);
        }
        String cloudOrganNo = BaseOperation.getCloudOrganNo();
        if (StringUtils.isEmpty(cloudOrganNo)) {
            return F.Either.Right(SERVICE_PROVIDER_NOT_CONFIG_ULO);
        }
        // The same bank rule as the batch path: a channel not on the cloud organ bank may only
        // hold rates for its own bank code.
        if (!cloudOrganNo.equals(serviceProvicerBankCode) && !serviceProvicerBankCode.equals(form.getBankNo())) {
            logger.error("ChanRateInfoService" + CHAN_RATE_BANKNO_NOT_DIFFERENT_ERROR.message + " chanNo:" + chanNo);
            return F.Either.Right(CHAN_RATE_BANKNO_NOT_DIFFERENT_ERROR);
        }
        // The transaction starts before the remaining checks. An early return inside the try skips
        // commit, and end() in the finally block rolls back anything left uncommitted.
        Transaction tran = Ebean.beginTransaction();
        try {
            String zxBankChannelType = getZxbankChannelType();
            // Only an empty configured value reaches this branch, since a null config falls back
            // to the default channel type.
            if (StringUtils.isEmpty(zxBankChannelType)) {
                logger.error("ChanRateInfoService" + SERVICE_PROVIDER_ZXBANK_CHANNEL_TYPE.message);
                return F.Either.Right(SERVICE_PROVIDER_ZXBANK_CHANNEL_TYPE);
            }
            Integer id = form.getId();
            // Unlike the batch path, the center is fetched by primary key directly. The same
            // missing-center error is produced.
            DefrCenter defrCenter = Ebean.find(DefrCenter.class, form.getCenterId());
            if (null == defrCenter) {
                logger.error("ChanRateInfoService" + CHAN_RATE_DEFR_CENTER_ISNULL_ERROR + " transId:" + form.getTransId());
                return F.Either.Right(CHAN_RATE_DEFR_CENTER_ISNULL_ERROR.after("【" + form.getTransType() + "】"));
            }
            TransType transType = Ebean.find(TransType.class, defrCenter.getId());
            if (null == transType) {
                logger.error("ChanRateInfoService" + SERVICE_PROVIDER_CHAN_RATE_DERF_CENTER_TRANSTYPE_ISNULL.message);
                return F.Either.Right(SERVICE_PROVIDER_CHAN_RATE_DERF_CENTER_TRANSTYPE_ISNULL.after("【" + form.getTransType() + "】"));
            }
            String transId = form.getTransId();
            List<ChanRateInfo> chanRateInfoList = Ebean.find(ChanRateInfo.class)
                    .where()
                    .eq("orgId", form.getOrgId())
                    .eq("transId", form.getTransId())
                    .eq("categoryType", form.getCategoryType())
                    .findList();
            // A row may not claim a partner center that another row of the same channel already
            // maps. The row's own id is excluded, so re-saving a row with an unchanged mapping
            // passes.
            if (form.getOtherCenterId() != null && form.getOtherCenterId() > 0) {
                int count = Ebean.find(ChanRateInfo.class).where().ne("id", form.getId())
                        .eq("chanNo", form.getChanNo())
                        .eq("otherCenterId", form.getOtherCenterId())
                        .findCount();
                if (count > 0) {
                    logger.error(CHAN_RATE_BANK_MAP_EXIST.message + " 支付类型：{}/{}", form.getTransId(), form.getTransType());
                    return F.Either.Right(CHAN_RATE_BANK_MAP_EXIST);
                }
            }

            ChanRateInfo chanRateInfo = null;
            // Update path. The stored row must exist, and its transId and bankNo act as fixed
            // identity that the form may not change.
            if (null != form.getId() && 0 != form.getId()) {
                chanRateInfo = Ebean.find(ChanRateInfo.class, id);
                if (null == chanRateInfo) {
                    logger.error("ChanRateInfoService" + CHAN_RATE_UPDATE_ERROR + " id:" + id);
                    return F.Either.Right(CHAN_RATE_UPDATE_ERROR);
                }
                if (!form.getTransId().equals(chanRateInfo.getTransId())) {
                    logger.error("ChanRateInfoService" + CHAN_RATE_TRANSID_NOT_MODIFY);
                    return F.Either.Right(CHAN_RATE_TRANSID_NOT_MODIFY);
                }
                if (!form.getBankNo().equals(chanRateInfo.getBankNo())) {
                    logger.error("ChanRateInfoService" + CHAN_RATE_BANKNO_NOT_MODIFY);
                    return F.Either.Right(CHAN_RATE_BANKNO_NOT_MODIFY);
                }
                // The duplicate query can return the row being edited. Only a match with a
                // different id counts as a conflict.
                if (CollectionUtils.isNotEmpty(chanRateInfoList)) {
                    for (ChanRateInfo info : chanRateInfoList) {
                        if (!chanRateInfo.getId().equals(info.getId())) {
                            logger.error("ChanRateInfoService" + CHAN_RATE_TRANSID_REPEAT + " transId:" + transId);
                            return F.Either.Right(CHAN_RATE_TRANSID_REPEAT);
                        }
                    }
                }
                // As on insert, a trade-type-2 center refreshes the partner mapping from the
                // DefrCenter.
                if (2 == defrCenter.getTradeType()) {
                    chanRateInfo.setOtherCenterId(defrCenter.getOtherCenterId());
                    chanRateInfo.setOtherCenterBank(defrCenter.getOtherCenterBank());
                }
                // Only these fields and the mapping above are changed on update. State, currency,
                // fixFloatRate and the other copied properties keep their stored values.
                chanRateInfo.setProviderNo(form.getProviderNo());
                chanRateInfo.setCenterId(form.getCenterId());
                chanRateInfo.setCenterName(form.getCenterName());
                chanRateInfo.setAlly(form.getAlly());
                chanRateInfo.setPcmPartKey(form.getPcmPartKey());
                chanRateInfo.setCategoryType(form.getCategoryType());
                chanRateInfo.update();
            } else {
                // On insert, any existing row with the same org, transaction and category is a
                // conflict.
                if (chanRateInfoList.size() > 0) {
                    logger.error("ChanRateInfoService" + CHAN_RATE_TRANSID_REPEAT + " transId:" + chanRateInfoList.get(0).getTransId());
                    return F.Either.Right(CHAN_RATE_TRANSID_REPEAT);
                }
                chanRateInfo = new ChanRateInfo();
                // All properties are copied, including id, which is null or 0 on this path, so a
                // new key is still generated on save.
                BeanUtils.copyProperties(form, chanRateInfo);
                chanRateInfo.setFixFloatRate(0);
                chanRateInfo.setState(form.getState() == 1 ? 1 : 0);
                chanRateInfo.setCurrency("CNY");
                //如果是银行内部-同时保存银行内部中心信息
                if (2 == defrCenter.getTradeType()) {
                    chanRateInfo.setOtherCenterId(defrCenter.getOtherCenterId());
                    chanRateInfo.setOtherCenterBank(defrCenter.getOtherCenterBank());
                }
                // Audited channels link the new rate to the real settlement account whose transId
                // contains the rate's two-part prefix.
                if (ChanExamState.AUDIT_SUCCESS.val() == chanInfo.getExamState()) {
                    F.Either<BankAct, Error> bankActRest = getChanRateInfoRelativeBankAct(chanRateInfo);
                    if (bankActRest.right.isDefined()) {
                        return F.Either.Right(bankActRest.right.get());
                    }
                    //关联实际对应的结算账户
                    chanRateInfo.setPcmAccountId(bankActRest.left.get().getAcntId());
                }
                // When the channel has an active combine group (state 1), and one of those groups
                // has a used trade type for this transId and category, the new rate is enabled
                // even if the form asked for disabled.
                List<Integer> ids = Ebean.find(CustomCombindTemp.class).where().eq("userNo", chanRateInfo.getChanNo()).eq("state", 1).findIds();
                if (ids.size() > 0) {
                    CustomTradetypeTemp tradetypeTemp = Ebean.find(CustomTradetypeTemp.class).where().eq("transId", chanRateInfo.getTransId()).in("combId", ids).eq("used", 1).eq("categoryType", chanRateInfo.getCategoryType()).setMaxRows(1).findUnique();
                    if (tradetypeTemp != null) {
                        chanRateInfo.setState(1);
                    }
                }
                chanRateInfo.save();
            }
            // Partner-side mirroring runs in the same transaction. An error from it rolls back the
            // rate written above as well.
            F.Either<Boolean, Error> rest = processChanInfoBySettleStyle(chanInfo, chanRateInfo);
            if (rest.right.isDefined()) {
                tran.rollback();
                return F.Either.Right(rest.right.get());
            }
            tran.commit();
        } catch (Exception e) {
            tran.rollback();
            logger.error("ChanRateInfoService保存渠道信息失败", e);
            return F.Either.Right(CHAN_RATE_SAVE_ERROR);
        } finally {
            tran.end();
        }
        return F.Either.Left(true);
    }

    /**
     * 删除费率
     */
    public F.Either<Boolean, Error> delChanRateInfo(ChanRateInfoForm form, String operationEmp) {
        // Deletes one rate together with its mirrored counterpart on the partner side, all in one
        // transaction.
        Transaction tran = Ebean.beginTransaction();
        try {
            String uloBankNo = BaseOperation.getCloudOrganNo();
            ChanRateInfo delChanRateInfo = Ebean.find(ChanRateInfo.class, form.getId());
            if (delChanRateInfo == null) {
                // A missing row returns an error without touching the database. The finally block
                // still ends the transaction.
                return F.Either.Right(CHAN_RATE_DELETED_ERROR);
            }
            ChanRateInfo chanRateInfo = null;
            // A cloud-organ-bank rate is the parent side: its mirror lives on the channel whose
            // parentSettleChanCode is this channel, with centerId and bankNo equal to this row's
            // partner center and bank.
            if (uloBankNo.equals(delChanRateInfo.getBankNo())) {
                ChanInfo info = Ebean.find(ChanInfo.class).where()
                        .eq("parentSettleChanCode", delChanRateInfo.getChanNo())
                        .findUnique();
                if (info != null) {
                    chanRateInfo = Ebean.find(ChanRateInfo.class).where()
                            .eq("chanNo", info.getChanCode())
                            .eq("centerId", delChanRateInfo.getOtherCenterId())
                            .eq("bankNo", delChanRateInfo.getOtherCenterBank())
                            .setMaxRows(1).findUnique();
                }

            } else {
                // Any other rate is the child side: its mirror lives on the parent settle channel
                // and points back through otherCenterId and otherCenterBank equal to this row's
                // centerId and bankNo.
                ChanInfo info = Ebean.find(ChanInfo.class).where()
                        .eq("chanCode", delChanRateInfo.getChanNo())
                        .findUnique();
                if (info != null) {
                    chanRateInfo = Ebean.find(ChanRateInfo.class).where()
                            .eq("chanNo", info.getParentSettleChanCode())
                            .eq("otherCenterId", delChanRateInfo.getCenterId())
                            .eq("otherCenterBank", delChanRateInfo.getBankNo())
                            .setMaxRows(1).findUnique();
                }
            }
            // Both deletions and both examine-log entries share the transaction, so an exception
            // in any of them undoes all of them.
            delChanRateInfo.delete();
            if (chanRateInfo != null) {
                chanRateInfo.delete();
                BaseOperation.addExamineLog(chanRateInfo.getOrgId(), operationEmp, chanRateInfo.getTransType(), "删除服务商的渠道信息");
            }
            BaseOperation.addExamineLog(delChanRateInfo.getOrgId(), operationEmp, delChanRateInfo.getTransType(), "删除服务商的渠道信息");
            tran.commit();
        } catch (Exception e) {
            tran.rollback();
            logger.error("ChanRateInfoService:delDefrCenterMch 服务商删除渠道信息异常", e);
            return F.Either.Right(CHAN_RATE_DELETE_ERROR);
        } finally {
            tran.end();
        }
        return F.Either.Left(true);
    }

    // 处理银行服务商的业务
    private F.Either<Boolean, Error> processChanInfoBySettleStyle(ChanInfo chanInfo, ChanRateInfo chanRateInfo) {
        if (ChanExamState.AUDIT_SUCCESS.val() != chanInfo.getExamState()) {
            return F.Either.Left(true);
        }
        String zxbankChannelType = getZxbankChannelType();
        F.Either<Boolean, Error> isZxBankSpecialChannelRest = isZxBankSpecialChannel(chanRateInfo, zxbankChannelType);
        if (isZxBankSpecialChannelRest.right.isDefined()) {
            return F.Either.Right(isZxBankSpecialChannelRest.right.get());
        }
        // Left(true) means the rate's trade channel contains the configured type, and such rates
        // are never mirrored.
        if (isZxBankSpecialChannelRest.left.get()) {
            return F.Either.Left(true);
        }
        F.Either<Boolean, Error> updateSettleChanRateRest = updateSettleChanRate(chanInfo, chanRateInfo);
        if (updateSettleChanRateRest.right.isDefined()) {
            return F.Either.Right(updateSettleChanRateRest.right.get());
        }
        return F.Either.Left(true);
    }


    /**
     * Decides whether a rate belongs to the configured special channel type. The rate needs a
     * non-zero centerId and a TransType under that id. The test is a substring match: a tradeChan
     * of "WX,ZXBANK" against "ZXBANK" gives true.
     */
    public F.Either<Boolean, Error> isZxBankSpecialChannel(ChanRateInfo chanRateInfo, String zxBankChannelType) {
        Integer centerId = chanRateInfo.getCenterId();
        if (null == centerId || 0 == centerId) {
            logger.error("ChanRateInfoService" + SERVICE_PROVIDER_CHAN_RATE_DERF_CENTER_ISNULL.message + "【" + chanRateInfo.getTransId() + "】");
            return F.Either.Right(SERVICE_PROVIDER_CHAN_RATE_DERF_CENTER_ISNULL.after("【" + chanRateInfo.getTransType() + "】"));
        }

        TransType transType = Ebean.find(TransType.class, centerId);
        if (transType == null) {
            logger.error("ChanRateInfoService" + SERVICE_PROVIDER_CHAN_RATE_DERF_CENTER_TRANSTYPE_ISNULL.message + "【" + chanRateInfo.getTransId() + "】");
            return F.Either.Right(SERVICE_PROVIDER_CHAN_RATE_DERF_CENTER_TRANSTYPE_ISNULL.after("【" + chanRateInfo.getTransType() + "】"));
        }
        return F.Either.Left(transType.getTradeChan().contains(zxBankChannelType));
    }

    /**
     * Mirrors a rate from a cloud-organ-bank channel onto the partner bank's channel. The steps
     * are: find the partner bank, find the parent settle channel, create the partner default group
     * if the source uses one, create or update the partner rate, link its account, then copy the
     * trade-type template.
     */
    private F.Either<Boolean, Error> updateSettleChanRate(ChanInfo sourceChanInfo, ChanRateInfo sourceChanRateInfo) {
        String cloudOrganNo = BaseOperation.getCloudOrganNo();
        if (StringUtils.isEmpty(cloudOrganNo)) {
            return F.Either.Right(SERVICE_PROVIDER_NOT_CONFIG_ULO);
        }
        // Only an audited channel on the cloud organ bank is mirrored. Channels on other banks
        // fall through to Left(true).
        if (cloudOrganNo.equals(sourceChanInfo.getBankCode()) && ChanExamState.AUDIT_SUCCESS.val() == sourceChanInfo.getExamState()) {
            if (1 == sourceChanInfo.getSettleStyle()) {
                //1.获取对方银行的Id(orgId)信息
                F.Either<BankOrg, Error> otherBankOrgRest = serviceProviderService.getOtherBankOrg(sourceChanRateInfo);
                // When no partner bank is found, the rate is treated as having nothing to mirror,
                // not as an error.
                if (otherBankOrgRest.right.isDefined()) {
                    return F.Either.Left(true);
                }
                BankOrg otherBankOrg = otherBankOrgRest.left.get();

                //2.根据对方的orgId获取默认自动进件通道
                F.Either<ChanInfo, Error> chanInfoRest = serviceProviderService.getParentSettleChanInfo(sourceChanInfo);
                if (chanInfoRest.right.isDefined()) {
                    return F.Either.Right(chanInfoRest.right.get());
                }
                ChanInfo otherChanInfo = chanInfoRest.left.get();
                // When the parent settle channel belongs to a different bank than the partner
                // bank, nothing is mirrored.
                if (!otherChanInfo.getBankCode().equals(otherBankOrg.getOrgNo())) {
                    return F.Either.Left(true);
                }

                //3.存在分组的创建对应的默认分组
                CustomCombindTemp otherDefaultCustomCombindTemp = null;
                // The partner default group is only needed when the source rate belongs to a
                // combine group (combindId above 0). Otherwise it stays null.
                if (sourceChanRateInfo.getCombindId() != null && sourceChanRateInfo.getCombindId() > 0) {
                    F.Either<CustomCombindTemp, Error> otherCustomCombindTempRest = serviceProviderService.getOrCreateDefaultCustomCombindTemp(otherChanInfo);
                    if (otherCustomCombindTempRest.right.isDefined()) {
                        logger.error("ChanRateInfoService" + otherCustomCombindTempRest.right.get() + " chanCode:" + sourceChanRateInfo.getChanNo() + " transId:" + sourceChanRateInfo.getTransId());
                        return F.Either.Right(otherCustomCombindTempRest.right.get().before("保存渠道信息失败,"));
                    }
                    otherDefaultCustomCombindTemp = otherCustomCombindTempRest.left.get();
                }
                //4.根据自动进件通道去更新/创建其对应的ChanRateInfo
                F.Either<ChanRateInfo, Error> otherChanRateInfoRest = updateOtherChanRateInfo(otherChanInfo, sourceChanRateInfo, otherDefaultCustomCombindTemp);
                if (otherChanRateInfoRest.right.isDefined()) {
                    return F.Either.Right(otherChanRateInfoRest.right.get());
                }
                ChanRateInfo otherChanRateInfo = otherChanRateInfoRest.left.get();

                //5.关联对应的结算账户
                F.Either<BankAct, Error> bankActRest = getChanRateInfoRelativeBankAct(otherChanRateInfo);
                if (bankActRest.right.isDefined()) {
                    return F.Either.Right(bankActRest.right.get());
                }
                BankAct bankAct = bankActRest.left.get();
                otherChanRateInfo.setPcmAccountId(bankAct.getAcntId());
                otherChanRateInfo.update();

                // The source template is first looked up with its exact category. If none is
                // found, the second query accepts a null or 0 category as a generic template.
                CustomTradetypeTemp sourceTradetypeTemp = Ebean.find(CustomTradetypeTemp.class)
                        .where()
                        .eq("combId", sourceChanRateInfo.getCombindId())
                        .eq("transId", sourceChanRateInfo.getTransId())
                        .eq("categoryType", sourceChanRateInfo.getCategoryType())
                        .eq("used", Enums.State.ENABLED.val())
                        .setMaxRows(1).findUnique();
                if (sourceTradetypeTemp == null) {
                    sourceTradetypeTemp = Ebean.find(CustomTradetypeTemp.class)
                            .where()
                            .eq("combId", sourceChanRateInfo.getCombindId())
                            .eq("transId", sourceChanRateInfo.getTransId())
                            .or(Expr.isNull("categoryType"), Expr.eq("categoryType", 0))
                            .eq("used", Enums.State.ENABLED.val())
                            .setMaxRows(1).findUnique();
                }
                F.Either<Boolean, Error> copyCustomTradetypeRest = copyCustomTradetype(sourceChanRateInfo, otherChanRateInfo, otherDefaultCustomCombindTemp, sourceTradetypeTemp);
                if (copyCustomTradetypeRest.right.isDefined()) {
                    return F.Either.Right(copyCustomTradetypeRest.right.get());
                }
            } else if (0 == sourceChanInfo.getSettleStyle()) {
                //获取providerNo最大长度
                getProviderNoMaxLength();
            }
        }
        return F.Either.Left(true);
    }


    /**
     * Copies the source rate's enabled trade-type template onto the partner group. It acts only
     * when the source is grouped and enabled; otherwise it returns Left(true) without writes.
     */
    public F.Either<Boolean, Error> copyCustomTradetype(ChanRateInfo sourceChanRateInfo, ChanRateInfo otherChanRateInfo, CustomCombindTemp otherDefaultCustomCombindTemp, CustomTradetypeTemp sourceTradetypeTemp) {
        if (sourceChanRateInfo.getCombindId() != null && sourceChanRateInfo.getCombindId() > 0) {
            if (sourceChanRateInfo.getState() == Enums.State.ENABLED.val()) {
                //验证渠道下当前支付方式是否设置了默认产品
                if (sourceTradetypeTemp == null) {
                    logger.error("ChanRateInfoService" + SERVICE_PROVIDER_ENABLE_CUSTOM_TRADETYPE_NOT_EXIST.message
                            + " chanCode" + sourceChanRateInfo.getChanNo()
                            + " transId" + sourceChanRateInfo.getTransId());
                    return F.Either.Right(SERVICE_PROVIDER_ENABLE_CUSTOM_TRADETYPE_NOT_EXIST.after(sourceChanRateInfo.getTransId()));
                }

                //根据渠道费率获取对方银行的交易类型
                F.Either<TransType, Error> otherTransTypeRest = serviceProviderService.getOtherTransType(sourceChanRateInfo);
                if (otherTransTypeRest.right.isDefined()) {
                    return F.Either.Right(otherTransTypeRest.right.get());
                }

                TransType otherTransType = otherTransTypeRest.left.get();
                //拷贝默认对应的CustomTradetypeTemp对象的信息
                F.Either<CustomTradetypeTemp, Error> customTradetypeTempRest = serviceProviderService.getOtherCustomTradeType(sourceChanRateInfo, otherDefaultCustomCombindTemp, otherTransType);
                CustomTradetypeTemp customTradetypeTemp;
                // When the partner template lookup returns an error, a fresh template is built and
                // inserted. Otherwise the existing partner template is overwritten by save.
                if (customTradetypeTempRest.right.isDefined()) {
                    customTradetypeTemp = new CustomTradetypeTemp();
                } else {
                    customTradetypeTemp = customTradetypeTempRest.left.get();
                }
                // Identity and linkage fields are excluded from the copy and then set from the
                // partner side. When called from updateSettleChanRate, the partner group is
                // non-null here because it is created whenever combindId is positive.
                BeanUtils.copyProperties(sourceTradetypeTemp, customTradetypeTemp, new String[]{"id", "combId", "ptCenterId", "pcmAccountId", "merchantCode", "agencyCode", "categoryType"});
                customTradetypeTemp.setMerchantCode(otherDefaultCustomCombindTemp.getUserNo());
                customTradetypeTemp.setAgencyCode(otherDefaultCustomCombindTemp.getBankNo());
                customTradetypeTemp.setCombId(otherDefaultCustomCombindTemp.getId());
                customTradetypeTemp.setPtCenterId(otherTransType.getCenterId());
                customTradetypeTemp.setPcmAccountId(otherChanRateInfo.getPcmAccountId());
                customTradetypeTemp.setTransId(otherTransType.getTransId());
                customTradetypeTemp.setTransType(otherTransType.getTransType());
                customTradetypeTemp.setCategoryType(sourceChanRateInfo.getCategoryType());

                customTradetypeTemp.save();
                // The partner rate is attached to the partner default group so the two records
                // stay linked.
                otherChanRateInfo.setCombindId(otherDefaultCustomCombindTemp.getId());
                otherChanRateInfo.update();
            }
        }
        return F.Either.Left(true);
    }

    /**
     * Finds the partner rate by partner org, bank, TransType id, center and source category,
     * falling back to category 0. It updates or creates that rate only when the partner channel's
     * bank equals the source's otherCenterBank; otherwise it returns the lookup result unchanged,
     * which can be null.
     */
    public F.Either<ChanRateInfo, Error> updateOtherChanRateInfo(ChanInfo otherChanInfo, ChanRateInfo sourceChanRateInfo, CustomCombindTemp otherDefaultCustomCombindTemp) {
        //根据渠道费率获取对方银行的交易类型
        F.Either<TransType, Error> otherTransTypeRest = serviceProviderService.getOtherTransType(sourceChanRateInfo);
        if (otherTransTypeRest.right.isDefined()) {
            logger.error("ChanRateInfoService" + otherTransTypeRest.right.get() + "【" + sourceChanRateInfo.getTransType() + "】");
            return F.Either.Right(otherTransTypeRest.right.get());
        }

        TransType otherTransType = otherTransTypeRest.left.get();
        ChanRateInfo newChanRateInfo = Ebean.find(ChanRateInfo.class).where().eq("orgId", otherChanInfo.getOrgId())
                .eq("bankNo", otherChanInfo.getBankCode())
                .eq("transId", otherTransType.getTransId())
                .eq("centerId", otherTransType.getCenterId())
                .eq("categoryType", sourceChanRateInfo.getCategoryType())
                .findUnique();
        if (newChanRateInfo == null) {
            newChanRateInfo = Ebean.find(ChanRateInfo.class).where().eq("orgId", otherChanInfo.getOrgId())
                    .eq("bankNo", otherChanInfo.getBankCode())
                    .eq("transId", otherTransType.getTransId())
                    .eq("centerId", otherTransType.getCenterId())
                    .eq("categoryType", 0)
                    .findUnique();
        }
        // These fields keep the partner row's own identity, links and optimistic-lock version, so
        // the bean copy transfers only rate and state data.
        String ignoreProperties[] = new String[]{"id", "orgId", "chanNo", "combindId", "pcmAccountId", "otherCenterId", "otherCenterBank", "centerId", "bankNo", "updateVersion"};
        if (otherChanInfo.getBankCode().equals(sourceChanRateInfo.getOtherCenterBank())) {
            if (newChanRateInfo != null) {
                BeanUtils.copyProperties(sourceChanRateInfo, newChanRateInfo, ignoreProperties);
                newChanRateInfo.setTransId(otherTransType.getTransId());
                newChanRateInfo.setTransType(otherTransType.getTransType());
                newChanRateInfo.setCenterId(otherTransType.getCenterId());
                newChanRateInfo.setCenterName(otherTransType.getTransType());
                newChanRateInfo.update();
            } else {
                newChanRateInfo = new ChanRateInfo();
                BeanUtils.copyProperties(sourceChanRateInfo, newChanRateInfo, ignoreProperties);
                newChanRateInfo.setTransId(otherTransType.getTransId());
                newChanRateInfo.setTransType(otherTransType.getTransType());
                newChanRateInfo.setOrgId(otherChanInfo.getOrgId());
                newChanRateInfo.setChanNo(otherChanInfo.getChanCode());
                newChanRateInfo.setBankNo(otherChanInfo.getBankCode());
                newChanRateInfo.setCenterId(otherTransType.getCenterId());
                newChanRateInfo.setCenterName(otherTransType.getTransType());
                newChanRateInfo.save();
            }
            // The group link is set only for grouped sources that have a partner group.
            if (sourceChanRateInfo.getCombindId() != null && sourceChanRateInfo.getCombindId() > 0) {
                if (otherDefaultCustomCombindTemp != null) {
                    newChanRateInfo.setCombindId(otherDefaultCustomCombindTemp.getId());
                }
            }
            // This second write persists the combindId set above, both for a row just updated and
            // for one just inserted.
            newChanRateInfo.update();
        }
        return F.Either.Left(newChanRateInfo);
    }

    /**
     * Updates a single rate outside any transaction. As in saveChanRateInfo, transId and bankNo
     * must match the stored row, but no duplicate or mapping checks are made. Any exception is
     * turned into CHAN_RATE_SAVE_ERROR.
     */
    public F.Either<ChanRateInfo, Error> updateChanRateInfo(ChanRateInfoForm form) {
        ChanRateInfo chanRateInfo = null;
        try {
            chanRateInfo = Ebean.find(ChanRateInfo.class, form.getId());
            if (null == chanRateInfo) {
                logger.error("ChanRateInfoService" + CHAN_RATE_UPDATE_ERROR + " id:" + form.getId());
                return F.Either.Right(CHAN_RATE_UPDATE_ERROR);
            }
            if (!form.getTransId().equals(chanRateInfo.getTransId())) {
                logger.error("ChanRateInfoService" + CHAN_RATE_TRANSID_NOT_MODIFY);
                return F.Either.Right(CHAN_RATE_TRANSID_NOT_MODIFY);
            }
            if (!form.getBankNo().equals(chanRateInfo.getBankNo())) {
                logger.error("ChanRateInfoService" + CHAN_RATE_BANKNO_NOT_MODIFY);
                return F.Either.Right(CHAN_RATE_BANKNO_NOT_MODIFY);
            }
            DefrCenter defrCenter = Ebean.find(DefrCenter.class, form.getCenterId());
            if (null == defrCenter) {
                logger.error("ChanRateInfoService" + CHAN_RATE_DEFR_CENTER_ISNULL_ERROR + " transId:" + form.getTransId());
                return F.Either.Right(CHAN_RATE_DEFR_CENTER_ISNULL_ERROR);
            }
            //如果是银行内部-同时保存银行内部中心信息
            if (2 == defrCenter.getTradeType()) {
                chanRateInfo.setOtherCenterId(defrCenter.getOtherCenterId());
                chanRateInfo.setOtherCenterBank(defrCenter.getOtherCenterBank());
            }
            chanRateInfo.setProviderNo(form.getProviderNo());
            chanRateInfo.setCenterId(form.getCenterId());
            chanRateInfo.setCenterName(form.getCenterName());
            chanRateInfo.update();
        } catch (Exception e) {
            logger.error("ChanRateInfoService" + CHAN_RATE_SAVE_ERROR, e);
            return F.Either.Right(CHAN_RATE_SAVE_ERROR);
        }
        return F.Either.Left(chanRateInfo);
    }

    /**
     * Mirrors a list of source rates onto a newly created partner channel. Special-channel rates
     * are skipped, and only rates whose otherCenterBank is the new channel's bank are mirrored.
     * The first error stops the loop, and no transaction here undoes rows already written.
     */
    public F.Either<List<ChanRateInfo>, Error> importChanRateInfoToRelativeServiceProvider(ChanInfo newChanInfo, List<ChanRateInfo> sourceChanRateInfoList, String zxbankChannelType, CustomCombindTemp otherDefaultCustomCombindTemp) {
        List<ChanRateInfo> newChanRateInfoList = new ArrayList<>();
        String otherBankCode = newChanInfo.getBankCode();
        for (ChanRateInfo sourceChanRateInfo : sourceChanRateInfoList) {
            F.Either<Boolean, Error> isZxBankSpecialChannel = isZxBankSpecialChannel(sourceChanRateInfo, zxbankChannelType);
            if (isZxBankSpecialChannel.right.isDefined()) {
                return F.Either.Right(isZxBankSpecialChannel.right.get());
            }
            if (isZxBankSpecialChannel.left.get()) {
                continue;
            }
            if (StringUtils.isNotBlank(sourceChanRateInfo.getOtherCenterBank()) && otherBankCode.equals(sourceChanRateInfo.getOtherCenterBank())) {
                F.Either<ChanRateInfo, Error> updateOtherChanRateInfoRest = updateOtherChanRateInfo(newChanInfo, sourceChanRateInfo, otherDefaultCustomCombindTemp);
                if (updateOtherChanRateInfoRest.right.isDefined()) {
                    return F.Either.Right(updateOtherChanRateInfoRest.right.get());
                }
                newChanRateInfoList.add(updateOtherChanRateInfoRest.left.get());
            }
        }
        return F.Either.Left(newChanRateInfoList);
    }


    /**
     * Resolves the settlement account from the database. Example: transId "a.b.c" gives the prefix
     * "a.b", and the first BankAct of the rate's org whose transId contains "a.b" is returned.
     */
    public F.Either<BankAct, Error> getChanRateInfoRelativeBankAct(ChanRateInfo chanRateInfo) {
        F.Either<String, Error> preTransIdRest = getPreTransId(chanRateInfo.getTransId());
        if (preTransIdRest.right.isDefined()) {
            return F.Either.Right(preTransIdRest.right.get());
        }
        String preTransId = preTransIdRest.left.get();

        BankAct bankAct = Ebean.find(BankAct.class).where()
                .eq("orgId", chanRateInfo.getOrgId())
                .like("transId", "%" + preTransId + "%")
                .setMaxRows(1).findUnique();
        if (null == bankAct) {
            logger.error("ChanRateInfoService" + CHAN_RATE_BANKACT_NOTEXIST + ", transId:" + chanRateInfo.getTransId() + ", orgId:" + chanRateInfo.getOrgId());
            return F.Either.Right(CHAN_RATE_BANKACT_NOTEXIST);
        }
        return F.Either.Left(bankAct);
    }

    /**
     * In-memory variant for audit batches. It builds the same two-part prefix and returns the
     * first account in list order whose transId contains it, so list order decides between several
     * matches.
     */
    public F.Either<BankAct, Error> getChanRateInfoRelativeBankAct(ChanRateInfo chanRateInfo, List<BankAct> bankActList) {
        String transId = chanRateInfo.getTransId().split("\\.")[0] + "." + chanRateInfo.getTransId().split("\\.")[1];
        BankAct bankAct = bankActList.stream()
                .filter(x -> x.getTransId().contains(transId))
                .findFirst()
                .orElse(null);
        if (null == bankAct) {
            logger.error("ChanRateInfoService" + CHAN_RATE_BANKACT_NOTEXIST + ", transId:" + chanRateInfo.getTransId() + ", orgId:" + chanRateInfo.getOrgId());
            return F.Either.Right(CHAN_RATE_BANKACT_NOTEXIST);
        }
        return F.Either.Left(bankAct);
    }

    //获取transId的前两的参数
    public F.Either<String, Error> getPreTransId(String transId) {
        if (StringUtils.isBlank(transId)) {
            logger.error("ChanRateInfoService" + CHAN_RATE_TRANSID_ISNOTNULL.message);
            return F.Either.Right(CHAN_RATE_TRANSID_ISNOTNULL);
        }
        String[] transIdArr = transId.split("\\.");
        if (transIdArr.length < 3) {
            logger.error("ChanRateInfoService" + CHAN_RATE_TRANSID_ERROR.message + " transId:" + transId);
            return F.Either.Right(CHAN_RATE_TRANSID_ERROR);
        }
        String preTransId = transIdArr[0] + "." + transIdArr[1];
        return F.Either.Left(preTransId);
    }

    /**
     * 查询机构的渠道费率列表
     */
    public F.Either<List<Map<String, String>>, Error> listChanRateInfo(ServiceProviderForm form) {
        List<ChanRateInfo> list = Ebean.find(ChanRateInfo.class)
                .where()
                .eq("orgId", form.getOrgId()).findList();

        List<Map<String, String>> mapList = Lists.newArrayList();
        for (ChanRateInfo rateInfo : list) {
            Map<String, String> map = Json.fromJson(Json.toJson(rateInfo), Map.class);
            map.put("bankName", "");
            if (StringUtils.isNotBlank(rateInfo.getBankNo())) {
                BankOrg bankOrg = Ebean.find(BankOrg.class).where().eq("orgNo", rateInfo.getBankNo()).setMaxRows(1).findUnique();
                if (null != bankOrg) {
                    map.put("bankName", bankOrg.getName());
                }
            }
            mapList.add(map);

        }

        return F.Either.Left(mapList);
    }

    /**
     * 根据通道号及交易类型获取费率
     */
    public F.Either<Map<String, Object>, Error> getChanSettleRate(ServiceProviderForm form) {
        ChanInfo chanInfo = Ebean.find(ChanInfo.class)
                .where()
                .eq("chanCode", form.getChanCode())
                .findUnique();
        if (null == chanInfo) {
            logger.error("ChanRateInfoService" + SERVICE_PROVIDER_NOT_EXIST.message);
            return F.Either.Right(SERVICE_PROVIDER_NOT_EXIST);
        }

        List<ChanRateInfo> chanRateInfoList = Ebean.find(ChanRateInfo.class)
                .where()
                .eq("chanNo", form.getChanCode())
                .findList();
        if (CollectionUtils.isEmpty(chanRateInfoList)) {
            logger.error("ChanRateInfoService" + SERVICE_PROVIDER_CHAN_RATE_INFO_ISNULL.message);
            return F.Either.Right(SERVICE_PROVIDER_CHAN_RATE_INFO_ISNULL);
        }
        Map<String, Object> map = new HashMap<>();
        for (ChanRateInfo chanRateInfo : chanRateInfoList) {
            DefrCenter defrCenter = Ebean.find(DefrCenter.class, chanRateInfo.getCenterId());
            if (null == defrCenter) {
                logger.error("ChanRateInfoService" + SERVICE_PROVIDER_CHAN_RATE_DERF_CENTER_ISNULL.message);
                return F.Either.Right(SERVICE_PROVIDER_CHAN_RATE_DERF_CENTER_ISNULL);
            }
            String transId = chanRateInfo.getTransId();
            map.put(transId, defrCenter.getSettleRate());
        }
        return F.Either.Left(map);
    }

    /**
     * 审核服务商信息
     */
    public F.Either<List<ChanRateInfo>, Error> verifyChanRateInfo(ChanInfo chanInfo, List<BankActTemp> bankActTempList, List<ChanRateInfo> chanRateInfoList, List<DefrCenterMch> centerMches) {
        String chanCode = chanInfo.getChanCode();
        if (CollectionUtils.isEmpty(chanRateInfoList)) {
            logger.error("ChanRateInfoService" + SERVICE_PROVIDER_EXAMINE_CHANRATEINFO_ISNULL + " chanCode:" + chanCode);
            return F.Either.Right(SERVICE_PROVIDER_EXAMINE_CHANRATEINFO_ISNULL);
        }
        for (ChanRateInfo chanRateInfo : chanRateInfoList) {
            // The prefix here drops only the last segment ("a.b.c.d" gives "a.b.c"), unlike
            // getPreTransId, which always keeps two parts.
            String preTransId = chanRateInfo.getTransId().substring(0, chanRateInfo.getTransId().lastIndexOf("."));
            BankActTemp bankActTemp = bankActTempList.stream()
                    .filter(x -> x.getTransId().contains(preTransId))
                    .findFirst()
                    .orElse(null);
            if (null == bankActTemp) {
                logger.error("ChanRateInfoService" + SERVICE_PROVIDER_EXAMINE_BANKACT_NOTEXIST
                        + ", transId:" + chanRateInfo.getTransId() + ", transType:" + chanRateInfo.getTransType());
                return F.Either.Right(SERVICE_PROVIDER_EXAMINE_BANKACT_NOTEXIST.after("【" + chanRateInfo.getTransType() + "】"));
            }
        }
        for (DefrCenterMch centerMch : centerMches) {
            if (0 == centerMch.getPtCenterId()) {
                logger.error("ChanRateInfoService" + SERVICE_PROVIDER_EXAMINE_CHANRATEINFO_CENTERID_ISNULL + " chanCode:" + chanCode);
                return F.Either.Right(SERVICE_PROVIDER_EXAMINE_CHANRATEINFO_CENTERID_ISNULL.after("【" + centerMch.getTransType() + "】"));
            }
        }
        return F.Either.Left(chanRateInfoList);
    }

    //实际账户与ChanRateInfo关联
    public F.Either<List<ChanRateInfo>, Error> relateBankActToChanRateInfo(List<ChanRateInfo> chanRateInfoList, List<BankAct> bankActList) {
        try {
            for (ChanRateInfo chanRateInfo : chanRateInfoList) {
                F.Either<BankAct, Error> bankActRest = getChanRateInfoRelativeBankAct(chanRateInfo, bankActList);
                if (bankActRest.right.isDefined()) {
                    return F.Either.Right(bankActRest.right.get());
                }
                BankAct bankAct = bankActRest.left.get();
                chanRateInfo.setPcmAccountId(bankAct.getAcntId());
                chanRateInfo.update();
            }
        } catch (Exception e) {
            logger.error("ChanRateInfoService" + SERVICE_PROVIDER_EXAMINE_RELATE_CHANRATEINFO_ERROR.message, e);
            return F.Either.Right(SERVICE_PROVIDER_EXAMINE_RELATE_CHANRATEINFO_ERROR);
        }
        return F.Either.Left(chanRateInfoList);
    }

    //实际账户与DefrCenterMch关联
    public F.Either<List<DefrCenterMch>, Error> relateBankActToCenterMch(List<DefrCenterMch> centerMches, List<BankAct> bankActList) {
        try {
            for (DefrCenterMch centerMch : centerMches) {
                String transId = centerMch.getTransId().substring(0, centerMch.getTransId().lastIndexOf("."));
                BankAct bankAct = bankActList.stream()
                        .filter(x -> x.getTransId().contains(transId))
                        .findFirst()
                        .orElse(null);
                if (null == bankAct) {
                    logger.error("ChanRateInfoService" + CHAN_RATE_BANKACT_NOTEXIST + ", transId:" + centerMch.getTransId());
                    return F.Either.Right(CHAN_RATE_BANKACT_NOTEXIST);
                }
                centerMch.setPcmAccountId(bankAct.getAcntId());
                centerMch.update();
            }
        } catch (Exception e) {
            logger.error("ChanRateInfoService" + SERVICE_PROVIDER_EXAMINE_RELATE_CHANRATEINFO_ERROR.message, e);
            return F.Either.Right(SERVICE_PROVIDER_EXAMINE_RELATE_CHANRATEINFO_ERROR);
        }
        return F.Either.Left(centerMches);
    }


    /**
     * Returns the configured special channel type. When the config entry is null, the literal
     * default is used.
     */
    public String getZxbankChannelType() {
        return (String) Optional.ofNullable(BaseOperation.getCfg("ZXBANK_CHANNEL_TYPE", 0)).orElse("ZXBANK");
    }

    //为服务商申请业务权限
    public F.Either<Boolean, Error> applyBankForPro(List<DefrCenterMch> centerMches) {
        //获取providerNo最大长度
        int providerNoMaxLength = getProviderNoMaxLength();
        //处理defr_center_mch表数据
        for (DefrCenterMch centerMch : centerMches) {
            F.Either<Boolean, Error> rest = addProviderNoToServiceProvider(centerMch, providerNoMaxLength);
            if (rest.right.isDefined()) {
                return F.Either.Right(rest.right.get());
            }
        }
        return F.Either.Left(true);
    }

    /**
     * Follows one merchant row to the partner side: its DefrCenter, then the partner BankOrg and
     * partner DefrCenter, then that bank's default, non-removed type-1 channel and the partner
     * TransType. It then either merges the provider number into the existing partner row or
     * creates a new partner row.
     */
    public F.Either<Boolean, Error> addProviderNoToServiceProvider(DefrCenterMch centerMch, int providerNoMaxLength) {
        //1.获取该银行服务商defrCenterMch对应的defrCenter
        DefrCenter center = Ebean.find(DefrCenter.class).where().eq("id", centerMch.getPtCenterId()).setMaxRows(1).findUnique();
        if (null == center) {
            logger.error("ServiceProviderService" + SERVICE_PROVIDER_CHAN_RATE_DERF_CENTER_ISNULL.message + ",transId" + centerMch.getTransId());
            return F.Either.Right(SERVICE_PROVIDER_CHAN_RATE_DERF_CENTER_ISNULL);
        }

        //2.从defr_center获取到对方银行信息
        BankOrg otherBankOrg = Ebean.find(BankOrg.class).where().eq("orgNo", center.getOtherCenterBank()).setMaxRows(1).findUnique();
        if (null == otherBankOrg) {
            logger.error("ServiceProviderService" + SERVICE_PROVIDER_EXAMINE_OTHER_BANK_NOT_EXIST.message + " otherCenterBank:" + center.getOtherCenterBank() + ", transId" + centerMch.getTransId());
            return F.Either.Right(SERVICE_PROVIDER_EXAMINE_OTHER_BANK_NOT_EXIST);
        }

        //3.获取对方的defrCenter信息
        DefrCenter otherCenter = Ebean.find(DefrCenter.class).where().eq("id", center.getOtherCenterId()).findUnique();
        if (null == otherCenter) {
            logger.error("ServiceProviderService" + SERVICE_PROVIDER_EXAMINE_OTHER_DEFR_CENTER_ISNULL.message + ",transId" + centerMch.getTransId());
            return F.Either.Right(SERVICE_PROVIDER_EXAMINE_OTHER_DEFR_CENTER_ISNULL);
        }

        //4.获取默认的银行服务商
        ChanInfo parentServiceProvider = Ebean.find(ChanInfo.class).where()
                .eq("chanType", 1)
                .eq("isRemove", 0)
                .eq("bankCode", center.getOtherCenterBank())
                .eq("isDefault", 1)
                .setMaxRows(1)
                .findUnique();
        if (null == parentServiceProvider) {
            logger.error("ChanRateInfoService" + SERVICE_PROVIDER_EXAMINE_DEFUALT_PROVIDER_ISNULL.message);
            return F.Either.Right(SERVICE_PROVIDER_EXAMINE_DEFUALT_PROVIDER_ISNULL);
        }

        // The partner TransType shares its key with the partner DefrCenter, matching the lookup
        // convention used elsewhere in this class.
        TransType otherTransType = Ebean.find(TransType.class, otherCenter.getId());
        if (null == otherTransType) {
            logger.error("ChanRateInfoService" + SERVICE_PROVIDER_OTHER_DEFR_CENTER_TRANSTYPE_ISNULL.message);
            return F.Either.Right(SERVICE_PROVIDER_OTHER_DEFR_CENTER_TRANSTYPE_ISNULL);
        }
        // The partner row is identified by the default channel's code, the partner bank, the
        // partner center and the partner transId. Its presence decides between merging and
        // inserting.
        DefrCenterMch bankCenterMch = Ebean.find(DefrCenterMch.class).where()
                .eq("merchantId", parentServiceProvider.getChanCode())
                .eq("agencyCode", otherBankOrg.getOrgNo())
                .eq("ptCenterId", otherCenter.getId())
                .eq("transId", otherTransType.getTransId())
                .findUnique();
        if (bankCenterMch != null) {
            F.Either<Boolean, Error> rest = updateUloProviderNo(bankCenterMch, centerMch.getProviderNo(), providerNoMaxLength);
            if (rest.right.isDefined()) {
                return F.Either.Right(rest.right.get());
            }
        } else {
            F.Either<Boolean, Error> rest = addUloProviderNo(parentServiceProvider, centerMch, otherBankOrg, otherCenter, otherTransType);
            if (rest.right.isDefined()) {
                return F.Either.Right(rest.right.get());
            }
        }
        return F.Either.Left(true);
    }

    /**
     * Merges a provider number into a comma-separated list. A number alone longer than the cap is
     * rejected, a blank stored list is simply replaced, and a number already present is not added
     * again. The row is updated even when nothing changed.
     */
    private F.Either<Boolean, Error> updateUloProviderNo(DefrCenterMch bankCenterMch, String providerNo, int providerNoMaxLength) {
        String uloProviderNo = bankCenterMch.getProviderNo();
        if (StringUtils.isNotBlank(providerNo) && providerNoMaxLength < providerNo.length()) {
            logger.error("ChanRateInfoService" + SERVICE_PROVIDER_NO_TOO_LONG.message);
            return F.Either.Right(SERVICE_PROVIDER_NO_TOO_LONG);
        }
        if (StringUtils.isBlank(uloProviderNo)) {
            bankCenterMch.setProviderNo(providerNo);
        } else {
            if (!isExistProviderNo(uloProviderNo, providerNo)) {
                // Example: stored "P1,P2" plus new "P3" gives "P1,P2,P3", eight characters, which
                // must not exceed the cap, 4000 by default.
                String newUloProviderNo = uloProviderNo + "," + providerNo;
                if (providerNoMaxLength < newUloProviderNo.length()) {
                    logger.error("ChanRateInfoService" + SERVICE_PROVIDER_NO_TOO_LONG.message);
                    return F.Either.Right(SERVICE_PROVIDER_NO_TOO_LONG.after("【示例企业】的" + bankCenterMch.getTransType() + "服务商号"));
                }
                bankCenterMch.setProviderNo(newUloProviderNo);
            }
        }
        bankCenterMch.update();
        return F.Either.Left(true);
    }

    /**
     * Creates the partner merchant row by copying the source row, minus identity and link fields,
     * then setting the partner trans type, merchant (chanCode converted by Libs.toInt with
     * fallback 0), agency bank and center.
     */
    private F.Either<Boolean, Error> addUloProviderNo(ChanInfo parentServiceProvider, DefrCenterMch centerMch, BankOrg otherBankOrg, DefrCenter otherDefrCenter, TransType otherTransType) {
        DefrCenterMch obj = new DefrCenterMch();
        BeanUtils.copyProperties(centerMch, obj, new String[]{"id", "orgId", "chanNo", "combindId", "pcmAccountId", "otherCenterId", "otherCenterBank", "updateVersion"});
        obj.setTransType(otherTransType.getTransType());
        obj.setTransId(otherTransType.getTransId());
        obj.setMerchantId(Libs.toInt(parentServiceProvider.getChanCode(), 0));
        obj.setMerchantCode(parentServiceProvider.getChanCode());
        obj.setAgencyCode(otherBankOrg.getOrgNo());
        obj.setPtCenterId(otherDefrCenter.getId());
        obj.save();
        return F.Either.Left(true);
    }

    //判断新服务商号是否已存在已有的服务商号
    private boolean isExistProviderNo(String uloProviderNoStr, String newProviderNo) {
        if (StringUtils.isBlank(newProviderNo)) {
            return true;
        }
        String[] uloProviderNoArr = uloProviderNoStr.split(",");
        if (uloProviderNoArr.length > 0) {
            for (String uloProviderNo : uloProviderNoArr) {
                if (uloProviderNo.equals(newProviderNo)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the configured cap on provider-number length, defaulting to 4000 when absent.
     */
    public int getProviderNoMaxLength() {
        return Optional.ofNullable(Libs.toInt(BaseOperation.getCfg("PROVIDER_NO_MAX_LENGTH", 0), 4000)).orElse(4000);
    }

}
