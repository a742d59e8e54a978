/*
 * Wraps single-key Ebean lookups for the settlement services, each filtering one entity by one or
 * two properties. findUnique returns null when nothing matches, which callers such as
 * CanalSettleService.validate test for. The methods that call setMaxRows(1) take at most one match
 * instead of failing when several rows share the key.
 */
package com.talvofen.service.settle;

import com.avaje.ebean.Ebean;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.dealer.DealerBankSubMch;
import com.talvofen.domain.dealer.DealerCodeSubMch;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.ThirdPartyCompanion;

import java.util.List;

import org.springframework.stereotype.Service;

@Service("service.settle.settleFinder")
public class SettleFinder {

	/**
	 * Called with the form's agency code; a null result becomes the organ-not-found error in
	 * CanalSettleService.
	 */
	public BankOrg findBankOrganByNo(String bankno) {
		return Ebean.find(BankOrg.class).where().eq("orgNo", bankno).findUnique();
	}
	
	/**
	 * Matches on companion, using the partner number taken from the form's ally.
	 */
	public ThirdPartyCompanion findThridPartner(String partnerNo) {
		return Ebean.find(ThirdPartyCompanion.class).where().eq("companion", partnerNo).findUnique();
	}

	public List<ThirdPartyCompanion> findThridPartners(String bankNo) {
		return Ebean.find(ThirdPartyCompanion.class).where().eq("bankNo", bankNo).findList();
	}
	
	public BankAct findBankAccount(Integer accountId) {
		return Ebean.find(BankAct.class).where().eq("acntId", accountId).findUnique();
	}

	public ChanInfo findChannelByAgentno(String agentno) {
		return Ebean.find(ChanInfo.class).where().eq("agentno", agentno).setMaxRows(1).findUnique();
	}

	public ChanInfo findChannelByNo(String channelNo) {
		return Ebean.find(ChanInfo.class).where().eq("chanCode", channelNo).setMaxRows(1).findUnique();
	}
	
	public DealerInfo findMchByNo(String mchno) {
		return Ebean.find(DealerInfo.class).where().eq("merchantNo", mchno).findUnique();
	}

	public DealerCodeSubMch findPlatSubMchByNo(String mchNo) {
		return Ebean.find(DealerCodeSubMch.class).where().eq("merchantNo", mchNo).findUnique();
	}

	public DealerBankSubMch findBankSubMchByNo(String mchNo) {
		return Ebean.find(DealerBankSubMch.class).where().eq("merchantNo", mchNo).findUnique();
	}

	/**
	 * Both conditions must hold, so this returns the organ's rates for one trade type, or an empty
	 * list if there are none.
	 */
	public List<ChanRateInfo> findChannelRateByOrgan(int organId, String tradeType) {
		return Ebean.find(ChanRateInfo.class).where().eq("orgId", organId).eq("transId", tradeType).findList();
	}
	
	public BankAct findBankAccountByOrgan(int organId) {
		return Ebean.find(BankAct.class).where().eq("orgId", organId).setMaxRows(1).findUnique();
	}
	
	public DefrCenter findDefrCenterById(int centerId) {
		return Ebean.find(DefrCenter.class).where().eq("id", centerId).setMaxRows(1).findUnique();
	}

}
