/*
 * Carries merchant fields for both the merchant search and the merchant profile edit, on top of
 * the fields inherited from AbstractEntityDataForm. Search-only filters such as ally, centerId,
 * showSubMch, isStore, applyState and superior sit beside profile fields such as names, region
 * codes and limits, so one request type serves both paths. Every field is a boxed or reference
 * type with no checks, so each is null until set, and the sentinel values noted on tradeAuth and
 * showSubMch are not applied here.
 */
package com.talvofen.form.org.mch;

import com.talvofen.form.org.AbstractEntityDataForm;

import java.math.BigDecimal;

/**
 * 商户查询与资料表单（复制到 DealerInfo 与 EntityInfo）
 */
public class DealerInfoForm extends AbstractEntityDataForm {

  /** 商户 id（DealerInfo.id） */
  private Integer id;

  /** 商户号 */
  private String merchantNo;

  /** 商户名称 */
  private String name;

  /** 商户简称 */
  private String shortName;

  /** 经营类目 */
  private String categoryType;

  /** 区域代码 */
  private String areaCode;

  /** 所属渠道编号 */
  private String chanNo;

  /** 所属服务商编号 */
  private String chanProNo;

  /** 所属大商户机构号（门店） */
  private String groupNo;

  /** 创建人用户名，由登录信息填入 */
  private String createdAt;

  /** 机构号 */
  private String orgNo;

  /** 代理商层级编号（前缀匹配） */
  private String agentno;

  /** 所属代理商组 */
  private String agentGroup;

  /** 审核人，由登录信息填入 */
  private String operationEmp;

  /** 创建人 */
  private String creator;

  /** 所属银行机构号 */
  private String bankNo;

  /** 商户角色 */
  private Integer mchRole;

  /** 省份代码 */
  private String provinceCode;

  /** 城市代码 */
  private String cityCode;

  /** 区县代码 */
  private String countyCode;

  /** 修改人，由登录信息填入 */
  private String modifyBy;

  /** 客服电话 */
  private String customerPhone;

  /** 外部批次号 */
  private String outerBatchId;

  /** 交易权限，-1 表示不过滤 */
  private Integer tradeAuth;

  /** 单日交易总限额（元） */
  private BigDecimal totalFeeLimit;

  /** 第三方商户号（查询条件） */
  private String ally;

  /** 支付中心 id（查询条件） */
  private Integer centerId;

  /** 0 或空时按 agentno 过滤 */
  private Integer showSubMch;

  /** 0 非门店，1 门店（查询条件） */
  private Integer isStore;

  /** 进件状态（查询条件） */
  private Integer applyState;

  /** 上级渠道或服务商编号（查询条件） */
  private String superior;

  /** 营业执照号 */
  private String linenceNo;

  /** 证件类型 */
  private String certificateType;

