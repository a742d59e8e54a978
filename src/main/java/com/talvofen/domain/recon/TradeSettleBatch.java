/*
 * Ebean entity for one settlement batch: a row of statistics (counts, amounts, fees, summed
 * clearing state, detail row count) plus the batch identity (number, title, agency, partner, query
 * condition) and audit fields. Because it extends Model, an instance saves and updates itself. Per
 * the class note, the statistics are read by a RawSql summary whose column aliases must equal
 * these property names, so renaming a statistic field also means renaming its alias; the batch
 * fields are then filled in before saving.
 */
package com.talvofen.domain.recon;

import com.avaje.ebean.Model;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * 清算批次
 * 统计值由 RawSql（trade_settle_spec / trade_settle_canal 汇总，别名即属性名）读出后补充批次信息保存。
 */
@Entity
public class TradeSettleBatch extends Model {

  /**
   * Row key of the batch; other tables point back to a batch through settleNo instead, as
   * TradeSettleSpec does when clearing writes the batch number into it.
   */
  @Id
  private Integer id;

  /** 批次号（yyyyMMddHHmmssSSS） */
  private Long settleNo;

  /** 批次标题 */
  private String settleTitle;

  /** 资金机构代码 */
  private String agencyCode;

  /** 资金机构名称 */
  private String agencyName;

  /** 第三方合作方 */
  private String ally;

  /** 第三方合作方名称 */
  private String allyName;

  /** 批次查询条件（where 子句） */
  @Lob
  private String cashCondition;

  /** 备注 */
  private String descript;

  /** 交易笔数 */
  private Integer totalQua;

  /** 交易金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal totalFee;

  /** 退款笔数 */
  private Integer refundQua;

  /** 退款金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal refundFee;

  /** 手续费 */
  @Column(precision = 18, scale = 2)
  private BigDecimal poundage;

  /** 第三方手续费 */
  @Column(precision = 18, scale = 2)
  private BigDecimal trdPodg;

  /** 结算金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal cashTotalFee;

  /** 清算状态合计（大于 0 表示有已清算数据） */
  private Integer cashState;

  /** 明细行数 */
  private Integer rowQua;

  /**
   * creator, createTime and modifyTime have no automatic timestamp annotation, so they hold only
   * what the caller sets before save or update.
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

  /**
   * A yyyyMMddHHmmssSSS stamp has 17 digits (4+2+2+2+2+2+3), far above Integer's 2147483647 but
   * below Long's 9.22e18, so the field must stay Long; as a number it also sorts in time order.
   */
  public void setSettleNo(Long settleNo) {
    this.settleNo = settleNo;
  }

  public String getSettleTitle() {
    return settleTitle;
  }

  public void setSettleTitle(String settleTitle) {
    this.settleTitle = settleTitle;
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

  public String getCashCondition() {
    return cashCondition;
  }

  public void setCashCondition(String cashCondition) {
    this.cashCondition = cashCondition;
  }

  public String getDescript() {
    return descript;
  }

  public void setDescript(String descript) {
    this.descript = descript;
  }

  public Integer getTotalQua() {
    return totalQua;
  }

  public void setTotalQua(Integer totalQua) {
    this.totalQua = totalQua;
  }

  public BigDecimal getTotalFee() {
    return totalFee;
  }

  /**
   * Amount columns here are precision 18, scale 2: at most 16 digits before the point and 2 after.
   */
  public void setTotalFee(BigDecimal totalFee) {
    this.totalFee = totalFee;
  }

  public Integer getRefundQua() {
    return refundQua;
  }

  public void setRefundQua(Integer refundQua) {
    this.refundQua = refundQua;
  }

  public BigDecimal getRefundFee() {
    return refundFee;
  }

  public void setRefundFee(BigDecimal refundFee) {
    this.refundFee = refundFee;
  }

  public BigDecimal getPoundage() {
    return poundage;
  }

  public void setPoundage(BigDecimal poundage) {
    this.poundage = poundage;
  }

  public BigDecimal getTrdPodg() {
    return trdPodg;
  }

  public void setTrdPodg(BigDecimal trdPodg) {
    this.trdPodg = trdPodg;
  }

  public BigDecimal getCashTotalFee() {
    return cashTotalFee;
  }

  public void setCashTotalFee(BigDecimal cashTotalFee) {
    this.cashTotalFee = cashTotalFee;
  }

  public Integer getCashState() {
    return cashState;
  }

  /**
   * A sum, not a flag: three detail rows with states 1, 0 and 1 give 2, which counts as having
   * settled data because it is above 0.
   */
  public void setCashState(Integer cashState) {
    this.cashState = cashState;
  }

  public Integer getRowQua() {
    return rowQua;
  }

  /**
   * Counts detail rows, while totalQua counts transactions, so the two can differ.
   */
  public void setRowQua(Integer rowQua) {
    this.rowQua = rowQua;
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

  public void setModifyTime(Date modifyTime) {
    this.modifyTime = modifyTime;
  }
}
