/*
 * Serves the per-partner reconciliation views over trade_settle_ally: a filtered page, aggregate
 * totals over the same filters, and a single-row detail with the agency name filled in. The page
 * and the totals apply the same ally, reconciliation state and reconciliation day conditions: the
 * list through entity properties, the totals through column names on raw SQL. Every method returns
 * its result on the Left side and none returns an error.
 */
package com.talvofen.service.finder.check;

import static com.talvofen.supports.lib.F.Either.Left;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.talvofen.db.Pager;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.recon.PayCheckTradeSum;
import com.talvofen.domain.recon.TradeSettleAlly;
import com.talvofen.form.finder.check.TradeSettleAllyForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F.Either;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class PaymentCheckTradePartnerService {
	
	/**
	 * 分页查询
	 * @param form
	 * @return
	 * Either<Pager<TradeSettleAlly>,Error>
	 */
	public Either<Pager<TradeSettleAlly>, Error> searchPage(TradeSettleAllyForm form){
		ExpressionList<TradeSettleAlly> exl = Ebean.find(TradeSettleAlly.class).where();
		if(StringUtils.isNotBlank(form.getAlly())) exl.eq("ally", form.getAlly());
		if(null != form.getReconState()) exl.eq("reconState", form.getReconState());
		// No order is set, so the row order is left to the database.
		exl.between("reconDay", form.getSearchStartTime(), form.getSearchEndTime());
		Pager<TradeSettleAlly> pager = Pager.genePager(exl.query(), form);
		return Left(pager);
	}
	
	/**
	 * 功能描述：对账汇总统计
	 * @param form
	 * @return
	 * Either<PayCheckTradeSum,Error>
	 */
	public Either<PayCheckTradeSum, Error> searchCount(TradeSettleAllyForm form){
		// Only the six fee and count sums are selected, so procsFeeEx stays unset on this result.
		// errTotalFee adds the two err_ fee columns of each row before summing: 30 and 10 give 40.
		final RawSql sql = RawSqlBuilder.parse(
				"select sum(eq_total_fee) as totalFee, "
				+ "sum(eq_total_qua) as totalQua, "
				+ "sum(eq_refund_fee) as refundFee, "
				+ "sum(eq_refund_qua) as refundQua, "
				+ "sum(err_total_fee + err_refund_fee) as errTotalFee, "
				+ "sum(err_total_qua + err_refund_qua) errTotalQua "
				+ "from trade_settle_ally").create();
		Query<PayCheckTradeSum> query = Ebean.find(PayCheckTradeSum.class);
		query.setRawSql(sql);
		
		ExpressionList<PayCheckTradeSum> exp = query.where();                                                                      
		if(null != form.getReconState()) exp.eq("recon_state", form.getReconState());		
		if(StringUtils.isNotBlank(form.getAlly())) exp.eq("ally", form.getAlly());		
		// The conditions use column names because they apply to the raw statement.
		exp.between("recon_day", form.getSearchStartTime(), form.getSearchEndTime());
		PayCheckTradeSum sum = (PayCheckTradeSum) exp.findUnique();
		
		// A null result is replaced with an empty PayCheckTradeSum, so callers always get an
		// object.
		if(null == sum) return Left(new PayCheckTradeSum()); 
		
		return Left(sum);
	}
	
	/**
	 * 功能描述：详情
	 * @param form
	 * @return
	 * Either<TradeSettleAlly,Error>
	 */
	public Either<TradeSettleAlly, Error> searchDetail(TradeSettleAllyForm form){
		// The agency name comes from EntityInfo.orgName matched on orgNo; a missing row comes back
		// as null on the Left side.
		TradeSettleAlly tradeSettleAlly = Ebean.find(TradeSettleAlly.class, form.getId());
		if(null != tradeSettleAlly && null != tradeSettleAlly.getAgencyCode()){			
			EntityInfo entityInfo = Ebean.find(EntityInfo.class).where().eq("orgNo", tradeSettleAlly.getAgencyCode()).findUnique();
			if(null != entityInfo) tradeSettleAlly.setAgencyName(entityInfo.getOrgName());
		}
		return Left(tradeSettleAlly);
	}

}
