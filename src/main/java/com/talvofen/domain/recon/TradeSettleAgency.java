/*
 * Maps a table row recording a fund agency's share, together with the payee account details and
 * the fee figures beside it. It extends Ebean's Model directly, so save and update act on its own
 * table. It shares no superclass with the cash-out classes, even though many of its columns match
 * theirs. All fields start null, and amounts, counts and state hold whatever callers set.
 */
package com.talvofen.domain.recon;

import com.avaje.ebean.Model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 资金机构（银行）分润，每个清算批次一条
 */
@Entity
public class TradeSettleAgency extends Model {

  /**
   * Primary key. It is an Integer so that a new, unsaved row can leave it null.
   */
  @Id
  private Integer id;

  /** 清算批次号 */
  private Long settleNo;

  /** 第三方合作方 */
  private String ally;

  /** 第三方合作方名称 */
  private String allyName;

  /** 结算对象编号（机构号） */
  private String specNo;

  /** 结算对象名称（机构名） */
  private String merchantName;

  /** 资金机构代码 */
  private String agencyCode;

  /** 资金机构名称 */
  private String agencyName;

  /** 结算账户 id */
  private Integer actId;

  /** 账户类型：0 对私，1 对公 */
  private String actType;

  /** 账户名 */
  private String actName;

  /** 账户证件号 */
  private String actIden;

  /** 卡类型：0 行外，1 行内 */
  private Integer actCardType;

  /** 开户行代码 */
  private String bankProxyCode;

  /** 开户行名称 */
  private String bankName;

  /** 银行卡号 */
  private String bankCardNo;

  /** 支行名称 */
  private String bankBranchName;

  /** 支行联行号 */
  private String bankBranchNo;

  /** 交易笔数 */
  private Integer eqTotalQua;

  /** 交易金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal eqTotalFee;

  /** 退款笔数 */
  private Integer eqRefundQua;

  /** 退款金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal eqRefundFee;

  /** 手续费合计 */
  @Column(precision = 18, scale = 2)
  private BigDecimal totalPodg;

  /** 第三方手续费 */
  @Column(precision = 18, scale = 2)
  private BigDecimal trdPodg;

  /** 渠道分润合计 */
  @Column(precision = 18, scale = 2)
  private BigDecimal chaPodg;

  /** 技术服务费 */
  @Column(precision = 18, scale = 2)
  private BigDecimal sivTotalFee;

  /** 机构分润金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal cashTotalFee;

  /** 清算状态：0 未清算 */
  private Integer cashState;

  /**
   * Creator and the timestamps carry no auto-fill annotation and stay null unless set before
   * saving.
   */
  private String creator;

  private Date createTime;

  private Date modifyTime;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Long getSettleNo() {
    return settleNo;
  }

  public void setSettleNo(Long settleNo) {
    this.settleNo = settleNo;
  }

  public String getAlly() {
    return ally;
  }

  public void setAlly(String ally) {
    this.ally = ally;
  }

  public String getAllyName() {
    return allyName;
  }

  public void setAllyName(String allyName) {
    this.allyName = allyName;
  }

  public String getSpecNo() {
    return specNo;
  }

  public void setSpecNo(String specNo) {
    this.specNo = specNo;
  }

  public String getMerchantName() {
    return merchantName;
  }

  public void setMerchantName(String merchantName) {
    this.merchantName = merchantName;
  }

  public String getAgencyCode() {
    return agencyCode;
  }

  public void setAgencyCode(String agencyCode) {
    this.agencyCode = agencyCode;
  }

  public String getAgencyName() {
    return agencyName;
  }

  public void setAgencyName(String agencyName) {
    this.agencyName = agencyName;
  }

  public Integer getActId() {
    return actId;
  }

  public void setActId(Integer actId) {
    this.actId = actId;
  }

  /**
   * Text-typed, as in AbstractTradeSettleCash, so compare it against string codes.
   */
  public String getActType() {
    return actType;
  }

  public void setActType(String actType) {
    this.actType = actType;
  }

  public String getActName() {
    return actName;
  }

