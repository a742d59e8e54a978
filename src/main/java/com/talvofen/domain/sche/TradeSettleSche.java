/*
 * Stores one reconciliation task as an Ebean entity. Some fields describe the job: the day, the
 * channel, the fee and refund rules, and the bill file paths. Others are progress counters, a
 * state and timestamps that are updated while the task runs. The only logic is isLocalBill, which
 * turns the numeric reconType into a boolean. The @Version field puts every update of a task row
 * under optimistic locking, so two writers that loaded the same version cannot both save their
 * changes.
 */
package com.talvofen.domain.sche;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;

/**
 * 对账任务（每天每个通道一条）
 */
@Entity
public class TradeSettleSche extends Model {

  @Id
  private Long id;

  /** 任务编号：yyyyMMdd-通道（唯一） */
  private String scheNo;

  /** 对账日 */
  @Temporal(TemporalType.DATE)
  private Date reconDay;

  /** 通道（companion） */
  private String ally;

  /** 受理机构号 */
  private String agencyCode;

  /** 交易类型（transId） */
  private String transType;

  /** 支付中心 id，逗号分隔 */
  private String centerIds;

  /** 基础费率 */
  private Double basicRate;

  /** 计费规则类型 */
  private Integer feeRuleType;

  /** 退款对账方式 */
  private Integer refundType;

  /** 对账方式：1 本地账单，0 第三方账单 */
  private Integer reconType;

  /** 账单文件 */
  private String reconPath;

  /** 账单映射文件 */
  private String reconMapPath;

  /** 处理批次号 */
  private String treatId;

  /** 处理状态：0 未处理，1 处理中，3 异常，4 完成 */
  private Integer treatState;

  /** 总笔数 */
  private Integer totalQua;

  /** 已处理笔数 */
  private Integer treatQua;

  /** 差错笔数 */
  private Integer errQua;

  /** 处理速度，如 "100/s" */
  private String treatSpeed;

  /**
   * When processing started; no default is set here, so the value is null until setBeginTime is
   * called.
   */
  private Date beginTime;

  /**
   * When processing ended; it is set separately from beginTime, and nothing here checks that it
   * comes later.
   */
  private Date endTime;

  /**
   * Creation time; it is not filled in automatically by any annotation on this field.
   */
  private Date createTime;

  /**
   * Last change time; it is kept by hand, unlike updateVersion, which the ORM advances on each
   * update.
   */
  private Date modifyTime;

  /** 乐观锁版本 */
  @Version
  private Long updateVersion;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getScheNo() {
    return scheNo;
  }

  public void setScheNo(String scheNo) {
    this.scheNo = scheNo;
  }

  public Date getReconDay() {
    return reconDay;
  }

  public void setReconDay(Date reconDay) {
    this.reconDay = reconDay;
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

  public String getTransType() {
    return transType;
  }

  public void setTransType(String transType) {
    this.transType = transType;
  }

  public String getCenterIds() {
    return centerIds;
  }

  /**
   * The ids are stored as one comma-separated string; this class does not split, trim or check the
   * parts.
   */
  public void setCenterIds(String centerIds) {
    this.centerIds = centerIds;
  }

  public Double getBasicRate() {
    return basicRate;
  }

  public void setBasicRate(Double basicRate) {
    this.basicRate = basicRate;
  }

  public Integer getFeeRuleType() {
    return feeRuleType;
  }

  public void setFeeRuleType(Integer feeRuleType) {
    this.feeRuleType = feeRuleType;
  }

  public Integer getRefundType() {
    return refundType;
  }

  public void setRefundType(Integer refundType) {
    this.refundType = refundType;
  }

  public Integer getReconType() {
    return reconType;
  }

  public void setReconType(Integer reconType) {
    this.reconType = reconType;
  }

  public String getReconPath() {
    return reconPath;
  }

  public void setReconPath(String reconPath) {
    this.reconPath = reconPath;
  }

  public String getReconMapPath() {
    return reconMapPath;
  }

  public void setReconMapPath(String reconMapPath) {
    this.reconMapPath = reconMapPath;
  }

  public String getTreatId() {
    return treatId;
  }

  public void setTreatId(String treatId) {
    this.treatId = treatId;
  }

  public Integer getTreatState() {
    return treatState;
  }

  /**
   * The value is stored as given; this setter does not check it against the state codes listed on
   * the field.
   */
  public void setTreatState(Integer treatState) {
    this.treatState = treatState;
  }

  public Integer getTotalQua() {
    return totalQua;
  }

  /**
   * totalQua, treatQua and errQua are separate Integers; nothing here keeps treatQua at or below
   * totalQua.
   */
  public void setTotalQua(Integer totalQua) {
    this.totalQua = totalQua;
  }

  public Integer getTreatQua() {
    return treatQua;
  }

  public void setTreatQua(Integer treatQua) {
    this.treatQua = treatQua;
  }

  public Integer getErrQua() {
    return errQua;
  }

  public void setErrQua(Integer errQua) {
    this.errQua = errQua;
  }

  public String getTreatSpeed() {
    return treatSpeed;
  }

  public void setTreatSpeed(String treatSpeed) {
    this.treatSpeed = treatSpeed;
  }

  public Date getBeginTime() {
    return beginTime;
  }

  public void setBeginTime(Date beginTime) {
    this.beginTime = beginTime;
  }

  public Date getEndTime() {
    return endTime;
  }

  public void setEndTime(Date endTime) {
    this.endTime = endTime;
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

  /**
   * The ORM compares this version on update and increments it after a successful save; a save from
   * an older copy is rejected with an optimistic lock exception.
   */
  public Long getUpdateVersion() {
    return updateVersion;
  }

  /**
   * Overwriting the version changes the value that the next update is compared against.
   */
  public void setUpdateVersion(Long updateVersion) {
    this.updateVersion = updateVersion;
  }

  /**
   * 是否本地账单对账（reconType 为 1）
   */
  public boolean isLocalBill() {
    // The null check runs first, so a null reconType returns false instead of throwing on
    // unboxing; the == then compares the unboxed int, so 1 gives true, and 0 or any other value
    // gives false.
    return reconType != null && reconType == 1;
  }
}
