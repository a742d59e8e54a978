/*
 * Manages merchant payment-type application rows (DefrCenterMch, each tying a DealerInfo merchant
 * to a payment center and transId), from paged search, add, lookup and edit through to submission
 * to an external channel. mchApply is the submission entry point. A merchant whose bankNo equals
 * the cloud organ number is first copied to a linked merchant under another bank through copyInfo,
 * copyCombind and copyDefrCenterMch, or, for ZX centers, sent through zxWeixinMchSync. Otherwise
 * the second transId segment picks alipayMchApply, qqpayMchApply, weixinMchApply or jdpayMchSync.
 * Each of these first reuses a matching DealerReportLog, else calls its settled service, then
 * records success through changeData and saveLog or failure through saveFaultResult. Linked rows
 * are joined by applyMchid on the merchant and sourceCenterId on the row, and limits are stored as
 * integers in hundredths.
 */
package com.talvofen.service.org.mch;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Expr;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.avaje.ebean.Transaction;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.ToolUtils;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanProWxConfig;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.dealer.DealerCategory;
import com.talvofen.domain.dealer.DealerCategoryJd;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.dealer.DealerReportLog;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.CustomCombindTemp;
import com.talvofen.domain.payment.CustomTradetypeTemp;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.domain.payment.GatewayCert;
import com.talvofen.domain.payment.TransType;
import com.talvofen.domain.systems.SystemGlobalConfig;
import com.talvofen.form.org.mch.DealerInfoForm;
import com.talvofen.form.org.mch.DefrCenterMchForm;
import com.talvofen.service.incoming.mchsync.AlipayMerchSettledService;
import com.talvofen.service.incoming.mchsync.JdpayMerchSettledService;
import com.talvofen.service.incoming.mchsync.QqMerchSettledService;
import com.talvofen.service.incoming.mchsync.WeixinMerchSettledService;
import com.talvofen.service.incoming.mchsync.ZxhzMerchSettleService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

import static com.talvofen.commons.FailCoding.*;

@Lazy
@Service
public class ApplyManageService {

    Logger logger = LoggerFactory.getLogger(ApplyManageService.class);

    /**
     * Supplies validateTypeAdd for adds, createMerchantNo and bankActCarding during copies, and
     * verifyTradeAuth after the weixin submission.
     */
    @Lazy
    @Autowired
    private MchManagerService mchManagerService;

    /**
     * Each settled service performs the external call for one channel and is used only by the
     * matching apply method below.
     */
    @Autowired
    private AlipayMerchSettledService alipayMerchSettledService;

    @Autowired
    private QqMerchSettledService qqMerchSettledService;

    @Autowired
    private WeixinMerchSettledService weixinMerchSettledService;

    @Autowired
    private JdpayMerchSettledService jdpayMerchSettledService;

    @Autowired
    private ZxhzMerchSettleService zxhzMerchSettleService;

    /**
     * Gives copied rows a provider number through getProNoPool when neither the source nor the
     * target row carries one.
     */
    @Autowired
    private MchApplyCopyCenterMchService copyCenterMchService;

    /**
     * Builds one raw SQL statement over defr_center_mch joined to dealer_info, limited to
     * merchants with exam_state 1 and mch_role other than 2, and adds only the filters the form
     * fills in. Pager.genePager then pages the query, and each row is turned into a map enriched
     * with center, agency, merchant, org and channel names. The result is Left of a map holding
     * innerData, currentPage, pageSize, totalRows and pageCount, and any exception becomes
     * Right(APPLY_QUERY_ERROR).
     */
    public F.Either<Map<String, Object>, Error> searchChanMchPage(DealerInfoForm form) {
        try {

            StringBuffer sb = new StringBuffer("SELECT dcm.id, dcm.merchant_id, dcm.trans_id, dcm.pt_center_id, dcm.used ," +
                    " dcm.settle_rate, dcm.limit_single, dcm.limit_day, dcm.create_time, dcm.update_time ,"  +
                    " dcm.update_version, dcm.limit_single_min, dcm.trans_type, dcm.bank_branch_name, dcm.bank_card_no ," +
                    " dcm.bank_card_holder, dcm.bank_name, dcm.third_mch_id, dcm.third_appid, dcm.settle_act_type ," +
                    " dcm.seller_account, dcm.alipay_prikey, dcm.alipay_pukey, dcm.alipay_partner, dcm.alipay_partkey , dcm.ally, dcm.pcm_partkey," +
                    " dcm.refunds_id, dcm.refunds_pwd, dcm.cost_rate ," +
                    " dcm.settle_cycle, dcm.basic_rate, dcm.agency_code, dcm.app_key, dcm.pcm_account_id ," +
                    " dcm.sub_ally, dcm.descript, dcm.fee_rule_type, dcm.merchant_code, dcm.combind_id ," +
                    " dcm.apply_state, dcm.provider_no, dcm.mch_share_rule, dcm.settle_rete_impl " +
                    "FROM defr_center_mch dcm LEFT JOIN dealer_info di ON dcm.merchant_id = di.id WHERE di.exam_state = 1 AND di.mch_role <> 2");
            //查询条件以命名参数绑定
            Map<String, Object> params = Maps.newHashMap();
            // The name filter is a substring match, so a form name "abc" binds "%abc%" and also
            // matches "xabcx"; the value goes in as a named parameter, not into the SQL text.
            if (StringUtils.isNotBlank(form.getName())) {
                sb.append(" AND di.`name` LIKE :name");
                params.put("name", "%" + form.getName() + "%");
            }
            if (StringUtils.isNotBlank(form.getMerchantNo())) {
                sb.append(" AND di.merchant_no = :merchantNo");
                params.put("merchantNo", form.getMerchantNo());
            }
            if (StringUtils.isNotBlank(form.getBankNo())) {
                sb.append(" AND di.bank_no = :bankNo");
                params.put("bankNo", form.getBankNo());
            }

            // One superior code is checked against both the channel number and the channel
            // provider number, and each named placeholder needs its own entry in params, so the
            // same value is stored twice.
            if (StringUtils.isNotBlank(form.getSuperior())) {
                sb.append(" AND (di.chan_no = :superior OR di.chan_pro_no = :superiorPro)");
                params.put("superior", form.getSuperior());
                params.put("superiorPro", form.getSuperior());
            }

            if (null != form.getApplyState()) {
                sb.append(" AND dcm.apply_state = " + form.getApplyState());
            }

            sb.append(" ORDER BY dcm.id DESC");

            // RawSqlBuilder maps the selected columns onto DefrCenterMch properties by column
            // name, so a column added to the SELECT must have a matching property on the entity.
            RawSql rawSql = RawSqlBuilder.parse(sb.toString()).create();

            Query<DefrCenterMch> query = Ebean.createQuery(DefrCenterMch.class);
            query.setRawSql(rawSql).select("id,merchantId,ptCenterId,agencyCode,providerNo,applyState,ally,thirdAppid,pcmPartkey").where();
            // Every named parameter collected above is bound here, before paging runs; a filter
            // appended to the SQL without a matching params entry would leave a placeholder
            // unbound.
            params.forEach((key, value) -> query.setParameter(key, value));
            logger.debug("Class:ApplyManageService|Method:searchChanMchPage", query.getGeneratedSql());
            List<Map<String, Object>> results = Lists.newArrayList();
            // The pager supplies the current page in innerData and the totalRows and pageCount
            // values copied into the response.
            Pager<DefrCenterMch> pager = Pager.genePager(query, form);
            List<DefrCenterMch> defrCenterMchList = pager.innerData;
            defrCenterMchList.forEach(centerMch -> {
                // Serialising the entity to JSON and back gives a mutable map of all its
                // serialised properties; the steps below then overwrite or add keys on it.
                Map<String, Object> dataLine = Json.fromJson(Json.toJson(centerMch), Map.class);
                // Limits are stored as integer hundredths and shown as amounts: a stored limitDay
                // of 123456 becomes 123456.00 after setScale and 1234.56 after the division.
                // Dividing by 100 always gives a finite decimal, so divide without a rounding mode
                // does not throw here.
                if (centerMch.getLimitDay() != null) {
                    BigDecimal limitDay = new BigDecimal(centerMch.getLimitDay());
                    dataLine.put("limitDay", limitDay.setScale(2, BigDecimal.ROUND_HALF_UP).divide(new BigDecimal(100)).doubleValue());
                }
                if (centerMch.getLimitSingleMin() != null) {
                    BigDecimal limitSingleMin = new BigDecimal(centerMch.getLimitSingleMin());
                    dataLine.put("limitSingleMin", limitSingleMin.setScale(2, BigDecimal.ROUND_HALF_UP).divide(new BigDecimal(100)).doubleValue());
                }
                if (centerMch.getLimitSingle() != null) {
                    BigDecimal limitSingle = new BigDecimal(centerMch.getLimitSingle());
                    dataLine.put("limitSingle", limitSingle.setScale(2, BigDecimal.ROUND_HALF_UP).divide(new BigDecimal(100)).doubleValue());
                }
                DefrCenter defrCenter = null;
                // A center id of zero or less means no center, so the lookup is skipped and
                // centerName is left out of the line rather than set to null.
                if (centerMch.getPtCenterId() > 0) {
                    defrCenter = Ebean.find(DefrCenter.class, centerMch.getPtCenterId());
                }
                if (null != defrCenter) {
                    dataLine.put("centerName", defrCenter.getName());
                }
                BankOrg bankOrg = null;
                // findUnique throws when more than one BankOrg shares the orgNo; inside this try
                // that turns the whole page into APPLY_QUERY_ERROR.
                if (StringUtils.isNotBlank(centerMch.getAgencyCode())) {
                    bankOrg = Ebean.find(BankOrg.class).where().eq("orgNo", centerMch.getAgencyCode()).findUnique();
                }
                if (null != bankOrg) {
                    dataLine.put("agencyName", bankOrg.getName());
                }
                // The merchant is read once per row, and its name and bankNo overwrite whatever
                // the serialised row held under those keys.
                DealerInfo info = Ebean.find(DealerInfo.class, centerMch.getMerchantId());
                if (null != info) {
                    dataLine.put("name", info.getName());
                    dataLine.put("bankNo", info.getBankNo());
                    BankOrg org = null;
                    // The org lookup runs only when the merchant has an orgId, and it matches
                    // BankOrg.orgNo against the merchant's bankNo.
                    if (null != info.getOrgId()) {
                        org = Ebean.find(BankOrg.class).where().eq("orgNo", info.getBankNo()).findUnique();
                    }
                    if (null != org) {
                        dataLine.put("orgName", org.getName());
                    }

                    ChanInfo chan = null;
                    // The channel is found by chanNo when that is set and by chanProNo only when
                    // chanNo is blank; with both blank no query runs and chanName is left out.
                    ExpressionList expressionList = Ebean.find(ChanInfo.class).where();
                    if (StringUtils.isNotBlank(info.getChanNo())) {
                        expressionList.eq("chanCode", info.getChanNo());
                        chan = (ChanInfo) expressionList.findUnique();
                    } else if (StringUtils.isNotBlank(info.getChanProNo())) {
                        expressionList.eq("chanCode", info.getChanProNo());
                        chan = (ChanInfo) expressionList.findUnique();
                    }
                    if (null != chan) {
                        dataLine.put("chanName", chan.getName());
                    }
                }
                // pcmPartkey was part of the serialised row, so it is dropped from every line
                // before the line is returned.
                if (dataLine.containsKey("pcmPartkey")) {
                    dataLine.remove("pcmPartkey");
                }
                results.add(dataLine);
            });
            // totalRows and pageCount are turned into strings by concatenation, while currentPage
            // and pageSize are passed as the form holds them.
            Map<String,Object> map = Maps.newHashMap();
            map.put("innerData",results);
            map.put("currentPage",form.getPage());
            map.put("pageSize",form.getSize());
            map.put("totalRows",pager.totalRows + "");
            map.put("pageCount",pager.pageCount +"");

            return F.Either.Left(map);
        } catch (Exception e) {
            logger.error("ApplyManageService查询进件信息异常",e);
            return F.Either.Right(APPLY_QUERY_ERROR);
        }
    }

