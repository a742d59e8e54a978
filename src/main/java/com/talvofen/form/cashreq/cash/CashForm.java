/*
 * Request body for the WS cash endpoint, holding three strings. The service parses cashDay as
 * yyyy-MM-dd and matches ally against stored bill records.
 */
package com.talvofen.form.cashreq.cash;

public class CashForm {
    /*
    机构号
     */
    private  String agencyCode;
    /**
     * 对账日期
     * */
    private String cashDay;

    /**
     * 渠道
     */
    private String ally;

    public String getAgencyCode() {
        return agencyCode;
    }

    public void setAgencyCode(String agencyCode) {
        this.agencyCode = agencyCode;
    }

    public String getCashDay() {
        return cashDay;
    }

    public void setCashDay(String cashDay) {
        this.cashDay = cashDay;
    }

    public String getAlly() {
        return ally;
    }

    public void setAlly(String ally) {
        this.ally = ally;
    }
}
