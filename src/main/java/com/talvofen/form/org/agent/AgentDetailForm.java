/*
 * Carries both the filters for the agent query and the agent's own data. It adds agent codes,
 * names, a parent code, a group, a salesman number, a share rule and audit names to the
 * organization fields inherited from AbstractEntityDataForm. Two primitive boolean flags control
 * the scope of the query over sub-agents. Every accessor only reads or writes its field, so the
 * flags are false until they are set.
 */
package com.talvofen.form.org.agent;

import com.talvofen.form.org.AbstractEntityDataForm;

/**
 * 代理商查询与资料表单
 */
public class AgentDetailForm extends AbstractEntityDataForm {

  /** 代理商 id（ChanInfo.id） */
  private Integer id;

  /** 代理商编号 */
  private String chanCode;

  /** 代理商名称 */
  private String name;

  /** 代理商简称 */
  private String shortName;

  /** 渠道类型 */
  private String chanType;

  /** 所属银行机构号 */
  private String bankCode;

  /** 上级渠道编号 */
  private String parentChanCode;

  /** 应用 code */
  private String appCode;

  /** 业务类别 */
  private String categoryType;

  /** 账户共享规则 */
  private Integer shareRule;

  /** 所属业务员编号 */
  private String salesmanNo;

  /** 所属代理商组 */
  private String agentGroup;

  /** 创建人，由登录信息填入 */
  private String creator;

  /** 修改人，由登录信息填入 */
  private String modifyBy;

  /** 是否查询全部下级代理商 */
  private boolean querySub;

  /** 查询下级时是否排除当前机构 */
  private boolean showCurrent;

  /**
   * id is the agent record's id. It is distinct from the inherited orgId, and the form keeps the
   * two in separate fields without linking them.
   */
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

  public String getChanType() {
    return chanType;
  }

  public void setChanType(String chanType) {
    this.chanType = chanType;
  }

  public String getBankCode() {
    return bankCode;
  }

  public void setBankCode(String bankCode) {
    this.bankCode = bankCode;
  }

  /**
   * The parent code is stored as given. The form does not check that it differs from chanCode or
   * that it names an existing agent.
   */
  public String getParentChanCode() {
    return parentChanCode;
  }

  public void setParentChanCode(String parentChanCode) {
    this.parentChanCode = parentChanCode;
  }

  public String getAppCode() {
    return appCode;
  }

  public void setAppCode(String appCode) {
    this.appCode = appCode;
  }

  public String getCategoryType() {
    return categoryType;
  }

  public void setCategoryType(String categoryType) {
    this.categoryType = categoryType;
  }

  /**
   * The share rule is a nullable Integer. Null means no rule was given, not rule 0.
   */
  public Integer getShareRule() {
    return shareRule;
  }

  public void setShareRule(Integer shareRule) {
    this.shareRule = shareRule;
  }

  public String getSalesmanNo() {
    return salesmanNo;
  }

  public void setSalesmanNo(String salesmanNo) {
    this.salesmanNo = salesmanNo;
  }

  public String getAgentGroup() {
    return agentGroup;
  }

  public void setAgentGroup(String agentGroup) {
    this.agentGroup = agentGroup;
  }

  /**
   * creator and modifyBy are plain settable fields. The form does not set them by itself.
   */
  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public String getModifyBy() {
    return modifyBy;
  }

  public void setModifyBy(String modifyBy) {
    this.modifyBy = modifyBy;
  }

  /**
   * The flag is a primitive boolean, so it reads false whenever the request did not set it.
   */
  public boolean isQuerySub() {
    return querySub;
  }

  public void setQuerySub(boolean querySub) {
    this.querySub = querySub;
  }

  /**
   * This flag is also false by default. It is stored independently of querySub, so setting it
   * without querySub leaves querySub false.
   */
  public boolean isShowCurrent() {
    return showCurrent;
  }

  public void setShowCurrent(boolean showCurrent) {
    this.showCurrent = showCurrent;
  }
}