    /**
     * Adds an application only when the merchant exists with examState 1, no other active row has
     * the same merchant and transId, the center and its TransType exist, and
     * mchManagerService.validateTypeAdd passes. The form is then copied onto a new entity, limits
     * are converted to hundredths, and the row is saved with applyState 0 inside one transaction.
     * Each failed check returns its FailCoding as Right.
     */
    public F.Either<DefrCenterMch, Error> addDefrCenterMch(DefrCenterMchForm form) {

        DealerInfo info = null;
        // A merchantId of zero or less skips the lookup, so info stays null and the call fails
        // with APPLY_MCH_NOT_CHECK_ERROR. Only bankNo is loaded on the merchant, and that partial
        // object is what validateTypeAdd receives.
        if (0 < form.getMerchantId()) {
            info = Ebean.find(DealerInfo.class).select("bankNo").where()
                    .eq("id", form.getMerchantId())
                    .eq("examState", 1).findUnique();
        }

        if (null == info) {
            logger.info(FailCoding.APPLY_MCH_NOT_CHECK_ERROR.message);
            return F.Either.Right(APPLY_MCH_NOT_CHECK_ERROR);
        }
        DefrCenterMch centerMch = null;
        // Rows in state 3 or 4 do not count as duplicates: with an existing row in state 3 the add
        // goes ahead, while one in state 0 returns APPLY_EXIST. A blank transId skips the check
        // entirely.
        if (StringUtils.isNotBlank(form.getTransId())) {
            centerMch = Ebean.find(DefrCenterMch.class).select("id").where()
                    .eq("merchantId", form.getMerchantId()).eq("transId", form.getTransId())
                    .ne("applyState",3).ne("applyState",4)
                    .setMaxRows(1).findUnique();
        }
        if (null != centerMch) {
            logger.info(FailCoding.APPLY_EXIST.message);
            return F.Either.Right(APPLY_EXIST);
        }
        // The transaction starts only after the read-only checks. The early returns inside the try
        // still pass through finally, and Ebean's end() rolls back a transaction that was never
        // committed.
        Transaction tran = Ebean.beginTransaction();
        try {
            DefrCenterMch center = new DefrCenterMch();
            DefrCenter defrCenter = null;
            if (form.getPtCenterId() > 0) {
                defrCenter = Ebean.find(DefrCenter.class, form.getPtCenterId());
            }
            if (null == defrCenter) {
                logger.info(FailCoding.APPLY_MCH_CENTER_NOT_EXIST.message);
                return F.Either.Right(APPLY_MCH_CENTER_NOT_EXIST);
            }
            TransType transType = null;
            if (StringUtils.isNotBlank(form.getTransId())) {
                // TransType is loaded with the center's id as its key, not by the form's transId;
                // when found, its transType overwrites the form value so that the bean copy below
                // carries it. A blank transId leaves transType null, which fails with
                // APPLY_MCH_CENTER_NOT_EXIST.
                transType = Ebean.find(TransType.class, defrCenter.getId());
                if(transType!=null){
                    form.setTransType(transType.getTransType());
                }
            }
            if (null == transType) {
                logger.info(FailCoding.APPLY_MCH_CENTER_NOT_EXIST.message);
                return F.Either.Right(APPLY_MCH_CENTER_NOT_EXIST);
            }
            F.Either<Boolean, Error> restvAdd = mchManagerService.validateTypeAdd(info, form);
            if (restvAdd.right.isDefined()) {
                return F.Either.Right(restvAdd.right.get());
            }

            // BeanUtils copies only same-named properties whose types fit. The three limits are
            // then set explicitly in hundredths, so their BigDecimal form values are not relied on
            // from this copy.
            BeanUtils.copyProperties(form, center);
            if (null == center.getSettleActType()) {
                center.setSettleActType(0);
            }
            // Multiplying by 100 and taking intValue drops any further fraction: 12.345 becomes
            // 1234.500 and is stored as 1234. A null limit leaves the entity's field as it was
            // after the copy.
            if (form.getLimitDay() != null) {
                center.setLimitDay(form.getLimitDay().multiply(new BigDecimal(100)).intValue());
            }
            if (form.getLimitSingle() != null) {
                center.setLimitSingle(form.getLimitSingle().multiply(new BigDecimal(100)).intValue());
            }
            if (form.getLimitSingleMin() != null) {
                center.setLimitSingleMin(form.getLimitSingleMin().multiply(new BigDecimal(100)).intValue());
            }
            center.setCreateTime(new Date());
            // New applications always start at state 0, whatever state the form carries.
            center.setApplyState(0);
            center.save();
            tran.commit();
            return F.Either.Left(center);

        } catch (Exception e) {
            tran.rollback();
            logger.error("ApplyManageService新增进件信息异常", e);
            return F.Either.Right(APPLY_ADD_ERROR);
        } finally {
            tran.end();
        }
    }

    /**
     * An id that is null or 0 returns APPLY_NOT_EXIST. Any other id returns Left of whatever find
     * gives, which is null for an unknown id.
     */
    public F.Either<DefrCenterMch, Error> findByIdDefrCenterMch(DefrCenterMchForm form) {

        if (null == form.getId() || 0 == form.getId()) {
            return F.Either.Right(APPLY_NOT_EXIST);
        }
        DefrCenterMch centerMch = Ebean.find(DefrCenterMch.class, form.getId());
        return F.Either.Left(centerMch);
    }

    /**
     * Edits the center, provider, agency, state, ally, limits and settlement fields of an existing
     * row. State 2 is refused without an ally, the merchant must have examState 1, and no other
     * active row may share the merchant and transId. For a merchant under the cloud organ number,
     * the same limits, settle rate, cycle and share rule are then written to the matching row of
     * its copied merchant, all within one transaction.
     */
    public F.Either<DefrCenterMch, Error> updateDefrCenterMch(DefrCenterMchForm form) {
        // State 2 is the state that carries an ally, so setting it with a blank ally is refused
        // before anything is read.
        if (form.getApplyState() == 2 && StringUtils.isBlank(form.getAlly())) {
            logger.info(FailCoding.APPLY_STATE_OK_ALLY_IS_NULL.message);
            return F.Either.Right(APPLY_STATE_OK_ALLY_IS_NULL);
        }
        DealerInfo dealerInfo = null;
        DefrCenterMch sourceCenter = null;
        if (null != form.getId() && 0 < form.getId()) {
            sourceCenter = Ebean.find(DefrCenterMch.class, form.getId());
        }
        if (null == sourceCenter) {
            logger.info(FailCoding.APPLY_NOT_EXIST.message);
            return F.Either.Right(APPLY_NOT_EXIST);
        }
        if (0 < sourceCenter.getMerchantId()) {
            dealerInfo = Ebean.find(DealerInfo.class).select("id").where().eq("id", sourceCenter.getMerchantId()).eq("examState", 1).findUnique();
        }
        if (null == dealerInfo) {
            return F.Either.Right(APPLY_MCH_NOT_CHECK_ERROR);
        }
        // The duplicate check excludes the row itself and uses the stored merchantId and transId,
        // not the form's, so an edit cannot move a row to another merchant or transId.
        DefrCenterMch centerMch = Ebean.find(DefrCenterMch.class).select("id").where()
                .ne("id", sourceCenter.getId()).eq("merchantId", sourceCenter.getMerchantId())
                .eq("transId", sourceCenter.getTransId())
                .ne("applyState",3).ne("applyState",4)
                .setMaxRows(1).findUnique();
        if (null != centerMch) {
            logger.info(FailCoding.APPLY_SUCCESSFUL_EXIST.message);
            return F.Either.Right(APPLY_SUCCESSFUL_EXIST);
        }
        Transaction tran = Ebean.beginTransaction();
        try {
            sourceCenter.setPtCenterId(form.getPtCenterId());
            sourceCenter.setProviderNo(form.getProviderNo());
            sourceCenter.setAgencyCode(form.getAgencyCode());
            sourceCenter.setApplyState(form.getApplyState());
            sourceCenter.setAlly(form.getAlly());

            // Unlike the add path, a limit left empty here is stored as 0 rather than kept, so
            // clearing a field in the form resets the stored limit.
            if (form.getLimitDay() != null) {
                sourceCenter.setLimitDay(form.getLimitDay().multiply(new BigDecimal(100)).intValue());
            }else{
                sourceCenter.setLimitDay(0);
            }
            if (form.getLimitSingle() != null) {
                sourceCenter.setLimitSingle(form.getLimitSingle().multiply(new BigDecimal(100)).intValue());
            }else{
                sourceCenter.setLimitSingle(0);
            }
            if (form.getLimitSingleMin() != null) {
                sourceCenter.setLimitSingleMin(form.getLimitSingleMin().multiply(new BigDecimal(100)).intValue());
            }else{
                sourceCenter.setLimitSingleMin(0);
            }
            // These settlement fields are copied even when null, so an empty form value clears the
            // stored one.
            sourceCenter.setSettleRate(form.getSettleRate());
            sourceCenter.setSettleCycle(form.getSettleCycle());
            sourceCenter.setMchShareRule(form.getMchShareRule());
            sourceCenter.setUsed(form.getUsed());
            sourceCenter.setUpdateTime(new Date());
            sourceCenter.update();

            // Mirroring applies only when the merchant sits under the cloud organ number. The
            // target bank is the form's agencyCode; when that equals the cloud number, the
            // center's otherCenterBank is used instead, if one is set.
            String uloBankNo = BaseOperation.getCloudOrganNo();
            if (uloBankNo.equals(dealerInfo.getBankNo())) {
                String bankNo = form.getAgencyCode();
                if (uloBankNo.equals(bankNo)) {
                    // If the center row is absent, the resulting exception is caught below and
                    // rolls back the source update as well.
                    DefrCenter defrCenter = Ebean.find(DefrCenter.class, sourceCenter.getPtCenterId());
                    if (StringUtils.isNotBlank(defrCenter.getOtherCenterBank())) {
                        bankNo = defrCenter.getOtherCenterBank();
                    }
                }
                if (StringUtils.isNotBlank(bankNo)) {
                    // The copied merchant is the one whose applyMchid holds the source merchant
                    // number under the target bank, which is the link copyInfo sets when it
                    // creates a merchant.
                    DealerInfo copyInfo = Ebean.find(DealerInfo.class).where()
                            .eq("applyMchid", dealerInfo.getMerchantNo())
                            .eq("bankNo", bankNo).findUnique();
                    if (copyInfo != null) {
                        String transId = null;
                        // For a center of tradeType 2 with an otherCenterId, the target row's
                        // transId comes from the TransType with that id; otherwise transId stays
                        // null for the lookup below.
                        DefrCenter dCenter = Ebean.find(DefrCenter.class).select("id,otherCenterId").where()
                                .eq("id", sourceCenter.getPtCenterId()).eq("tradeType", 2)
                                .findUnique();
                        if (dCenter != null && dCenter.getOtherCenterId() != null && dCenter.getOtherCenterId() != 0) {
                            TransType transType = Ebean.find(TransType.class, dCenter.getOtherCenterId());
                            transId = transType.getTransId();
                        }
                        DefrCenterMch targetCenter = Ebean.find(DefrCenterMch.class).where()
                                .eq("merchantId", copyInfo.getId())
                                .eq("transId", transId)
                                .findUnique();
                        if (targetCenter != null) {
                        // Target limits follow the same rules as the source: hundredths, with 0
                        // for an empty value.
                        if (form.getLimitDay() != null) {
                            targetCenter.setLimitDay(form.getLimitDay().multiply(new BigDecimal(100)).intValue());
                        }else{
                            targetCenter.setLimitDay(0);
                        }
                        if (form.getLimitSingle() != null) {
                            targetCenter.setLimitSingle(form.getLimitSingle().multiply(new BigDecimal(100)).intValue());
                        }else{
                            targetCenter.setLimitSingle(0);
                        }
                        if (form.getLimitSingleMin() != null) {
                            targetCenter.setLimitSingleMin(form.getLimitSingleMin().multiply(new BigDecimal(100)).intValue());
                        }else{
                            targetCenter.setLimitSingleMin(0);
                        }
                        targetCenter.setSettleRate(form.getSettleRate());
                        targetCenter.setSettleCycle(form.getSettleCycle());
                        targetCenter.setMchShareRule(form.getMchShareRule());
                        targetCenter.update();
                        } else {
                            logger.info("未找到copy后的商户支付类型");
                        }
                    } else {
                        logger.info("未找到copy后的商户");
                    }
                }
            }
            // A single commit covers both the source and the mirrored target update; a failure in
            // either rolls back both.
            tran.commit();
            return F.Either.Left(sourceCenter);

        } catch (Exception e) {
            tran.rollback();
            logger.error("ApplyManageService编辑进件信息异常", e);
            return F.Either.Right(APPLY_UPDATE_ERROR);
        } finally {
            tran.end();
        }
    }

