/*
 * Manages configuration entries that belong either to a shared base set, stored with domainId 0,
 * or to one platform domain, where a domain row overrides the base row with the same confCode.
 * Editing a base entry pushes its name, property and description to every row with that code.
 * Editing under another domain changes only the content, and the first such edit clones the row
 * into a new row for that domain. Reads load the base rows and overlay the domain's rows through
 * merginPlatDomainCfg, matched by confCode. Results return as F.Either, with Left for data and
 * Right for a FailCoding error.
 */
package com.talvofen.service.sys.platforms;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Transaction;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.PlatDomain;
import com.talvofen.domain.systems.PlatDomainCfg;
import com.talvofen.form.sys.platforms.PlatDomainCfgForm;
import com.talvofen.form.sys.platforms.PlatDomainForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 平台配置总信息 -> PlatDomainCfg
 */
@Service
public class PlatDomainCfgService {

    private static Logger logger = LoggerFactory.getLogger(PlatDomainCfgService.class);

    /**
     * 保存 or 更新
     */
    public F.Either<PlatDomainCfg, Error> edit(PlatDomainCfgForm form) {
        // Every write in edit shares this transaction. Early returns reach finally without a
        // commit, so end() releases it and nothing is written.
        Transaction tran = Ebean.beginTransaction();
        try {
            // Finds a row that already holds the form's confCode in the form's domain. findUnique
            // expects at most one such row.
            PlatDomainCfg cfg = Ebean.find(PlatDomainCfg.class).where().eq("confCode", form.getConfCode())
                .eq("domainId", form.getDomainId()).findUnique();

            // A null id means create. The code must be unused in that domain, and id is left out
            // of the copy so the database assigns it.
            if (null == form.getId()) {
                if (cfg != null) {
                    return F.Either.Right(FailCoding.SYS_PLATDOMAINCFG_CFGCODE_EXIST);
                }
                PlatDomainCfg newCfg = new PlatDomainCfg();
                BeanUtils.copyProperties(form, newCfg, new String[] { "id" });
                newCfg.save();
                tran.commit();
                return F.Either.Left(newCfg);
            }

            // On update the target row is the one named by id. A code clash only counts when it
            // belongs to a different row, so saving a row again with its own code passes.
            PlatDomainCfg newCfg = Ebean.find(PlatDomainCfg.class, form.getId());
            if (newCfg == null) {
                return F.Either.Right(FailCoding.SYS_PLATDOMAINCFG_NOT_EXIST);
            }
            if (cfg != null && !cfg.getId().equals(newCfg.getId())) {
                return F.Either.Right(FailCoding.SYS_PLATDOMAINCFG_CFGCODE_EXIST);
            }

            // domainId 0 marks a base entry. Example: editing base row X with code A copies the
            // whole form onto X. Then every row with code A, in any domain and including X, takes
            // X's name, property and description. A row whose confType differs from the form's
            // also takes X's content and type, while rows of the same type keep their own content.
            if (form.getDomainId().intValue() == 0) {
                BeanUtils.copyProperties(form, newCfg);
                newCfg.update();
                List<PlatDomainCfg> list = Ebean.find(PlatDomainCfg.class).where().eq("confCode", form.getConfCode())
                    .findList();
                for (PlatDomainCfg s : list) {
                    if (!s.getConfType().equals(form.getConfType())) {
                        s.setConfContent(newCfg.getConfContent());
                        s.setConfType(newCfg.getConfType());
                    }
                    s.setConfProperty(newCfg.getConfProperty());
                    s.setConfName(newCfg.getConfName());
                    s.setConfDescript(newCfg.getConfDescript());
                    s.update();
                }
            } else {
                // Edit for a non-base domain: when the loaded row already belongs to the form's
                // domain, only its content changes.
                if (newCfg.getDomainId().equals(form.getDomainId())) {
                    newCfg.setConfContent(form.getConfContent());
                    newCfg.update();
                } else {
                    // The loaded row belongs to another domain. An example is a searchAllForPage
                    // row with no override, which still carries the base row's id. It is copied
                    // into a new row for the form's domain with the form's content, the source row
                    // stays as it was, and the new row is returned.
                    PlatDomainCfg _newCfg = new PlatDomainCfg();
                    BeanUtils.copyProperties(newCfg, _newCfg, new String[] { "id" });
                    _newCfg.setConfContent(form.getConfContent());
                    _newCfg.setDomainId(form.getDomainId());
                    _newCfg.save();
                    newCfg = _newCfg;
                }
            }

            tran.commit();
            return F.Either.Left(newCfg);
        } catch (Exception e) {
            logger.error("PlatDomainCfgService\u9886\u57df\u7ba1\u7406\u914d\u7f6e\u4fdd\u5b58\u5931\u8d25", e);
            // Rolls back every update made so far, including those from the per-code loop.
            tran.rollback();
            return F.Either.Right(FailCoding.SYS_PLATDOMAINCFG_SAVE_ERROR);
        } finally {
            tran.end();
        }
    }

