/*
 * Maintains BankCardbin records, offering full, by-id, filtered and paged reads plus create and
 * update. Both writes follow one pattern: check the required form fields, make sure the cardBin is
 * not in use elsewhere, copy the form onto a new entity and hand it to Ebean. Results come back in
 * an Either, with Left for data and Right for a FailCoding error.
 */
package com.talvofen.service.sys.pays;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.BankCardbin;
import com.talvofen.form.sys.pays.BankCardbinForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;
import org.springframework.stereotype.Service;

@Service
public class PaymentBankCardbinService {
	Logger log = LoggerFactory.getLogger(PaymentBankCardbinService.class);

	
	public F.Either<List<BankCardbin>, Error> findAll() {
		
		
		return F.Either.Left(Ebean.find(BankCardbin.class).findList());
	}
	
	public F.Either<BankCardbin, Error> findById(BankCardbinForm form) {
		
		// Left holds null when no row matches the id.
		return F.Either.Left(Ebean.find(BankCardbin.class).where().eq("id", form.getId()).findUnique());
	}
	
	public F.Either<List<BankCardbin>, Error> findByProperty(BankCardbinForm form) {
		// cardBin is an exact filter and fullName a substring filter, each added only when
		// non-blank. findPageByProperty applies the same filters and pages the result.
		ExpressionList<BankCardbin> exp = Ebean.find(BankCardbin.class).where();
		if (StringUtils.isNotBlank(form.getCardBin())) {
			exp.eq("cardBin", form.getCardBin());
		}
		if (StringUtils.isNotBlank(form.getFullName())) {
			exp.like("fullName", "%" + form.getFullName() + "%");
		}


		return F.Either.Left(exp.findList());
	}
	
	public F.Either<Pager<BankCardbin>, Error> findPageByProperty(BankCardbinForm form) {
		ExpressionList<BankCardbin> exp = Ebean.find(BankCardbin.class).where();
		if (StringUtils.isNotBlank(form.getCardBin())) {
			exp.eq("cardBin", form.getCardBin());
		}
		if (StringUtils.isNotBlank(form.getFullName())) {
			exp.like("fullName", "%" + form.getFullName() + "%");
		}
		
        Query<BankCardbin> query = exp.query();
		return F.Either.Left(Pager.genePager(query, form));
	}

	public F.Either<BankCardbin, Error> edit(BankCardbinForm form) {
		log.info("编辑银联号");
		BankCardbin paymentBankCardbin = new BankCardbin();
		// The empty branch means id, fullName, cardBin, cardLeg, orgBankno, smallName and
		// bankLinkno must all be present. Otherwise PAY_CARDBIN_EDIT_FAIL is returned.
		if (null != form.getId() && !StringUtils.isEmpty(form.getFullName()) && !StringUtils.isEmpty(form.getCardBin()) && null != form.getCardLeg()
				&& !StringUtils.isEmpty(form.getOrgBankno()) && !StringUtils.isEmpty(form.getSmallName()) && !StringUtils.isEmpty(form.getBankLinkno())) {
		} else {
			return F.Either.Right(FailCoding.PAY_CARDBIN_EDIT_FAIL);
		}

		try {
			// Excluding the row's own id lets it keep its cardBin. Editing id 7 with cardBin "622"
			// passes if only row 7 has it, and fails with PAY_CARDBIN_CARDNO_EXIST if row 9 has it
			// too.
			List<BankCardbin> list = Ebean.find(BankCardbin.class).where().ne("id", form.getId()).eq("cardBin", form.getCardBin()).findList();
			if (list.size() > 0) {
				return F.Either.Right(FailCoding.PAY_CARDBIN_CARDNO_EXIST);
			}
			// Ebean.update works on this new entity, whose id and fields all come from the form.
			BeanUtils.copyProperties(form, paymentBankCardbin);
			Ebean.update(paymentBankCardbin);

			return F.Either.Left(paymentBankCardbin);
		} catch (BeansException e) {
			log.error("PaymentBankCardbinService编辑银联号失败", e);
			return F.Either.Right(FailCoding.PAY_CARDBIN_EDIT_FAIL);
		}
	}
	
	public F.Either<BankCardbin, Error> save(BankCardbinForm form) {
		log.info("新增银联号");
		BankCardbin paymentBankCardbin = new BankCardbin();
		// The same fields as edit are required, except id.
		if (StringUtils.isEmpty(form.getFullName()) || StringUtils.isEmpty(form.getCardBin()) || null == form.getCardLeg()
				|| StringUtils.isEmpty(form.getOrgBankno()) || StringUtils.isEmpty(form.getSmallName()) || StringUtils.isEmpty(form.getBankLinkno())) {
			return F.Either.Right(FailCoding.PAY_CARDBIN_SAVE_FAIL);
		}

		try {
			// On create, the cardBin must be unused by every existing row.
			List<BankCardbin> list = Ebean.find(BankCardbin.class).where().eq("cardBin", form.getCardBin()).findList();
			if (list.size() > 0) {
				return F.Either.Right(FailCoding.PAY_CARDBIN_CARDNO_EXIST);
			}
			BeanUtils.copyProperties(form, paymentBankCardbin);
			Ebean.save(paymentBankCardbin);

			return F.Either.Left(paymentBankCardbin);
		} catch (BeansException e) {
			log.error("PaymentBankCardbinService新增银联号失败", e);
			return F.Either.Right(FailCoding.PAY_CARDBIN_SAVE_FAIL);
		}
	}
}
