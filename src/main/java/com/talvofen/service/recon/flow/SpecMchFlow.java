/*
 * Merges per-merchant settlement rows into one combined record per key, kept as JSON in a local
 * key-value store behind an LRU wrapper. before() opens the store under the context's work
 * directory, execute() runs for each row with the earlier (mch1) and current (mch2) merchant
 * snapshots from the result, and after() closes the store. The key is an MD5 hash of the task's
 * ally value, the merchant number, the reconciliation day, the trade type and the account id, so
 * rows that share these fields fall into one record. The first row for a key stores a copy of
 * mch2; each later row adds mch2 minus mch1 to every accumulated counter.
 */
package com.talvofen.service.recon.flow;

import com.talvofen.commons.settle.ReconBean;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.domain.order.OrderInfo;
import com.talvofen.domain.recon.TradeSettleMch;
import com.talvofen.domain.recon.TradeSettleSpec;
import com.talvofen.domain.refund.RefundInfo;
import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.service.recon.ReconContext;
import com.talvofen.service.recon.ReconResult;
import com.talvofen.service.recon.ldb.LRUManager;
import com.talvofen.service.recon.ldb.LiveDBManager;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.springframework.beans.BeanUtils;

/**
 * 特殊商户流程
 */
public class SpecMchFlow implements DealRowFlow {
	/**
	 * Reassigned in initialize to the LRU wrapper; every get, put and close in this class goes
	 * through that wrapper.
	 */
	private LiveDBManager tradeMch = null;
	/**
	 * Set by initialize; getCheckNo reads its ally and reconciliation day, so initialize must run
	 * before execute or getCheckNo.
	 */
	private TradeSettleSche sche = null;
	private ReconContext ctx = null;
	@Override
	public void before(ReconContext ctx) throws IOException {
		initialize(ctx);
	}
	
	public void initialize(ReconContext context) throws IOException {
		sche = context.getTask();
		ctx = context;
		final File workDir = context.getWorkDir();
		final String prcId = context.getPrcId();
		tradeMch = new LiveDBManager(new File(workDir, ReconUtil.nestSpec(prcId)));
		// The wrapper is itself a LiveDBManager, so the rest of the class uses the same get/put
		// API; this class keeps no direct reference to the inner store.
		tradeMch = new LRUManager(tradeMch);
	}
	@Override
	public void close() {
		tradeMch.close();
	}
	
	@Override
	public void after(Exception exce) {
		// closeQuietly swallows any IOException from close(); the exception argument is not used
		// here.
		IOUtils.closeQuietly(this);
	}

	@Override
	public void execute(ReconContext ctx, OrderInfo order, RefundInfo refund, 
				ReconBean trade, ReconResult result) {
		TradeSettleMch mch1 = result.getMch1();
		TradeSettleMch mch2 = result.getMch2();
		// The merge adds the change mch2 minus mch1, so a row with either snapshot missing adds
		// nothing and stores nothing.
		if(mch1 == null || mch2 == null)return;
		
		String groupno = mch2.getMerchantNo();
		// The key is built from mch2 only: its transId is the trade type and its actId is the
		// account id.
		String checkNo = getCheckNo(groupno, mch2.getTransId(), mch2.getActId());
		TradeSettleSpec bigmch = tradeMch.getJson("SPEC_" + checkNo, TradeSettleSpec.class);
		if(bigmch == null) {
			// First occurrence: the record is seeded from mch2 alone, and mch1 is not subtracted.
			bigmch = buildSpec(checkNo, bigmch, mch2, result);
			tradeMch.putJson("SPEC_" + checkNo, bigmch);
			return;
		}
		/** 合并商户数据*/
		buildTrade(mch1, mch2, bigmch);
		// Each helper writes its own group of fields, and no two groups overlap, so the order of
		// these calls does not change the result.
		buildUneven(mch1, mch2, bigmch);
		buildEq(mch1, mch2, bigmch);
		buildPodg(mch1, mch2, bigmch);
		buildNetAmount(mch1, mch2, bigmch);
		buildThirdInfo(mch1, mch2, bigmch);
		/** 对账状态以最新的为准*/
		bigmch.setReconState(mch2.getReconState());
		// The merged record is persisted under the same key by this put.
		tradeMch.putJson("SPEC_" + checkNo, bigmch);
	}
	
	/** 第三方信息*/
	private void buildThirdInfo(TradeSettleMch mch1, TradeSettleMch mch2, TradeSettleSpec bigmch) {
		bigmch.setTrdTotalQua(bigmch.getTrdTotalQua() + mch2.getTrdTotalQua() - mch1.getTrdTotalQua());
		bigmch.setTrdTotalFee(bigmch.getTrdTotalFee().add(mch2.getTrdTotalFee().subtract(mch1.getTrdTotalFee())));
		bigmch.setTrdRefundQua(bigmch.getTrdRefundQua() + mch2.getTrdRefundQua() - mch1.getTrdRefundQua());
		bigmch.setTrdRefundFee(bigmch.getTrdRefundFee().add(mch2.getTrdRefundFee().subtract(mch1.getTrdRefundFee())));
		bigmch.setTrdRevokeQua(bigmch.getTrdRevokeQua() + mch2.getTrdRevokeQua() - mch1.getTrdRevokeQua());
		// A rate is not summed: the record simply takes the latest snapshot's rate.
		bigmch.setTrdSettleRate(mch2.getTrdSettleRate());
		bigmch.setTrdPodg(bigmch.getTrdPodg().add(mch2.getTrdPodg().subtract(mch1.getTrdPodg())));
		bigmch.setTrdRefundPodg(bigmch.getTrdRefundPodg().add(mch2.getTrdRefundPodg().subtract(mch1.getTrdRefundPodg())));
		bigmch.setTrdFavTotalFee(bigmch.getTrdFavTotalFee().add(mch2.getTrdFavTotalFee().subtract(mch1.getTrdFavTotalFee())));
		bigmch.setTrdFavRefundFee(bigmch.getTrdFavRefundFee().add(mch2.getTrdFavRefundFee().subtract(mch1.getTrdFavRefundFee())));
	}
	
