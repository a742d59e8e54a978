/*
 * Request form for a merchant's configuration on a payment center, extending PageForm so the same
 * bean serves paged searches and edits. It carries rates, transaction limits, settlement bank
 * details, third-party ids and credential strings as a plain bean of getter and setter pairs. No
 * field has a default, validation or conversion, so every value reaches the service as sent, with
 * null meaning the client omitted it.
 */
package com.talvofen.form.sys.pays;

import com.talvofen.core.mvc.PageForm;

import java.math.BigDecimal;
import java.util.Date;

public class DefrCenterMchForm extends PageForm {
    /**
     * The id and merchantId are Integer here, while merchantCode below holds a separate text code
     * for the merchant.
     */
    private Integer id;
    private Integer merchantId;
    private String transId;
    private Integer ptCenterId;
    /**
     * used is an Integer rather than a boolean, so its allowed values are set by whatever reads
     * it, not by this class.
     */
    private Integer used;
    /**
     * settleRate, costRate and basicRate use BigDecimal, so decimal rates keep their exact digits
     * instead of being rounded to binary floating point.
     */
    private BigDecimal settleRate;
    /**
     * limitSingle, limitDay and limitSingleMin are separate Integers; nothing here checks that the
     * minimum stays below the single limit or that the single limit stays below the daily one.
     */
    private Integer limitSingle;
    private Integer limitDay;
    /**
     * The timestamps are named createTime and updatedTime, so binding by property name needs these
     * exact spellings.
     */
    private Date createTime;
    private Date updatedTime;
    private Integer limitSingleMin;
    private String transType;
    private String bankBranchName;
    /**
     * Bank card number, holder and bank names are stored as free text with no format checks.
     */
    private String bankCardNo;
    private String bankCardHolder;
    private String bankName;
    private String thirdMchId;
    private String thirdAppid;
    private Integer settleActType;
    private String sellerAccount;
    /**
     * The key, partner, partkey and refundPwd fields hold credential text as plain Strings, so
     * anything that logs or serialises this form exposes them.
     */
    private String alipayPrikey;
    private String alipayPukey;
    private String alipayPartner;
    private String alipayPartkey;
    private String ally;
    private String pcmPartkey;
    private String refundId;
    private String refundPwd;
    private BigDecimal costRate;
    /**
     * settleCycle and settleActType are bare Integers; what each value means is decided outside
     * this class.
     */
    private Integer settleCycle;
    private BigDecimal basicRate;
    private String agencyCode;
    /**
     * appKey and appkey are two distinct fields with distinct accessors; case-sensitive binding
     * fills only the one whose name matches exactly, e.g. a JSON key "appkey" never reaches
     * getAppKey.
     */
    private String appKey;
    private String appkey;
    private Integer pcmAccountId;
    private String subAlly;
    private String descript;
    /**
     * feeRuleType is an Integer code; no enumeration restricts it here.
     */
    private Integer feeRuleType;
    private String merchantCode;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Integer merchantId) {
        this.merchantId = merchantId;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public Integer getPtCenterId() {
        return ptCenterId;
    }

    public void setPtCenterId(Integer ptCenterId) {
        this.ptCenterId = ptCenterId;
    }

    public Integer getUsed() {
        return used;
    }

    public void setUsed(Integer used) {
        this.used = used;
    }

    public BigDecimal getSettleRate() {
        return settleRate;
    }

    public void setSettleRate(BigDecimal settleRate) {
        this.settleRate = settleRate;
    }

    public Integer getLimitSingle() {
        return limitSingle;
    }

    public void setLimitSingle(Integer limitSingle) {
        this.limitSingle = limitSingle;
    }

    public Integer getLimitDay() {
        return limitDay;
    }

    public void setLimitDay(Integer limitDay) {
        this.limitDay = limitDay;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(Date updatedTime) {
        this.updatedTime = updatedTime;
    }

    public Integer getLimitSingleMin() {
        return limitSingleMin;
    }

    public void setLimitSingleMin(Integer limitSingleMin) {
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

    public String getRefundId() {
        return refundId;
    }

    public void setRefundId(String refundId) {
        this.refundId = refundId;
    }

    public String getRefundPwd() {
        return refundPwd;
    }

    public void setRefundPwd(String refundPwd) {
        this.refundPwd = refundPwd;
    }

    public BigDecimal getCostRate() {
        return costRate;
    }

    public void setCostRate(BigDecimal costRate) {
        this.costRate = costRate;
    }

    public Integer getSettleCycle() {
        return settleCycle;
    }

    public void setSettleCycle(Integer settleCycle) {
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

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public Integer getPcmAccountId() {
        return pcmAccountId;
    }

    public void setPcmAccountId(Integer pcmAccountId) {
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

    public Integer getFeeRuleType() {
        return feeRuleType;
    }

    public void setFeeRuleType(Integer feeRuleType) {
        this.feeRuleType = feeRuleType;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }
}
