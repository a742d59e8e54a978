/*
 * Runs read-only queries over operation log records. Each query reports an empty or missing result
 * as a Right error instead of an empty Left. None of the queries sorts its results.
 */
package com.talvofen.service.sys.loggs;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.talvofen.db.Pager;
import com.talvofen.domain.loggs.SystemOperationLog;
import com.talvofen.form.sys.loggs.SystemOperationLogForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F.Either;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

import static com.talvofen.commons.FailCoding.*;
import static com.talvofen.supports.lib.F.Either.Left;
import static com.talvofen.supports.lib.F.Either.Right;

@Service
public class SystemOperationLogService {

    /**
     * Pages operation logs, optionally filtered by exact user name and a creation-time window.
     */
    public Either<Pager<SystemOperationLog>, Error> findByPage(SystemOperationLogForm form) {
        ExpressionList<SystemOperationLog> exp = Ebean.find(SystemOperationLog.class).where();
        if (StringUtils.isNotBlank(form.getUserName())) {
            exp.eq("userName", form.getUserName());
        }
        // Both bounds must be present. createdTime is the inclusive lower bound and lastCreated
        // the inclusive upper bound, so giving only one leaves time unfiltered.
        if (form.getLastCreated() != null && form.getCreatedTime() != null) {
            exp.ge("createdTime", form.getCreatedTime());
            exp.le("createdTime", form.getLastCreated());
        }
        Query<SystemOperationLog> query = exp.query();
        Pager<SystemOperationLog> pager = Pager.genePager(query, form);
        if (pager.innerData == null || pager.innerData.size() == 0) {
            return Right(DATA_NOT_EXIST);
        } else {
            return Left(pager);
        }
    }

    /**
     * Applies the same filters as findByPage but returns the full list without paging.
     */
    public Either<List<SystemOperationLog>, Error> findByList(SystemOperationLogForm form) {
        ExpressionList<SystemOperationLog> exp = Ebean.find(SystemOperationLog.class).where();
        if (StringUtils.isNotBlank(form.getUserName())) {
            exp.eq("userName", form.getUserName());
        }
        if (form.getLastCreated() != null && form.getCreatedTime() != null) {
            exp.ge("createdTime", form.getCreatedTime());
            exp.le("createdTime", form.getLastCreated());
        }
        List<SystemOperationLog> list = exp.findList();

        if (list == null || list.size() == 0) {
            return Right(DATA_NOT_EXIST);
        } else {
            return Left(list);
        }
    }

    public Either<SystemOperationLog, Error> findById(SystemOperationLogForm form) {

        // idEq matches the entity's id property, and no match gives
        // SYSTEM_OPERATION_LOG_NOT_FOUND.
        SystemOperationLog log = Ebean.find(SystemOperationLog.class).where().idEq(form.getId()).findUnique();
        if (log == null) {
            return Right(SYSTEM_OPERATION_LOG_NOT_FOUND);
        } else {
            return Left(log);
        }
    }

    public Either<List<SystemOperationLog>,Error> findAll(){
        // With no orderBy, the rows come back in whatever order the database returns.
        List<SystemOperationLog> list=Ebean.find(SystemOperationLog.class).where().findList();
        if (list==null||list.size()==0){
            return Right(DATA_NOT_EXIST);
        }else {
            return Left(list);
        }
    }

}
