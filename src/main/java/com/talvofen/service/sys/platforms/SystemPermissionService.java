/*
 * Maintains function permission records (SystemPermission), each identified by an authcode that
 * add and update keep unique across all records. findPage pages the filtered query from excuteExp.
 * add, update and delete map persistence failures to FailCoding errors on the Right of F.Either,
 * with the entity on the Left.
 */
package com.talvofen.service.sys.platforms;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.SystemPermission;
import com.talvofen.form.sys.platforms.SystemPermissionForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class SystemPermissionService {

    private static final Logger logger = LoggerFactory.getLogger(SystemPermissionService.class);

    public F.Either<Pager<SystemPermission>, Error> findPage(SystemPermissionForm form) {
        try {
            // Any failure while building or paging the query is logged with its stack trace and
            // reported as SYS_PERMISSISON_SEARCH_EXIST.
            return F.Either.Left(Pager.genePager(excuteExp(form).query(), form));
        } catch (Exception e) {
            logger.error("功能权限查询异常", e);
            return F.Either.Right(FailCoding.SYS_PERMISSISON_SEARCH_EXIST);
        }
    }

    public ExpressionList<SystemPermission> excuteExp(SystemPermissionForm form) {
        // Blank text and a null treeId are skipped. authcode, appId and treeId match exactly,
        // actionName and authgroup match anywhere in the value, and the highest orderBy comes
        // first.
        ExpressionList<SystemPermission> expr = Ebean.find(SystemPermission.class).where();
        if (StringUtils.isNotBlank(form.getAuthcode())) {
            expr = expr.eq("authcode", form.getAuthcode());
        }
        if (StringUtils.isNotBlank(form.getActionName())) {
            expr.like("actionName", "%" + form.getActionName() + "%");
        }
        if (StringUtils.isNotBlank(form.getAuthgroup())) {
            expr.like("authgroup", "%" + form.getAuthgroup() + "%");
        }
        if (StringUtils.isNotBlank(form.getAppId())) {
            expr.eq("appId", form.getAppId());
        }
        if (form.getTreeId() != null) {
            expr.eq("treeId", form.getTreeId());
        }
        expr.orderBy("orderBy desc");
        return expr;
    }

    public F.Either<SystemPermission, Error> add(SystemPermissionForm form) {
        SystemPermission permission = new SystemPermission();

        // The uniqueness lookup runs outside the try, so only copy, hash and save failures become
        // SYS_PERMISSISON_SAVE_ERROR.
        SystemPermission oldPermission = Ebean.find(SystemPermission.class).where().eq("authcode", form.getAuthcode()).findUnique();
        if (null != oldPermission) {
            return F.Either.Right(FailCoding.SYS_PERMISSISON_EXIST);
        }
        try {
            BeanUtils.copyProperties(form, permission);
            // actionHash is 629 plus the authcode length, for example 634 for a five-character
            // code; a null authcode throws here and is reported as a save error.
            permission.setActionHash(629 + form.getAuthcode().length());
            permission.save();
            return F.Either.Left(permission);
        } catch (Exception e) {
            logger.error("功能权限添加异常:", e);
            return F.Either.Right(FailCoding.SYS_PERMISSISON_SAVE_ERROR);
        }
    }

    public F.Either<SystemPermission, Error> update(SystemPermissionForm form) {
        // The record must exist first. The authcode may then match only this record, compared by
        // intValue so two equal boxed ids are not treated as different.
        SystemPermission permission = Ebean.find(SystemPermission.class, form.getId());
        if (null == permission) {
            return F.Either.Right(FailCoding.SYS_PERMISSISON_NOT_EXIST);
        }

        SystemPermission oldPermission = Ebean.find(SystemPermission.class).where().eq("authcode", form.getAuthcode()).findUnique();
        if (null != oldPermission && oldPermission.getId().intValue() != permission.getId().intValue()) {
            return F.Either.Right(FailCoding.SYS_PERMISSISON_EXIST);
        }
        try {
            BeanUtils.copyProperties(form, permission, new String[]{"autionHash"});
            permission.update();
        } catch (Exception e) {
            logger.error("功能权限修改异常:", e);
            return F.Either.Right(FailCoding.SYS_PERMISSISON_EDIT_ERROR);
        }
        return F.Either.Left(permission);
    }

    public F.Either<SystemPermission, Error> delete(SystemPermissionForm form) {
        // A missing record yields SYS_PERMISSISON_NOT_EXIST; on success the deleted entity itself
        // is returned.
        SystemPermission permission = Ebean.find(SystemPermission.class, form.getId());
        if (null == permission) {
            return F.Either.Right(FailCoding.SYS_PERMISSISON_NOT_EXIST);
        }
        try {
            permission.delete();
        } catch (Exception e) {
            logger.error("功能权限删除异常:", e);
            return F.Either.Right(FailCoding.SYS_PERMISSISON_DELETE_ERROR);
        }
        return F.Either.Left(permission);
    }

}
