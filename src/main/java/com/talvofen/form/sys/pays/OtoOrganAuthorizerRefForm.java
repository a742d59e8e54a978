/*
 * Request form for rows that link an organ or merchant to an authorisation entry and a platform,
 * extending PageForm for paged listing. Numeric ids (authId, platId) sit beside the matching
 * display names so one bean can carry both the keys and what a list shows. It is a plain getter
 * and setter bean with no validation.
 */
package com.talvofen.form.sys.pays;

import com.talvofen.core.mvc.PageForm;

/**
 *
 * 功能描述: 授权机构权限中间表
 */
public class OtoOrganAuthorizerRefForm extends PageForm {
    private Integer id;
    private String organNo;
    private Integer authId;
    private Integer platId;
    /**
     * authTypeVal is kept as text; nothing here checks it against authId.
     */
    private String authTypeVal;
    private String organName;
    private String authName;
    private String platName;
    //区分code是机构还是商户
    private String organOrMch;
    /**
     * mchNo sits beside organNo, and organOrMch states which of the two codes a row uses; nothing
     * here stops both from being set.
     */
    private String mchNo;

    public String getMchNo() {
        return mchNo;
    }

    public void setMchNo(String mchNo) {
        this.mchNo = mchNo;
    }

    public String getAuthTypeVal() {
        return authTypeVal;
    }

    public void setAuthTypeVal(String authTypeVal) {
        this.authTypeVal = authTypeVal;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getOrganNo() {
        return organNo;
    }

    public void setOrganNo(String organNo) {
        this.organNo = organNo;
    }

    public Integer getAuthId() {
        return authId;
    }

    public void setAuthId(Integer authId) {
        this.authId = authId;
    }

    public Integer getPlatId() {
        return platId;
    }

    public void setPlatId(Integer platId) {
        this.platId = platId;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getAuthName() {
        return authName;
    }

    public void setAuthName(String authName) {
        this.authName = authName;
    }

    public String getPlatName() {
        return platName;
    }

    public void setPlatName(String platName) {
        this.platName = platName;
    }

    public String getOrganOrMch() {
        return organOrMch;
    }

    public void setOrganOrMch(String organOrMch) {
        this.organOrMch = organOrMch;
    }

}
