/*
 * Manages OtoOrganAuthorizerRef records. excuteExp builds the filtered query shared by the paged
 * search and delete. edit inserts a new record or updates an existing one, refusing a second
 * record with the same organNo, platId and authId. delete, findById and edit catch exceptions, log
 * them and return a FailCoding code as Right.
 */
package com.talvofen.service.sys.pays;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.OtoOrganAuthorizerRef;
import com.talvofen.form.sys.pays.OtoOrganAuthorizerRefForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 机构微信授权关系
 */
@Service
public class OtoOrganAuthorizerRefService {

	Logger logger = LoggerFactory.getLogger(OtoOrganAuthorizerRefService.class);

	/**
	 * 删除机构授权
	 */
	public F.Either<Boolean, Error> delete(OtoOrganAuthorizerRefForm form){

		try {
			// Uses the same filters as the search, plus an id when given. If the form has no
			// organNo, authName, platId or id, the query matches every row and all of them are
			// deleted.
			ExpressionList<OtoOrganAuthorizerRef> expr = excuteExp(form);
			if (form.getId() != null){
				expr.eq("id",form.getId());
			}

			List<OtoOrganAuthorizerRef> findList = expr.findList();
			Ebean.deleteAll(findList);

		}catch (Exception e){
			logger.error("OtoOrganAuthorizerRefService微信业务授权删除异常" ,e);
			return F.Either.Right(FailCoding.OTO_ORGAN_AUTH_DEL_ERROR);
		}

		return F.Either.Left(true);
	}

	/**
	 * 根据Id查找商家授权信息
	 */
	public F.Either<OtoOrganAuthorizerRef, Error> findById (Integer id){
		try {
			// A missing id yields Left(null) rather than an error.
			return F.Either.Left(Ebean.find(OtoOrganAuthorizerRef.class,id));
		}catch (Exception e){
			logger.error("OtoOrganAuthorizerRefService微信业务授权查询异常" ,e);
			return F.Either.Right(FailCoding.OTO_ORGAN_AUTH_SELECT_ERROR);
		}
	}


	/**
	 * 根据商户号和微信公众号授权类型分页查询商家授权信息
	 */
	public F.Either<Pager<OtoOrganAuthorizerRef>,Error> searchPage(OtoOrganAuthorizerRefForm form){

		// Exceptions here are not caught and reach the caller.
		ExpressionList<OtoOrganAuthorizerRef> expr = excuteExp(form);
		Pager<OtoOrganAuthorizerRef> pager = Pager.genePager(expr.query(),form);
		return F.Either.Left(pager);

	}

	/**
	 * organNo and platId match exactly, and authName matches as a substring. Results are ordered
	 * newest id first.
	 */
	public ExpressionList<OtoOrganAuthorizerRef> excuteExp(OtoOrganAuthorizerRefForm form){

		ExpressionList<OtoOrganAuthorizerRef> exp = Ebean.find(OtoOrganAuthorizerRef.class).where();
		if (StringUtils.isNotBlank(form.getOrganNo()))
			exp.eq("organNo",form.getOrganNo());
		if (StringUtils.isNotBlank(form.getAuthName()))
			exp.like("authName", "%" + form.getAuthName() + "%");
		if (form.getPlatId() != null)
			exp.eq("platId",form.getPlatId());
		exp.orderBy("id desc");
		return exp;
	}

	/**
	 * 商家授权信息新增&编辑
	 */
	public F.Either<OtoOrganAuthorizerRef, Error> edit(OtoOrganAuthorizerRefForm form){

		OtoOrganAuthorizerRef authorizerRef = new OtoOrganAuthorizerRef();

		//查询商家是否已经授权该公众号authid
		ExpressionList<OtoOrganAuthorizerRef> exp =
				Ebean.find(OtoOrganAuthorizerRef.class)
						.where().eq("organNo", form.getOrganNo())
						.eq("platId", form.getPlatId())
						.eq("authId",form.getAuthId());
		//保存或修改当前表信息
		try {
			//如果id不为空 则排除id
			if (form.getId() != null){
				// Excludes the record being edited from the duplicate count, and loads it so that
				// save updates it. An unknown id leaves authorizerRef null, so the copy throws and
				// the method returns OTO_ORGAN_AUTH_SAVE_ERROR.
				exp.notIn("id",form.getId());
				authorizerRef = Ebean.find(OtoOrganAuthorizerRef.class).where().idEq(form.getId()).findUnique();
			}

			// Another record already linking this organNo, platId and authId rejects the edit.
			if (exp.findCount() > 0) {
				return F.Either.Right(FailCoding.OTO_ORGAN_AUTH_NOT_FOUND);
			}

			BeanUtils.copyProperties(form,authorizerRef);

			authorizerRef.save();
		}catch (Exception e){
			logger.error("OtoOrganAuthorizerRefService微信业务授权新增或编辑异常" ,e);
			return F.Either.Right(FailCoding.OTO_ORGAN_AUTH_SAVE_ERROR);
		}

		return F.Either.Left(authorizerRef);
	}

}
