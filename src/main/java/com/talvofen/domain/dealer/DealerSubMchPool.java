package com.talvofen.domain.dealer;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 子商户资源池
 */
@Entity
public class DealerSubMchPool extends Model {

  @Id
  private Integer id;

  /** 商户编号 */
  private String mchNo;

  /** 渠道编号 */
  private String chanNo;

  /** 子商户号 */
  private String bankMchno;

  /** 合作伙伴 ID */
  private String partner;

  /** 子合作伙伴 ID */
  private String subPartner;

  /** 渠道通道 key */
  private String chanPartner;

  /** 交易类型（transId） */
  private String tradeType;

  /** 支付状态 */
  private Integer payState;

  /** 是否可用 */
  private Integer useState;

  /** 成功笔数 */
  private Integer success;

  /** 总笔数 */
  private Integer totalcount;

  /** 成功率 */
  private Integer suRate;

  /** 交易金额（分） */
  private Long amount;

  /** 门店数 */
  private Integer storeCount;

  /** 门店信息 */
  private String storeMsg;

  private Date createAt;

  private Date updateAt;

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

  public Long getAmount() {
    return amount;
  }

  public void setAmount(Long amount) {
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

  public Date getCreateAt() {
    return createAt;
  }

  public void setCreateAt(Date createAt) {
    this.createAt = createAt;
  }

  public Date getUpdateAt() {
    return updateAt;
  }

  public void setUpdateAt(Date updateAt) {
    this.updateAt = updateAt;
  }
}
