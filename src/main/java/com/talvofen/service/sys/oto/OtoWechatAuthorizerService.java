/*
 * Looks up, lists, pages and updates WeChat official-account authorizer records through Ebean's
 * static API, returning F.Either with FailCoding errors on the Right. findByPage and findByList
 * share conditionFilter, which turns the filled-in form fields into query conditions. Both treat
 * an empty result as DATA_NOT_EXIST instead of returning an empty Left. upload changes only the
 * followCode of a record that already exists.
 */
package com.talvofen.service.sys.oto;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.oto.OtoWechatAuthorizer;
import com.talvofen.form.sys.oto.OtoWechatAuthorizerForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 公众号服务类
 *
 */
@Service
public class OtoWechatAuthorizerService {

	Logger logger = LoggerFactory.getLogger(OtoWechatAuthorizerService.class);

	/** 根据ID查找 */
	public F.Either<OtoWechatAuthorizer, Error> findById(OtoWechatAuthorizerForm form) {
		// idEq matches the form id against the primary key, and a missing record is returned as a
		// Right error rather than as a null result.
		OtoWechatAuthorizer oto = Ebean.find(OtoWechatAuthorizer.class).where().idEq(form.getId()).findUnique();
		if(oto == null){
			return F.Either.Right(FailCoding.OTO_WECHAT_AUTHORIZER_NOT_EXIST);
		}
		return F.Either.Left(oto);
	}
	
	/** 根据各种条件查找 并分页 */
	public F.Either<Pager<OtoWechatAuthorizer>, Error> findByPage(OtoWechatAuthorizerForm form) {
        ExpressionList<OtoWechatAuthorizer> exp = conditionFilter(form);
        Query<OtoWechatAuthorizer> query = exp.query();
        // The paging parameters come from the same form that supplied the filters.
        Pager<OtoWechatAuthorizer> pager = Pager.genePager(query, form);
        // An empty page is reported as DATA_NOT_EXIST rather than returned as a pager with no
        // rows.
        if (pager.innerData == null || pager.innerData.size() == 0) {
            return F.Either.Right(FailCoding.DATA_NOT_EXIST);
        }
        
        return F.Either.Left(pager);
	}
	
	/** 根据各种条件查找 */
	public F.Either<List<OtoWechatAuthorizer>, Error> findByList(OtoWechatAuthorizerForm form) {
        ExpressionList<OtoWechatAuthorizer> exp = conditionFilter(form);
        List<OtoWechatAuthorizer> list = exp.findList();
        if (list == null || list.size() == 0) {
            return F.Either.Right(FailCoding.DATA_NOT_EXIST);
        }
        
        return F.Either.Left(list);
	}

	/** 上传微信公众号的二维码 */
	public F.Either<OtoWechatAuthorizer, Error> upload(OtoWechatAuthorizerForm form) {
		try {
			// Loads by primary key; only followCode is copied from the form, so every other stored
			// field stays as it was when update() writes the record.
			OtoWechatAuthorizer authorizer = Ebean.find(OtoWechatAuthorizer.class, form.getId());
			if(null == authorizer) {
				return F.Either.Right(FailCoding.OTO_WECHAT_AUTHORIZER_NOT_EXIST);
			}
			authorizer.setFollowCode(form.getFollowCode());
			authorizer.update();
			return F.Either.Left(authorizer);
		}catch (Exception e) {
			logger.error("OtoWechatAuthorizerService微信公众号二维码上传失败");
			return F.Either.Right(FailCoding.OTO_WECHAT_AUTHORIZER_UPLOAD_FAIL);
		}
	}
	
	/** 过滤不等于null的条件 */
	public ExpressionList<OtoWechatAuthorizer> conditionFilter(OtoWechatAuthorizerForm form) {
		ExpressionList<OtoWechatAuthorizer> exp = Ebean.find(OtoWechatAuthorizer.class).where();

        // An id of zero or below is treated as absent, so it adds no condition.
        if (null != form.getId() && form.getId() > 0) {
            exp.eq("id", form.getId());
        }
        // name and nickName match as substrings while appid and userName must match exactly; blank
        // strings add no condition, so a form with every field empty matches all records.
        if(StringUtils.isNotBlank(form.getName())) {
        	exp.like("name", "%" + form.getName() + "%");
        }
        if(StringUtils.isNotBlank(form.getNickName())) {
        	exp.like("nickName", "%" + form.getNickName() + "%");
        }
        if(StringUtils.isNotBlank(form.getAppid())) {
        	exp.eq("appid", form.getAppid());
        }
        if(StringUtils.isNotBlank(form.getUserName())) {
        	exp.eq("userName", form.getUserName());
        }
        return exp;
	}
}
