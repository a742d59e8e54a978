package com.talvofen.domain.dealer;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 商户交易台账：每个商户、每种交易类型按小时记一行提交笔数、成功笔数与成功金额（由交易系统写入，本系统只读）；
 * 交易成功率监控（OrderSuccessRatio、PaymentOrderSuccessRatio 的原生 SQL）按日（bookTime）或按小时（createdAt）汇总
 */
@Entity
public class DealerTradeBook extends Model {

  @Id
  private Long id;

  /** 统计日（当日 00:00:00） */
  private Date bookTime;

  /** 统计时刻（所在小时） */
  private Date createdAt;

  /** 商户号 */
  private String mchNo;

  /** 商户 id（dealer_info.id） */
  private Integer mchId;

  /** 商户名称 */
  private String mchName;

  /** 交易类型代码（如 trade.weixin.jspay） */
  private String tradeType;

  /** 交易类型名称 */
  private String tradeName;

  /** 机构号 */
  private String bankno;

  /** 代理商编号 */
  private String agentno;

  /** 提交笔数 */
  private Integer submitCount;

  /** 成功笔数 */
  private Integer totalCount;

  /** 成功金额（分） */
  private Long totalFee;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Date getBookTime() {
    return bookTime;
  }

  public void setBookTime(Date bookTime) {
    this.bookTime = bookTime;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(Date createdAt) {
    this.createdAt = createdAt;
  }

  public String getMchNo() {
    return mchNo;
  }

  public void setMchNo(String mchNo) {
    this.mchNo = mchNo;
  }

  public Integer getMchId() {
    return mchId;
  }

  public void setMchId(Integer mchId) {
    this.mchId = mchId;
  }

  public String getMchName() {
    return mchName;
  }

  public void setMchName(String mchName) {
    this.mchName = mchName;
  }

  public String getTradeType() {
    return tradeType;
  }

  public void setTradeType(String tradeType) {
    this.tradeType = tradeType;
  }

  public String getTradeName() {
    return tradeName;
  }

  public void setTradeName(String tradeName) {
    this.tradeName = tradeName;
  }

  public String getBankno() {
    return bankno;
  }

  public void setBankno(String bankno) {
    this.bankno = bankno;
  }

  public String getAgentno() {
    return agentno;
  }

  public void setAgentno(String agentno) {
    this.agentno = agentno;
  }

  public Integer getSubmitCount() {
    return submitCount;
  }

  public void setSubmitCount(Integer submitCount) {
    this.submitCount = submitCount;
  }

  public Integer getTotalCount() {
    return totalCount;
  }

  public void setTotalCount(Integer totalCount) {
    this.totalCount = totalCount;
  }

  public Long getTotalFee() {
    return totalFee;
  }

  public void setTotalFee(Long totalFee) {
    this.totalFee = totalFee;
  }
}
