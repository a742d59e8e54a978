/*
 * Manages OtoWechatThirdPlat records and allows at most one per organNo, checked in
 * editWechatThirdPlat. excuteExp builds the filtered query shared by findOne and the paged search,
 * and delete looks its record up through findById. Every method catches exceptions, logs them and
 * returns a FailCoding error as Right.
 */
package com.talvofen.service.sys.pays;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.OtoWechatThirdPlat;
import com.talvofen.form.sys.pays.OtoWechatThirdPlatForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 第三方平台信息Service
 */
@Service
public class OtoWechatThdPlatService {

	Logger logger = LoggerFactory.getLogger(OtoWechatThdPlatService.class);

	/**
	 * 保存或更新第三方平台信息
	 * 一个商户只能有一个第三方平台
	 * @return 保存的对象
	 */
	public F.Either<OtoWechatThirdPlat, Error> editWechatThirdPlat(OtoWechatThirdPlatForm form) {
		try {
			//判断当前商户下是否已经存在第三方信息
			OtoWechatThirdPlat oldThirdPlat =Ebean
				.find(OtoWechatThirdPlat.class)
				.where()
				.eq("organNo",form.getOrganNo())
				.findUnique();

			OtoWechatThirdPlat thirdPlat;

			if (form.getId() != null){
				//根据id查询平台信息
				thirdPlat = Ebean
						.find(OtoWechatThirdPlat.class)
						.where()
						.idEq(form.getId())
						.findUnique();
				if (thirdPlat == null){
					//当前第三方平台不存在
					return F.Either.Right(FailCoding.OTO_WECHAT_THIDPLAT_NOT_EXIST);
				}else{
				    // Editing is allowed when the organNo's existing record is this same record.
				    // For example, with id 5 stored for organ "X", editing id 5 with organNo "X"
				    // passes, but editing id 6 with "X" is rejected.
				    if (oldThirdPlat!=null && !oldThirdPlat.getId().equals(form.getId())){
						//当前商户号已经存在
				    	return F.Either.Right(FailCoding.WECHAT_ORGANO_EXISTING);
					}
				}

			}else{
				if (null != oldThirdPlat){
					//当前商户号已经存在
					return F.Either.Right(FailCoding.WECHAT_ORGANO_EXISTING);
				}
			    thirdPlat =new OtoWechatThirdPlat();
				// createdAt is set only for new records, and the copy below skips it, so edits
				// keep the original value.
				thirdPlat.setCreatedAt(new Date());
			}
			//复制表单属性，忽略id、updateVersion、createdAt
			BeanUtils.copyProperties(form, thirdPlat,new String[]{"id","updateVersion","createdAt"});
			// organName is taken from the first EntityInfo whose orgNo matches. If none matches,
			// it is left as the copy set it.
			EntityInfo entityInfo = Ebean.find(EntityInfo.class).select("orgName").where().eq("orgNo",form.getOrganNo()).setMaxRows(1).findUnique();
			if (entityInfo != null){
				thirdPlat.setOrganName(entityInfo.getOrgName());
			}
			thirdPlat.save();
			return F.Either.Left(thirdPlat);
		}catch (Exception e){
			logger.error("OtoWechatThdPlatService保存第三方平台信息异常" ,e);
			return F.Either.Right(FailCoding.OTO_WECHAT_THIDPLAT_SAVE_ERROR);
		}
	}

	/**
	 * 根据主键id删除第三方平台信息
	 */
	public F.Either<Boolean, Error> delete(Integer id){
	    OtoWechatThirdPlat bean = null;
	    try {
            if (id != null) {
                // findById returns Left(null) for an unknown id, which leads to
                // OTO_WECHAT_THIDPLAT_NOT_EXIST.
                bean = findById(id).left.get();
                if (bean != null) {
                    Ebean.delete(bean);
                    return F.Either.Left(true);
                } else {
                    //指定id的bean为空
                    return F.Either.Right(FailCoding.OTO_WECHAT_THIDPLAT_NOT_EXIST);
                }
            } else {
                // A null id is reported as not existing, without querying.
                return F.Either.Right(FailCoding.OTO_WECHAT_THIDPLAT_NOT_EXIST);
            }
        }catch (Exception e){
            logger.error("OtoWechatThdPlatService删除第三方平台信息异常" ,e);
            return F.Either.Right(FailCoding.OTO_WECHAT_THIDPLAT_DEL_ERROR);
        }
    }

	/**
	 * 根据主键id查询第三方平台信息
	 */
	public F.Either<OtoWechatThirdPlat, Error> findById(Integer id){
		try {
			return F.Either.Left(Ebean.find(OtoWechatThirdPlat.class,id));
		}catch (Exception e){
			logger.error("OtoWechatThdPlatService根据id查询第三方平台信息异常" ,e);
			return F.Either.Right(FailCoding.OTO_WECHAT_THIDPLAT_SELECT_ERROR);
		}
	}

	/**
	 *根据条件查询第三方平台信息
	 */
	public F.Either<List<OtoWechatThirdPlat>, Error> findOne(OtoWechatThirdPlatForm form){
		try {
			ExpressionList<OtoWechatThirdPlat> exp = excuteExp(form);
			// Returns every matching row, which may be an empty list.
			return F.Either.Left(exp.findList());
		}catch (Exception e){
			logger.error("OtoWechatThdPlatService查询第三方平台信息异常" ,e);
			return F.Either.Right(FailCoding.OTO_WECHAT_THIDPLAT_SELECT_ERROR);
		}
	}

	/**
	 * 构造查询语句
	 */
	public ExpressionList<OtoWechatThirdPlat> excuteExp(OtoWechatThirdPlatForm otoWechatThdPlatForm){
		// id and organNo match exactly, and name matches as a substring. No ordering is applied,
		// and with no filters all rows match.
		ExpressionList<OtoWechatThirdPlat> exp = Ebean.find(OtoWechatThirdPlat.class).where();
		//请求参数不为空则组装查询条件
		if (null !=otoWechatThdPlatForm.getId()){
			exp.eq("id",otoWechatThdPlatForm.getId());
		}
		if (StringUtils.isNotBlank(otoWechatThdPlatForm.getName())){
			exp.like("name", "%" + otoWechatThdPlatForm.getName() + "%");
		}
		if (StringUtils.isNotBlank(otoWechatThdPlatForm.getOrganNo())){
			exp.eq("organNo",otoWechatThdPlatForm.getOrganNo());
		}
 		return exp;
	}

	/**
	 * 带分页查询
	 */
	public F.Either<Pager<OtoWechatThirdPlat>,Error> searchAllForPage(OtoWechatThirdPlatForm otoWechatThirdPlatForm){
		try {
			ExpressionList<OtoWechatThirdPlat> exp = excuteExp(otoWechatThirdPlatForm);
			// Paging parameters come from the same form that supplies the filters.
			Pager<OtoWechatThirdPlat> result = Pager.genePager(exp.query(), otoWechatThirdPlatForm);
			return F.Either.Left(result);
		}catch (Exception e){
			logger.error("OtoWechatThdPlatService分页查询全部第三方平台信息异常" ,e);
			return F.Either.Right(FailCoding.OTO_WECHAT_THIDPLAT_SELECT_ERROR);
		}
	}


}
