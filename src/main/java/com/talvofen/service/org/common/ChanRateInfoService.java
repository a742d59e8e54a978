/*
 * Maintains rate records per channel through Ebean: it lists them, looks one up, replaces a
 * channel's whole set in a batch, adds or edits one record, and toggles its state. A further
 * method flattens a platform-center merchant into a map of strings. Results come back as F.Either,
 * with Left holding the value and Right holding a FailCoding error. Before writing, the batch and
 * single-edit paths both run the mutual-exclusion check, whose rules are read from global config.
 * Only the batch path opens an explicit transaction.
 */
package com.talvofen.service.org.common;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Transaction;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.domain.systems.SystemGlobalConfig;
import com.talvofen.form.org.mch.DefrCenterMchForm;
import com.talvofen.form.org.provider.ChanRateInfoForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RestController;

/**
 * 渠道系统维护费率
 */
@Service
@RestController(value = "org.common.ChanRateInfoService")
public class ChanRateInfoService {

    private static Logger logger = LoggerFactory.getLogger(ChanRateInfoService.class);

    /**
     * Yields every record whose chanNo matches, possibly an empty list, and never returns Right.
     */
    public F.Either<List<ChanRateInfo>, Error> searchRateInfo(ChanRateInfoForm form) {
        //查找渠道维护费率配置数据集合
        List<ChanRateInfo> chanRateInfos = Ebean.find(ChanRateInfo.class).where().eq("chanNo", form.getChanNo())
                .findList();
        return F.Either.Left(chanRateInfos);
    }
    /**
     * findUnique gives null when no row has this id, so Left may carry null rather than an error.
     */
    public F.Either<ChanRateInfo, Error> searchRateInfoOne(ChanRateInfoForm form) {
        //查询配置费率信息
        ChanRateInfo info = Ebean.find(ChanRateInfo.class).where().eq("id", form.getId()).setMaxRows(1).findUnique();
        return F.Either.Left(info);
    }

