/*
 * Handles create, read, update and delete for InterfaceConfig rows, which are keyed by their code.
 * Single reads also add the name of the matching bank organisation. Each method builds an Ebean
 * query from the fields set on an InterfaceConfigForm and wraps the outcome in an Either: Left
 * holds the data and Right holds a FailCoding error. Each write checks the code and whether a row
 * with that code exists before it copies the form onto a new entity and persists it.
 */
package com.talvofen.service.sys.pays;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.InterfaceConfig;
import com.talvofen.form.sys.pays.InterfaceConfigForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;
import org.springframework.stereotype.Service;

@Service
public class PaymentApiConfigService {
	
	Logger logger = LoggerFactory.getLogger(PaymentApiConfigService.class);
	
	/**
	 * Each filter is added only when its form field is non-blank, so a whitespace-only value
	 * counts as absent and an all-blank form pages over every row. All three filters are exact
	 * matches. The finished query goes to Pager.genePager together with the form.
	 */
	public F.Either<Pager<InterfaceConfig>, Error> findPageByProperty(InterfaceConfigForm paymentApiConfigForm) {
		ExpressionList<InterfaceConfig> exp = Ebean.find(InterfaceConfig.class).where();
		if (StringUtils.isNotBlank(paymentApiConfigForm.getCode())) {
			exp.eq("code", paymentApiConfigForm.getCode());
		}
		if (StringUtils.isNotBlank(paymentApiConfigForm.getName())) {
			exp.eq("name", paymentApiConfigForm.getName());
		}
		if (StringUtils.isNotBlank(paymentApiConfigForm.getAgencyCode())) {
			exp.eq("agencyCode", paymentApiConfigForm.getAgencyCode());
		}

        Query<InterfaceConfig> query = exp.query();
        Pager<InterfaceConfig> page = Pager.genePager(query, paymentApiConfigForm);
		return F.Either.Left(page);
	}
	
	public F.Either<List<InterfaceConfig>, Error> findProperty(InterfaceConfigForm paymentApiConfigForm) {
		ExpressionList<InterfaceConfig> exp = Ebean.find(InterfaceConfig.class).where();
		// Here code is tested only for null, so an empty string still adds a filter for code equal
		// to "". Name is a substring match, so "pay" matches "online pay".
		if (null != paymentApiConfigForm.getCode()) {
			exp.eq("code", paymentApiConfigForm.getCode());
		}
		if (StringUtils.isNotBlank(paymentApiConfigForm.getName())) {
			exp.like("name", "%" + paymentApiConfigForm.getName() + "%");
		}
		if (StringUtils.isNotBlank(paymentApiConfigForm.getAgencyCode())) {
			exp.eq("agencyCode", paymentApiConfigForm.getAgencyCode());
		}

		return F.Either.Left(exp.findList());
	}
	
	/**
	 * Returns an empty map when no row has the code. Otherwise the entity becomes a map through a
	 * JSON round trip. When agencyCode is non-blank, the BankOrg with that orgNo and isRemove 0
	 * adds an organName entry. If no such bank exists, the key is left out.
	 */
	public F.Either<Map<String, Objects>, Error> findByApiCode(InterfaceConfigForm form) {
		Map map = new HashMap<>();
		InterfaceConfig config = Ebean.find(InterfaceConfig.class).where()
				.eq("code", form.getCode())
				.findUnique();
		
		if(null != config) {
			map = Json.fromJson(Json.toJson(config), Map.class);
			if(StringUtils.isNotBlank(config.getAgencyCode())) {
				BankOrg bank = Ebean.find(BankOrg.class).where().eq("isRemove", 0)
						.eq("orgNo", config.getAgencyCode()).findUnique();
				if(null != bank) {
					map.put("organName", bank.getName());
				} 
			}
		}
		
		return F.Either.Left(map);
	}
	
	public F.Either<List<InterfaceConfig>, Error> findAll() {
		return F.Either.Left(Ebean.find(InterfaceConfig.class).findList());
	}

