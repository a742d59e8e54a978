/*
 * Serves as the base for settlement services and holds the raw SQL fragments they splice together.
 * Subclasses supply expression(), a WHERE clause built from the form. A statement is assembled as
 * insertSql + selectSql + that clause + groupSql, so fragments end with a trailing space. SQL.Spec
 * reads trade_settle_spec rows and SQL.Cha reads trade_settle_canal rows, and both write
 * aggregated rows into trade_settle_cash.
 */
package com.talvofen.service.settle;

import com.talvofen.form.settle.TradeSettleCashForm;

public abstract class BaseSettleService implements SettleService {

	/**
	 * Callers append the result straight after a FROM or SET fragment, so it must start with
	 * "where".
	 */
	protected abstract String expression(TradeSettleCashForm form);
	
	public static class SQL{
		
		public static class Spec{
			/**
			 * Columns are positional and line up one-to-one with selectSql below; for example,
			 * provider_no feeds spec_no and provider_name feeds merchant_name.
			 */
			public static String insertSql = "insert into trade_settle_cash(" +
					"settle_no,create_time,ally,spec_no,merchant_name,act_id,settle_style,agency_code," +
					"eq_total_qua,eq_total_fee,eq_refund_qua,eq_refund_fee," +
					"poundage,trd_podg,cash_total_fee) ";
			
			/**
			 * String.format fills the two %s slots with the batch number and creation time, quoted
			 * by the caller as needed.
			 */
			public static String selectSql =
					"select %s,%s,ally,provider_no,provider_name,provider_act_id,settle_style,agency_code," +
					"sum(eq_total_qua) totalCount,sum(eq_total_fee) totalFee," +
					"sum(eq_refund_qua) refundCount,sum(eq_refund_fee) refundFee," +
					"sum(poundage2 - refund_podg2) poundage," +
					"sum(trd_podg - trd_refund_podg) trdPodg," +
					"sum(cash_total_fee) cashTotalFee " +
					"from trade_settle_spec ";
			
			public static String groupSql = "group by provider_no,ally,provider_act_id,provider_name,agency_code ";
			
			/**
			 * With no group by, this yields one summary row whose aliases are the names read back
			 * into the batch.
			 */
			public static String countSql =	"select " +
					"sum(eq_total_qua) as totalQua," +
					"sum(eq_total_fee) as totalFee," +
					"sum(eq_refund_qua) as refundQua," +
					"sum(eq_refund_fee) as refundFee," +
					"sum(poundage2 - refund_podg2) as poundage," +
					"sum(trd_podg - trd_refund_podg) as trdPodg," +
					"sum(cash_total_fee) as cashTotalFee," + 
					"sum(cash_state) as cashState," +
					"count(1) as rowQua " +
					"from trade_settle_spec ";
			
			/**
			 * Unlike the Cha version, the %s here writes the batch number back into each source
			 * row along with cash_state=1, and the WHERE clause follows.
			 */
			public static String updateSql = "update trade_settle_spec set settle_no=%s,cash_state=1 ";
			/*提现数据更新上渠道卡信息*/
			public static String updateAgencyInfo="update bank_act a inner join trade_settle_cash t on" +
					" t.act_id=a.acnt_id" +
					" set t.act_type=a.type,t.act_name=a.name,t.act_iden=a.acnt_iden,t.bank_proxy_code=a.bank_code," +
					"t.bank_name=a.bank_name,t.bank_card_no=a.bank_cardno,t.bank_branch_name=a.subbranch_name," +
					"t.bank_branch_no=a.subbanrch_code,t.card_type=a.card_type where t.settle_no=?";

