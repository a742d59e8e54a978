/*
 * Holds the columns shared by cash-out rows as an Ebean active-record base. Because it is a mapped
 * superclass it has no table of its own: each entity that extends it gets all these fields as
 * columns in its own table, and inherits save and update from Model. Instances are plain beans
 * filled through the setters. No field has a default, so every amount, count and state is null
 * until a caller sets it, and arithmetic on a getter's result needs a null check.
 */
package com.talvofen.domain.recon;

import com.avaje.ebean.Model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * 出款明细、过渡出款单据与渠道商出款汇总明细的公共属性（渠道商出款汇总明细由出款明细拷贝）
 */
@MappedSuperclass
public abstract class AbstractTradeSettleCash extends Model {

  /**
   * Integer rather than int, so a new, unsaved row can leave the primary key null.
   */
  @Id
  private Integer id;

  /** 清算批次号 */
  private Long settleNo;

  /** 第三方合作方 */
  private String ally;

  /** 第三方合作方名称 */
  private String allyName;

  /** 结算对象编号（商户号/渠道号/机构号） */
  private String specNo;

  /** 结算对象名称 */
  private String merchantName;

  /** 资金机构代码 */
  private String agencyCode;

  /** 资金机构名称 */
  private String agencyName;

  /** 结算账户 id */
  private Integer actId;

  /** 账户名 */
  private String actName;

  /** 账户卡号 */
  private String actCardno;

  /** 账户类型：0 对私，1 对公 */
  private String actType;

  /** 账户证件号 */
  private String actIden;

  /** 卡类型：0 行外，1 行内 */
  private Integer cardType;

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

  /** 出款类型：渠道出款取渠道结算类型（0 渠道，1 技术服务费，2 机构佣金），3 网商，4 渠道商 */
  private Integer cashType;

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

  /** 手续费 */
  @Column(precision = 18, scale = 2)
  private BigDecimal poundage;

  /** 退款手续费 */
  @Column(precision = 18, scale = 2)
  private BigDecimal refundPodg;

  /** 第三方手续费 */
  @Column(precision = 18, scale = 2)
  private BigDecimal trdPodg;

  /** 第三方退款手续费 */
  @Column(precision = 18, scale = 2)
  private BigDecimal trdRefundPodg;

  /** 净手续费 */
  @Column(precision = 18, scale = 2)
  private BigDecimal cashPodg;

  /** 出款金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal cashTotalFee;

  /** 清算状态 */
  private Integer cashState;

  /**
   * Creator and both timestamps have no auto-fill annotation, so they stay null unless a caller
   * sets them before saving.
   */
  private String creator;

  private Date createTime;

  /** 修改人 */
  private String modifier;

  /**
   * Set only by callers. Nothing here keeps modifier, modifyTime and modifyCause in step with each
   * other.
   */
  private Date modifyTime;

  /** 修改原因 */
  private String modifyCause;

  /**
   * Returns null for a freshly built instance until a value is set.
   */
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

  public String getActName() {
    return actName;
  }

  public void setActName(String actName) {
    this.actName = actName;
  }

  public String getActCardno() {
    return actCardno;
  }

  public void setActCardno(String actCardno) {
    this.actCardno = actCardno;
  }

  /**
   * Account type is held as text, unlike the Integer cardType. Comparisons must use string codes,
   * not numbers.
   */
  public String getActType() {
    return actType;
  }

  public void setActType(String actType) {
    this.actType = actType;
  }

  public String getActIden() {
    return actIden;
  }

  public void setActIden(String actIden) {
    this.actIden = actIden;
  }

  /**
   * Integer code with no range check; any value, including null, is stored as given.
   */
  public Integer getCardType() {
    return cardType;
  }

  public void setCardType(Integer cardType) {
    this.cardType = cardType;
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

  public Integer getCashType() {
    return cashType;
  }

  /**
   * The setter accepts any Integer without checking it against the listed codes, so an unknown
   * code or null is saved unchanged.
   */
  public void setCashType(Integer cashType) {
    this.cashType = cashType;
  }

  /**
   * Integer here, whereas AbstractTradeSettleRecon keeps eqTotalQua as a Long. Copying a recon
   * count into this field therefore needs an explicit narrowing, for example Long.intValue.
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

  /**
   * Stored as given, with no rounding. The column is declared precision 18 scale 2, which leaves
   * room for 16 digits before the decimal point.
   */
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

  /**
   * Refund amount and refund count are set independently; nothing checks that a zero count pairs
   * with a zero amount.
   */
  public void setEqRefundFee(BigDecimal eqRefundFee) {
    this.eqRefundFee = eqRefundFee;
  }

  public BigDecimal getPoundage() {
    return poundage;
  }

  public void setPoundage(BigDecimal poundage) {
    this.poundage = poundage;
  }

  public BigDecimal getRefundPodg() {
    return refundPodg;
  }

  public void setRefundPodg(BigDecimal refundPodg) {
    this.refundPodg = refundPodg;
  }

  public BigDecimal getTrdPodg() {
    return trdPodg;
  }

  public void setTrdPodg(BigDecimal trdPodg) {
    this.trdPodg = trdPodg;
  }

  public BigDecimal getTrdRefundPodg() {
    return trdRefundPodg;
  }

  public void setTrdRefundPodg(BigDecimal trdRefundPodg) {
    this.trdRefundPodg = trdRefundPodg;
  }

  /**
   * Stored as its own column. Nothing in this class derives it from poundage, refundPodg, trdPodg
   * or trdRefundPodg, so it matches them only if callers compute it that way.
   */
  public BigDecimal getCashPodg() {
    return cashPodg;
  }

  public void setCashPodg(BigDecimal cashPodg) {
    this.cashPodg = cashPodg;
  }

  /**
   * Also set independently of the trade and fee fields. Any relation between the cash-out amount
   * and the figures above holds only if the caller keeps it.
   */
  public BigDecimal getCashTotalFee() {
    return cashTotalFee;
  }

  public void setCashTotalFee(BigDecimal cashTotalFee) {
    this.cashTotalFee = cashTotalFee;
  }

  /**
   * No default, so a row saved without a call to setCashState holds null rather than any initial
   * state code.
   */
  public Integer getCashState() {
    return cashState;
  }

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

  public String getModifier() {
    return modifier;
  }

  public void setModifier(String modifier) {
    this.modifier = modifier;
  }

  public Date getModifyTime() {
    return modifyTime;
  }

  /**
   * No automatic stamping: the stored time is whatever the caller passes, including null.
   */
  public void setModifyTime(Date modifyTime) {
    this.modifyTime = modifyTime;
  }

  public String getModifyCause() {
    return modifyCause;
  }

  /**
   * Free text stored unchanged; there is no length check in this class.
   */
  public void setModifyCause(String modifyCause) {
    this.modifyCause = modifyCause;
  }
}