    /**
     * Returns MCH_QD_PAY when the merchant already has any row in state 2 for the same transId,
     * including the row passed in if it is itself in state 2; otherwise returns Left(true).
     */
    public F.Either<Boolean,Error> validateDefrCenter(DealerInfo mch, DefrCenterMch defrCenterMch){
        List<DefrCenterMch> listDf=Ebean.find(DefrCenterMch.class).where().eq("merchantId",mch.getId()).eq("transId",defrCenterMch.getTransId()).eq("applyState",2).findList();
        if(CollectionUtils.isNotEmpty(listDf)&&listDf.size()>0){
            logger.info(FailCoding.MCH_QD_PAY.message);
            return F.Either.Right(MCH_QD_PAY);
        }
        return F.Either.Left(true);
    }

    /**
     * Submits the application identified by form.id. Merchants under the cloud organ number are
     * handled inside the transaction: they are copied to another bank, or sent through
     * zxWeixinMchSync for ZX centers, and the outcome is returned from there. Other merchants fall
     * through to direct submission. A row in state 3 resubmits just the matching row, and a row in
     * state 0 submits every state-0 row of the same channel for the merchant and bank. When no
     * branch produces a result the call ends with APPLY_NOT_DATA.
     */
    public F.Either<Boolean, Error> mchApply(DefrCenterMchForm form) {
        String bankNo = form.getAgencyCode();
        String providerNo = form.getProviderNo();
        // Only merchants with examState 1 may apply; the merchant id comes from the form and is
        // not checked against the row's merchantId.
        DealerInfo sourceInfo = Ebean.find(DealerInfo.class).where().eq("id", form.getMerchantId()).eq("examState", 1).findUnique();
        if (sourceInfo == null) {
            logger.info(FailCoding.APPLY_MCH_NOT_CHECK_ERROR.message);
            return F.Either.Right(APPLY_MCH_NOT_CHECK_ERROR);
        }

        DefrCenterMch sourceCenter = Ebean.find(DefrCenterMch.class, form.getId());
        if (null == sourceCenter) {
            logger.info(FailCoding.APPLY_NOT_EXIST.message);
            return F.Either.Right(APPLY_NOT_EXIST);
        }

        // The two cloud branches below differ only in the target bank: a form agencyCode other
        // than the cloud number is used directly, while the cloud number itself is replaced by the
        // center's otherCenterBank.
        String uloBankNo = BaseOperation.getCloudOrganNo();
        Transaction tran = Ebean.beginTransaction();
        try {
            if (uloBankNo.equals(sourceInfo.getBankNo()) && !uloBankNo.equals(bankNo)) {
                F.Either<Boolean, Error> rest = copyInfo(sourceInfo, sourceCenter, bankNo);
                // The commit happens only when the copy succeeded. A Right from any step rolls
                // back every copy made so far; for example, a provider-pool failure on the third
                // source row also undoes the first two.
                if (rest.left.isDefined()) {
                    tran.commit();
                    return rest;
                } else {
                    tran.rollback();
                    return rest;
                }
            } else if (uloBankNo.equals(sourceInfo.getBankNo()) && uloBankNo.equals(bankNo)) {
                //ZX通道微信进件
                if(isZX(sourceCenter.getPtCenterId())){
                    F.Either<Boolean, Error> booleanErrorEither = zxWeixinMchSync(sourceInfo, sourceCenter);
                    if(booleanErrorEither.right.isDefined()){
                        tran.rollback();
                        return booleanErrorEither;
                    } else {
                        tran.commit();
                        return booleanErrorEither;
                    }
                }
                // The center is needed for its otherCenterBank; without one the branch ends with
                // APPLY_CENTER_NOT_MAPPING_BANK, and the uncommitted transaction is closed by
                // finally.
                DefrCenter defrCenter = Ebean.find(DefrCenter.class, sourceCenter.getPtCenterId());
                if (StringUtils.isNotBlank(defrCenter.getOtherCenterBank())) {
                    bankNo = defrCenter.getOtherCenterBank();
                    F.Either<Boolean, Error> rest = copyInfo(sourceInfo, sourceCenter, bankNo);
                    if (rest.left.isDefined()) {
                        tran.commit();
                        return rest;
                    } else {
                        tran.rollback();
                        return rest;
                    }
                } else {
                    logger.info(FailCoding.APPLY_CENTER_NOT_MAPPING_BANK.message);
                    return F.Either.Right(APPLY_CENTER_NOT_MAPPING_BANK);
                }
            }
        } catch (Exception e) {
            tran.rollback();
            logger.error("ApplyManageService优络进件时，拷贝商户信息异常", e);
            return F.Either.Right(APPLY_STATE_ERROR);
        } finally {
            tran.end();
        }
        // The channel is the second dot-separated segment of transId: "trade.weixin.jspay" gives
        // "weixin". A transId without a dot leaves it null, which fails with
        // APPLY_MCH_CENTER_ERROR.
        String reportChannel = null;
        if (StringUtils.isNotBlank(sourceCenter.getTransId()) && sourceCenter.getTransId().contains(".")) {
            reportChannel = sourceCenter.getTransId().split("\\.")[1];
        }
        if (StringUtils.isBlank(reportChannel)) {
            logger.info(FailCoding.APPLY_MCH_CENTER_ERROR.message);
            return F.Either.Right(APPLY_MCH_CENTER_ERROR);
        }
        F.Either<Boolean, Error> either = null;
        // Resubmission of a failed row gathers rows with the same merchant, transId, center and
        // bank that are not in state 4. More than one gives APPLY_TRANS_TYPE_EXIST, exactly one is
        // checked by validateDefrCenter and then sent, and none leaves either null, which ends in
        // APPLY_NOT_DATA.
        if (sourceCenter.getApplyState() != null && sourceCenter.getApplyState() == 3) {
            List<DefrCenterMch> list = Ebean.find(DefrCenterMch.class).where().eq("merchantId", sourceInfo.getId())
                    .eq("transId", sourceCenter.getTransId())
                    .eq("ptCenterId", sourceCenter.getPtCenterId())
                    .ne("applyState", 4)
                    .eq("agencyCode", bankNo).findList();

            if (list.size() > 1) {
                logger.info(FailCoding.APPLY_TRANS_TYPE_EXIST.message);
                return F.Either.Right(APPLY_TRANS_TYPE_EXIST);
            } else if (list.size() == 1){
                F.Either<Boolean, Error> validateW = validateDefrCenter(sourceInfo, list.get(0));
                if(validateW.right.isDefined()){
                    return F.Either.Right(validateW.right.get());
                }

                //支付类型相同则修改
                switch (reportChannel) {
                    // A channel other than these four leaves either null, so the call ends with
                    // APPLY_NOT_DATA.
                    case "alipay":
                        either = alipayMchApply(sourceInfo, list);
                        break;
                    case "qqpay":
                        either = qqpayMchApply(sourceInfo, list);
                        break;
                    case "weixin":
                        either = weixinMchApply(sourceInfo, list);
                        break;

                    case "jdpay":
                        either = jdpayMchSync(sourceInfo, list);
                        break;
                }
            }
        } else if (sourceCenter.getApplyState() == 0) {
            switch (reportChannel) {
                case "alipay":
                    ExpressionList alipayExpressionList;
                    alipayExpressionList = Ebean.find(DefrCenterMch.class).where().eq("merchantId", sourceInfo.getId())
                            .like("transId", "trade.alipay%")
                            .eq("applyState", 0).eq("agencyCode", bankNo);
                    if (StringUtils.isNotBlank(providerNo)) {
                        alipayExpressionList.eq("providerNo", providerNo);
                    }
                    List<DefrCenterMch> alipayCenterMchs = alipayExpressionList.findList();
                    if (alipayCenterMchs.size() > 0) {
                        either = alipayMchApply(sourceInfo, alipayCenterMchs);
                    }
                    break;
                case "qqpay":
                    ExpressionList qqpayExpressionList;
                    qqpayExpressionList = Ebean.find(DefrCenterMch.class).where().eq("merchantId", sourceInfo.getId())
                            .like("transId", "trade.qqpay%")
                            .eq("applyState", 0).eq("agencyCode", bankNo);
                    if (StringUtils.isNotBlank(providerNo)) {
                        qqpayExpressionList.eq("providerNo", providerNo);
                    }
                    List<DefrCenterMch> qqpayCenterMchs = qqpayExpressionList.findList();
                    if (qqpayCenterMchs.size() > 0) {
                        either = qqpayMchApply(sourceInfo, qqpayCenterMchs);
                    }
                    break;
                case "weixin":
                    ExpressionList weixinExpressionList;
                    weixinExpressionList = Ebean.find(DefrCenterMch.class).where().eq("merchantId", sourceInfo.getId())
                            .like("transId", "trade.weixin%")
                            .eq("applyState", 0)
                            .eq("agencyCode", bankNo);
                    if (StringUtils.isNotBlank(providerNo)) {
                        weixinExpressionList.eq("providerNo", providerNo);
                    }
                    List<DefrCenterMch> weixinCenterMchs = weixinExpressionList.findList();
                    if (weixinCenterMchs.size() > 0) {
                        either = weixinMchApply(sourceInfo, weixinCenterMchs);
                    }
                    break;
                // Unlike the other channels, the jdpay selection ignores the form's provider
                // number.
                case "jdpay":
                    ExpressionList jdpayExpressionList;
                    jdpayExpressionList = Ebean.find(DefrCenterMch.class).where()
                            .eq("merchantId", sourceInfo.getId())
                            .like("transId", "trade.jdpay%")
                            .eq("applyState", 0)
                            .eq("agencyCode", bankNo);
                    List<DefrCenterMch> jdpayCenterMchs = jdpayExpressionList.findList();
                    if (jdpayCenterMchs.size() > 0) {
                        either = jdpayMchSync(sourceInfo, jdpayCenterMchs);
                    }
                    break;
            }
        }

        // either is still null when no branch matched or when the selection found no rows.
        if (either != null) {
            return either;
        }
        logger.error(APPLY_NOT_DATA.message);
        return F.Either.Right(APPLY_NOT_DATA);
    }