	/** 清算净金额*/
	private void buildNetAmount(TradeSettleMch mch1, TradeSettleMch mch2, TradeSettleSpec bigmch) {
		/** 净金额*/
		bigmch.setCashPodg2(bigmch.getCashPodg2().add(mch2.getCashPodg2().subtract(mch1.getCashPodg2())));
		bigmch.setCashPodg6(bigmch.getCashPodg6().add(mch2.getCashPodg6().subtract(mch1.getCashPodg6())));
		/** 净差异*/
		bigmch.setCashTotalFee(bigmch.getCashTotalFee().add(mch2.getCashTotalFee().subtract(mch1.getCashTotalFee())));
		bigmch.setCashTotalFee2(bigmch.getCashTotalFee2().add(mch2.getCashTotalFee2().subtract(mch1.getCashTotalFee2())));
	}
	
	/** 手续费*/
	private void buildPodg(TradeSettleMch mch1, TradeSettleMch mch2, TradeSettleSpec bigmch) {
		bigmch.setPoundage2(bigmch.getPoundage2().add(mch2.getPoundage2().subtract(mch1.getPoundage2())));
		bigmch.setPoundage6(bigmch.getPoundage6().add(mch2.getPoundage6().subtract(mch1.getPoundage6())));
		bigmch.setRefundPodg2(bigmch.getRefundPodg2().add(mch2.getRefundPodg2().subtract(mch1.getRefundPodg2())));
		bigmch.setRefundPodg6(bigmch.getRefundPodg6().add(mch2.getRefundPodg6().subtract(mch1.getRefundPodg6())));
	}
	
	/** 金额平差*/
	private void buildEq(TradeSettleMch mch1, TradeSettleMch mch2, TradeSettleSpec bigmch) {
		bigmch.setEqTotalFee(bigmch.getEqTotalFee().add(mch2.getEqTotalFee().subtract(mch1.getEqTotalFee())));
		bigmch.setEqTotalQua(bigmch.getEqTotalQua() + mch2.getEqTotalQua() - mch1.getEqTotalQua());
		bigmch.setEqRefundFee(bigmch.getEqRefundFee().add(mch2.getEqRefundFee().subtract(mch1.getEqRefundFee())));
		bigmch.setEqRefundQua(bigmch.getEqRefundQua() + mch2.getEqRefundQua() - mch1.getEqRefundQua());
	}
	
	/** 差异金额*/
	private void buildUneven(TradeSettleMch mch1, TradeSettleMch mch2, TradeSettleSpec bigmch) {
		bigmch.setErrTotalQua(bigmch.getErrTotalQua() + mch2.getErrTotalQua() - mch1.getErrTotalQua());
		bigmch.setErrTotalFee(bigmch.getErrTotalFee().add(mch2.getErrTotalFee().subtract(mch1.getErrTotalFee())));
		bigmch.setErrRefundQua(bigmch.getErrRefundQua() + mch2.getErrRefundQua() - mch1.getErrRefundQua());
		bigmch.setErrRefundFee(bigmch.getErrRefundFee().add(mch2.getErrRefundFee().subtract(mch1.getErrRefundFee())));
	}
	
	/** 交易金额*/
	private void buildTrade(TradeSettleMch mch1, TradeSettleMch mch2, TradeSettleSpec bigmch) {
		// Example: a stored totalFee of 100.00, with mch1 at 30.00 and mch2 at 45.00, becomes
		// 100.00 + (45.00 - 30.00) = 115.00; the integer counts follow the same rule.
		bigmch.setTotalFee(bigmch.getTotalFee().add(mch2.getTotalFee().subtract(mch1.getTotalFee())));
		bigmch.setTotalQua(bigmch.getTotalQua() + mch2.getTotalQua() - mch1.getTotalQua());
		bigmch.setRefundFee(bigmch.getRefundFee().add(mch2.getRefundFee().subtract(mch1.getRefundFee())));
		bigmch.setRefundQua(bigmch.getRefundQua() + mch2.getRefundQua() - mch1.getRefundQua());
	}
	/** 构建特殊商户*/
	protected TradeSettleSpec buildSpec(String checkNo, TradeSettleSpec _spec, TradeSettleMch mch, ReconResult result) {
		// When _spec is not null it is returned unchanged; execute only calls this with null.
		TradeSettleSpec spec = _spec;
		if(spec == null) {
			spec = new TradeSettleSpec();
			// Every property with a matching name is copied from mch, except id and reconNo.
			// reconNo is then set to the hash, so it equals the store key without its "SPEC_"
			// prefix.
			BeanUtils.copyProperties(mch, spec, new String[] {"id", "reconNo"});
			spec.setReconNo(checkNo);
		}
		return spec;
	}
	
	public String getCheckNo(String groupno, String tradeType, Integer accountId) {
		// Only the first four parts are joined with '&'. tradeType and accountId run together, so
		// "A1" with 7 gives "...&A17", and a null accountId is formatted as "null".
		String checkNo = DigestUtils.md5Hex(String.format("%s&%s&%s&%s%s", sche.getAlly(), 
					groupno, dateOnly(sche.getReconDay()), tradeType, accountId));
		return checkNo;
	}
	
	public static String dateOnly(Date updated) {
		// FastDateFormat instances are cached and thread-safe; the date is formatted in the
		// default time zone.
		return FastDateFormat.getInstance("yyyy-MM-dd").format(updated);
	}
}
