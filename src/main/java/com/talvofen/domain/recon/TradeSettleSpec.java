package com.talvofen.domain.recon;

import com.avaje.ebean.Model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 特殊商户（集团）对账结果，清算批次的数据来源
 * 由商户对账结果拷贝合并而来，对账时先以 JSON 存在 LevelDB。
 */
@Entity
public class TradeSettleSpec extends Model {

  @Id
  private Integer id;

  /** 对账编号（合作方、商户号、对账日、交易类型、结算账户的 md5） */
  private String reconNo;

  /** 第三方合作方（companion） */
  private String ally;

  /** 资金机构代码 */
  private String agencyCode;

  /** 资金机构名称（对账时不写入，随商户数据拷贝而来） */
  private String agencyName;

  /** 支付中心 id */
  private Integer centerId;

  /** 交易类型代码 */
  private String transId;

  /** 交易类型名称 */
  private String transName;

  /** 对账日 */
  private Date reconDay;

  /** 结算日 */
  private Date cashDay;

  /** 币种 */
  private String currency;

  /** 商户号 */
  private String merchantNo;

  /** 商户 id */
  private Integer merchantId;

  /** 商户名称 */
  private String merchantName;

  /** 特殊商户号（集团号） */
  private String specNo;

  /** 部门号（仅查询条件使用） */
  private String deparno;

  /** 所属渠道编号 */
  private String agentno;

  /** 平台渠道编号 */
  private String agentSpecno;

  /** 结算对象编号：默认集团号，渠道结算时为渠道号 */
  private String providerNo;

  /** 结算对象名称 */
  private String providerName;

  /** 结算对象账户 id */
  private Integer providerActId;

  /** 结算方式：1 渠道结算 */
  private Integer settleStyle;

  /** 结算周期（天；≥100 时取对 100 的余数） */
  private Integer settleCycle;

  /** 商户费率 */
  private Double settleRate;

  /** 手续费规则：0 单笔模式（不记差价） */
  private Integer feeRuleType;

  /** 商户结算账户 id */
  private Integer actId;

  /** 清算批次号（清算时回写） */
  private Long settleNo;

  /** 清算状态：0 未清算，1 已清算 */
  private Integer cashState = 0;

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

  /** 第三方撤销笔数 */
  private Long trdRevokeQua = 0L;

  /** 第三方商户号 */
  private String trdMerchantNo;

  /** 第三方子商户号 */
  private String trdSubmchNo;

  /** 第三方费率 */
  private Double trdSettleRate;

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

  /** 渠道累计分润 */
  @Column(precision = 20, scale = 6)
  private BigDecimal chanProcsFee = BigDecimal.ZERO;

  /** 上级费率（渠道分润计算用） */
  @Column(precision = 20, scale = 6)
  private BigDecimal baseChanRate;

  private Date createTime;

  private Date modifyTime;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getReconNo() {
    return reconNo;
  }