    /**
     * Copies a cloud-organ merchant's application to a linked merchant under bankNo, found by
     * applyMchid. If that merchant exists with a row for the (possibly remapped) transId, that row
     * is updated from the source. If it exists without one, the selected source rows are copied to
     * it. If no linked merchant exists, one is created together with its entity, channel link and
     * bank account templates, and the rows are copied. Nothing is sent to an external channel; the
     * caller commits or rolls back based on the result.
     */
    public F.Either<Boolean, Error> copyInfo(DealerInfo sourceInfo, DefrCenterMch sourceCenter, String bankNo) {
        DealerInfo targetInfo = Ebean.find(DealerInfo.class).where()
                .eq("applyMchid", sourceInfo.getMerchantNo())
                .eq("bankNo", bankNo).findUnique();
        if (targetInfo != null) {
            // maxRows 1 takes the first channel matching either code, so findUnique cannot fail on
            // more than one match here.
            ChanInfo chanInfo = Ebean.find(ChanInfo.class).where()
                    .or(Expr.eq("chanCode", targetInfo.getChanNo()),
                            Expr.eq("chanCode", targetInfo.getChanProNo()))
                    .setMaxRows(1).findUnique();
            if (null == chanInfo) {
                logger.info("ApplyManageService.copyInfo:" + FailCoding.SERVICE_PROVIDER_NOT_EXIST.message);
                return F.Either.Right(FailCoding.SERVICE_PROVIDER_NOT_EXIST);
            }
            String transId = sourceCenter.getTransId();
            // Another row of the source merchant with the same transId in state 1 or 2 blocks the
            // copy. The row itself is excluded only when it has a positive id.
            ExpressionList<DefrCenterMch> where = Ebean.find(DefrCenterMch.class).select("id").where();
            if (sourceCenter.getId() != null && sourceCenter.getId() > 0) {
                where.ne("id", sourceCenter.getId());
            }
            where.eq("merchantId", sourceCenter.getMerchantId()).eq("transId", transId)
                    .or(Expr.eq("applyState", 1), Expr.eq("applyState", 2));
            DefrCenterMch applyCenterMch = where.findUnique();
            if (applyCenterMch != null) {
                logger.info("ApplyManageService:copyInfo.{}商户已存在一个进件成功的{}支付类型", sourceCenter.getMerchantCode(), sourceCenter.getTransId());
                return F.Either.Right(FailCoding.APPLY_TRANS_TYPE_EXIST);
            }
            // A tradeType 2 center with an otherCenterId maps the source transId to that
            // TransType's transId, and the target merchant is searched under the mapped value.
            DefrCenter dCenter = Ebean.find(DefrCenter.class).select("id,otherCenterId").where()
                    .eq("id", sourceCenter.getPtCenterId()).eq("tradeType", 2)
                    .findUnique();
            if (dCenter != null && dCenter.getOtherCenterId() != null && dCenter.getOtherCenterId() != 0) {
                TransType transType = Ebean.find(TransType.class, dCenter.getOtherCenterId());
                transId = transType.getTransId();
            }
            DefrCenterMch targetCenter = Ebean.find(DefrCenterMch.class).where()
                    .eq("merchantId", targetInfo.getId())
                    .eq("transId", transId)
                    .findUnique();
            // The target already holds this transId, so the source row is applied to it and no new
            // row is created.
            if (targetCenter != null) {
                Set<String> fileNames = Sets.newHashSet();
                fileNames.add("ptCenterId");
                fileNames.add("providerNo");
                fileNames.add("ally");
                fileNames.add("thirdAppid");
                // When ToolUtils.classOfSrc returns true for ptCenterId, providerNo, ally and
                // thirdAppid, the copy stops with APPLY_EXIST and neither row is changed.
                boolean isEq = ToolUtils.classOfSrc(sourceCenter, targetCenter, fileNames, true);
                if (isEq) {
                    logger.info(FailCoding.APPLY_EXIST.message);
                    return F.Either.Right(APPLY_EXIST);
                }
                //将sourceCenter信息拷贝到targetCenter
                sourceCenter.setApplyState(1);
                DefrCenter defrCenter = null;
                if (sourceCenter.getPtCenterId() > 0) {
                    defrCenter = Ebean.find(DefrCenter.class, sourceCenter.getPtCenterId());
                }
                if (null == defrCenter) {
                    logger.info(FailCoding.APPLY_MCH_CENTER_NOT_EXIST.message);
                    return F.Either.Right(APPLY_MCH_CENTER_NOT_EXIST);
                }
                // The target points at the center named by otherCenterId when there is one, and
                // takes that center's settle rate rather than the source's.
                if (defrCenter.getOtherCenterId() != null && defrCenter.getOtherCenterId() > 0) {
                    defrCenter = Ebean.find(DefrCenter.class, defrCenter.getOtherCenterId());
                }
                targetCenter.setPtCenterId(defrCenter.getId());
                targetCenter.setSettleRate(defrCenter.getSettleRate());
                // Provider number precedence: the source's value, else the target's existing
                // value, else one drawn from the pool; a pool failure returns its error and the
                // caller rolls back.
                if (StringUtils.isNotBlank(sourceCenter.getProviderNo())) {
                    targetCenter.setProviderNo(sourceCenter.getProviderNo());
                } else if (StringUtils.isBlank(targetCenter.getProviderNo())) {
                    F.Either<String, Error> proNoPool = copyCenterMchService.getProNoPool(chanInfo, targetCenter);
                    if (proNoPool.right.isDefined()) {
                        return F.Either.Right(proNoPool.right.get());
                    }
                    String providerNo = proNoPool.left.get();
                    targetCenter.setProviderNo(providerNo);
                }
                targetCenter.setAlly(sourceCenter.getAlly());
                // With an ally both rows move to state 2; without one the target goes back to 0
                // for submission and the source keeps state 1.
                if (StringUtils.isNotBlank(sourceCenter.getAlly())) {
                    targetCenter.setApplyState(2);
                    sourceCenter.setApplyState(2);
                } else {
                    targetCenter.setApplyState(0);
                }
                targetCenter.setThirdAppid(sourceCenter.getThirdAppid());
                targetCenter.setUpdateTime(new Date());
                sourceCenter.setUpdateTime(new Date());
                sourceCenter.update();
                // The combination is copied after the source row is saved. The target's combindId
                // changes only when the source has one and copyCombind returned a combination.
                CustomCombindTemp targetCombindTemp = copyCombind(sourceCenter, bankNo, targetInfo);
                if(sourceCenter.getCombindId()!=null&&sourceCenter.getCombindId()>0&&targetCombindTemp!=null) {
                    targetCenter.setCombindId(targetCombindTemp.getId());
                }
                targetCenter.update();
            } else {
                // Source rows to copy are selected here, limited to the same provider number when
                // the source row has one.
                ExpressionList<DefrCenterMch> expressionList = Ebean.find(DefrCenterMch.class).where();
                if (StringUtils.isNotBlank(sourceCenter.getProviderNo())) {
                    expressionList.eq("providerNo", sourceCenter.getProviderNo());
                }
                DefrCenter center = Ebean.find(DefrCenter.class, sourceCenter.getPtCenterId());
                List<DefrCenterMch> sourceCenters;
                // A new application copies every state-0 row of the source merchant for this bank.
                // For a tradeType 2 center, the bank is matched through the centers whose
                // otherCenterBank equals bankNo; otherwise it is matched by agencyCode. The same
                // filter also limits the target's existing rows.
                if (sourceCenter.getApplyState() == 0) {
                    //排除目标商户已有的支付类型
                    List<String> transIds = Lists.newArrayList();
                    ExpressionList<DefrCenterMch> expression = Ebean.find(DefrCenterMch.class).where()
                            .eq("merchantId", targetInfo.getId());
                    if (center.getTradeType() == 2) {
                        List<Integer> ids = Ebean.find(DefrCenter.class).where()
                                .eq("otherCenterBank", bankNo).findIds();
                        expression.in("ptCenterId", ids);
                        expressionList.in("ptCenterId", ids);
                    } else {
                        expression.eq("agencyCode", bankNo);
                        expressionList.eq("agencyCode", bankNo);
                    }
                    // TransIds the target already holds are left out: if the target has
                    // trade.weixin.native and the source has native and jspay rows, only jspay is
                    // copied.
                    List<DefrCenterMch> copyCenters = expression.findList();
                    copyCenters.forEach(copyCenter -> {
                        transIds.add(copyCenter.getTransId());
                    });
                    sourceCenters = expressionList.eq("merchantId", sourceInfo.getId())
                            .eq("applyState", 0)
                            .notIn("transId", transIds)
                            .findList();
                } else if (sourceCenter.getApplyState() == 2 || sourceCenter.getApplyState() == 3) {
                    if (sourceCenter.getApplyState() == 2 && StringUtils.isBlank(sourceCenter.getAlly())) {
                        logger.info(FailCoding.APPLY_STATE_OK_ALLY_IS_NULL.message);
                        return F.Either.Right(APPLY_STATE_OK_ALLY_IS_NULL);
                    }
                    sourceCenters = Lists.newArrayList();
                    sourceCenters.add(sourceCenter);
                } else {
                    logger.info(FailCoding.APPLY_APPLY_STATE_ERROR.message);
                    return F.Either.Right(APPLY_APPLY_STATE_ERROR);
                }
                // ZX center rows are not copied. The first copy that fails returns its error at
                // once, and the caller rolls back the copies made earlier in the loop.
                for (DefrCenterMch centerMch : sourceCenters) {
                    if(isZX(centerMch.getPtCenterId())){
                        continue;
                    }
                    CustomCombindTemp targetCombindTemp = copyCombind(centerMch, bankNo, targetInfo);
                    F.Either<Boolean, Error> rest = copyDefrCenterMch(chanInfo, sourceInfo, targetInfo, centerMch, targetCombindTemp);
                    if (!rest.left.isDefined()) {
                        return rest;
                    }
                }
            }
        } else {
            //新建商户
            String merchantNo = mchManagerService.createMerchantNo();
            //复制EntityInfo
            EntityInfo sourceEntityInfo = Ebean.find(EntityInfo.class, sourceInfo.getOrgId());
            // The entity keeps every property of the source except id and orgNo, and its orgNo
            // becomes the new merchant number. A missing source entity makes copyProperties reject
            // the null source, and the caller rolls back.
            EntityInfo targetEntityInfo = new EntityInfo();
            BeanUtils.copyProperties(sourceEntityInfo, targetEntityInfo, new String[]{"id", "orgNo"});
            targetEntityInfo.setOrgNo(merchantNo);
            targetEntityInfo.save();
            //复制商户基础信息
            targetInfo = new DealerInfo();
            // The excluded properties are set below or left at their defaults. Exam and active
            // state start at 0, so the new merchant is not yet examined.
            BeanUtils.copyProperties(sourceInfo, targetInfo, new String[]{"id", "merchantNo", "bankNo", "createdTime", "applyMchid",
                    "chanNo", "chanProNo", "signkey", "examState", "examTime", "examIllu", "activeState", "activeTime", "activeIllu"});
            targetInfo.setMerchantNo(merchantNo);
            targetInfo.setOrgId(targetEntityInfo.getId());
            targetInfo.setOrgNo(merchantNo);
            targetInfo.setBankNo(bankNo);
            targetInfo.setCreatedTime(new Date());
            targetInfo.setExamState(0);
            targetInfo.setActiveState(0);
            targetInfo.setChanProNo("");
            targetInfo.setSendEmail(0);
            // The target channel is the child of the source's chanType 1, settleStyle 1 channel
            // that serves bankNo. Without such a source channel, the bank's default chanType 1
            // channel that is not removed is used instead.
            ChanInfo sourceChan = Ebean.find(ChanInfo.class).select("id,chanCode").where()
                    .eq("chanCode", sourceInfo.getChanNo()).eq("chanType", 1)
                    .eq("settleStyle", 1).findUnique();
            if (sourceChan != null) {
                ChanInfo targetChan = Ebean.find(ChanInfo.class).select("id,chanCode,agentno,chanType").where()
                        .eq("parentSettleChanCode", sourceChan.getChanCode())
                        .eq("bankCode", bankNo).findUnique();
                if (null == targetChan || StringUtils.isBlank(targetChan.getChanCode())) {
                    //返回错误,回滚
                    logger.info("未找到银行对应服务商 银行bankNo：{}", bankNo);
                    return F.Either.Right(APPLY_SERVER_MCH_EXIST);
                }
                targetInfo.setChanNo(targetChan.getChanCode());
                targetInfo.setAgentno(targetChan.getAgentno());
                targetInfo.setAgentGroup(targetChan.getAgentno());
                // chanType is compared as the text "1"; only then does the target channel also
                // become the channel provider number.
                if ("1".equals(targetChan.getChanType())) {
                    targetInfo.setChanProNo(targetChan.getChanCode());
                }
            } else {
                ChanInfo chanInfo = Ebean.find(ChanInfo.class).select("id,chanCode,agentno").where()
                        .eq("chanType", 1)
                        .eq("isRemove", 0)
                        .eq("bankCode", bankNo)
                        .eq("isDefault", 1).setMaxRows(1).findUnique();
                if (null == chanInfo || StringUtils.isBlank(chanInfo.getChanCode())) {
                    logger.info(FailCoding.APPLY_SERVER_MCH_NOT_EXIST.message);
                    return F.Either.Right(APPLY_SERVER_MCH_NOT_EXIST);
                }
                targetInfo.setChanNo(chanInfo.getChanCode());
                targetInfo.setAgentno(chanInfo.getAgentno());
                targetInfo.setAgentGroup(chanInfo.getAgentno());
            }
            // applyMchid links the new merchant back to the source merchant number;
            // updateDefrCenterMch, uloApplyUpdate and saveFaultResult follow this link.
            targetInfo.setApplyMchid(sourceInfo.getMerchantNo());
            targetInfo.save();
            // The saved merchant is read again by its new number, and the copies below use this
            // instance.
            targetInfo = Ebean.find(DealerInfo.class).where().eq("merchantNo", merchantNo).findUnique();
            ExpressionList<DefrCenterMch> expressionList = Ebean.find(DefrCenterMch.class).where();
            if (StringUtils.isNotBlank(sourceCenter.getProviderNo())) {
                expressionList.eq("providerNo", sourceCenter.getProviderNo());
            }
            List<DefrCenterMch> sourceCenters;
            DefrCenter center = Ebean.find(DefrCenter.class, sourceCenter.getPtCenterId());
            // Same selection as for an existing target, except that no transIds are excluded,
            // because the new merchant has no rows yet.
            if (sourceCenter.getApplyState() == 0) {
                if (center.getTradeType() == 2) {
                    List<Integer> ids = Ebean.find(DefrCenter.class).where()
                            .eq("otherCenterBank", bankNo).findIds();
                    expressionList.in("ptCenterId", ids);
                } else {
                    expressionList.eq("agencyCode", bankNo);
                }
                sourceCenters = expressionList.eq("merchantId", sourceInfo.getId())
                        .eq("applyState", 0).findList();
            } else if (sourceCenter.getApplyState() == 2 || sourceCenter.getApplyState() == 3) {
                if (sourceCenter.getApplyState() == 2 && StringUtils.isBlank(sourceCenter.getAlly())) {
                    logger.info(FailCoding.APPLY_STATE_OK_ALLY_IS_NULL.message);
                    return F.Either.Right(APPLY_STATE_OK_ALLY_IS_NULL);
                }
                sourceCenters = Lists.newArrayList();
                sourceCenters.add(sourceCenter);
            } else {
                logger.info(FailCoding.APPLY_APPLY_STATE_ERROR.message);
                return F.Either.Right(APPLY_APPLY_STATE_ERROR);
            }
            // Every bank account template of the source org is duplicated under the new org, with
            // its own id and account links cleared.
            List<BankActTemp> bankActTemps = Ebean.find(BankActTemp.class).where()
                    .eq("orgId", sourceInfo.getOrgId())
                    .findList();
            // The lambda needs an effectively final reference, because targetInfo was reassigned
            // above.
            DealerInfo finalTargetInfo = targetInfo;
            bankActTemps.forEach(bankActTemp -> {
                //复制商户账户信息
                BankActTemp targetBankActTemp = new BankActTemp();
                BeanUtils.copyProperties(bankActTemp, targetBankActTemp, new String[]{"acntId", "orgId", "bankActId"});
                targetBankActTemp.setOrgId(finalTargetInfo.getOrgId());
                targetBankActTemp.save();
            });
            // The channel is looked up after the save, from the codes just given to the new
            // merchant.
            ChanInfo chanInfo = Ebean.find(ChanInfo.class).where()
                    .or(Expr.eq("chanCode", targetInfo.getChanNo()),
                            Expr.eq("chanCode", targetInfo.getChanProNo()))
                    .setMaxRows(1).findUnique();
            if (null == chanInfo) {
                logger.info("ApplyManageService.copyInfo:" + FailCoding.SERVICE_PROVIDER_NOT_EXIST.message);
                return F.Either.Right(FailCoding.SERVICE_PROVIDER_NOT_EXIST);
            }
            for (DefrCenterMch centerMch : sourceCenters) {
                if(isZX(centerMch.getPtCenterId())){
                    continue;
                }
                CustomCombindTemp targetCombindTemp = copyCombind(centerMch, bankNo, targetInfo);
                F.Either<Boolean, Error> rest = copyDefrCenterMch(chanInfo, sourceInfo, targetInfo, centerMch, targetCombindTemp);
                if (!rest.left.isDefined()) {
                    return rest;
                }
            }
        }

        // Left(true) means only that all copies were stored; nothing has been sent to an external
        // channel yet.
        return F.Either.Left(true);
    }

