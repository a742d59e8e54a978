/*
 * Credits merchant cash accounts and their cash pools with settled amounts from TradeSettleSpec
 * rows, and refreshes pool balances from a remote pay gateway. Each settlement row whose recon
 * number has no CashRecord yet becomes one record that raises the account's current amount, and
 * the amounts credited within a pool are then added to that pool as one summary record, all in one
 * Ebean transaction that locks the pool rows. syncCashPool asks the gateway for every pool's
 * balance and, when a pool reports more than it holds, stores the new balance, logs a
 * CashPoolChange and runs the pool-level credit for the previous day.
 */
package com.talvofen.service.cashreq.mchbill;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Transaction;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talvofen.commons.DateTools;
import com.talvofen.commons.HTTP;
import com.talvofen.commons.Libs;
import com.talvofen.commons.SignUtils;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.deal.CashAccount;
import com.talvofen.domain.deal.CashPool;
import com.talvofen.domain.deal.CashPoolChange;
import com.talvofen.domain.deal.CashRecord;
import com.talvofen.domain.recon.TradeSettleSpec;
import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.supports.lib.Json;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SyncCashAccountService {
    private static final Logger logger = LoggerFactory.getLogger(SyncCashAccountService.class);

    /**
     * Read from configuration once per instance and used as the gateway URL in doSyncCashPoolReq.
     */
    private String paygatespi = ConfigManager.getStr("pay.gateapi.spi");
    
  
    public void cashAccountByMchCheck(TradeSettleSche task){
    	List<CashAccount> accounts = getCashAccount(null);
    	
    	// Account updates, records and pool updates commit together; any exception rolls
    	// everything back and is rethrown wrapped in a RuntimeException.
    	Transaction trans = Ebean.beginTransaction();
    	try {
	    	// Each pool is locked once and kept here, so later accounts of the same pool reuse and
	    	// keep adding to the same locked instance.
	    	Map<String,CashPool> pools = Maps.newHashMap();
	    	Map<String,BigDecimal> totalFees = Maps.newHashMap();
	    	CashPool pool = null;
	    	List<TradeSettleSpec> mchs = null;
	    	String body = DateTools.dateOnly(task.getReconDay()) + "结算款";
	    	List<CashRecord> records = null;
	    	BigDecimal totalFee = BigDecimal.ZERO;
	    	
	    	for(CashAccount account:accounts){
	    		// Accounts without a pool number, or whose pool is not found, are skipped.
	    		if(StringUtils.isNotBlank(account.getCashpoolNo())){
	    			pool = pools.get(account.getCashpoolNo());
	    			if(pool == null){
	    				pool = getCashPoolForLock(account.getCashpoolNo());
	    			}
	    			if(pool == null){
	    				continue;
	    			}
	    			pools.put(pool.getPoolNo(), pool);
	    			mchs = getCheckTradeInfo(account.getOrganNo(),task.getReconDay(),account.getAccountId(),task.getAlly());
	    			records = addCash(pool, account, mchs, body);
	    			// account.update persists the current amount raised in addCash. Example: two
	    			// accounts in pool P credited 10.00 and 5.50 leave 15.50 for P in totalFees.
	    			if(records.size() > 0){
	    				account.update();
	    				Ebean.saveAll(records);
	    				totalFee = totalFees.get(pool.getPoolNo());
	    				if(totalFee == null){
	    					totalFee = BigDecimal.ZERO;
	    				}
	    				totalFee = totalFee.add(sumTotalFee(records));
	    				totalFees.put(pool.getPoolNo(), totalFee);
	    			}
	    			
	    		}
	    	}
	    	
	    	records = Lists.newArrayList();
	    	CashRecord record = null;
	    	// One summary record per pool with a positive total; pools that credited nothing get
	    	// no record.
	    	for(Map.Entry<String, BigDecimal> tf:totalFees.entrySet()){
	    		totalFee = tf.getValue();
	    		if (totalFee.compareTo(BigDecimal.ZERO) > 0) {
            		record = addCash(pools.get(tf.getKey()), totalFee,body);
            		records.add(record);
            	}
	    	}
	    	
    		if(records.size() > 0){
    			Ebean.updateAll(pools.values());
    			Ebean.saveAll(records);
    		}
        	trans.commit();
    	} catch (Exception e) {
            trans.rollback();
            logger.error("invoke agnetpay cashpool spi error,errocde:{}", e);
            throw new RuntimeException(e);
        } finally {
            trans.end();
        }
    	
    }
    
    /**
     * Single-pool variant: locks one pool, handles only its accounts, applies no ally filter and
     * writes at most one summary record.
     */
    public void cashAccountByMchCheck(CashPool pl,Date checkDate){
    	Transaction trans = Ebean.beginTransaction();
    	try {
    		// Locked until the transaction ends; if no pool matches, getPoolNo throws and the
    		// transaction rolls back.
    		CashPool pool = getCashPoolForLock(pl.getPoolNo());
    		List<CashAccount> accounts = getCashAccount(pool.getPoolNo());
	    	List<TradeSettleSpec> mchs = null;
	    	String body = DateTools.dateOnly(checkDate) + "结算款";
	    	List<CashRecord> records = null;
	    	BigDecimal totalFee = BigDecimal.ZERO;
	    	
	    	for(CashAccount account:accounts){
	    		if(StringUtils.isNotBlank(account.getCashpoolNo())){
	    			mchs = getCheckTradeInfo(account.getOrganNo(),checkDate,account.getAccountId(),null);
	    			records = addCash(pool, account, mchs, body);
	    			if(records.size() > 0){
	    				account.update();
	    				Ebean.saveAll(records);
	    				totalFee = totalFee.add(sumTotalFee(records));
	    			}
	    		}
	    	}
	    	
	    	CashRecord record = null;
	    	if (totalFee.compareTo(BigDecimal.ZERO) > 0) {
	    		record = addCash(pool, totalFee,body);
        		pool.update();
        		record.save();
        	}
        	trans.commit();
    	} catch (Exception e) {
            trans.rollback();
            logger.error("invoke agnetpay cashpool spi error,errocde:{}", e);
            throw new RuntimeException(e);
        } finally {
            trans.end();
        }
    }

    
    /**
     * A blank or null pool number loads every account.
     */
    protected List<CashAccount> getCashAccount(String poolNo){
    	if(StringUtils.isNotBlank(poolNo)){
    		return Ebean.find(CashAccount.class).where().eq("cashpoolNo",poolNo).findList();
    	}else{
    		return Ebean.find(CashAccount.class).where().findList();
    	}
    }
    
    /**
     * Pool summary records use the current epoch milliseconds as transNo and SYSTEM as operator.
     */
    private CashRecord addCash(CashPool pool,BigDecimal totalFee,String body){
    	return addCash(pool, totalFee, System.currentTimeMillis()+"", body, "SYSTEM");
    }
    
    protected BigDecimal sumTotalFee(List<CashRecord> records){
    	BigDecimal totalFee = BigDecimal.ZERO;
    	for(CashRecord r: records){
			totalFee = totalFee.add(r.getTotalAmount());
		}
    	return totalFee;
    }
    
    /**
     * Returns a new empty list when there are no settlement rows, and skips recon numbers that
     * already have a record.
     */
    protected List<CashRecord> addCash(CashPool pool,CashAccount account,List<TradeSettleSpec> mchs,String body) {
    	if(mchs.size() == 0){
    		return Lists.newArrayList();
    	}
        List<CashRecord> records = Lists.newArrayListWithCapacity(mchs.size()*2);
        CashRecord r1 = null;
        
        for(TradeSettleSpec mch:mchs){
        	// Existence is decided by transNo alone, so a recon number recorded under any merchant
        	// counts as already credited.
        	Boolean isExists = isExistsAddCashed(account.getOrganNo(),mch.getReconNo());
	        if(!isExists){
	            r1 = addCash(account, mch.getCashTotalFee(), mch.getReconNo(), body, "SYSTEM");
	            records.add(r1);
	        }
        }
       
        return records;
    }
    
    protected Boolean isExistsAddCashed(String organNo,String checkNo){
    	int row = Ebean.find(CashRecord.class).where().eq("transNo", checkNo).findCount();
    	return row>0?true:false;
    }
    
    /**
     * The ally filter is applied only when partner is non-blank.
     */
    protected List<TradeSettleSpec> getCheckTradeInfo(String mchNo,Date checkDate,int accountId,String partner){
    	ExpressionList<TradeSettleSpec>  expr = Ebean.find(TradeSettleSpec.class).where().eq("reconDay", checkDate)
    			 .eq("merchantNo", mchNo).eq("actId", accountId);
    	if(StringUtils.isNotBlank(partner)){
    		expr.eq("ally", partner);
    	}
    	
    	return expr.findList();
    }
    
    @SuppressWarnings("unused")
	protected CashPool getCashPoolForLock(String poolNo){
    	// setForUpdate locks the selected pool row for the rest of the transaction; findUnique
    	// returns null when nothing matches.
    	return Ebean.find(CashPool.class).setForUpdate(true).where().eq("poolNo", poolNo).findUnique();
    }
    
    @SuppressWarnings("unused")
	protected CashPool getCashPool(String poolNo){
    	return Ebean.find(CashPool.class).where().eq("poolNo", poolNo).findUnique();
    }

    /**
     * Changes the account only in memory; the caller must update the account for the raised
     * current amount to be stored. Total amount and total fee both equal the credit, and the
     * processing fee is zero.
     */
    private CashRecord addCash(CashAccount account,BigDecimal totalAmountD,String transNo,String body,String operno) {
        CashRecord record = new CashRecord();
        record.setMchNo(account.getOrganNo());
        record.setAccountNo(account.getAccountNo());
        record.setTransNo(transNo);
        record.setTotalAmount(totalAmountD);
        record.setTotalFee(totalAmountD);
        record.setProcsFee(BigDecimal.ZERO);
        record.setIncash(1);
        record.setBody(body);
        record.setOperno(operno);
        record.setCreatedAt(new Date());
        account.setCurrentAmount(account.getCurrentAmount().add(totalAmountD));
        return record;
    }
    
    /**
     * Raises both the pool's current and total amounts in memory, and uses the pool number as
     * merchant and account number of the record.
     */
    private CashRecord addCash(CashPool pool,BigDecimal totalAmountD,String transNo,String body,String operno) {
    	CashRecord record = new CashRecord();
        record.setMchNo(pool.getPoolNo());
        record.setAccountNo(pool.getPoolNo());
        record.setTransNo(transNo);
        record.setTotalAmount(totalAmountD);
        record.setTotalFee(totalAmountD);
        record.setProcsFee(BigDecimal.ZERO);
        record.setIncash(1);
        record.setBody(body);
        record.setOperno(operno);
        record.setCreatedAt(new Date());
        pool.setCurrentAmount(pool.getCurrentAmount().add(totalAmountD));
        pool.setTotalAmount(pool.getTotalAmount().add(totalAmountD));
        return record;
    }


    /**
     * Each pool is requested on its own; doSyncCashPoolReq logs its own failures, so one failing
     * pool does not stop the rest.
     */
    public void syncCashPool(){
        List<CashPool> pools = Ebean.find(CashPool.class).where().findList();
        for (CashPool pool : pools) {
        	doSyncCashPoolReq(pool.getPoolNo());
        }
    }
    
    private void doSyncCashPoolReq(String poolNo){
    	Map<String, String> params = buildCashPoolReq(poolNo);
        try {
            String resp = HTTP.post(paygatespi + "?format=json", Json.toJson(params)).toStr();
            Map<String, String> result = Maps.newHashMap();
            result = (Map) Json.fromJson(Json.parse(resp), Map.class);
            // Only a success result code goes on; a missing or unparseable balance_amount becomes
            // 0.
            if ("success".equalsIgnoreCase(result.get("result_code"))) {
               Long balanceAmount = Libs.toLong(result.get("balance_amount"), 0);
               syncCashPool(poolNo,balanceAmount);
            }
        } catch (Exception e) {
            logger.error("invoke agnetpay cashpool spi error,errocde:{}", e);
        }
    }
    
    protected void syncCashPool(String poolNo,Long balanceAmount){
    	CashPool cashpool = getCashPool(poolNo);
    	Date checkTime = DateUtils.addDays(DateTools.dateNow(),-1);
    	BigDecimal oldBalance = cashpool.getBalance();
    	// Dividing by 100 always terminates, so BigDecimal divide without a scale cannot throw
    	// here; 15000 becomes 150.00.
    	BigDecimal totalFee = BigDecimal.valueOf(balanceAmount).divide(BigDecimal.valueOf(100));
    	// Only a larger reported balance is applied: stored 100.00 against 150.00 records an
    	// increase of 50.00 and credits accounts for one day before now, while an equal or smaller
    	// balance changes nothing.
    	if(totalFee.compareTo(cashpool.getBalance()) > 0){
    		cashpool.setBalance(totalFee);
    		cashpool.update();
    		recordCashpoolChange(cashpool,oldBalance,totalFee);
    		cashAccountByMchCheck(cashpool,checkTime);
    	}
    }
    
    private void recordCashpoolChange(CashPool cashpool, BigDecimal oldBalance, BigDecimal totalFee) {
    	BigDecimal increase = totalFee.subtract(oldBalance);
    	CashPoolChange change = new CashPoolChange();
    	change.setPoolNo(cashpool.getPoolNo());
    	change.setPoolBalance(oldBalance);
    	change.setChanBalance(totalFee);
    	change.setIncrease(increase);
    	change.setCreatedAt(new Date());
    	change.save();
	}

	private Map<String, String> buildCashPoolReq(String poolNo) {
        Map<String, String> params = Maps.newHashMap();
        params.put("appid", ConfigManager.getStr("http.ws.appid"));
        params.put("apicode", "AP04");
        params.put("mch_id", "YOUR_MCH_ID");
        params.put("nonce_str", "PAYSIV" + (int) (System.currentTimeMillis() / 1000));
        params.put("pool_no", poolNo);
        // The signature is computed over every other parameter and added afterwards, so sign
        // itself is not signed.
        String sign = (String) SignUtils.sign("MD5", "utf-8", ConfigManager.getStr("http.ws.appkey"), params).get();
        params.put("sign", sign);
        return params;
    }
    
    

}
