/*
 * Maintains BankInfo bank records, offering filtered, paged, by-id and full reads plus create,
 * update and delete. Before copying the form onto a new entity and saving or updating it, each
 * write runs three queries to keep name, bankEnCode and bankDigitalCode each unique across rows.
 * Every method returns an Either whose Left holds data and whose Right holds a FailCoding error.
 */
package com.talvofen.service.sys.pays;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.BankInfo;
import com.talvofen.form.sys.pays.BankInfoForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;
import org.springframework.stereotype.Service;

@Service
public class PaymentBankInfoService {
	Logger log = LoggerFactory.getLogger(PaymentBankInfoService.class);

	/**
	 * id is an exact filter, while name, bankEnCode and bankDigitalCode are substring matches.
	 * Each is added only when set, and the query is paged with the form.
	 */
	public F.Either<Pager<BankInfo>, Error> findPageByProperty(BankInfoForm PaymentBankInfoForm) {
		ExpressionList<BankInfo> exp = Ebean.find(BankInfo.class).where();
		if (null != PaymentBankInfoForm.getId()) {
			exp.eq("id", PaymentBankInfoForm.getId());
		}
		if (StringUtils.isNotBlank(PaymentBankInfoForm.getName())) {
			exp.like("name", "%" + PaymentBankInfoForm.getName() + "%");
		}
		if (StringUtils.isNotBlank(PaymentBankInfoForm.getBankEnCode())) {
			exp.like("bankEnCode", "%" + PaymentBankInfoForm.getBankEnCode() + "%");
		}
		if (StringUtils.isNotBlank(PaymentBankInfoForm.getBankDigitalCode())) {
			exp.like("bankDigitalCode", "%" + PaymentBankInfoForm.getBankDigitalCode() + "%");
		}
		Query<BankInfo> query = exp.query();
		return F.Either.Left(Pager.genePager(query, PaymentBankInfoForm));
	}
	
	/**
	 * Uses the same filters as the paged search except bankDigitalCode, which is not applied here,
	 * and returns the whole list.
	 */
	public F.Either<List<BankInfo>, Error> findByProperty(BankInfoForm PaymentBankInfoForm) {
		ExpressionList<BankInfo> exp = Ebean.find(BankInfo.class).where();
		if (null != PaymentBankInfoForm.getId()) {
			exp.eq("id", PaymentBankInfoForm.getId());
		}
		if (StringUtils.isNotBlank(PaymentBankInfoForm.getName())) {
			exp.like("name", "%" + PaymentBankInfoForm.getName() + "%");
		}
		if (StringUtils.isNotBlank(PaymentBankInfoForm.getBankEnCode())) {
			exp.like("bankEnCode", "%" + PaymentBankInfoForm.getBankEnCode() + "%");
		}

		return F.Either.Left(exp.findList());
	}

	public F.Either<BankInfo, Error> findById(BankInfoForm form) {
		// Left holds null when the id matches no row.
		return F.Either.Left(Ebean.find(BankInfo.class).where().eq("id", form.getId()).findUnique());
	}
	
	public F.Either<List<BankInfo>, Error> findAll() {
		
		return F.Either.Left(Ebean.find(BankInfo.class).findList());
	}