    /**
     * Returns null unless the source row has a combination id above 0 that points to a combination
     * in state 1. For each target merchant and bank there is one combination whose combNo ends in
     * _DEF; it is created in state 0 when missing. The source's trade-type setting for this
     * transId, mapped through otherCenterId where needed, is then created or updated under it, and
     * the combination is raised to state 1 when that setting is used.
     */
    public CustomCombindTemp copyCombind(DefrCenterMch sourceCenter, String bankNo, DealerInfo targetInfo) {
        CustomCombindTemp targetCombindTemp = null;
        if (sourceCenter.getCombindId() != null && sourceCenter.getCombindId() > 0) {
            CustomCombindTemp sourceCombindTemp = Ebean.find(CustomCombindTemp.class).where()
                    .eq("id", sourceCenter.getCombindId())
                    .eq("state", 1).findUnique();
            if (sourceCombindTemp != null) {
                // The source combNo plus "_DEF" is used only when a new target combination is
                // created; an existing target is found by the suffix alone.
                String combNo = sourceCombindTemp.getCombNo() + "_DEF";
                //查询目标组合,不存在则新建
                targetCombindTemp = Ebean.find(CustomCombindTemp.class).select("id").where()
                        .eq("userNo", targetInfo.getMerchantNo())
                        .eq("bankNo", bankNo)
                        .like("combNo", "%_DEF")
                        .findUnique();
                if (targetCombindTemp == null) {
                    targetCombindTemp = new CustomCombindTemp();
                    BeanUtils.copyProperties(sourceCombindTemp, targetCombindTemp, new String[]{
                            "id", "userNo", "userName", "state", "bankNo", "createTime", "combNo"});
                    targetCombindTemp.setUserNo(targetInfo.getMerchantNo());
                    targetCombindTemp.setUserName(targetInfo.getName());
                    targetCombindTemp.setState(0);
                    targetCombindTemp.setBankNo(bankNo);
                    targetCombindTemp.setCreateTime(new Date());
                    targetCombindTemp.setCombNo(combNo);
                    targetCombindTemp.save();
                }
                //查询组合配置
                CustomTradetypeTemp sourceTradetypeTemp = Ebean.find(CustomTradetypeTemp.class).where()
                        .eq("combId", sourceCombindTemp.getId())
                        .eq("transId", sourceCenter.getTransId())
                        .findUnique();
                if (sourceTradetypeTemp != null) {
                    // A target combination below state 1 is switched on only when the copied
                    // setting has used equal to 1; for example, a newly created target moves from
                    // 0 to 1.
                    if (sourceTradetypeTemp.getUsed() != null && sourceTradetypeTemp.getUsed() == 1 && targetCombindTemp.getState() != null && targetCombindTemp.getState() != 1) {
                        targetCombindTemp.setState(1);
                        targetCombindTemp.update();
                    }
                    String transId = sourceCenter.getTransId();
                    String transType = sourceCenter.getTransType();
                    // The same tradeType 2 and otherCenterId mapping as in copyInfo, so the
                    // setting is stored under the target's transId and transType.
                    DefrCenter center = Ebean.find(DefrCenter.class).where().eq("id", sourceCenter.getPtCenterId()).eq("tradeType", 2).findUnique();
                    if (center != null && center.getOtherCenterId() != null && center.getOtherCenterId() != 0) {
                        TransType type = Ebean.find(TransType.class, center.getOtherCenterId());
                        transId = type.getTransId();
                        transType = type.getTransType();
                    }
                    CustomTradetypeTemp targetTradetypeTemp = Ebean.find(CustomTradetypeTemp.class).where()
                            .eq("combId", targetCombindTemp.getId())
                            .eq("transId", transId)
                            .findUnique();
                    // Both branches copy the same properties and set the same five fields; they
                    // differ only in save versus update.
                    if (targetTradetypeTemp == null) {
                        targetTradetypeTemp = new CustomTradetypeTemp();
                        BeanUtils.copyProperties(sourceTradetypeTemp, targetTradetypeTemp,
                                new String[]{"id", "combId", "transId", "transType", "agencyCode", "merchantCode"});
                        targetTradetypeTemp.setCombId(targetCombindTemp.getId());
                        targetTradetypeTemp.setTransId(transId);
                        targetTradetypeTemp.setTransType(transType);
                        targetTradetypeTemp.setAgencyCode(bankNo);
                        targetTradetypeTemp.setMerchantCode(targetInfo.getMerchantNo());
                        targetTradetypeTemp.save();
                    } else {
                        BeanUtils.copyProperties(sourceTradetypeTemp, targetTradetypeTemp,
                                new String[]{"id", "combId", "transId", "transType", "agencyCode", "merchantCode"});
                        targetTradetypeTemp.setCombId(targetCombindTemp.getId());
                        targetTradetypeTemp.setTransId(transId);
                        targetTradetypeTemp.setTransType(transType);
                        targetTradetypeTemp.setAgencyCode(bankNo);
                        targetTradetypeTemp.setMerchantCode(targetInfo.getMerchantNo());
                        targetTradetypeTemp.update();
                    }
                }
            }
        }
        return targetCombindTemp;
    }

    /**
     * Copies one source row to the target merchant unless another row of the source merchant
     * already holds the transId in state 1 or 2. A cloud-agency row on a tradeType 2 center is
     * remapped through otherCenterId; when that mapping is missing, the row is marked 3 and
     * skipped without an error. A target that already holds the transId is left as is. Otherwise a
     * new target row is saved, linked by sourceCenterId, and the source row moves to 1, or to 2
     * when it ends up with an ally.
     */
    private F.Either<Boolean, Error> copyDefrCenterMch(ChanInfo chanInfo, DealerInfo sourceInfo, DealerInfo targetInfo,
                                                       DefrCenterMch sourceCenterMch, CustomCombindTemp targetCombindTemp) {
        String transId = sourceCenterMch.getTransId();
        String transType = sourceCenterMch.getTransType();
        // Unlike copyInfo, this check always excludes the row by id, so the row itself never
        // blocks its own copy.
        DefrCenterMch applyCenter = Ebean.find(DefrCenterMch.class).select("id").where()
                .ne("id", sourceCenterMch.getId())
                .eq("merchantId", sourceInfo.getId()).eq("transId", transId)
                .or(Expr.eq("applyState", 1), Expr.eq("applyState", 2)).findUnique();
        if (applyCenter != null) {
            logger.info("ApplyManageService:copyDefrCenterMch.{}商户已存在一个进件成功的{}支付类型", sourceCenterMch.getMerchantCode(), sourceCenterMch.getTransId());
            return F.Either.Right(FailCoding.APPLY_TRANS_TYPE_EXIST);
        }
        DefrCenter center = Ebean.find(DefrCenter.class).select("id,otherCenterId,otherCenterBank").where()
                .eq("id", sourceCenterMch.getPtCenterId()).eq("tradeType", 2)
                .findUnique();
        // Returning Left(true) here lets the caller's loop continue with the next row; only this
        // row is marked failed.
        if (center != null && BaseOperation.getCloudOrganNo().equals(sourceCenterMch.getAgencyCode())) {
            if (center.getOtherCenterId() == null || center.getOtherCenterId() == 0) {
                sourceCenterMch.setApplyState(3);
                sourceCenterMch.setUpdateTime(new Date());
                sourceCenterMch.update();
                logger.info("ApplyManageService:copyDefrCenterMch.DefrCenter支付中心id:{}配置有误", center.getId());
                return F.Either.Left(true);
            }
            TransType type = Ebean.find(TransType.class, center.getOtherCenterId());
            transId = type.getTransId();
            transType = type.getTransType();
        }
        // When the target already holds the mapped transId, nothing is written and the source row
        // keeps its state.
        DefrCenterMch defrCenterMch = Ebean.find(DefrCenterMch.class).select("id").where()
                .eq("merchantId", targetInfo.getId())
                .eq("transId", transId).findUnique();
        if (defrCenterMch == null) {
            //拷贝商户支付类型
            DefrCenterMch targetCenterMch = new DefrCenterMch();
            // Everything except the listed properties is copied, including ptCenterId, agencyCode,
            // providerNo and the limits, which the remap and pool steps below may replace.
            BeanUtils.copyProperties(sourceCenterMch, targetCenterMch, new String[]{
                    "id", "merchantId", "merchantCode", "transId", "transType", "combindId",
                    "applyState", "subAlly"
            });
            targetCenterMch.setMerchantId(targetInfo.getId());
            targetCenterMch.setMerchantCode(targetInfo.getMerchantNo());
            targetCenterMch.setTransId(transId);
            targetCenterMch.setTransType(transType);
            // The target moves to the mapped center and bank only when the center carries both
            // otherCenterBank and otherCenterId.
            if (null != center && null != center.getOtherCenterBank() && null != center.getOtherCenterId()) {
                targetCenterMch.setPtCenterId(center.getOtherCenterId());
                targetCenterMch.setAgencyCode(center.getOtherCenterBank());
            }
            if (StringUtils.isBlank(targetCenterMch.getProviderNo())) {
                F.Either<String, Error> proNoPool = copyCenterMchService.getProNoPool(chanInfo, targetCenterMch);
                if (proNoPool.right.isDefined()) {
                    return F.Either.Right(proNoPool.right.get());
                }
                String providerNo = proNoPool.left.get();
                targetCenterMch.setProviderNo(providerNo);
            }
            if (sourceCenterMch.getCombindId() != null && sourceCenterMch.getCombindId() > 0 && targetCombindTemp != null) {
                targetCenterMch.setCombindId(targetCombindTemp.getId());
            }
            // sourceCenterId is the link uloApplyUpdate and saveFaultResult use to reach this
            // source row later.
            targetCenterMch.setSourceCenterId(sourceCenterMch.getId());
            targetCenterMch.setApplyState(0);
            if (StringUtils.isNotBlank(targetCenterMch.getSubAlly())) {
                targetCenterMch.setApplyState(2);
            }
            //是否改目标商户子商户号
            if (StringUtils.isNotBlank(sourceCenterMch.getSubAlly())) {
                // The source's subAlly becomes the target's ally, and the source's ally then holds
                // the target merchant number, so the check below puts the source into state 2.
                targetCenterMch.setAlly(sourceCenterMch.getSubAlly());
                //记录soursceCenterMch已同步商户号
                sourceCenterMch.setAlly(targetInfo.getMerchantNo());
                targetCenterMch.setApplyState(2);
            }
            targetCenterMch.setUpdateTime(new Date());
            targetCenterMch.save();
            // Merchants created in copyInfo start with examState 0, so a default account is
            // created only for a target that already existed and was examined.
            if (targetInfo.getExamState() != null && 1 == targetInfo.getExamState()) {
                //给商户生成一个默认结算账户
                mchManagerService.bankActCarding(targetInfo);
            }
            sourceCenterMch.setApplyState(1);
            if (StringUtils.isNotBlank(sourceCenterMch.getAlly())) {
                sourceCenterMch.setApplyState(2);
            }
            sourceCenterMch.setUpdateTime(new Date());
            sourceCenterMch.update();
        }
        return F.Either.Left(true);
    }

