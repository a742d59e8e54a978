/*
 * Groups the data needed to sync one service provider into a single request object: its chan_info
 * and entity records, lists of temporary bank accounts, rate entries and center-merchant rows, and
 * a WeChat configuration. It extends Ebean's Model, so it inherits that base class's persistence
 * methods, though its own code is only plain getters and setters. Fields left unset remain null.
 */
package com.talvofen.dto;

import com.avaje.ebean.Model;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanProWxConfig;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.DefrCenterMch;

import java.util.List;

public class DtoServiceProviderSyncReq extends Model{

    /**
     * Holds a single product number, while bankProNos further down holds a list. Both can be set
     * independently, and nothing here keeps them consistent.
     */
    private String bankProNo;

    private String bankNo;

    private ChanInfo chanInfo;

    private EntityInfo entityInfo;

    /**
     * List fields store and return the exact list reference passed in, with no copy. A change made
     * through the caller's list is therefore visible through the getter, and an unset list is null
     * rather than empty.
     */
    private List<BankActTemp> bankActTemps;

    private List<ChanRateInfo> chanRateInfos;

    private List<DefrCenterMch> defrCenterMchs;

    private ChanProWxConfig chanProWxConfig;

    private List<String> bankProNos;

    /**
     * Is set and read only through its accessor pair, with no validation.
     */
    private String transId;


    public String getBankProNo() {
        return bankProNo;
    }

    public void setBankProNo(String bankProNo) {
        this.bankProNo = bankProNo;
    }

    public String getBankNo() {
        return bankNo;
    }

    public void setBankNo(String bankNo) {
        this.bankNo = bankNo;
    }

    public ChanInfo getChanInfo() {
        return chanInfo;
    }

    public void setChanInfo(ChanInfo chanInfo) {
        this.chanInfo = chanInfo;
    }

    public EntityInfo getEntityInfo() {
        return entityInfo;
    }

    public void setEntityInfo(EntityInfo entityInfo) {
        this.entityInfo = entityInfo;
    }

    public List<BankActTemp> getBankActTemps() {
        return bankActTemps;
    }

    public void setBankActTemps(List<BankActTemp> bankActTemps) {
        this.bankActTemps = bankActTemps;
    }

    public List<ChanRateInfo> getChanRateInfos() {
        return chanRateInfos;
    }

    public void setChanRateInfos(List<ChanRateInfo> chanRateInfos) {
        this.chanRateInfos = chanRateInfos;
    }

    public List<DefrCenterMch> getDefrCenterMchs() {
        return defrCenterMchs;
    }

    public void setDefrCenterMchs(List<DefrCenterMch> defrCenterMchs) {
        this.defrCenterMchs = defrCenterMchs;
    }

    public ChanProWxConfig getChanProWxConfig() {
        return chanProWxConfig;
    }

    public void setChanProWxConfig(ChanProWxConfig chanProWxConfig) {
        this.chanProWxConfig = chanProWxConfig;
    }

    public List<String> getBankProNos() {
        return bankProNos;
    }

    public void setBankProNos(List<String> bankProNos) {
        this.bankProNos = bankProNos;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }
}
