/*
 * Manages system user accounts through Ebean: lookup, creation, editing, password change,
 * deletion, filtered paging and role assignment. Each public method returns an Either whose Left
 * holds the result and whose Right holds a FailCoding error, so callers branch on it instead of
 * catching exceptions. Existing users are looked up by id together with an isRemove flag of 0.
 * Deletion and role assignment both clear the user's SystemUserRoleRef rows inside an explicit
 * transaction, and findByPage builds its query through conditionFilter.
 */
package com.talvofen.service.sys.platforms;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.Transaction;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.MD5;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.SystemRole;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.domain.systems.SystemUserRoleRef;
import com.talvofen.form.sys.platforms.SystemUserInfoForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.F.Either;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class SystemUserService {

	/**
	 * Shared by all instances; persistence exceptions are logged here before being turned into
	 * error codes.
	 */
	private static Logger logger = LoggerFactory
			.getLogger(SystemUserService.class);

	/**
	 * 根据用户id查询用户
	 * 
	 * @param form
	 * @return
	 */
	public Either<SystemUserInfo, Error> findById(SystemUserInfoForm form) {
		// findUnique yields null when no non-removed user has this id, which becomes
		// USER_NOT_EXIST.
		SystemUserInfo user = Ebean.find(SystemUserInfo.class).where()
				.eq("id", form.getId()).eq("isRemove", 0).findUnique();
		if (user == null)
			return F.Either.Right(FailCoding.USER_NOT_EXIST);
		return F.Either.Left(user);
	}

	/**
	 * 创建用户
	 * 
	 * @param form
	 * @return
	 */
	public Either<SystemUserInfo, Error> creat(SystemUserInfoForm form) {
		// Any non-removed user with the same userName blocks creation with USER_NAME_EXISTSED.
		List<SystemUserInfo> list = Ebean.createQuery(SystemUserInfo.class)
				.where().eq("userName", form.getUserName())
				.eq("isRemove", "0").findList();
		if (list.size() > 0) {
			return F.Either.Right(FailCoding.USER_NAME_EXISTSED);
		}
		SystemUserInfo pc = new SystemUserInfo();
		// Properties are copied by matching names; the setters after this overwrite the form's
		// values, so the caller cannot choose creation time, removal flag, enabled flag or role
		// type.
		BeanUtils.copyProperties(form, pc);
		pc.setCreatedTime(new Date());
		pc.setIsRemove(0);
		// Only the MD5.sign digest of the submitted password is stored; modifyPwd applies the same
		// call.
		pc.setUserPwd(MD5.sign(form.getUserPwd()));
		// New accounts always start with isEnabled 0 and roleType 99.
		pc.setIsEnabled(0);
		pc.setRoleType(99);

		try {
			// A save failure is logged and reported as USER_SAVE_FAIL instead of propagating.
			pc.save();
		} catch (Exception e) {
			logger.error("SystemUserService创建用户异常", e);
			return F.Either.Right(FailCoding.USER_SAVE_FAIL);
		}
		return F.Either.Left(pc);
	}


	/**
	 * 修改用户
	 * 
	 * @param form
	 * @return
	 */
	public Either<SystemUserInfo, Error> modify(SystemUserInfoForm form) {
		SystemUserInfo user = Ebean.find(SystemUserInfo.class).where()
				.eq("id", form.getId()).eq("isRemove", 0).findUnique();
		if (user == null) {
			return F.Either.Right(FailCoding.USER_NOT_EXIST);
		}
		// 判断修改用户名是否重复
		List<SystemUserInfo> list = Ebean.find(SystemUserInfo.class).where()
				.eq("userName", form.getUserName()).eq("isRemove", "0")
				.ne("id", form.getId()).findList();
		// The ne("id") clause leaves out the user being edited, so keeping one's own name is not a
		// conflict.
		if (list.size() > 0) {
			return F.Either.Right(FailCoding.USER_NAME_EXISTSED);
		}
		// The stored creation time is put on the form first, so the copy below writes it back
		// rather than whatever the form carried.
		form.setCreatedTime(user.getCreatedTime());
		// userPwd is excluded, so an edit never touches the password; only modifyPwd changes it.
		BeanUtils.copyProperties(form, user, new String[] { "userPwd" });
		user.setModifyTime(new Date());
		try {
			user.update();
		} catch (Exception e) {
			logger.error("SystemUserService编辑用户异常", e);
			return F.Either.Right(FailCoding.USER_SAVE_FAIL);
		}
		return F.Either.Left(user);
	}

	/**
	 * 修改密码
	 * 
	 * @param form
	 * @return
	 */
	public Either<Boolean, Error> modifyPwd(SystemUserInfoForm form) {
		// 判断用户id是否存在
		SystemUserInfo user = Ebean.find(SystemUserInfo.class).where()
				.eq("id", form.getId()).eq("isRemove", 0).findUnique();
		if (user == null) {
			return F.Either.Right(FailCoding.USER_NOT_EXIST);
		}
		// Hashed with the same MD5.sign call as creat.
		String md5Pwd = MD5.sign(form.getUserPwd());
		try{
			user.setUserPwd(md5Pwd);
			try {
				user.update();
			} catch (Exception e) {
				logger.error("SystemUserService修改用户密码异常", e);
				// An update failure gives USER_MODIFY_PWD_FAIL; the outer catch, returning
				// USER_PWD_MODIFY_FAIL, covers exceptions from the setter.
				return F.Either.Right(FailCoding.USER_MODIFY_PWD_FAIL);
			}
			return F.Either.Left(true);
		}catch (Exception e){
			logger.error("SystemUserService修改密码失败", e);
			return F.Either.Right(FailCoding.USER_PWD_MODIFY_FAIL);
		}
	}

	/**
	 * 删除用户
	 * 
	 * @param form
	 * @return
	 */
	public Either<Boolean, Error> del(SystemUserInfoForm form) {
		// 判断用户id是否存在
		SystemUserInfo user = Ebean.find(SystemUserInfo.class).where()
				.eq("id", form.getId()).eq("isRemove", 0).findUnique();
		if (user == null) {
			return F.Either.Right(FailCoding.USER_NOT_EXIST);
		}
		// 执行删除操作
		Transaction tran = Ebean.beginTransaction();
		// Role links go before the user row, both in one transaction: if either delete throws,
		// rollback undoes both.
		try {
			Ebean.find(SystemUserRoleRef.class).where()
					.eq("subUserId", user.getId()).delete();
			// This removes the row itself rather than setting isRemove.
			user.delete();
			tran.commit();
		} catch (Exception e) {
			tran.rollback();
			logger.error("SystemUserService删除用户失败", e);
			return F.Either.Right(FailCoding.USER_DELETE_FAIL);
		} finally {
			// end() runs on every path, including the early return from the catch block.
			tran.end();
		}
		return F.Either.Left(true);
	}

	/**
	 * 用户分页列表（根据条件筛选）
	 * 
	 * @param form
	 * @return
	 */
	public Either<Pager<SystemUserInfo>, Error> findByPage(
			SystemUserInfoForm form) {
		// Pager.genePager runs the filtered query with the form's paging data.
		ExpressionList<SystemUserInfo> exp = conditionFilter(form);
		Query<SystemUserInfo> query = exp.query();
		Pager<SystemUserInfo> pager = Pager.genePager(query, form);
		// An empty page comes back as DATA_NOT_EXIST, not as an empty Left.
		if (pager.innerData == null || pager.innerData.size() == 0) {
			return F.Either.Right(FailCoding.DATA_NOT_EXIST);
		}
		return F.Either.Left(pager);
	}

	/**
	 * 构建查询条件
	 * 
	 * @param form
	 * @return
	 */
	public ExpressionList<SystemUserInfo> conditionFilter(
			SystemUserInfoForm form) {
		// Non-removed users only; each optional criterion is added when present (non-blank
		// strings, non-null numbers), all joined by AND.
		ExpressionList<SystemUserInfo> exp = Ebean.find(SystemUserInfo.class)
				.where().eq("isRemove", 0);
		if (StringUtils.isNotBlank(form.getUserName())) {
			exp.eq("userName", form.getUserName());
		}

		if (form.getRoleType() != null) {
			exp.eq("roleType", form.getRoleType());
		}

		if (StringUtils.isNotBlank(form.getAppId())) {
			exp.eq("appId", form.getAppId());
		}

		if (StringUtils.isNotBlank(form.getRealName())) {
			exp.eq("realName", form.getRealName());
		}
		if (form.getIsEnabled() != null) {
			exp.eq("isEnabled", form.getIsEnabled());
		}
		// Applies to every appId except "pay_admin", blank included: "pay_admin" sees users of all
		// organisations, any other value only those matching the form's orgNo.
		if (!"pay_admin".equals(form.getAppId())) {
			exp.eq("orgNo", form.getOrgNo());
		}

		// Highest ids first.
		exp.orderBy("id desc");

		return exp;
	}
	
	
	/**
	 * 用户分配角色
	 * 
	 * @param id
	 * @param roleIds
	 * @param appid
	 * @return
	 */
	public Either<Boolean, Error> allotRole(Integer id, Integer[] roleIds,String appid) {
		// Replaces rather than appends: all existing links for the user are deleted, then one link
		// per roleId is saved, inside one transaction.
		Transaction tran = Ebean.beginTransaction();
		try{
			if(id == null){
				return F.Either.Right(FailCoding.PARAM_VAILD_FAIL);
			}
			// 删除用户已有的角色
			Ebean.find(SystemUserRoleRef.class).where().eq("subUserId", id).delete();
			// 新分配角色
			if (roleIds != null) {
				for (Integer roleId : roleIds) {
					// The link's appId comes from the stored role, not from the appid parameter; a
					// roleId with no matching role ends in the catch below, rolling back the whole
					// assignment.
					SystemRole role =Ebean.find(SystemRole.class, roleId);
					SystemUserRoleRef temp = new SystemUserRoleRef();
					temp.setAppId(role.getAppId());
					temp.setSubUserId(id);
					temp.setRoleId(roleId);
					temp.save();
				}
			}
		
			// With roleIds null, the commit keeps only the deletion, leaving the user with no
			// roles.
			tran.commit();
		}catch (Exception e){
			tran.rollback();
			logger.error("SystemUserService用户分配角色异常", e);
			return F.Either.Right(FailCoding.ROLE_ALLOT_NODE_ERROR);
		}finally {
			tran.end();
		}
		return F.Either.Left(true);
	}

}
