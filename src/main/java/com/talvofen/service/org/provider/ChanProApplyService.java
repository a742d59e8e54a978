/*
 * Keeps pro_applybank_link rows, each tying a proNo to a bankNo, and pushes that pairing to a
 * remote HTTP service. searchList, editLink and addLinkBatch read and write those rows, and every
 * write first passes verifyIsRepeat, so a proNo holds a given bankNo at most once. proApplyBank
 * loads the chanType 1 ChanInfo whose chanCode equals the proNo, checks it and the link row, and
 * gathers route, center and TransType rows for the link's bankNo. It then hands off by settleStyle
 * to applyBankForMch or applyBankForPro, which post to endpoints under the http.service.url base
 * and record applyState, applyTime and bankProNo on the link row. Results come back as F.Either,
 * with the value on Left and an Error on Right.
 */
package com.talvofen.service.org.provider;

import com.airb.http.core.Http;
import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Transaction;
import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanProWxConfig;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.chan.ProApplybankLink;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.domain.payment.TransType;
import com.talvofen.dto.DtoServiceProviderSyncReq;
import com.talvofen.form.org.provider.ProApplybankLinkForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.F.Either;
import com.talvofen.supports.lib.Json;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class ChanProApplyService {

    private static Logger logger = LoggerFactory.getLogger(ChanProApplyService.class);

    @Autowired
    private ChanRateInfoService chanRateInfoService;

    /**
     * 根据机构号（也就是proNo）查询表pro_applybank_link的列表
     **/
    public F.Either<List<ProApplybankLink>, Error> searchList(ProApplybankLinkForm proApplybankLinkForm){
        //根据机构号查询表格
        List<ProApplybankLink> list=Ebean.find(ProApplybankLink.class)
                .where().eq("proNo",proApplybankLinkForm.getProNo()).findList();
        // Only proNo filters the rows, and the result is always Left; no match gives an empty list
        // rather than an error.
        return F.Either.Left(list);
    }

    /**
     * 编辑表格pro_applybank_link,如果Id是空的就新增,如果ID是存在的就编辑
     */
    public F.Either<ProApplybankLink, Error> editLink(ProApplybankLinkForm form) {
        // Stays null until one branch assigns it, so the final Left carries the row that was just
        // saved or updated.
        ProApplybankLink proApplybankLink=null;
        try{
            //编辑的id是空的,新增该数据
            if(null==form.getId()){
                // With a null id, verifyIsRepeat counts every row that has the same proNo and
                // bankNo, and any match returns its Right error before anything is saved.
                F.Either<Boolean, Error> either = verifyIsRepeat(form);
                if (either.right.isDefined()) {
                    return F.Either.Right(either.right.get());
                }
                proApplybankLink=new ProApplybankLink();
                // Copies every matching property from the form, including the null id, so save
                // inserts a new row.
                BeanUtils.copyProperties(form,proApplybankLink);
                proApplybankLink.save();

            }
            //编辑的id不是空的,修改该数据
            else{
                // With an id set, verifyIsRepeat leaves this row out of the count, so re-saving a
                // row with its own bankNo passes. For example, id 7 with proNo P and bankNo B
                // fails only if some other row also has P and B.
                F.Either<Boolean, Error> either = verifyIsRepeat(form);
                if (either.right.isDefined()) {
                    return F.Either.Right(either.right.get());
                }
                //根据id查询表格pro_applybank_link
                proApplybankLink=Ebean.find(ProApplybankLink.class,form.getId());
                // bankProNo, applyTime and applyState are skipped, so an edit keeps what the apply
                // flow wrote, while every other matching property, nulls included, overwrites the
                // row. If no row has that id, the find yields null and copyProperties throws,
                // which the catch turns into the save error.
                BeanUtils.copyProperties(form,proApplybankLink,"bankProNo","applyTime","applyState");
                proApplybankLink.update();
            }
        }catch (Exception e){
            // Any exception from lookup, copying or persistence is logged and reported as the save
            // error, with the form's bankName appended.
            logger.error("ChanProApplyService.editLink保存异常：",e);
            return F.Either.Right(FailCoding.PRO_APPLY_LINK_SAVE_ERROR.after(form.getBankName()));
        }
        return F.Either.Left(proApplybankLink);
    }

    /**
     * 批量增加
     */
    public F.Either<Boolean, Error> addLinkBatch(ProApplybankLinkForm[] proApplybankLinkForms) {
        // An empty array is rejected before any transaction is opened.
        if(proApplybankLinkForms.length==0){
            return F.Either.Right(FailCoding.PRO_APPLY_LINK_ADD_BATCH_PARAMS_ERROR);
        }
        // One transaction covers the delete and all inserts, so a failure partway leaves the
        // proNo's earlier rows in place.
        Transaction tran = Ebean.beginTransaction();
        try{
            // Only the first form's proNo is checked, and it alone drives the delete; the other
            // forms' proNo values are not compared. Returning here still runs finally, which ends
            // the uncommitted transaction.
            if(StringUtils.isBlank(proApplybankLinkForms[0].getProNo())){
                return F.Either.Right(FailCoding.PRO_APPLY_LINK_ADD_BATCH_PRONO_FAIL);
            }
            //先删除与该机构相关的所有报件编号
            Ebean.createUpdate(ProApplybankLink.class, "DELETE FROM pro_applybank_link WHERE pro_no = :proNo")
                    .setParameter("proNo", proApplybankLinkForms[0].getProNo())
                    .execute();
            //批量增加
            for(ProApplybankLinkForm form:proApplybankLinkForms){
                // After the delete, each form is treated as new: clearing the id makes
                // verifyIsRepeat check all rows and makes copyProperties produce an insert. A
                // bankNo repeated within the array collides with the earlier insert, so forms for
                // B1, B2, B1 fail on the third and nothing is committed.
                form.setId(null);
                F.Either<Boolean, Error> either = verifyIsRepeat(form);
                if (either.right.isDefined()) {
                    tran.rollback();
                    return F.Either.Right(either.right.get());
                }
                ProApplybankLink applybankLink=new ProApplybankLink();
                BeanUtils.copyProperties(form,applybankLink);
                applybankLink.save();
            }
            // Commit happens only after every form has been saved.
            tran.commit();
        }catch (Exception e){
            // Any exception undoes the delete and the inserts made so far, and finally ends the
            // transaction.
            tran.rollback();
            logger.error("ChanProApplyService.addLinkBatch新增异常:",e);
            return F.Either.Right(FailCoding.PRO_APPLY_LINK_ADD_BATCH_ERROR);
        }finally {
            tran.end();
        }
        return F.Either.Left(true);
    }

    /**
     * 验证是否重复
     * 根据机构号和银行编号验证
     */
    private F.Either<Boolean, Error> verifyIsRepeat(ProApplybankLinkForm form) {
        ExpressionList<ProApplybankLink> expr = Ebean.find(ProApplybankLink.class)
                .where().eq("proNo", form.getProNo()).eq("bankNo", form.getBankNo());
        //如果id是空的就是新增,如果是存在的就是编辑,非id字段就不能相等
        if(null!=form.getId()){
            // When editing, the row itself is excluded, so only other rows with the same proNo and
            // bankNo count as repeats.
            expr.ne("id",form.getId());
        }
        int count = expr.findCount();
        // A single matching row is enough to reject the save.
        if (count > 0) {
            return F.Either.Right(FailCoding.PRO_APPLY_LINK_SAVE_FAIL);
        }
        return F.Either.Left(true);
    }

    /**
     * 报件
     */
    public F.Either<Boolean, Error> proApplyBank(ProApplybankLinkForm form) {
        //查询服务商
        ChanInfo chanInfo=Ebean.find(ChanInfo.class)
                .where().eq("chanType",1)
                .eq("chanCode",form.getProNo())
                .setMaxRows(1)
                .findUnique();
        //查询不到服务商
        if(null==chanInfo||null==chanInfo.getOrgId()){
            // A missing ChanInfo, or one without orgId, stops here; applyBankForPro later uses
            // orgId for all of its lookups.
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_NOT_EXIST);
        }
        // Only the AUDIT_SUCCESS exam state may go on to apply.
        if(Enums.ChanExamState.AUDIT_SUCCESS.val() !=chanInfo.getExamState()){
            return F.Either.Right(FailCoding.PRO_APPLY_LINK_CHAN_PRO_NOT_EXAM);
        }
        //查询该机构的报件信息
        ProApplybankLink applybankLink = Ebean.find(ProApplybankLink.class)
                .where().eq("proNo", form.getProNo())
                .eq("bankNo", form.getBankNo())
                .setMaxRows(1)
                .findUnique();
        // A missing link row for this proNo and bankNo returns the same SERVICE_PROVIDER_NOT_EXIST
        // code as a missing ChanInfo.
        if(null==applybankLink){
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_NOT_EXIST);
        }
        //查询分账路由表格defr_center_mch
        List<DefrCenterMch> centerMches=Ebean.find(DefrCenterMch.class)
                .where().eq("merchantId",chanInfo.getChanCode()).findList();

        //查询分账通道表格
        List<DefrCenter> centers=Ebean.find(DefrCenter.class)
                .where().eq("otherCenterBank",applybankLink.getBankNo()).findList();
        // Keeps only routes whose ptCenterId matches the id of a center whose otherCenterBank is
        // the link's bankNo. For example, center ids {3,5} and route ptCenterIds {3,4,5} leave the
        // routes with 3 and 5.
        centerMches=centerMches.stream().filter(x->centers.stream().anyMatch(y->x.getPtCenterId()==y.getId().intValue())).collect(Collectors.toList());
        //通道产品表格
        List<TransType> transTypes=Ebean.find(TransType.class)
                .where().eq("bankNo",applybankLink.getBankNo()).findList();
        F.Either<Boolean, Error> either=null;
        // A settleStyle of 0 takes the route-only apply; any other value takes the full provider
        // apply.
        if(0==chanInfo.getSettleStyle()){
            either=applyBankForMch(applybankLink,centerMches,centers,transTypes);
        }else{
            either=applyBankForPro(applybankLink,chanInfo,centerMches,centers,transTypes);
        }
        return either;
    }

    /**
     * 分账报件
     */
    private F.Either<Boolean, Error> applyBankForMch(ProApplybankLink applybankLink,List<DefrCenterMch> centerMches,
                                                     List<DefrCenter> centers,List<TransType> transTypes){
        // This path sends only the bankNo and the remapped routes, with no ChanInfo or EntityInfo.
        DtoServiceProviderSyncReq providerSyncReq=new DtoServiceProviderSyncReq();
        providerSyncReq.setBankNo(applybankLink.getBankNo());
        TransType transType;
        for (DefrCenterMch centerMch:centerMches){
            // Picks the first center with this route's ptCenterId and a non-null otherCenterId,
            // falling back to a new DefrCenter.
            DefrCenter center=centers.stream().filter(x-> (x.getId().intValue() == centerMch.getPtCenterId())&&null!=x.getOtherCenterId()).findFirst().orElse(new DefrCenter());
            // Finds the TransType whose centerId equals the center's otherCenterId. With the
            // fallback center the predicate is always false, so a new TransType is used.
            transType=transTypes.stream().filter(x->null!=center.getOtherCenterId()&&x.getCenterId()==center.getOtherCenterId().intValue()).findFirst().orElse(new TransType());
            // The original route id moves to sourceCenterId before ptCenterId is replaced by
            // otherCenterId. No save is called on these entities here; they are only serialized
            // into the request.
            centerMch.setSourceCenterId(centerMch.getId());
            centerMch.setTransId(transType.getTransId());
            centerMch.setTransType(transType.getTransType());
            centerMch.setPtCenterId(center.getOtherCenterId());
            centerMch.setAgencyCode(center.getOtherCenterBank());
        }

        providerSyncReq.setDefrCenterMchs(centerMches);
        // The JSON round trip turns the DTO into the JsonNode body that post expects.
        JsonNode params = Json.fromJson(Json.toJson(providerSyncReq), JsonNode.class);
        Either<JsonNode, Error> either = Http.custom().url(ConfigManager.getStr("http.service.url")).build().post("/bank/addpropartner", params, JsonNode.class);
        // On a remote error the link is marked applyState 2 with the current time before the error
        // is returned.
        if (either.right.isDefined()) {
            applybankLink.setApplyState(2);
            applybankLink.setApplyTime(new Date());
            applybankLink.update();
            return F.Either.Right(either.right.get());
        }
        // On success the reply's top-level bankProNo is stored and applyState becomes 1.
        DtoServiceProviderSyncReq syncReq = Json.fromJson(either.left.get(), DtoServiceProviderSyncReq.class);
        applybankLink.setBankProNo(syncReq.getBankProNo());
        applybankLink.setApplyTime(new Date());
        applybankLink.setApplyState(1);
        applybankLink.update();
        return F.Either.Left(true);
    }

    /**
     * 一机一码报件
     */
    private F.Either<Boolean, Error> applyBankForPro(ProApplybankLink applybankLink,ChanInfo chanInfo,
                                                     List<DefrCenterMch> centerMches,List<DefrCenter> centers,
                                                     List<TransType> transTypes){
        // The EntityInfo here and the account, rate and WeChat config rows below are all loaded
        // before any remote call.
        EntityInfo entityInfo=Ebean.find(EntityInfo.class)
                .where().eq("id",chanInfo.getOrgId())
                .setMaxRows(1)
                .findUnique();
        //服务商帐户表格查询
        List<BankActTemp> bankActTemps=Ebean.find(BankActTemp.class)
                .where().eq("orgId",chanInfo.getOrgId())
                .findList();
        //一机一码调整费率表格
        List<ChanRateInfo> chanRateInfos = Ebean.find(ChanRateInfo.class).where().eq("orgId",chanInfo.getOrgId()).eq("state",1).findList();

        //微信直连
        ChanProWxConfig chanProWxConfig=Ebean.find(ChanProWxConfig.class)
                .where().eq("chanCode",chanInfo.getChanCode())
                .setMaxRows(1).findUnique();
        // This request object is replaced with a fresh one before each later call.
        DtoServiceProviderSyncReq providerSyncReq=new DtoServiceProviderSyncReq();

        //服务商并没有报件编号去报件,就新增服务商
        if(StringUtils.isBlank(applybankLink.getBankProNo())){
            // usePolling is set to 0 on the in-memory ChanInfo only for serialization; it is not
            // saved here.
            chanInfo.setUsePolling(0);
            providerSyncReq.setBankNo(applybankLink.getBankNo());
            providerSyncReq.setChanInfo(chanInfo);
            providerSyncReq.setEntityInfo(entityInfo);
            JsonNode params = Json.fromJson(Json.toJson(providerSyncReq), JsonNode.class);
            try{
                // A blank bankProNo means the provider is new, so it is created via saveProvider.
                // Exceptions from the post, parsing or update become the sync-fail code.
                Either<JsonNode, Error> either = Http.custom().url(ConfigManager.getStr("http.service.url")).build().post("/bank/saveProvider", params, JsonNode.class);
                if (either.right.isDefined()) {
                    applybankLink.setApplyState(2);
                    applybankLink.setApplyTime(new Date());
                    applybankLink.update();
                    return F.Either.Right(either.right.get());
                }
                DtoServiceProviderSyncReq syncReq = Json.fromJson(either.left.get(), DtoServiceProviderSyncReq.class);
                // Unlike the route-only path, bankProNo comes from the chanCode of the ChanInfo in
                // the reply.
                applybankLink.setBankProNo(syncReq.getChanInfo().getChanCode());
                applybankLink.setApplyTime(new Date());
                applybankLink.setApplyState(1);
                applybankLink.update();
            }catch (Exception e){
                logger.error("服务商同步失败：",e);
                return F.Either.Right(FailCoding.PRO_APPLY_LINK_CHAN_PRO_SYNC_FAIL);
            }
        }
        //服务商已经报件了编号去报件,就修改服务商
        else{
            chanInfo.setUsePolling(0);
            providerSyncReq.setBankNo(applybankLink.getBankNo());
            providerSyncReq.setChanInfo(chanInfo);
            providerSyncReq.setEntityInfo(entityInfo);
            providerSyncReq.setBankProNo(applybankLink.getBankProNo());
            JsonNode params = Json.fromJson(Json.toJson(providerSyncReq), JsonNode.class);
            // An existing bankProNo is sent with updateProvider. This call has no try, so
            // exceptions propagate to the caller.
            Either<JsonNode, Error> either = Http.custom().url(ConfigManager.getStr("http.service.url")).build().post("/bank/updateProvider", params, JsonNode.class);
            if (either.right.isDefined()) {
                applybankLink.setApplyState(2);
                applybankLink.setApplyTime(new Date());
                applybankLink.update();
                return F.Either.Right(either.right.get());
            }
            DtoServiceProviderSyncReq syncReq = Json.fromJson(either.left.get(), DtoServiceProviderSyncReq.class);
            applybankLink.setBankProNo(syncReq.getChanInfo().getChanCode());
            applybankLink.setApplyTime(new Date());
            applybankLink.setApplyState(1);
            applybankLink.update();
        }

        //查询到微信直连配置就去报件
        if(null!=chanProWxConfig){
            // From here on the link already has applyState 1, so a later failure returns Right
            // without changing that state. A WeChat config failure skips the account, rate and
            // route steps.
            providerSyncReq=new DtoServiceProviderSyncReq();
            providerSyncReq.setBankNo(applybankLink.getBankNo());
            providerSyncReq.setBankProNo(applybankLink.getBankProNo());
            providerSyncReq.setChanProWxConfig(chanProWxConfig);
            JsonNode params = Json.fromJson(Json.toJson(providerSyncReq), JsonNode.class);
            Either<JsonNode, Error> either = Http.custom().url(ConfigManager.getStr("http.service.url")).build().post("/bank/setProvider", params, JsonNode.class);
            if (either.right.isDefined()) {
                return F.Either.Right(either.right.get());
            }
        }

        //查询到服务商帐户表格就去报件
        if(!CollectionUtils.isEmpty(bankActTemps)){
            // The account step runs only when BankActTemp rows exist for the org.
            providerSyncReq=new DtoServiceProviderSyncReq();
            providerSyncReq.setBankNo(applybankLink.getBankNo());
            providerSyncReq.setBankProNo(applybankLink.getBankProNo());
            providerSyncReq.setBankActTemps(bankActTemps);
            JsonNode params = Json.fromJson(Json.toJson(providerSyncReq), JsonNode.class);
            Either<JsonNode, Error> either = Http.custom().url(ConfigManager.getStr("http.service.url")).build().post("/bank/setProviderAct", params, JsonNode.class);
            if (either.right.isDefined()) {
                return F.Either.Right(either.right.get());
            }

            //查询到一机一码调整费率表就去报件
            if(!CollectionUtils.isEmpty(chanRateInfos)){
                // This rate step is nested in the account step, so rates are never sent when there
                // are no account rows, even if rate rows exist.
                providerSyncReq=new DtoServiceProviderSyncReq();
                providerSyncReq.setBankNo(applybankLink.getBankNo());
                providerSyncReq.setBankProNo(applybankLink.getBankProNo());
                providerSyncReq.setChanRateInfos(chanRateInfos);
                JsonNode jsonNode = Json.fromJson(Json.toJson(providerSyncReq), JsonNode.class);
                Either<JsonNode, Error> rest = Http.custom().url(ConfigManager.getStr("http.service.url")).build().post("/bank/setChanRateInfo", jsonNode, JsonNode.class);
                if (rest.right.isDefined()) {
                    return F.Either.Right(rest.right.get());
                }
            }
        }

        //查询到分账路由就去报件
        if(!CollectionUtils.isEmpty(centerMches)){
            // Routes are remapped exactly as in applyBankForMch, but they are sent with the
            // bankProNo to setProviderTransType.
            providerSyncReq=new DtoServiceProviderSyncReq();
            providerSyncReq.setBankNo(applybankLink.getBankNo());
            providerSyncReq.setBankProNo(applybankLink.getBankProNo());
            TransType transType;
            for (DefrCenterMch centerMch:centerMches){
                DefrCenter center=centers.stream().filter(x-> (x.getId().intValue() == centerMch.getPtCenterId())&&null!=x.getOtherCenterId()).findFirst().orElse(new DefrCenter());
                transType=transTypes.stream().filter(x->null!=center.getOtherCenterId()&&x.getCenterId()==center.getOtherCenterId().intValue()).findFirst().orElse(new TransType());
                centerMch.setSourceCenterId(centerMch.getId());
                centerMch.setTransId(transType.getTransId());
                centerMch.setTransType(transType.getTransType());
                centerMch.setPtCenterId(center.getOtherCenterId());
                centerMch.setAgencyCode(center.getOtherCenterBank());
            }

            providerSyncReq.setDefrCenterMchs(centerMches);
            JsonNode params = Json.fromJson(Json.toJson(providerSyncReq), JsonNode.class);
            Either<JsonNode, Error> either = Http.custom().url(ConfigManager.getStr("http.service.url")).build().post("/bank/setProviderTransType", params, JsonNode.class);
            if (either.right.isDefined()) {
                return F.Either.Right(either.right.get());
            }
        }
        // Left true means every step whose data existed has succeeded.
        return F.Either.Left(true);
    }
}