    /**
     * Replaces the channel's rates wholesale. The delete is keyed by the first form's chanNo
     * alone, and the bankNo argument is used only for rows whose own bankNo is blank.
     */
    public F.Either<Boolean, Error> addChanRateInfoBatch(ChanRateInfoForm[] forms,String chanType,String bankNo) {
        if (forms.length == 0) {
            return F.Either.Right(FailCoding.CHAN_RATE_INFO_ADD_NOT_NULL);
        }
        List<ChanRateInfoForm> formList = Arrays.asList(forms);
        //提交的配置中是否有重复的交易类型和费率类型组合
        boolean anyMatch = formList.stream().map(x -> x.getTransId()+x.getCategoryType()).distinct().count() < formList.size();
        if (anyMatch) {
            return F.Either.Right(FailCoding.CHAN_RATE_INFO_CONFIG_IS_EXIST);
        }
        //支付类型互斥校验
        List<String> transIds = formList.stream().map(ChanRateInfoForm::getTransId).collect(Collectors.toList());
        F.Either<Boolean, Error> result = checkExclusive(transIds);
        // checkExclusive reports a conflict only through Right; Left(false) means the ids passed.
        if(result.right.isDefined()){
            return result;
        }
        Transaction trans = Ebean.beginTransaction();
        try {
            // This return runs inside the try, so the finally still ends the transaction; nothing
            // has been deleted yet at this point.
            if (StringUtils.isBlank(forms[0].getChanNo())) {
                //添加渠道编号不存在或者不可用状态
                return F.Either.Right(FailCoding.CHAN_RATE_INFO_SAVE_FAIL.after("," + chanType + "编号不存在"));
            }
            //直接删除该渠道的全部费率记录
            Ebean.createUpdate(ChanRateInfo.class,
                    "DELETE FROM chan_rate_info WHERE chan_no = :chanNo").setParameter("chanNo",
                    forms[0].getChanNo()).execute();

            // Every form is checked only after the delete. An early Right return skips commit, and
            // Ebean's end() then rolls back the uncommitted delete. The transId is cut at its last
            // dot, so "X.D0" is matched as "X". An id without a dot makes substring throw, which
            // leads to SAVE_ERROR.
            for (ChanRateInfoForm form : formList) {
                //移除标示后对比交易类型,解决D0,T1等交易类型无法维护费率
                String tradeTemp = form.getTransId().substring(0, form.getTransId().lastIndexOf("."));
                //判断添加的交易类型是否已经入库，如果未入库，就不允许添加对应的费率
                int bankAct  = Ebean.find(BankActTemp.class).where()
                        .eq("orgId",form.getOrgId())
                        .like("transId","%"+tradeTemp+"%")
                        .findCount();
                if (0 == bankAct) {
                    return F.Either.Right(FailCoding.BANKACT_NOTEXIST.after(":"+form.getTransType()));
                }

                ChanRateInfo chanRateInfo = new ChanRateInfo();
                // Copies the form's matching properties, then forces the currency to CNY whatever
                // the form held.
                BeanUtils.copyProperties(form, chanRateInfo);
                chanRateInfo.setCurrency("CNY");
                if (StringUtils.isBlank(form.getBankNo())) {
                    chanRateInfo.setBankNo(bankNo);
                }
                chanRateInfo.save();
            }
            trans.commit();
        } catch (Exception e) {
            // Any failure in the loop or the delete undoes the whole batch and is reported as one
            // save error.
            trans.rollback();
            logger.error("ChanRateInfoService.addChanRateInfoBatch:", e);
            //添加渠道费率有误
            return F.Either.Right(FailCoding.CHAN_RATE_INFO_SAVE_ERROR);
        } finally {
            trans.end();
        }
        return F.Either.Left(true);
    }
    /**
     * Checks run in order: duplicates, then exclusivity, then the account lookup, and no write
     * happens until all of them pass. With an id it updates that record; without one it inserts a
     * new record.
     */
    public F.Either<ChanRateInfo, Error> editChanRateInfo(ChanRateInfoForm form) {
        //校验该渠道编号和费率类型查找是否有重复的配置选择
        F.Either<Boolean, Error> either = verifyIsRepeat(form);
        if (either.right.isDefined()) {
            return F.Either.Right(either.right.get());
        }
        List<ChanRateInfo> chanRateInfos = Ebean.find(ChanRateInfo.class).where().eq("chanNo", form.getChanNo())
                .findList();
        // The record being edited is dropped from the channel's existing ids and replaced by its
        // new transId, so keeping the same type does not clash with itself. With a null id,
        // nothing is dropped.
        List<String> transIds =chanRateInfos.stream().filter(x -> !x.getId().equals(form.getId())).map(ChanRateInfo::getTransId).collect(Collectors.toList());
        transIds.add(form.getTransId());
        //支付类型互斥校验
        F.Either<Boolean, Error> result = checkExclusive(transIds);
        if(result.right.isDefined()){
            return F.Either.Right(result.right.get());
        }
        ChanRateInfo chanRateInfo = null;
        //根据渠道维护费率配置ID更新费率记录
        if (null != form.getId()) {
            chanRateInfo = Ebean.find(ChanRateInfo.class, form.getId());
            //拷贝时忽略currency属性
            BeanUtils.copyProperties(form, chanRateInfo,  new String[]{"currency"});
            F.Either<ChanRateInfo, Error> rateInfoEither = setPcmAccountId(chanRateInfo);
            if (rateInfoEither.right.isDefined()) {
                return F.Either.Right(rateInfoEither.right.get());
            }
            chanRateInfo = rateInfoEither.left.get();
            chanRateInfo.update();
        } else {
            // Insert path: the account lookup runs before the currency is set and the record is
            // saved.
            chanRateInfo = new ChanRateInfo();
            BeanUtils.copyProperties(form, chanRateInfo);
            F.Either<ChanRateInfo, Error> rateInfoEither = setPcmAccountId(chanRateInfo);
            if (rateInfoEither.right.isDefined()) {
                return F.Either.Right(rateInfoEither.right.get());
            }
            chanRateInfo = rateInfoEither.left.get();
            chanRateInfo.setCurrency("CNY");
            chanRateInfo.save();
        }
        return F.Either.Left(chanRateInfo);
    }