	/**
	 * Returns PAY_API_CONFIG_EDIT_FAIL when code is empty, when no row has that code, or when
	 * agencyCode is empty, checked in that order.
	 */
	public F.Either<InterfaceConfig, Error> edit(InterfaceConfigForm paymentApiConfigForm) {
		InterfaceConfig paymentApiConfig = new InterfaceConfig();
		if(StringUtils.isEmpty(paymentApiConfigForm.getCode())) {
			return F.Either.Right(FailCoding.PAY_API_CONFIG_EDIT_FAIL);
		}
		try {
			// The loaded row serves only as an existence check. The update below goes through a
			// fresh entity built from the form.
			InterfaceConfig list = Ebean.find(InterfaceConfig.class).where().eq("code", paymentApiConfigForm.getCode()).findUnique();

			if (list == null) {
				return F.Either.Right(FailCoding.PAY_API_CONFIG_EDIT_FAIL);
			}
			
			if(StringUtils.isEmpty(paymentApiConfigForm.getAgencyCode())) {
				return F.Either.Right(FailCoding.PAY_API_CONFIG_EDIT_FAIL);
			}
			
			// All matching properties except the two timestamps come from the form, and updateTime
			// is then set from the clock.
			BeanUtils.copyProperties(paymentApiConfigForm, paymentApiConfig,
			new String[] { "createTime", "updateTime" });
			paymentApiConfig.setUpdateTime(new Date());
			paymentApiConfig.update();
		} catch (BeansException e) {
			logger.error("PaymentApiConfigService编辑接口配置失败", e);
			return F.Either.Right(FailCoding.PAY_API_CONFIG_EDIT_FAIL);
		}
		return F.Either.Left(paymentApiConfig);
	}
	
	public F.Either<InterfaceConfig, Error> save(InterfaceConfigForm form) {
		InterfaceConfig paymentApiConfig = new InterfaceConfig();
		try {
			if(StringUtils.isEmpty(form.getCode())) {
				return F.Either.Right(FailCoding.PAY_API_CONFIG_SAVE_FAIL);
			}
			
			// An existing row with the same code gives PAY_API_CONFIG_EXIST. After the copy,
			// createTime is set from the clock.
			List<InterfaceConfig> list = Ebean.find(InterfaceConfig.class).where().eq("code", form.getCode()).findList();
			if (null != list && list.size() > 0) {
				return F.Either.Right(FailCoding.PAY_API_CONFIG_EXIST);
			}
			BeanUtils.copyProperties(form, paymentApiConfig, new String[] { "createTime", "updateTime" });
			paymentApiConfig.setCreateTime(new Date());
			paymentApiConfig.save();	
		} catch (BeansException e) {
			logger.error("PaymentApiConfigService新增接口配置失败", e);
			return F.Either.Right(FailCoding.PAY_API_CONFIG_SAVE_FAIL);
		}
		return F.Either.Left(paymentApiConfig);
	}

	/**
	 * Only a null code is rejected up front. A missing row gives PAY_API_NO_EXIST, and any
	 * exception maps to PAY_API_DELETE_FAIL.
	 */
	public F.Either<Boolean, Error> delete(InterfaceConfigForm form) {
		InterfaceConfig paymentApiConfig = null;
		try {
			if (null == form.getCode()) {
				return F.Either.Right(FailCoding.PAY_API_DELETE_FAIL);
			}
			paymentApiConfig = Ebean.find(InterfaceConfig.class).where().eq("code", form.getCode()).findUnique();
			if (paymentApiConfig == null) {
				return F.Either.Right(FailCoding.PAY_API_NO_EXIST);
			}
			paymentApiConfig.delete();
		} catch (Exception e) {
			logger.error("PaymentApiConfigService删除接口配置失败", e);
			return F.Either.Right(FailCoding.PAY_API_DELETE_FAIL);
		}
		return F.Either.Left(true);
	}
}
