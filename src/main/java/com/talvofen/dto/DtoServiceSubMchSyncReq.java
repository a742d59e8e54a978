/*
 * Carries the data for syncing one sub-merchant: bank and channel numbers, partner and sub-partner
 * identifiers, a nested DtoDealerBankSubMch, a list of center ids and a pay state. Unlike the
 * provider request, it has no superclass, so it is a plain holder. Every accessor stores or
 * returns its field directly, with no checks.
 */
package com.talvofen.dto;

import java.util.List;

public class DtoServiceSubMchSyncReq {

    /**
     * The field name starts with a capital letter, unlike its accessors, so frameworks that map
     * fields directly may see a different property name than getBankProNo implies.
     */
    private String BankProNo;

    private DtoDealerBankSubMch dealerBankSubMch;

    /**
     * The stored list reference is returned as is. A null list, meaning not set, is distinct from
     * an empty one.
     */
    private List<Integer> centerIds;

    private String bankNo;

    private String bankMchNo;

    private String partner;

    private String subPartner;

    private String chanNo;

    private String mchNo;

    /**
     * Uses Integer rather than int, so an unset pay state is null instead of defaulting to 0.
     */
    private Integer payState;

    private String transId;

    private String chanPartner;


    public String getBankProNo() {
        return BankProNo;
    }

    /**
     * No "this." is needed here, because the field BankProNo and the parameter bankProNo differ in
     * case and are therefore distinct names in Java.
     */
    public void setBankProNo(String bankProNo) {
        BankProNo = bankProNo;
    }

    public DtoDealerBankSubMch getDealerBankSubMch() {
        return dealerBankSubMch;
    }

    public void setDealerBankSubMch(DtoDealerBankSubMch dealerBankSubMch) {
        this.dealerBankSubMch = dealerBankSubMch;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public String getBankMchNo() {
        return bankMchNo;
    }

    public void setBankMchNo(String bankMchNo) {
        this.bankMchNo = bankMchNo;
    }

    public List<Integer> getCenterIds() {
        return centerIds;
    }

    public void setCenterIds(List<Integer> centerIds) {
        this.centerIds = centerIds;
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

    public String getChanNo() {
        return chanNo;
    }

    public void setChanNo(String chanNo) {
        this.chanNo = chanNo;
    }

    public String getMchNo() {
        return mchNo;
    }

    public void setMchNo(String mchNo) {
        this.mchNo = mchNo;
    }

    public Integer getPayState() {
        return payState;
    }

    public void setPayState(Integer payState) {
        this.payState = payState;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getChanPartner() {
        return chanPartner;
    }

    public void setChanPartner(String chanPartner) {
        this.chanPartner = chanPartner;
    }
}
