/*
 * Maps one accepting institution, a bank, to a row of its own table. It holds the institution's
 * number, naming, settlement and fee settings, references to accounts and payment centres by id,
 * and the class or bean names used for cash export and sync. Every link to another record is a
 * plain id or code column, not a mapped relation, so loading a BankOrg does not load the account
 * or centre rows it points to. Audit columns are ordinary fields, filled only when calling code
 * sets them.
 */
package com.talvofen.domain.payment;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 受理机构（银行），与机构主体 EntityInfo 一对一
 */
@Entity
public class BankOrg extends Model {

  /**
   * The entity's own key, distinct from orgId, which points to the linked subject record.
   */
  @Id
  private Integer id;

  /** 机构主体 id（EntityInfo.id） */
  private Integer orgId;

  /** 机构号（审核通过后生成） */
  private String orgNo;

  /** 机构名称 */
  private String name;

  /** 名称缩写（取拼音首字母生成产品编号） */
  private String preEnName;

  /** 银行简称 */
  private String bankShortName;

  /** 代理编号根（每级 3 位） */
  private String agentNo;

  /** 状态：0 未提交，1 审核通过 */
  private Integer status;

  /** 删除标记：1 已删除 */
  private Integer isRemove;

  /** 结算周期（天），0 为 T+0 */
  private Integer settleCycle;

  /** 技术服务费率 */
  private Double techRate;

  /** 技术服务费账户（BankAct.acntId） */
  private Integer techAccount;

  /** 机构结算账户（BankAct.acntId） */
  private Integer accountId;

  /** 分账策略 */
  private Integer ruleType;

  /** 出款同步/上传 bean 名后缀（cashsyncservice.x、cashuploadservice.x） */
  private String cashSyncSrv;

  /** 出款导出类（ICashExport 实现类全名） */
  private String expCls;

  /** 出款导出类（外部格式） */
  private String expOutCls;

  /** 对公出款导出类 */
  private String expPubCls;

  /** 对私出款导出类 */
  private String expPriCls;

  /** 支付宝进件用支付中心（DefrCenter.id） */
  private Integer alipayMchSync;

  /** QQ 钱包进件用支付中心（DefrCenter.id） */
  private Integer qqMchSync;

  /** 微信进件用支付中心（DefrCenter.id） */
  private Integer wechatMchSync;

  /**
   * Audit fields with no auto-fill annotation, so they stay null unless the caller sets them.
   */
  private String creator;

  private Date createdTime;

  private String modifyBy;

  private Date modifyTime;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Integer getOrgId() {
    return orgId;
  }

  public void setOrgId(Integer orgId) {
    this.orgId = orgId;
  }

  /**
   * Per the field comments, the number is expected to stay empty while status is 0 and to be set
   * once status reaches 1.
   */
  public String getOrgNo() {
    return orgNo;
  }

  public void setOrgNo(String orgNo) {
    this.orgNo = orgNo;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPreEnName() {
    return preEnName;
  }

  public void setPreEnName(String preEnName) {
    this.preEnName = preEnName;
  }

  public String getBankShortName() {
    return bankShortName;
  }

  public void setBankShortName(String bankShortName) {
    this.bankShortName = bankShortName;
  }

  /**
   * With three characters per level, as the field comment states, a nine-character value describes
   * three levels.
   */
  public String getAgentNo() {
    return agentNo;
  }

  public void setAgentNo(String agentNo) {
    this.agentNo = agentNo;
  }

  public Integer getStatus() {
    return status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  public Integer getIsRemove() {
    return isRemove;
  }

  public void setIsRemove(Integer isRemove) {
    this.isRemove = isRemove;
  }

  public Integer getSettleCycle() {
    return settleCycle;
  }

  public void setSettleCycle(Integer settleCycle) {
    this.settleCycle = settleCycle;
  }

  /**
   * A Double rather than a BigDecimal, so a decimal rate such as 0.006 is held as the nearest
   * binary value, not exactly.
   */
  public Double getTechRate() {
    return techRate;
  }

  public void setTechRate(Double techRate) {
    this.techRate = techRate;
  }

  public Integer getTechAccount() {
    return techAccount;
  }

  public void setTechAccount(Integer techAccount) {
    this.techAccount = techAccount;
  }

  public Integer getAccountId() {
    return accountId;
  }

  public void setAccountId(Integer accountId) {
    this.accountId = accountId;
  }

  public Integer getRuleType() {
    return ruleType;
  }

  public void setRuleType(Integer ruleType) {
    this.ruleType = ruleType;
  }

  /**
   * Per the field comment, a value x yields the bean names cashsyncservice.x and
   * cashuploadservice.x, so it has to match a registered bean suffix.
   */
  public String getCashSyncSrv() {
    return cashSyncSrv;
  }

  public void setCashSyncSrv(String cashSyncSrv) {
    this.cashSyncSrv = cashSyncSrv;
  }

  /**
   * Class names are stored as text, so renaming or moving an export class requires updating the
   * stored value to match.
   */
  public String getExpCls() {
    return expCls;
  }

  public void setExpCls(String expCls) {
    this.expCls = expCls;
  }

  public String getExpOutCls() {
    return expOutCls;
  }

  public void setExpOutCls(String expOutCls) {
    this.expOutCls = expOutCls;
  }

  public String getExpPubCls() {
    return expPubCls;
  }

  public void setExpPubCls(String expPubCls) {
    this.expPubCls = expPubCls;
  }

  public String getExpPriCls() {
    return expPriCls;
  }

  public void setExpPriCls(String expPriCls) {
    this.expPriCls = expPriCls;
  }

  /**
   * These three centre ids are boxed Integers; null leaves that wallet without a recorded centre.
   */
  public Integer getAlipayMchSync() {
    return alipayMchSync;
  }

  public void setAlipayMchSync(Integer alipayMchSync) {
    this.alipayMchSync = alipayMchSync;
  }

  public Integer getQqMchSync() {
    return qqMchSync;
  }

  public void setQqMchSync(Integer qqMchSync) {
    this.qqMchSync = qqMchSync;
  }

  public Integer getWechatMchSync() {
    return wechatMchSync;
  }

  public void setWechatMchSync(Integer wechatMchSync) {
    this.wechatMchSync = wechatMchSync;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public Date getCreatedTime() {
    return createdTime;
  }

  public void setCreatedTime(Date createdTime) {
    this.createdTime = createdTime;
  }

  public String getModifyBy() {
    return modifyBy;
  }

  public void setModifyBy(String modifyBy) {
    this.modifyBy = modifyBy;
  }

  public Date getModifyTime() {
    return modifyTime;
  }

  public void setModifyTime(Date modifyTime) {
    this.modifyTime = modifyTime;
  }
}
