/*
 * Stores global parameter records keyed by keyCode within a domainId. It offers paged and unpaged
 * filtered search, and create or update with a check that keyCode is unique in its domain. It also
 * reads the records flagged for display into a keyCode-to-value map, parsing json and select
 * values and leaving the rest as strings. Results come back as F.Either, with Left for data and
 * Right for a FailCoding error.
 */
package com.talvofen.service.sys.platforms;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.google.common.collect.Maps;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.SystemGlobalConfig;
import com.talvofen.form.sys.platforms.SystemGlobalConfigForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class SysConfigService {

    private static Logger logger = LoggerFactory.getLogger(SysConfigService.class);

    /**
     * Pager.genePager takes its page settings from the form.
     */
    public F.Either<Pager<SystemGlobalConfig>, Error> searchAllForPage(SystemGlobalConfigForm form) {
        try {
            return F.Either.Left(Pager.genePager(excuteExp(form).query(), form));
        } catch (Exception e) {
            logger.error("SysConfigService\u5206\u9875\u67e5\u8be2\u6240\u6709\u53c2\u6570\u914d\u7f6e\u5f02\u5e38",e);
            return F.Either.Right(FailCoding.SYS_SYSCONFIG_SERCH_ERROR);
        }
    }

    public F.Either<SystemGlobalConfig, Error> save(SystemGlobalConfigForm form){
        try {
            // Finds the record, if any, that already holds this keyCode in this domain.
            SystemGlobalConfig config = Ebean.find(SystemGlobalConfig.class).where().eq("keyCode", form.getKeyCode())
                    .eq("domainId", form.getDomainId()).findUnique();

            SystemGlobalConfig saveConfig;
            // Create path: the keyCode must be free in the domain. addTime is set here and is left
            // out of the copy below, so it survives, and an update keeps the stored time.
            if (form.getId() == null) {
                if (config != null) {
                    return F.Either.Right(FailCoding.SYS_SYSCONFIG_KEYCODE_EXIST);
                }
                saveConfig = new SystemGlobalConfig();
                saveConfig.setAddTime(new Date());
            } else {
                // Update path: a clash counts only when another record owns the keyCode.
                if (config != null && !config.getId().equals(form.getId())) {
                    return F.Either.Right(FailCoding.SYS_SYSCONFIG_KEYCODE_EXIST);
                }
                saveConfig = Ebean.find(SystemGlobalConfig.class, form.getId());
            }

            BeanUtils.copyProperties(form, saveConfig, new String[] { "addTime", "updateVersion" });
            // save() inserts a new bean and updates a bean loaded from the database.
            saveConfig.save();
            return F.Either.Left(saveConfig);
        } catch (Exception e) {
            logger.error("SysConfigService\u4fdd\u5b58\u53c2\u6570\u914d\u7f6e\u5931\u8d25",e);
            return F.Either.Right(FailCoding.SYS_SYSCONFIG_TYPE_SAVE_FAIL);
        }
    }

    public F.Either<SystemGlobalConfig, Error> findById(Integer id) {
        try {
            return F.Either.Left(Ebean.find(SystemGlobalConfig.class, id));
        } catch (Exception e) {
            logger.error("SysConfigService\u6839\u636eid\u67e5\u8be2\u53c2\u6570\u914d\u7f6e\u5f02\u5e38",e);
            return F.Either.Right(FailCoding.SYS_SYSCONFIG_SERCH_ERROR);
        }
    }

    public F.Either<List<SystemGlobalConfig>, Error> findOne(SystemGlobalConfigForm form) {
        try {
            ExpressionList<SystemGlobalConfig> exp = excuteExp(form);
            return F.Either.Left(exp.findList());
        } catch (Exception e) {
            logger.error("SysConfigService\u4e0d\u5206\u9875\u67e5\u8be2\u53c2\u6570\u914d\u7f6e\u5f02\u5e38",e);
            return F.Either.Right(FailCoding.SYS_SYSCONFIG_SERCH_ERROR);
        }
    }

    /**
     * keyCode is matched as a substring here, unlike the exact confCode match in
     * PlatDomainCfgService. moduleCode and domainId match exactly when given.
     */
    public ExpressionList<SystemGlobalConfig> excuteExp(SystemGlobalConfigForm form) {
        ExpressionList<SystemGlobalConfig> exp = Ebean.find(SystemGlobalConfig.class).where();
        if (StringUtils.isNotBlank(form.getConfName())) {
            exp.like("confName", "%" + form.getConfName() + "%");
        }
        if (StringUtils.isNotBlank(form.getKeyCode())) {
            exp.like("keyCode", "%" + form.getKeyCode() + "%");
        }
        if (StringUtils.isNotBlank(form.getModuleCode())) {
            exp.eq("moduleCode", form.getModuleCode());
        }
        if (form.getDomainId() != null) {
            exp.eq("domainId", form.getDomainId());
        }
        return exp;
    }

    /**
     * 回显参数配置
     */
    public F.Either<Map<String,Object>,Error> find(){

        try {
            // Returns only conf_type, key_code and value for rows with is_show = 1, from every
            // domain. The other fields of the loaded beans stay unset.
            String sqlStr = "select t0.conf_type,t0.key_code,t0.value from system_global_config t0 where is_show =1";
            RawSql rawSql = RawSqlBuilder.parse(sqlStr).create();
            Query<SystemGlobalConfig> allTypeQuery = Ebean.find(SystemGlobalConfig.class).where().query();
            allTypeQuery.setRawSql(rawSql);
            List<SystemGlobalConfig> authTypeList = allTypeQuery.findList();
            // An empty result gives an empty map, not null.
            Map<String, Object> map = Maps.newHashMap();
            if (authTypeList != null && authTypeList.size() > 0) {
                // Keyed by keyCode, and on duplicates the merge keeps the first. Example: two rows
                // with keyCode K give one entry, taken from the row the query returned first.
                map = authTypeList.stream().collect(Collectors.toMap(SystemGlobalConfig::getKeyCode, y -> {
                    // json and select values are parsed into a JSON tree; other types stay as raw
                    // strings.
                    if ("json".equals(y.getConfType()) || "select".equals(y.getConfType())) {
                        return Json.parse(y.getValue());
                    }
                    return y.getValue();
                }, (a, b) -> a));
            }
            return F.Either.Left(map);
        } catch (Exception e) {
            logger.error("SysConfigService\u53c2\u6570\u914d\u7f6e\u67e5\u8be2\u5f02\u5e38", e);
            return F.Either.Right(FailCoding.SYS_SYSCONFIG_SERCH_ERROR);
        }
    }

}
