/*
 * Manages the defr_center_mch rows that tie a merchant to a transaction type (transId) and a
 * ptCenterId. Listing adds agency and center names to each row. Single add and update resolve the
 * merchant's ChanInfo and look for a bank account whose transId contains the form's transId prefix
 * before the last dot: BankAct when examState is 1, otherwise BankActTemp. Batch add replaces all
 * of one merchant's rows inside a transaction. Add, batch add and update first run verifyIsRepeat,
 * and deletion calls a remote HTTP service when the merchant has bank-side provider numbers.
 * Results are F.Either: Left on success, Right carrying an Error.
 */
package com.talvofen.service.org.provider;

import com.airb.http.core.Http;
import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Transaction;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.ToolUtils;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ProApplybankLink;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.dto.DtoServiceProviderSyncReq;
import com.talvofen.form.org.mch.DefrCenterMchForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ChanProCenterMchService {
    private static Logger logger = LoggerFactory.getLogger(ChanProCenterMchService.class);

    /**
     * 查询列表
     *
     * @param form
     * @return
     */
    public F.Either<List<Map<String, String>>, Error> searchList(DefrCenterMchForm form) {
        // Every row of the merchant, whatever its state; an empty result gives an empty list.
        List<DefrCenterMch> list = Ebean.find(DefrCenterMch.class).where().eq("merchantId", form.getMerchantId())
                .findList();

        // Loaded once, before the loop, with only orgNo and name, so the per-row agency lookup is
        // done in memory against active, non-removed orgs.
        List<BankOrg> bankOrgs = Ebean.find(BankOrg.class).select("orgNo,name").where().eq("status", 1)
                .eq("isRemove", 0)
                .findList();

        List<Map<String, String>> maps = Lists.newArrayList();
        for (DefrCenterMch centerMch : list
        ) {
            // The entity is turned into a map by a JSON round trip, so each field becomes a key
            // that the name lookups below can extend.
            Map<String, String> map = Json.fromJson(Json.toJson(centerMch), Map.class);

            if (StringUtils.isNotBlank(centerMch.getAgencyCode())) {
                // With no matching org an empty BankOrg is used, its name is blank, and the
                // agencyName key is left out instead of being set to null.
                BankOrg bankOrg = bankOrgs.stream().filter(x -> centerMch.getAgencyCode().equals(x.getOrgNo()))
                        .findFirst().orElse(new BankOrg());
                if (StringUtils.isNotBlank(bankOrg.getName())) {
                    map.put("agencyName", bankOrg.getName());
                }
            }
            // This runs one query per row; ptCenterName is added only when the center exists.
            DefrCenter center = Ebean.find(DefrCenter.class).select("name").where().eq("id", centerMch.getPtCenterId())
                    .setMaxRows(1).findUnique();
            if (null != center) {
                map.put("ptCenterName", center.getName());
            }
            maps.add(map);
        }
        return F.Either.Left(maps);
    }

    /**
     * Deletes every row of the first form's merchant and inserts one row per form; the delete and
     * all inserts commit together or not at all.
     */
    public F.Either<Boolean, Error> addCenterMchBatch(DefrCenterMchForm[] forms) {
        // An empty array is rejected before any transaction is opened.
        if (forms.length == 0) {
            return F.Either.Right(FailCoding.CHAN_PRO_CENTER_MCH_PARAMS_ERROR);
        }
        Transaction trans = Ebean.beginTransaction();
        try {
            // Only the first form's merchantId is checked and used for the lookup and the delete;
            // the other forms' merchantIds are not compared with it.
            if (0 == forms[0].getMerchantId()) {
                // Returning here skips commit, so end() in the finally block closes the
                // transaction without committing.
                return F.Either.Right(FailCoding.CHAN_PRO_CENTER_MCH_BATCH_MERCHANTID_FAIL);
            }

            ChanInfo chanInfo = Ebean.find(ChanInfo.class).select("orgId").where()
                    .eq("chanCode", forms[0].getMerchantId())
                    .setMaxRows(1).findUnique();
            if (null == chanInfo) {
                return F.Either.Right(FailCoding.SERVICE_PROVIDER_NOT_EXIST);
            }
            // 删除操作
            Ebean.createUpdate(DefrCenterMch.class, "DELETE FROM defr_center_mch WHERE merchant_id = :merchantId")
                    .setParameter("merchantId", forms[0].getMerchantId())
                    .execute();
            for (DefrCenterMchForm form : forms
            ) {
                if (StringUtils.isBlank(form.getTransId())) {
                    trans.rollback();
                    return F.Either.Right(FailCoding.PARAM_VAILD_FAIL.after(",支付类型不能为空"));
                }
                // Clearing the id makes verifyIsRepeat exclude no row and makes save() insert a
                // new row.
                form.setId(null);
                // The check runs after the delete in the same transaction, so what it can still
                // find are rows of the same merchant, transId and ptCenterId saved earlier in this
                // loop.
                F.Either<Boolean, Error> either = verifyIsRepeat(form);
                if (either.right.isDefined()) {
                    trans.rollback();
                    return F.Either.Right(either.right.get());
                }
                // Keeps the transId up to its last dot, e.g. "a.b.c" gives "a.b"; a transId
                // without a dot makes substring throw, and the catch rolls back the whole batch.
                String tradeTemp = form.getTransId().substring(0, form.getTransId().lastIndexOf("."));
                // Counts the org's BankActTemp rows whose transId contains the prefix; zero means
                // no account for that type, and the batch stops.
                int bankAct = Ebean.find(BankActTemp.class).where().eq("orgId", chanInfo.getOrgId())
                        .like("transId", "%" + tradeTemp + "%")
                        .findCount();
                if (0 == bankAct) {
                    return F.Either.Right(FailCoding.BANKACT_NOTEXIST.after(":" + form.getTransType()));
                }
                DefrCenterMch centerMch = new DefrCenterMch();
                BeanUtils.copyProperties(form, centerMch);
                // Missing limits are stored as 0 rather than null.
                if (null == centerMch.getLimitDay()) {
                    centerMch.setLimitDay(0);
                }
                if (null == centerMch.getLimitSingleMin()) {
                    centerMch.setLimitSingleMin(0);
                }
                if (null == centerMch.getLimitSingle()) {
                    centerMch.setLimitSingle(0);
                }
                centerMch.setCreateTime(new Date());
                // merchantCode is the merchantId as a string.
                centerMch.setMerchantCode(form.getMerchantId() + "");
                // used equal to 1 maps to applyState 2, any other value to 3; the other write
                // methods use the same rule.
                if (1 == form.getUsed()) {
                    centerMch.setApplyState(2);
                } else {
                    centerMch.setApplyState(3);
                }
                centerMch.save();
            }
            // Commit happens only after every form has passed its checks and been saved.
            trans.commit();
        } catch (Exception e) {
            trans.rollback();
            logger.error("ChanProCenterMchService.addCenterMchBatch新增异常:", e);
            return F.Either.Right(FailCoding.CHAN_PRO_CENTER_MCH_ADD_BATCH_FAIL);
        } finally {
            trans.end();
        }
        return F.Either.Left(true);
    }

    /**
     * 新增
     *
     * @param form
     * @return
     */
    public F.Either<DefrCenterMch, Error> addCenterMch(DefrCenterMchForm form) {
        // No explicit transaction; the single save is the only write.
        try {
            // A form without an id is checked against all rows; with an id, that row is excluded.
            F.Either<Boolean, Error> either = verifyIsRepeat(form);
            if (either.right.isDefined()) {
                return F.Either.Right(either.right.get());
            }
            DefrCenterMch centerMch = new DefrCenterMch();
            BeanUtils.copyProperties(form, centerMch);
            String transId = centerMch.getTransId().substring(0, centerMch.getTransId().lastIndexOf("."));

            ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", form.getMerchantId())
                    .setMaxRows(1).findUnique();
            if (null == chanInfo) {
                logger.error("ChanProCenterMchService.addCenterMch:" + FailCoding.BANK_CHAN_NOT_EXIST + ", chanCode:" + form.getMerchantId());
                return F.Either.Right(FailCoding.BANK_CHAN_NOT_EXIST);
            }

            // With examState 1 the matching BankAct must exist and its acntId becomes
            // pcmAccountId. Otherwise a BankActTemp match only has to exist, and pcmAccountId
            // keeps whatever the form copied in.
            if (1 == chanInfo.getExamState()) {
                BankAct bankAct = Ebean.find(BankAct.class).where().eq("orgId", chanInfo.getOrgId())
                        .like("transId", "%" + transId + "%")
                        .setMaxRows(1).findUnique();
                if (null == bankAct) {
                    logger.error("ChanProCenterMchService.addCenterMch:" + FailCoding.BANK_CENTER_MCH_BIND_ACT_ERROR + ", transId:" + centerMch.getTransId());
                    return F.Either.Right(FailCoding.BANK_CENTER_MCH_BIND_ACT_ERROR);
                }
                centerMch.setPcmAccountId(bankAct.getAcntId());
            } else {
                BankActTemp bankAct = Ebean.find(BankActTemp.class).where().eq("orgId", chanInfo.getOrgId())
                        .like("transId", "%" + transId + "%")
                        .setMaxRows(1).findUnique();
                if (null == bankAct) {
                    logger.error("ChanProCenterMchService.updateCenterMch:" + FailCoding.BANK_CENTER_MCH_BIND_ACT_ERROR + ", transId:" + centerMch.getTransId());
                    return F.Either.Right(FailCoding.BANK_CENTER_MCH_BIND_ACT_ERROR);
                }
            }

            centerMch.setCreateTime(new Date());
            centerMch.setMerchantCode(form.getMerchantId() + "");
            if (1 == form.getUsed()) {
                centerMch.setApplyState(2);
            } else {
                centerMch.setApplyState(3);
            }

            // Defaults are applied after the copy from the form, so a form that leaves out a limit
            // stores 0.
            if (null == centerMch.getLimitDay()) {
                centerMch.setLimitDay(0);
            }
            if (null == centerMch.getLimitSingleMin()) {
                centerMch.setLimitSingleMin(0);
            }
            if (null == centerMch.getLimitSingle()) {
                centerMch.setLimitSingle(0);
            }


            centerMch.save();
            return F.Either.Left(centerMch);
        } catch (Exception e) {
            logger.error("ChanProCenterMchService.addCenterMch保存异常：", e);
            // Any exception, including a transId without a dot, becomes a save error that carries
            // the form's transType.
            return F.Either.Right(FailCoding.CHAN_PRO_CENTER_MCH_SAVE_FAIl.after(form.getTransType()));
        }

    }

    /**
     * 修改
     *
     * @param form
     * @return
     */
    public F.Either<DefrCenterMch, Error> updateCenterMch(DefrCenterMchForm form) {
        try {
            // The form's own id is excluded, so saving a row unchanged is not reported as a
            // duplicate.
            F.Either<Boolean, Error> either = verifyIsRepeat(form);
            if (either.right.isDefined()) {
                return F.Either.Right(either.right.get());
            }

            // Loads the stored row by the form's id before the form's values are copied onto it.
            DefrCenterMch centerMch = Ebean.find(DefrCenterMch.class, form.getId());
            Set<String> set = Sets.newHashSet();
            set.add("transId");
            set.add("agencyCode");
            // classOfSrc compares form and entity over the transId and agencyCode fields; a false
            // result ends the update with an error that names those two fields.
            boolean isChange = ToolUtils.classOfSrc(form, centerMch, set, true);
            if (!isChange) {
                return F.Either.Right(FailCoding.CHAN_PRO_CENTER_MCH_UPDATE_FAIL.after("支付类型、所属银行"));
            }
            // Everything except merchantCode is overwritten from the form, so the stored
            // merchantCode is kept.
            BeanUtils.copyProperties(form, centerMch, "merchantCode");

            String transId = centerMch.getTransId().substring(0, centerMch.getTransId().lastIndexOf("."));

            ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", form.getMerchantId())
                    .setMaxRows(1).findUnique();
            if (null == chanInfo) {
                logger.error("ChanProCenterMchService.updateCenterMch:" + FailCoding.BANK_CHAN_NOT_EXIST + ", chanCode:" + form.getMerchantId());
                return F.Either.Right(FailCoding.BANK_CHAN_NOT_EXIST);
            }
            // Only examState 1 checks for an account and refreshes pcmAccountId; unlike add, no
            // BankActTemp check runs otherwise.
            if (1 == chanInfo.getExamState()) {
                BankAct bankAct = Ebean.find(BankAct.class).where().eq("orgId", chanInfo.getOrgId())
                        .like("transId", "%" + transId + "%")
                        .setMaxRows(1).findUnique();
                if (null == bankAct) {
                    logger.error("ChanProCenterMchService.updateCenterMch:" + FailCoding.BANK_CENTER_MCH_BIND_ACT_ERROR + ", transId:" + centerMch.getTransId());
                    return F.Either.Right(FailCoding.BANK_CENTER_MCH_BIND_ACT_ERROR);
                }
                centerMch.setPcmAccountId(bankAct.getAcntId());
            }
            centerMch.setUpdateTime(new Date());
            if (1 == form.getUsed()) {
                centerMch.setApplyState(2);
            } else {
                centerMch.setApplyState(3);
            }
            if (null == centerMch.getLimitDay()) {
                centerMch.setLimitDay(0);
            }
            if (null == centerMch.getLimitSingleMin()) {
                centerMch.setLimitSingleMin(0);
            }
            if (null == centerMch.getLimitSingle()) {
                centerMch.setLimitSingle(0);
            }
            centerMch.update();
            return F.Either.Left(centerMch);
        } catch (Exception e) {
            logger.error("ChanProCenterMchService.addCenterMch保存异常：", e);
            return F.Either.Right(FailCoding.CHAN_PRO_CENTER_MCH_SAVE_FAIl.after(form.getTransType()));
        }
    }

    /**
     * 删除
     *
     * @param form
     * @return
     */
    public F.Either<Boolean, Error> delCenterMch(DefrCenterMchForm form) {
        // The row delete runs inside this transaction, so an exception after the remote call still
        // rolls the local delete back.
        Transaction trans = Ebean.beginTransaction();
        try {
            DtoServiceProviderSyncReq providerSyncReq = new DtoServiceProviderSyncReq();
            // Links are found by proNo equal to the form's merchantId.
            List<ProApplybankLink> applybankLink = Ebean.find(ProApplybankLink.class).where()
                    .eq("proNo", form.getMerchantId()).findList();
            List<String> bankNos = applybankLink.stream().map(ProApplybankLink::getBankNo).collect(Collectors.toList());

            List<String> bankProNos = Lists.newArrayList();
            for (String bankNo : bankNos
            ) {
                // For each bankNo the first link with that bankNo is used. Links (B1,P1) and
                // (B1,P2) give bankNos [B1,B1] and bankProNos [P1,P1]; a blank bankProNo is
                // skipped.
                ProApplybankLink bankLink = applybankLink.stream().filter(x -> x.getBankNo().equals(bankNo)).findFirst().orElse(new ProApplybankLink());
                if (StringUtils.isNotBlank(bankLink.getBankProNo())) {
                    bankProNos.add(bankLink.getBankProNo());
                }
            }
            // The remote service is called only when some bank-side number exists; otherwise the
            // row is deleted locally alone.
            if (!CollectionUtils.isEmpty(bankProNos)) {
                providerSyncReq.setTransId(form.getTransId());
                providerSyncReq.setBankProNos(bankProNos);
                JsonNode params = Json.fromJson(Json.toJson(providerSyncReq), JsonNode.class);
                // Posts transId and bankProNos as JSON to /bank/deleteDefrCenter on the base URL
                // from the http.service.url setting.
                F.Either<JsonNode, Error> either = Http.custom()
                        .url(ConfigManager.getStr("http.service.url")).build()
                        .post("/bank/deleteDefrCenter", params, JsonNode.class);

                // A remote error returns before the delete, so the row stays and end() closes the
                // uncommitted transaction.
                if (either.right.isDefined()) {
                    return F.Either.Right(either.right.get());
                }
                // Deletes by the form's id alone; the merchantId and transId in the form are not
                // checked against that row.
                Ebean.createUpdate(DefrCenterMch.class, "DELETE FROM defr_center_mch WHERE id = :id")
                        .setParameter("id", form.getId())
                        .execute();
            } else {
                Ebean.createUpdate(DefrCenterMch.class, "DELETE FROM defr_center_mch WHERE id = :id")
                        .setParameter("id", form.getId())
                        .execute();
            }

            trans.commit();
        } catch (Exception e) {
            trans.rollback();
            logger.error("ChanProCenterMchService.delCenterMch删除异常：", e);
            // Any failure is rolled back and reported as a delete error that asks for a retry.
            return F.Either.Right(FailCoding.CHAN_PRO_CENTER_MCH_DEL_FAIL.after(",请重试"));
        } finally {
            trans.end();
        }
        return F.Either.Left(true);
    }

    /**
     * 更新状态
     *
     * @param form
     * @return
     */
    public F.Either<Boolean, Error> updateState(DefrCenterMchForm form) {
        try {
            // Only used, applyState and updateTime change; no duplicate or account check runs
            // here.
            DefrCenterMch centerMch = Ebean.find(DefrCenterMch.class).where().eq("id", form.getId()).setMaxRows(1).findUnique();
            if (null == centerMch) {
                return F.Either.Right(FailCoding.SERVICE_PROVIDER_EXAMINE_DEFRCENTERMCH_ISNULL);
            }
            centerMch.setUsed(form.getUsed());

            if (1 == form.getUsed()) {
                centerMch.setApplyState(2);
            } else {
                centerMch.setApplyState(3);
            }
            centerMch.setUpdateTime(new Date());
            centerMch.update();
        } catch (Exception e) {
            logger.error("ChanProCenterMchService变更状态失败：", e);
            // Any exception is reported as CHAN_RATE_SAVE_ERROR.
            return F.Either.Right(FailCoding.CHAN_RATE_SAVE_ERROR);
        }

        return F.Either.Left(true);
    }

    /**
     * 验证是否已经存在
     *
     * @param form
     * @return
     */
    private F.Either<Boolean, Error> verifyIsRepeat(DefrCenterMchForm form) {
        // A duplicate is another row with the same merchantId, transId and ptCenterId.
        ExpressionList<DefrCenterMch> expr = Ebean.find(DefrCenterMch.class).where().eq("merchantId", form.getMerchantId())
                .eq("transId", form.getTransId()).eq("ptCenterId", form.getPtCenterId());
        // Excluding the form's own id lets an update keep its values; with no id, every row
        // counts.
        if (null != form.getId()) {
            expr.ne("id", form.getId());
        }
        int count = expr.findCount();
        if (count > 0) {
            return F.Either.Right(FailCoding.CHAN_PRO_CENTER_MCH_FAIL);
        }
        // Forms whose transId starts with "trade.weixin" must also carry a non-blank providerNo.
        if (form.getTransId().startsWith("trade.weixin")) {
            if (StringUtils.isBlank(form.getProviderNo())) {
                return F.Either.Right(FailCoding.CHAN_PRO_CENTER_MCH_PROVIDER_NOT_NULL);
            }
        }
        return F.Either.Left(true);
    }

}
