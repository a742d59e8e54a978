/*
 * Mutable form extending PageForm that carries a flat set of merchant configuration fields: ids
 * and flags, BigDecimal rates and limits, bank card values, key and partner strings, and rule
 * codes. Every setter stores its argument unchanged and every getter returns the field, with no
 * validation. Four BigDecimal fields start at BigDecimal.ZERO, the other two start null, and the
 * int fields read 0 when unset.
 */
package com.talvofen.form.org.mch;

import com.talvofen.core.mvc.PageForm;

import java.math.BigDecimal;

public class DefrCenterMchForm extends  PageForm {
    private Integer id;

    /**
     * merchantId is a primitive int, so an unset value reads 0, and passing a null Integer to
     * setMerchantId throws on unboxing. ptCenterId, used, settleCycle, pcmAccountId and
     * feeRuleType behave the same way.
     */
    private  int merchantId;

    private String transId;

    private int ptCenterId;

    private int used;

    /**
     * settleRate and the three limit fields start at BigDecimal.ZERO, so a fresh form never
     * returns null for them. Calling a setter with null still replaces the zero with null.
     */
    private BigDecimal settleRate=BigDecimal.ZERO;

    private BigDecimal limitSingle =BigDecimal.ZERO;

    private BigDecimal limitDay=BigDecimal.ZERO;

    private BigDecimal limitSingleMin =BigDecimal.ZERO;

    private String transType;

    private String bankBranchName;

    private String bankCardNo;

    private String bankCardHolder;

    private String bankName;

    private String thirdMchId;

    private String thirdAppid;

    private Integer settleActType;

    private String sellerAccount;

    private String alipayPrikey;

    private String alipayPukey;

    private String alipayPartner;

    private String alipayPartkey;

    private String ally;

    /**
     * Spelled with a lower-case k, so the property name is pcmPartkey and not the pcmPartKey used
     * by AgentRateForm.
     */
    private String pcmPartkey;

    private String refundsId;

    private String refundsPwd;

    /**
     * Unlike the four fields above, costRate has no initializer and is null until set; basicRate
     * is the same.
     */
    private BigDecimal costRate;

    /**
     * settleCycle is an int here but an Integer in AgentRateForm, so an unset value is 0 here and
     * null there.
     */
    private int settleCycle;//结算周期

    private BigDecimal basicRate;//手续费

    private String agencyCode;//机构编码

    /**
     * appKey and appkey are two separate fields whose names differ only in case.
     * getAppKey/setAppKey serve property appKey and getAppkey/setAppkey serve property appkey, so
     * setting one leaves the other as it was.
     */
    private String appKey;//appKey

    private String appkey;//appKey

    private int pcmAccountId;//商户支持结算账户

    private String subAlly; //子联盟标识

    private String descript;

    private int feeRuleType; //费率计算规则

    private String merchantCode;

    private Integer combindId;//组合支付

    /**
     * applyState, combindId, mchShareRule and settleActType are Integer and stay null until set.
     */
    private Integer applyState;

    private String providerNo;

    private Integer mchShareRule;

    /**
     * Returns null until setId is called, since id is an Integer.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public int getPtCenterId() {
        return ptCenterId;
    }

    public void setPtCenterId(int ptCenterId) {
        this.ptCenterId = ptCenterId;
    }

    public int getUsed() {
        return used;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    /**
     * Returns BigDecimal.ZERO on a fresh form, not null.
     */
    public BigDecimal getSettleRate() {
        return settleRate;
    }

    public void setSettleRate(BigDecimal settleRate) {
        this.settleRate = settleRate;
    }

    public BigDecimal getLimitSingle() {
        return limitSingle;
    }

    public void setLimitSingle(BigDecimal limitSingle) {
        this.limitSingle = limitSingle;
    }

    public BigDecimal getLimitDay() {
        return limitDay;
    }

    public void setLimitDay(BigDecimal limitDay) {
        this.limitDay = limitDay;
    }

    public BigDecimal getLimitSingleMin() {
        return limitSingleMin;
    }

