/*
 * Carries the paging and filter values for a merchant daily-bill query: the bill day, the merchant
 * number, the agency code and the agent number, with paging inherited from PageForm.
 */
package com.talvofen.form.finder.mch;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.talvofen.core.mvc.PageForm;

import java.util.Date;

public class MchDayBillSortForm extends PageForm {

    /**
     * Read and written in JSON as a yyyy-MM-dd day string taken at UTC+8, so any time of day is
     * dropped.
     */
    @JsonFormat(shape= JsonFormat.Shape.STRING, pattern="yyyy-MM-dd", timezone = "GMT+8")
    private Date billTime;//时间

    private String specNo;//商户编号

    private String agencyCode;

    private String agentno;

    public String getAgentno() {
        return agentno;
    }

    public void setAgentno(String agentno) {
        this.agentno = agentno;
    }

    public Date getBillTime() {
        return billTime;
    }

    public void setBillTime(Date billTime) {
        this.billTime = billTime;
    }

    public String getSpecNo() {
        return specNo;
    }

    public void setSpecNo(String specNo) {
        this.specNo = specNo;
    }

    public String getAgencyCode() {
        return agencyCode;
    }

    public void setAgencyCode(String agencyCode) {
        this.agencyCode = agencyCode;
    }
}
