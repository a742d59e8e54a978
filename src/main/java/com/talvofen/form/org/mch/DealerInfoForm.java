package com.talvofen.form.org.mch;

import com.talvofen.core.mvc.PageForm;

import java.math.BigDecimal;

/**
 * 商户查询与资料表单（复制到 DealerInfo 与 EntityInfo）
 */
public class DealerInfoForm extends PageForm {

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

  /** 启用状态 */
  private Integer activeState;

  /** 所属渠道编号 */
  private String chanNo;

  /** 所属服务商编号 */
  private String chanProNo;

  /** 所属大商户机构号（门店） */
  private String groupNo;

  /** 创建人用户名，由登录信息填入 */
  private String createdAt;

  /** 机构 id（EntityInfo.id） */
  private Integer orgId;

  /** 机构号 */
  private String orgNo;

  /** 代理商层级编号（前缀匹配） */
  private String agentno;

  /** 所属代理商组 */
  private String agentGroup;

  /** 审核状态 */
  private Integer examState;

  /** 审核说明 */
  private String examIllu;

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

  /** 经营地址 */
  private String comAddress;

  /** 机构邮箱 */
  private String orgEmail;

  /** 营业执照号 */
  private String linenceNo;

  /** 证件类型 */
  private String certificateType;

  /** 联系人类型 */
  private String contactsType;

  /** 联系人 */
  private String linkman;

  /** 联系电话 */
  private String phone;

  /** 联系邮箱 */
  private String email;

  /** 机构网址 */
  private String orgWebsite;

  /** 省份编码 */
  private String province;

  /** 省份名称 */
  private String provinceName;

  /** 城市编码 */
  private String city;

  /** 城市名称 */
  private String cityName;

  /** 区县编码 */
  private String county;

  /** 区县名称 */
  private String countyName;

  /** 备注 */
  private String remark;

  /** 法人/经营者 */
  private String operator;

  /** 法人证件号 */
  private String operatorIdno;

  /** 营业执照有效期 */
  private String busExpir;

  /** 营业执照照片 */
  private String linenceImg;

  /** 身份证正面照片 */
  private String indentityImg;

  /** 身份证反面照片 */
  private String indentityBackImg;

  /** 银行卡照片 */
  private String bankCardImg;

  /** 开户许可证照片 */
  private String orgAccountImg;

  /** 手持身份证照片 */
  private String pepoleIndentityImg;

  /** 协议照片 */
  private String protocolPhoto;

  /** 其他资料 */
  private String otherDoc;

  /** 申请表 */
  private String requisition;

  /** 税务登记证 */
  private String taxregCert;

  /** 商户承诺书 */
  private String mchPromise;

  /** 门头照 */
  private String doorAccord;

  /** 授权书 */
  private String authorizeCert;