			/*代清算 代提现 三合一 条件查询机构下交易关联账户*/
			public static String provider_base_selSql="select id,settle_no,ally,ally_name,spec_no,merchant_name,agency_code,agency_name," +
					"act_id,act_name,act_cardno,eq_total_qua,eq_total_fee,eq_refund_qua,eq_refund_fee,poundage,refund_podg,trd_podg," +
					"trd_refund_podg,cash_podg,cash_total_fee,cash_state,creator,modify_time,modifier,modify_cause,create_time," +
					"act_type,act_iden,bank_proxy_code,bank_name,bank_card_no,bank_branch_name,bank_branch_no,cash_type," +
					"card_type,retry_times,sync_status,sync_mode from trade_settle_cash a ";
			/**
			 * All three named parameters must be bound. This variant limits spec_no to the bank's
			 * dealer_info merchants with settle_style 1, while the two below draw from
			 * dealer_bank_sub_mch and dealer_code_sub_mch.
			 */
			public static String providerSql=provider_base_selSql+" where a.agency_code= :agency_code and a.settle_no=:settle_no and " +
					"a.spec_no in (select merchant_no from dealer_info b where b.bank_no= :bank_no and settle_style =1 ) ";
			public static String provider_bank_Sql=provider_base_selSql+" where a.agency_code= :agency_code and " +
					"a.settle_no=:settle_no and a.spec_no in (select merchant_no from dealer_bank_sub_mch b where b.bank_no= :bank_no) ";
			public static String provider_plat_Sql=provider_base_selSql+" where a.agency_code= :agency_code and " +
					"a.settle_no=:settle_no and a.spec_no in (select merchant_no from dealer_code_sub_mch b where b.bank_no= :bank_no) ";

			/**
			 * Does the same bank_act copy as updateAgencyInfo, but into
			 * trade_settle_cash_provider, with the batch number as the single ? parameter.
			 */
			public static String updateProviderAgencyInfo="update bank_act a inner join trade_settle_cash_provider t on" +
					" t.act_id=a.acnt_id" +
					" set t.act_type=a.type,t.act_name=a.name,t.act_iden=a.acnt_iden,t.bank_proxy_code=a.bank_code," +
					"t.bank_name=a.bank_name,t.bank_card_no=a.bank_cardno,t.bank_branch_name=a.subbranch_name," +
					"t.bank_branch_no=a.subbanrch_code,t.card_type=a.card_type where t.settle_no=?";

		}
		
		public static class Cha{
			
			/**
			 * Matches selectSql by position: the four %s slots fill settle_no, create_time,
			 * agency_code and ally, then canal_name lands in merchant_name and canal_no in
			 * spec_no.
			 */
			public static String insertSql = "insert into trade_settle_cash(" +
					"settle_no,create_time,agency_code,ally,merchant_name,spec_no,act_id,cash_type," +
					"cash_total_fee) ";
			
			public static String selectSql =
					"select %s,%s,%s,%s,canal_name,canal_no,act_id,cash_type,sum(cash_total_fee) cashTotalFee " +
				    "from trade_settle_canal ";
			
			/**
			 * Groups on exactly the non-literal, non-summed columns of selectSql, giving one cash
			 * row per channel, account and cash type.
			 */
			public static String groupSql = "group by canal_no,act_id,cash_type,canal_name ";

			/**
			 * cashState is summed, so a single row with a positive state makes the total positive.
			 */
			public static String countSql =	"select " +
					"sum(cash_total_fee) as cashTotalFee,sum(cash_state) as cashState,count(1) as rowQua " +
					"from trade_settle_canal ";
			
			/**
			 * Sets no batch number, so channel rows get only the flag; callers append the same
			 * WHERE clause used for the insert.
			 */
			public static String updateSql = "update trade_settle_canal set cash_state=1 ";
			//渠道提现信息更新
			public static String updateBankInfo="update bank_act a inner join trade_settle_cash t on" +
					" t.act_id=a.acnt_id" +
					" set t.act_type=a.type,t.act_name=a.name,t.act_iden=a.acnt_iden,t.bank_proxy_code=a.bank_code," +
					"t.bank_name=a.bank_name,t.bank_card_no=a.bank_cardno,t.bank_branch_name=a.subbranch_name," +
					"t.bank_branch_no=a.subbanrch_code,t.card_type=a.card_type where t.settle_no=?";
		}
	}
}
