/*
 * Manages application records (SystemDomain) and each application's administrator account
 * (SystemUserInfo) through static Ebean calls. searchListPage pages the query that excuteExp
 * builds. edit inserts or updates depending on whether the form carries an id, and rejects an
 * appCode already held by another record. Results come back as F.Either, with the entity or flag
 * on the Left and a FailCoding error on the Right.
 */
package com.talvofen.service.sys.platforms;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.MD5;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.SystemDomain;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.form.sys.platforms.SystemDomainForm;
import com.talvofen.form.sys.platforms.SystemUserInfoForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 系统配置服务
 *
 */
@Service
public class SysDomainService {
	private static final Logger logger = LoggerFactory.getLogger(SysDomainService.class);
	
	//应用查询
	public F.Either<Pager<SystemDomain>, Error> searchListPage(SystemDomainForm form) {
		try{
			// Any exception from building, running or paging the query is logged by message only,
			// without the stack trace, and reported as SYS_DOMIAN_SEARCH_ERROR.
			return F.Either.Left(Pager.genePager(excuteExp(form).query(), form));
		}catch(Exception e){
			logger.error(e.getMessage());
			return F.Either.Right(FailCoding.SYS_DOMIAN_SEARCH_ERROR);
        }
	}

	
	//执行表达式
	public ExpressionList<SystemDomain> excuteExp(SystemDomainForm form) {
		// Returns the query before it runs, so callers can page it or add terms. A blank appname
		// or appCode is skipped; appname matches anywhere in the value, appCode must match
		// exactly, and the newest createdTime comes first.
		ExpressionList<SystemDomain> expr = Ebean.find(SystemDomain.class).where();
		if (StringUtils.isNotBlank(form.getAppname())) {
			expr.like("appname", "%" + form.getAppname() + "%");
		}
		
		if (StringUtils.isNotBlank(form.getAppCode())) {
			expr.eq("appCode",form.getAppCode());
		}
		
		expr.order("createdTime desc");
		return expr;
	}
	
	//应用编辑及添加
	public F.Either<SystemDomain, Error> edit(SystemDomainForm form) {
		SystemDomain domain=null;
		// A non-null id means update, otherwise insert. On update the appCode may stay with its
		// own record, so a match is a clash only when its id differs, compared with intValue
		// rather than boxed Integer identity.
		if(null != form.getId()){
			// 修改
			if(StringUtils.isNotBlank(form.getAppCode())){
				SystemDomain oldDomain=Ebean.find(SystemDomain.class).where().eq("appCode", form.getAppCode()).findUnique();
				if(null != oldDomain && oldDomain.getId().intValue() != form.getId().intValue()){
					return F.Either.Right(FailCoding.SYS_DOMIAN_APPID_EXIST);
				}
			}
			domain=Ebean.find(SystemDomain.class, form.getId());
			// Update keeps the stored modifyTime, createdTime and enabled values and stamps
			// updatedAt; every other form property overwrites the loaded entity.
			BeanUtils.copyProperties(form, domain,new String[]{"modifyTime", "createdTime","enabled"});
			domain.setUpdatedAt(new Date());
			domain.update();
		}else{
			//添加
			if(StringUtils.isNotBlank(form.getAppCode())){
				SystemDomain oldDomain=Ebean.find(SystemDomain.class).where().eq("appCode", form.getAppCode()).findUnique();
				if(null != oldDomain){
					return F.Either.Right(FailCoding.SYS_DOMIAN_APPID_EXIST);
				}
			}
			domain=new SystemDomain();
			// A new record takes every form property except the two timestamps, then gets
			// createdTime set to now and starts enabled.
			BeanUtils.copyProperties(form, domain,new String[]{"modifyTime", "createdTime"});
			domain.setCreatedTime(new Date());
			domain.setIsEnabled(1);
			domain.save();
		}
		return F.Either.Left(domain);
	}
	
	//应用删除
	public F.Either<Boolean, Error> delete(Integer id) {
		try {
			SystemDomain domain = null;
			// A null id and an id with no row both yield SYS_DOMIAN_NOT_EXIST; only a failing
			// delete is logged and mapped to SYS_DOMIAN_DELETE_FAIL.
			if(null == id) {
				return F.Either.Right(FailCoding.SYS_DOMIAN_NOT_EXIST);
			}
			domain = Ebean.find(SystemDomain.class, id);
			if(null == domain){
				return F.Either.Right(FailCoding.SYS_DOMIAN_NOT_EXIST);
			}
			domain.delete();
		} catch (Exception e) {
			logger.error("删除应用", e);
			return F.Either.Right(FailCoding.SYS_DOMIAN_DELETE_FAIL);
		}
		return F.Either.Left(true);
	}
	
	//添加管理员用户
	public F.Either<SystemUserInfo, Error> addSubjectUser(SystemUserInfoForm form) {
		SystemUserInfo subjectUser=new SystemUserInfo();
		BeanUtils.copyProperties(form, subjectUser);
		// The password copied from the form is replaced by its MD5.sign value before saving; the
		// hash is computed even when the name check below rejects the user.
		subjectUser.setUserPwd(MD5.sign(form.getUserPwd()));
		SystemUserInfo oldSubjectUser=Ebean.find(SystemUserInfo.class).where().eq("userName", form.getUserName()).findUnique();
		if(null != oldSubjectUser){
			return F.Either.Right(FailCoding.SYS_SUBJECT_USER_NAME_EXIST);
		}
        // A created user is always enabled, not removed, and flagged as both system and
        // organisation administrator whatever the form held; findSubjectUser later matches on
        // isSysAdmin 1.
        subjectUser.setIsEnabled(1);
        subjectUser.setIsSysAdmin(1);
        subjectUser.setIsOrgAdmin(1);
        subjectUser.setIsRemove(0);
        subjectUser.setCreatedTime(new Date());
        subjectUser.save();
		return F.Either.Left(subjectUser);
	}

	//修改用户
	public F.Either<SystemUserInfo, Error> updatePswUser(SystemUserInfoForm form){
		SystemUserInfo subjectUser = Ebean.find(SystemUserInfo.class, form.getId());
		if(null == subjectUser){
			return F.Either.Right(FailCoding.USER_NOT_EXIST);
		}
		// Only the password is taken from the form; its other fields are ignored.
		subjectUser.setUserPwd(MD5.sign(form.getUserPwd()));
		subjectUser.update();
		return F.Either.Left(subjectUser);
	}
	
	//查询用户
	public F.Either<SystemUserInfo, Error> findSubjectUser(SystemUserInfoForm form) {
		// Looks up the single administrator of the form's appId that is not marked removed.
		SystemUserInfo subjectUser = Ebean.find(SystemUserInfo.class).where().eq("appId",form.getAppId()).eq("isRemove", 0).eq("isSysAdmin",1).findUnique();
		if (null==subjectUser){
			return F.Either.Right(FailCoding.USER_NOT_EXIST);
		}
		return F.Either.Left(subjectUser);
	}
}
