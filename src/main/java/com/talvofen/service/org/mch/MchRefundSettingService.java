/*
 * Maintains per-merchant refund settings: refund authorizations (DealerRefundAuth) and refund
 * limits (DealerRefundLimit), each keyed by merchant number and transaction id, plus a paged list
 * of merchants eligible for them. The two save methods share one pattern. They count other rows
 * with the same merchantNo and transId, refuse a duplicate, copy the form onto the new or loaded
 * entity, then fill the creation or modification fields. New rows get the MD5 hex of
 * merchantNo&transId as id, so one pair always yields the same id. Lookups by id return a
 * NOT_EXIST FailCoding on the Right when no row matches.
 */
package com.talvofen.service.org.mch;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.refund.DealerRefundAuth;
import com.talvofen.domain.refund.DealerRefundLimit;
import com.talvofen.form.org.mch.DealerInfoForm;
import com.talvofen.form.org.mch.DealerRefundAuthForm;
import com.talvofen.form.org.mch.DealerRefundLimitForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

import static com.talvofen.supports.lib.F.Either.Left;
import static com.talvofen.supports.lib.F.Either.Right;

/**
* Description: 退款配置
 */
@Service
public class MchRefundSettingService {

    private static Logger logger = LoggerFactory.getLogger(MchRefundSettingService.class);

    //================================退款授权====================================


    /**
     * 保存退款授权
     * @param form
     * @return
     */
    public F.Either<DealerRefundAuth,Error> saveAuth(DealerRefundAuthForm form){
        DealerRefundAuth editAuth = new DealerRefundAuth();
        // Counts existing authorizations for the same merchant and transaction id, which keeps at
        // most one per pair.
        ExpressionList<DealerRefundAuth> exp = Ebean.find(DealerRefundAuth.class).where().eq("merchantNo",form.getMerchantNo()).eq("transId",form.getTransId());
        if(StringUtils.isNotBlank(form.getAuthId())){
            editAuth = Ebean.find(DealerRefundAuth.class,form.getAuthId());
            // When editing, the row being edited is left out of the count, so saving it again with
            // the same pair is allowed.
            exp.ne("authId",form.getAuthId());
        }
        if(exp.findCount() > 0){
            return Right(FailCoding.PAY_REFUND_MCHAUTH_EXIST);
        }

        // Form values overwrite the loaded or new entity, authId included, before the create or
        // edit fields below are set.
        BeanUtils.copyProperties(form,editAuth);
        if(StringUtils.isBlank(form.getAuthId())){
            // A blank authId means creation: the id is derived from the pair, the authorization
            // starts enabled and the operator is recorded as creator.
            String id = DigestUtils.md5Hex(form.getMerchantNo() + "&" + form.getTransId());
            editAuth.setAuthId(id);
            editAuth.setIsEnabled(1);
            editAuth.setAddTime(new Date());
            editAuth.setCreator(form.getOperator());
        }else{
            editAuth.setModifyTime(new Date());
            editAuth.setModifyBy(form.getOperator());
        }

        try{
            // save() inserts the new entity or updates the one loaded above; a database failure is
            // logged and reported as PAY_REFUND_MCHAUTH_SAVE_FAIL.
            editAuth.save();
            return Left(editAuth);
        }catch (Exception e){
            logger.error("MchRefundSettingService保存退款权限失败", e);
            return Right(FailCoding.PAY_REFUND_MCHAUTH_SAVE_FAIL);
        }
    }

    /**
     * 修改退款授权状态
     * @param form
     * @return
     */
    public F.Either<DealerRefundAuth,Error> updateAuthStatus(DealerRefundAuthForm form){
        DealerRefundAuth mchauth = Ebean.find(DealerRefundAuth.class,form.getAuthId());
        if(null == mchauth){
             return F.Either.Right(FailCoding.PAY_REFUND_MCHAUTH_NOT_EXIST);
        }
        // Only the enabled flag and the modification fields change; an update failure returns
        // PAY_REFUND_MCHAUTH_CHANGE_FAIL without being logged.
        mchauth.setIsEnabled(form.getIsEnabled());
        mchauth.setModifyTime(new Date());
        mchauth.setModifyBy(form.getOperator());
        try{
            mchauth.update();
        }catch (Exception e){
            return F.Either.Right(FailCoding.PAY_REFUND_MCHAUTH_CHANGE_FAIL);
        }
        return Left(mchauth);
    }


