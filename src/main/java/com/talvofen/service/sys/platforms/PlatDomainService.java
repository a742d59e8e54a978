/*
 * Keeps the platform domain records. Each is tied to a bankNo and appId pair and to a hosts value,
 * and PlatDomainCfgService looks records up by hosts and isEnabled. Saving keeps both the pair and
 * the hosts value unique across records. New records start disabled until updateStatus turns them
 * on. Queries share the filters in excuteExp, and pagingquery turns each record into a map with
 * the bank name looked up from bankNo.
 */
package com.talvofen.service.sys.platforms;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.systems.PlatDomain;
import com.talvofen.form.sys.platforms.PlatDomainForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 平台域名 -> PlatDomain
 */
@Service
public class PlatDomainService {

    private static Logger logger = LoggerFactory.getLogger(PlatDomainService.class);

    /**
     * 保存或者更新
     */
    public F.Either<PlatDomain, Error> save(PlatDomainForm form, String username) {
        try {

            // Both lookups run before the branch, so create and update check the same two
            // uniqueness rules. findUnique expects at most one match for each.
            PlatDomain platDomain = Ebean.find(PlatDomain.class).where().eq("bankNo", form.getBankNo())
                .eq("appId", form.getAppId()).findUnique();
            PlatDomain byHosts = Ebean.find(PlatDomain.class).where().eq("hosts", form.getHosts()).findUnique();

            if (null == form.getId()) {
                if (null != platDomain) {
                    return F.Either.Right(FailCoding.SYS_PLATDOMAIN_EXIST);
                }
                if (null != byHosts) {
                    return F.Either.Right(FailCoding.SYS_PLATDOMAIN_MAINHOST_EXIST);
                }
                PlatDomain newBean = new PlatDomain();
                // The copy includes every form field; creation fields are then set on top.
                BeanUtils.copyProperties(form, newBean);
                newBean.setCreatedTime(new Date());
                // New domains are always saved disabled, whatever the form says. The host lookups
                // in PlatDomainCfgService skip them until they are enabled.
                newBean.setIsEnabled(false);
                newBean.setCreator(username);
                newBean.save();
                return F.Either.Left(newBean);
            } else {
                PlatDomain newBean = Ebean.find(PlatDomain.class, form.getId());
                if (newBean == null) {
                    return F.Either.Right(FailCoding.SYS_PLATDOMAIN_NOT_EXIST);
                }
                // Clashes only count when they belong to a different record, so an update that
                // keeps its own pair or host passes.
                if (platDomain != null && !newBean.getId().equals(platDomain.getId())) {
                    return F.Either.Right(FailCoding.SYS_PLATDOMAIN_EXIST);
                }
                if (byHosts != null && !newBean.getId().equals(byHosts.getId())) {
                    return F.Either.Right(FailCoding.SYS_PLATDOMAIN_MAINHOST_EXIST);
                }
                // updateVersion and createdTime keep their stored values, so the form cannot
                // change them.
                BeanUtils.copyProperties(form, newBean, new String[] { "updateVersion", "createdTime" });
                newBean.setModifyTime(new Date());
                newBean.setModifyBy(username);
                newBean.update();
                return F.Either.Left(newBean);
            }
        } catch (Exception e) {
            logger.error("PlatDomainService\u9886\u57df\u7f16\u8f91\u5f02\u5e38", e);
            return F.Either.Right(FailCoding.SYS_PLATDOMAIN_SAVE_ERROR);
        }
    }

    /**
     * 修改单个状态
     */
    public F.Either<PlatDomain, Error> updateStatus(PlatDomainForm form) {
        try {

            // Only isEnabled changes. When the id matches nothing, nothing is written and Left
            // carries null.
            PlatDomain platDomain = Ebean.find(PlatDomain.class).where().idEq(form.getId()).setMaxRows(1)
                .findUnique();
            if (platDomain != null) {
                platDomain.setIsEnabled(form.getIsEnabled());
                platDomain.update();
            }
            return F.Either.Left(platDomain);
        } catch (Exception e) {
            logger.error("PlatDomainService\u9886\u57df\u7f16\u8f91\u5f02\u5e38", e);
            return F.Either.Right(FailCoding.BUSIZ_FAILURE);
        }
    }

