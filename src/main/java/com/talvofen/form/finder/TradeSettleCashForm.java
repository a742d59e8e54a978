/*
 * Carries one form used for several tasks on cash-out (settlement payout) records: filters for
 * queries and exports, fields that identify a single record, and operator details for a payout
 * request. It extends PageForm, and each accessor only reads or writes its field. roleType is the
 * one field with its own rule. It is a primitive int hidden from Jackson, so it never travels in
 * JSON and reads 0 until server code sets it.
 */
package com.talvofen.form.finder;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.talvofen.core.mvc.PageForm;

import java.util.Date;

/**
 * 出款明细（清算出款单）查询、导出与华润代付请求表单
 */
public class TradeSettleCashForm extends PageForm {

  /** 出款单 id */
  private Integer id;

  /** 清算批次号 */
  private Long settleNo;

  /** 机构号 */
  private String agencyCode;

  /** 合作方标识 */
  private String ally;

  /** 付款方名称（按 payer_card_name 过滤） */
  private String allyName;

  /** 服务商号 */
  private String specNo;

  /** 账户类型：0 对私，1 对公 */
  private String actType;

  /** 卡类型：0 行外，1 行内 */
  private Integer cardType;

  /** 同步状态 */
  private Integer syncStatus;

  /** 是否人工处理：1 是 */
  private Integer syncMode;

  /** 代付最终状态 */
  private Integer finalState;

  /** 出款日期（按天查询，导出文件日期） */
  private Date createTime;

  /** 开始日期 */
  private Date beginDate;

  /** 结束日期 */
  private Date endDate;

  /** 登录角色类型（与 Enums.RoleType.CLOUD 比较，须为 int）；不从请求体读取，否则机构用户传 9 即可越过机构过滤 */
  @JsonIgnore
  private int roleType;

  /** 操作人姓名 */
  private String realName;

  /** 代付操作人标识 */
  private String opUserId;

  /** 修改原因 */
  private String modifyCause;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * The batch number is a Long, while the record id is an Integer. A null here means no batch
   * filter was given.
   */
  public Long getSettleNo() {
    return settleNo;
  }

  public void setSettleNo(Long settleNo) {
    this.settleNo = settleNo;
  }

  public String getAgencyCode() {
    return agencyCode;
  }

  public void setAgencyCode(String agencyCode) {
    this.agencyCode = agencyCode;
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

  /**
   * The account type is held as a String ("0" or "1"), but the card type is an Integer. Code that
   * compares actType has to compare with the strings "0" and "1", not with the numbers 0 and 1.
   */
  public String getActType() {
    return actType;
  }

  public void setActType(String actType) {
    this.actType = actType;
  }

  public Integer getCardType() {
    return cardType;
  }

  public void setCardType(Integer cardType) {
    this.cardType = cardType;
  }

  public Integer getSyncStatus() {
    return syncStatus;
  }

  public void setSyncStatus(Integer syncStatus) {
    this.syncStatus = syncStatus;
  }

  public Integer getSyncMode() {
    return syncMode;
  }

  public void setSyncMode(Integer syncMode) {
    this.syncMode = syncMode;
  }

  public Integer getFinalState() {
    return finalState;
  }

  public void setFinalState(Integer finalState) {
    this.finalState = finalState;
  }

  /**
   * Holds the single day used for the daily query and for the export file date. It is separate
   * from the beginDate/endDate range, and the form does not require either one or keep them
   * consistent.
   */
  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  /**
   * beginDate and endDate are stored without any ordering check. Both getters return the stored
   * Date instances themselves.
   */
  public Date getBeginDate() {
    return beginDate;
  }

  public void setBeginDate(Date beginDate) {
    this.beginDate = beginDate;
  }

  public Date getEndDate() {
    return endDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  /**
   * Returns 0 when the setter has never been called, because the field is a primitive int and not
   * a nullable Integer.
   */
  public int getRoleType() {
    return roleType;
  }

  /**
   * The Jackson ignore on the field covers this accessor pair as well. A JSON request body
   * therefore cannot fill roleType, and JSON output does not include it, so the value comes from a
   * direct call to this setter.
   */
  public void setRoleType(int roleType) {
    this.roleType = roleType;
  }

  public String getRealName() {
    return realName;
  }

  public void setRealName(String realName) {
    this.realName = realName;
  }

  public String getOpUserId() {
    return opUserId;
  }

  public void setOpUserId(String opUserId) {
    this.opUserId = opUserId;
  }

  public String getModifyCause() {
    return modifyCause;
  }

  public void setModifyCause(String modifyCause) {
    this.modifyCause = modifyCause;
  }
}