    /**
     * 获取商户退款授权
     * @param from
     * @return
     */
    public F.Either<Pager<DealerRefundAuth>,Error> authFindPage(DealerRefundAuthForm from){
        // Lists every authorization of the merchant, paged with the form's settings.
        ExpressionList<DealerRefundAuth> exp = Ebean.find(DealerRefundAuth.class).where().eq("merchantNo",from.getMerchantNo());

        return Left(Pager.genePager(exp.query(), from));
    }

    /**
    * Description: 可用商户查询
    */
    @SuppressWarnings("unchecked")
    public F.Either<Map<String, Object>, Error> findUsableMch(DealerInfoForm form) {
        Map<String, Object> map = new HashMap<>();
        List<Map<String, Object>> innerData = new ArrayList<>();

        // Eligible merchants have examState 1, role NORMAL or BIGBUSI, isRemove 0 and isSubmit 1;
        // name, merchant number and bank number narrow the list further when given.
        ExpressionList<DealerInfo> exp = Ebean.find(DealerInfo.class).where().eq("examState",1).in("mchRole", Enums.MchRole.NORMAL.val(), Enums.MchRole.BIGBUSI.val()).eq("isRemove",0).eq("isSubmit",1);
        if(StringUtils.isNotBlank(form.getName())){
            exp.like("name",("%"+form.getName()+"%"));
        }
        if(StringUtils.isNotBlank(form.getMerchantNo())){
            exp.eq("merchantNo", form.getMerchantNo());
        }

        if(StringUtils.isNotBlank(form.getBankNo())){
            exp.eq("bankNo", form.getBankNo());
        }

        // Highest id first.
        exp.orderBy("id desc");
        Query<DealerInfo> query1 = exp.query();

        Pager<DealerInfo> pager = Pager.genePager(query1, form);
        List<DealerInfo> list = pager.innerData;
        // On an empty page the channel query is skipped and innerData stays empty, while the
        // paging values are still returned.
        if(list != null && list.size()>0) {
            // The distinct non-blank channel numbers of this page are loaded in one query, then
            // matched to each merchant in memory by chanCode.
            Set<String> chanNos = list.stream().map(DealerInfo::getChanNo).filter(StringUtils::isNotBlank).collect(Collectors.toSet());
            List<ChanInfo> chanInfos = Ebean.find(ChanInfo.class).select("name,chanCode").where().in("chanCode",chanNos).findList();
            for(DealerInfo mch : list) {
                Map<String,Object> entityMap = new HashMap<>();
                entityMap.put("merchantId", mch.getId());
                entityMap.put("merchantNo", mch.getMerchantNo());
                entityMap.put("name", mch.getName());
                entityMap.put("examState", mch.getExamState());

                entityMap.put("activeState", mch.getActiveState());
                if(StringUtils.isNotBlank(mch.getChanNo())){
                    Optional<ChanInfo> chanOpt = chanInfos.stream().filter(x->mch.getChanNo().equals(x.getChanCode())).findFirst();
                    // chanName and chanNo are set only when a ChanInfo row matches; otherwise both
                    // keys are absent from the entry.
                    chanOpt.ifPresent(chan->{
                        entityMap.put("chanName", chan.getName());
                        entityMap.put("chanNo", chan.getChanCode());
                    });
                }
                innerData.add(entityMap);
            }
        }

        map.put("innerData",innerData);
        // Unlike the cashier search, totals and paging values are put as the pager's own values,
        // not as strings.
        map.put("totalRows", pager.totalRows);
        map.put("pageCount", pager.pageCount);
        map.put("curPage",pager.curPage);
        map.put("pageSize",pager.pageSize);

        return Left(map);
    }