	public F.Either<BankInfo, Error> edit(BankInfoForm form) {
		log.info("编辑銀行配置");
		BankInfo paymentBankCardbin = new BankInfo();
		// The empty branch means id, name, bankDigitalCode and bankEnCode must all be present, or
		// PAY_BANK_INFO_EDIT_FAIL is returned.
		if (null != form.getId() && !StringUtils.isEmpty(form.getName()) && !StringUtils.isEmpty(form.getBankDigitalCode())
				&& !StringUtils.isEmpty(form.getBankEnCode())) {
		} else {
			return F.Either.Right(FailCoding.PAY_BANK_INFO_EDIT_FAIL);
		}
		
		try {
			// The checks run in the order name, bankEnCode, bankDigitalCode, each skipping the
			// row's own id, and they stop at the first clash. For example, a record whose name and
			// bankEnCode both clash reports only PAY_BANK_INFO_NAME_EXIST.
			List<BankInfo> list = Ebean.find(BankInfo.class).where().ne("id", form.getId()).eq("name", form.getName()).findList();
			if(list.size()>0){
				return F.Either.Right(FailCoding.PAY_BANK_INFO_NAME_EXIST); 
			}
			list = Ebean.find(BankInfo.class).where().ne("id", form.getId()).eq("bankEnCode", form.getBankEnCode()).findList();
			if(list.size()>0){
				return F.Either.Right(FailCoding.PAY_BANK_INFO_CODE_EXIST); 
			}
			list = Ebean.find(BankInfo.class).where().ne("id", form.getId()).eq("bankDigitalCode", form.getBankDigitalCode()).findList();
			if(list.size()>0){
				return F.Either.Right(FailCoding.PAY_BANK_INFO_NUMBER_EXIST); 
			}
			// The update goes through a new entity whose id and fields come straight from the
			// form.
			BeanUtils.copyProperties(form, paymentBankCardbin);
			Ebean.update(paymentBankCardbin);

			return F.Either.Left(paymentBankCardbin);
		} catch (BeansException e) {
			log.error("PaymentBankInfoService编辑银行配置失败", e);
			return F.Either.Right(FailCoding.PAY_BANK_INFO_EDIT_FAIL);
		}
	}

	public F.Either<BankInfo, Error> save(BankInfoForm form) {
		log.info("编辑銀行配置");
		BankInfo paymentBankCardbin = new BankInfo();
		// name, bankDigitalCode and bankEnCode are required. The uniqueness checks below match
		// those of edit and exclude whatever id the form carries.
		if (StringUtils.isEmpty(form.getName()) || StringUtils.isEmpty(form.getBankDigitalCode())
				|| StringUtils.isEmpty(form.getBankEnCode())) {
			return F.Either.Right(FailCoding.PAY_BANK_INFO_SAVE_FAIL);
		}

		try {
            List<BankInfo> list = Ebean.find(BankInfo.class).where().ne("id", form.getId()).eq("name", form.getName()).findList();
            if(list.size()>0){
                return F.Either.Right(FailCoding.PAY_BANK_INFO_NAME_EXIST);
            }
            list = Ebean.find(BankInfo.class).where().ne("id", form.getId()).eq("bankEnCode", form.getBankEnCode()).findList();
            if(list.size()>0){
                return F.Either.Right(FailCoding.PAY_BANK_INFO_CODE_EXIST);
            }
            list = Ebean.find(BankInfo.class).where().ne("id", form.getId()).eq("bankDigitalCode", form.getBankDigitalCode()).findList();
            if(list.size()>0){
                return F.Either.Right(FailCoding.PAY_BANK_INFO_NUMBER_EXIST);
            }

            BeanUtils.copyProperties(form, paymentBankCardbin);
			// createTime is set after the copy, so the clock's value replaces any value copied
			// from the form.
			paymentBankCardbin.setCreateTime(new Date());
			Ebean.save(paymentBankCardbin);

			return F.Either.Left(paymentBankCardbin);
		} catch (BeansException e) {
			log.error("PaymentBankInfoService新增银行配置失败", e);
			return F.Either.Right(FailCoding.PAY_BANK_INFO_SAVE_FAIL);
		}
	}

	public F.Either<Boolean, Error> delete(BankInfoForm form) {
		log.info("----------删除银行配置----------");
		BankInfo paymentBankInfo = null;
		try {
			// A null id gives PAY_BANK_INFO_NO_EXIST. An id with no row gives
			// PAY_BANK_INFO_DELETE_FAIL, as does any exception from the lookup or the delete.
			if (null == form.getId()) {
				return F.Either.Right(FailCoding.PAY_BANK_INFO_NO_EXIST);
			}
			paymentBankInfo = Ebean.find(BankInfo.class).where().eq("id", form.getId()).findUnique();
			if (paymentBankInfo == null) {
				return F.Either.Right(FailCoding.PAY_BANK_INFO_DELETE_FAIL);
			}
			paymentBankInfo.delete();
		} catch (Exception e) {
			log.error("PaymentBankInfoService删除银行配置失败", e);
			return F.Either.Right(FailCoding.PAY_BANK_INFO_DELETE_FAIL);
		}
		return F.Either.Left(true);
	}
}
