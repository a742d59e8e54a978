/*
 * Defines the reconciliation columns shared by the merchant and ally result entities: local
 * totals, third-party totals, the matched and error splits, fees, and settlement amounts. As a
 * mapped superclass it has no table; its fields land in each extending entity's table, and save
 * and update come from Ebean's Model. Every count starts at 0L, every amount at BigDecimal.ZERO
 * and reconState at 0. A fresh instance can therefore be accumulated into with add and no null
 * checks, as long as no setter has been given null. Fee and settlement amounts come in pairs
 * declared at scale 2 and scale 6, and each member of a pair is set separately.
 */
package com.talvofen.domain.recon;

import com.avaje.ebean.Model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * 对账结果的公共属性：商户、特殊商户对账结果，合作方对账汇总与对账概要（TradeSettleAlly 由 TradeSettleSums 的 JSON 读出）
 */
@MappedSuperclass
public abstract class AbstractTradeSettleRecon extends Model {

  /**
   * The only field here, apart from the two timestamps, without a default. It is null on a fresh
   * instance and is the primary key of each subclass table.
   */
  @Id
  private Integer id;

  /** 第三方合作方（companion） */
  private String ally;

  /** 资金机构代码 */
  private String agencyCode;

  /** 对账日 */
  private Date reconDay;

  /** 币种 */
  private String currency;

  /** 对账状态：0 平，1 有差错 */
  private Integer reconState = 0;

  /** 本地交易笔数 */
  private Long totalQua = 0L;

  /** 本地交易金额（元） */
  @Column(precision = 18, scale = 2)
  private BigDecimal totalFee = BigDecimal.ZERO;

  /** 本地退款笔数 */
  private Long refundQua = 0L;

  /** 本地退款金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal refundFee = BigDecimal.ZERO;

  /** 对平交易笔数 */
  private Long eqTotalQua = 0L;

  /** 对平交易金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal eqTotalFee = BigDecimal.ZERO;

  /** 对平退款笔数 */
  private Long eqRefundQua = 0L;

  /** 对平退款金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal eqRefundFee = BigDecimal.ZERO;

  /** 差错交易笔数 */
  private Long errTotalQua = 0L;

  /** 差错交易金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal errTotalFee = BigDecimal.ZERO;

  /** 差错退款笔数 */
  private Long errRefundQua = 0L;

  /** 差错退款金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal errRefundFee = BigDecimal.ZERO;

  /** 第三方交易笔数 */
  private Long trdTotalQua = 0L;

  /** 第三方交易金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal trdTotalFee = BigDecimal.ZERO;

  /** 第三方退款笔数 */
  private Long trdRefundQua = 0L;

  /** 第三方退款金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal trdRefundFee = BigDecimal.ZERO;

  /** 第三方商户号 */
  private String trdMerchantNo;

  /** 第三方手续费 */
  @Column(precision = 18, scale = 2)
  private BigDecimal trdPodg = BigDecimal.ZERO;

  /** 第三方退款手续费 */
  @Column(precision = 18, scale = 2)
  private BigDecimal trdRefundPodg = BigDecimal.ZERO;

  /** 第三方优惠金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal trdFavTotalFee = BigDecimal.ZERO;

  /** 第三方退款优惠金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal trdFavRefundFee = BigDecimal.ZERO;

  /** 手续费（2 位精度） */
  @Column(precision = 18, scale = 2)
  private BigDecimal poundage2 = BigDecimal.ZERO;

  /** 手续费（6 位精度） */
  @Column(precision = 20, scale = 6)
  private BigDecimal poundage6 = BigDecimal.ZERO;

  /** 退款手续费（2 位精度） */
  @Column(precision = 18, scale = 2)
  private BigDecimal refundPodg2 = BigDecimal.ZERO;

  /** 退款手续费（6 位精度） */
  @Column(precision = 20, scale = 6)
  private BigDecimal refundPodg6 = BigDecimal.ZERO;

