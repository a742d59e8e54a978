/*
 * Manages dealer sub-merchant records: a paged, filtered listing and single-record detail (both
 * hiding the sign key), per-record and batch review-state changes, and a scheduled sync that
 * pushes sub-merchant data to a bank service over HTTP and records the results. The private filter
 * builder findSubMch is shared by the page listing and both batch operations, so a form's filter
 * fields pick the same rows in each. Filing-task rows (DealerCodeMchUptask) are read and updated
 * both by the sync, which sets the bank merchant number and apply state, and by the pool
 * notification, which later marks matching successful tasks as paid. Every public method returns
 * an F.Either with the result on the Left and an Error on the Right, except the notification,
 * which reports failure as a Left "FAIL" string.
 */
package com.talvofen.service.org.mch;

import com.airb.http.core.Http;
import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Transaction;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talvofen.commons.DateTools;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ProApplybankLink;
import com.talvofen.domain.dealer.DealerCodeMchUptask;
import com.talvofen.domain.dealer.DealerCodeSubMch;
import com.talvofen.domain.dealer.DealerSubMchPool;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.TransType;
import com.talvofen.domain.systems.SystemGlobalConfig;
import com.talvofen.dto.DtoDealerBankSubMch;
import com.talvofen.dto.DtoServiceSubMchSyncReq;
import com.talvofen.form.org.mch.DealerCodeSubMchForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DealerCodeSubMchService {
    /**
     * Static logger shared by all instances; used only for error and info lines in the sync,
     * review and notification paths.
     */
    private static Logger logger = LoggerFactory.getLogger(DealerCodeSubMchService.class);

    /**
     * Receives the matched ids from both batch methods, with a fixed mode flag of 1 for batch
     * approval and 2 for batch rollback.
     */
    @Autowired
    private MchSyncService syncService;

    /**
     * 子商户注册审核分页列表
     * @param form
     * @return
     */
    public F.Either<Map<String, Object>, Error> searchPageList(DealerCodeSubMchForm form) {

        List<Map<String, Object>> results = Lists.newArrayList();

        // Newest records first, because ids are ordered descending before paging.
        ExpressionList<DealerCodeSubMch> expr = findSubMch(form);
        expr.orderBy("id desc");
        Pager<DealerCodeSubMch> pager = Pager.genePager(expr.query(), form);

        List<DealerCodeSubMch> subMches = pager.innerData;
        //遍历dealermch 中的一些字段
        if (CollectionUtils.isNotEmpty(subMches)) {
            // Each entity is serialised to JSON and back into a plain map, so the display names
            // added below can sit beside the entity's own fields.
            for (DealerCodeSubMch subMch : subMches) {
                @SuppressWarnings("unchecked")
                Map<String, Object> dataMap = Json.fromJson(Json.toJson(subMch), Map.class);

                if (StringUtils.isNotBlank(subMch.getChanNo())) {
                    // Looks up the channel and the bank separately for each row, so a page of N
                    // rows issues up to 2N extra queries; a missing channel or bank just leaves
                    // that name out.
                    ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", subMch.getChanNo()).setMaxRows(1).findUnique();
                    if (null != chanInfo) {
                        dataMap.put("chanName", chanInfo.getName());
                    }
                }

                if (StringUtils.isNotBlank(subMch.getBankNo())) {
                    BankOrg bankOrg = Ebean.find(BankOrg.class).where().eq("orgNo", subMch.getBankNo()).setMaxRows(1).findUnique();
                    if (null != bankOrg) {
                        dataMap.put("bankName", bankOrg.getName());
                    }
                }
                // 密钥不回显
                if(dataMap.containsKey("signkey")){
                    dataMap.remove("signkey");
                }
                results.add(dataMap);
            }
        }

        Map<String, Object> map = Maps.newHashMap();
        map.put("innerData",results);
        map.put("currentPage", form.getPage());
        map.put("pageSize", form.getSize());
        // Total rows and page count are returned as strings, while the page number and size keep
        // the types the form gives them.
        map.put("totalRows", pager.totalRows+ "");
        map.put("pageCount", pager.pageCount+ "");

        return F.Either.Left(map);
    }
    /**
     * Builds an AND of whichever filters are set: a blank string or null state adds nothing, so an
     * empty form matches every sub-merchant. Only name is a substring match; the other fields must
     * match exactly.
     */
    private ExpressionList<DealerCodeSubMch> findSubMch(DealerCodeSubMchForm form) {
        ExpressionList<DealerCodeSubMch> expr = Ebean.find(DealerCodeSubMch.class).where();
        if (StringUtils.isNotBlank(form.getName())) {
            expr.like("name", "%" + form.getName() + "%");
        }
        if (StringUtils.isNotBlank(form.getMerchantNo())) {
            expr.eq("merchantNo", form.getMerchantNo());
        }
        if (StringUtils.isNotBlank(form.getOuterBatchId())) {
            expr.eq("outerBatchId", form.getOuterBatchId());
        }
        if (StringUtils.isNotBlank(form.getBankNo())) {
            expr.eq("bankNo", form.getBankNo());
        }
        if (null != form.getExamState()) {
            expr.eq("examState", form.getExamState());
        }
        if (StringUtils.isNotBlank(form.getChanNo())) {
            expr.eq("chanNo", form.getChanNo());
        }

        return expr;
    }
    /**
     * 根据id获取子商户详情
     * @param form
     * @return
     */
    public F.Either<Map<String, String>, Error> getSubMch(DealerCodeSubMchForm form) {
        DealerCodeSubMch subMch = Ebean.find(DealerCodeSubMch.class, form.getId());
        //sign 不回显
        subMch.setSignkey(null);
        @SuppressWarnings("unchecked")
        Map<String, String> map = Json.fromJson(Json.toJson(subMch), Map.class);

        if (StringUtils.isNotBlank(subMch.getChanNo())) {
            ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", subMch.getChanNo()).setMaxRows(1).findUnique();
            if (null != chanInfo) {
                map.put("chanName", chanInfo.getName());
            }
        }

        if (StringUtils.isNotBlank(subMch.getBankNo())) {
            BankOrg bankOrg = Ebean.find(BankOrg.class).where().eq("orgNo", subMch.getBankNo()).setMaxRows(1).findUnique();
            if (null != bankOrg) {
                map.put("bankName", bankOrg.getName());
            }
        }
        // 密钥不回显
        if(map.containsKey("signkey")){
            map.remove("signkey");
        }
        return F.Either.Left(map);
    }
    /**
     * 子商户报备查询
     * @param form
     * @return
     */
    public F.Either<List<DealerCodeMchUptask>, Error> searchMchUptaskList(DealerCodeSubMchForm form) {
        // Returns every filing task for the merchant number, with no paging and no ordering.
        List<DealerCodeMchUptask> codeMchUptasks = Ebean.find(DealerCodeMchUptask.class).where().eq("merchantNo", form.getMerchantNo()).findList();
        return F.Either.Left(codeMchUptasks);
    }
    /**
     * 子商户注册审核异步审核,审核子商户注册
     * @param form
     * @return
     */
    public F.Either<DealerCodeSubMch, Error> examSubMch(DealerCodeSubMchForm form) {
        //子商户存在
        DealerCodeSubMch dealerCodeSubMch = Ebean.find(DealerCodeSubMch.class).where().eq("merchantNo", form.getMerchantNo()).setMaxRows(1).findUnique();
        if(null == dealerCodeSubMch){
            return F.Either.Right(FailCoding.SUBMCH_NOT_EXIT);
        }
        //状态是否变化
        if(form.getExamState().equals(dealerCodeSubMch.getExamState())){
            return F.Either.Right(FailCoding.MCH_PAYMENT_STATUS_NOT_CHANGE);
        }
        //排除状态为待创建时审核不通过引起的状态变化失败
        if(0 == form.getExamState()){
            return F.Either.Right(FailCoding.MCH_PAYMENT_STATUS_CHANGE_ERROR_S);
        }
        //待创建状态只能到待审核和待上传；状态3、4只能从状态1变更
        if(0 == dealerCodeSubMch.getExamState()){
            if (1 != form.getExamState() && 2 != form.getExamState()){
                return F.Either.Right(FailCoding.MCH_PAYMENT_STATUS_CHANGE_ERROR);
            }
        }else{
            if ((3 == form.getExamState()||4 == form.getExamState()) && 1 != dealerCodeSubMch.getExamState()){
                return F.Either.Right(FailCoding.MCH_PAYMENT_STATUS_CHANGE_ERROR_T);
            }
        }

        // State, note, review time and operator are written in one update; any failure is logged
        // and mapped to a single review error.
        try {
            dealerCodeSubMch.setExamState(form.getExamState());
            dealerCodeSubMch.setExamIllu(form.getExamIllu());
            dealerCodeSubMch.setExamTime(new Date());
            dealerCodeSubMch.setOperationEmp(form.getOperationEmp());
            dealerCodeSubMch.update();
        }catch (Exception e){
            logger.error("子商户审核异常DealerCodeSubMchService",e);
            return F.Either.Right(FailCoding.MCH_EXAMINE_ERROR);
        }
        return F.Either.Left(dealerCodeSubMch);
    }
    /**
     * 商户信息批量审核
     * @param form
     * @return
     */
    public F.Either<Boolean, Error> batchExamSubMch(DealerCodeSubMchForm form) {
        // The requested state doubles as the filter, so only records currently in the audit-failed
        // or waiting-for-audit state are selected, and all of them are handed on with mode 1.
        if (Enums.ChanExamState.AUDIT_FAIL.val() != form.getExamState() && Enums.ChanExamState.WAIT_AUDIT.val() != form.getExamState()) {
            return F.Either.Right(FailCoding.BANK_BATCH_EXAM_STAT_ERROR);
        }
        // Uses every non-empty form filter, not just the state, so narrowing by bank or channel
        // narrows the batch too.
        List<Integer> ids = findSubMch(form).findIds();
        if (ids.size() > 0) {
            syncService.examSubMchs(ids, form.getOperationEmp(), 1, "批量审核通过");

        }
        return F.Either.Left(true);
    }
    /**
     * 子商户信息批量回退
     * @param form
     * @return
     */
    public F.Either<Boolean, Error> batchBackSubMch(DealerCodeSubMchForm form) {
        // Only records currently in the audit-success state can be rolled back; they are handed on
        // with mode 2.
        if (Enums.ChanExamState.AUDIT_SUCCESS.val() != form.getExamState()) {
            return F.Either.Right(FailCoding.MCH_BATCH_BACK_STATE_ERROR);
        }
        List<Integer> ids = findSubMch(form).findIds();
        if (ids.size() > 0) {
            syncService.examSubMchs(ids, form.getOperationEmp(), 2, "批量回退子商户");
        }
        return F.Either.Left(true);
    }
    /**
     * 同步子商户报备任务信息
     * @param updateTime
     * @return
     */
    public F.Either<Boolean, Error> syncTask(Date updateTime) {
        // The look-back window in days comes from the global config entry SUB_MCH_APPLY_TASK_DATE.
        SystemGlobalConfig globalConfig = BaseOperation.findSysGlobalcfg("SUB_MCH_APPLY_TASK_DATE", 0);

        // One is subtracted so the window includes updateTime's own day: with a value of 7 (also
        // the fallback passed in), dateNum is 6, and the window runs from the start of the day six
        // days earlier to the end of updateTime's day, seven calendar days in all.
        Integer dateNum = Libs.toInt(globalConfig.getValue(), 7) - 1;
        // 获取前n天
        Date startTime = DateTools.dayStartTime(DateTools.addDay(-dateNum, updateTime));
        Date endTime = DateTools.dayEndTime(updateTime);
        // Picks tasks updated in the window that are tried fewer than 2 times, not in apply state
        // 1, and have a non-empty bank number, so each task gets at most two attempts before it
        // drops out.
        List<DealerCodeMchUptask> codeMchUptasks = Ebean.find(DealerCodeMchUptask.class).where()
                .between("updateDate", startTime, endTime).lt("applyCount", 2).ne("applyState", 1).isNotNull("bankNo").ne("bankNo","").findList();
        // 按银行编号+商户编号去重
        List<DealerCodeMchUptask> mchUptasks = codeMchUptasks.stream().collect(Collectors.collectingAndThen(Collectors.toCollection(() ->
                new TreeSet<>(Comparator.comparing(x -> (x.getBankNo()+x.getMerchantNo())))), ArrayList::new));
        // Holds only the first failure; later failures are written to their tasks but do not
        // replace it.
        Error syncError = null;
        for (DealerCodeMchUptask mchUptask : mchUptasks) {
            int applyCount = mchUptask.getApplyCount();
            // 调用报备子商户接口
            String merchantNo = mchUptask.getMerchantNo();
            // The sub-merchant row supplies the bulk of the request payload through the property
            // copy below.
            DealerCodeSubMch codeSubMch = Ebean.find(DealerCodeSubMch.class).where().eq("merchantNo", merchantNo).setMaxRows(1).findUnique();
            // 通过chan_no和bank_no 获取该渠道下bank_pro_no
            ProApplybankLink applybankLink = Ebean.find(ProApplybankLink.class).where().eq("proNo", mchUptask.getChanNo()).eq("bankNo", mchUptask.getBankNo()).setMaxRows(1).findUnique();
            if (null == applybankLink){
                logger.info("同步失败，商户编号："+mchUptask.getChanNo()+";centerId："+mchUptask.getCenterId());
                continue;
            }
            String bankProNo = applybankLink.getBankProNo();

            DtoDealerBankSubMch bankSubMch = new DtoDealerBankSubMch();
            BeanUtils.copyProperties(codeSubMch,bankSubMch);
            bankSubMch.setPlatProNo(codeSubMch.getChanNo());
            bankSubMch.setNotifyUrl(ConfigManager.getStr("http.recon.url"));
            // Outer merchant number and batch id are sent as empty strings rather than the values
            // copied from the sub-merchant.
            bankSubMch.setOuterMchNo("");
            bankSubMch.setOuterBatchId("");
            DtoServiceSubMchSyncReq subMchSyncReq = new DtoServiceSubMchSyncReq();
            subMchSyncReq.setMchNo(merchantNo);
            subMchSyncReq.setDealerBankSubMch(bankSubMch);
            subMchSyncReq.setBankNo(mchUptask.getBankNo());
            subMchSyncReq.setBankProNo(bankProNo);
            subMchSyncReq.setBankMchNo(mchUptask.getBankMerchantNo());

            JsonNode params = Json.fromJson(Json.toJson(subMchSyncReq), JsonNode.class);
            F.Either<JsonNode, Error> either = null;
            // A task that already has a bank merchant number is sent to the update endpoint;
            // otherwise the merchant is registered through the add endpoint.
            if(StringUtils.isNotBlank(mchUptask.getBankMerchantNo())){
                either = Http.custom().url(ConfigManager.getStr("http.service.url")).build().post("/bank/subMch/update", params, JsonNode.class);
            }else{
                either = Http.custom().url(ConfigManager.getStr("http.service.url")).build().post("/bank/subMch/add", params, JsonNode.class);
            }
            // 取对应的报备任务
            DealerCodeMchUptask uptask = codeMchUptasks.stream().filter(x -> x.getMerchantNo().equals(mchUptask.getMerchantNo()) && x.getBankNo().equals(mchUptask.getBankNo())).findFirst().orElse(new DealerCodeMchUptask());
            String sql = "";
            // On failure the attempt count goes up by one and apply state becomes 2 with the error
            // message stored, so a task that fails twice reaches applyCount 2 and is no longer
            // picked up.
            if (either.right.isDefined()) {// 失败
                sql = "UPDATE dealer_code_mch_uptask SET apply_count = :applyCount, apply_state = :applyState, apply_err_message = :applyErrMessage, update_date = :updateDate WHERE bank_no = :bankNo and merchant_no = :merchantNo";
                Ebean.createUpdate(DealerCodeMchUptask.class,sql).setParameter("applyCount",applyCount + 1).setParameter("applyState",2)
                        .setParameter("applyErrMessage",either.right.get().message).setParameter("updateDate",new Date())
                        .setParameter("bankNo",uptask.getBankNo()).setParameter("merchantNo",uptask.getMerchantNo()).execute();
                if (null == syncError) {
                    syncError = either.right.get();
                }
                continue;
            }
            // 添加事物
            Transaction trans = Ebean.beginTransaction();
            try {
                sql = "UPDATE dealer_code_mch_uptask SET bank_merchant_no = :bankMerchantNo, apply_count = :applyCount, apply_state = :applyState, update_date = :updateDate WHERE bank_no = :bankNo and merchant_no = :merchantNo";
                // The service response is read back into the request DTO to take the bank merchant
                // number it returns.
                DtoServiceSubMchSyncReq  mchSyncReq = Json.fromJson(either.left.get(), DtoServiceSubMchSyncReq.class);
                Ebean.createUpdate(DealerCodeMchUptask.class,sql).setParameter("bankMerchantNo", mchSyncReq.getBankMchNo())
                        .setParameter("applyCount",applyCount + 1).setParameter("applyState",1).setParameter("updateDate",new Date())
                        .setParameter("bankNo",uptask.getBankNo()).setParameter("merchantNo",uptask.getMerchantNo()).execute();

                Map<String, String> map = Maps.newHashMap();
                // applyMchid holds a JSON object keyed by bank number. Example: stored {"B1":"X"},
                // bank B2 returns Y, and the saved value becomes {"B1":"X","B2":"Y"}; an existing
                // entry for the same bank is overwritten.
                if(StringUtils.isNotBlank(codeSubMch.getApplyMchid())){
                    map = Json.fromJson(Json.parse(codeSubMch.getApplyMchid()),Map.class);
                }
                map.put(uptask.getBankNo(), mchSyncReq.getBankMchNo());
                String applyMchId = Json.toJson(map).toString();

                codeSubMch.setApplyMchid(applyMchId);
                codeSubMch.update();
                trans.commit();
            }catch (Exception e){
                logger.error("定时任务执行同步子商户保存异常：",e);
                trans.rollback();
            } finally {
                trans.end();
            }
        }
        // Returns the first error if any call failed, even when other tasks in the same run
        // succeeded.
        if (null != syncError) {
            return F.Either.Right(syncError);
        }
        return F.Either.Left(true);
    }
    /**
     * 子商户资源池通知方法
     * @param
     * @return
     */
    public F.Either<String, Error> subMchPoolNotity( DtoServiceSubMchSyncReq subMchSyncReq){

        // A missing request is answered with "FAIL" rather than an Error, as is any exception
        // below.
        if(null == subMchSyncReq){
            return F.Either.Left("FAIL");
        }
        try{
            DealerSubMchPool subMchPool = new DealerSubMchPool();
            subMchPool.setMchNo(subMchSyncReq.getMchNo());
            subMchPool.setChanNo(subMchSyncReq.getChanNo());
            subMchPool.setBankMchno(subMchSyncReq.getBankMchNo());
            subMchPool.setPartner(subMchSyncReq.getPartner());
            subMchPool.setSubPartner(subMchSyncReq.getSubPartner());
            subMchPool.setChanPartner(subMchSyncReq.getChanPartner());
            // Pay state is kept only when supplied and the trade type does not start with
            // "trade.weixin"; in every other case it is stored as 0.
            if(null != subMchSyncReq.getPayState() && !subMchSyncReq.getTransId().startsWith("trade.weixin")){
                subMchPool.setPayState(subMchSyncReq.getPayState());
            }else{
                subMchPool.setPayState(0);
            }
            subMchPool.setTradeType(subMchSyncReq.getTransId());

            Date nowDate = new Date();
            subMchPool.setCreateAt(nowDate);
            subMchPool.setUpdateAt(nowDate);
            // The pool row is saved on its own, before the task update below, so it stays saved
            // even if a later step throws.
            subMchPool.save();

            //根据transId模糊查询条件
            String transId = subMchSyncReq.getTransId().substring(0,subMchSyncReq.getTransId().lastIndexOf("."));
            String uloBankNo = BaseOperation.getCloudOrganNo();

            // Only trade types for the bank number returned by getCloudOrganNo are searched, and
            // only their centerId column is loaded.
            List<TransType> transTypes = Ebean.find(TransType.class).select("centerId").where().eq("bankNo",uloBankNo).like("transId",transId+"%").findList();
            List<Integer> centerIds = transTypes.stream().map(TransType::getCenterId).collect(Collectors.toList());
            if(null != centerIds && centerIds.size() > 0 ){
                // Only tasks in apply state 1 for this merchant and bank merchant number, under
                // one of the found centers, are marked as paid.
                List<DealerCodeMchUptask> mchUptasks = Ebean.find(DealerCodeMchUptask.class).where().eq("applyState",1).eq("merchantNo",subMchSyncReq.getMchNo()).eq("bankMerchantNo",subMchSyncReq.getBankMchNo()).in("centerId",centerIds).findList();

                List<Integer> ids = mchUptasks.stream().map(DealerCodeMchUptask::getId).collect(Collectors.toList());
                if(ids.size() >0){
                    Ebean.createUpdate(DealerCodeMchUptask.class, "UPDATE dealer_code_mch_uptask SET pay_state = 1 WHERE id in (:ids)")
                            .setParameter("ids", ids).execute();
                }
            }


        }catch (Exception e){
            logger.error("子商户资源池保存失败:",e);
            return F.Either.Left("FAIL");
        }
        return F.Either.Left("SUCCESS");
    }

    /**
     * Returns all filing tasks for the merchant, each as a map with its trade type's transId and
     * transType added when a TransType exists for the task's centerId.
     */
    public F.Either<List<Map<String, Object>>, Error> searchuptask(DealerCodeSubMchForm form) {
        try {
            List<Map<String,Object>>  result = new ArrayList<>();
            List<DealerCodeMchUptask> subMchUpTaskList = Ebean.find(DealerCodeMchUptask.class).where().eq("merchant_no", form.getMerchantNo()).findList();
            for(DealerCodeMchUptask subMchUpTask : subMchUpTaskList){
                @SuppressWarnings("unchecked")
                Map<String, Object> dataMap = Json.fromJson(Json.toJson(subMchUpTask), Map.class);
                // Looks up the trade type by primary key once per task; a missing one leaves both
                // keys out of the row.
                TransType transType = Ebean.find(TransType.class, subMchUpTask.getCenterId());
                if (null != transType){
                    dataMap.put("transId", transType.getTransId());
                    dataMap.put("transType", transType.getTransType());
                }
                result.add(dataMap);
            }
            return F.Either.Left(result);
        }catch (Exception e){
            logger.error("查询子商户上报情况异常！",e);
            return F.Either.Right(FailCoding.SUBMCH_UPTASK_SARCH_ERROR);
        }
    }
}
