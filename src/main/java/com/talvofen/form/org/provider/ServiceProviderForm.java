package com.talvofen.form.org.provider;

import com.talvofen.core.mvc.PageForm;

import java.math.BigDecimal;

/**
 * 服务商查询与资料表单（复制到 ChanInfo 与 EntityInfo）
 */
public class ServiceProviderForm extends PageForm {

  /** 服务商 id（ChanInfo.id） */
  private Integer id;

  /** 机构 id（EntityInfo.id） */
  private Integer orgId;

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

  /** 审核状态 */
  private Integer examState;

  /** 启用状态 */
  private Integer activeState;

  /** 审核说明 */
  private String examIllu;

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

  /** 机构邮箱 */
  private String orgEmail;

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

  /** 经营地址 */
  private String comAddress;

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

  public Integer getExamState() {
    return examState;
  }

  public void setExamState(Integer examState) {
    this.examState = examState;
  }

  public Integer getActiveState() {
    return activeState;
  }

  public void setActiveState(Integer activeState) {
    this.activeState = activeState;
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

  public Integer getUsePolling() {
    return usePolling;
  }

  public void setUsePolling(Integer usePolling) {
    this.usePolling = usePolling;
  }

  public BigDecimal getTotalFeeLimit() {
    return totalFeeLimit;
  }

  public void setTotalFeeLimit(BigDecimal totalFeeLimit) {
    this.totalFeeLimit = totalFeeLimit;
  }

  public String getCurrentUsername() {
    return currentUsername;
  }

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

  public String getCustomerPhone() {
    return customerPhone;
  }

  public void setCustomerPhone(String customerPhone) {
    this.customerPhone = customerPhone;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getComAddress() {
    return comAddress;
  }

  public void setComAddress(String comAddress) {
    this.comAddress = comAddress;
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