    /**
     * The lookup sits outside the try. Only the state change and the update are turned into
     * CHANGE_STATE_ERROR.
     */
    public F.Either<ChanRateInfo, Error> changeRateInfoState(ChanRateInfoForm form) {
        ChanRateInfo chanRateInfo = Ebean.find(ChanRateInfo.class, form.getId());
        try{
            chanRateInfo.setState(form.getState());
            chanRateInfo.update();
        }catch(Exception e){
            logger.error("ChanRateInfoService.changeRateInfoState：", e);
            return F.Either.Right(FailCoding.CHAN_RATE_INFO_CHANGE_STATE_ERROR);
        }

        return F.Either.Left(chanRateInfo);
    }

    /**
     * Finds the channel by chanCode equal to the record's chanNo. When examState is 1, it requires
     * a BankAct for the channel's org whose transId contains the prefix before the last dot, and
     * copies its acntId into pcmAccountId. Otherwise a matching BankActTemp only has to exist, and
     * nothing is set. The record passed in is changed in place and returned in Left.
     */
    private F.Either<ChanRateInfo, Error> setPcmAccountId(ChanRateInfo chanRateInfo) {
        String transId = chanRateInfo.getTransId().substring(0, chanRateInfo.getTransId().lastIndexOf("."));
        ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", chanRateInfo.getChanNo()).setMaxRows(1
        ).findUnique();
        //渠道信息不存在
        if (null == chanInfo) {
            logger.info("ChanRateInfoService.setPcmAccountId:" + FailCoding.BANK_CHAN_NOT_EXIST + ", chanCode:" +
                    chanRateInfo.getChanNo());
            return F.Either.Right(FailCoding.BANK_CHAN_NOT_EXIST);
        }
        //系统层的
        if(1 == chanInfo.getExamState()){
            //查询该机构是否已经绑定该交易类型的账户
            BankAct bankAct = Ebean.find(BankAct.class).where().eq("orgId", chanInfo.getOrgId())
                    .like("transId", "%" + transId + "%").setMaxRows(1).findUnique();
            //机构没有绑定该交易类型的账户
            if (null == bankAct) {
                logger.info("ChanRateInfoService.setPcmAccountId:" + FailCoding.BANK_CENTER_MCH_BIND_ACT_ERROR + ", transId:" +
                        chanRateInfo.getTransId());
                return F.Either.Right(FailCoding.BANK_CENTER_MCH_BIND_ACT_ERROR);
            }
            chanRateInfo.setPcmAccountId(bankAct.getAcntId());
        }
        //表示通道入库的
        else{
            // This branch only checks that the account exists; pcmAccountId is left as copied from
            // the form.
            BankActTemp bankAct = Ebean.find(BankActTemp.class).where().eq("orgId", chanInfo.getOrgId())
                    .like("transId", "%" + transId + "%").setMaxRows(1).findUnique();
            //机构没有绑定该交易类型的账户
            if (null == bankAct) {
                logger.error("ChanRateInfoService.setPcmAccountId:" + FailCoding.BANK_CENTER_MCH_BIND_ACT_ERROR + ", transId:" +
                        chanRateInfo.getTransId());
                return F.Either.Right(FailCoding.BANK_CENTER_MCH_BIND_ACT_ERROR);
            }
        }

