/*
 * Persistent channel record for both agents and service providers, told apart by the string
 * chanType. Channels form a tree through parentChanCode, and agentno encodes the level in
 * three-character steps. Extending Ebean's Model gives save and update, and the static Finder is
 * the shared query entry point keyed by the Integer id. Several flags (isRemove, isDefault,
 * sendEmail, shareRule, usePolling) are nullable Integers where 1 means yes, so test for 1 instead
 * of relying on null or 0. No field here is filled automatically, so callers must keep derived
 * values such as treelevel in step.
 */
package com.talvofen.domain.chan;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 渠道（代理商 chanType "0"、服务商 chanType "1"）
 */
@Entity
public class ChanInfo extends Model {

  /** 查询入口（LoginAuthDaoImpl） */
  public static final Model.Finder<Integer, ChanInfo> find = new Model.Finder<>(ChanInfo.class);

  /**
   * Integer key that matches the Finder's key type; the other channel tables in this package refer
   * to a channel by its code string (chanNo, channelId) instead of this id.
   */
  @Id
  private Integer id;

  /** 渠道编号（同机构号 orgNo） */
  private String chanCode;

  /** 渠道名称 */
  private String name;

  /** 简称 */
  private String shortName;

  /** 渠道类型："0" 代理商，"1" 服务商 */
  private String chanType;

  /** 机构 id（entity_info.id） */
  private Integer orgId;

  /** 所属银行机构号 */
  private String bankCode;

  /** 层级编号（每级 3 位） */
  private String agentno;

  /** 层级（agentno 长度 / 3 - 1） */
  private Integer treelevel;

  /** 上级渠道编号，顶级为 "0" */
  private String parentChanCode;

  /** 结算上级服务商编号（银行服务商指向云平台服务商） */
  private String parentSettleChanCode;

  /** 所属渠道组 */
  private String agentGroup;

  /** 业务员编号（chan_salesman.salesman_id） */
  private String salesmanNo;

  /** 审核状态（Enums.ChanExamState）：0 待审核，1 审核通过 */
  private Integer examState;

  /**
   * examTime, registerTime and modifyTime are plain columns with no timestamp annotation, so code
   * that changes the related state must set them itself.
   */
  private Date examTime;

  /** 审核说明 */
  private String examIllu;

  /** 渠道审核方式（Enums.ChanProExamStyle） */
  private Integer examStyle;

  /** 激活状态 */
  private Integer activeState;

  /** 状态说明 */
  private String stateIllu;

  private Date registerTime;

  /** 删除标记：1 已删除 */
  private Integer isRemove;

  /** 是否银行默认渠道：1 是 */
  private Integer isDefault;

  /** 创建人 */
  private String creator;

  /** 操作人 */
  private String operationEmp;

  /**
   * Saving an update does not refresh modifyBy; the caller sets it together with modifyTime.
   */
  private String modifyBy;

  private Date modifyTime;

  /** 是否已发送开户邮件：1 是 */
  private Integer sendEmail;

  /** 结算方式：0 分账，1 服务商结算（一机一码） */
  private Integer settleStyle;

  /** 账户共享规则：1 共享账户 */
  private Integer shareRule;

  /** 签名密钥（MD5） */
  private String signkey;

  /** 单日交易总限额（分） */
  private Long totalFeeLimit = 0L;

  /** 是否轮询服务商号：1 是 */
  private Integer usePolling;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getChanCode() {
    return chanCode;
  }

