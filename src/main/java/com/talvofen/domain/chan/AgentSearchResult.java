/*
 * Read-only result bean for an agent search. A raw SQL query that joins the channel, entity and
 * bank tables fills the stored properties by matching column aliases to property names. Other code
 * then fills the four @Transient properties, which Ebean neither reads from nor writes to the
 * database. Until that second step runs, mchCount, childAgentCount, parentAgentName and
 * categoryTypeGroup stay null.
 */
package com.talvofen.domain.chan;

import com.avaje.ebean.annotation.Sql;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * 代理商查询结果（RawSql：chan_info 关联 entity_info、bank_org）
 */
@Entity
@Sql
public class AgentSearchResult {

  /** 代理商名称 */
  private String name;

  /** 机构 id */
  private Integer orgId;

  /** 代理商编号 */
  private String chanCode;

  /** 层级（chan_info.treelevel） */
  private Integer agentRank;

  /** 所属银行机构号 */
  private String bankCode;

  /** 所属银行名称 */
  private String bankName;

  /** 审核状态 */
  private Integer examState;

  /** 上级代理商编号 */
  private String parentChanCode;

  /**
   * Filled only when the query returns a column aliased registerTime; otherwise it stays null.
   */
  private Date registerTime;

  /** 应用编码 */
  private String appCode;

  /** 激活状态 */
  private Integer activeState;

  /** 行业类别编号（entity_info.category_type） */
  private Integer categoryType;

  /** 商户数（查询后填充） */
  @Transient
  private Integer mchCount;

  /** 下级代理商数（查询后填充） */
  @Transient
  private Integer childAgentCount;

  /** 上级代理商名称（查询后填充） */
  @Transient
  private String parentAgentName;

  /** 业务大类（上级类别编号首位，查询后填充） */
  @Transient
  private String categoryTypeGroup;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Integer getOrgId() {
    return orgId;
  }

  public void setOrgId(Integer orgId) {
    this.orgId = orgId;
  }

  public String getChanCode() {
    return chanCode;
  }

  public void setChanCode(String chanCode) {
    this.chanCode = chanCode;
  }

  /**
   * Holds ChanInfo's treelevel, which is agentno length / 3 - 1, so a 6-character agentno gives
   * rank 1.
   */
  public Integer getAgentRank() {
    return agentRank;
  }

  public void setAgentRank(Integer agentRank) {
    this.agentRank = agentRank;
  }

  public String getBankCode() {
    return bankCode;
  }

  public void setBankCode(String bankCode) {
    this.bankCode = bankCode;
  }

  public String getBankName() {
    return bankName;
  }

  public void setBankName(String bankName) {
    this.bankName = bankName;
  }

  public Integer getExamState() {
    return examState;
  }

  public void setExamState(Integer examState) {
    this.examState = examState;
  }

  /**
   * Uses the same code format as ChanInfo.parentChanCode, where a top-level channel has "0"
   * instead of a real parent.
   */
  public String getParentChanCode() {
    return parentChanCode;
  }

  public void setParentChanCode(String parentChanCode) {
    this.parentChanCode = parentChanCode;
  }

  public Date getRegisterTime() {
    return registerTime;
  }

  public void setRegisterTime(Date registerTime) {
    this.registerTime = registerTime;
  }

  public String getAppCode() {
    return appCode;
  }

  public void setAppCode(String appCode) {
    this.appCode = appCode;
  }

  public Integer getActiveState() {
    return activeState;
  }

  public void setActiveState(Integer activeState) {
    this.activeState = activeState;
  }

  public Integer getCategoryType() {
    return categoryType;
  }

  public void setCategoryType(Integer categoryType) {
    this.categoryType = categoryType;
  }

  /**
   * Stays null until filled after the query, so display code can tell "not counted" apart from a
   * real count of 0.
   */
  public Integer getMchCount() {
    return mchCount;
  }

  public void setMchCount(Integer mchCount) {
    this.mchCount = mchCount;
  }

  /**
   * A separate pass fills it after the query; the search SQL itself does not count child agents.
   */
  public Integer getChildAgentCount() {
    return childAgentCount;
  }

  public void setChildAgentCount(Integer childAgentCount) {
    this.childAgentCount = childAgentCount;
  }

  public String getParentAgentName() {
    return parentAgentName;
  }

  public void setParentAgentName(String parentAgentName) {
    this.parentAgentName = parentAgentName;
  }

  /**
   * Held as text even though categoryType is an Integer; it keeps the leading digit of the parent
   * category number.
   */
  public String getCategoryTypeGroup() {
    return categoryTypeGroup;
  }

  public void setCategoryTypeGroup(String categoryTypeGroup) {
    this.categoryTypeGroup = categoryTypeGroup;
  }
}
