/*
 * Read-only lookups behind the trade reconciliation screens: paged lists of daily summaries, of
 * merchant-level rows and of error rows, a totals query over the summaries, and single-row detail
 * reads. Each list method builds an Ebean filter from its form and hands the query to
 * Pager.genePager. Summary and merchant rows then get display names through per-row lookups of
 * DefrCenter and BankOrg, and summaries also look up TransApi. Most public methods catch any
 * exception, log it and return an error code on the Right side of Either, with the result on the
 * Left side. No state is held between calls apart from the shared logger.
 */
package com.talvofen.service.finder.check;

import static com.talvofen.supports.lib.F.Either.Left;
import static com.talvofen.supports.lib.F.Either.Right;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.talvofen.commons.DateTools;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.order.TransApi;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.recon.PayCheckTradeSum;
import com.talvofen.domain.recon.TradeSettleError;
import com.talvofen.domain.recon.TradeSettleMch;
import com.talvofen.domain.recon.TradeSettleSums;
import com.talvofen.form.finder.check.PaymentCheckTradeErrorForm;
import com.talvofen.form.finder.check.PaymentCheckTradeMchForm;
import com.talvofen.form.finder.check.PaymentCheckTradeSummaryForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F.Either;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PayCheckTradeManagerService {
	private static Logger logger = LoggerFactory.getLogger(PayCheckTradeManagerService.class);
	/**
	 * 分页查询交易对账概要信息
	 * 
	 * @param seachForm
	 * @return
	 */
	public Either<Pager<TradeSettleSums>, Error> seachByPage(PaymentCheckTradeSummaryForm seachForm) {
		// Stays null until the query succeeds; the catch block returns before it is ever read.
		Pager<TradeSettleSums> page = null;
		try {
			// The sort text goes straight to orderBy, so the newest reconciliation days come
			// first.
			Query<TradeSettleSums> query = excuteExp(seachForm," reconDay DESC ");
			// Pager.genePager runs the query for the page the form describes, and innerData holds
			// that page's rows.
			page = Pager.genePager(query, seachForm);
			/* 补充中心名称、交易类型和机构名称用于显示 */
			if(CollectionUtils.isNotEmpty(page.innerData)){
				// Each row costs up to three extra lookups, so a page of 20 rows issues up to 60
				// more queries; the names are set on the entities only for display.
				for(TradeSettleSums ts : page.innerData){
					DefrCenter dc = Ebean.find(DefrCenter.class,ts.getCenterId());
					if(dc!=null){
						ts.setCenterName(dc.getName());
					}
					if(StringUtils.isNotBlank(ts.getTransId())){
						// setMaxRows(1) keeps findUnique to one row even when several TransApi
						// entries share the transId.
						TransApi transApi = Ebean.find(TransApi.class).where().eq("transId", ts.getTransId()).setMaxRows(1).findUnique();
						// A transId with no TransApi match shows an empty name rather than leaving
						// the name unset.
						ts.setTransName(transApi == null ? "" : transApi.getTransType());
					}
					
					// BankOrg is matched on orgNo against the row's agency code; with no match,
					// agencyName stays unset.
					BankOrg bankOrg = Ebean.find(BankOrg.class).where().eq("orgNo", ts.getAgencyCode()).findUnique();
					if(bankOrg!=null){
						ts.setAgencyName(bankOrg.getName());
					}
				}
			}
		} catch (Exception e) {
			logger.error("PctsManagerService.seachByPage()分页查询对账概要异常：", e);
			// A failure in the query or in the enrichment loop yields this code, and the partly
			// filled page is dropped.
			return Right(FailCoding.PCTS_SEACH_PAGE_ERROR);
		}
		return Left(page);
	}

	/**
	 * Builds the summary filter on entity property names, adding each condition only when its form
	 * field is filled, so an empty form matches every row. A centerId of -1 means all centres. The
	 * start and end dates are added independently, so either one alone gives an open-ended range.
	 */
	public Query<TradeSettleSums> excuteExp(PaymentCheckTradeSummaryForm form, String sortField) {
    	ExpressionList<TradeSettleSums> exp = Ebean.find(TradeSettleSums.class).where();
    	if(StringUtils.isNotBlank(form.getAgencyCode())){
    		exp.eq("agencyCode", form.getAgencyCode());
    	}
    	if(StringUtils.isNotBlank(form.getCurrency())){
    		exp.eq("currency", form.getCurrency());
    	}
    	if(StringUtils.isNotBlank(form.getAlly())){
    		exp.eq("ally", form.getAlly());
    	}
    	if(form.getCenterId()!=null&&form.getCenterId().intValue()!=-1){
    		exp.eq("centerId", form.getCenterId());
    	}
    	if(StringUtils.isNotBlank(form.getTransId())){
    		exp.eq("transId", form.getTransId());
    	}
    	if (form.getReconState() != null){
    		exp.eq("reconState", form.getReconState());
    	}
    	if(form.getBillTimeStart() != null){
    		// reconDay is compared against the date rendered as yyyy-MM-dd text, so this
    		// comparison depends on that text sorting in date order.
    		exp.ge("reconDay", DateTools.dateToString(form.getBillTimeStart(), "yyyy-MM-dd"));
    	}
    	if(form.getBillTimeEnd() != null){
    		exp.le("reconDay", DateTools.dateToString(form.getBillTimeEnd(), "yyyy-MM-dd"));
    	}
        exp.orderBy(sortField);
        return  exp.query();
    }

	/**
	 * 查询交易对账概要信息统计
	 * 
	 * @param form
	 * @return
	 */
	public Either<PayCheckTradeSum, Error> seachCount(PaymentCheckTradeSummaryForm form) {
		try {

			// The totals come back as a single aggregate row, mapped onto PayCheckTradeSum through
			// the column aliases.
			Query<PayCheckTradeSum> summaryQuery = Ebean.find(PayCheckTradeSum.class);
			RawSql sumRawSql = RawSqlBuilder.parse(
						"SELECT " 
					+ "sum(eq_total_fee) totalFee,sum(eq_total_qua) totalQua,sum(eq_refund_fee) refundFee,sum(eq_refund_qua) refundQua,sum(err_total_fee + err_refund_fee) errTotalFee,sum(err_total_qua + err_refund_qua) errTotalQua,"
					+ "(sum(trd_podg) - sum(trd_refund_podg)) as procsFeeEx"
					+ " FROM trade_settle_sums where 1=1 ").create();      
			summaryQuery.setRawSql(sumRawSql);
			// The filters are added after setRawSql and use column names, because they apply to
			// the raw statement rather than to entity properties.
			this.query(summaryQuery, form);
			// When no rows match, the SQL sums come back null inside one row rather than the call
			// failing.
			PayCheckTradeSum summarySum = (PayCheckTradeSum) summaryQuery.findUnique();
			return Left(summarySum);
		} catch (Exception e) {
			logger.error("PctsManagerService.seachCount()查询对账概要统计异常：", e);
			return Right(FailCoding.PCTS_SEACH_COUNT_ERROR);
		}
	}

	/**
	 * Applies the summary filters to the raw totals query using database column names. Unlike
	 * excuteExp, it adds the date range only when both ends are given, so a lone start or end date
	 * is ignored here and the totals can cover more rows than the filtered list.
	 */
	public void query(Query<?> query, PaymentCheckTradeSummaryForm form) {
		ExpressionList<?> expr = query.where();
		if (StringUtils.isNotBlank(form.getCurrency())){
			expr.eq("currency", form.getCurrency());
		}
		if (StringUtils.isNotBlank(form.getAgencyCode())){
			expr.eq("agency_code", form.getAgencyCode());
		}
		if (StringUtils.isNotBlank(form.getAlly())){
			expr.eq("ally", form.getAlly());
		}
		if (form.getReconState() != null ){
			expr.eq("recon_state", form.getReconState());
		}
		if (StringUtils.isNotBlank(form.getTransId())){
			expr.eq("trans_id", form.getTransId());
		}
		if (form.getCenterId()!=null&&form.getCenterId().intValue()!=-1){
			expr.eq("center_id", form.getCenterId());
		}
		if (form.getBillTimeStart() != null && form.getBillTimeEnd() != null){
			// between includes both ends and passes the Date values as they are, not as formatted
			// text.
			expr.between("recon_day", form.getBillTimeStart(), form.getBillTimeEnd());
		}
	}

	/**
	 * 查询单条对账概要
	 * 
	 * @param tId
	 * @return
	 */
	public Either<TradeSettleSums, Error> seachPctsById(Integer tId) {
		try {
			// A missing id gives null here, which leads to the not-exist code below.
			TradeSettleSums tss = Ebean.find(TradeSettleSums.class, tId);
			if (null == tss) {
				return Right(FailCoding.PCTS_SEACH_NOT_EXIST);
			}
			// Only the centre and agency names are filled here; the transaction name set in the
			// list view is not.
			DefrCenter dc = Ebean.find(DefrCenter.class, tss.getCenterId());
			if (null != dc) {
				tss.setCenterName(dc.getName());
			}
			BankOrg org =  Ebean.find(BankOrg.class).where().eq("orgNo", tss.getAgencyCode()).findUnique();
			if(null != org){
				tss.setAgencyName(org.getName());
			}
			
	       return Left(tss);
		} catch (Exception e) {
			logger.error("PctsManagerService.seachPctsById()查询对账概要详情异常" ,e);
			return Right(FailCoding.PCTS_SEACH_INFO_ERROR);
		}
	}

	/**
	 * 分页查询商户对账信息
	 * 
	 * @param seachform
	 * @return
	 */
	public Either<Pager<TradeSettleMch>, Error> seachMchAccountPage(PaymentCheckTradeMchForm seachform) {
		try {

			// The overload of excuteExp below applies the filter and the sort to exp in place.
			ExpressionList<TradeSettleMch> exp = Ebean.find(TradeSettleMch.class).where();
			excuteExp(exp, seachform, "reconDay DESC");
			Pager<TradeSettleMch> pager = Pager.genePager(exp.query(), seachform);
			if (CollectionUtils.isNotEmpty(pager.innerData)) {
				for (TradeSettleMch tMch : pager.innerData) {
					DefrCenter dc = Ebean.find(DefrCenter.class, tMch.getCenterId());
					if (null != dc) {
						tMch.setCenterName(dc.getName());
					}
					BankOrg org =  Ebean.find(BankOrg.class).where().eq("orgNo", tMch.getAgencyCode()).findUnique();
					if(null != org){
						tMch.setAgencyName(org.getName());
					}
				}
			}
			return Left(pager);
		} catch (Exception e) {
			logger.error("PctsManagerService.seachMchAccountPage()查询商户对账异常", e);
			return Right(FailCoding.PCTS_MCH_SEACH_ERROR);
		}
	}

	/**
	 * 构建查询表达式
	 * 
	 * @param exp
	 * @param form
	 * @param sortField
	 */
	public void excuteExp(ExpressionList<TradeSettleMch> exp, PaymentCheckTradeMchForm form, String sortField) {


		// Adds the merchant filters in place; the day range applies only when both ends are set.
		if (form.getStartAt() != null && form.getFinishAt() != null) {
			exp.between("reconDay", form.getStartAt(), form.getFinishAt());
		}
		if (StringUtils.isNotBlank(form.getAlly())) {
			exp.eq("ally", form.getAlly());
		}
		if (null != form.getReconState()) {
			exp.eq("reconState", form.getReconState());
		}
		if (StringUtils.isNotBlank(form.getMerchantNo())) {
			exp.eq("specNo", form.getMerchantNo());
		}
		if (StringUtils.isNotBlank(form.getAgencyCode())) {
			exp.eq("agencyCode", form.getAgencyCode());
		}
		if (StringUtils.isNotBlank(form.getTransId())) {
			exp.eq("transId", form.getTransId());
		}
		// Unlike the summary filter, a centerId of -1 is not read as all centres here and is
		// matched literally.
		if (form.getCenterId() != null) {
			exp.eq("centerId", form.getCenterId());
		}

		// A sub-merchant number is first resolved to its DealerInfo id; an unknown number makes
		// that lookup return an error.
		if (StringUtils.isNotBlank(form.getSecondMchNo())) { // 子商户号
			Either<Integer, Error> res = this.getMchIdByMchNo(form.getSecondMchNo());
			if (!res.right.isDefined()) {
				// A merchant that is found filters the rows on its id.
				if (res.left.get() != null) {
					exp.eq("merchantId", res.left.get());
				}
			} else {
				// This always-false condition turns an unknown sub-merchant number into an empty
				// page instead of dropping the filter.
				exp.raw("1=0");
			}
		}
		exp.orderBy(sortField);
	}

	/**
	 * 根据商户号获取商户id
	 * 
	 * @return
	 */
	public Either<Integer, Error> getMchIdByMchNo(String mchNo) {
		// Matches the dealer on merchantNo and returns its id on the Left side; with no match it
		// returns MCH_ENTITY_NOT_EXIST on the Right side.
		DealerInfo mch = Ebean.find(DealerInfo.class).where().eq("merchantNo", mchNo).findUnique();
		if (mch == null) {
			return Right(FailCoding.MCH_ENTITY_NOT_EXIST);
		}
		return Left(mch.getId());
	}

	/**
	 * 查询单条商户对账信息
	 * 
	 * @param maId
	 * @return
	 */
	public Either<TradeSettleMch, Error> seachMchAccountById(Integer maId) {
		TradeSettleMch tsMch = null;
		try {
			// Unlike the list view, only the agency name is filled here.
			tsMch = Ebean.find(TradeSettleMch.class, maId);
			if (null == tsMch) {
				return Right(FailCoding.MCH_ENTITY_NOT_EXIST);
			}
			BankOrg organ =  Ebean.find(BankOrg.class).where().eq("orgNo", tsMch.getAgencyCode()).findUnique();
			if(organ!=null){
				tsMch.setAgencyName(organ.getName());
			}
		} catch (Exception e) {
			logger.error("PctsManagerService.seachMchAccountById()查询商户对账详情异常！", e);
			return Right(FailCoding.PCTS_MCH_SEACH_INFO_ERROR);
		}
		return Left(tsMch);
	}

	/**
	 * 功能描述：查询对账异常信息
	 * 
	 * @param form
	 * @return Either<Pager<TradeSettleError>, Error>
	 */
	public Either<Pager<TradeSettleError>, Error> seachPctErrorPage(PaymentCheckTradeErrorForm form) {
		Pager<TradeSettleError> pager;
		try {
			ExpressionList<TradeSettleError> exp = Ebean.find(TradeSettleError.class).where();
			// Error rows get no name lookups; the page is returned as stored.
			excuteErrorExp(exp, form, " reconDay desc ");
			pager = Pager.genePager(exp.query(), form);
		} catch (Exception e) {
			logger.error("PctsManagerService.seachPctErrorPage()查询对账异常数据出错！", e);
			return Right(FailCoding.PCTS_ERROR_SEACH_ERROR);
		}
		return Left(pager);
	}

	/**
	 * 构建查询表达式
	 * 
	 * @param exp
	 * @param form
	 * @param sortField
	 */
	public void excuteErrorExp(ExpressionList<TradeSettleError> exp, PaymentCheckTradeErrorForm form,
			String sortField) {

		// The day range needs both dates.
		if (null != form.getCheckTimeStart() && null != form.getCheckTimeEnd()) {
			exp.between("reconDay", form.getCheckTimeStart(), form.getCheckTimeEnd());
		}
		if (StringUtils.isNotBlank(form.getPartner())) {
			exp.eq("partner", form.getPartner());
		}
		// A handleState of -1 means all states.
		if (null != form.getHandleState() && form.getHandleState().intValue() != -1) {
			exp.eq("handleState", form.getHandleState());
		}
		if (StringUtils.isNotBlank(form.getOrderNo())) {
			// Order, transaction and refund numbers match as substrings because the value is
			// wrapped in %, so 123 matches ABC1234, while the bank number below needs an exact
			// match.
			exp.like("orderNo", "%" + form.getOrderNo() + "%");
		}
		if (StringUtils.isNotBlank(form.getTransactionId())) {
			exp.like("transactionId", "%" + form.getTransactionId() + "%");
		}
		if (StringUtils.isNotBlank(form.getRefundNo())){
			exp.like("refundNo", "%" + form.getRefundNo() + "%");
		}
		if (StringUtils.isNotBlank(form.getRefundId())) {
			exp.like("refundId", "%" + form.getRefundId() + "%");
		}
		if (StringUtils.isNotBlank(form.getBankNo())) {
			exp.eq("bankNo", form.getBankNo());
		}
		exp.orderBy(sortField);
	}

	/**
	 * 功能描述：查询对账异常数据
	 * 
	 * @param erId
	 * @return Either<TradeSettleError, Error>
	 */
	public Either<TradeSettleError, Error> seachPctErrorById(Integer erId) {
		try {
			TradeSettleError tse = Ebean.find(TradeSettleError.class, erId);
			// The agency name is looked up from the row's bank number, not from an agency code.
			BankOrg organ =  Ebean.find(BankOrg.class).where().eq("orgNo", tse.getBankNo()).findUnique();
			if(organ!=null){
				tse.setAgencyName(organ.getName());
			}
			
			return Left(tse);
		} catch (Exception e) {
			logger.error("PctsManagerService.seachPctErrorById()查询对账异常详情出错！", e);
			return Right(FailCoding.PCTS_ERROR_SEACH_INFO_ERROR);
		}
	}
}
