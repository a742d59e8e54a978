/*
 * Request form for third-party bill records; extending PageForm lets paging parameters arrive
 * together with these filter and edit fields. It is a plain bean of getter and setter pairs with
 * no validation or defaults, and every field is a boxed or reference type, so an absent value
 * stays null.
 */
package com.talvofen.form.sys.bill;

import com.talvofen.core.mvc.PageForm;

import java.util.Date;

public class ThridPartyBillForm extends PageForm {
    /**
     * The key is a Long here, while the other forms in this package tree use Integer ids.
     */
    private Long id;
    private String companion;
    private Integer centerId;
    private String centerName;
    private Integer billType;
    /**
     * downBegin and downEnd are independent values; nothing here checks their order or range.
     */
    private Integer downBegin;
    private Integer downEnd;
    /**
     * downClass, classParams and parseClass are kept as plain text exactly as sent; nothing here
     * resolves or checks them.
     */
    private String downClass;
    private String classParams;
    private String parseClass;
    private Date createdTime;
    private String bankNo;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCompanion() {
        return companion;
    }

    public void setCompanion(String companion) {
        this.companion = companion;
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

    public Integer getBillType() {
        return billType;
    }

    public void setBillType(Integer billType) {
        this.billType = billType;
    }

    public Integer getDownBegin() {
        return downBegin;
    }

    public void setDownBegin(Integer downBegin) {
        this.downBegin = downBegin;
    }

    public Integer getDownEnd() {
        return downEnd;
    }

    public void setDownEnd(Integer downEnd) {
        this.downEnd = downEnd;
    }

    public String getDownClass() {
        return downClass;
    }

    public void setDownClass(String downClass) {
        this.downClass = downClass;
    }

    public String getClassParams() {
        return classParams;
    }

    public void setClassParams(String classParams) {
        this.classParams = classParams;
    }

    public String getParseClass() {
        return parseClass;
    }

    public void setParseClass(String parseClass) {
        this.parseClass = parseClass;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }
}