    /**
     * Sends each given row to the alipay channel in one transaction. Rows with an ally are
     * modified; the others reuse an earlier log entry or are added, with success written by
     * changeData and saveLog and failure by saveFaultResult. A row is skipped when its center's
     * bank equals the bank of the last row handled. The merchant's category must map to an alipay
     * type before anything runs.
     */
    public F.Either<Boolean, Error> alipayMchApply(DealerInfo dealerInfo, List<DefrCenterMch> centerMches) {
        F.Either<Boolean, Error> booleanRest = null;
        F.Either<String, Error> stringRest = null;
        String PID = "";              //合作伙伴身份(PID)

        EntityInfo entityInfo = Ebean.find(EntityInfo.class, dealerInfo.getOrgId());
        DealerCategory mchType = Ebean.find(DealerCategory.class).where()
                .eq("categoryNo", dealerInfo.getCategoryType()).findUnique();
        if (null == mchType || StringUtils.isBlank(mchType.getAlipayTypeno())) {
            logger.info("该商户所属的行业类别未与支付宝行业类别进行映射，请到运维平台进行配置！");
            return F.Either.Right(APPLY_DEALER_CATEGORY_NOT_EXIST);
        }
        String alipayTypeno = mchType.getAlipayTypeno();
        Transaction tran = Ebean.beginTransaction();
        try {
            // bankNo holds the center bank of the last row handled: with rows on centers of banks
            // A, A and B, the second is skipped, and the first and third are sent.
            String bankNo = "";
            for (DefrCenterMch centerMch : centerMches) {
                // PID is resolved per row from the row's providerNo, then the ChanRateInfo for the
                // merchant's channel, transId and center, then the companion of the TransType
                // keyed by the center id.
                PID = centerMch.getProviderNo();
                if (StringUtils.isBlank(PID) && StringUtils.isNotBlank(dealerInfo.getChanNo())) {
                    ChanRateInfo proCenter = Ebean.find(ChanRateInfo.class).where()
                            .eq("chanNo", dealerInfo.getChanNo())
                            .eq("transId", centerMch.getTransId())
                            .eq("centerId", centerMch.getPtCenterId())
                            .setMaxRows(1).findUnique();
                    if (null != proCenter && StringUtils.isNotBlank(proCenter.getProviderNo())) {
                        PID = proCenter.getProviderNo();
                    }
                }
                if (StringUtils.isBlank(PID)) {
                    TransType transType = Ebean.find(TransType.class, centerMch.getPtCenterId());
                    if (null == transType) {
                        logger.info("支付宝进件失败！：" + APPLY_MCH_CENTER_NOT_EXIST.message);
                        return F.Either.Right(APPLY_MCH_CENTER_NOT_EXIST);
                    }
                    PID = transType.getCompanion();
                    if (StringUtils.isBlank(PID)) {
                        logger.info(FailCoding.APPLY_CHAN_NOT_EXIST.message);
                        return F.Either.Right(APPLY_CHAN_NOT_EXIST);
                    }
                }
                // The first two transId segments select the account: "trade.alipay.native" gives
                // "trade.alipay", and the first BankAct of the org whose transId contains it is
                // used.
                String transId = centerMch.getTransId().split("\\.")[0] + "." + centerMch.getTransId().split("\\.")[1];
                BankAct bankAct = Ebean.find(BankAct.class).where().eq("orgId", dealerInfo.getOrgId()).like("transId", "%" + transId + "%").setMaxRows(1).findUnique();
                if (null == bankAct) {
                    logger.info(APPLY_BANK_ACT_NOT_EXIST.message);
                    return F.Either.Right(APPLY_BANK_ACT_NOT_EXIST);
                }
                DefrCenter center = Ebean.find(DefrCenter.class, centerMch.getPtCenterId());
                if (StringUtils.isNotBlank(bankNo) && bankNo.equals(center.getBankNo())) {
                    continue;
                }
                // A row that already has an ally is only modified; its state is not changed and no
                // log is written on this path.
                if (StringUtils.isNotBlank(centerMch.getAlly())) {
                    //修改
                    booleanRest = alipayMerchSettledService.alipayMchModifySingle(dealerInfo, PID, entityInfo, bankAct, alipayTypeno, String.valueOf(centerMch.getPtCenterId()));
                } else {
                    String reportChannel = centerMch.getTransId().split("\\.")[1];
                    DealerReportLog reportLog = Ebean.find(DealerReportLog.class).where()
                            .eq("mchNo", dealerInfo.getMerchantNo())
                            .eq("chanProviderNo", PID)
                            .eq("reportChannel", reportChannel)
                            .findUnique();
                    // An earlier log for the same merchant, PID and channel means the merchant is
                    // already registered, so its code is reused instead of adding again.
                    if (null != reportLog) {
                        //商户已进件成功
                        changeData(dealerInfo, centerMch, reportLog.getMchIdenCode());
                    } else {
                        stringRest = alipayMerchSettledService.alipayMchAddSingle(dealerInfo, PID, entityInfo, bankAct, alipayTypeno, String.valueOf(centerMch.getPtCenterId()));

                        if (stringRest.left.isDefined()) {
                            changeData(dealerInfo, centerMch, stringRest.left.get());
                            saveLog(stringRest.left.get(), dealerInfo, PID, reportChannel);
                        } else {
                            // A failed add marks the row, and a linked source row, as 3, and the
                            // loop carries on with the next row.
                            saveFaultResult(dealerInfo, centerMch);
                        }
                    }
                }
                bankNo = center.getBankNo();
            }
            // The commit covers both successful and failed rows; failures are reported afterwards
            // from the stored results.
            tran.commit();
        } catch (Exception e) {
            tran.rollback();
            logger.error("ApplyManageService支付宝进件异常", e);
            return F.Either.Right(APPLY_STATE_ERROR);
        } finally {
            tran.end();
        }
        // Only the last modify result and the last add result are checked: if the first add fails
        // and a later one succeeds, the call returns Left(true).
        if (booleanRest != null && booleanRest.right.isDefined()) {
            return F.Either.Right(booleanRest.right.get());
        }
        if (stringRest != null && stringRest.right.isDefined()) {
            return F.Either.Right(stringRest.right.get());
        }
        return F.Either.Left(true);
    }

    /**
     * Sends each row without an ally to the qqpay channel in one transaction. The merchant number
     * to use comes from the row's providerNo, then ChanRateInfo, then the TransType companion, and
     * a GatewayCert keyed by that number is required. An earlier log entry is reused when present;
     * otherwise the result of qqMchSync("add") is recorded by changeData and saveLog, or by
     * saveFaultResult on failure.
     */
    public F.Either<Boolean, Error> qqpayMchApply(DealerInfo dealerInfo, List<DefrCenterMch> centerMchs) {

        F.Either<String, Error> result = null;
        String synMchNo = "";

        Transaction tran = Ebean.beginTransaction();
        try {

            for (DefrCenterMch centerMch : centerMchs) {
                if (StringUtils.isNotBlank(centerMch.getAlly())) {
                    continue;
                }
                synMchNo = centerMch.getProviderNo();     //用于上传QQ的商户号
                if (StringUtils.isBlank(synMchNo) && StringUtils.isNotBlank(dealerInfo.getChanNo())) {
                    ChanRateInfo proCenter = Ebean.find(ChanRateInfo.class).where()
                            .eq("chanNo", dealerInfo.getChanNo())
                            .eq("transId", centerMch.getTransId())
                            .eq("centerId", centerMch.getPtCenterId())
                            .setMaxRows(1).findUnique();
                    if (null != proCenter && StringUtils.isNotBlank(proCenter.getProviderNo())) {
                        synMchNo = proCenter.getProviderNo();
                    }
                }
                // TransType is keyed by the row's center id and is required even when a merchant
                // number has already been resolved, because qqMchSync receives it.
                TransType transType = Ebean.find(TransType.class, centerMch.getPtCenterId());
                if (null == transType) {
                    logger.info("QQ进件：" + APPLY_MCH_CENTER_NOT_EXIST.message);
                    return F.Either.Right(APPLY_MCH_CENTER_NOT_EXIST);
                }

                //没有商户号时使用通道的代理商户号
                if (StringUtils.isBlank(synMchNo)) {
                    if (StringUtils.isBlank(transType.getCompanion())) {
                        logger.info(FailCoding.QQ_APPLY_CHAN_NOT_EXIST.message);
                        return F.Either.Right(QQ_APPLY_CHAN_NOT_EXIST);
                    }
                    synMchNo = transType.getCompanion();
                }
                // 判断网关证
                GatewayCert gatewayCert = Ebean.find(GatewayCert.class).where()
                        .eq("thridMerchantNo", synMchNo)
                        .setMaxRows(1).findUnique();
                if (null == gatewayCert) {
                    logger.info("QQ进件：" + FailCoding.APPLY_GATEWAY_CERT_NOT_EXIST.message);
                    return F.Either.Right(APPLY_GATEWAY_CERT_NOT_EXIST);
                }

                String reportChannel = centerMch.getTransId().split("\\.")[1];
                DealerReportLog reportLog = Ebean.find(DealerReportLog.class).where()
                        .eq("mchNo", dealerInfo.getMerchantNo())
                        .eq("chanProviderNo", synMchNo)
                        .eq("reportChannel", reportChannel)
                        .findUnique();
                if (null != reportLog) {
                    //商户已进件成功
                    changeData(dealerInfo, centerMch, reportLog.getMchIdenCode());
                    continue;
                }
                result = qqMerchSettledService.qqMchSync("add", centerMch, dealerInfo, transType, gatewayCert, synMchNo);
                if (result.left.isDefined()) {
                    changeData(dealerInfo, centerMch, result.left.get());
                    saveLog(result.left.get(), dealerInfo, synMchNo, reportChannel);
                } else {
                    saveFaultResult(dealerInfo, centerMch);
                }
            }
            tran.commit();
        } catch (Exception e) {
            tran.rollback();
            logger.error("ApplyManageServiceQQ进件异常", e);
            return F.Either.Right(APPLY_STATE_ERROR);
        } finally {
            tran.end();
        }

        // Only the last submission's result decides the return value; an earlier failure followed
        // by a success returns Left(true).
        if (null != result && !result.left.isDefined()) {
            return F.Either.Right(result.right.get());
        }

        return F.Either.Left(true);
    }