    //=================================退款策略==========================================

    /**
     * 保存退款策略
     * @param form
     * @return
     */
    public F.Either<DealerRefundLimit,Error> saveLimit(DealerRefundLimitForm form){
        // A limit can only be saved for a merchant number that exists in DealerInfo.
        DealerInfo info = Ebean.find(DealerInfo.class).where().eq("merchantNo", form.getMerchantNo()).findUnique();
        if(null == info) return Right(FailCoding.MCH_ENTITY_NOT_EXIST);

        DealerRefundLimit limit = new DealerRefundLimit();
        // Same uniqueness rule as for authorizations: one limit per merchant and transaction id,
        // with the row being edited left out of the count.
        ExpressionList<DealerRefundLimit> exp = Ebean.find(DealerRefundLimit.class).where().eq("merchantNo",form.getMerchantNo()).eq("transId",form.getTransId());

        if(StringUtils.isNotBlank(form.getId())){
            limit = Ebean.find(DealerRefundLimit.class,form.getId());
            exp.ne("id",form.getId());
        }

        if(exp.findCount() > 0){
            return Right(FailCoding.PAY_REFUND_MCHLIMIT_EXIST);
        }

        BeanUtils.copyProperties(form,limit);
        if(StringUtils.isBlank(form.getId())){
            String id = DigestUtils.md5Hex(form.getMerchantNo() + "&" + form.getTransId());
            limit.setId(id);
            limit.setMerchantNo(form.getMerchantNo());
            // Fees from the form are multiplied by 100 before storing, so a single refund limit of
            // 5 is saved as 500. This happens after copyProperties, replacing the copied values,
            // in both the create and the edit branch.
            limit.setSingleRefundFee(form.getSingleRefundFee() * 100);
            limit.setDayRefundFee(form.getDayRefundFee() * 100);
            limit.setCreatedTime(new Date());
            limit.setUseState(form.getUseState());
            limit.setCreator(form.getOperator());
        }else{
            // Besides the recalculated fees, an edit records only the modification time.
            limit.setModifyTime(new Date());
            limit.setSingleRefundFee(form.getSingleRefundFee() * 100);
            limit.setDayRefundFee(form.getDayRefundFee() * 100);
        }

        try{
            limit.save();
            return Left(limit);
        }catch (Exception e){
            logger.error("MchRefundSettingService保存退款策略失败", e);
            return Right(FailCoding.PAY_REFUND_MCHLIMIT_SAVE_FAIL);
        }
    }

    /**
     * 查询退款策略
     * @param form
     * @return
     */
    public F.Either<Pager<DealerRefundLimit>,Error> limitFindPage(DealerRefundLimitForm form){
        ExpressionList<DealerRefundLimit> exp = Ebean.find(DealerRefundLimit.class).where().eq("merchantNo",form.getMerchantNo());
        return Left(Pager.genePager(exp.query(), form));
    }

    /**
     * 根据id查询退款策略详情
     * @param form
     * @return
     */
    public F.Either<DealerRefundLimit,Error> findLimitById(DealerRefundLimitForm form){
        // A missing id yields PAY_REFUND_MCHLIMIT_NOT_EXIST rather than a null value.
        DealerRefundLimit limit = Ebean.find(DealerRefundLimit.class,form.getId());
        if(limit == null){
            return Right(FailCoding.PAY_REFUND_MCHLIMIT_NOT_EXIST);
        }
        return Left(limit);
    }

    /**
     * 根据id查询退款授权
     * @param form
     * @return
     */
    public F.Either<DealerRefundAuth,Error> findAuthById(DealerRefundAuthForm form){
        DealerRefundAuth auth = Ebean.find(DealerRefundAuth.class,form.getAuthId());
        if(auth == null){
            return Right(FailCoding.PAY_REFUND_MCHAUTH_NOT_EXIST);
        }
        return Left(auth);
    }

}