    /**
     * 删除
     */
    public F.Either<Boolean, Error> delete(PlatDomainCfgForm form) {
        try {
            PlatDomainCfg bean = Ebean.find(PlatDomainCfg.class, form.getId());
            if (bean == null) {
                return F.Either.Right(FailCoding.SYS_PLATDOMAINCFG_NOT_EXIST);
            }
            // The caller must name the domain the row belongs to. A mismatch is refused, so one
            // domain cannot delete another domain's row.
            if (!bean.getDomainId().equals(form.getDomainId())) {
                return F.Either.Right(FailCoding.SYS_PLATDOMAINCFG_DOMAINID_MISMATCH);
            }
            // A base row may only be deleted when no other domain holds a row with its confCode.
            // For example, base code A with one override under domain 5 gives count 1, so the
            // delete is refused.
            if (bean.getDomainId().equals(0)) {
                int count = Ebean.find(PlatDomainCfg.class).where().eq("confCode", bean.getConfCode())
                    .ne("domainId", bean.getDomainId()).findCount();
                if (count > 0) {
                    return F.Either.Right(FailCoding.SYS_PLATDOMAINCFG_DEL_NOT_ALLOWED);
                }
            }
            // Runs without an explicit transaction, unlike edit.
            bean.delete();
            return F.Either.Left(true);
        } catch (Exception e) {
            logger.error("PlatDomainCfgService\u9886\u57df\u7ba1\u7406\u914d\u7f6e\u5220\u9664\u5931\u8d25", e);
            return F.Either.Right(FailCoding.SYS_PLATDOMAINCFG_DEL_ERROR);
        }
    }

    /**
     * 根据id查询
     */
    public F.Either<PlatDomainCfg, Error> findById(Integer id) {
        try {
            // Gives Left(null) when no row has this id.
            return F.Either.Left(Ebean.find(PlatDomainCfg.class, id));
        } catch (Exception e) {
            return F.Either.Right(FailCoding.SYS_PLATDOMAINCFG_SEARCH_ERROR);
        }
    }

    /**
     * 根据表单查询
     */
    public F.Either<List<PlatDomainCfg>, Error> findOne(PlatDomainCfgForm form) {
        try {
            ExpressionList<PlatDomainCfg> exp = excuteExp(form);
            return F.Either.Left(exp.findList());
        } catch (Exception e) {
            return F.Either.Right(FailCoding.SYS_PLATDOMAINCFG_SEARCH_ERROR);
        }
    }

    /**
     * 分页获取全部
     */
    public F.Either<Pager<PlatDomainCfg>, Error> searchAllForPage(PlatDomainCfgForm form) {
        // Unpaged query with the form's filters. With a null domainId it has no domain condition
        // and matches rows of every domain.
        try {
            List<PlatDomainCfg> domainPage = excuteExp(form).query().findList();
            // Forces the second query onto base entries. Paging and row counts therefore come from
            // base rows, and the caller's form is left holding domainId 0.
            form.setDomainId(0);
            Pager<PlatDomainCfg> basePage = Pager.genePager(excuteExp(form).query(), form);
            // Domain rows replace the id, domainId and content of matching base rows on the
            // current page only.
            merginPlatDomainCfg(basePage.innerData, domainPage);
            return F.Either.Left(basePage);
        } catch (Exception e) {
            return F.Either.Right(FailCoding.SYS_PLATDOMAINCFG_SEARCH_ERROR);
        }
    }

