/*
 * Creates, edits, deletes and queries global refund limits, with one record per payment center.
 * Create and edit both require an existing DefrCenter and store the form's fees multiplied by 100.
 * Every method returns an Either: the entity, list or pager on the Left, an error code on the
 * Right. Create derives the record id from the center id, while edit, delete and findById look the
 * record up by the form's limitNo. The list and page queries share the same optional modifyBy and
 * state filters, and an empty result becomes DATA_NOT_EXIST.
 */
package com.talvofen.service.sys.pays;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.GlobalRefundLimit;
import com.talvofen.form.sys.pays.GlobalRefundLimitForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.F.Either;

import java.util.Date;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class PaymentRefundLimitService {

    /**
     * 创建全局退款限额
     * @param form
     * @return
     */
    public F.Either<GlobalRefundLimit, Error> creatPaymentRefundLimit(GlobalRefundLimitForm form){
        GlobalRefundLimit paymentRefundLimit = Ebean.find(GlobalRefundLimit.class).where().idEq(DigestUtils.md5Hex(String.valueOf(form.getCenterId()))).findUnique();
        if (paymentRefundLimit != null){
            return  Either.Right(Error.NOT_FOUND);
        }
        if (Ebean.find(DefrCenter.class).where().idEq(form.getCenterId()).findUnique() == null){
            return  Either.Right(Error.NOT_FOUND);
        }
        // The id is the md5 hex of the center id's decimal text, so center 7 always maps to the
        // 32-character md5Hex("7"). This ties the limitNo to the center.
        String id = DigestUtils.md5Hex(String.valueOf(form.getCenterId()));
        GlobalRefundLimit limit = new GlobalRefundLimit();
        // Everything except the listed names is copied from the form. limitNo, the fees and the
        // state are then set explicitly below, so those values win over the copied ones.
        BeanUtils.copyProperties(form,limit,new String[]{"status","createdAt","limitNo"});
        limit.setLimitNo(id);
        // intValue drops any fraction before scaling, so a form fee of 12 is stored as 1200. A
        // null fee on the form throws NullPointerException at this line.
        limit.setSingleRefundFee(form.getSingleRefundFee().intValue() * 100);
        limit.setDayRefundFee(form.getDayRefundFee().intValue() * 100);
        // A missing state defaults to 1. An edit keeps the stored state unless the form supplies
        // one.
        if (form.getState() != null) {
            limit.setState(form.getState());
        }else {
            limit.setState(1);
        }
        limit.setCreatedTime(new Date());
        limit.save();

        return Either.Left(limit);
    }

    /**
     * 编辑全局退款限额
     * @param form
     * @return
     */
    public F.Either<GlobalRefundLimit, Error> modifyPaymentRefundLimit(GlobalRefundLimitForm form){
        // Edits locate the row by the form's limitNo, not by the center id, so the client must
        // send the limitNo returned by create.
        GlobalRefundLimit paymentRefundLimit = Ebean.find(GlobalRefundLimit.class).where().idEq(form.getLimitNo()).findUnique();
        if (paymentRefundLimit == null){
            return  Either.Right(Error.NOT_FOUND);
        }
        if (Ebean.find(DefrCenter.class).where().idEq(form.getCenterId()).findUnique() == null){
            return  Either.Right(Error.NOT_FOUND);
        }
        // createdTime, limitNo and state are excluded so the copy cannot overwrite the key, the
        // creation time or the stored state with form values.
        BeanUtils.copyProperties(form,paymentRefundLimit,new String[]{"createdTime","limitNo","state"});
        paymentRefundLimit.setModifyTime(new Date());
        // The same integer-part times 100 scaling as create applies, so stored fees stay in the
        // same unit.
        paymentRefundLimit.setSingleRefundFee(form.getSingleRefundFee().intValue() * 100);
        paymentRefundLimit.setDayRefundFee(form.getDayRefundFee().intValue() * 100);
        if (form.getState() != null) {
            paymentRefundLimit.setState(form.getState());
        }
        paymentRefundLimit.update();
        return Either.Left(paymentRefundLimit);
    }


    /**
     * 删除全局退款限额
     * @param form
     * @return
     */
    public F.Either<Boolean, Error> deletePaymentRefundLimit(GlobalRefundLimitForm form){
        GlobalRefundLimit paymentRefundLimit = Ebean.find(GlobalRefundLimit.class).where().idEq(form.getLimitNo()).findUnique();
        if (paymentRefundLimit == null){
            return  Either.Right(Error.NOT_FOUND);
        }
        paymentRefundLimit.delete();
        return Either.Left(true);
    }


    /**
     * 根据id查询全局退款限额
     * @param form
     * @return
     */
    public F.Either<GlobalRefundLimit, Error> findById(GlobalRefundLimitForm form){
        GlobalRefundLimit  paymentRefundLimit= Ebean.find(GlobalRefundLimit.class).where().idEq(form.getLimitNo()).findUnique();
        if (paymentRefundLimit == null){
            return  Either.Right(Error.NOT_FOUND);
        }
        return Either.Left(paymentRefundLimit);
    }

    /**
     * 根据支付中心查询全局退款限额
     * @param form
     * @return
     */
    public F.Either<GlobalRefundLimit, Error> findbyCenterId(GlobalRefundLimitForm form){
        // This query uses the centerId column directly, whereas create keys rows by the md5 of the
        // center id.
        GlobalRefundLimit  paymentRefundLimit= Ebean.find(GlobalRefundLimit.class).where().eq("centerId",form.getCenterId()).findUnique();
        if (paymentRefundLimit == null){
            return  Either.Right(Error.NOT_FOUND);
        }
        return Either.Left(paymentRefundLimit);
    }

    /**
     * 查询全部退款全局限额
     * @return
     */
    public F.Either<List<GlobalRefundLimit>, Error> findAll(){
        List<GlobalRefundLimit> list = Ebean.find(GlobalRefundLimit.class).where().findList();
        // An empty table is reported as DATA_NOT_EXIST rather than as an empty Left list.
        if(list == null || list.size() == 0 ){
            return  Either.Right(FailCoding.DATA_NOT_EXIST);
        }
        return Either.Left(list);
    }

    /**
     * 分页查询
     * @param form
     * @return
     */
    public F.Either<Pager<GlobalRefundLimit>, Error> findByPage(GlobalRefundLimitForm form){
        ExpressionList<GlobalRefundLimit> exp = Ebean.find(GlobalRefundLimit.class).where();
        // Each filter is added only when supplied: a blank modifyBy or a null state leaves that
        // column unfiltered, and with neither, every limit is matched.
        if (StringUtils.isNotBlank(form.getModifyBy())){
            exp.eq("modifyBy",form.getModifyBy());
        }
        if (form.getState() != null){
            exp.eq("state",form.getState());
        }
        Query<GlobalRefundLimit> query = exp.query();
        // The filtered query and the form are passed to Pager.genePager. A pager whose innerData
        // is null or empty is turned into DATA_NOT_EXIST.
        Pager<GlobalRefundLimit> pager = Pager.genePager(query, form);

        if (pager.innerData == null || pager.innerData.size() == 0 ) {
            return F.Either.Right(FailCoding.DATA_NOT_EXIST);
        }
        return F.Either.Left(pager);
    }

    /**
     * 条件查询
     * @param form
     * @return
     */
    public F.Either<List<GlobalRefundLimit>, Error> findByList(GlobalRefundLimitForm form){
        // This uses the same filters as findByPage but returns every match without paging.
        ExpressionList<GlobalRefundLimit> exp = Ebean.find(GlobalRefundLimit.class).where();
        if (StringUtils.isNotBlank(form.getModifyBy())){
            exp.eq("modifyBy",form.getModifyBy());
        }
        if (form.getState() != null){
            exp.eq("state",form.getState());
        }
        List<GlobalRefundLimit> list = exp.findList();
        if(list == null || list.size() == 0 ){
            return  Either.Right(FailCoding.DATA_NOT_EXIST);
        }
        return Either.Left(list);
    }
}
