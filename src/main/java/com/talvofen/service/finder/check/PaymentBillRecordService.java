/*
 * Pages through third-party bill records for the channel reconciliation list, filtered by an
 * optional companion and a record-date range, newest first.
 */
package com.talvofen.service.finder.check;

import static com.talvofen.supports.lib.F.Either.Left;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.talvofen.db.Pager;
import com.talvofen.domain.bill.ThridPartyBillRecord;
import com.talvofen.form.finder.check.PaymentBillRecordForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F.Either;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class PaymentBillRecordService {
	
	/**
	 * 功能描述：查询渠道对账记录
	 * @param form
	 * @return
	 * Either<Pager<ThridPartyBillRecord>,Error>
	 */
	public Either<Pager<ThridPartyBillRecord>, Error> searchPage(PaymentBillRecordForm form) {
		
		ExpressionList<ThridPartyBillRecord> exl = Ebean.find(ThridPartyBillRecord.class).where();
		if(StringUtils.isNotBlank(form.getCompanion())) exl.eq("companion", form.getCompanion());
		// The date range is always applied, unlike the companion filter, which is skipped when
		// blank; both ends come straight from the form.
		exl.between("recordDate", form.getSearchStartTime(), form.getSearchEndTime());
		exl.orderBy("recordDate DESC");
		// Nothing here catches exceptions, so failures propagate to the caller.
		Pager<ThridPartyBillRecord> pager = Pager.genePager(exl.query(), form);
		
		return Left(pager);
	}

}