        return F.Either.Left(chanRateInfo);
    }

    /**
     * Counts records with the same chanNo, transId and categoryType. When the form has an id, that
     * record is excluded, so saving an unchanged record is not flagged.
     */
    private F.Either<Boolean, Error> verifyIsRepeat(ChanRateInfoForm form) {
        ExpressionList<ChanRateInfo> expr = Ebean.find(ChanRateInfo.class).where()
                .eq("chanNo", form.getChanNo()).eq("transId", form.getTransId())
                .eq("categoryType", form.getCategoryType());
        if (null != form.getId()) {
            expr.ne("id", form.getId());
        }
        int count = expr.findCount();
        if (count > 0) {
            logger.info("ChanRateInfoService.verifyIsRepeat:" + FailCoding.BANK_CENTER_MCH_BIND_ACT_ERROR.after(",transType:" +
                    form.getTransType() +"categoryType："+form.getCategoryType()));
            return F.Either.Right(FailCoding.CHAN_RATE_INFO_CONFIG_IS_EXIST);
        }
        return F.Either.Left(true);
    }

    /**
     * The rule is a JSON array of objects. Keys are code fragments matched by substring, and
     * values are names used in the message. With a rule {"P1":"a","P2":"b"} and ids
     * ["P1.D0","P2.T1"], both ids match, the count is 2, and Right carries "a,b". Repeated ids
     * count once. A missing or blank config, or any parse error, lets the ids pass.
     */
    private F.Either<Boolean, Error> checkExclusive(List<String> list) {
        try {
            //从系统配置中获取互斥规则配置的支付方式
            String ruleStr=Optional.ofNullable(
                    BaseOperation.findSysGlobalcfg("PRODUCT_TRADETYPE_MUTUALLY_EXCLUSIVE",0))
                    .map(SystemGlobalConfig::getValue).orElse("");
            if(StringUtils.isNotBlank(ruleStr)){
                //解析互斥规则列表
                List<Map<String,String>> ruleList =Json.fromJson(Json.parse(ruleStr),ArrayList.class);
                for(Map<String,String> map : ruleList){
                    //输入的支付方式的接口编码包含下配置的编码,则入参传入的支付方式的接口编码数量>1,便会报错
                    Long count = list.stream()
                            .filter(transId -> map.keySet().stream().anyMatch(y -> transId.contains(y)) )
                            .distinct().count();
                    if(count > 1){
                        String msg = map.values().stream().collect(Collectors.joining(","));
                        return F.Either.Right(FailCoding.CHAN_RATE_INFO_TRADETYPE_IS_ILLEGAL.after(msg));
                    }
                }
            }
        }catch (Exception e){
            logger.error("支付类型互斥规则检查是否重复时异常ProductOpenService:",e);
        }
        return F.Either.Left(false);
    }

    /**
     * 查询平台中心侧商户详情，附带平台中心名称和机构名称
     *
     * @param form 页面参数
     * @return 返回前台页面的集合
     */
    public F.Either<Map<String,String>, Error> detailDefrCenterMch(DefrCenterMchForm form) {
        // An unknown id yields an empty map. Otherwise the merchant entity is round-tripped
        // through JSON into a map, and ptCenterName and agencyName are added only when their
        // lookups find a row.
        DefrCenterMch mch = Ebean.find(DefrCenterMch.class, form.getId());
        Map<String,String> map = new HashMap<>();
        if(null != mch){
            //通过平台ID，查找
            DefrCenter center = Ebean.find(DefrCenter.class)
                    .where().eq("id", mch.getPtCenterId()).setMaxRows(1).findUnique();
            map = Json.fromJson(Json.toJson(mch),Map.class);
            if(null != center){
                map.put("ptCenterName", center.getName());
            }
            //通过机构编码查找
            BankOrg bankOrg = Ebean.find(BankOrg.class).where().eq("orgNo", mch.getAgencyCode()).findUnique();
            if(null != bankOrg){
                map.put("agencyName",bankOrg.getName());
            }
        }
        return F.Either.Left(map);
    }
}