    /**
     * ZX通道微信进件
     */
    public F.Either<Boolean, Error> zxWeixinMchSync(DealerInfo dealerInfo, DefrCenterMch centerMch) {
        F.Either<String, Error> rest = null;
        //判断是否为服务商模式
        if (Ebean.find(ChanInfo.class).where().or(
                Expr.eq("chanCode", dealerInfo.getChanNo()),
                Expr.eq("chanCode", dealerInfo.getChanProNo())
        ).eq("chanType", 1).findCount() == 0) {
            logger.info("该商户号不是服务商模式，没有入驻商户权限:" + dealerInfo.getMerchantNo());
            return F.Either.Right(MCH_ZXHZ_NO_CHANPRO);
        }
        if(StringUtils.isNotBlank(centerMch.getSubAlly())){
            return F.Either.Left(true);
        }
        Integer count = Ebean.find(TransType.class).where().eq("centerId", centerMch.getPtCenterId())
                .findCount();
        if (0 == count) {
            logger.info(centerMch.getTransType() + "商户支付类型不存在");
            return F.Either.Right(APPLY_MCH_TRANS_TYPE_NOTEXIST.before(centerMch.getTransType()));
        }
        Transaction trans = Ebean.beginTransaction();
        try {
            // The log key joins "zxWeixin", the row's ally and the third transId segment: ally
            // "A1" with "trade.weixin.jspay" gives "zxWeixinA1jspay", and a null ally is joined as
            // "null". A transId with fewer than three segments throws and ends as
            // APPLY_STATE_ERROR.
            String reportChannel = "zxWeixin" + centerMch.getAlly() + centerMch.getTransId().split("\\.")[2];
            DealerReportLog reportLog = Ebean.find(DealerReportLog.class).where()
                    .eq("mchNo", dealerInfo.getMerchantNo())
                    .eq("chanProviderNo", dealerInfo.getChanNo())
                    .eq("reportChannel", reportChannel)
                    .findUnique();
            if (null != reportLog) {
                //商户已进件成功
                centerMch.setSubAlly(reportLog.getMchIdenCode());
                centerMch.setApplyState(2);
                centerMch.setUpdateTime(new Date());
                centerMch.update();
            } else {
                EntityInfo entityInfo = Ebean.find(EntityInfo.class).where().eq("orgNo", dealerInfo.getMerchantNo()).findUnique();
                if(null==entityInfo){
                    logger.info("商户基本信息不存在，微信同步失败：", dealerInfo.getMerchantNo());
                    return F.Either.Right(MCHINFO_NOT_EXIST);
                }
                // The first settlement account of the entity whose type is not "3" is used.
                BankAct act = Ebean.find(BankAct.class).where()
                        .eq("orgId", entityInfo.getId())
                        .notIn("type",new Object[]{"3"}).setMaxRows(1).findUnique();
                if (null == act) {
                    logger.info("商户结算账户信息不存在，微信同步失败：", dealerInfo.getMerchantNo());
                    return F.Either.Right(MCH_ZXHZ_BANKACT_NO_EXIT);
                }
                DealerCategory dealerCategory = Ebean.find(DealerCategory.class).where().eq("categoryNo", entityInfo.getCategoryType()).findUnique();
                if (null == dealerCategory) {
                    logger.info("未找到商户对应微信行业类别，微信同步失败：", dealerInfo.getMerchantNo());
                    return F.Either.Right(MCH_ZXHZ_CATEGORY_NO_EXIT);
                }

                ChanProWxConfig wxConfig = Ebean.find(ChanProWxConfig.class).where().eq("chanCode", dealerInfo.getChanNo()).findUnique();
                // Only jspay and wappay need the public account configuration; other transIds go
                // on with a null wxConfig.
                if (("trade.weixin.jspay".equals(centerMch.getTransId()) || "trade.weixin.wappay".equals(centerMch.getTransId())) && null == wxConfig) {
                    logger.info("未找到商户所属服务商的微信公众号配置信息，微信同步失败：", dealerInfo.getMerchantNo());
                    return F.Either.Right(MCH_ZXHZ_WXCONFIG_NO_EXIT);
                }

                rest = zxhzMerchSettleService.syncZxhzMerch(dealerInfo, entityInfo, centerMch, act, dealerCategory, wxConfig);
                if (rest.left.isDefined()) {
                    String ally = rest.left.get();
                    centerMch.setSubAlly(ally);
                    centerMch.setApplyState(2);
                    centerMch.setUpdateTime(new Date());
                    centerMch.update();
                    DealerReportLog reportLogNew = new DealerReportLog();
                    reportLogNew.setMchIdenCode(ally);
                    reportLogNew.setMchNo(dealerInfo.getMerchantNo());
                    reportLogNew.setReportChannel(reportChannel);
                    reportLogNew.setCreatedTime(new Date());
                    reportLogNew.setChanProviderNo(dealerInfo.getChanNo());
                    reportLogNew.save();
                } else if (rest.right.isDefined()) {
                    logger.error("商户同步异常mchSyncService");
                    return F.Either.Right(rest.right.get());
                }
            }
            trans.commit();
        } catch (Exception e) {
            trans.rollback();
            logger.error("商户同步异常mchSyncService：", e);
            return F.Either.Right(APPLY_STATE_ERROR);
        } finally {
            trans.end();
        }
        return F.Either.Left(true);
    }

    /**
     * Sends each row to the weixin channel in one transaction. A row that already has an ally is
     * confirmed through changeData without any call. Other rows need a provider number from the
     * row or from a row found by chanNo, a TransType for the center, and a gateway certificate
     * with content. After the commit, if the merchant has an enabled weixin micropay, native or
     * jspay row in state 2 with an ally, its trade permission is checked again and copied to the
     * source merchant.
     */
    public F.Either<Boolean, Error> weixinMchApply(DealerInfo dealerInfo, List<DefrCenterMch> centerMchs) {
        F.Either<String, Error> rest = null;
        String providerNo = null;         //用于上传微信的商户号
        Transaction tran = Ebean.beginTransaction();
        try {

            for (DefrCenterMch centerMch : centerMchs) {
                if (StringUtils.isNotBlank(centerMch.getAlly())) {
                    changeData(dealerInfo, centerMch, centerMch.getAlly());
                    continue;
                }
                providerNo = "";
                if (StringUtils.isNotBlank(centerMch.getProviderNo())) {
                    providerNo = centerMch.getProviderNo();     //用于上传微信的商户号
                } else if (StringUtils.isNotBlank(dealerInfo.getChanNo())) {
                    // The channel's row is matched with merchantId equal to the merchant's chanNo
                    // and the same transId and center; without a provider number there, the call
                    // fails with APPLY_CHAN_NOT_EXIST naming the transType.
                    DefrCenterMch proCenter = Ebean.find(DefrCenterMch.class).where()
                            .eq("merchantId", dealerInfo.getChanNo())
                            .eq("transId", centerMch.getTransId())
                            .eq("ptCenterId", centerMch.getPtCenterId())
                            .setMaxRows(1).findUnique();
                    if (null != proCenter && StringUtils.isNotBlank(proCenter.getProviderNo())) {
                        providerNo = proCenter.getProviderNo();
                    } else {
                        logger.info(FailCoding.APPLY_CHAN_NOT_EXIST.after("支付类型：" + centerMch.getTransType()).message);
                        return F.Either.Right(FailCoding.APPLY_CHAN_NOT_EXIST.after("支付类型：" + centerMch.getTransType()));
                    }
                } else {
                    logger.info(FailCoding.APPLY_CHAN_NOT_EXIST.after("支付类型：" + centerMch.getTransType()).message);
                    return F.Either.Right(FailCoding.APPLY_CHAN_NOT_EXIST.after("支付类型：" + centerMch.getTransType()));
                }
                TransType transType = Ebean.find(TransType.class, centerMch.getPtCenterId());
                if (null == transType) {
                    logger.info("微信进件" + APPLY_MCH_CENTER_NOT_EXIST.message);
                    return F.Either.Right(APPLY_MCH_CENTER_NOT_EXIST);
                }
                // 判断网关证
                GatewayCert gatewayCert = Ebean.find(GatewayCert.class).where()
                        .eq("thridMerchantNo", transType.getCompanion())
                        .setMaxRows(1).findUnique();
                if (null == gatewayCert || StringUtils.isBlank(gatewayCert.getCertContent())) {
                    logger.info("微信进件" + FailCoding.APPLY_GATEWAY_CERT_NOT_EXIST.after("支付类型：" + centerMch.getTransType()));
                    return F.Either.Right(APPLY_GATEWAY_CERT_NOT_EXIST.after("支付类型：" + centerMch.getTransType()));
                }

                String reportChannel = centerMch.getTransId().split("\\.")[1];
                DealerReportLog reportLog = Ebean.find(DealerReportLog.class).where()
                        .eq("mchNo", dealerInfo.getMerchantNo())
                        .eq("chanProviderNo", providerNo)
                        .eq("reportChannel", reportChannel)
                        .findUnique();
                if (null != reportLog) {
                    //商户已进件成功
                    changeData(dealerInfo, centerMch, reportLog.getMchIdenCode());
                    continue;
                }
                rest = weixinMerchSettledService.syncSingle(dealerInfo, transType, gatewayCert, providerNo);
                if (rest.left.isDefined()) {
                    changeData(dealerInfo, centerMch, rest.left.get());
                    saveLog(rest.left.get(), dealerInfo, providerNo, reportChannel);
                } else {
                    saveFaultResult(dealerInfo, centerMch);
                }
            }
            // The submissions are committed first, so the trade permission updates below are not
            // part of this transaction.
            tran.commit();

            // 同步完毕，如果商户有一个启用的微信支付类型进件成功（有ally，且applyState = 2），
            // 重新调用验证商户权限接口，验证商户权限
            DefrCenterMch centerMch = Ebean.find(DefrCenterMch.class).where()
                    .eq("merchantId", dealerInfo.getId()).isNotNull("ally").eq("applyState", 2).eq("used", 1)
                    .or(Expr.eq("transId", "trade.weixin.micropay"), Expr.or(Expr.eq("transId", "trade.weixin.native"),
                            Expr.eq("transId", "trade.weixin.jspay"))).setMaxRows(1).findUnique();
            if (centerMch != null && StringUtils.isNotBlank(centerMch.getAlly())) {
                // verifyTradeAuth returning Right sets tradeAuth to 0, and Left sets it to 1; the
                // same value is then written to the merchant whose number is held in applyMchid.
                F.Either<Boolean, Error> verify = mchManagerService.verifyTradeAuth(dealerInfo.getMerchantNo());
                if (verify.right.isDefined()) {
                    dealerInfo.setTradeAuth(0);
                    dealerInfo.update();
                } else {
                    dealerInfo.setTradeAuth(1);
                    dealerInfo.update();
                }
                // 将进件的商户权限同步到来源商户
                if (StringUtils.isNotBlank(dealerInfo.getApplyMchid())) {
                    DealerInfo uloMchInfo = Ebean.find(DealerInfo.class).where()
                            .eq("merchantNo", dealerInfo.getApplyMchid()).setMaxRows(1).findUnique();
                    uloMchInfo.setTradeAuth(dealerInfo.getTradeAuth());
                    uloMchInfo.update();
                }
            }
        } catch (Exception e) {
            tran.rollback();
            logger.error("ApplyManageService微信进件异常", e);
            return F.Either.Right(APPLY_STATE_ERROR);
        } finally {
            tran.end();
        }

        // Only the last submission's result is checked, as in the other channel methods.
        if (null != rest && !rest.left.isDefined()) {
            return F.Either.Right(rest.right.get());
        }
        return F.Either.Left(true);

    }

