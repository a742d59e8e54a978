/*
 * Mutable form extending PageForm with pool-entry fields plus two start/end pairs,
 * startSuRate/endSuRate and startDate/endDate. Each setter stores its argument and each getter
 * returns it, with no checks. Only the two Date fields carry annotations, and these fix the string
 * form of those dates.
 */
package com.talvofen.form.org.mch;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.talvofen.core.data.format.Formats;
import com.talvofen.core.mvc.PageForm;

import java.util.Date;

public class DealerSubMchPoolForm extends PageForm {
    private Integer id;//主键

    private String mchNo;//商户号

    private String chanNo;//渠道号

    private String bankMchno;//子商户号

    private String partner;//合作伙伴ID

    private String subPartner;//子合作伙伴ID

    private String chanPartner;//渠道通道key

    private String tradeType;//交易类型

    /**
     * payState and useState are Integer, so they are null until set rather than 0.
     */
    private Integer payState;//支付状态

    private Integer useState;//是否可用

    /**
     * success, totalcount, suRate, amount and storeCount are also Integer and read null when
     * unset.
     */
    private Integer success;

    private Integer totalcount;

    private Integer suRate;

    private Integer amount;

    private Integer storeCount;

    private String storeMsg;

    /**
     * Nothing here requires startSuRate to be at most endSuRate, and either may be null.
     */
    private Integer startSuRate;

    private Integer endSuRate;

    /**
     * Jackson writes and reads startDate as a yyyy-MM-dd string in GMT+8. An instant at 20:00 UTC
     * is therefore shown as the next calendar day, and the time of day is dropped.
     * Formats.DateTime repeats the same pattern.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @Formats.DateTime(pattern = "yyyy-MM-dd")
    private Date startDate;

    /**
     * A parsed endDate is midnight GMT+8, which is 16:00 UTC on the previous day, so it marks the
     * start of its day rather than the end.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @Formats.DateTime(pattern = "yyyy-MM-dd")
    private Date endDate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMchNo() {
        return mchNo;
    }

    public void setMchNo(String mchNo) {
        this.mchNo = mchNo;
    }

    public String getChanNo() {
        return chanNo;
    }

    public void setChanNo(String chanNo) {
        this.chanNo = chanNo;
    }

    public String getBankMchno() {
        return bankMchno;
    }

    public void setBankMchno(String bankMchno) {
        this.bankMchno = bankMchno;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getSubPartner() {
        return subPartner;
    }

    public void setSubPartner(String subPartner) {
        this.subPartner = subPartner;
    }

    public String getChanPartner() {
        return chanPartner;
    }

    public void setChanPartner(String chanPartner) {
        this.chanPartner = chanPartner;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public Integer getPayState() {
        return payState;
    }

    public void setPayState(Integer payState) {
        this.payState = payState;
    }

    public Integer getUseState() {
        return useState;
    }

    public void setUseState(Integer useState) {
        this.useState = useState;
    }

    public Integer getSuccess() {
        return success;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }

    public Integer getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(Integer totalcount) {
        this.totalcount = totalcount;
    }

    public Integer getSuRate() {
        return suRate;
    }

    public void setSuRate(Integer suRate) {
        this.suRate = suRate;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getStoreCount() {
        return storeCount;
    }

    public void setStoreCount(Integer storeCount) {
        this.storeCount = storeCount;
    }

    public String getStoreMsg() {
        return storeMsg;
    }

    public void setStoreMsg(String storeMsg) {
        this.storeMsg = storeMsg;
    }

    public Integer getStartSuRate() {
        return startSuRate;
    }

    public void setStartSuRate(Integer startSuRate) {
        this.startSuRate = startSuRate;
    }

    public Integer getEndSuRate() {
        return endSuRate;
    }

    public void setEndSuRate(Integer endSuRate) {
        this.endSuRate = endSuRate;
    }

    /**
     * Returns the stored Date reference itself, so a caller that changes it also changes the form.
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * Keeps the caller's Date reference rather than a separate instance.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