  public void setActName(String actName) {
    this.actName = actName;
  }

  public String getActIden() {
    return actIden;
  }

  public void setActIden(String actIden) {
    this.actIden = actIden;
  }

  /**
   * Holds the card type that AbstractTradeSettleCash calls cardType, but under a different
   * property and column name. Code that copies between the two classes must map this field by
   * hand.
   */
  public Integer getActCardType() {
    return actCardType;
  }

  public void setActCardType(Integer actCardType) {
    this.actCardType = actCardType;
  }

  public String getBankProxyCode() {
    return bankProxyCode;
  }

  public void setBankProxyCode(String bankProxyCode) {
    this.bankProxyCode = bankProxyCode;
  }

  public String getBankName() {
    return bankName;
  }

  public void setBankName(String bankName) {
    this.bankName = bankName;
  }

  public String getBankCardNo() {
    return bankCardNo;
  }

  public void setBankCardNo(String bankCardNo) {
    this.bankCardNo = bankCardNo;
  }

  public String getBankBranchName() {
    return bankBranchName;
  }

  public void setBankBranchName(String bankBranchName) {
    this.bankBranchName = bankBranchName;
  }

  public String getBankBranchNo() {
    return bankBranchNo;
  }

  public void setBankBranchNo(String bankBranchNo) {
    this.bankBranchNo = bankBranchNo;
  }

  /**
   * An Integer, matching the cash-out classes rather than the Long counts in
   * AbstractTradeSettleRecon.
   */
  public Integer getEqTotalQua() {
    return eqTotalQua;
  }

  public void setEqTotalQua(Integer eqTotalQua) {
    this.eqTotalQua = eqTotalQua;
  }

  public BigDecimal getEqTotalFee() {
    return eqTotalFee;
  }

  public void setEqTotalFee(BigDecimal eqTotalFee) {
    this.eqTotalFee = eqTotalFee;
  }

  public Integer getEqRefundQua() {
    return eqRefundQua;
  }

  public void setEqRefundQua(Integer eqRefundQua) {
    this.eqRefundQua = eqRefundQua;
  }

  public BigDecimal getEqRefundFee() {
    return eqRefundFee;
  }

  public void setEqRefundFee(BigDecimal eqRefundFee) {
    this.eqRefundFee = eqRefundFee;
  }

  public BigDecimal getTotalPodg() {
    return totalPodg;
  }

  /**
   * Stored as given. Nothing here ties totalPodg to trdPodg, chaPodg or sivTotalFee, so any sum
   * between these fee columns holds only if callers set them consistently.
   */
  public void setTotalPodg(BigDecimal totalPodg) {
    this.totalPodg = totalPodg;
  }

  public BigDecimal getTrdPodg() {
    return trdPodg;
  }

  public void setTrdPodg(BigDecimal trdPodg) {
    this.trdPodg = trdPodg;
  }

  public BigDecimal getChaPodg() {
    return chaPodg;
  }

  public void setChaPodg(BigDecimal chaPodg) {
    this.chaPodg = chaPodg;
  }

  public BigDecimal getSivTotalFee() {
    return sivTotalFee;
  }

  public void setSivTotalFee(BigDecimal sivTotalFee) {
    this.sivTotalFee = sivTotalFee;
  }

  public BigDecimal getCashTotalFee() {
    return cashTotalFee;
  }

  /**
   * Declared precision 18 scale 2, leaving 16 integer digits. No rounding or sign check happens
   * here, so a negative share is stored as it is.
   */
  public void setCashTotalFee(BigDecimal cashTotalFee) {
    this.cashTotalFee = cashTotalFee;
  }

  public Integer getCashState() {
    return cashState;
  }

  /**
   * Accepts any Integer, including null, without checking it against known states.
   */
  public void setCashState(Integer cashState) {
    this.cashState = cashState;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public Date getModifyTime() {
    return modifyTime;
  }

  /**
   * Unlike the cash-out base, this class has no modifier or modify-cause column, only this time.
   */
  public void setModifyTime(Date modifyTime) {
    this.modifyTime = modifyTime;
  }
}
