/*
 * Manages SystemProvCity area records through paged search, lookup by id, creation, update and
 * deletion, and keeps areaCode unique across rows. Each method reads a PaymentAreaForm and returns
 * an Either, with Left holding the record or result and Right holding a FailCoding error.
 */
package com.talvofen.service.sys.pays;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.SystemProvCity;
import com.talvofen.form.sys.pays.PaymentAreaForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class PaymentAreaService {

    /**
     * areaCode and adCode are exact filters and name is a substring filter, each added only when
     * non-blank. Rows are ordered by areaCode before paging.
     */
    public F.Either<Pager<SystemProvCity>,Error> searchForPage(PaymentAreaForm form) {
        ExpressionList<SystemProvCity> exp = Ebean.find(SystemProvCity.class).where();
        if(StringUtils.isNotBlank(form.getAreaCode())) {
            exp.eq("areaCode", form.getAreaCode());
        }
        if(StringUtils.isNotBlank(form.getName())) {
            exp.like("name", "%" + form.getName() + "%");
        }
        if(StringUtils.isNotBlank(form.getAdCode())) {
            exp.eq("adCode",form.getAdCode());
        }

        exp.orderBy("areaCode");
        Pager<SystemProvCity> pager = Pager.genePager(exp.query(), form);
        return F.Either.Left(pager);
    }

    /**
     * Left holds null when no row has the id.
     */
    public F.Either<SystemProvCity,Error> searchById(PaymentAreaForm form) {
        return F.Either.Left(Ebean.find(SystemProvCity.class,form.getId()));
    }

    public F.Either<SystemProvCity,Error> add(PaymentAreaForm form) {
        // Returns AREA_CODE_EXIT if any row already has this areaCode. Otherwise a new record
        // takes areaCode, name and adCode from the form.
        SystemProvCity provCity = Ebean.find(SystemProvCity.class).where().eq("areaCode", form.getAreaCode()).findUnique();
        if(null != provCity) {
            return F.Either.Right(FailCoding.AREA_CODE_EXIT);
        }
        provCity = new SystemProvCity();
        provCity.setAreaCode(form.getAreaCode());
        provCity.setName(form.getName());
        provCity.setAdCode(form.getAdCode());
        provCity.save();
        return F.Either.Left(provCity);
    }

    public F.Either<SystemProvCity,Error> updateArea(PaymentAreaForm form) {
        SystemProvCity provCity = Ebean.find(SystemProvCity.class,form.getId());
        if(null == provCity) {
            return F.Either.Right(FailCoding.AREA_NOT_EXIT);
        }
        // The uniqueness check runs only when areaCode changes, so a row keeping its own code does
        // not collide with itself. form.getAreaCode() must be non-null here because equals is
        // called on it. For example, changing row 5 from "110" to "120" fails if another row holds
        // "120".
        if(!form.getAreaCode().equals(provCity.getAreaCode())) {
            SystemProvCity temp = Ebean.find(SystemProvCity.class).where().eq("areaCode", form.getAreaCode()).findUnique();
            if(null != temp) {
                return F.Either.Right(FailCoding.AREA_CODE_EXIT);
            }
        }
        provCity.setAreaCode(form.getAreaCode());
        provCity.setName(form.getName());
        provCity.setAdCode(form.getAdCode());
        provCity.update();
        return F.Either.Left(provCity);
    }

    public F.Either<Boolean,Error> deleteArea(PaymentAreaForm form) {
        SystemProvCity provCity = Ebean.find(SystemProvCity.class,form.getId());
        if(null == provCity) {
            return F.Either.Right(FailCoding.AREA_NOT_EXIT);
        }
        // Left carries the boolean that delete() returns.
        return F.Either.Left(provCity.delete());
    }

}
