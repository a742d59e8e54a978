/*
 * Maintains the DealerCategory merchant-category table through Ebean with lookups, list and paged
 * search, create, edit and delete. A category points to its parent through the parent field, which
 * holds the parent's categoryNo. Before copying the form onto the entity with Spring BeanUtils,
 * create and edit reject a categoryNo that already exists anywhere in the table and a name that
 * already exists under the same parent. Most methods wrap results in F.Either, with data in Left
 * and a FailCoding error in Right; findByProperty returns a plain list.
 */
package com.talvofen.service.sys.pays;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.dealer.DealerCategory;
import com.talvofen.form.sys.pays.DealerCategoryForm;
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
public class PaymentMchTypeService {

    Logger log = LoggerFactory.getLogger(PaymentMchTypeService.class);

    /**
     * Returns every category whose categoryNo equals the argument, wrapped as Left even when none
     * match.
     */
    public F.Either<List<DealerCategory>, Error> findIndustry(String parent) {
        return F.Either.Left(Ebean.find(DealerCategory.class).where().eq("categoryNo",parent).findList());
    }

    /**
     * The JSON round trip turns the entity into a plain map, and parentName is added from the
     * category whose categoryNo equals this one's parent. If no row has the id, the result is an
     * empty map.
     */
    public F.Either<Map<String, Objects>, Error> findById(DealerCategoryForm form) {
        Map map = new HashMap();
        DealerCategory category = Ebean.find(DealerCategory.class).where().eq("id", form.getId()).findUnique();
        if (null != category) {
            map = Json.fromJson(Json.toJson(category), Map.class);
            if (StringUtils.isNotBlank(category.getParent())) {
                DealerCategory dealer = Ebean.find(DealerCategory.class).select("name").where().eq("categoryNo", category.getParent()).findUnique();
                if (null != dealer) {
                    map.put("parentName", dealer.getName());
                }
            }
        }
        return F.Either.Left(map);
    }

    /**
     * Here parent is a prefix match, so parent "10" also matches rows whose parent is "101". name
     * and categoryNo are substring matches, and the list is sorted by name.
     */
    public List<DealerCategory> findByProperty(DealerCategoryForm dealerCategoryForm) {
        ExpressionList<DealerCategory> exp = Ebean.find(DealerCategory.class).where();
        if (null != dealerCategoryForm.getId()) {
            exp = exp.eq("id", dealerCategoryForm.getId());
        }
        if (StringUtils.isNotBlank(dealerCategoryForm.getParent())) {
            exp = exp.like("parent", dealerCategoryForm.getParent() + "%");
        }
        if (StringUtils.isNotBlank(dealerCategoryForm.getName())) {
            exp = exp.like("name", "%" + dealerCategoryForm.getName() + "%");
        }
        if (StringUtils.isNotBlank(dealerCategoryForm.getCategoryNo())) {
            exp = exp.like("categoryNo", "%" + dealerCategoryForm.getCategoryNo() + "%");
        }
        exp.order(" name ASC ");
        return exp.findList();
    }

    public F.Either<Pager<DealerCategory>, Error> findPageByProperty(DealerCategoryForm dealerCategoryForm) {
        ExpressionList<DealerCategory> exp = Ebean.find(DealerCategory.class).where();
        if (null != dealerCategoryForm.getId()) {
            exp = exp.eq("id", dealerCategoryForm.getId());
        }
        if (StringUtils.isNotBlank(dealerCategoryForm.getParent())) {
            // Unlike findByProperty, the paged search matches parent exactly.
            exp = exp.eq("parent", dealerCategoryForm.getParent());
        }
        if (StringUtils.isNotBlank(dealerCategoryForm.getName())) {
            exp = exp.like("name", "%" + dealerCategoryForm.getName() + "%");
        }
        if (StringUtils.isNotBlank(dealerCategoryForm.getCategoryNo())) {
            exp = exp.like("categoryNo", "%" + dealerCategoryForm.getCategoryNo() + "%");
        }
        Query<DealerCategory> query= exp.order(" name ASC ");
        return F.Either.Left(Pager.genePager(query, dealerCategoryForm));

    }

