/*
 * Holds the search criteria for merchant-trade lookups and extends PageForm. It is a plain bean:
 * each private field has a getter and a matching setter. There is no validation or logic, so any
 * mix of fields may be set or left empty, and whatever reads the form decides which of them become
 * conditions.
 */
package com.talvofen.form.finder;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.talvofen.core.mvc.PageForm;

import java.util.Date;

/**
 * 交易管理-》商户交易实体类
 */
public class CheckTradeMchForm extends PageForm {
    /**
     * This is a primitive int, so an absent merchantId reads as 0 rather than null, and 0 cannot
     * be told apart from "not given". The same holds for centerId and id.
     */
    private int merchantId;
    private String merchantNo;
    private String merchantName;
    private int centerId;
    private String ally;
    private String transId;
    /**
     * Jackson reads and writes this as a "yyyy-MM-dd" string interpreted in GMT+8. A parsed value
     * is therefore midnight of that day in GMT+8, which is 16:00 UTC on the previous day. Any
     * time-of-day part is dropped when the value is written out, and input that does not match the
     * pattern fails to deserialize.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "GMT+8")
    private Date beginTime;//交易开始时间
    /**
     * Uses the same date-only pattern as beginTime, so an end day also arrives as its own midnight
     * in GMT+8 and does not reach the end of that day.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "GMT+8")
    private Date endTime;//交易结束时间
    private String agencyCode;//代理商号
    private String agentno;//直属业务员
    private String deparno;//部门号
    private String currency;
    private String specNo;//服务商号
    private String creator;//服务商名称
    private String searchType;
    private String secondMchNo;//二级商户号
    private String cashState;
    private String cashCycle;//结算周期
    private String opName;//操作名称
    //平台出款查询
    private int id;//当前出款的id
    private String chanProNo;//通道厂商

    public int getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public int getCenterId() {
        return centerId;
    }

    public void setCenterId(int centerId) {
        this.centerId = centerId;
    }

    public String getAlly() {
        return ally;
    }

    public void setAlly(String ally) {
        this.ally = ally;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getAgencyCode() {
        return agencyCode;
    }

    public void setAgencyCode(String agencyCode) {
        this.agencyCode = agencyCode;
    }

    public String getAgentno() {
        return agentno;
    }

    public void setAgentno(String agentno) {
        this.agentno = agentno;
    }

    public String getDeparno() {
        return deparno;
    }

    public void setDeparno(String deparno) {
        this.deparno = deparno;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getSpecNo() {
        return specNo;
    }

    public void setSpecNo(String specNo) {
        this.specNo = specNo;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public String getSecondMchNo() {
        return secondMchNo;
    }

    public void setSecondMchNo(String secondMchNo) {
        this.secondMchNo = secondMchNo;
    }

    public String getCashState() {
        return cashState;
    }

    public void setCashState(String cashState) {
        this.cashState = cashState;
    }

    public String getCashCycle() {
        return cashCycle;
    }

    public void setCashCycle(String cashCycle) {
        this.cashCycle = cashCycle;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getChanProNo() {
        return chanProNo;
    }

    public void setChanProNo(String chanProNo) {
        this.chanProNo = chanProNo;
    }

}