  /** 净手续费（2 位精度） */
  @Column(precision = 18, scale = 2)
  private BigDecimal cashPodg2 = BigDecimal.ZERO;

  /** 净手续费（6 位精度） */
  @Column(precision = 20, scale = 6)
  private BigDecimal cashPodg6 = BigDecimal.ZERO;

  /** 结算金额（按 2 位手续费） */
  @Column(precision = 18, scale = 2)
  private BigDecimal cashTotalFee = BigDecimal.ZERO;

  /** 结算金额（按 6 位手续费） */
  @Column(precision = 20, scale = 6)
  private BigDecimal cashTotalFee2 = BigDecimal.ZERO;

  /**
   * Neither timestamp has a default or an auto-fill annotation, so both stay null unless a caller
   * sets them.
   */
  private Date createTime;

  private Date modifyTime;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getAlly() {
    return ally;
  }

  public void setAlly(String ally) {
    this.ally = ally;
  }

  public String getAgencyCode() {
    return agencyCode;
  }

  public void setAgencyCode(String agencyCode) {
    this.agencyCode = agencyCode;
  }

  public Date getReconDay() {
    return reconDay;
  }

  public void setReconDay(Date reconDay) {
    this.reconDay = reconDay;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  /**
   * Reads 0 on any instance whose state was never set, because of the field's initializer.
   */
  public Integer getReconState() {
    return reconState;
  }

  public void setReconState(Integer reconState) {
    this.reconState = reconState;
  }

  public Long getTotalQua() {
    return totalQua;
  }

  /**
   * Every setter in this class accepts null and replaces the zero default. After that, arithmetic
   * on the getter's result throws a NullPointerException.
   */
  public void setTotalQua(Long totalQua) {
    this.totalQua = totalQua;
  }

  public BigDecimal getTotalFee() {
    return totalFee;
  }

  /**
   * Stored without rounding. Precision 18 scale 2 leaves 16 integer digits for the amount.
   */
  public void setTotalFee(BigDecimal totalFee) {
    this.totalFee = totalFee;
  }

  public Long getRefundQua() {
    return refundQua;
  }

  public void setRefundQua(Long refundQua) {
    this.refundQua = refundQua;
  }

  public BigDecimal getRefundFee() {
    return refundFee;
  }

  public void setRefundFee(BigDecimal refundFee) {
    this.refundFee = refundFee;
  }

  public Long getEqTotalQua() {
    return eqTotalQua;
  }

  /**
   * Each counter is set on its own. This class does not check that the matched count plus the
   * error count equals the local or third-party count.
   */
  public void setEqTotalQua(Long eqTotalQua) {
    this.eqTotalQua = eqTotalQua;
  }

  public BigDecimal getEqTotalFee() {
    return eqTotalFee;
  }

  public void setEqTotalFee(BigDecimal eqTotalFee) {
    this.eqTotalFee = eqTotalFee;
  }

  public Long getEqRefundQua() {
    return eqRefundQua;
  }

  public void setEqRefundQua(Long eqRefundQua) {
    this.eqRefundQua = eqRefundQua;
  }

  public BigDecimal getEqRefundFee() {
    return eqRefundFee;
  }

  public void setEqRefundFee(BigDecimal eqRefundFee) {
    this.eqRefundFee = eqRefundFee;
  }

  public Long getErrTotalQua() {
    return errTotalQua;
  }

  public void setErrTotalQua(Long errTotalQua) {
    this.errTotalQua = errTotalQua;
  }

  public BigDecimal getErrTotalFee() {
    return errTotalFee;
  }

  public void setErrTotalFee(BigDecimal errTotalFee) {
    this.errTotalFee = errTotalFee;
  }

  public Long getErrRefundQua() {
    return errRefundQua;
  }

  public void setErrRefundQua(Long errRefundQua) {
    this.errRefundQua = errRefundQua;
  }

  public BigDecimal getErrRefundFee() {
    return errRefundFee;
  }

  public void setErrRefundFee(BigDecimal errRefundFee) {
    this.errRefundFee = errRefundFee;
  }

  public Long getTrdTotalQua() {
    return trdTotalQua;
  }

  public void setTrdTotalQua(Long trdTotalQua) {
    this.trdTotalQua = trdTotalQua;
  }

  public BigDecimal getTrdTotalFee() {
    return trdTotalFee;
  }

  /**
   * The third-party total is kept apart from the local totalFee; the class never compares the two.
   */
  public void setTrdTotalFee(BigDecimal trdTotalFee) {
    this.trdTotalFee = trdTotalFee;
  }

  public Long getTrdRefundQua() {
    return trdRefundQua;
  }

  public void setTrdRefundQua(Long trdRefundQua) {
    this.trdRefundQua = trdRefundQua;
  }

  public BigDecimal getTrdRefundFee() {
    return trdRefundFee;
  }

  public void setTrdRefundFee(BigDecimal trdRefundFee) {
    this.trdRefundFee = trdRefundFee;
  }

  public String getTrdMerchantNo() {
    return trdMerchantNo;
  }

  public void setTrdMerchantNo(String trdMerchantNo) {
    this.trdMerchantNo = trdMerchantNo;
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

  public BigDecimal getTrdFavTotalFee() {
    return trdFavTotalFee;
  }

  public void setTrdFavTotalFee(BigDecimal trdFavTotalFee) {
    this.trdFavTotalFee = trdFavTotalFee;
  }

  public BigDecimal getTrdFavRefundFee() {
    return trdFavRefundFee;
  }

  public void setTrdFavRefundFee(BigDecimal trdFavRefundFee) {
    this.trdFavRefundFee = trdFavRefundFee;
  }

  public BigDecimal getPoundage2() {
    return poundage2;
  }

  /**
   * Not derived from poundage6. Both are set by callers, and no rounding happens here.
   */
  public void setPoundage2(BigDecimal poundage2) {
    this.poundage2 = poundage2;
  }

  public BigDecimal getPoundage6() {
    return poundage6;
  }

  /**
   * Precision 20 scale 6 leaves 14 integer digits. A value such as 12.345678 fits this column
   * exactly, while the matching scale-2 column declares only two fraction digits.
   */
  public void setPoundage6(BigDecimal poundage6) {
    this.poundage6 = poundage6;
  }

  public BigDecimal getRefundPodg2() {
    return refundPodg2;
  }

  public void setRefundPodg2(BigDecimal refundPodg2) {
    this.refundPodg2 = refundPodg2;
  }

  public BigDecimal getRefundPodg6() {
    return refundPodg6;
  }

  public void setRefundPodg6(BigDecimal refundPodg6) {
    this.refundPodg6 = refundPodg6;
  }

  public BigDecimal getCashPodg2() {
    return cashPodg2;
  }

  public void setCashPodg2(BigDecimal cashPodg2) {
    this.cashPodg2 = cashPodg2;
  }

  public BigDecimal getCashPodg6() {
    return cashPodg6;
  }

  /**
   * The scale-6 partner of cashPodg2. The two are independent columns, so they agree only if
   * callers fill both from the same figure.
   */
  public void setCashPodg6(BigDecimal cashPodg6) {
    this.cashPodg6 = cashPodg6;
  }

  public BigDecimal getCashTotalFee() {
    return cashTotalFee;
  }

  /**
   * The scale-2 settlement amount. Its partner cashTotalFee2 is the one declared at scale 6, so
   * choose the setter by column scale.
   */
  public void setCashTotalFee(BigDecimal cashTotalFee) {
    this.cashTotalFee = cashTotalFee;
  }

  public BigDecimal getCashTotalFee2() {
    return cashTotalFee2;
  }

  public void setCashTotalFee2(BigDecimal cashTotalFee2) {
    this.cashTotalFee2 = cashTotalFee2;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  /**
   * Null until a caller sets it.
   */
  public Date getModifyTime() {
    return modifyTime;
  }

  public void setModifyTime(Date modifyTime) {
    this.modifyTime = modifyTime;
  }
}