    public F.Either<DealerCategory, Error> save(DealerCategoryForm dealerCategoryForm) {
        log.info("----------新增商户");
        DealerCategory dealerCategory = new DealerCategory();
        // Both name and categoryNo are required before any query runs.
        if (StringUtils.isEmpty(dealerCategoryForm.getName()) || StringUtils.isEmpty(dealerCategoryForm.getCategoryNo())) {
            return F.Either.Right(FailCoding.MCH_SAVE_FAIL);
        }
        try {
            List<DealerCategory> list = Ebean.find(DealerCategory.class).where().eq("categoryNo", dealerCategoryForm.getCategoryNo()).findList();
            if (list.size() > 0) {
                return F.Either.Right(FailCoding.MCH_TYPENO_EXIST);
            } else {
                // Sibling uniqueness check: a name may repeat only under a different parent.
                List<DealerCategory> list1 = Ebean.find(DealerCategory.class).where().eq("parent", dealerCategoryForm.getParent()).eq("name", dealerCategoryForm.getName()).findList();
                if (list1.size() > 0) {
                    return F.Either.Right(FailCoding.MCH_NAME_EXIST);
                } else {
                    // Only a BeansException is turned into MCH_SAVE_FAIL. Query or save errors
                    // propagate to the caller.
                    BeanUtils.copyProperties(dealerCategoryForm, dealerCategory);
                    Ebean.save(dealerCategory);
                    return F.Either.Left(dealerCategory);
                }

            }
        } catch (BeansException e) {
            log.error("PaymentMchTypeService新增商户类型失败", e);
            return F.Either.Right(FailCoding.MCH_SAVE_FAIL);
        }
    }

    public F.Either<DealerCategory, Error> edit(DealerCategoryForm dealerCategoryForm) {
        log.info("----------编辑商户");
        if (null == dealerCategoryForm.getId()) {
            return F.Either.Right(FailCoding.MCH_EDIT_FAIL);
        }

        if (StringUtils.isEmpty(dealerCategoryForm.getName()) || StringUtils.isEmpty(dealerCategoryForm.getCategoryNo())) {
            return F.Either.Right(FailCoding.MCH_EDIT_FAIL);
        }


        DealerCategory dealerCategory = Ebean.find(DealerCategory.class).where().eq("id", dealerCategoryForm.getId()).findUnique();
        if (dealerCategory == null) {
            return F.Either.Right(FailCoding.MCH_NO_EXIST);
        }
        try {
            // The ne on id keeps the row from conflicting with its own unchanged categoryNo or
            // name.
            List<DealerCategory> list = Ebean.find(DealerCategory.class).where().ne("id", dealerCategoryForm.getId()).eq("categoryNo", dealerCategoryForm.getCategoryNo()).findList();
            if (list.size() > 0) {
                return F.Either.Right(FailCoding.MCH_TYPENO_EXIST);
            }
            List<DealerCategory> list1 = Ebean.find(DealerCategory.class).where().ne("id", dealerCategoryForm.getId()).eq("parent", dealerCategoryForm.getParent()).eq("name", dealerCategoryForm.getName()).findList();
            if (list1.size() > 0) {
                return F.Either.Right(FailCoding.MCH_NAME_EXIST);
            }
            // Copies all same-named properties, nulls included, over the loaded entity before
            // update.
            BeanUtils.copyProperties(dealerCategoryForm, dealerCategory);
            dealerCategory.update();
            return F.Either.Left(dealerCategory);

        } catch (BeansException e) {
            log.error("PaymentMchTypeService编辑商户类型失败", e);
            return F.Either.Right(FailCoding.MCH_EDIT_FAIL);
        }
    }


    /**
     * Any failure, including a database error on delete, is logged and reported as
     * MCH_DELETE_FAIL. A null or unknown id gives MCH_NO_EXIST.
     */
    public F.Either<Boolean, Error> delete(DealerCategoryForm form) {
        log.info("----------删除商户");
        DealerCategory dealerCategory = null;
        try {
            if (null == form.getId()) return F.Either.Right(FailCoding.MCH_NO_EXIST);
            dealerCategory = Ebean.find(DealerCategory.class).where().eq("id", form.getId()).findUnique();
            if (dealerCategory == null) {
                return F.Either.Right(FailCoding.MCH_NO_EXIST);
            }
            dealerCategory.delete();
        } catch (Exception e) {
            log.error("PaymentMchTypeService删除商户类型失败", e);
            return F.Either.Right(FailCoding.MCH_DELETE_FAIL);
        }
        return F.Either.Left(true);
    }
}
