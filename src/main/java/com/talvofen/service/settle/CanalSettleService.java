/*
 * Creates a cash-out batch from channel settlement rows for one bank organ. settlement validates
 * the organ and partner, then builds one WHERE clause with expression(). That clause is reused by
 * the totals query, the insert into trade_settle_cash and the update that flags source rows, so
 * all three see the same rows. The batch header is saved first, then grouped cash rows are
 * inserted, source rows are marked, and bank account details are copied onto the new cash rows by
 * batch number.
 */
package com.talvofen.service.settle;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Query;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.talvofen.commons.CUtil;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.ThirdPartyCompanion;
import com.talvofen.domain.recon.TradeSettleBatch;
import com.talvofen.form.settle.TradeSettleCashForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("service.settle.canalSettle")
public class CanalSettleService extends BaseSettleService {

	private static final Logger LOGGER = LoggerFactory.getLogger(CanalSettleService.class);
	
	@Autowired protected SettleFinder cashFinder;
	
	/**
	 * Left carries the found organ and Right the first failure; the organ is checked before the
	 * partner.
	 */
	private F.Either<BankOrg, Error> validate(TradeSettleCashForm form) {
		// 查询机构
		BankOrg bankOrgan = cashFinder.findBankOrganByNo(form.getAgencyCode());
		if (bankOrgan == null)
			return F.Either.Right(FailCoding.BANK_ORG_NOT_FOUND);
		
		// 查询合作方
		ThirdPartyCompanion partner = cashFinder.findThridPartner(form.getAlly());
		if (partner == null)
			return F.Either.Right(FailCoding.PAY_THRIDBILL_PARTNER_NOT_FOUND);
		
		return F.Either.Left(bankOrgan);
	}

	@Override
	public F.Either<TradeSettleBatch, Error> settlement(TradeSettleCashForm form) {
		F.Either<BankOrg, Error> valid = validate(form);
		// The error is rewrapped because this Either's Left type differs from the one settlement
		// returns.
		if (valid.right.isDefined())
			return F.Either.Right(valid.right.get());
		
		BankOrg bankOrgan = valid.left.get();
		/** 生产批次ID */
		String batchIdStr = FastDateFormat.getInstance("yyyyMMddHHmmssSSS").format(new Date());
		String createdAt = CUtil.dateTime(new Date());
		/** 待插入数据 */
		String selectSql = String.format(SQL.Cha.selectSql, batchIdStr, "'"+createdAt+"'", 
				"'"+bankOrgan.getOrgNo()+"'", "'"+StringUtils.trimToEmpty(form.getAlly())+"'");
		// 查询条件
		String whereSql = expression(form);
		/** 清算批次数据 */
		TradeSettleBatch count = findTradeBatch(whereSql);
		
		// When no row matches, the sum is null, so this one test rejects both an empty match and a
		// non-positive total.
		if (!(count.getCashTotalFee() != null && count.getCashTotalFee().compareTo(BigDecimal.ZERO) > 0)) {
			return F.Either.Right(FailCoding.CASH_BATCH_TOTALFEE_ERR);
		}
		
		if (count.getCashState() > 0) {
			return F.Either.Right(FailCoding.CASH_BATCH_CASHSTATE);
		}
		
		// 提现批次
		fetchBatchCount(form, bankOrgan, batchIdStr, whereSql, count);
		// 保存
		count.save();
		// 生成提现数据
		String rawSql = SQL.Cha.insertSql + selectSql + whereSql + SQL.Cha.groupSql;
		// The insert must run before the update below, because the WHERE clause keeps only rows
		// with cash_state <= 0; marking first would leave nothing to insert.
		Ebean.createSqlUpdate(rawSql).execute();
		// 标记渠道清算数据已提现
		String updateSql = SQL.Cha.updateSql + whereSql;
		Ebean.createSqlUpdate(updateSql).execute();
		// 更新银行信息
		Ebean.createSqlUpdate(SQL.Cha.updateBankInfo).setParameter(1, count.getSettleNo()).execute();
		
		return F.Either.Left(count);
	}

	private TradeSettleBatch findTradeBatch(String whereSql) {
		String countSql = SQL.Cha.countSql + whereSql;
		// 查询
		RawSql countRawSql = RawSqlBuilder.parse(countSql).create();
		Query<TradeSettleBatch> query = Ebean.find(TradeSettleBatch.class);
		query.setRawSql(countRawSql);
		// The count query has no group by, so it returns one row and findUnique fits.
		return query.findUnique();
	}

	private void fetchBatchCount(TradeSettleCashForm form, BankOrg bankOrgan, String batchIdStr, String whereSql, TradeSettleBatch count) {
		// This parses the same string used in the insert, so the saved header and the cash rows
		// share one batch number.
		count.setSettleNo(Long.valueOf(batchIdStr));
		count.setSettleTitle(form.getSettleTitle());
		count.setAgencyCode(bankOrgan.getOrgNo());
		count.setAgencyName(bankOrgan.getName());
		count.setAlly(Libs.either(form.getAlly(), ""));
		count.setAllyName(bankOrgan.getName());
		// Storing the WHERE clause records exactly which rows the batch took.
		count.setCashCondition(whereSql);
		count.setDescript(form.getRemark());
		count.setCreator(form.getCreatedBy());
		count.setCreateTime(new Date());
		count.setModifyTime(new Date());
	}

	@Override
	public String expression(TradeSettleCashForm form) {
		// Starting with 1=1 lets each optional condition be appended with " and". With ally A1,
		// agency B2 and no dates, the result is: where 1=1 and ally='A1' and agency_code='B2' and
		// cash_total_fee>0 and act_id>0 and cash_state <= 0.
		StringBuilder buf = new StringBuilder("where 1=1");
		// The date range applies only when both ends are set, and it includes both boundary days.
		if (form.getBeginTime() != null && form.getEndTime() != null) {
			buf.append(" and recon_day>='").append(CUtil.dateOnly(form.getBeginTime())).append("'");
			buf.append(" and recon_day<='").append(CUtil.dateOnly(form.getEndTime())).append("'");
		}
		
		if (StringUtils.isNotBlank(form.getAlly())) {
			buf.append(" and ally='").append(form.getAlly()).append("'");
		}
		
		if (StringUtils.isNotBlank(form.getAgencyCode())) {
			buf.append(" and agency_code='").append(form.getAgencyCode()).append("'");
		}
		
		buf.append(" and cash_total_fee>0 and act_id>0 and cash_state <= 0 ");
		return buf.toString();
	}

}
