/*
 * Reads and writes login log records through Ebean, returning an Either whose Left holds the found
 * or saved data and whose Right holds an error code from FailCoding. Queries sort by id descending
 * so newer rows come first, and an empty result becomes DATA_NOT_EXIST rather than an empty Left.
 * findByPage and findByList filter on the same form fields, but only findByPage resolves a host
 * into a domain filter and pages the result. creatLog writes a row stamped with the current time,
 * and modifyLogTime later sets the logout time on that user's row with the highest id.
 */
package com.talvofen.service.sys.loggs;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.talvofen.db.Pager;
import com.talvofen.domain.loggs.SystemLoginLog;
import com.talvofen.domain.systems.PlatDomain;
import com.talvofen.form.sys.loggs.SystemLoginLogForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F.Either;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import static com.talvofen.commons.FailCoding.*;
import static com.talvofen.supports.lib.F.Either.Left;
import static com.talvofen.supports.lib.F.Either.Right;

@Service
public class SystemLoginLogService {

    Logger logger = LoggerFactory.getLogger(SystemLoginLogService.class);

    /**
     * Returns every login log, newest id first; a null or empty list is reported as
     * DATA_NOT_EXIST.
     */
    public Either<List<SystemLoginLog>, Error> findAll() {
        List<SystemLoginLog> list = Ebean.find(SystemLoginLog.class).where().orderBy("id DESC").findList();
        if (list == null || list.size() == 0) {
            return Right(DATA_NOT_EXIST);
        } else {
            return Left(list);
        }
    }

    /**
     * Looks up one log by the form's id; no match gives LOGINLOG_NOT_FOUND.
     */
    public Either<SystemLoginLog, Error> findById(SystemLoginLogForm form) {
        SystemLoginLog log = Ebean.find(SystemLoginLog.class).where().idEq(form.getId()).findUnique();
        if (log == null) {
            return Right(LOGINLOG_NOT_FOUND);
        } else {
            return Left(log);
        }
    }

    public Either<Pager<SystemLoginLog>, Error> findByPage(SystemLoginLogForm form) {
        // A host matching a PlatDomain overwrites the form's domainId, so this lookup must run
        // before the domain filter below; an unmatched host leaves any domainId the caller set.
        if (StringUtils.isNotBlank(form.getHost())){
            PlatDomain pd=Ebean.find(PlatDomain.class).where().eq("hosts",form.getHost()).findUnique();
             if (pd!=null){
                 form.setDomainId(pd.getId());
             }
        }
        ExpressionList<SystemLoginLog> exp = Ebean.find(SystemLoginLog.class).where();

        if (StringUtils.isNotBlank(form.getUserName())) {
            exp.eq("userName", form.getUserName());
        }
        if (form.getDomainId() != null) {
            exp.eq("domainId",form.getDomainId());
        }
        // The time window is added only when both bounds are set; with just one bound, no time
        // filter applies.
        if (form.getLoginTime() != null && form.getLastLoginAt() != null) {
            exp.ge("loginTime", form.getLoginTime());
            exp.le("loginTime", form.getLastLoginAt());
        }
        exp.orderBy("id DESC");

        Query<SystemLoginLog> query = exp.query();
        // Paging is driven by the form; an empty page returns DATA_NOT_EXIST.
        Pager<SystemLoginLog> pager = Pager.genePager(query, form);

        if (pager.innerData == null || pager.innerData.size() == 0) {
            return Right(DATA_NOT_EXIST);
        } else {
            return Left(pager);
        }

    }

    /**
     * Uses the same filters as findByPage except host and domain, and returns all matches unpaged.
     */
    public Either<List<SystemLoginLog>, Error> findByList(SystemLoginLogForm form) {
        ExpressionList<SystemLoginLog> exp = Ebean.find(SystemLoginLog.class).where();

        if (StringUtils.isNotBlank(form.getUserName())) {
            exp.eq("userName", form.getUserName());
        }
        if (form.getLoginTime() != null && form.getLastLoginAt() != null) {
            exp.ge("loginTime", form.getLoginTime());
            exp.le("loginTime", form.getLastLoginAt());
        }
        exp.orderBy("id DESC");

        List<SystemLoginLog> list = exp.findList();

        if (list == null || list.size() == 0) {
            return Right(DATA_NOT_EXIST);
        } else {
            return Left(list);
        }
    }

    public Either<SystemLoginLog, Error> creatLog(SystemLoginLogForm form) {
        SystemLoginLog loginLog = new SystemLoginLog();
        try {

            loginLog.setUserId(form.getUserId());
            loginLog.setUserName(form.getUserName());
            loginLog.setDomainId(form.getDomainId());
            loginLog.setRealName(form.getRealName());
            loginLog.setIpaddress(form.getIpaddress());
            // Login time comes from the server clock, not from the form.
            loginLog.setLoginTime(new Date());
            loginLog.save();
        } catch (Exception e) {
            logger.error("登陆日志录入失败:", e);
            e.printStackTrace();
        }
        return Left(loginLog);
    }
    public Either<SystemLoginLog,Error> modifyLogTime(String userName){
        // The literal string "null" is rejected as well as a blank or null name.
        if (!(StringUtils.isNotBlank(userName))||userName.equals("null")){
            return Right(LOGINOUT_TIME_ERROR);
        }
        // With rows of ids 5 and 9 for the user, sorting by id descending makes row 9 the one that
        // receives the logout time.
        List<SystemLoginLog> list=Ebean.find(SystemLoginLog.class).where().eq("userName",userName).orderBy("id desc").findList();
        if (list!=null&&list.size()>0){
            SystemLoginLog loginLog=list.get(0);
            loginLog.setLogoutTime(new Date());
            loginLog.save();
            return Left(loginLog);
        }
        return Right(LOGINOUT_TIME_ERROR);
    }

}
