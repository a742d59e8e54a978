/*
 * Plain mutable holder for a rate record's fields, reached only through getter and setter pairs.
 * No method validates, converts or checks a value: each setter stores its argument and each getter
 * returns the stored field. The primitive int fields read 0 when never set, while the wrapper and
 * object fields stay null.
 */
package com.talvofen.form.org.agent;

import java.math.BigDecimal;

public class AgentRateForm {

    private Integer id;

    private String transId;

    private String transType;

    private String bankNo;

    /**
     * categoryType, fixFloatRate and state are primitive, so an unset value reads 0 and cannot be
     * told apart from an explicit 0. Passing a null Integer to their setters throws on unboxing.
     */
    private int categoryType;

    private int fixFloatRate;

    /**
     * chanRate has no initializer and is null until set, unlike the zero-initialized BigDecimal
     * fields of DefrCenterMchForm.
     */
    private BigDecimal chanRate;

    private int state;

    private String descript;


    private Integer updateVersion;

    private Integer orgId;

    private String chanNo;

    private String currency;

    private Integer chanShareRule;

    private String modifyBy;

    private Integer centerId;

    private String centerName;

    private String providerNo;

    /**
     * limitDay, limitSingleMin and limitSingleMax are Integer here and null until set, whereas
     * DefrCenterMchForm holds its limits as BigDecimal starting at zero.
     */
    private Integer limitDay;

    private Integer limitSingleMin;

    private Integer limitSingleMax;

    private Integer settleCycle;

    private Integer otherCenterId;

    private String otherCenterBank;

    private String ally;

    /**
     * The bean property is pcmPartKey with a capital K, matching getPcmPartKey. DefrCenterMchForm
     * names the same-looking property pcmPartkey, so the two names differ.
     */
    private String pcmPartKey;

    /**
     * combindId and updateVersion are Integer, so an unset value is null rather than 0.
     */
    private Integer combindId;

    public String getModifyBy() {
        return modifyBy;
    }

    public void setModifyBy(String modifyBy) {
        this.modifyBy = modifyBy;
    }

    /**
     * Returns null until setId is called, since id is an Integer.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }


    /**
     * This getter and the other int getters never return null.
     */
    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public int getFixFloatRate() {
        return fixFloatRate;
    }

    public void setFixFloatRate(int fixFloatRate) {
        this.fixFloatRate = fixFloatRate;
    }

    public BigDecimal getChanRate() {
        return chanRate;
    }

    /**
     * Stores the given reference as is, so passing null clears the rate.
     */
    public void setChanRate(BigDecimal chanRate) {
        this.chanRate = chanRate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }


    public Integer getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(Integer updateVersion) {
        this.updateVersion = updateVersion;
    }

    public Integer getOrgId() {
        return orgId;
    }

    public void setOrgId(Integer orgId) {
        this.orgId = orgId;
    }

    public String getChanNo() {
        return chanNo;
    }

    public void setChanNo(String chanNo) {
        this.chanNo = chanNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Integer getChanShareRule() {
        return chanShareRule;
    }

    public void setChanShareRule(Integer chanShareRule) {
        this.chanShareRule = chanShareRule;
    }

    public Integer getCenterId() {
        return centerId;
    }

    public void setCenterId(Integer centerId) {
        this.centerId = centerId;
    }

    public String getCenterName() {
        return centerName;
    }

    public void setCenterName(String centerName) {
        this.centerName = centerName;
    }

    public String getProviderNo() {
        return providerNo;
    }

    public void setProviderNo(String providerNo) {
        this.providerNo = providerNo;
    }

    public Integer getLimitDay() {
        return limitDay;
    }

    public void setLimitDay(Integer limitDay) {
        this.limitDay = limitDay;
    }

    public Integer getLimitSingleMin() {
        return limitSingleMin;
    }

    public void setLimitSingleMin(Integer limitSingleMin) {
        this.limitSingleMin = limitSingleMin;
    }

    public Integer getLimitSingleMax() {
        return limitSingleMax;
    }

    public void setLimitSingleMax(Integer limitSingleMax) {
        this.limitSingleMax = limitSingleMax;
    }

    public Integer getSettleCycle() {
        return settleCycle;
    }

    public void setSettleCycle(Integer settleCycle) {
        this.settleCycle = settleCycle;
    }

    public Integer getOtherCenterId() {
        return otherCenterId;
    }

    public void setOtherCenterId(Integer otherCenterId) {
        this.otherCenterId = otherCenterId;
    }

    public String getOtherCenterBank() {
        return otherCenterBank;
    }

    public void setOtherCenterBank(String otherCenterBank) {
        this.otherCenterBank = otherCenterBank;
    }

    public String getAlly() {
        return ally;
    }

    public void setAlly(String ally) {
        this.ally = ally;
    }

    public String getPcmPartKey() {
        return pcmPartKey;
    }

    public void setPcmPartKey(String pcmPartKey) {
        this.pcmPartKey = pcmPartKey;
    }

    public Integer getCombindId() {
        return combindId;
    }

    public void setCombindId(Integer combindId) {
        this.combindId = combindId;
    }
}