  public void setChanCode(String chanCode) {
    this.chanCode = chanCode;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getShortName() {
    return shortName;
  }

  public void setShortName(String shortName) {
    this.shortName = shortName;
  }

  /**
   * Holds the strings "0" or "1", so compare with "0".equals(...) and not against an int.
   */
  public String getChanType() {
    return chanType;
  }

  public void setChanType(String chanType) {
    this.chanType = chanType;
  }

  public Integer getOrgId() {
    return orgId;
  }

  public void setOrgId(Integer orgId) {
    this.orgId = orgId;
  }

  public String getBankCode() {
    return bankCode;
  }

  public void setBankCode(String bankCode) {
    this.bankCode = bankCode;
  }

  /**
   * Three characters per level: a 9-character agentno gives treelevel 9 / 3 - 1 = 2.
   */
  public String getAgentno() {
    return agentno;
  }

  public void setAgentno(String agentno) {
    this.agentno = agentno;
  }

  public Integer getTreelevel() {
    return treelevel;
  }

  /**
   * Not worked out from agentno; code that changes agentno must also set this so that length / 3 -
   * 1 stays true.
   */
  public void setTreelevel(Integer treelevel) {
    this.treelevel = treelevel;
  }

  /**
   * Compare with the string "0" to find a root; null is a separate case that this class does not
   * treat as top level.
   */
  public String getParentChanCode() {
    return parentChanCode;
  }

  public void setParentChanCode(String parentChanCode) {
    this.parentChanCode = parentChanCode;
  }

  /**
   * Can differ from parentChanCode, because the settlement parent and the tree parent are tracked
   * separately.
   */
  public String getParentSettleChanCode() {
    return parentSettleChanCode;
  }

  public void setParentSettleChanCode(String parentSettleChanCode) {
    this.parentSettleChanCode = parentSettleChanCode;
  }

  public String getAgentGroup() {
    return agentGroup;
  }

  public void setAgentGroup(String agentGroup) {
    this.agentGroup = agentGroup;
  }

  /**
   * ChanSalesman.salesmanId is unique only within one channel, so finding the salesman also needs
   * this channel's chanCode as channelId.
   */
  public String getSalesmanNo() {
    return salesmanNo;
  }

  public void setSalesmanNo(String salesmanNo) {
    this.salesmanNo = salesmanNo;
  }

  /**
   * Nullable Integer: unboxing null in an int comparison throws NullPointerException, so use
   * equals or check for null first.
   */
  public Integer getExamState() {
    return examState;
  }

  public void setExamState(Integer examState) {
    this.examState = examState;
  }

  public Date getExamTime() {
    return examTime;
  }

  public void setExamTime(Date examTime) {
    this.examTime = examTime;
  }

  public String getExamIllu() {
    return examIllu;
  }

  public void setExamIllu(String examIllu) {
    this.examIllu = examIllu;
  }

  public Integer getExamStyle() {
    return examStyle;
  }

  public void setExamStyle(Integer examStyle) {
    this.examStyle = examStyle;
  }

  public Integer getActiveState() {
    return activeState;
  }

  public void setActiveState(Integer activeState) {
    this.activeState = activeState;
  }

  public String getStateIllu() {
    return stateIllu;
  }

  public void setStateIllu(String stateIllu) {
    this.stateIllu = stateIllu;
  }

  public Date getRegisterTime() {
    return registerTime;
  }

  public void setRegisterTime(Date registerTime) {
    this.registerTime = registerTime;
  }

  /**
   * Only 1 marks the channel as removed; null and 0 both mean present.
   */
  public Integer getIsRemove() {
    return isRemove;
  }

  public void setIsRemove(Integer isRemove) {
    this.isRemove = isRemove;
  }

  public Integer getIsDefault() {
    return isDefault;
  }

  public void setIsDefault(Integer isDefault) {
    this.isDefault = isDefault;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public String getOperationEmp() {
    return operationEmp;
  }

  public void setOperationEmp(String operationEmp) {
    this.operationEmp = operationEmp;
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

  public Integer getSendEmail() {
    return sendEmail;
  }

  public void setSendEmail(Integer sendEmail) {
    this.sendEmail = sendEmail;
  }

  public Integer getSettleStyle() {
    return settleStyle;
  }

  public void setSettleStyle(Integer settleStyle) {
    this.settleStyle = settleStyle;
  }

  public Integer getShareRule() {
    return shareRule;
  }

  public void setShareRule(Integer shareRule) {
    this.shareRule = shareRule;
  }

  /**
   * Holds the MD5 signing key itself, so it goes out wherever the whole entity is logged or
   * serialised.
   */
  public String getSignkey() {
    return signkey;
  }

  public void setSignkey(String signkey) {
    this.signkey = signkey;
  }

  /**
   * An amount in fen stored as a Long, starting at 0 rather than null on new instances; 500000 fen
   * is 5,000.00 in the main unit.
   */
  public Long getTotalFeeLimit() {
    return totalFeeLimit;
  }

  public void setTotalFeeLimit(Long totalFeeLimit) {
    this.totalFeeLimit = totalFeeLimit;
  }

  public Integer getUsePolling() {
    return usePolling;
  }

  public void setUsePolling(Integer usePolling) {
    this.usePolling = usePolling;
  }
}