    public void setLimitSingleMin(BigDecimal limitSingleMin) {
        this.limitSingleMin = limitSingleMin;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getBankBranchName() {
        return bankBranchName;
    }

    public void setBankBranchName(String bankBranchName) {
        this.bankBranchName = bankBranchName;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public String getBankCardHolder() {
        return bankCardHolder;
    }

    public void setBankCardHolder(String bankCardHolder) {
        this.bankCardHolder = bankCardHolder;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getThirdMchId() {
        return thirdMchId;
    }

    public void setThirdMchId(String thirdMchId) {
        this.thirdMchId = thirdMchId;
    }

    public String getThirdAppid() {
        return thirdAppid;
    }

    public void setThirdAppid(String thirdAppid) {
        this.thirdAppid = thirdAppid;
    }

    public Integer getSettleActType() {
        return settleActType;
    }

    public void setSettleActType(Integer settleActType) {
        this.settleActType = settleActType;
    }

    public String getSellerAccount() {
        return sellerAccount;
    }

    public void setSellerAccount(String sellerAccount) {
        this.sellerAccount = sellerAccount;
    }

    public String getAlipayPrikey() {
        return alipayPrikey;
    }

    public void setAlipayPrikey(String alipayPrikey) {
        this.alipayPrikey = alipayPrikey;
    }

    public String getAlipayPukey() {
        return alipayPukey;
    }

    public void setAlipayPukey(String alipayPukey) {
        this.alipayPukey = alipayPukey;
    }

    public String getAlipayPartner() {
        return alipayPartner;
    }

    public void setAlipayPartner(String alipayPartner) {
        this.alipayPartner = alipayPartner;
    }

    public String getAlipayPartkey() {
        return alipayPartkey;
    }

    public void setAlipayPartkey(String alipayPartkey) {
        this.alipayPartkey = alipayPartkey;
    }

    public String getAlly() {
        return ally;
    }

    public void setAlly(String ally) {
        this.ally = ally;
    }

    public String getPcmPartkey() {
        return pcmPartkey;
    }

    public void setPcmPartkey(String pcmPartkey) {
        this.pcmPartkey = pcmPartkey;
    }

    public String getRefundsId() {
        return refundsId;
    }

    public void setRefundsId(String refundsId) {
        this.refundsId = refundsId;
    }

    public String getRefundsPwd() {
        return refundsPwd;
    }

    public void setRefundsPwd(String refundsPwd) {
        this.refundsPwd = refundsPwd;
    }

    /**
     * Can return null on a fresh form, so calling a BigDecimal method on the result without a
     * check throws NullPointerException.
     */
    public BigDecimal getCostRate() {
        return costRate;
    }

    public void setCostRate(BigDecimal costRate) {
        this.costRate = costRate;
    }

    public int getSettleCycle() {
        return settleCycle;
    }

    public void setSettleCycle(int settleCycle) {
        this.settleCycle = settleCycle;
    }

    public BigDecimal getBasicRate() {
        return basicRate;
    }

    public void setBasicRate(BigDecimal basicRate) {
        this.basicRate = basicRate;
    }

    public String getAgencyCode() {
        return agencyCode;
    }

    public void setAgencyCode(String agencyCode) {
        this.agencyCode = agencyCode;
    }

    /**
     * Reads the camel-case appKey field only; the lower-case appkey field has its own accessors
     * below.
     */
    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Reads the lower-case appkey field, which only setAppkey writes.
     */
    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public int getPcmAccountId() {
        return pcmAccountId;
    }

    public void setPcmAccountId(int pcmAccountId) {
        this.pcmAccountId = pcmAccountId;
    }

    public String getSubAlly() {
        return subAlly;
    }

    public void setSubAlly(String subAlly) {
        this.subAlly = subAlly;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    /**
     * feeRuleType is a plain int with no range check, so any int value is accepted.
     */
    public int getFeeRuleType() {
        return feeRuleType;
    }

    public void setFeeRuleType(int feeRuleType) {
        this.feeRuleType = feeRuleType;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public Integer getCombindId() {
        return combindId;
    }

    public void setCombindId(Integer combindId) {
        this.combindId = combindId;
    }

    public Integer getApplyState() {
        return applyState;
    }

    public void setApplyState(Integer applyState) {
        this.applyState = applyState;
    }

    public String getProviderNo() {
        return providerNo;
    }

    public void setProviderNo(String providerNo) {
        this.providerNo = providerNo;
    }

    public Integer getMchShareRule() {
        return mchShareRule;
    }

    public void setMchShareRule(Integer mchShareRule) {
        this.mchShareRule = mchShareRule;
    }
}
