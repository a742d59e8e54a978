/*
 * Manages the transaction type configured for a payment center, keyed by center id so that each
 * center has at most one. Create and modify first check that the center and a TransApi matching
 * the form's transId and bankNo pair both exist. Modify then writes the type and the center's
 * tradeType inside one transaction. The query methods filter by trade type text, center and bank.
 * findByPage can further limit results to the transId and bankNo pairs listed in a channel's rate
 * entries. All methods report failures as FailCoding or Error values on the Right of an Either.
 */
package com.talvofen.service.sys.pays;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Expr;
import com.avaje.ebean.Expression;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.Transaction;
import com.google.common.collect.Lists;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.order.TransApi;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.TransType;
import com.talvofen.form.sys.pays.TransTypeForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.F.Either;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;

@Service
public class PaymentTradeTypeService {
    private static Logger logger = LoggerFactory.getLogger(PaymentTradeTypeService.class);

    public F.Either<TransType, Error> createModel(TransTypeForm form) {
        DefrCenter center = Ebean.find(DefrCenter.class).where().eq("id", form.getCenterId()  ).findUnique();
        if (center == null) {
            return F.Either.Right(FailCoding.PAYMENT_CENTER_NOT_EXIST);
        }
        // The API is identified by the transId and bankNo pair, so a transId known only under
        // another bank is rejected.
        TransApi tradeApi = Ebean.find(TransApi.class).where().eq("transId", form.getTransId()).eq("bankNo",form.getBankNo()).findUnique();
        if (tradeApi == null) {
            return F.Either.Right(FailCoding.PAYMENT_TRADE_API_NOT_EXIST);
        }

        // Any existing type for the center blocks creation, so the center id works as the unique
        // key of TransType.
        TransType type = Ebean.find(TransType.class).where().eq("centerId", form.getCenterId()).findUnique();
        if (type != null) {
            return F.Either.Right(FailCoding.PAYMENT_TRADETYPE_NAME_EXIST);
        }

        type = new TransType();
        // All form properties are copied first. The setters below then override the center id,
        // trans id, trans type, bank number and pattern with values from the stored center and
        // API.
        BeanUtils.copyProperties(form,type);
        if (center.getTradeType()!=null){
            type.setCenterPattern(center.getTradeType());
        }
        type.setWxOauthAppid(form.getWxOauthAppid());
        type.setCenterId(center.getId());
        type.setTransId(tradeApi.getTransId());
        type.setTransType(tradeApi.getTransType());
        // The bank number comes from the center, not from the form's bankNo that was used in the
        // API lookup.
        type.setBankNo(center.getBankNo());
        type.setCenterPattern(center.getTradeType());
        type.setCreatedTime(new Date());
        type.setConnectType(form.getConnectType());
        type.save();
        return F.Either.Left(type);
    }

    public F.Either<TransType, Error> modifyModel(TransTypeForm form)  {
        DefrCenter center = Ebean.find(DefrCenter.class).where().eq("id", form.getCenterId()  ).findUnique();
        if (center == null) {
            return F.Either.Right(FailCoding.PAYMENT_CENTER_NOT_EXIST);
        }

        TransApi tradeApi = Ebean.find(TransApi.class).where().eq("transId", form.getTransId()).eq("bankNo",form.getBankNo()).findUnique();
        if (tradeApi == null) {
            return F.Either.Right(FailCoding.PAYMENT_TRADE_API_NOT_EXIST);
        }

        TransType type = Ebean.find(TransType.class).where().eq("center_id", form.getCenterId()).findUnique();
        if (type == null) {
            return F.Either.Right(FailCoding.PAYMENT_TRADETYPE_NOT_EXIST);
        }
        // The stored createdTime and the API's transType are pushed into the form before copying.
        // copyProperties copies every matching property including nulls, so without this the
        // creation time would be lost. Any other field left null on the form still overwrites the
        // stored value.
        form.setCreatedTime(type.getCreatedTime());
        form.setTransType(tradeApi.getTransType());
        form.setUpdatedTime(new Date());
        // Both updates share one transaction so the type and the center's tradeType change
        // together. Any exception rolls both back, is logged and returns INTERNAL_SERVER_ERROR,
        // and end() runs on every path. The lookups above run before the transaction begins.
        Transaction transaction = Ebean.beginTransaction();
        try{
            BeanUtils.copyProperties(form,type);
            type.update();
            // The center's tradeType is replaced by the form's centerPattern even when that value
            // is null.
            center.setTradeType(form.getCenterPattern());
            center.update();
            transaction.commit();
        }catch (Exception e){
            transaction.rollback();
            logger.error("PaymentTradeTypeService修改支付类型失败",e);
            return F.Either.Right(Error.INTERNAL_SERVER_ERROR);
        }finally {
            transaction.end();
        }


        return F.Either.Left(type);
    }

