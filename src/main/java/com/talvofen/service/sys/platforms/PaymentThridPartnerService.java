/*
 * Manages ThirdPartyCompanion records through Ebean: list all, paged search, create, update,
 * delete and find by id. Both companion and companionName are kept unique. save rejects either
 * value if any row already holds it, and update rejects them when they belong to a different row.
 * Results are wrapped in Either, with Left for data and Right for a FailCoding or Error value. The
 * duplicate queries in save and update run outside the try/catch, so their failures propagate,
 * while the guarded persisting steps log and return INTERNAL_SERVER_ERROR.
 */
package com.talvofen.service.sys.platforms;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.ThirdPartyCompanion;
import com.talvofen.form.sys.platforms.ThirdPartyCompanionForm;
import com.talvofen.supports.lib.F.Either;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class PaymentThridPartnerService {

    public static final Logger logger = LoggerFactory.getLogger(PaymentThridPartnerService.class);

    public List<ThirdPartyCompanion> findAll() {
        // No condition is added, so every row is loaded.
        return Ebean.find(ThirdPartyCompanion.class).where().findList();
    }

    public Either<Pager<ThirdPartyCompanion>, com.talvofen.supports.lib.Error> finPage(ThirdPartyCompanionForm form) {
        // companion and bankNo are exact matches and companionName a substring match, each applied
        // only when not blank; no ordering is set.
        ExpressionList<ThirdPartyCompanion> exp = Ebean.find(ThirdPartyCompanion.class).where();
        if (StringUtils.isNotBlank(form.getCompanion())) {
            exp.eq("companion", form.getCompanion());
        }
        if (StringUtils.isNotBlank(form.getCompanionName())) {
            exp.like("companionName", "%" + form.getCompanionName() + "%");
        }
        if (StringUtils.isNotBlank(form.getBankNo())) {
            exp.eq("bankNo", form.getBankNo());
        }
        Pager<ThirdPartyCompanion> page = Pager.genePager(exp.query(), form);
        return Either.Left(page);
    }

    public Either<ThirdPartyCompanion, com.talvofen.supports.lib.Error> save(ThirdPartyCompanionForm form) {
        // Both lookups run before either check, so a clash on companion is reported as
        // THRIDPARTNER_NO_FAIL even when the name clashes too.
        List<ThirdPartyCompanion> pList = Ebean.find(ThirdPartyCompanion.class).where()
                .eq("companion", form.getCompanion()).findList();
        List<ThirdPartyCompanion> nList = Ebean.find(ThirdPartyCompanion.class).where()
                .eq("companionName", form.getCompanionName()).findList();
        if (pList != null && pList.size() > 0) {
            return Either.Right(FailCoding.THRIDPARTNER_NO_FAIL);
        }

        if (nList != null && nList.size() > 0) {
            return Either.Right(FailCoding.THRIDPARTNER_NAME_FAIL);
        }
        try {
            ThirdPartyCompanion partner = new ThirdPartyCompanion();
            // All matching properties come from the form; createTime is then set to now, replacing
            // any copied value.
            BeanUtils.copyProperties(form, partner);
            partner.setCreateTime(new Date());
            Ebean.save(partner);
            return Either.Left(partner);
        } catch (Exception e) {
            logger.error("PaymentThridPartnerService新增第三方商户失败", e);
            return Either.Right(com.talvofen.supports.lib.Error.INTERNAL_SERVER_ERROR);
        }
    }

    public Either<ThirdPartyCompanion, com.talvofen.supports.lib.Error> update(ThirdPartyCompanionForm form) {
        ThirdPartyCompanion payThird = null;
        // With a null id no existing row is loaded and payThird stays null.
        if (form.getId() != null) {
            payThird = Ebean.find(ThirdPartyCompanion.class).where().eq("id", form.getId()).findUnique();
            if (payThird == null) {
                return Either.Right(FailCoding.THRIDPARTNER_NOT);
            }
        }

        ThirdPartyCompanion parnter = Ebean.find(ThirdPartyCompanion.class).where()
                .eq("companion", form.getCompanion()).findUnique();
        ThirdPartyCompanion parnterName = Ebean.find(ThirdPartyCompanion.class).where()
                .eq("companionName", form.getCompanionName()).findUnique();

        // A companion code is accepted only if the row holding it has the form's id, e.g. a code
        // held by id 3 while editing id 5 is rejected.
        if (null != parnter && !parnter.getId().equals(form.getId())) {
            return Either.Right(FailCoding.THRIDPARTNER_NO_FAIL);
        }
        // A taken name is rejected unless it equals the edited row's current name, so keeping the
        // same name passes.
        if (null != parnterName && !payThird.getCompanionName().equals(parnterName.getCompanionName())) {
            return Either.Right(FailCoding.THRIDPARTNER_NAME_FAIL);
        }

        try {
            // A fresh bean filled from the form is what gets updated, rather than payThird; only
            // createTime is carried over from the stored row, or set to now when no row was
            // loaded.
            Date createTime = payThird != null ? payThird.getCreateTime() : new Date();
            payThird = new ThirdPartyCompanion();
            BeanUtils.copyProperties(form, payThird);
            payThird.setCreateTime(createTime);
            Ebean.update(payThird);
            return Either.Left(payThird);
        } catch (Exception e) {
            logger.error("PaymentThridPartnerService修改第三方商户失败", e);
            return Either.Right(com.talvofen.supports.lib.Error.INTERNAL_SERVER_ERROR);
        }
    }

    public Either<Boolean, com.talvofen.supports.lib.Error> delete(Integer id) {
        // A null id returns THRIDPARTNER_NOT without querying.
        if (id == null) {
            return Either.Right(FailCoding.THRIDPARTNER_NOT);
        }
        try {
            // Lookup and delete share one try, so a failure in either is logged and returned as
            // INTERNAL_SERVER_ERROR.
            ThirdPartyCompanion partner = Ebean.find(ThirdPartyCompanion.class).where().eq("id", id).findUnique();
            Ebean.delete(partner);
        } catch (Exception e) {
            logger.error("PaymentThridPartnerService删除第三方商户失败", e);
            return Either.Right(com.talvofen.supports.lib.Error.INTERNAL_SERVER_ERROR);
        }
        return Either.Left(true);
    }

    public ThirdPartyCompanion findById(Integer id) {
        // idEq matches on the entity's id property; an unknown id returns null.
        return Ebean.find(ThirdPartyCompanion.class).where().idEq(id).findUnique();
    }

}