  public void setReconNo(String reconNo) {
    this.reconNo = reconNo;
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

  public String getAgencyName() {
    return agencyName;
  }

  public void setAgencyName(String agencyName) {
    this.agencyName = agencyName;
  }

  public Integer getCenterId() {
    return centerId;
  }

  public void setCenterId(Integer centerId) {
    this.centerId = centerId;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    this.transId = transId;
  }

  public String getTransName() {
    return transName;
  }

  public void setTransName(String transName) {
    this.transName = transName;
  }

  public Date getReconDay() {
    return reconDay;
  }

  public void setReconDay(Date reconDay) {
    this.reconDay = reconDay;
  }

  public Date getCashDay() {
    return cashDay;
  }

  public void setCashDay(Date cashDay) {
    this.cashDay = cashDay;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public String getMerchantNo() {
    return merchantNo;
  }

  public void setMerchantNo(String merchantNo) {
    this.merchantNo = merchantNo;
  }

  public Integer getMerchantId() {
    return merchantId;
  }

  public void setMerchantId(Integer merchantId) {
    this.merchantId = merchantId;
  }

  public String getMerchantName() {
    return merchantName;
  }

  public void setMerchantName(String merchantName) {
    this.merchantName = merchantName;
  }

  public String getSpecNo() {
    return specNo;
  }

  public void setSpecNo(String specNo) {
    this.specNo = specNo;
  }

  public String getDeparno() {
    return deparno;
  }

  public void setDeparno(String deparno) {
    this.deparno = deparno;
  }

  public String getAgentno() {
    return agentno;
  }

  public void setAgentno(String agentno) {
    this.agentno = agentno;
  }

  public String getAgentSpecno() {
    return agentSpecno;
  }

  public void setAgentSpecno(String agentSpecno) {
    this.agentSpecno = agentSpecno;
  }

  public String getProviderNo() {
    return providerNo;
  }

  public void setProviderNo(String providerNo) {
    this.providerNo = providerNo;
  }

  public String getProviderName() {
    return providerName;
  }

  public void setProviderName(String providerName) {
    this.providerName = providerName;
  }

  public Integer getProviderActId() {
    return providerActId;
  }

  public void setProviderActId(Integer providerActId) {
    this.providerActId = providerActId;
  }

  public Integer getSettleStyle() {
    return settleStyle;
  }

  public void setSettleStyle(Integer settleStyle) {
    this.settleStyle = settleStyle;
  }

  public Integer getSettleCycle() {
    return settleCycle;
  }

  public void setSettleCycle(Integer settleCycle) {
    this.settleCycle = settleCycle;
  }

  public Double getSettleRate() {
    return settleRate;
  }

  public void setSettleRate(Double settleRate) {
    this.settleRate = settleRate;
  }

  public Integer getFeeRuleType() {
    return feeRuleType;
  }

  public void setFeeRuleType(Integer feeRuleType) {
    this.feeRuleType = feeRuleType;
  }

  public Integer getActId() {
    return actId;
  }

  public void setActId(Integer actId) {
    this.actId = actId;
  }

  public Long getSettleNo() {
    return settleNo;
  }

  public void setSettleNo(Long settleNo) {
    this.settleNo = settleNo;
  }

  public Integer getCashState() {
    return cashState;
  }

  public void setCashState(Integer cashState) {
    this.cashState = cashState;
  }

  public Integer getReconState() {
    return reconState;
  }

  public void setReconState(Integer reconState) {
    this.reconState = reconState;
  }

  public Long getTotalQua() {
    return totalQua;
  }

  public void setTotalQua(Long totalQua) {
    this.totalQua = totalQua;
  }

  public BigDecimal getTotalFee() {
    return totalFee;
  }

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

  public Long getTrdRevokeQua() {
    return trdRevokeQua;
  }

  public void setTrdRevokeQua(Long trdRevokeQua) {
    this.trdRevokeQua = trdRevokeQua;
  }

  public String getTrdMerchantNo() {
    return trdMerchantNo;
  }

  public void setTrdMerchantNo(String trdMerchantNo) {
    this.trdMerchantNo = trdMerchantNo;
  }

  public String getTrdSubmchNo() {
    return trdSubmchNo;
  }

  public void setTrdSubmchNo(String trdSubmchNo) {
    this.trdSubmchNo = trdSubmchNo;
  }

  public Double getTrdSettleRate() {
    return trdSettleRate;
  }

  public void setTrdSettleRate(Double trdSettleRate) {
    this.trdSettleRate = trdSettleRate;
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

  public void setPoundage2(BigDecimal poundage2) {
    this.poundage2 = poundage2;
  }

  public BigDecimal getPoundage6() {
    return poundage6;
  }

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

  public void setCashPodg6(BigDecimal cashPodg6) {
    this.cashPodg6 = cashPodg6;
  }

  public BigDecimal getCashTotalFee() {
    return cashTotalFee;
  }

  public void setCashTotalFee(BigDecimal cashTotalFee) {
    this.cashTotalFee = cashTotalFee;
  }

  public BigDecimal getCashTotalFee2() {
    return cashTotalFee2;
  }

  public void setCashTotalFee2(BigDecimal cashTotalFee2) {
    this.cashTotalFee2 = cashTotalFee2;
  }

  public BigDecimal getChanProcsFee() {
    return chanProcsFee;
  }

  public void setChanProcsFee(BigDecimal chanProcsFee) {
    this.chanProcsFee = chanProcsFee;
  }

  public BigDecimal getBaseChanRate() {
    return baseChanRate;
  }

  public void setBaseChanRate(BigDecimal baseChanRate) {
    this.baseChanRate = baseChanRate;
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

  public void setModifyTime(Date modifyTime) {
    this.modifyTime = modifyTime;
  }
}
