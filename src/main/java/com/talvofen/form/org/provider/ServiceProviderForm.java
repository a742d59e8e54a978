/*
 * Gathers a service provider's query filters and profile data in one mutable holder that extends
 * AbstractEntityDataForm, so whatever that base class declares travels with the provider fields
 * declared here. Values are read and written only through the accessor pairs, which neither
 * validate nor convert. Every field is a reference type and starts as null, so an unset filter
 * stays distinguishable from zero. The class note says the data is copied onward into ChanInfo and
 * EntityInfo, and the id field is noted as ChanInfo.id.
 */
package com.talvofen.form.org.provider;

import com.talvofen.form.org.AbstractEntityDataForm;

import java.math.BigDecimal;

/**
 * 服务商查询与资料表单（复制到 ChanInfo 与 EntityInfo）
 */
public class ServiceProviderForm extends AbstractEntityDataForm {

  /** 服务商 id（ChanInfo.id） */
  private Integer id;

  /** 服务商编号 */
  private String chanCode;

  /** 服务商名称 */
  private String name;

  /** 服务商简称 */
  private String shortName;

  /** 渠道类型 */
  private String chanType;

  /** 所属银行机构号 */
  private String bankCode;

  /** 上级渠道编号 */
  private String parentChanCode;

  /** 代理商层级编号（前缀匹配） */
  private String agentno;

  /** 应用 code */
  private String appCode;

  /** 所属业务员编号 */
  private String salesmanNo;

  /** 审核方式 */
  private Integer examStyle;

  /** 结算方式 */
  private Integer settleStyle;

  /** 账户共享规则 */
  private Integer shareRule;

  /** 是否轮询 */
  private Integer usePolling;

  /** 单日交易总限额（元） */
  private BigDecimal totalFeeLimit;

  /** 当前登录用户名 */
  private String currentUsername;

  /** 当前登录用户姓名 */
  private String currentRealname;

  /** 业务类别 */
  private String categoryType;

  /** 营业执照号 */
  private String linenceNo;

  /** 证件类型 */
  private String certificateType;

  /** 联系人类型 */
  private String contactsType;

  /** 客服电话 */
  private String customerPhone;

  /** 注册地址 */
  private String address;

  public Integer getId() {
    return id;
  }

  /**
   * Stores the value as given, null included; nothing here checks that it matches an existing
   * ChanInfo row.
   */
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

  public String getParentChanCode() {
    return parentChanCode;
  }

  public void setParentChanCode(String parentChanCode) {
    this.parentChanCode = parentChanCode;
  }

  public String getAgentno() {
    return agentno;
  }

  /**
   * Kept verbatim, because the prefix rule in the field note depends on exact leading characters:
   * a stored 0101 would match 010105 but not 00101.
   */
  public void setAgentno(String agentno) {
    this.agentno = agentno;
  }

  public String getAppCode() {
    return appCode;
  }

  public void setAppCode(String appCode) {
    this.appCode = appCode;
  }

  public String getSalesmanNo() {
    return salesmanNo;
  }

  public void setSalesmanNo(String salesmanNo) {
    this.salesmanNo = salesmanNo;
  }

  public Integer getExamStyle() {
    return examStyle;
  }

  public void setExamStyle(Integer examStyle) {
    this.examStyle = examStyle;
  }

  public Integer getSettleStyle() {
    return settleStyle;
  }

  /**
   * Integer boxes let an absent style stay null rather than collapse to 0, which a primitive int
   * would force; the same holds for the share rule and polling flag.
   */
  public void setSettleStyle(Integer settleStyle) {
    this.settleStyle = settleStyle;
  }

  public Integer getShareRule() {
    return shareRule;
  }

  public void setShareRule(Integer shareRule) {
    this.shareRule = shareRule;
  }

  public Integer getUsePolling() {
    return usePolling;
  }

  public void setUsePolling(Integer usePolling) {
    this.usePolling = usePolling;
  }

  public BigDecimal getTotalFeeLimit() {
    return totalFeeLimit;
  }

  /**
   * BigDecimal keeps yuan amounts exact, so 1000.10 is stored as written rather than as a nearby
   * binary fraction, and the scale the caller gave is kept.
   */
  public void setTotalFeeLimit(BigDecimal totalFeeLimit) {
    this.totalFeeLimit = totalFeeLimit;
  }

  public String getCurrentUsername() {
    return currentUsername;
  }

  /**
   * Both current-user fields describe whoever is logged in, not the provider, and they stay null
   * until a caller sets them.
   */
  public void setCurrentUsername(String currentUsername) {
    this.currentUsername = currentUsername;
  }

  public String getCurrentRealname() {
    return currentRealname;
  }

  public void setCurrentRealname(String currentRealname) {
    this.currentRealname = currentRealname;
  }

  public String getCategoryType() {
    return categoryType;
  }

  public void setCategoryType(String categoryType) {
    this.categoryType = categoryType;
  }

  public String getLinenceNo() {
    return linenceNo;
  }

  public void setLinenceNo(String linenceNo) {
    this.linenceNo = linenceNo;
  }

  public String getCertificateType() {
    return certificateType;
  }

  public void setCertificateType(String certificateType) {
    this.certificateType = certificateType;
  }

  public String getContactsType() {
    return contactsType;
  }

  public void setContactsType(String contactsType) {
    this.contactsType = contactsType;
  }

  public String getCustomerPhone() {
    return customerPhone;
  }

  /**
   * Stored as text, so leading zeros and separators survive.
   */
  public void setCustomerPhone(String customerPhone) {
    this.customerPhone = customerPhone;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }
}
