/*
 * Request form for refund limits tied to a payment center and trade type, extending PageForm so
 * list queries and edits share one bean. Records are keyed by the text limitNo rather than a
 * numeric id, and the form also carries who created and last changed a limit. All fields are plain
 * getter and setter pairs with no validation, so any field may be null.
 */
package com.talvofen.form.sys.pays;

import com.talvofen.core.mvc.PageForm;

import java.util.Date;

public class GlobalRefundLimitForm extends PageForm{
    /**
     * limitNo takes the place of a numeric id, so lookups and updates by key go through this
     * string.
     */
    private String limitNo;
    private Integer centerId;
    /**
     * The day range, daily count and fee limits are unrelated Integers here; nothing checks that
     * the single refund fee stays at or below the daily fee.
     */
    private Integer limitDayRange;
    private Integer dayRefundCount;
    private Integer singleRefundFee;
    private Integer dayRefundFee;
    /**
     * state is an Integer whose allowed values are decided outside this class.
     */
    private Integer state;
    private String updateRemark;
    /**
     * createdTime, creator, modifyTime and modifyBy are audit fields that the form simply carries;
     * nothing here fills them in.
     */
    private Date createdTime;
    private String creator;
    private Date modifyTime;
    private String modifyBy;
    private String tradeType;

    public String getLimitNo() {
        return limitNo;
    }

    public void setLimitNo(String limitNo) {
        this.limitNo = limitNo;
    }

    public Integer getCenterId() {
        return centerId;
    }

    public void setCenterId(Integer centerId) {
        this.centerId = centerId;
    }

    public Integer getLimitDayRange() {
        return limitDayRange;
    }

    public void setLimitDayRange(Integer limitDayRange) {
        this.limitDayRange = limitDayRange;
    }

    public Integer getDayRefundCount() {
        return dayRefundCount;
    }

    public void setDayRefundCount(Integer dayRefundCount) {
        this.dayRefundCount = dayRefundCount;
    }

    public Integer getSingleRefundFee() {
        return singleRefundFee;
    }

    public void setSingleRefundFee(Integer singleRefundFee) {
        this.singleRefundFee = singleRefundFee;
    }

    public Integer getDayRefundFee() {
        return dayRefundFee;
    }

    public void setDayRefundFee(Integer dayRefundFee) {
        this.dayRefundFee = dayRefundFee;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getUpdateRemark() {
        return updateRemark;
    }

    public void setUpdateRemark(String updateRemark) {
        this.updateRemark = updateRemark;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getModifyBy() {
        return modifyBy;
    }

    public void setModifyBy(String modifyBy) {
        this.modifyBy = modifyBy;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }
}
