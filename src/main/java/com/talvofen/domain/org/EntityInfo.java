package com.talvofen.domain.org;

import com.avaje.ebean.Model;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Version;

/**
 * 组织机构（受理机构、代理商、服务商、商户共用）
 */
@Entity
public class EntityInfo extends Model {

  /**
   * Acquirers, merchants, agents and service providers share this one table. Filter on orgType
   * whenever a query means only one kind.
   */
  @Id
  private Integer id;

  /** 机构号 */
  private String orgNo;

  /** 机构名称 */
  private String orgName;

  /** 机构类型：1 受理机构，2 商户，3 代理商，5 服务商 */
  private String orgType;

  /** 应用编码 */
  private String appCode;

  /** 行业类别编号 */
  private String categoryType;

  /** 地区码 */
  private String addrCode;

  /** 是否删除：1 是 */
  private Integer isRemove;

  /** 联系人 */
  private String linkman;

  /** 联系电话 */
  private String phone;

  /** 邮箱 */
  private String email;

  /** 网站 */
  private String orgWebsite;

  /** 地址 */
  private String address;

  /** 公司地址 */
  private String comAddress;

  /** 省编码 */
  private String province;

  /** 省名称 */
  private String provinceName;

  /** 市编码 */
  private String city;

  /** 市名称 */
  private String cityName;

  /** 区县编码 */
  private String county;

  /** 区县名称 */
  private String countyName;

  /** 备注 */
  private String remark;

  /** 法人代表 */
  private String operator;

  /** 法人证件号 */
  private String operatorIdno;

  /** 营业执照有效期 */
  private String busExpir;

  /** 营业执照照片 */
  private String linenceImg;

  /** 法人身份证正面照片 */
  private String indentityImg;

  /** 法人身份证反面照片 */
  private String indentityBackImg;

  /** 开户银行卡正面照片 */
  private String bankCardImg;

  /** 开户许可证照片 */
  private String orgAccountImg;

  /** 主体人身份证照片 */
  private String pepoleIndentityImg;

  /** 协议照片 */
  private String protocolPhoto;

  /** 其他资料 */
  private String otherDoc;

  /** 委托书 */
  private String requisition;

  /** 税务登记证 */
  private String taxregCert;

  /** 商户承诺书 */
  private String mchPromise;

  /** 法人手持证件照片 */
  private String doorAccord;

  /** 企业授权书 */
  private String authorizeCert;

  /** 股东商户补充协议 */
  private String stockMerSplemt;

  /** 乐观锁版本 */
  @Version
  private Long updateVersion;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getOrgNo() {
    return orgNo;
  }

  public void setOrgNo(String orgNo) {
    this.orgNo = orgNo;
  }

  public String getOrgName() {
    return orgName;
  }

  public void setOrgName(String orgName) {
    this.orgName = orgName;
  }

  public String getOrgType() {
    return orgType;
  }

  /**
   * Stored as a string, so compare it with "2", not the number 2. Codes outside 1, 2, 3 and 5 have
   * no listed meaning.
   */
  public void setOrgType(String orgType) {
    this.orgType = orgType;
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

  public String getAddrCode() {
    return addrCode;
  }

  public void setAddrCode(String addrCode) {
    this.addrCode = addrCode;
  }

  public Integer getIsRemove() {
    return isRemove;
  }

  /**
   * Soft delete: 1 keeps the row but marks it removed, so list queries must exclude isRemove = 1.
   * Null is not 1, so a null row counts as present.
   */
  public void setIsRemove(Integer isRemove) {
    this.isRemove = isRemove;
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

  public String getProvince() {
    return province;
  }

  /**
   * Each code is stored next to its display name, and nothing here keeps the two in step. Set the
   * name whenever the code changes, and do the same for city and county.
   */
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

  /**
   * Kept as free text rather than a date, so checking expiry needs parsing first.
   */
  public void setBusExpir(String busExpir) {
    this.busExpir = busExpir;
  }

  public String getLinenceImg() {
    return linenceImg;
  }

  /**
   * Column names are derived from these field spellings, so correcting a spelling here also
   * renames its column. This applies to each image and document field below.
   */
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

  public Long getUpdateVersion() {
    return updateVersion;
  }

  /**
   * Each update checks and increments this version. An edit built on a stale read therefore fails
   * instead of silently replacing someone else's change.
   */
  public void setUpdateVersion(Long updateVersion) {
    this.updateVersion = updateVersion;
  }
}
