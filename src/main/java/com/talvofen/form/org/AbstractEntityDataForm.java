/*
 * Holds the organization data shared by the agent, service-provider and merchant forms: review and
 * active state, contact details, address codes with their names, the legal person, and references
 * to documents and images. It is abstract and extends PageForm, so a subclass such as
 * AgentDetailForm inherits these fields along with paging. Each accessor only stores or returns
 * its value. Nothing here is validated, required, or derived from another field.
 */
package com.talvofen.form.org;

import com.talvofen.core.mvc.PageForm;

/**
 * 代理商、服务商与商户表单共有的机构资料（EntityInfo 的联系信息、地址与证照）
 */
public abstract class AbstractEntityDataForm extends PageForm {

  /** 机构 id（EntityInfo.id） */
  private Integer orgId;

  /** 审核状态 */
  private Integer examState;

  /** 启用状态 */
  private Integer activeState;

  /** 审核说明 */
  private String examIllu;

  /** 机构邮箱 */
  private String orgEmail;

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

  /**
   * orgId identifies the organization record. It is separate from any id a subclass declares, such
   * as AgentDetailForm.id, and neither is filled from the other.
   */
  public Integer getOrgId() {
    return orgId;
  }

  public void setOrgId(Integer orgId) {
    this.orgId = orgId;
  }

  /**
   * The review and active states are nullable Integers. An unset state is null, not 0, so code
   * that builds a filter from them should check for null first.
   */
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

  /**
   * The review note is free text, and the form sets no length limit or format on it.
   */
  public String getExamIllu() {
    return examIllu;
  }

  public void setExamIllu(String examIllu) {
    this.examIllu = examIllu;
  }

  /**
   * orgEmail and email are two separate addresses, one for the organization and one for the
   * contact. Setting one leaves the other unchanged.
   */
  public String getOrgEmail() {
    return orgEmail;
  }

  public void setOrgEmail(String orgEmail) {
    this.orgEmail = orgEmail;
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

  /**
   * Each address level is held as a pair, a code and a name, for province, city and county. The
   * pairs are set independently, so a code and its name can disagree unless the caller fills both
   * together.
   */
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

  /**
   * The legal person's name and id number are plain Strings, stored without any format check.
   */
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

  /**
   * The business license expiry is kept as a String, not a Date. Its format is whatever the caller
   * sent, and the form does not parse or compare it.
   */
  public String getBusExpir() {
    return busExpir;
  }

  public void setBusExpir(String busExpir) {
    this.busExpir = busExpir;
  }

  /**
   * This and the other image and document fields below are Strings that are stored and returned
   * unchanged. The form neither checks their content nor requires any of them.
   */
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

  /**
   * The authorization document and the shareholder supplement reference follow the same pattern as
   * the image fields: nullable Strings that are never checked here.
   */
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