    /**
     * Needs two global JSON configurations, JD_MCHSYNC_CONFIG mapping a nine-character merchant
     * number to a signing key and JD_MCHSYNC_FLAG_CONFIG mapping it to a flag. A missing, blank or
     * unparsable configuration returns its error before any row is touched. An empty row list then
     * returns Left(true) with no work done.
     */
    public F.Either<Boolean, Error> jdpayMchSync(DealerInfo dealerInfo, List<DefrCenterMch> centerMchs) {

        String syncMchNo = "";
        String syncSign = "";

        SystemGlobalConfig sysCfig = Ebean.find(SystemGlobalConfig.class).where().eq("keyCode", "JD_MCHSYNC_CONFIG").setMaxRows(1).findUnique();
        if (sysCfig == null) {
            logger.info(FailCoding.APPLY_CONFIG_NOT_EXIST.message);
            return F.Either.Right(APPLY_CONFIG_NOT_EXIST);
        }
        String jsonVal = sysCfig.getValue();
        Map<String, String> mapSign = null;
        F.Either<String, Error> rest = null;
        if (StringUtils.isBlank(jsonVal)) {
            logger.info(FailCoding.APPLY_CONFIG_NOT_EXIST.message);
            return F.Either.Right(APPLY_CONFIG_NOT_EXIST);
        }
        try {
            mapSign = Json.fromJson(Json.parse(jsonVal), Map.class);
        } catch (Exception e) {
            logger.info("京东进件接口配置的json解析出错！", e);
            return F.Either.Right(APPLY_CONFIG_ERROR);
        }

        SystemGlobalConfig sysFlagCfig = Ebean.find(SystemGlobalConfig.class).where().eq("keyCode", "JD_MCHSYNC_FLAG_CONFIG").setMaxRows(1).findUnique();
        if (sysFlagCfig == null) {
            logger.info(APPLY_FALG_CONFIG_NOT_EXIST.message);
            return F.Either.Right(APPLY_FALG_CONFIG_NOT_EXIST);
        }
        String jsonValFlag = sysFlagCfig.getValue();
        Map<String, String> mapFlag = null;
        if (StringUtils.isBlank(jsonValFlag)) {
            logger.info(APPLY_FALG_CONFIG_NOT_EXIST.message);
            return F.Either.Right(APPLY_FALG_CONFIG_NOT_EXIST);
        }
        try {
            mapFlag = Json.fromJson(Json.parse(jsonValFlag), Map.class);
        } catch (Exception e) {
            logger.info("京东进件接口线上、线下配置的json解析出错！", e);
            return F.Either.Right(APPLY_CONFIG_ERROR);
        }

        if (CollectionUtils.isNotEmpty(centerMchs)) {
            String typeno = "";
            // The category mapping matches the merchant's category either exactly or as a
            // substring of categoryNo, taking the first row.
            DealerCategoryJd jdMchType = Ebean.find(DealerCategoryJd.class).where()
                    .or(Expr.eq("categoryNo", dealerInfo.getCategoryType()),
                            Expr.like("categoryNo", "%" + dealerInfo.getCategoryType() + "%"))
                    .setMaxRows(1).findUnique();
            if (jdMchType == null || StringUtils.isBlank(jdMchType.getTypeNo())) {
                logger.info("该商户所属的行业类别未与京东行业类别映射");
                return F.Either.Right(APPLY_MCH_CATEGORY_MAPPING);
            }
            typeno = jdMchType.getTypeNo();
            ChanInfo chan = Ebean.find(ChanInfo.class).select("id,chanCode,name,chanType").where().eq("chanCode", dealerInfo.getChanNo()).findUnique();

            Transaction tran = Ebean.beginTransaction();
            try {
                for (DefrCenterMch cMch : centerMchs) {
                    TransType transType = Ebean.find(TransType.class).where().eq("centerId", cMch.getPtCenterId()).setMaxRows(1).findUnique();
                    if (transType == null) {
                        logger.info("京东进件未配置支付通道!");
                        return F.Either.Right(MCH_AYMENT_TRADE_TYPE_NOT_CENTER);
                    }
                    syncMchNo = transType.getCompanion();
                    // Only the first nine characters of the companion are used as the key:
                    // "12345678901" becomes "123456789", and a companion shorter than nine
                    // characters is refused.
                    if (StringUtils.isBlank(syncMchNo) || syncMchNo.length() < 9) {
                        logger.info("京东进件未配置授权商户号或者配置的授权商户号错误!通道：{}", transType.getTransType());
                        return F.Either.Right(APPLY_PROVIDER_NO_NOT_EXIST.after(transType.getTransType()));
                    }
                    syncMchNo = transType.getCompanion().substring(0, 9);
                    syncSign = mapSign.get(syncMchNo);
                    if (StringUtils.isBlank(syncSign)) {
                        logger.info("商户京东进件接口配置未配置签名加密秘钥");
                        return F.Either.Right(APPLY_SECRET_KEY_NOT_EXIST);
                    }
                    EntityInfo entityInfo = Ebean.find(EntityInfo.class, dealerInfo.getOrgId());
                    if (null == entityInfo || StringUtils.isBlank(entityInfo.getPhone())) {
                        logger.info("京东进件失败，商户未设置联系人电话！商户id：{}", dealerInfo.getId());
                        return F.Either.Right(MCH_ENTITY_NOT_EXIST);
                    }

                    String falgStr = mapFlag.get(syncMchNo);
                    //该环境为线上，验证商家简称是否存在
                    if ("1".equals(falgStr) && StringUtils.isBlank(dealerInfo.getShortName())) {
                        logger.info("京东进件失败，商户未设置商家简称！商户编号：{}", dealerInfo.getMerchantNo());
                        return F.Either.Right(APPLY_SHORT_NAME_NOT_EXIST);
                    }

                    // A row with an ally is sent again without a log lookup, and success is not
                    // logged.
                    if (StringUtils.isNotBlank(cMch.getAlly())) {
                        rest = jdpayMerchSettledService.syncMchToJd(dealerInfo, entityInfo, typeno, syncMchNo, syncSign, chan, falgStr);
                        if (rest.left.isDefined()) {
                            changeData(dealerInfo, cMch, rest.left.get());
                        } else {
                            saveFaultResult(dealerInfo, cMch);
                        }
                    } else {
                        String reportChannel = cMch.getTransId().split("\\.")[1];
                        DealerReportLog reportLog = Ebean.find(DealerReportLog.class).where()
                                .eq("mchNo", dealerInfo.getMerchantNo())
                                .eq("chanProviderNo", syncMchNo)
                                .eq("reportChannel", reportChannel)
                                .setMaxRows(1).findUnique();
                        if (null != reportLog) {
                            changeData(dealerInfo, cMch, reportLog.getMchIdenCode());
                            continue;
                        }

                        rest = jdpayMerchSettledService.syncMchToJd(dealerInfo, entityInfo, typeno, syncMchNo, syncSign, chan, falgStr);
                        if (rest.left.isDefined()) {
                            changeData(dealerInfo, cMch, rest.left.get());
                            saveLog(rest.left.get(), dealerInfo, syncMchNo, reportChannel);
                        } else {
                            saveFaultResult(dealerInfo, cMch);
                        }
                    }
                }
                tran.commit();
                // Only the last result is checked, after the commit, so failures on earlier rows
                // stay recorded but are not returned.
                if (rest != null && rest.right.isDefined()) {
                    return F.Either.Right(rest.right.get());
                }
            } catch (Exception e) {
                tran.rollback();
                logger.error("ApplyManageService京东进件异常", e);
                return F.Either.Right(APPLY_STATE_ERROR);
            } finally {
                tran.end();
            }
        }
        return F.Either.Left(true);
    }

    /**
     * The alipay, qqpay, weixin and jdpay methods look up a log by merchant number, provider
     * number and channel, so these three fields must match what they search on for a later run to
     * reuse the ally.
     */
    public void saveLog(String ally, DealerInfo dealerInfo, String providerNo, String reportChannel) {
        DealerReportLog reportLog = new DealerReportLog();
        reportLog.setMchIdenCode(ally);
        reportLog.setMchNo(dealerInfo.getMerchantNo());
        reportLog.setCreatedTime(new Date());
        reportLog.setChanProviderNo(providerNo);
        reportLog.setReportChannel(reportChannel);
        reportLog.save();
    }

    /**
     * Marks the row as state 2 with the given ally, then passes the result to the linked source
     * row when there is one.
     */
    public void changeData(DealerInfo dealerInfo, DefrCenterMch centerMch, String ally) {
        centerMch.setApplyState(2);
        centerMch.setAlly(ally);
        centerMch.setUpdateTime(new Date());
        centerMch.update();
        uloApplyUpdate(dealerInfo, centerMch, ally);
    }

    /**
     * Runs only for a copied merchant, found through applyMchid. The source row is the one named
     * by sourceCenterId; failing that, a state-1 row of the source merchant on a cloud tradeType 2
     * center mapped to this row's agency and center; failing that, a state-1 row on the same
     * center. That source row moves to state 2, with pcmPartkey set to the copied merchant's
     * signkey, ally to its merchant number and subAlly to the channel's ally.
     */
    private void uloApplyUpdate(DealerInfo dealerInfo, DefrCenterMch centerMch, String ally) {
        if (StringUtils.isNotBlank(dealerInfo.getApplyMchid())) {
            DealerInfo info = Ebean.find(DealerInfo.class).where()
                    .eq("merchantNo", dealerInfo.getApplyMchid()).setMaxRows(1).findUnique();
            DefrCenterMch defrCenterMch = null;
            if (null != centerMch.getSourceCenterId() && centerMch.getSourceCenterId() > 0) {

                defrCenterMch = Ebean.find(DefrCenterMch.class, centerMch.getSourceCenterId());
            } else {
                //没有来源id时按支付中心映射查找来源支付类型
                List<DefrCenter> defrList = Ebean.find(DefrCenter.class).where()
                        .eq("bankNo", BaseOperation.getCloudOrganNo())
                        .eq("tradeType", 2)
                        .eq("otherCenterBank", centerMch.getAgencyCode())
                        .eq("otherCenterId", centerMch.getPtCenterId())
                        .findList();
                if (CollectionUtils.isNotEmpty(defrList)) {
                    List<Integer> list = new ArrayList<>();
                    for (DefrCenter d : defrList) {
                        list.add(d.getId());
                    }
                    defrCenterMch = Ebean.find(DefrCenterMch.class).where()
                            .eq("merchantId", info.getId())
                            .eq("applyState", 1)
                            .in("ptCenterId", list)
                            .setMaxRows(1).findUnique();
                }
                // The fallback also runs when the mapped lookup found nothing, matching the source
                // merchant's state-1 row on the same center id.
                if (defrCenterMch == null || defrCenterMch.getId() < 1) {
                    defrCenterMch = Ebean.find(DefrCenterMch.class).where()
                            .eq("merchantId", info.getId())
                            .eq("applyState", 1)
                            .eq("ptCenterId", centerMch.getPtCenterId())
                            .setMaxRows(1).findUnique();
                }
            }
            if (null != defrCenterMch) {
                // The provider number is carried back only when it is set and differs from the
                // source row's value.
                if (StringUtils.isNotBlank(centerMch.getProviderNo())) {
                    if (!centerMch.getProviderNo().equals(defrCenterMch.getProviderNo())) {
                        defrCenterMch.setProviderNo(centerMch.getProviderNo());
                    }
                }
                defrCenterMch.setApplyState(2);
                defrCenterMch.setPcmPartkey(dealerInfo.getSignkey());
                defrCenterMch.setAlly(dealerInfo.getMerchantNo());
                defrCenterMch.setSubAlly(ally);
                defrCenterMch.setUpdateTime(new Date());
                defrCenterMch.update();
            }
        }
    }

    /**
     * Looks up the TransType whose id is the given center id and checks its tradeChan against the
     * comma-separated entries of ZXBANK_CHANNEL_TYPE, which default to "ZXBANK" when that setting
     * is absent. A substring match on any entry counts: with entries "ZXBANK,ZXB2", a tradeChan of
     * "ZXBANK_WX" returns true. A missing TransType or a blank tradeChan returns false.
     */
    public boolean isZX(int ptCenterId) {
        TransType transType = Ebean.find(TransType.class, ptCenterId);
        if (transType != null && StringUtils.isNotBlank(transType.getTradeChan())) {
            String value = Optional.ofNullable(BaseOperation.findSysGlobalcfg("ZXBANK_CHANNEL_TYPE", 0)).map(SystemGlobalConfig::getValue).orElse("ZXBANK");
            String[] arr = value.split(",");
            for (String str : arr) {
                //判断通道是否为配置的ZX通道
                int i = transType.getTradeChan().indexOf(str);
                if (i != -1) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Marks the row as failed with state 3; for a copied merchant with a sourceCenterId, the
     * source row it came from is marked 3 as well.
     */
    public void saveFaultResult(DealerInfo dealerInfo,DefrCenterMch centerMch){
        centerMch.setApplyState(3);
        centerMch.setUpdateTime(new Date());
        centerMch.update();
        //来源支付类型同样置为失败状态
        if (StringUtils.isNotBlank(dealerInfo.getApplyMchid()) && centerMch.getSourceCenterId() != null) {
            DefrCenterMch SourceCenterMch = Ebean.find(DefrCenterMch.class, centerMch.getSourceCenterId());
            if (SourceCenterMch != null && SourceCenterMch.getId() > 0) {
                SourceCenterMch.setApplyState(3);
                SourceCenterMch.setUpdateTime(new Date());
                SourceCenterMch.update();
            }
        }
    }
}