    /**
     * 根据ID删除
     */
    public F.Either<Boolean, Error> delete(Integer id) {
        try {
            PlatDomain bean = Ebean.find(PlatDomain.class, id);
            if (null == bean) {
                return F.Either.Right(FailCoding.SYS_PLATDOMAIN_NOT_EXIST);
            }
            bean.delete();
            return F.Either.Left(true);
        } catch (Exception e) {
            logger.error("PlatDomainService\u9886\u57df\u5220\u9664\u5f02\u5e38", e);
            return F.Either.Right(FailCoding.SYS_PLATDOMAIN_DEL_ERROR);
        }
    }

    /**
     * 根据id查询
     */
    public F.Either<PlatDomain, Error> findById(Integer id) {
        try {
            return F.Either.Left(Ebean.find(PlatDomain.class, id));
        } catch (Exception e) {
            logger.error("PlatDomainService\u9886\u57df\u6839\u636eID\u67e5\u8be2\u5f02\u5e38", e);
            return F.Either.Right(FailCoding.SYS_PLATDOMAIN_SEARCH_ERROR);
        }
    }

    /**
     * 根据表单查询
     */
    public F.Either<List<PlatDomain>, Error> findOne(PlatDomainForm form) {
        try {
            ExpressionList<PlatDomain> exp = excuteExp(form);
            return F.Either.Left(exp.findList());
        } catch (Exception e) {
            logger.error("PlatDomainService\u9886\u57df\u67e5\u8be2\u5f02\u5e38", e);
            return F.Either.Right(FailCoding.SYS_PLATDOMAIN_SEARCH_ERROR);
        }
    }

    /**
     * 分页查询全部
     */
    public F.Either<Map<String,Object>, Error> pagingquery(PlatDomainForm form) {
        try {
            Pager<PlatDomain> platDomainPager = Pager.genePager(excuteExp(form).query(), form);
            List<Map<String,Object>> results = new ArrayList<>();
            // Each record goes to JSON and back as a map, so a bankName key can sit beside its
            // fields. One BankOrg query runs per record on the page.
            platDomainPager.innerData.forEach(pd -> {
                Map<String,Object> map1 = (Map) Json.fromJson(Json.toJson(pd),Map.class);
                // A record with no bankNo, or with a bankNo that matches no BankOrg orgNo, gets no
                // bankName key.
                Optional.ofNullable(pd.getBankNo()).map(x -> Ebean.find(BankOrg.class).select("name").where().eq("orgNo",x).findUnique()).map(BankOrg::getName)
                        .ifPresent(name ->  map1.put("bankName",name));
                results.add(map1);
            });
            Map<String,Object> map = new HashedMap();
            map.put("innerData",results);
            map.put("currentPage", form.getPage());
            map.put("pageSize", form.getSize());
            // totalRows and pageCount are sent as strings, while currentPage and pageSize come
            // straight from the form.
            map.put("totalRows", platDomainPager.totalRows + "");
            map.put("pageCount", platDomainPager.pageCount + "");
            return F.Either.Left(map);
        } catch (Exception e) {
            logger.error("PlatDomainService\u9886\u57df\u5206\u9875\u67e5\u8be2\u5168\u90e8\u5f02\u5e38", e);
            return F.Either.Right(FailCoding.SYS_PLATDOMAIN_SEARCH_ERROR);
        }
    }

    /**
     * Optional filters: a substring match on name and an exact match on bankNo. Blank values add
     * nothing, so an empty form matches every domain.
     */
    public ExpressionList<PlatDomain> excuteExp(PlatDomainForm form) {
        ExpressionList<PlatDomain> exp = Ebean.find(PlatDomain.class).where();
        if (StringUtils.isNotBlank(form.getName())) {
            exp.like("name", "%" + form.getName() + "%");
        }
        if (StringUtils.isNotBlank(form.getBankNo())) {
            exp.eq("bankNo", form.getBankNo());
        }
        return exp;
    }
}
