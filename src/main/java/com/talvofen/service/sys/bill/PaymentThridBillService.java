/*
 * Stores third-party bill configuration records through Ebean. Each method builds a query on
 * ThridPartyBill and wraps the outcome in an Either, with the result in Left and a FailCoding
 * error in Right. save and edit both require a non-empty companion and a bill type. Both are
 * refused when another record already holds that companion. Query filters are optional, and a form
 * field left null or blank adds no condition.
 */
package com.talvofen.service.sys.bill;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.talvofen.db.Pager;
import com.talvofen.domain.bill.ThridPartyBill;
import com.talvofen.form.sys.bill.ThridPartyBillForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F.Either;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

import static com.talvofen.commons.FailCoding.*;
import static com.talvofen.supports.lib.F.Either.Left;
import static com.talvofen.supports.lib.F.Either.Right;

@Service
public class PaymentThridBillService {
    Logger log = LoggerFactory.getLogger(PaymentThridBillService.class);


    /**
     * Loads the stored row by the form's id, checks the companion against other rows, then copies
     * the form onto the row and updates it. If no row has that id, thridPartyBill stays null and
     * the copy throws inside the try, so the caller gets PAY_THRIDBILL_EDIT_FAIL.
     */
    public Either<ThridPartyBill,Error> edit(ThridPartyBillForm thridPartyBillForm) {
        log.info("----------编辑账单配置----------");
        // isEmpty, not isBlank, is used here, so a companion of only spaces passes this check.
        if (StringUtils.isEmpty(thridPartyBillForm.getCompanion())||null ==thridPartyBillForm.getBillType()) {
            return Right(PAY_THRIDBILL_EDIT_FAIL);
        }

        ThridPartyBill thridPartyBill = Ebean.find(ThridPartyBill.class).where().eq("id", thridPartyBillForm.getId()).findUnique();
        //编辑的时候也要取到表单Form中的主键Id
        try {
            // The ne on id leaves out the row being edited, so keeping its own companion is no
            // conflict. For example, editing id 5 with companion X when only id 5 has X finds
            // nothing.
            List<ThridPartyBill> list = Ebean.find(ThridPartyBill.class).where().ne("id", thridPartyBillForm.getId()).eq("companion", thridPartyBillForm.getCompanion()).findList();
            if (list.size() > 0) {
                return Right(PAY_THRIDBILL_PARTNER_FAIL);
            }
            // centerName, centerId and createdTime are excluded so they keep the values save gave
            // them, whatever the form holds.
            BeanUtils.copyProperties(thridPartyBillForm, thridPartyBill, "centerName", "centerId", "createdTime");
            thridPartyBill.update();
        } catch (Exception e) {
            log.error("PaymentThridBillService编辑账单配置失败", e);
            return Right(PAY_THRIDBILL_EDIT_FAIL);
        }
        return Left(thridPartyBill);
    }

    public Either<ThridPartyBill, Error> findById(ThridPartyBillForm form) {
        // A missing row still comes back as Left holding null, not as a Right error.
        return Left(Ebean.find(ThridPartyBill.class).where().eq("id",form.getId()).findUnique());
    }

    /**
     * id and billType match exactly, while companion and bankNo match as substrings through the
     * surrounding % wildcards. The form is passed to Pager.genePager together with the query.
     */
    public Either<Pager<ThridPartyBill>, Error> findPageByProperty(ThridPartyBillForm thridPartyBillForm) {
        ExpressionList<ThridPartyBill> exp = Ebean.find(ThridPartyBill.class).where();
        if (null != thridPartyBillForm.getId()) {
            exp.eq("id", thridPartyBillForm.getId());
        }
        if (StringUtils.isNotBlank(thridPartyBillForm.getCompanion())) {
            exp.like("companion", "%" + thridPartyBillForm.getCompanion() + "%");
        }
        if(StringUtils.isNotBlank(thridPartyBillForm.getBankNo())){
            exp.like("bankNo","%" + thridPartyBillForm.getBankNo() + "%");
        }
        if (null != thridPartyBillForm.getBillType()) {
            exp.eq("billType", thridPartyBillForm.getBillType());
        }
        Query<ThridPartyBill> query = exp.query();
        return Left(Pager.genePager(query, thridPartyBillForm));
    }

    /**
     * Uses the same filters as findPageByProperty except bankNo, and returns every match without
     * paging.
     */
    public Either<List<ThridPartyBill>, Error> findByProperty(ThridPartyBillForm thridPartyBillForm) {
        ExpressionList<ThridPartyBill> exp = Ebean.find(ThridPartyBill.class).where();
        if (null != thridPartyBillForm.getId()) {
            exp.eq("id", thridPartyBillForm.getId());
        }
        if (StringUtils.isNotBlank(thridPartyBillForm.getCompanion())) {
            exp.like("companion", "%" + thridPartyBillForm.getCompanion() + "%");
        }
        if (null != thridPartyBillForm.getBillType()) {
            exp.eq("billType", thridPartyBillForm.getBillType());
        }
        return Left(exp.findList());
    }

    public Either<List<ThridPartyBill>, Error> findAll() {
        return Left(Ebean.find(ThridPartyBill.class).findList());
    }


    /**
     * The companion check has no id exclusion because the record is new, so any existing row with
     * that companion blocks the insert.
     */
    public Either<ThridPartyBill, Error> save(ThridPartyBillForm thridPartyBillForm) {
        log.info("----------添加账单配置----------");
        if (StringUtils.isEmpty(thridPartyBillForm.getCompanion())||null==thridPartyBillForm.getBillType()) {
            return Right(PAY_THRIDBILL_SAVE_FAIL);
        }
        ThridPartyBill thridPartyBill = new ThridPartyBill();
        try {
            List<ThridPartyBill> list = Ebean.find(ThridPartyBill.class).where().eq("companion", thridPartyBillForm.getCompanion()).findList();
            if (list.size() > 0) {
                return Right(PAY_THRIDBILL_PARTNER_FAIL);
            }
            BeanUtils.copyProperties(thridPartyBillForm, thridPartyBill);
            // These three values are set after the copy, so they override anything the form
            // supplied.
            thridPartyBill.setCenterId(0);
            thridPartyBill.setCenterName("default");
            thridPartyBill.setCreatedTime(new Date());
            thridPartyBill.save();
        } catch (Exception e) {
            log.error("PaymentThridBillService新增账单配置失败", e);
            return Right(PAY_THRIDBILL_SAVE_FAIL);
        }
        return Left(thridPartyBill);
    }

    /**
     * A null id and an id with no row both give PAY_THRIDBILL_NO_EXIST. Only an exception during
     * lookup or delete gives PAY_THRIDBILL_DELETE_FAIL.
     */
    public Either<Boolean, Error> delete(Long id) {
        log.info("----------删除账单配置----------");
        ThridPartyBill thridPartyBill = null;
        try {
            if (null == id ) {
                return Right(PAY_THRIDBILL_NO_EXIST);
            }

            thridPartyBill = Ebean.find(ThridPartyBill.class).
                    where().eq("id", id).findUnique();
            if (thridPartyBill == null) {
                return Right(PAY_THRIDBILL_NO_EXIST);
            }
            thridPartyBill.delete();

        } catch (Exception e) {
            log.error("PaymentThridBillService删除账单配置失败", e);
            return Right(PAY_THRIDBILL_DELETE_FAIL);
        }
        return Left(true);
    }


}