  /** 股东补充资料 */
  private String stockMerSplemt;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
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
    this.areaCode = areaCode;
  }

  public Integer getActiveState() {
    return activeState;
  }

  public void setActiveState(Integer activeState) {
    this.activeState = activeState;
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
    this.createdAt = createdAt;
  }

  public Integer getOrgId() {
    return orgId;
  }

  public void setOrgId(Integer orgId) {
    this.orgId = orgId;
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
    this.agentno = agentno;
  }

  public String getAgentGroup() {
    return agentGroup;
  }

  public void setAgentGroup(String agentGroup) {
    this.agentGroup = agentGroup;
  }

  public Integer getExamState() {
    return examState;
  }

  public void setExamState(Integer examState) {
    this.examState = examState;
  }

  public String getExamIllu() {
    return examIllu;
  }

  public void setExamIllu(String examIllu) {
    this.examIllu = examIllu;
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
    this.tradeAuth = tradeAuth;
  }

  public BigDecimal getTotalFeeLimit() {
    return totalFeeLimit;
  }

  public void setTotalFeeLimit(BigDecimal totalFeeLimit) {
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

  public String getComAddress() {
    return comAddress;
  }

  public void setComAddress(String comAddress) {
    this.comAddress = comAddress;
  }

  public String getOrgEmail() {
    return orgEmail;
  }

  public void setOrgEmail(String orgEmail) {
    this.orgEmail = orgEmail;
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

  public String getLinkman() {
    return linkman;
  }

  public void setLinkman(String linkman) {
    this.linkman = linkman;
  }

  public String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getOrgWebsite() {
    return orgWebsite;
  }

  public void setOrgWebsite(String orgWebsite) {
    this.orgWebsite = orgWebsite;
  }

  public String getProvince() {
    return province;
  }

  public void setProvince(String province) {
    this.province = province;
  }

  public String getProvinceName() {
    return provinceName;
  }

  public void setProvinceName(String provinceName) {
    this.provinceName = provinceName;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public String getCityName() {
    return cityName;
  }

  public void setCityName(String cityName) {
    this.cityName = cityName;
  }

  public String getCounty() {
    return county;
  }

  public void setCounty(String county) {
    this.county = county;
  }

  public String getCountyName() {
    return countyName;
  }

  public void setCountyName(String countyName) {
    this.countyName = countyName;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public String getOperator() {
    return operator;
  }

  public void setOperator(String operator) {
    this.operator = operator;
  }

  public String getOperatorIdno() {
    return operatorIdno;
  }

  public void setOperatorIdno(String operatorIdno) {
    this.operatorIdno = operatorIdno;
  }

  public String getBusExpir() {
    return busExpir;
  }

  public void setBusExpir(String busExpir) {
    this.busExpir = busExpir;
  }

  public String getLinenceImg() {
    return linenceImg;
  }

  public void setLinenceImg(String linenceImg) {
    this.linenceImg = linenceImg;
  }

  public String getIndentityImg() {
    return indentityImg;
  }

  public void setIndentityImg(String indentityImg) {
    this.indentityImg = indentityImg;
  }

  public String getIndentityBackImg() {
    return indentityBackImg;
  }

  public void setIndentityBackImg(String indentityBackImg) {
    this.indentityBackImg = indentityBackImg;
  }

  public String getBankCardImg() {
    return bankCardImg;
  }

  public void setBankCardImg(String bankCardImg) {
    this.bankCardImg = bankCardImg;
  }

  public String getOrgAccountImg() {
    return orgAccountImg;
  }

  public void setOrgAccountImg(String orgAccountImg) {
    this.orgAccountImg = orgAccountImg;
  }

  public String getPepoleIndentityImg() {
    return pepoleIndentityImg;
  }

  public void setPepoleIndentityImg(String pepoleIndentityImg) {
    this.pepoleIndentityImg = pepoleIndentityImg;
  }

  public String getProtocolPhoto() {
    return protocolPhoto;
  }

  public void setProtocolPhoto(String protocolPhoto) {
    this.protocolPhoto = protocolPhoto;
  }

  public String getOtherDoc() {
    return otherDoc;
  }

  public void setOtherDoc(String otherDoc) {
    this.otherDoc = otherDoc;
  }

  public String getRequisition() {
    return requisition;
  }

  public void setRequisition(String requisition) {
    this.requisition = requisition;
  }

  public String getTaxregCert() {
    return taxregCert;
  }

  public void setTaxregCert(String taxregCert) {
    this.taxregCert = taxregCert;
  }

  public String getMchPromise() {
    return mchPromise;
  }

  public void setMchPromise(String mchPromise) {
    this.mchPromise = mchPromise;
  }

  public String getDoorAccord() {
    return doorAccord;
  }

  public void setDoorAccord(String doorAccord) {
    this.doorAccord = doorAccord;
  }

  public String getAuthorizeCert() {
    return authorizeCert;
  }

  public void setAuthorizeCert(String authorizeCert) {
    this.authorizeCert = authorizeCert;
  }

  public String getStockMerSplemt() {
    return stockMerSplemt;
  }

  public void setStockMerSplemt(String stockMerSplemt) {
    this.stockMerSplemt = stockMerSplemt;
  }
}
