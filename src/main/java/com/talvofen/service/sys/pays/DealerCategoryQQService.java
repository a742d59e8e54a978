/*
 * Manages DealerCategoryQQ records through Ebean. It offers a paged search, add and update with
 * duplicate checks, delete by id, and a detail lookup that returns a map. Each method returns an
 * F.Either: Left holds the result and Right holds a FailCoding error. Add and update share the
 * same three checks, run in order: categoryNo by substring match, then typeNo exact, then typeName
 * exact. The first clash found decides which error is returned.
 */
package com.talvofen.service.sys.pays;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.dealer.DealerCategoryQQ;
import com.talvofen.form.sys.pays.DealerCategoryQQForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class DealerCategoryQQService {

    /**
     * Only non-blank form fields add conditions, and they are ANDed together. categoryNo and
     * typeName match as substrings, while typeNo and parent must match exactly. With all four
     * blank, every row is paged, and Pager.genePager takes the paging from the form.
     */
    public F.Either<Pager<DealerCategoryQQ>, Error> searchPage(DealerCategoryQQForm form) {
        ExpressionList<DealerCategoryQQ> expressionList = Ebean.find(DealerCategoryQQ.class).where();
        if (StringUtils.isNotBlank(form.getCategoryNo()))
            expressionList.like("categoryNo", "%" + form.getCategoryNo() + "%");
        if (StringUtils.isNotBlank(form.getTypeNo()))
            expressionList.eq("typeNo", form.getTypeNo());
        if (StringUtils.isNotBlank(form.getTypeName()))
            expressionList.like("typeName", "%" + form.getTypeName() + "%");
        if (StringUtils.isNotBlank(form.getParent()))
            expressionList.eq("parent", form.getParent());
        Pager<DealerCategoryQQ> pager = com.talvofen.db.Pager.genePager(expressionList.query(), form);
        return F.Either.Left(pager);
    }


    public F.Either<DealerCategoryQQ, Error> add(DealerCategoryQQForm form) {
        ExpressionList<DealerCategoryQQ> expressionList = Ebean.find(DealerCategoryQQ.class).where();
        // categoryNo must be non-null, or contains throws NullPointerException. For "A1,B2" the
        // pieces "A1" and "B2" are each checked on their own. Any stored categoryNo containing
        // either piece as a substring rejects the add.
        if (form.getCategoryNo().contains(",")) {
            //类型编号中包含多个需要逐个判断
            String[] strs = form.getCategoryNo().split(",");
            for (String no : strs) {
                // A fresh query is built for each piece, because adding another like to the same
                // list would AND it with the previous piece's condition.
                expressionList = Ebean.find(DealerCategoryQQ.class).where();
                expressionList.like("categoryNo", "%" + no + "%");
                List<DealerCategoryQQ> list = expressionList.findList();
                if (null != list && list.size() > 0) {
                    return F.Either.Right(FailCoding.MCH_TYPENO_EXIST);
                }
            }
        } else {
            expressionList.like("categoryNo", "%" + form.getCategoryNo() + "%");
            List<DealerCategoryQQ> list = expressionList.findList();
            if (null != list && list.size() > 0) {
                return F.Either.Right(FailCoding.MCH_TYPENO_EXIST);
            }
        }

        // typeNo must not already exist anywhere; a match returns QQ_MCH_TYPENO_EXIST.
        expressionList = Ebean.find(DealerCategoryQQ.class).where();
        expressionList.eq("typeNo", form.getTypeNo());
        List<DealerCategoryQQ> list = expressionList.findList();
        if (null != list && list.size() > 0) {
            return F.Either.Right(FailCoding.QQ_MCH_TYPENO_EXIST);
        }
        // typeName must also be unused, checked only after categoryNo and typeNo have passed.
        expressionList = Ebean.find(DealerCategoryQQ.class).where();
        expressionList.eq("typeName", form.getTypeName());
        list = expressionList.findList();
        if (null != list && list.size() > 0) {
            return F.Either.Right(FailCoding.QQ_MCH_TYPENAME_EXIST);
        }

        // Only these four fields are copied from the form, so no id is set and save inserts a new
        // row.
        DealerCategoryQQ categoryQQ = new DealerCategoryQQ();
        categoryQQ.setCategoryNo(form.getCategoryNo());
        categoryQQ.setTypeNo(form.getTypeNo());
        categoryQQ.setTypeName(form.getTypeName());
        categoryQQ.setParent(form.getParent());
        categoryQQ.save();
        return F.Either.Left(categoryQQ);
    }

    /**
     * Runs the same checks as add, but one match is allowed when it is the record being updated.
     * form.getId() must be non-null, since intValue is called on it.
     */
    public F.Either<DealerCategoryQQ, Error> update(DealerCategoryQQForm form) {
        ExpressionList<DealerCategoryQQ> expressionList = Ebean.find(DealerCategoryQQ.class).where();
        if (form.getCategoryNo().contains(",")) {
            //类型编号中包含多个需要逐个判断
            String[] strs = form.getCategoryNo().split(",");
            for (String no : strs) {
                expressionList = Ebean.find(DealerCategoryQQ.class).where();
                expressionList.like("categoryNo", "%" + no + "%");
                List<DealerCategoryQQ> list = expressionList.findList();
                // For example, one hit with id 7 and form id 7 passes, one hit with id 8 fails,
                // and two hits always fail.
                if (list.size() > 1 || (list.size() == 1 && list.get(0).getId().intValue() != form.getId().intValue())) {
                    return F.Either.Right(FailCoding.MCH_TYPENO_EXIST);
                }
            }
        } else {
            expressionList.like("categoryNo", "%" + form.getCategoryNo() + "%");
            List<DealerCategoryQQ> list = expressionList.findList();
            if (list.size() > 1 || (list.size() == 1 && list.get(0).getId().intValue() != form.getId().intValue())) {
                return F.Either.Right(FailCoding.MCH_TYPENO_EXIST);
            }
        }


        expressionList = Ebean.find(DealerCategoryQQ.class).where();
        expressionList.eq("typeNo", form.getTypeNo());
        List<DealerCategoryQQ> list = expressionList.findList();
        if (list.size() > 1 || (list.size() == 1 && list.get(0).getId().intValue() != form.getId().intValue())) {
            return F.Either.Right(FailCoding.QQ_MCH_TYPENO_EXIST);
        }

        expressionList = Ebean.find(DealerCategoryQQ.class).where();
        expressionList.eq("typeName", form.getTypeName());
        list = expressionList.findList();
        if (list.size() > 1 || (list.size() == 1 && list.get(0).getId().intValue() != form.getId().intValue())) {
            return F.Either.Right(FailCoding.QQ_MCH_TYPENAME_EXIST);
        }

        // copyProperties copies every matching form property, id included, onto a new entity.
        // update() then writes the row with that id without loading it first.
        DealerCategoryQQ categoryQQ = new DealerCategoryQQ();
        BeanUtils.copyProperties(form, categoryQQ);
        categoryQQ.update();
        return F.Either.Left(categoryQQ);
    }

    public F.Either<Boolean, Error> delete(DealerCategoryQQForm form) {
        // A missing id returns MCH_NO_EXIST before any delete is attempted.
        DealerCategoryQQ categoryQQ = Ebean.find(DealerCategoryQQ.class, form.getId());
        if (null == categoryQQ) {
            return F.Either.Right(FailCoding.MCH_NO_EXIST);
        }
        categoryQQ.setId(form.getId());
        categoryQQ.delete();
        return F.Either.Left(true);
    }

    public F.Either<Map<String, Objects>, Error> detail(DealerCategoryQQForm form) {
        // If no row has the id, the result is an empty map, still returned as Left.
        Map map = new HashMap<>();
        DealerCategoryQQ categoryQQ = Ebean.find(DealerCategoryQQ.class, form.getId());
        if (null != categoryQQ) {
            // Round-tripping through JSON turns the entity into a plain property map that extra
            // keys can be added to.
            map = Json.fromJson(Json.toJson(categoryQQ), Map.class);
            // parent holds another row's typeNo. That row's typeName is added as parentName, and
            // nothing is added when no such row exists.
            if (StringUtils.isNotBlank(categoryQQ.getParent())) {
                DealerCategoryQQ dealer = Ebean.find(DealerCategoryQQ.class)
                        .select("typeName").where()
                        .eq("typeNo", categoryQQ.getParent()).findUnique();
                if (null != dealer)
                    map.put("parentName", dealer.getTypeName());
            }
        }
        return F.Either.Left(map);
    }

}