  /** 联系人类型 */
  private String contactsType;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    // id is an Integer and may stay null; compare it with equals rather than ==, because only
    // boxed values from -128 to 127 are cached by default, so two equal ids of 200 can be
    // different objects.
    this.id = id;
  }

  public String getMerchantNo() {
    return merchantNo;
  }

  public void setMerchantNo(String merchantNo) {
    this.merchantNo = merchantNo;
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

  public String getCategoryType() {
    return categoryType;
  }

  public void setCategoryType(String categoryType) {
    this.categoryType = categoryType;
  }

  public String getAreaCode() {
    return areaCode;
  }

  public void setAreaCode(String areaCode) {
    // areaCode is stored apart from the three region codes and is not derived from them here.
    this.areaCode = areaCode;
  }

  public String getChanNo() {
    return chanNo;
  }

  public void setChanNo(String chanNo) {
    this.chanNo = chanNo;
  }

  public String getChanProNo() {
    return chanProNo;
  }

  public void setChanProNo(String chanProNo) {
    this.chanProNo = chanProNo;
  }

  public String getGroupNo() {
    return groupNo;
  }

  public void setGroupNo(String groupNo) {
    this.groupNo = groupNo;
  }

  public String getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(String createdAt) {
    // createdAt is a String, not a date type, so no time parsing happens here; creator is a
    // separate field, and the two are not linked.
    this.createdAt = createdAt;
  }

  public String getOrgNo() {
    return orgNo;
  }

  public void setOrgNo(String orgNo) {
    this.orgNo = orgNo;
  }

  public String getAgentno() {
    return agentno;
  }

  public void setAgentno(String agentno) {
    // agentno is stored as typed; under prefix matching a value such as "01" also matches "012"
    // and "0199", so the level code passed decides how wide the match is.
    this.agentno = agentno;
  }

  public String getAgentGroup() {
    return agentGroup;
  }

  public void setAgentGroup(String agentGroup) {
    this.agentGroup = agentGroup;
  }

  public String getOperationEmp() {
    return operationEmp;
  }

  public void setOperationEmp(String operationEmp) {
    this.operationEmp = operationEmp;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public Integer getMchRole() {
    return mchRole;
  }

  public void setMchRole(Integer mchRole) {
    this.mchRole = mchRole;
  }

  public String getProvinceCode() {
    return provinceCode;
  }

  public void setProvinceCode(String provinceCode) {
    // The province, city and county codes are three separate strings, with no check that the
    // county lies in the city or the city in the province.
    this.provinceCode = provinceCode;
  }

  public String getCityCode() {
    return cityCode;
  }

  public void setCityCode(String cityCode) {
    this.cityCode = cityCode;
  }

  public String getCountyCode() {
    return countyCode;
  }

  public void setCountyCode(String countyCode) {
    this.countyCode = countyCode;
  }

  public String getModifyBy() {
    return modifyBy;
  }

  public void setModifyBy(String modifyBy) {
    this.modifyBy = modifyBy;
  }

  public String getCustomerPhone() {
    return customerPhone;
  }

  public void setCustomerPhone(String customerPhone) {
    this.customerPhone = customerPhone;
  }

  public String getOuterBatchId() {
    return outerBatchId;
  }

  public void setOuterBatchId(String outerBatchId) {
    this.outerBatchId = outerBatchId;
  }

  public Integer getTradeAuth() {
    return tradeAuth;
  }

  public void setTradeAuth(Integer tradeAuth) {
    // tradeAuth is a boxed Integer, so it can hold -1, a real value or null, and null and -1 are
    // different states for any code that reads it.
    this.tradeAuth = tradeAuth;
  }

  public BigDecimal getTotalFeeLimit() {
    return totalFeeLimit;
  }

  public void setTotalFeeLimit(BigDecimal totalFeeLimit) {
    // BigDecimal keeps the limit exact, so 1000.10 stays 1000.10 with no floating rounding; the
    // scale is whatever the caller supplied, so 1000.1 and 1000.10 differ under equals but compare
    // equal with compareTo.
    this.totalFeeLimit = totalFeeLimit;
  }

  public String getAlly() {
    return ally;
  }

  public void setAlly(String ally) {
    this.ally = ally;
  }

  public Integer getCenterId() {
    return centerId;
  }

  public void setCenterId(Integer centerId) {
    this.centerId = centerId;
  }

  public Integer getShowSubMch() {
    return showSubMch;
  }

  public void setShowSubMch(Integer showSubMch) {
    this.showSubMch = showSubMch;
  }

  public Integer getIsStore() {
    return isStore;
  }

  public void setIsStore(Integer isStore) {
    // isStore is boxed, so an unset value is null, and setting it does not touch groupNo or any
    // other field.
    this.isStore = isStore;
  }

  public Integer getApplyState() {
    return applyState;
  }

  public void setApplyState(Integer applyState) {
    this.applyState = applyState;
  }

  public String getSuperior() {
    return superior;
  }

  public void setSuperior(String superior) {
    this.superior = superior;
  }

  public String getLinenceNo() {
    return linenceNo;
  }

  public void setLinenceNo(String linenceNo) {
    // Under Java bean naming the property name comes from this setter, so the bound property is
    // linenceNo, spelled exactly so.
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
}
