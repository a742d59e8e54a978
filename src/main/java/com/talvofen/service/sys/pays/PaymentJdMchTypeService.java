/*
 * Maintains the DealerCategoryJd merchant-type table through Ebean with paged search, create, edit
 * and delete, plus a lookup that adds the parent's name. A record points to its parent through the
 * parent field, which holds the parent's typeNo. Before copying the form onto the entity with
 * Spring BeanUtils, create and edit enforce two uniqueness rules: typeNo must be unique across the
 * table, and typeName must be unique among siblings with the same parent. Results are wrapped in
 * F.Either, with data in Left and a FailCoding error in Right.
 */
package com.talvofen.service.sys.pays;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.dealer.DealerCategoryJd;
import com.talvofen.form.sys.pays.DealerCategoryJdForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;
import org.springframework.stereotype.Service;

@Service
public class PaymentJdMchTypeService {
    private Logger logger = LoggerFactory.getLogger(PaymentJdMchTypeService.class);

    /**
     * typeNo is matched exactly, while typeName and categoryNo are substring matches, and blank
     * fields add no condition. The page is returned as Left even when it is empty, and rows are
     * ordered by typeNo ascending.
     */
    public F.Either<Pager<DealerCategoryJd>, Error> findPageByProperty(DealerCategoryJdForm form) {
        ExpressionList<DealerCategoryJd> exp = Ebean.find(DealerCategoryJd.class).where();
        if (StringUtils.isNotBlank(form.getTypeNo())) {
            exp = exp.eq("typeNo", form.getTypeNo());
        }
        if (StringUtils.isNotBlank(form.getTypeName())) {
            exp = exp.like("typeName", "%" + form.getTypeName() + "%");
        }
        if (StringUtils.isNotBlank(form.getCategoryNo())) {
            exp = exp.like("categoryNo", "%" + form.getCategoryNo() + "%");
        }
        Query<DealerCategoryJd> query = exp.order(" typeNo ASC ");
        F.Either<Pager<DealerCategoryJd>, Error> rest = F.Either.Left(Pager.genePager(query, form));
        return rest;

    }

    public F.Either<DealerCategoryJd, com.talvofen.supports.lib.Error> save(DealerCategoryJdForm form) {
        DealerCategoryJd category = new DealerCategoryJd();
        // Both typeName and typeNo are required, and an empty one fails before any query runs.
        if (StringUtils.isEmpty(form.getTypeName()) || StringUtils.isEmpty(form.getTypeNo())) {
            return F.Either.Right(FailCoding.MCH_SAVE_FAIL);
        }
        try {
            List<DealerCategoryJd> list = Ebean.find(DealerCategoryJd.class).where().eq("typeNo", form.getTypeNo()).findList();
            if (list.size() > 0) {
                return F.Either.Right(FailCoding.MCH_TYPENO_EXIST);
            } else {
                // Name uniqueness is checked only among rows with the same parent, so two
                // different parents may each have a child named the same.
                List<DealerCategoryJd> list1 = Ebean.find(DealerCategoryJd.class).where().eq("parent", form.getParent()).eq("typeName", form.getTypeName()).findList();
                if (list1.size() > 0) {
                    return F.Either.Right(FailCoding.MCH_NAME_EXIST);
                } else {
                    // Only a BeansException from the copy is mapped to MCH_SAVE_FAIL. Errors from
                    // the queries or from Ebean.save propagate to the caller.
                    BeanUtils.copyProperties(form, category);
                    Ebean.save(category);
                    return F.Either.Left(category);
                }

            }
        } catch (BeansException e) {
            logger.error("PaymentJdMchTypeService新增商户类型失败", e);
            return F.Either.Right(FailCoding.MCH_SAVE_FAIL);
        }
    }

    public F.Either<DealerCategoryJd, com.talvofen.supports.lib.Error> edit(DealerCategoryJdForm form) {
        if (null == form.getId()) {
            return F.Either.Right(FailCoding.MCH_EDIT_FAIL);
        }

        if (StringUtils.isEmpty(form.getTypeName()) || StringUtils.isEmpty(form.getTypeNo())) {
            return F.Either.Right(FailCoding.MCH_EDIT_FAIL);
        }


        DealerCategoryJd categoryJd = Ebean.find(DealerCategoryJd.class).where().eq("id", form.getId()).findUnique();
        if (categoryJd == null) {
            return F.Either.Right(FailCoding.MCH_NO_EXIST);
        }
        try {
            // Excluding the row's own id lets an edit keep its current typeNo and typeName without
            // clashing with itself.
            List<DealerCategoryJd> list = Ebean.find(DealerCategoryJd.class).where().ne("id", form.getId()).eq("typeNo", form.getTypeNo()).findList();
            if (list.size() > 0) {
                return F.Either.Right(FailCoding.MCH_TYPENO_EXIST);
            }
            List<DealerCategoryJd> list1 = Ebean.find(DealerCategoryJd.class).where().ne("id", form.getId()).eq("parent", form.getParent()).eq("typeName", form.getTypeName()).findList();
            if (list1.size() > 0) {
                return F.Either.Right(FailCoding.MCH_NAME_EXIST);
            }
            // Spring BeanUtils copies every same-named readable property, null values included.
            // Fields left null on the form therefore overwrite the stored values before update.
            BeanUtils.copyProperties(form, categoryJd);
            categoryJd.update();
            return F.Either.Left(categoryJd);

        } catch (BeansException e) {
            logger.error("PaymentJdMchTypeService编辑商户类型失败", e);
            return F.Either.Right(FailCoding.MCH_EDIT_FAIL);
        }
    }

    /**
     * Unlike save and edit, this method catches every exception, including database errors, and
     * reports it as MCH_DELETE_FAIL. A null or unknown id gives MCH_NO_EXIST.
     */
    public F.Either<Boolean, Error> delete(DealerCategoryJdForm form) {
        try {
            if (null == form.getId()) return F.Either.Right(FailCoding.MCH_NO_EXIST);
            DealerCategoryJd categoryJd = Ebean.find(DealerCategoryJd.class).where().eq("id", form.getId()).findUnique();
            if (categoryJd == null) {
                return F.Either.Right(FailCoding.MCH_NO_EXIST);
            }
            categoryJd.delete();
        } catch (Exception e) {
            logger.error("PaymentMchTypeService删除商户类型失败", e);
            return F.Either.Right(FailCoding.MCH_DELETE_FAIL);
        }
        return F.Either.Left(true);
    }

    /**
     * Converts the entity to a map through a JSON round trip, then adds parentName taken from the
     * row whose typeNo equals this row's parent. An unknown id yields an empty map, which is still
     * wrapped as Left.
     */
    public F.Either<Map<String, Objects>, Error> findById(DealerCategoryJdForm form) {
        Map map = new HashMap();
        DealerCategoryJd categoryJd = Ebean.find(DealerCategoryJd.class).where().eq("id", form.getId()).findUnique();
        if (null != categoryJd) {
            map = Json.fromJson(Json.toJson(categoryJd), Map.class);
            if (StringUtils.isNotBlank(categoryJd.getParent())) {
                DealerCategoryJd dealer = Ebean.find(DealerCategoryJd.class).select("typeName").where().eq("typeNo", categoryJd.getParent()).findUnique();
                if (null != dealer) {
                    map.put("parentName", dealer.getTypeName());
                }
            }
        }
        return F.Either.Left(map);
    }


}