    /**
     * 把通用配置和域名配置合并
     */
    protected List<PlatDomainCfg> merginPlatDomainCfg(List<PlatDomainCfg> baseCfg, List<PlatDomainCfg> domainCfg) {
        // Works in place and returns the base list itself. With no domain rows that list comes
        // back unchanged.
        if (null == domainCfg || domainCfg.size() == 0) {
            return baseCfg;
        }
        for (PlatDomainCfg bc : baseCfg) {
            for (PlatDomainCfg dc : domainCfg) {
                // The first domain row with a matching confCode wins. The base entry takes that
                // row's id, domainId and content but keeps its own name, type and other fields, so
                // later edits by this id reach the override.
                if (dc.getConfCode().equals(bc.getConfCode())) {
                    bc.setId(dc.getId());
                    bc.setDomainId(dc.getDomainId());
                    bc.setConfContent(dc.getConfContent());
                    break;
                }
            }
        }
        return baseCfg;
    }

    /**
     * Maps each confCode to the whole merged entity. When an enabled domain matches the hosts
     * value exactly, DOMAIN_ID is added; otherwise only base entries are returned.
     */
    public F.Either<Map<String, Object>, Error> getByHost(PlatDomainForm form) {
        Map<String, Object> map = new HashedMap();
        PlatDomain domain = Ebean.find(PlatDomain.class).where().eq("hosts", form.getHosts())
            .eq("isEnabled", Enums.State.ENABLED.val()).findUnique();
        if (domain != null) {
            List<PlatDomainCfg> list = Ebean.find(PlatDomainCfg.class).where().eq("domainId", domain.getId())
                .findList();
            List<PlatDomainCfg> allList = Ebean.find(PlatDomainCfg.class).where().eq("domainId", 0).findList();
            List<PlatDomainCfg> settingCfg = merginPlatDomainCfg(allList, list);
            for (PlatDomainCfg cfg : settingCfg) {
                map.put(cfg.getConfCode(), cfg);
            }
            // DOMAIN_ID is put after the configs, so it holds even if a confCode has that same
            // name.
            map.put("DOMAIN_ID", domain.getId());
        } else {
            List<PlatDomainCfg> domainCfg = Ebean.find(PlatDomainCfg.class).where().eq("domainId", 0).findList();
            for (PlatDomainCfg cfg : domainCfg) {
                map.put(cfg.getConfCode(), cfg);
            }
        }
        return F.Either.Left(map);
    }

    /**
     * Resolves the host the same way as getByHost, but maps each code to its content string only.
     * Here DOMAIN_ID is put before the config entries.
     */
    public F.Either<Map<String, Object>, Error> getContentByHost(PlatDomainForm form) {
        Map<String, Object> map = new HashedMap();
        PlatDomain domain = Ebean.find(PlatDomain.class).where().eq("hosts", form.getHosts())
            .eq("isEnabled", Enums.State.ENABLED.val()).findUnique();
        List<PlatDomainCfg> allCfgs = Ebean.find(PlatDomainCfg.class).where().eq("domainId", 0).findList();
        if (domain != null) {
            List<PlatDomainCfg> uniqueCfgs = Ebean.find(PlatDomainCfg.class).where().eq("domainId", domain.getId())
                .findList();
            map.put("DOMAIN_ID", domain.getId());
            allCfgs = merginPlatDomainCfg(allCfgs, uniqueCfgs);
        }
        for (PlatDomainCfg cfg : allCfgs) {
            // When codes repeat in the list, the later entry's content replaces the earlier one.
            map.put(cfg.getConfCode(), cfg.getConfContent());
        }
        return F.Either.Left(map);
    }

    /**
     * Adds conditions only for filled fields: domainId when not null (0 included), a substring
     * match on confName, and exact matches on confCode and confType. An empty form matches every
     * row.
     */
    public ExpressionList<PlatDomainCfg> excuteExp(PlatDomainCfgForm form) {
        ExpressionList<PlatDomainCfg> exp = Ebean.find(PlatDomainCfg.class).where();
        if (null != form.getDomainId()) {
            exp.eq("domainId", form.getDomainId());
        }
        if (StringUtils.isNotBlank(form.getConfName())) {
            exp.like("confName", "%" + form.getConfName() + "%");
        }
        if (StringUtils.isNotBlank(form.getConfCode())) {
            exp.eq("confCode", form.getConfCode());
        }
        if (StringUtils.isNotBlank(form.getConfType())) {
            exp.eq("confType", form.getConfType());
        }
        return exp;
    }
}