    public F.Either<Boolean, Error> delModel(TransTypeForm form){
        // Deletion, like findById below, locates the type by center id rather than by a separate
        // type id.
        TransType type = Ebean.find(TransType.class).where().eq("centerId",form.getCenterId()).findUnique();
        if(type == null ){
            return  Either.Right(FailCoding.PAYMENT_TRADETYPE_NOT_EXIST);
        }
        type.delete();
        return  Either.Left(true);
    }

    public F.Either<TransType, Error> findById(@RequestBody  TransTypeForm form){
        TransType transType = Ebean.find(TransType.class).where().eq("centerId",form.getCenterId()).findUnique();
        if (transType == null){
            return Either.Right(FailCoding.PAYMENT_TRADETYPE_NOT_EXIST);
        }
        return  Either.Left(transType);
    }

    public F.Either<List<TransType>, Error> findAll(){
        List<TransType> list = Ebean.find(TransType.class).where().findList();
        if(list == null || list.size() == 0 ){
            return  Either.Right(FailCoding.DATA_NOT_EXIST);
        }
        return Either.Left(list);
    }

    public F.Either<List<TransType>, Error> findByList(TransTypeForm form){
        ExpressionList<TransType> exp = Ebean.find(TransType.class).where();
        // The trade type text is matched as a substring, so "pay" matches any transType containing
        // it. A blank value adds no filter.
        if (StringUtils.isNotBlank(form.getTransType())){
            exp.like("transType","%"+form.getTransType()+"%");
        }
        if (form.getCenterId() != null){
            exp.eq("centerId",form.getCenterId());
        }
        List<TransType> list = exp.findList();
        if(list == null || list.size() == 0 ){
            return  Either.Right(FailCoding.DATA_NOT_EXIST);
        }
        return Either.Left(list);
    }

    public F.Either<Pager<TransType>, Error> findByPage(TransTypeForm form){
        ExpressionList<TransType> exp = Ebean.find(TransType.class).where();
        // Without a channel number, only the optional trade type, center and bank filters apply.
        if (form.getChanNo() == null){
            if (StringUtils.isNotBlank(form.getTransType())){
                exp.like("transType","%"+form.getTransType()+"%");
            }
            if (form.getCenterId() != null){
                exp.eq("centerId",form.getCenterId());
            }
            if (form.getBankNo() != null){
                exp.eq("bank_no",form.getBankNo());
            }
        }else{
            // With a channel number, the same filters are applied, and results are further limited
            // to the transId and bankNo pairs in that channel's rate rows.
            List<ChanRateInfo> chanRateInfos  = Ebean.find(ChanRateInfo.class).where().eq("chan_no",form.getChanNo()).findList();

            if (StringUtils.isNotBlank(form.getTransType())){
                exp.like("transType","%"+form.getTransType()+"%");
            }
            if (form.getCenterId() != null){
                exp.eq("centerId",form.getCenterId());
            }
            if (form.getBankNo() != null){
                exp.eq("bank_no",form.getBankNo());
            }

            Expression pairs = null;
            for (ChanRateInfo chanRateInfo: chanRateInfos) {
                Expression pair = Expr.and(Expr.eq("transId",chanRateInfo.getTransId()),Expr.eq("bankNo",chanRateInfo.getBankNo()));
                // The pairs are ORed together, so rate rows A and B give (transId=A.transId and
                // bankNo=A.bankNo) or (transId=B.transId and bankNo=B.bankNo).
                pairs = pairs == null ? pair : Expr.or(pairs, pair);
            }
            // If the channel has no rate rows, an IN over an empty list is added in place of the
            // pair filter. That condition matches no rows, so the page comes back empty instead of
            // unrestricted.
            if (pairs == null){
                exp.in("transId",Lists.newArrayList());
            }else{
                exp.add(pairs);
            }
        }
        Query<TransType> query = exp.query();
        Pager<TransType> pager = Pager.genePager(query, form);

        // An empty page is reported as DATA_NOT_EXIST rather than as an empty Left pager.
        if (pager.innerData == null || pager.innerData.size() == 0 ) {
            return F.Either.Right(FailCoding.DATA_NOT_EXIST);
        }
        return F.Either.Left(pager);
    }

}
