/*
 * Manages service providers, which are ChanInfo rows with chanType "1", together with the
 * EntityInfo organisation row whose orgNo equals the provider's chanCode. It covers paged listing,
 * creation, editing, detail views, the audit workflow with one-time subject-user creation and
 * notification, WeChat config, the polling flag and the daily fee limit. Create and update write
 * EntityInfo first and ChanInfo second inside one Ebean transaction, because ChanInfo takes its
 * orgId and chanCode from the saved EntityInfo. Auditing checks price and settlement data before
 * opening a transaction, then changes state, promotes temporary bank accounts and links them to
 * rate rows through the injected services. A family of helpers follows the otherCenterBank and
 * otherCenterId links on rate rows to find or build a copy of a provider under a second bank,
 * keyed by parentSettleChanCode. Failures found by these checks are returned as FailCoding errors
 * rather than thrown.
 */
package com.talvofen.service.org.provider;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Expr;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.Transaction;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.GeneralAgentNoUtils;
import com.talvofen.commons.MD5;
import com.talvofen.commons.ToolUtils;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanProWxConfig;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.chan.ChanSalesman;
import com.talvofen.domain.dealer.DealerCategory;
import com.talvofen.domain.dealer.DealerExamLog;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.CustomCombindTemp;
import com.talvofen.domain.payment.CustomTradetypeTemp;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.domain.payment.TransType;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.domain.systems.SystemUserRoleRef;
import com.talvofen.form.org.provider.ChanProWxConfigForm;
import com.talvofen.form.org.provider.ServiceProviderForm;
import com.talvofen.service.org.bankact.BankActService;
import com.talvofen.service.org.common.SendMsgAndEmailService;
import com.talvofen.service.org.product.ProductManageService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ServiceProviderService {

    private static Logger logger = LoggerFactory.getLogger(ServiceProviderService.class);

    /**
     * Sends the approval notice carrying the new plain password. The first approval uses the
     * asynchronous variant and a resend uses the synchronous one.
     */
    @Autowired
    private SendMsgAndEmailService sendMsgAndEmailService;

    /**
     * Used here only to generate the combNo of a newly created default custom product.
     */
    @Autowired
    private ProductManageService productManageService;

    /**
     * Verifies rate data before approval and links settlement accounts to rate rows and
     * payment-center merchant rows. It also imports rates and copies custom trade types when a
     * provider is copied to another bank.
     */
    @Autowired
    private ChanRateInfoService chanRateInfoService;


    /**
     * initBankAct turns temporary settlement accounts into BankAct rows, both on approval and when
     * a provider is copied.
     */
    @Autowired
    private BankActService bankActService;


    /**
     * excuteExp builds the filtered query, Pager applies the form's page settings, and each
     * ChanInfo on the page becomes a display map. totalRows and pageCount are stored as strings,
     * while currentPage and pageSize keep the form's own types. Any exception, including one from
     * the per-row lookups in generateServiceProviderList, is logged and returned as
     * SERVICE_PROVIDER_SEARCH_ERROR.
     */
    public F.Either<Map<String, Object>, Error> searchListPage(ServiceProviderForm form) {
        try {
            Pager<ChanInfo> pager = Pager.genePager(this.excuteExp(form), form);
            List<Map<String, Object>> result = generateServiceProviderList(pager.innerData);
            Map<String, Object> map = new HashMap<>();
            map.put("innerData", result);
            map.put("currentPage", form.getPage());
            map.put("pageSize", form.getSize());
            map.put("totalRows", pager.totalRows + "");
            map.put("pageCount", pager.pageCount + "");
            return F.Either.Left(map);
        } catch (Exception e) {
            logger.error("ChanProviderService" + FailCoding.SERVICE_PROVIDER_SEARCH_ERROR.message, e);
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_SEARCH_ERROR);
        }
    }

    /**
     * 创建服务商
     *
     * @param form
     * @return
     */
    public F.Either<Map<String, Object>, Error> createServiceProvider(ServiceProviderForm form) {
        //服务商名称特殊字符过滤
        boolean isTure = ToolUtils.isExsitSpecialChar(form.getName());
        // The special-character check runs before any database access, so a rejected name costs no
        // query.
        if (isTure) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_NAME_ERROR.message + " name:" + form.getName());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_NAME_ERROR);
        }

        //检查同级是否有相同名字代理商
        List<ChanInfo> chanInfos = Ebean.find(ChanInfo.class).where()
                .eq("name", form.getName()).eq("bankCode", form.getBankCode())
                .eq("parentChanCode", StringUtils.isBlank(form.getParentChanCode()) ? "0" : form.getParentChanCode())
                .findList();
        // Uniqueness is per bank and per parent, so the same name may exist under another bank or
        // another parent. A blank parent is matched as "0", the value addChanInfo stores for
        // top-level providers, so two top-level providers of one bank cannot share a name.
        if (chanInfos.size() > 0) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_NAME_EXIST.message + " name:" + form.getName());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_NAME_EXIST);
        }

        //检查所选择上级银行机构是否存在
        BankOrg bankOrgan = Ebean.find(BankOrg.class).where().eq("orgNo", form.getBankCode()).findUnique();
        // The bank organisation must exist. addChanInfo later reads its agentNo to build a
        // top-level agentno, and the response reads its name.
        if (null == bankOrgan) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_ORG_ISNULL.message + " bankCode:" + form.getBankCode());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_ORG_ISNULL);
        }

        // The entity and provider rows are written in one transaction, so a failure in
        // addChanInfo, such as an unknown parent, also rolls back the EntityInfo that
        // addEntityInfo already saved. end() in finally closes the transaction on every path,
        // including the early returns after rollback.
        Transaction tran = Ebean.beginTransaction();
        Map<String, Object> resultMap = Maps.newHashMap();
        try {
            //生成唯一机构号
            String chanCode = BaseOperation.incrMerchantNo();
            // The generated code becomes the EntityInfo orgNo and, through addChanInfo, the
            // provider's chanCode, which ties the two rows together. addEntityInfo refuses a code
            // that is already used as an orgNo.
            F.Either<EntityInfo, Error> entityInfo = this.addEntityInfo(form, chanCode);
            if (entityInfo.right.isDefined()) {
                tran.rollback();
                logger.error("服务商保存异常ServiceProviderServicee已存在相同的机构编号|orgNo:{}", chanCode);
                return F.Either.Right(entityInfo.right.get());
            }
            // addChanInfo needs the saved EntityInfo because its id becomes ChanInfo.orgId and its
            // orgNo becomes the chanCode.
            F.Either<ChanInfo, Error> addChanInfo = this.addChanInfo(form, entityInfo.left.get(), bankOrgan);
            if (addChanInfo.right.isDefined()) {
                tran.rollback();
                logger.error("ServiceProviderService新增服务商时，所属上级有误");
                return F.Either.Right(addChanInfo.right.get());
            }
            //不入库，只为前端传递数据做准备
            String categoryType = entityInfo.left.get().getCategoryType();
            // The response is the saved ChanInfo serialised to JSON and read back as a map. It is
            // then enriched with categoryType, the derived group and the bank name, which come
            // from EntityInfo and BankOrg and are not stored on the provider row.
            resultMap = Json.fromJson(Json.toJson(addChanInfo.left.get()), Map.class);
            resultMap.put("categoryType", categoryType);
            resultMap.put("categoryTypeGroup", BaseOperation.getCategoryTypeGroup(categoryType));
            resultMap.put("bankName", bankOrgan.getName());
            // Commit happens only after the map is built, so an exception while building it also
            // rolls back both inserts.
            tran.commit();
        } catch (Exception e) {
            tran.rollback();
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_CREATE_ERROR.message, e);
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_CREATE_ERROR);
        } finally {
            tran.end();
        }
        return F.Either.Left(resultMap);
    }

    /**
     * 更新服务商
     *
     * @param form
     * @return
     */
    public F.Either<Map<String, Object>, Error> updateServiceProvider(ServiceProviderForm form) {
        //检查组织机构表以及服务商表相关记录
        //检查同级是否有相同名字代理商
        List<ChanInfo> chanInfos = Ebean.find(ChanInfo.class).where()
                .eq("name", form.getName()).eq("bankCode", form.getBankCode())
                .eq("parentChanCode", StringUtils.isBlank(form.getParentChanCode()) ? "0" : form.getParentChanCode())
                .findList();
        // A same-name hit is tolerated only when it is the row being edited. Any other row with
        // the same name, bank and parent (a blank parent is read as "0") rejects the update, and
        // form.getId() must be non-null whenever such a row exists.
        if (chanInfos.size() > 0) {
            for (ChanInfo chanInfo : chanInfos) {
                if (form.getId().intValue() != chanInfo.getId().intValue()) {
                    logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_NAME_EXIST.message + " name:" + form.getName());
                    return F.Either.Right(FailCoding.SERVICE_PROVIDER_NAME_EXIST);
                }
            }
        }

        Transaction tran = null;
        //检查机构表是否存在该机构记录
        EntityInfo entityInfo = Ebean.find(EntityInfo.class, form.getOrgId());
        // The organisation is loaded by the form's orgId, not derived from the provider row, so
        // the caller must send the matching orgId and id pair.
        if (null == entityInfo) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_ORG_NOT_EXIST.message + " orgId:" + form.getOrgId());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_ORG_NOT_EXIST);
        }

        //检查服务商表是否存在该记录
        ChanInfo chanInfo = Ebean.find(ChanInfo.class, form.getId());
        if (null == chanInfo) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_NOT_EXIST);
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_NOT_EXIST);
        }

        // When neither the organisation fields nor the provider fields differ from the stored
        // rows, the current data is returned without opening a transaction, writing anything or
        // adding an exam log entry. The response has the same shape as the one from the success
        // path below.
        boolean isChange = this.isChangeServiceProvider(form, entityInfo, chanInfo);
        if (!isChange) {
            Map result = Json.fromJson(Json.toJson(chanInfo), Map.class);
            result.put("categoryType", entityInfo.getCategoryType());
            result.put("categoryTypeGroup", BaseOperation.getCategoryTypeGroup(entityInfo.getCategoryType()));
            return F.Either.Left(result);
        }

        try {
            // Both rows change in one transaction. updateChanInfo can still reject a bank or
            // settlement-style change after updateEntityInfo has written, and the rollback then
            // undoes that write.
            tran = Ebean.beginTransaction();
            //更新机构表
            F.Either<EntityInfo, Error> entityRest = this.updateEntityInfo(entityInfo, form);
            if (entityRest.right.isDefined()) {
                tran.rollback();
                return F.Either.Right(entityRest.right.get());
            }

            //更新服务商表
            F.Either<ChanInfo, Error> rest = this.updateChanInfo(form, chanInfo);
            if (rest.right.isDefined()) {
                tran.rollback();
                return F.Either.Right(rest.right.get());
            }
            chanInfo = rest.left.get();
            // The exam log entry is written inside the same transaction, keyed by the provider's
            // orgId, so it is kept only if the commit succeeds.
            BaseOperation.addExamineLog(chanInfo.getOrgId(), form.getCurrentRealname(), "修改服务商", "修改服务商");
            tran.commit();
        } catch (Exception e) {
            tran.rollback();
            logger.error("ServiceProviderService更新服务商失败：", e);
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_UPDATE_ERROR);
        } finally {
            tran.end();
        }
        // entityInfo is the same object that updateEntityInfo modified in place, so categoryType
        // here already reflects the form's new value.
        Map result = Json.fromJson(Json.toJson(chanInfo), Map.class);
        result.put("categoryType", entityInfo.getCategoryType());
        result.put("categoryTypeGroup", BaseOperation.getCategoryTypeGroup(entityInfo.getCategoryType()));
        return F.Either.Left(result);
    }

    /**
     * 检查服务商机构信息是否有变更
     *
     * @param form
     * @param origEntityInfo
     * @return
     */
    private boolean isChangeEntityInfo(ServiceProviderForm form, EntityInfo origEntityInfo) {
        // The ignore list serves both as the copy filter and as the comparison filter, so keys,
        // address code, removal flag, type, app code and version never count as a change. orgName
        // is filled from form.getName(), matching what addEntityInfo and updateEntityInfo store.
        String[] entityInfoIgnore = {"id", "orgNo", "addrCode", "isRemove", "orgType", "appCode", "updateVersion"};
        EntityInfo preEntityInfo = new EntityInfo();
        BeanUtils.copyProperties(form, preEntityInfo, entityInfoIgnore);
        preEntityInfo.setOrgName(form.getName());
        Set<String> entityFilter = Sets.newHashSet();
        for (String ignore : entityInfoIgnore) {
            entityFilter.add(ignore);
        }
        // A true result from ToolUtils.classOfSrc is treated as "no difference", so it is negated
        // to report a change.
        return !ToolUtils.classOfSrc(origEntityInfo, preEntityInfo, entityFilter);
    }

    /**
     * 检查服务商
     *
     * @param origChanInfo
     * @param form
     * @return
     */
    private boolean isChangeChanInfo(ServiceProviderForm form, ChanInfo origChanInfo) {
        // Uses the same ignore list that updateChanInfo applies when copying, so only fields an
        // update would actually overwrite are compared.
        String[] chanInfoIgnore = this.getChanInfoIgnorePropertises();
        ChanInfo preChanInfo = new ChanInfo();
        BeanUtils.copyProperties(form, preChanInfo, chanInfoIgnore);
        Set<String> chanInfoFilter = Sets.newHashSet();
        for (String ignore : chanInfoIgnore) {
            chanInfoFilter.add(ignore);
        }
        return !ToolUtils.classOfSrc(origChanInfo, preChanInfo, chanInfoFilter);
    }

    /**
     * 判断服务商是否被改动
     *
     * @param form
     * @param origEntityInfo
     * @param origChanInfo
     * @return
     */
    private boolean isChangeServiceProvider(ServiceProviderForm form, EntityInfo origEntityInfo, ChanInfo origChanInfo) {
        //判断服务商是否被修改
        boolean isChangeEntityInfo = this.isChangeEntityInfo(form, origEntityInfo);
        // Both comparisons are always evaluated. A difference in either one lets the update go
        // ahead.
        boolean isChangeChanInfo = this.isChangeChanInfo(form, origChanInfo);
        return isChangeChanInfo || isChangeEntityInfo;
    }

    /**
     * 服务商详情
     *
     * @param form
     * @return
     */
    public F.Either<Map<String, Object>, Error> detailServiceProvider(ServiceProviderForm form) {
        ChanInfo chanInfo = Ebean.find(ChanInfo.class, form.getId());
        if (null == chanInfo) {
            logger.error("ServiceProviderService服务商不存在,id:" + form.getId());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_NOT_EXIST);
        }
        String chanCode = chanInfo.getChanCode();
        // The organisation row is found through orgNo equal to chanCode, not through the
        // provider's orgId.
        EntityInfo entityInfo = Ebean.find(EntityInfo.class).where().eq("orgNo", chanCode).findUnique();
        if (null == entityInfo) {
            logger.error("ServiceProviderService服务商的机构信息为空,id:" + form.getId());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_ENTITYINFO_NOT_EXIST);
        }

        Map<String, Object> map = Maps.newHashMap();
        // Entity fields go in first and provider fields second, so on a key that both serialise,
        // such as id, the ChanInfo value wins.
        map.putAll(Json.fromJson(Json.toJson(entityInfo), Map.class));
        map.putAll(Json.fromJson(Json.toJson(chanInfo), Map.class));

        //查询所属上级银行机构名称
        if (StringUtils.isNotBlank(chanInfo.getBankCode())) {
            BankOrg bankOrg = Ebean.find(BankOrg.class).where().eq("orgNo", chanInfo.getBankCode()).findUnique();
            if (null != bankOrg) {
                map.put("bankName", bankOrg.getName());
            }
        }

        //查询商户类型名称
        if (StringUtils.isNotBlank(entityInfo.getCategoryType())) {
            DealerCategory dealerCategory = Ebean.find(DealerCategory.class).where()
                    .eq("categoryNo", entityInfo.getCategoryType())
                    .findUnique();
            if (null != dealerCategory) {
                map.put("categoryName", dealerCategory.getName());
            }
        }

        //查询所属上级服务商名称
        if (StringUtils.isNotBlank(chanInfo.getParentChanCode()) && !"0".equals(chanInfo.getParentChanCode())) {
            ChanInfo parent = Ebean.find(ChanInfo.class).
                    where().eq("chanCode", chanInfo.getParentChanCode()).findUnique();
            if (null != parent) {
                map.put("parentChanName", parent.getName());
            }
        } else {
            // A blank parent or "0" marks a top-level provider and is returned as an empty
            // parentChanCode, the same as in the list view.
            map.put("parentChanCode", "");
        }

        //查询服务商归属业务员名称
        if (StringUtils.isNotBlank(chanInfo.getSalesmanNo())) {
            // Only realName is selected. The salesman is matched by salesmanId against the
            // provider's salesmanNo.
            ChanSalesman chanSalesman = Ebean.find(ChanSalesman.class).select("realName")
                    .where().eq("salesmanId", chanInfo.getSalesmanNo())
                    .findUnique();
            if (null != chanSalesman) {
                map.put("salesmanName", chanSalesman.getRealName());
            }
        }


        // Drops the signature key that addChanInfo generated, so it never reaches the detail
        // response.
        if (map.containsKey("signkey")) {
            map.remove("signkey");
        }
        return F.Either.Left(map);
    }

    /**
     * 服务商审核记录
     *
     * @param form
     * @return
     */
    public F.Either<List<DealerExamLog>, Error> listExamLog(ServiceProviderForm form) {
        // Entries are matched on merchantId equal to the form's orgId, which is the id that
        // addExamineLog receives in this class, and are ordered newest first. An empty list is
        // returned when there are none.
        List<DealerExamLog> list = Ebean.find(DealerExamLog.class).where()
                .eq("merchantId", form.getOrgId())
                .orderBy("examineTime desc")
                .findList();
        return F.Either.Left(list);
    }

    /**
     * 服务商状态变更
     *
     * @param form
     * @return
     */
    public F.Either<ChanInfo, Error> examineServiceProvider(ServiceProviderForm form) {
        //检查服务商表中是否存在该记录
        ChanInfo chanInfo = Ebean.find(ChanInfo.class, form.getId());
        if (null == chanInfo) {
            logger.error("ServiceProviderService变更状态失败" + FailCoding.SERVICE_PROVIDER_NOT_EXIST + " id:" + form.getId());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_NOT_EXIST);
        }
        // The checks run in order. A target of WAIT_AUDIT is refused, and a target equal to the
        // current state is refused as a repeat. A provider still in WAIT_AUDIT may only move to
        // AUDIT_SUCCESS or AUDIT_FAIL, and the two frozen states require a provider currently in
        // AUDIT_SUCCESS. Example: a WAIT_AUDIT provider asked for FROZEN_CHAN passes the first two
        // checks and fails the third with EXAMINE_UNDEAL_ERROR.
        if (Enums.ChanExamState.WAIT_AUDIT.val() == form.getExamState()) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_EXAMINE_STATE_ERROR + " id:" + form.getId());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_EXAMINE_STATE_ERROR);
        }
        //重复审核
        if (form.getExamState().equals(chanInfo.getExamState())) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_EXAMINE_REPEAT_ERROR + " id:" + form.getId());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_EXAMINE_REPEAT_ERROR);
        }

        //未处理审核
        if (Enums.ChanExamState.WAIT_AUDIT.val() == chanInfo.getExamState() && (Enums.ChanExamState.AUDIT_SUCCESS.val() != form.getExamState() && Enums.ChanExamState.AUDIT_FAIL.val() != form.getExamState())) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_EXAMINE_UNDEAL_ERROR + " id:" + form.getId());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_EXAMINE_UNDEAL_ERROR);
        }

        //未审核，不允许冻结
        if (Enums.ChanExamState.AUDIT_SUCCESS.val() != chanInfo.getExamState() && (Enums.ChanExamState.FROZEN_CHAN.val() == form.getExamState() || Enums.ChanExamState.FROZEN_SERVICE.val() == form.getExamState())) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_EXAMINE_DEALED_ERROR + " id:" + form.getId());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_EXAMINE_DEALED_ERROR);
        }

        //检查此服务商是所在机构表中是否存在
        EntityInfo entityInfo = Ebean.find(EntityInfo.class, chanInfo.getOrgId());
        // The organisation is loaded by the provider's own orgId. It is needed later for the exam
        // log and for creating the subject user.
        if (null == entityInfo) {
            logger.error("ServiceProviderService变更状态失败" + FailCoding.SERVICE_PROVIDER_ORG_NOT_EXIST + " orgId:" + form.getOrgId());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_ORG_NOT_EXIST);
        }

        // The rate rows, temporary settlement accounts and payment-center merchant rows are loaded
        // once, before the transaction. The same lists feed both verification and the
        // post-approval processing, so both steps see identical data. The merchant rows are
        // matched by chanCode as merchantId, while the other two lists use orgId.
        List<ChanRateInfo> chanRateInfoList = Ebean.find(ChanRateInfo.class).where().eq("orgId", chanInfo.getOrgId()).findList();
        List<BankActTemp> bankActTempList = Ebean.find(BankActTemp.class).where().eq("orgId", chanInfo.getOrgId()).findList();
        List<DefrCenterMch> centerMches = Ebean.find(DefrCenterMch.class).where().eq("merchantId", chanInfo.getChanCode()).findList();

        // Verification runs only for an approval and before any transaction is opened, so a failed
        // check leaves nothing to roll back.
        if (Enums.ChanExamState.AUDIT_SUCCESS.val() == form.getExamState()) {
            F.Either<Boolean, Error> verifyExamineInfoRest = verifyExamineInfo(chanInfo, bankActTempList, chanRateInfoList, centerMches);
            if (verifyExamineInfoRest.right.isDefined()) {
                return F.Either.Right(verifyExamineInfoRest.right.get());
            }
        }

        Transaction tran = null;
        try {
            tran = Ebean.beginTransaction();

            //记录开始是否审核
            Integer startIsSendEmail = chanInfo.getSendEmail();
            // sendEmail is captured before this call because processExamineInfo sets it to 1 on
            // approval. The captured value is what later decides whether this is the first
            // approval.
            F.Either<ChanInfo, Error> processExamineInfoRest = processExamineInfo(chanInfo, form);
            if (processExamineInfoRest.right.isDefined()) {
                tran.rollback();
                return F.Either.Right(processExamineInfoRest.right.get());
            }
            chanInfo = processExamineInfoRest.left.get();

            // This reads the state just written, which equals the form's target. Only an approval
            // promotes the temporary accounts and links them.
            if (Enums.ChanExamState.AUDIT_SUCCESS.val() == chanInfo.getExamState()) {
                //处理审核相关价格信息，结算账户信息
                F.Either<Boolean, Error> processExamineSuccessRest = this.processExamineSuccessOperate(bankActTempList, chanRateInfoList, centerMches);
                if (processExamineSuccessRest.right.isDefined()) {
                    tran.rollback();
                    return F.Either.Right(processExamineSuccessRest.right.get());
                }
            }

            // The log text is the configured EXAMINE_STATUS label for the target state, looked up
            // by the state number as a string. The form's explanation text is logged with it.
            String activeStateValue = BaseOperation.getCfg("EXAMINE_STATUS", form.getExamState() + "");
            //记录审核logs
            BaseOperation.addExamineLog(entityInfo.getId(), form.getCurrentRealname(), activeStateValue, form.getExamIllu());
            //首次审核通过时创建主体账户并发送通知
            if (null == startIsSendEmail || 0 == startIsSendEmail) {
                // A subject user is created and notified only when sendEmail was null or 0 before
                // this call and the target is approval. A later re-approval after a freeze finds
                // sendEmail already 1 and skips this block.
                if (Enums.ChanExamState.AUDIT_SUCCESS.val() == form.getExamState()) {
                    // The plain six-digit password goes only to the notification. addSubjectUser
                    // stores just its MD5 signature.
                    String password = this.getPassword();
                    F.Either<SystemUserInfo, Error> userRest = this.addSubjectUser(chanInfo, entityInfo, password);
                    if (userRest.right.isDefined()) {
                        tran.rollback();
                        logger.error("ServiceProviderService" + userRest.right.get().message);
                        return F.Either.Right(userRest.right.get());
                    }
                    SystemUserInfo subjectUser = userRest.left.get();
                    sendMsgAndEmailService.sendExamineProAsync(chanInfo, password, subjectUser);
                }
            }

            // One commit covers the state change, account promotion, exam log and user creation.
            // An error in any of them after the transaction begins rolls all of them back.
            tran.commit();
        } catch (Exception e) {
            tran.rollback();
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_EXAMINE_ERROR.message, e);
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_EXAMINE_ERROR);
        } finally {
            tran.end();
        }
        return F.Either.Left(chanInfo);
    }

    /**
     * @description: 校验审核相关数据
     * @return:
     */
    private F.Either<Boolean, Error> verifyExamineInfo(ChanInfo chanInfo, List<BankActTemp> bankActTempList, List<ChanRateInfo> chanRateInfoList, List<DefrCenterMch> centerMches) {
        // The whole check is delegated to chanRateInfoService.verifyChanRateInfo. This method only
        // logs its error message and converts a success into true.
        F.Either<List<ChanRateInfo>, Error> verifyChanRateInfoRest = chanRateInfoService.verifyChanRateInfo(chanInfo, bankActTempList, chanRateInfoList, centerMches);
        if (verifyChanRateInfoRest.right.isDefined()) {
            logger.error("ServiceProviderService" + verifyChanRateInfoRest.right.get().message);
            return F.Either.Right(verifyChanRateInfoRest.right.get());
        }
        return F.Either.Left(true);
    }

    /**
     * @description: 更新服务商审核状态
     * @return:
     */
    private F.Either<ChanInfo, Error> processExamineInfo(ChanInfo chanInfo, ServiceProviderForm form) {
        // Mutates the loaded ChanInfo in place and saves it with update(). The caller's
        // transaction decides whether the change is kept.
        Integer startExamState = chanInfo.getExamState();
        //已发送邮件标识
        if (Enums.ChanExamState.AUDIT_SUCCESS.val() == form.getExamState()) {
            // sendEmail becomes 1 on every approval. It acts as the "already approved once" marker
            // that examineServiceProvider reads beforehand.
            chanInfo.setSendEmail(1);
        }
        // On AUDIT_FAIL, activeState keeps its previous value; for every other target it mirrors
        // the exam state. Example: approving sets both fields to AUDIT_SUCCESS, and a later
        // FROZEN_SERVICE sets both to FROZEN_SERVICE.
        if (Enums.ChanExamState.AUDIT_FAIL.val() != form.getExamState()) {
            //非审核失败
            chanInfo.setActiveState(form.getExamState());
        }

        Date currentDate = new Date();

        // examIllu and stateIllu both receive the form's explanation text.
        chanInfo.setExamState(form.getExamState());
        chanInfo.setExamIllu(form.getExamIllu());
        chanInfo.setStateIllu(form.getExamIllu());

        // The operator is the real name when it is non-empty and otherwise the login username, the
        // same fallback that addChanInfo uses for the creator.
        if (StringUtils.isNotEmpty(form.getCurrentRealname())) {
            chanInfo.setOperationEmp(form.getCurrentRealname());
        } else {
            chanInfo.setOperationEmp(form.getCurrentUsername());
        }

        chanInfo.setExamTime(currentDate);

        chanInfo.update();

        return F.Either.Left(chanInfo);

    }

    /**
     * @description: 审核通过后生成结算账户并关联价格信息
     * @return:
     */
    private F.Either<Boolean, Error> processExamineSuccessOperate(List<BankActTemp> bankActTempList, List<ChanRateInfo> chanRateInfoList, List<DefrCenterMch> centerMches) {
        //复制结算账户临时表到结算账户表
        F.Either<List<BankAct>, Error> bankActRest = bankActService.initBankAct(bankActTempList);
        if (bankActRest.right.isDefined()) {
            return F.Either.Right(bankActRest.right.get());
        }
        // The promoted accounts are linked first to the rate rows and then to the payment-center
        // merchant rows, stopping at the first error. Nothing is rolled back here; the caller's
        // transaction handles that.
        List<BankAct> bankActList = bankActRest.left.get();

        F.Either<List<ChanRateInfo>, Error> chanRateInfoRest = chanRateInfoService.relateBankActToChanRateInfo(chanRateInfoList, bankActList);
        if (chanRateInfoRest.right.isDefined()) {
            return F.Either.Right(chanRateInfoRest.right.get());
        }

        F.Either<List<DefrCenterMch>, Error> centerMchRest = chanRateInfoService.relateBankActToCenterMch(centerMches, bankActList);
        if (centerMchRest.right.isDefined()) {
            return F.Either.Right(centerMchRest.right.get());
        }

        return F.Either.Left(true);
    }

    /**
     * @description: 复制服务商渠道产品信息
     * @return:
     */
    private F.Either<Boolean, Error> copyServiceProvider(ChanInfo sourceChanInfo, EntityInfo sourceEntityInfo
            , List<ChanRateInfo> sourceChanRateInfoList, ServiceProviderForm serviceProviderForm
            , List<BankActTemp> sourceBankActTempList, List<CustomTradetypeTemp> sourceCustomTradetypeTempList) {
        //配置的是否是智行通道
        String zxbankChannelType = chanRateInfoService.getZxbankChannelType();
        // Copies an approved provider into the second bank named by its first rate row's
        // otherCenterBank. Only element 0 of sourceChanRateInfoList decides both the
        // special-channel case and the target bank, so the list must be non-empty. When
        // isZxBankSpecialChannel reports true, nothing is copied and the result is still success.
        F.Either<Boolean, Error> isZxBankSpecialChannelRest = chanRateInfoService.isZxBankSpecialChannel(sourceChanRateInfoList.get(0), zxbankChannelType);
        if (isZxBankSpecialChannelRest.right.isDefined()) {
            return F.Either.Right(isZxBankSpecialChannelRest.right.get());
        }

        if (isZxBankSpecialChannelRest.left.get()) {
            return F.Either.Left(true);
        }


        ChanRateInfo chanRateInfo = sourceChanRateInfoList.get(0);

        //查获取另外一个银行的相关信息   比如：原本银行是兴业，另外一家银行是华夏···
        F.Either<BankOrg, Error> otherBankOrgRest = this.getOtherBankOrg(chanRateInfo);
        if (otherBankOrgRest.right.isDefined()) {
            return F.Either.Right(otherBankOrgRest.right.get());
        }
        BankOrg otherBankOrg = otherBankOrgRest.left.get();


        // The copy sits under the second bank's default top-level provider (chanType 0, not
        // removed, isDefault 1). setMaxRows(1) keeps findUnique to a single row.
        ChanInfo parentChan = Ebean.find(ChanInfo.class)
                .where().eq("chanType", 0).eq("isRemove", 0)
                .eq("bankCode", otherBankOrg.getOrgNo()).eq("isDefault", 1).setMaxRows(1).findUnique();
        if (null == parentChan) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_EXAMINE_DEFUALT_CHAN_ISNULL.message);
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_EXAMINE_DEFUALT_CHAN_ISNULL);
        }

        // An existing copy is recognised by bank, that parent, and parentSettleChanCode equal to
        // the source chanCode, which is the link copyServiceProviderBasInfo writes. Repeated runs
        // therefore update the same copy instead of creating another.
        ChanInfo newChanInfo = Ebean.find(ChanInfo.class).where()
                .eq("bankCode", otherBankOrg.getOrgNo())
                .eq("parentChanCode", parentChan.getChanCode())
                .eq("parentSettleChanCode", sourceChanInfo.getChanCode())
                .setMaxRows(1).findUnique();

        if (newChanInfo == null) {

            // On the first run the copy is created through the same addEntityInfo and addChanInfo
            // path as createServiceProvider, with a freshly generated code.
            F.Either<ChanInfo, Error> newChanInfoRest = this.copyServiceProviderBasInfo(sourceChanInfo, sourceEntityInfo, otherBankOrg, parentChan.getChanCode(), serviceProviderForm);
            if (newChanInfoRest.right.isDefined()) {
                return F.Either.Right(newChanInfoRest.right.get());
            }
            newChanInfo = newChanInfoRest.left.get();
        } else {
            //更新服务商信息
            BeanUtils.copyProperties(sourceChanInfo, newChanInfo, this.getChanInfoIgnorePropertises());
            // On later runs the copy receives the source's editable fields through the same ignore
            // list that updateChanInfo uses. Its own keys, bank, tree position and states are
            // kept.
            newChanInfo.update();

            //需要更新 机构信息
            EntityInfo newEntityInfo = Ebean.find(EntityInfo.class, newChanInfo.getOrgId());
            if (newEntityInfo == null) {
                logger.error("ServiceProviderService" + FailCoding.SERVICE_CHANRATEINFO_OTHER_ENTITYINFO_ISNULL.message + "【关联银行服务商chanCode:" + newChanInfo.getChanCode() + "】");
                return F.Either.Right(FailCoding.SERVICE_CHANRATEINFO_OTHER_ENTITYINFO_ISNULL);
            }
            // The organisation copy keeps its own id, orgNo and version, and so its link to the
            // copy's chanCode.
            BeanUtils.copyProperties(sourceEntityInfo, newEntityInfo, "id", "orgNo", "updateVersion");
            newEntityInfo.update();

            //清空原有结算账户临时表及结算账户表
            Ebean.createUpdate(BankActTemp.class,"DELETE FROM bank_act_temp WHERE org_id=:orgId")
                    .setParameter("orgId",newChanInfo.getOrgId())
                    .execute();
            // Both account tables for the copy's org are emptied with raw SQL. The copy below then
            // starts from the source's current accounts instead of adding to old ones.
            Ebean.createUpdate(BankAct.class,"DELETE FROM bank_act WHERE org_id=:orgId")
                    .setParameter("orgId",newChanInfo.getOrgId())
                    .execute();

        }

        // Temporary accounts are copied before the rates, so that initBankAct can promote them and
        // relateBankActToChanRateInfo can attach them to the imported rates.
        F.Either<List<BankActTemp>, Error> copyBankActRest = this.copyBankAct(newChanInfo, sourceBankActTempList);
        if (copyBankActRest.right.isDefined()) {
            return F.Either.Right(copyBankActRest.right.get());
        }
        List<BankActTemp> targetBankActTempList = copyBankActRest.left.get();

        CustomCombindTemp otherDefaultCustomCombindTemp = null;
        // A default custom product for the copy is fetched or created only when at least one
        // source rate has a positive combindId. Otherwise null is passed on to the rate import and
        // to the custom-type copy.
        if ((sourceChanRateInfoList.stream().filter(x -> (null != x.getCombindId() && x.getCombindId() > 0)).count()) > 0) {
            //获取默认自定义产品配置
            F.Either<CustomCombindTemp, Error> defaultCustomCombindTempRest = this.getOrCreateDefaultCustomCombindTemp(newChanInfo);
            if (defaultCustomCombindTempRest.right.isDefined()) {
                return F.Either.Right(defaultCustomCombindTempRest.right.get());
            }
            otherDefaultCustomCombindTemp = defaultCustomCombindTempRest.left.get();
        }

        // 导入服务商价格信息
        F.Either<List<ChanRateInfo>, Error> importChanRateRest = chanRateInfoService.importChanRateInfoToRelativeServiceProvider(newChanInfo, sourceChanRateInfoList, zxbankChannelType, otherDefaultCustomCombindTemp);
        if (importChanRateRest.right.isDefined()) {
            return F.Either.Right(importChanRateRest.right.get());
        }
        List<ChanRateInfo> targetChanRateList = importChanRateRest.left.get();

        //生成相关结算账户信息
        F.Either<List<BankAct>, Error> bankActRest = bankActService.initBankAct(targetBankActTempList);
        if (bankActRest.right.isDefined()) {
            return F.Either.Right(bankActRest.right.get());
        }
        List<BankAct> targetBankActList = bankActRest.left.get();

        F.Either<List<ChanRateInfo>, Error> chanRateInfoRest = chanRateInfoService.relateBankActToChanRateInfo(targetChanRateList, targetBankActList);
        if (chanRateInfoRest.right.isDefined()) {
            return F.Either.Right(chanRateInfoRest.right.get());
        }

        // Custom trade types are copied only after the imported rates exist, because
        // copyCustomCombindTempInfo looks up each target rate by bank and center.
        F.Either<Boolean, Error> copyCustomCombindTempRest = this.copyCustomCombindTempInfo(newChanInfo, sourceChanRateInfoList, targetChanRateList, otherDefaultCustomCombindTemp, sourceCustomTradetypeTempList);
        if (copyCustomCombindTempRest.right.isDefined()) {
            return F.Either.Right(copyCustomCombindTempRest.right.get());
        }

        // When the source has no WeChat config, the copy gets none. The call's result does not
        // affect the outcome.
        this.copyChanProWxConfig(sourceChanInfo,newChanInfo);

        return F.Either.Left(true);
    }

    /**
     * 复制微信公众号配置
     * @param sourceChanInfo
     */
    private F.Either<ChanProWxConfig,Error> copyChanProWxConfig(ChanInfo sourceChanInfo,ChanInfo otherChanInfo){
        // Returns a null value when the source has no config. Otherwise the copy's config, or a
        // new one, receives every source field except id and chanCode, and is then pointed at the
        // copy's chanCode. save() inserts a new bean and updates one loaded from the database.
        ChanProWxConfig sourceChanProWxConfig = Ebean.find(ChanProWxConfig.class).where().eq("chanCode",sourceChanInfo.getChanCode())
                .setMaxRows(1).findUnique();
        ChanProWxConfig otherChanProWxConfig = null;
        if(sourceChanProWxConfig != null){
            otherChanProWxConfig = Ebean.find(ChanProWxConfig.class).where().eq("chanCode",otherChanInfo.getChanCode())
                    .setMaxRows(1).findUnique();
            if(otherChanProWxConfig == null){
                otherChanProWxConfig = new ChanProWxConfig();
            }
            BeanUtils.copyProperties(sourceChanProWxConfig,otherChanProWxConfig,"id","chanCode");
            otherChanProWxConfig.setChanCode(otherChanInfo.getChanCode());
            otherChanProWxConfig.save();
        }
        return F.Either.Left(otherChanProWxConfig);
    }

    /**
     * @description: 复制服务商基础信息到关联银行
     * @return:
     */
    private F.Either<ChanInfo, Error> copyServiceProviderBasInfo(ChanInfo sourceChanInfo, EntityInfo sourceEntityInfo, BankOrg bankOrg, String parentChanCode, ServiceProviderForm serviceProviderForm) {
        // A new form is filled from the source rows: EntityInfo fields first, then the provider's
        // editable fields, so where both define a property the ChanInfo value is used. The
        // caller's form supplies only the operator names.
        ServiceProviderForm form = new ServiceProviderForm();
        BeanUtils.copyProperties(sourceEntityInfo, form, new String[]{"id", "orgNo", "updateVersion"});
        BeanUtils.copyProperties(sourceChanInfo, form, this.getChanInfoIgnorePropertises());

        form.setParentChanCode(parentChanCode);
        form.setBankCode(bankOrg.getOrgNo());
        //生成唯一机构号
        String chanCode = BaseOperation.incrMerchantNo();
        // A duplicate-code error from addEntityInfo is reported as SERVICE_PROVIDER_AUDIT_EXIT
        // rather than passed through.
        F.Either<EntityInfo, Error> entityInfo = this.addEntityInfo(form, chanCode);
        if (entityInfo.right.isDefined()) {
            logger.error("服务商保存异常ServiceProviderService已存在相同的机构编号|orgNo:{}", chanCode);
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_AUDIT_EXIT);
        }

        F.Either<ChanInfo, Error> addChanInfo = this.addChanInfo(form, entityInfo.left.get(), bankOrg);
        if (addChanInfo.right.isDefined()) {
            logger.error("ServiceProviderService复制服务商基础信息失败," + addChanInfo.right.get().message);
            return F.Either.Right(addChanInfo.right.get());
        }

        // addChanInfo saved the row as pending. These lines mark it approved immediately, set
        // sendEmail to ENABLED and record parentSettleChanCode, the link that getOtherChanInfo and
        // getParentSettleChanInfo follow.
        ChanInfo newChanInfo = addChanInfo.left.get();
        newChanInfo.setSendEmail(Enums.State.ENABLED.val());
        newChanInfo.setParentSettleChanCode(sourceChanInfo.getChanCode());

        newChanInfo.setExamState(Enums.ChanExamState.AUDIT_SUCCESS.val());
        newChanInfo.setActiveState(Enums.ChanExamState.AUDIT_SUCCESS.val());

        if (StringUtils.isNotEmpty(serviceProviderForm.getCurrentRealname())) {
            newChanInfo.setCreator(serviceProviderForm.getCurrentRealname());
            newChanInfo.setOperationEmp(serviceProviderForm.getCurrentRealname());
        } else {
            newChanInfo.setCreator(serviceProviderForm.getCurrentUsername());
            newChanInfo.setOperationEmp(serviceProviderForm.getCurrentUsername());
        }
        Date currentDate = new Date();
        newChanInfo.setRegisterTime(currentDate);
        newChanInfo.setExamTime(currentDate);
        newChanInfo.setExamIllu("默认审核通过");
        newChanInfo.setStateIllu("默认审核通过");
        newChanInfo.setExamStyle(Enums.ChanProExamStyle.MANEXAM.val());

        newChanInfo.update();

        return F.Either.Left(newChanInfo);
    }

    /**
     * 复制结算账户临时表
     *
     * @param otherChanInfo
     * @param sourceBankActTempList
     * @return
     */
    private F.Either<List<BankActTemp>, Error> copyBankAct(ChanInfo otherChanInfo, List<BankActTemp> sourceBankActTempList) {
        // Each source account is duplicated with a fresh key, no bankActId and the copy's orgId.
        // Saves happen one by one, so on an exception the rows already saved stay in place here,
        // and only the error is returned.
        List<BankActTemp> bankActTempList = new ArrayList<>();
        try {
            for (BankActTemp sourceBankActTemp : sourceBankActTempList) {
                BankActTemp bankActTemp = new BankActTemp();
                BeanUtils.copyProperties(sourceBankActTemp, bankActTemp, new String[]{"acntId", "orgId", "bankActId", "updateVersion"});
                bankActTemp.setOrgId(otherChanInfo.getOrgId());
                bankActTemp.save();
                bankActTempList.add(bankActTemp);
            }
        } catch (Exception e) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_EXAMINE_COPY_SERVICEPROVIDER_ERROR.message, e);
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_EXAMINE_COPY_SERVICEPROVIDER_ERROR);
        }
        return F.Either.Left(bankActTempList);
    }

    /**
     * @description: 复制自定义产品配置
     * @return:
     */
    private F.Either<Boolean, Error> copyCustomCombindTempInfo(ChanInfo otherChanInfo, List<ChanRateInfo> sourceChanRateInfoList, List<ChanRateInfo> targetChanRateList, CustomCombindTemp otherDefaultCustomCombindTemp, List<CustomTradetypeTemp> sourceCustomTradetypeTempList) {
        try {
            // Only enabled source rates whose otherCenterBank equals the copy's bank take part;
            // the others are skipped. A null or empty source list returns success without doing
            // anything.
            if (CollectionUtils.isNotEmpty(sourceChanRateInfoList)) {
                for (ChanRateInfo sourceChanRateInfo : sourceChanRateInfoList) {
                    if (StringUtils.isNotBlank(sourceChanRateInfo.getOtherCenterBank())
                            && sourceChanRateInfo.getOtherCenterBank().equals(otherChanInfo.getBankCode())
                            && Enums.State.ENABLED.val() == sourceChanRateInfo.getState()) {

                        // The target rate is the imported row whose bankNo is that bank and whose
                        // centerId equals the source's otherCenterId. A missing match aborts the
                        // whole copy with OTHER_DEFR_CENTER_ISNULL.
                        ChanRateInfo otherChanRateInfo = targetChanRateList.stream().filter(x ->
                                x.getBankNo().equals(sourceChanRateInfo.getOtherCenterBank())
                                        && x.getCenterId().equals(sourceChanRateInfo.getOtherCenterId())
                        ).findFirst().orElse(null);
                        if (otherChanRateInfo == null) {
                            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_OTHER_DEFR_CENTER_ISNULL.message + " chanCode:" + sourceChanRateInfo.getChanNo() + " transId:" + sourceChanRateInfo.getTransId());
                            return F.Either.Right(FailCoding.SERVICE_PROVIDER_OTHER_DEFR_CENTER_ISNULL);
                        }

                        // The source custom trade type is first looked for with the same transId
                        // and the same categoryType. Failing that, a generic entry for the transId
                        // with categoryType null or 0 is used. If neither exists, null is passed
                        // on to copyCustomTradetype.
                        CustomTradetypeTemp sourceCustomTradetypeTemp = sourceCustomTradetypeTempList.stream().filter(x ->
                                x.getTransId().equals(sourceChanRateInfo.getTransId())
                                        && x.getCategoryType() != null && x.getCategoryType().equals(sourceChanRateInfo.getCategoryType())
                        ).findFirst().orElse(null);
                        if (sourceCustomTradetypeTemp == null) {
                            sourceCustomTradetypeTemp = sourceCustomTradetypeTempList.stream().filter(x ->
                                    x.getTransId().equals(sourceChanRateInfo.getTransId())
                                            && (x.getCategoryType() == null || x.getCategoryType() == 0)
                            ).findFirst().orElse(null);
                        }

                        // Rates are handled one at a time, and the first error stops the loop;
                        // copies already made for earlier rates are not undone here.
                        F.Either<Boolean, Error> rest = chanRateInfoService.copyCustomTradetype(sourceChanRateInfo, otherChanRateInfo, otherDefaultCustomCombindTemp, sourceCustomTradetypeTemp);
                        if (rest.right.isDefined()) {
                            return F.Either.Right(rest.right.get());
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_EXAMINE_COPY_SERVICEPROVIDER_ERROR.message, e);
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_EXAMINE_COPY_SERVICEPROVIDER_ERROR);
        }
        return F.Either.Left(true);
    }

    /**
     * @description: 获取或创建默认自定义产品
     * @return:
     */
    public F.Either<CustomCombindTemp, Error> getOrCreateDefaultCustomCombindTemp(ChanInfo otherChanInfo) {
        // The default product for a user code and bank is the row whose combNo ends in "_DEF".
        // That suffix is what the creation branch below appends.
        CustomCombindTemp defaultCustomCombindTemp = Ebean.find(CustomCombindTemp.class).where()
                .eq("userNo", otherChanInfo.getChanCode())
                .eq("bankNo", otherChanInfo.getBankCode())
                .like("combNo", "%_DEF")
                .findUnique();
        try {
            if (defaultCustomCombindTemp == null) {
                // 新增默认自定义产品
                defaultCustomCombindTemp = new CustomCombindTemp();
                defaultCustomCombindTemp.setBankNo(otherChanInfo.getBankCode());
                defaultCustomCombindTemp.setUserName(otherChanInfo.getName());
                defaultCustomCombindTemp.setUserNo(otherChanInfo.getChanCode());
                defaultCustomCombindTemp.setUserType(Enums.ProductUserType.SERVICEPROVIDER.val());
                defaultCustomCombindTemp.setCreateTime(new Date());
                defaultCustomCombindTemp.setState(Enums.ProductOpenState.ISOPEN.val());
                defaultCustomCombindTemp.setCombName("示例公司默认产品");
                defaultCustomCombindTemp.setProductType(0);
                defaultCustomCombindTemp.setApplyType("0,1,2");
                // The row is saved before it has a combNo, because creatCombNo needs the generated
                // id. The "_DEF" suffix is then appended and written with a second update. Any
                // exception is logged without its stack trace and returned as
                // CREATE_DEFAULT_PRODUCT_ERROR.
                defaultCustomCombindTemp.save();

                String combNo = productManageService.creatCombNo(otherChanInfo.getBankCode(), defaultCustomCombindTemp.getId());
                defaultCustomCombindTemp.setCombNo(combNo + "_DEF");
                defaultCustomCombindTemp.update();
            }
        } catch (Exception e) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_CREATE_DEFAULT_PRODUCT_ERROR.message);
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_CREATE_DEFAULT_PRODUCT_ERROR);
        }

        return F.Either.Left(defaultCustomCombindTemp);
    }

    /**
     * @description: 获取关联银行的结算服务商
     * @return:
     */
    public F.Either<ChanInfo, Error> getOtherChanInfo(ChanRateInfo sourceChanRateInfo) {
        // 原本银行签约结算服务商
        ChanInfo otherChanInfo = Ebean.find(ChanInfo.class).where()
                .eq("bankCode", sourceChanRateInfo.getOtherCenterBank())
                .eq("parentSettleChanCode", sourceChanRateInfo.getChanNo())
                .findUnique();
        // The copy under the other bank is found by that bank and by parentSettleChanCode equal to
        // the source rate's chanNo, the link set in copyServiceProviderBasInfo.
        if (null == otherChanInfo) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_OTHER_CHANINFO_ISNULL.message);
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_OTHER_CHANINFO_ISNULL);
        }
        return F.Either.Left(otherChanInfo);
    }

    /**
     * 获取关联银行服务商的价格信息
     *
     * @return
     */
    public F.Either<ChanRateInfo, Error> getOtherChanRateInfo(ChanRateInfo sourceChanRateInfo, ChanInfo otherChanInfo) {
        // 获取另外一家绑定服务商产品
        F.Either<TransType, Error> otherTransTypeRest = this.getOtherTransType(sourceChanRateInfo);
        // The other bank's TransType is resolved first through getOtherTransType. It then selects
        // the copy's rate row by the copy's org and bank plus that TransType's transId and
        // centerId.
        if (otherTransTypeRest.right.isDefined()) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_OTHER_DEFR_CENTER_TRANSTYPE_ISNULL.message + " chanCode:" + sourceChanRateInfo.getChanNo() + " transId:" + sourceChanRateInfo.getTransId());
            return F.Either.Right(otherTransTypeRest.right.get());
        }
        TransType otherTransType = otherTransTypeRest.left.get();

        ChanRateInfo otherChanRateInfo = Ebean.find(ChanRateInfo.class).where()
                .eq("orgId", otherChanInfo.getOrgId())
                .eq("bankNo", otherChanInfo.getBankCode())
                .eq("transId", otherTransType.getTransId())
                .eq("centerId", otherTransType.getCenterId())
                .findUnique();
        if (null == otherChanRateInfo) {
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_OTHER_CHANRATEINFO_ISNULL);
        }
        return F.Either.Left(otherChanRateInfo);
    }

    /**
     * 获取自定义产品
     *
     * @param sourceChanRateInfo
     * @return
     */
    public F.Either<CustomTradetypeTemp, Error> getOtherCustomTradeType(ChanRateInfo sourceChanRateInfo, CustomCombindTemp otherDefaultCustomCombindTemp, TransType otherTransType) {
        // Uses the same two-step rule as copyCustomCombindTempInfo, but in the database. The first
        // query wants the exact category under the default product for the other trans id; the
        // second accepts a generic entry with categoryType null or 0. The error names the trans
        // type inside 【】.
        CustomTradetypeTemp customTradetypeTemp = Ebean.find(CustomTradetypeTemp.class)
                .where()
                .eq("combId", otherDefaultCustomCombindTemp.getId())
                .eq("transId", otherTransType.getTransId())
                .eq("categoryType", sourceChanRateInfo.getCategoryType())
                .setMaxRows(1).findUnique();
        if (null == customTradetypeTemp) {
            customTradetypeTemp = Ebean.find(CustomTradetypeTemp.class)
                    .where()
                    .eq("combId", otherDefaultCustomCombindTemp.getId())
                    .eq("transId", otherTransType.getTransId())
                    .or(Expr.isNull("categoryType"), Expr.eq("categoryType", 0))
                    .setMaxRows(1).findUnique();
        }

        if (null == customTradetypeTemp) {
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_OTHER_CUSTOMTRADETYPETEMP_ISNULL.after("【" + otherTransType.getTransType() + "】"));
        }
        return F.Either.Left(customTradetypeTemp);
    }

    /**
     * @description: 获取原定绑定的银行机构
     * @return:
     */
    public F.Either<BankOrg, Error> getOtherBankOrg(ChanInfo chanInfo) {
        // The provider's lowest-id rate row for its own bank is taken as the representative row.
        // The other bank is then read from it by the ChanRateInfo overload.
        ChanRateInfo sourceChanRateInfo = Ebean.find(ChanRateInfo.class).where()
                .eq("orgId", chanInfo.getOrgId())
                .eq("bankNo", chanInfo.getBankCode())
                .orderBy("id")
                .setMaxRows(1)
                .findUnique();
        if (null == sourceChanRateInfo) {
            logger.error("ProductOpenService" + FailCoding.PRODUCT_NOT_CHANRATEINFO_ERROR.message);
            return F.Either.Right(FailCoding.PRODUCT_NOT_CHANRATEINFO_ERROR);
        }

        return this.getOtherBankOrg(sourceChanRateInfo);
    }

    /**
     * @description: 获取原定绑定的银行机构
     * @return:
     */
    public F.Either<BankOrg, Error> getOtherBankOrg(ChanRateInfo chanRateInfo) {
        String otherCenterBank = chanRateInfo.getOtherCenterBank();

        // A blank code and an unknown bank produce the same error, with the rate's trans type
        // appended to show which product lacks a second bank.
        if (StringUtils.isBlank(otherCenterBank)) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_EXAMINE_OTHER_BANK_NOT_EXIST.message + " otherCenterBank:" + otherCenterBank + ", transId" + chanRateInfo.getTransId());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_EXAMINE_OTHER_BANK_NOT_EXIST.after("【" + chanRateInfo.getTransType() + "】"));
        }

        BankOrg otherBankOrg = Ebean.find(BankOrg.class).where().eq("orgNo", otherCenterBank).findUnique();
        if (null == otherBankOrg) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_EXAMINE_OTHER_BANK_NOT_EXIST.message + " otherCenterBank:" + otherCenterBank + ", transId" + chanRateInfo.getTransId());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_EXAMINE_OTHER_BANK_NOT_EXIST.after("【" + chanRateInfo.getTransType() + "】"));
        }
        return F.Either.Left(otherBankOrg);
    }

    /**
     * @description: 获取代付中心
     * @return:
     */
    public F.Either<DefrCenter, Error> getOtherDefrCenter(ChanRateInfo chanRateInfo) {
        Integer centerId = chanRateInfo.getCenterId();
        // A centerId of null or 0 is treated as "no payment center configured".
        if (centerId == null || 0 == centerId) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_CHAN_RATE_DERF_CENTER_ISNULL.message + ",transId" + chanRateInfo.getTransId());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_CHAN_RATE_DERF_CENTER_ISNULL.after("【" + chanRateInfo.getTransType() + "】"));
        }

        //获取原定的代付中心
        DefrCenter defrCenter = Ebean.find(DefrCenter.class, centerId);

        //另外一家银行的代付中心id
        Integer otherCenterId = defrCenter.getOtherCenterId();
        // The partner center comes from otherCenterId on the rate's own DefrCenter row. A null
        // link and a missing partner row both produce OTHER_DEFR_CENTER_ISNULL.
        if (null == otherCenterId) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_EXAMINE_OTHER_DEFR_CENTER_ISNULL.message + ",transId" + chanRateInfo.getTransId());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_EXAMINE_OTHER_DEFR_CENTER_ISNULL.after("【" + chanRateInfo.getTransType() + "】"));
        }

        //依据id获取另外一家银行的代付中心
        DefrCenter otherDefrCenter = Ebean.find(DefrCenter.class, otherCenterId);
        if (null == otherDefrCenter) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_EXAMINE_OTHER_DEFR_CENTER_ISNULL.message + ",transId" + chanRateInfo.getTransId());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_EXAMINE_OTHER_DEFR_CENTER_ISNULL.after("【" + chanRateInfo.getTransType() + "】"));
        }
        return F.Either.Left(otherDefrCenter);
    }

    /**
     * @description: 获取另外一家银行的交易类型
     * @return:
     */
    public F.Either<TransType, Error> getOtherTransType(ChanRateInfo chanRateInfo) {
        // Here otherCenterId is read from the rate row itself and used as the TransType primary
        // key. A null or 0 value counts as missing.
        if (null == chanRateInfo.getOtherCenterId() || chanRateInfo.getOtherCenterId() == 0) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_EXAMINE_OTHER_DEFR_CENTER_ISNULL.message + ",chanCode:" + chanRateInfo.getChanNo() + ",transId:" + chanRateInfo.getTransId());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_EXAMINE_OTHER_DEFR_CENTER_ISNULL.after("【" + chanRateInfo.getTransType() + "】"));
        }

        TransType otherTransType = Ebean.find(TransType.class, chanRateInfo.getOtherCenterId());

        if (otherTransType == null) {

            return F.Either.Right(FailCoding.SERVICE_PROVIDER_OTHER_DEFR_CENTER_TRANSTYPE_ISNULL);
        }

        return F.Either.Left(otherTransType);
    }

    /**
     * @description: 重置主体账户密码并重新发送审核通知
     * @return:
     */
    public F.Either<Boolean, Error> sendMsgAndEmailAgain(ServiceProviderForm form) {

        ChanInfo chanInfo = Ebean.find(ChanInfo.class, form.getId());
        if (null == chanInfo) {
            logger.error("ServiceProviderService发送邮件短信失败，" + FailCoding.SERVICE_PROVIDER_NOT_EXIST + " id:" + form.getId());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_NOT_EXIST);
        }
        EntityInfo entityInfo = Ebean.find(EntityInfo.class, chanInfo.getOrgId());
        if (null == entityInfo) {
            logger.error("ServiceProviderService发送邮件短信失败，" + FailCoding.SERVICE_PROVIDER_ORG_NOT_EXIST + " orgId:" + form.getOrgId());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_ORG_NOT_EXIST);
        }

        // The username is rebuilt with the same orgNo@orgNo pattern that addSubjectUser uses.
        // Without that user, nothing is reset.
        String userName = entityInfo.getOrgNo() + "@" + entityInfo.getOrgNo();
        //检查此服务商对应的主体账户表中是否存在该记录
        SystemUserInfo subjectUser = Ebean.find(SystemUserInfo.class).where().eq("userName", userName).findUnique();
        if (null == subjectUser) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_SENDMSG_USER_NOT_EXIST + " userName:" + userName);
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_SENDMSG_USER_NOT_EXIST);
        }

        // Only a provider whose examState equals 1 is accepted; any other state returns
        // EXAMINESTATE_ERROR without touching the user.
        if (null != chanInfo.getExamState() && 1 == chanInfo.getExamState()) {
            //这里需要重置密码
            try {
                // The new MD5 hash is saved before the notification is sent and is not reverted
                // when sending returns an error or throws.
                String password = this.getPassword();
                subjectUser.setUserPwd(MD5.sign(password));
                subjectUser.update();

                F.Either<Boolean, Error> msgRest;

                // The synchronous variant is used so that the send result can be returned to the
                // caller.
                msgRest = sendMsgAndEmailService.sendExaminePro(chanInfo, password, subjectUser);

                if (msgRest.right.isDefined()) {
                    logger.error("ServiceProviderService" + msgRest.right.get().message);
                    return F.Either.Right(msgRest.right.get());
                }

            } catch (Exception e) {
                logger.error("ServicePorvoderService" + FailCoding.SEND_EMAIL_FAIL_AND_MSG_FAIL.message, e);
                return F.Either.Right(FailCoding.SEND_EMAIL_FAIL_AND_MSG_FAIL);
            }
        } else {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_EXAMINESTATE_ERROR + " userName:" + userName);
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_EXAMINESTATE_ERROR);
        }
        return F.Either.Left(true);
    }

    private List<Map<String, Object>> generateServiceProviderList(List<ChanInfo> innerData) {

        List<Map<String, Object>> result = new ArrayList<>();
        // CategoryMap maps each provider's orgNo, which equals its chanCode, to the parent of its
        // category. It is built with two IN queries for the whole page rather than one query per
        // row. On an empty page it stays empty.
        Map<String, String> CategoryMap = new HashedMap();
        if (innerData != null && innerData.size() > 0) {
            Set<String> codes = innerData.stream().map(ChanInfo::getChanCode).collect(Collectors.toSet());
            List<EntityInfo> entityInfos = Ebean.find(EntityInfo.class).select("categoryType").where().in("orgNo", codes).findList();
            Set<String> categoryTypes = entityInfos.stream().map(EntityInfo::getCategoryType).collect(Collectors.toSet());
            List<DealerCategory> CategoryList = Ebean.find(DealerCategory.class).select("categoryNo,parent").where().in("categoryNo", categoryTypes).findList();
            for (EntityInfo entityInfo : entityInfos) {
                if (StringUtils.isNotBlank(entityInfo.getCategoryType())) {

                    CategoryList.stream().filter(c -> entityInfo.getCategoryType().equals(c.getCategoryNo()))
                            .forEach(category -> CategoryMap.put(entityInfo.getOrgNo(), category.getParent()));
                }
            }
        }

        // The remaining lookups run per row: parent name, bank name, dealer count and rate count.
        // A page of n rows therefore issues up to 4n further queries.
        for (ChanInfo chan : innerData) {
            Map<String, Object> map = new HashedMap();
            map.put("id", chan.getId());
            map.put("orgId", chan.getOrgId());
            map.put("name", chan.getName());
            map.put("chanCode", chan.getChanCode());

            // 父级服务商信息
            if (StringUtils.isNotBlank(chan.getParentChanCode()) && !"0".equals(chan.getParentChanCode())) {
                ChanInfo parent = Ebean.find(ChanInfo.class).
                        select("name").
                        where().eq("chanCode", chan.getParentChanCode()).findUnique();
                if (null != parent) {
                    // parentChanCode and parentChanName are set only when the parent row exists. A
                    // set parent code with no matching row leaves both keys out.
                    map.put("parentChanCode", chan.getParentChanCode());
                    map.put("parentChanName", parent.getName());
                }
            } else {
                map.put("parentChanCode", "");
            }

            map.put("bankCode", chan.getBankCode());
            // 银行机构
            BankOrg bankOrg = Ebean.find(BankOrg.class).select("name").where().eq("orgNo", chan.getBankCode()).findUnique();
            if (null != bankOrg) {
                map.put("bankName", bankOrg.getName());
            }
            map.put("examState", chan.getExamState());

            // A merchant counts when this provider is either its chanNo or its chanProNo.
            int dealerInfoCount = Ebean.find(DealerInfo.class).where()    //获取商户数量通过服务商号查询
                    .or(Expr.eq("chanNo", chan.getChanCode()), Expr.eq("chanProNo", chan.getChanCode()))
                    .findCount();
            map.put("dealerInfoCount", dealerInfoCount);
            //服务商价格是否配置：已配置大于0 ，未配置：等于0
            int chanRateInfoCount = Ebean.find(ChanRateInfo.class).where()
                    .eq("chanNo", chan.getChanCode())
                    .findCount();
            // The flag is true when at least one rate row has this provider as chanNo.
            if (chanRateInfoCount > 0) {
                map.put("isConfigChanRate", true);
            } else {
                map.put("isConfigChanRate", false);
            }

            if (CategoryMap.containsKey(chan.getChanCode())) {
                // The group is the first character of the parent category code; for example,
                // parent "A12" gives "A". A null parent gives "".
                String categoryTypeGroup = Optional.ofNullable(CategoryMap.get(chan.getChanCode())).map(x -> x.substring(0, 1)).orElse("");
                map.put("categoryTypeGroup", categoryTypeGroup);
            } else {
                map.put("categoryTypeGroup", "");
            }

            if (map.containsKey("signkey")) {
                map.remove("signkey");
            }
            result.add(map);
        }
        return result;
    }

    private Query<ChanInfo> excuteExp(ServiceProviderForm form) {
        // Only non-removed rows with chanType "1" are listed; the other filters are added only
        // when the form field is non-blank or non-null.
        ExpressionList<ChanInfo> expr = Ebean.find(ChanInfo.class).where().eq("isRemove", 0)
                .eq("chanType", "1");

        String bankCode = form.getBankCode();
        if (StringUtils.isNotBlank(bankCode)) {
            expr.eq("bankCode", bankCode);
        }

        String name = form.getName();
        if (StringUtils.isNotBlank(name)) {
            // Name filter is a contains match; the other text filters are exact.
            expr.like("name", "%" + name + "%");
        }
        String chanCode = form.getChanCode();
        if (StringUtils.isNotBlank(chanCode)) {
            expr.eq("chanCode", chanCode);
        }
        String parentChanCode = form.getParentChanCode();
        if (StringUtils.isNotBlank(parentChanCode)) {
            expr.eq("parentChanCode", parentChanCode);
        }
        Integer activeState = form.getActiveState();
        if (null != activeState) {
            expr.eq("activeState", activeState);
        }
        Integer examState = form.getExamState();
        if (null != examState) {
            expr.eq("examState", examState);
        }
        // Sorted by examState ascending, then newest id first within each state.
        expr.orderBy("examState, id desc");
        return expr.query();
    }

    /**
     * 服务商对应机构表添加
     *
     * @param form
     * @return
     */
    private F.Either<EntityInfo, Error> addEntityInfo(ServiceProviderForm form, String chanCode) {
        EntityInfo entityInfo = new EntityInfo();
        // Everything is copied from the form except isRemove. orgNo, orgName, addrCode, isRemove,
        // orgType and appCode are then forced, the last one read from the http.provider.appid
        // setting.
        BeanUtils.copyProperties(form, entityInfo, new String[]{"isRemove"});
        entityInfo.setOrgNo(chanCode);
        entityInfo.setOrgName(form.getName());
        entityInfo.setAddrCode("755");
        entityInfo.setIsRemove(0);
        entityInfo.setOrgType("5");//5：服务商
        entityInfo.setAppCode(ConfigManager.getStr("http.provider.appid"));

        //检查组织机构表中是否有相同唯一机构号错误
        if (Ebean.find(EntityInfo.class).where().eq("orgNo", chanCode).findCount() > 0) {
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_ORGNO_EXIT);
        }

        // The duplicate-code check runs before the save, so a reused code returns ORGNO_EXIT and
        // nothing is written.
        entityInfo.save();

        return F.Either.Left(entityInfo);
    }

    /**
     * 服务商对应机构表更新
     *
     * @param form
     * @return
     */
    private F.Either<EntityInfo, Error> updateEntityInfo(EntityInfo entityInfo, ServiceProviderForm form) {
        // Overwrites the loaded row in place with the form's values, except for the listed fixed
        // fields. It never returns an error itself.
        BeanUtils.copyProperties(form, entityInfo, new String[]{"id", "orgNo", "addrCode", "isRemove", "orgType", "appCode"});
        entityInfo.setOrgName(form.getName());
        entityInfo.update();
        return F.Either.Left(entityInfo);
    }

    /**
     * 服务商表添加
     *
     * @param form
     * @param entityInfo
     * @return
     */
    private F.Either<ChanInfo, Error> addChanInfo(ServiceProviderForm form, EntityInfo entityInfo, BankOrg bankOrg) {

        //生成签名校验key
        String signKey = MD5.sign(UUID.randomUUID().toString());

        String agentno = null;
        int treeLevel = 0;
        // A child provider's parent must be a chanType "0" row of the same bank. The sequence
        // number is the count of rows whose agentno starts with the parent's agentno, excluding
        // the parent itself, plus one; for example, four existing descendants give 5. A top-level
        // provider instead uses the count of every ChanInfo of the bank plus one, appended to the
        // bank's agentNo.
        if (StringUtils.isNotBlank(form.getParentChanCode())) {
            ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", form.getParentChanCode()).eq("bankCode", form.getBankCode()).eq("chanType", "0").findUnique();
            if (null == chanInfo) {
                return F.Either.Right(FailCoding.SERVICE_PROVIDER_PARENT_NOT_EXIT);
            }
            agentno = chanInfo.getAgentno();
            List<ChanInfo> list = Ebean.find(ChanInfo.class).where().startsWith("agentno", agentno).ne("agentno", agentno).findList();
            agentno = this.getChannalAgentNo(chanInfo.getAgentno(), list.size() + 1);
        } else {
            List<ChanInfo> chanInfoList = Ebean.find(ChanInfo.class).where().eq("bankCode", form.getBankCode()).findList();
            agentno = this.getChannalAgentNo(bankOrg.getAgentNo(), chanInfoList.size() + 1);
        }
        // The level is derived from length in three-character steps; a 9-character agentno gives
        // 9/3-1 = 2. An empty agentno gives level 1.
        if (agentno.length() > 0) {
            treeLevel = agentno.length() / 3 - 1;
        } else {
            treeLevel = 1;
        }
        ChanInfo chanInfo = new ChanInfo();
        // All form properties are copied first; the lines below then override the fields the
        // system owns.
        BeanUtils.copyProperties(form, chanInfo);
        chanInfo.setOrgId(entityInfo.getId());
        chanInfo.setAgentno(agentno);
        chanInfo.setTreelevel(treeLevel);
        chanInfo.setChanType("1");
        // "0" marks a top-level provider, the value the duplicate-name checks and the list and
        // detail views rely on.
        chanInfo.setParentChanCode(StringUtils.isEmpty(form.getParentChanCode()) ? "0" : form.getParentChanCode());
        chanInfo.setChanCode(entityInfo.getOrgNo());
        // New providers start pending with exam and active state 0 and sendEmail 0. That 0 is what
        // lets the first approval create the subject user.
        chanInfo.setExamState(0);
        chanInfo.setActiveState(0);
        chanInfo.setSendEmail(0);

        if (StringUtils.isNotEmpty(form.getCurrentRealname())) {
            chanInfo.setCreator(form.getCurrentRealname());
        } else {
            chanInfo.setCreator(form.getCurrentUsername());
        }

        chanInfo.setRegisterTime(new Date());
        chanInfo.setIsRemove(0);
        // The signature key is the MD5 signature of a random UUID, generated once per provider.
        chanInfo.setSignkey(signKey);
        chanInfo.setExamStyle(null == form.getExamStyle() ? 0 : form.getExamStyle());
        chanInfo.setUsePolling(0);
        chanInfo.save();

        return F.Either.Left(chanInfo);
    }

    /**
     * 更新服务商
     *
     * @param form
     * @param chanInfo
     * @return
     */
    private F.Either<ChanInfo, Error> updateChanInfo(ServiceProviderForm form, ChanInfo chanInfo) {
        // Bank code and settlement style cannot change through an edit. A different value in the
        // form rejects the whole update.
        if (!form.getBankCode().equals(chanInfo.getBankCode())) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_PARENTCHACODE_NOT_UPDATE);
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_PARENTCHACODE_NOT_UPDATE);
        }
        if (!form.getSettleStyle().equals(chanInfo.getSettleStyle())) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_SETTLESTYLE_NOT_UPDATE);
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_SETTLESTYLE_NOT_UPDATE);
        }

        BeanUtils.copyProperties(form, chanInfo, this.getChanInfoIgnorePropertises());
        chanInfo.setModifyTime(new Date());
        chanInfo.setModifyBy(form.getCurrentUsername());
        chanInfo.update();
        return F.Either.Left(chanInfo);
    }

    private String[] getChanInfoIgnorePropertises() {
        // Lists the fields the system owns, excluded from copying and comparison by
        // updateChanInfo, isChangeChanInfo and the bank-copy code. A new array is returned on each
        // call.
        String[] ignorePropertises = {"id", "orgId", "chanCode", "bankCode", "agentno", "treelevel",
                "examState", "examTime", "examIllu", "chanType", "activeState", "registerTime",
                "creator", "stateIllu", "subnodeNum", "chanFlag", "isRemove", "parentChanCode",
                "pCldKey", "operationEmp", "agentGroup", "signkey", "updateVersion", "modifyBy", "modifyTime", "sendEmail"
                , "parentSettleChanCode", "isDefault", "examStyle", "usePolling", "applyModel"};

        return ignorePropertises;
    }

    /**
     * 同级依次相连的签约代理商AgentNo生成 三位数字
     *
     * @param pagentNo
     * @return
     */
    private String getChannalAgentNo(String pagentNo, int treeLeve) {
        // Appends the code that GeneralAgentNoUtils returns for the sequence number, with 3 as the
        // width argument, to the parent's agentno.
        String numCode = GeneralAgentNoUtils.generaAgentNoForStr(treeLeve, 3);
        return pagentNo + numCode;
    }

    public F.Either<ChanInfo, Error> getParentSettleChanInfo(ChanInfo sourceChanInfo) {

        // Takes the lowest-id rate row of the provider's org without filtering by bank, unlike
        // getOtherBankOrg(ChanInfo), which also filters by bank.
        ChanRateInfo chanRateInfo = Ebean.find(ChanRateInfo.class).where().eq("orgId", sourceChanInfo.getOrgId())
                .orderBy("id").setMaxRows(1).findUnique();
        if (chanRateInfo == null) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_EXAMINE_CHANRATEINFO_ISNULL + " chanCode:" + sourceChanInfo.getChanCode());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_EXAMINE_CHANRATEINFO_ISNULL);
        }

        //获取关联银行机构
        F.Either<BankOrg, Error> otherBankOrgRest = this.getOtherBankOrg(chanRateInfo);
        if (otherBankOrgRest.right.isDefined()) {
            return F.Either.Right(otherBankOrgRest.right.get());
        }

        // The settlement copy is found by the other bank and by parentSettleChanCode equal to the
        // source chanCode.
        ChanInfo chanInfo = Ebean.find(ChanInfo.class).where()
                .eq("bankCode", otherBankOrgRest.left.get().getOrgNo())
                .eq("parentSettleChanCode", sourceChanInfo.getChanCode()).findUnique();
        if (chanInfo != null) {
            return F.Either.Left(chanInfo);
        }

        logger.error("ServiceProviderService" + FailCoding.CHAN_RATE_PARENT_SETTLE_CHAN_ISNULL.message);
        return F.Either.Right(FailCoding.CHAN_RATE_PARENT_SETTLE_CHAN_ISNULL);
    }

    /**
     * 审核通过时为该服务商创建主体账户
     *
     * @param entityInfo
     * @param password
     */
    private F.Either<SystemUserInfo, Error> addSubjectUser(ChanInfo chanInfo, EntityInfo entityInfo, String password) {
        //准备购建用户参数
        Integer roleType = Enums.RoleType.PROVIDER.val();
        String organNo = entityInfo.getOrgNo();
        // An orgNo containing "@" is rejected, so the derived username orgNo@orgNo contains
        // exactly one "@".
        if (organNo.contains("@")) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_USER_NAME_INVALID.message);
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_USER_NAME_INVALID);
        }
        String userName = organNo + "@" + organNo;
        SystemUserInfo subjectUser = Ebean.find(SystemUserInfo.class).where()
                .eq("userName", userName).findUnique();
        // An existing user with that name returns USER_NAME_EXIST, which makes
        // examineServiceProvider roll back the whole audit.
        if (null != subjectUser) {
            logger.error("ServiceProviderService" + FailCoding.SERVICE_PROVIDER_USER_NAME_EXIST.message);
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_USER_NAME_EXIST);
        }

        SystemUserInfo user = null;
        try {
            user = new SystemUserInfo();
            user.setUserName(userName);
            // Only the MD5 signature of the password is stored.
            user.setUserPwd(MD5.sign(password));
            user.setAppId(entityInfo.getAppCode());
            user.setOrgNo(entityInfo.getOrgNo());
            user.setPhone(entityInfo.getPhone());
            user.setIsEnabled(1);
            user.setIsOrgAdmin(1);
            user.setIsRemove(0);
            user.setRealName(chanInfo.getName());
            user.setRoleType(roleType);
            user.setCreatedTime(new Date());
            user.save();

            // The role link reuses the roleType value as roleId and is written only once the save
            // has produced a user id.
            if (user.getId() != null) {
                SystemUserRoleRef systemUserRoleRef = new SystemUserRoleRef();
                systemUserRoleRef.setRoleId(roleType);
                systemUserRoleRef.setAppId(entityInfo.getAppCode());
                systemUserRoleRef.setSubUserId(user.getId());
                systemUserRoleRef.save();
            }

        } catch (Exception e) {
            logger.error("ServiceProciderService" + FailCoding.SERVICE_PROVIDER_CREATEUSER_ERROR.message, e);
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_CREATEUSER_ERROR);
        }
        return F.Either.Left(user);
    }

    /**
     * 生成6位数初始密码
     */
    private String getPassword() {
        // Six independent digits from 0 to 9 give 10^6 possible passwords. Leading zeros are kept
        // because the digits are concatenated as text, for example "047281".
        SecureRandom rand = new SecureRandom();
        String password = "";
        for (int i = 0; i < 6; i++) {
            int randNum = rand.nextInt(10);
            password += randNum;
        }
        return password;
    }


    /**
     * 查询微信号配置信息数据，如果没有数据返回空
     *
     * @param form
     * @return
     */
    public F.Either<ChanProWxConfig, Error> queryWxConfig(ChanProWxConfigForm form) {
        // The returned value may be null when the code has no config.
        return F.Either.Left(Ebean.find(ChanProWxConfig.class).where().eq("chanCode", form.getChanCode()).findUnique());
    }

    /**
     * 保存微信公众号相关配置数据
     *
     * @param form
     * @return
     */
    public F.Either<ChanProWxConfig, Error> addWxConfig(ChanProWxConfigForm form) {
        // 检查服务商是否存在
        int protoCount = Ebean.find(ChanInfo.class).where().eq("chanCode", form.getChanCode())
                .eq("chanType", 1).findCount();
        // Only a provider row with chanType 1 and this chanCode allows a config to be added.
        if (protoCount == 0) {
            logger.error(FailCoding.SERVICE_PROVIDER_NOT_EXIST.message + "ServiceProviderService|chanCode:{}", form.getChanCode());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_NOT_EXIST);
        }
        // 检查微信配置信息是否存在
        ChanProWxConfig wxConfig = Ebean.find(ChanProWxConfig.class).where().eq("chanCode", form.getChanCode()).findUnique();
        // At most one config per chanCode. A second add is refused rather than merged.
        if (null != wxConfig) {
            logger.error(FailCoding.SERVICE_PROVIDER_WXCONFIG_EXIT.message + "ServiceProviderService|chanCode:{}", form.getChanCode());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_WXCONFIG_EXIT);
        }
        ChanProWxConfig addWxConfig = new ChanProWxConfig();
        try {
            // Every form field except id is copied, including chanCode.
            BeanUtils.copyProperties(form, addWxConfig, "id");
            addWxConfig.save();
        } catch (Exception e) {
            logger.error(FailCoding.SERVICE_PROVIDER_WXCONFIG_SAVE_ERROR.message + "ServiceProviderService|chanCode:{}", form.getChanCode());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_WXCONFIG_SAVE_ERROR);
        }
        return F.Either.Left(addWxConfig);
    }

    /**
     * 修改微信公众号配置信息
     *
     * @param form
     * @return
     */
    public F.Either<ChanProWxConfig, Error> updateWxConfig(ChanProWxConfigForm form) {
        // The config is looked up by id rather than chanCode.
        ChanProWxConfig wxConfig = Ebean.find(ChanProWxConfig.class, form.getId());
        if (null == wxConfig) {
            logger.error(FailCoding.SERVICE_PROVIDER_WXCONFIG_NOTFOUND.message + "ServiceProviderService|id:{}", form.getId());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_WXCONFIG_NOTFOUND);
        }
        try {
            // Every form field except id overwrites the stored config, including chanCode.
            BeanUtils.copyProperties(form, wxConfig, "id");
            wxConfig.update();
        } catch (Exception e) {
            logger.error(FailCoding.SERVICE_PROVIDER_WXCONFIG_UPDATE_ERROR.message + "ServiceProviderService|chanCode:{}", form.getChanCode());
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_WXCONFIG_UPDATE_ERROR);
        }
        return F.Either.Left(wxConfig);
    }

    public F.Either<ChanInfo, Error> updateUsePolling(ServiceProviderForm form) {
        // Takes the first row with this chanCode without a chanType filter and stores the form's
        // flag as given.
        ChanInfo chanCode = Ebean.find(ChanInfo.class).where().eq("chanCode", form.getChanCode()).setMaxRows(1).findUnique();
        if (null == chanCode) {
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_NOT_EXIST);
        }
        chanCode.setUsePolling(form.getUsePolling());
        chanCode.update();
        return F.Either.Left(chanCode);
    }

    public F.Either<ChanInfo, Error> getUsePolling(ServiceProviderForm form) {
        // Returns the whole provider row; callers read usePolling from it.
        ChanInfo chanCode = Ebean.find(ChanInfo.class).where().eq("chanCode", form.getChanCode()).setMaxRows(1).findUnique();
        if (null == chanCode) {
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_NOT_EXIST);
        }
        return F.Either.Left(chanCode);
    }

    /**
     * 服务商单日总限额查询值
     *
     * @param form
     * @return
     */
    public F.Either<java.util.Map<String, java.math.BigDecimal>, Error> searchTotalFeeLimit(ServiceProviderForm form) {
        ChanInfo info = Ebean.find(ChanInfo.class).where().eq("chanCode", form.getChanCode()).setMaxRows(1).findUnique();
        if (null == info) {
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_NOT_EXIST);
        }
        // The limit is stored as a whole number of hundredths; a stored 150000 is returned as
        // 1500.
        BigDecimal big = BigDecimal.valueOf(info.getTotalFeeLimit()).divide(new BigDecimal(100));
        Map<java.lang.String, java.math.BigDecimal> map = new HashMap<>();
        map.put("totalFeeLimit", big);
        return F.Either.Left(map);
    }

    /**
     * 修改服务商单日总限额
     *
     * @param form
     * @return
     */
    public F.Either<Boolean, Error> updateTotalFeeLimit(ServiceProviderForm form) {
        ChanInfo info = Ebean.find(ChanInfo.class).where().eq("chanCode", form.getChanCode()).setMaxRows(1).findUnique();
        if (null == info) {
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_NOT_EXIST);
        }
        try {
            // The amount is multiplied by 100 and the fraction is dropped; for example, 12.345
            // becomes 1234.500 and is stored as 1234. A null form value throws inside the try and
            // returns CHAN_PRO_TOTAL_FEE_LIMIT_ERROR.
            info.setTotalFeeLimit(form.getTotalFeeLimit().multiply(new BigDecimal(100)).longValue());
            info.update();
        } catch (Exception e) {
            logger.error("修改服务商单日总限额失败ServiceProviderService", e);
            return F.Either.Right(FailCoding.CHAN_PRO_TOTAL_FEE_LIMIT_ERROR);
        }
        return F.Either.Left(true);
    }
}
