/*
 * The central merchant record. It covers identity and names, category and area, activation and
 * review state with their times and notes, owning channel, service provider and bank, signing key
 * and third-party ids, group or store role, address in name and code forms, Alipay and outside
 * references, and settlement and trade controls. References to other rows are number strings or
 * integer ids, not mapped relations. It extends Model, so an instance saves and updates itself
 * through Ebean. totalFeeLimit is the only field with an initializer.
 */
package com.talvofen.domain.dealer;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 商户
 */
@Entity
public class DealerInfo extends Model {

  /**
   * Leave this null on a new merchant; Ebean assigns the key at insert. orgId is a separate
   * entity_info id, not this key.
   */
  @Id
  private Integer id;

  /** 商户编号 */
  private String merchantNo;

  /** 商户名称 */
  private String name;

  /** 商户简称 */
  private String shortName;

  /** 行业类别编号（dealer_category.category_no） */
  private String categoryType;

  /** 地区编码 */
  private String areaCode;

  /** 激活状态：0 未激活，1 已激活 */
  private Integer activeState;

  /** 激活说明 */
  private String activeIllu;

  /**
   * Time of activation. Read it with activeState and activeIllu.
   */
  private Date activeTime;

  /** 所属渠道（服务商/代理商）编号 */
  private String chanNo;

  /** 所属服务商编号 */
  private String chanProNo;

  /** 第三方商户号 */
  private String thridMchno;

  /** 第三方 appid */
  private String thridAppid;

  /** 商户签名密钥（MD5） */
  private String signkey;

  /**
   * Expiry time of the merchant, stored as given. Nothing in this class compares it with the
   * current time.
   */
  private Date expireTime;

  /** 创建人用户名（system_user_info.user_name） */
  private String createdAt;

  /**
   * Creation time as a Date. The nearby createdAt field is a String, so do not mix the two up.
   */
  private Date createdTime;

  /** 删除标记：1 已删除 */
  private Integer isRemove;

  /** 同步标记 */
  private Integer issync;

  /** 集团商户编号（门店所属的一级商户） */
  private String groupNo;

  /** 币种 */
  private String currency;

  /** 机构 id（entity_info.id） */
  private Integer orgId;

  /** 机构号（同商户编号） */
  private String orgNo;

  /** 所属渠道的层级编号 */
  private String agentno;

  /** 所属渠道组（agentno） */
  private String agentGroup;

  /**
   * Stored and returned unchanged; this class sets no format for priAgentid.
   */
  private String priAgentid;

  /** 审核状态（Enums.ChanExamState）：0 待审核，1 审核通过 */
  private Integer examState;

  /**
   * Review time, recorded alongside examIllu and operationEmp.
   */
  private Date examTime;

  /** 审核说明 */
  private String examIllu;

  /** 审核人 */
  private String operationEmp;

  /** 业务员（创建人） */
  private String creator;

  /** 所属银行机构号 */
  private String bankNo;

  /** 商户角色（Enums.MchRole）：0 普通，1 一级（大商户），2 门店 */
  private Integer mchRole;

  /** 平台版本 */
  private String platVersion;

  /**
   * Stored and returned unchanged. Its accessors keep a lowercase p after get and set, which
   * matters for property naming (see the getter).
   */
  private String pCldKey;

  /** 上级商户名称 */
  private String parentMchName;

  /** 商品名称 */
  private String goodsName;

  /** 是否已提交：1 是 */
  private Integer isSubmit;

  /**
   * Stored as given; this class sets no values for ascChannel.
   */
  private String ascChannel;

  /**
   * Region is kept three ways: the plain fields, the Name fields and the Code fields. This class
   * does not keep them consistent, so changing a region means setting every form that is used.
   */
  private String province;

  private String city;

  private String county;

  /**
   * Street address, separate from the region fields.
   */
  private String address;

  /**
   * Display name of the province, paired with province and provinceCode.
   */
  private String provinceName;

  private String cityName;

  private String countyName;

  /**
   * Code form of the province, paired with province and provinceName.
   */
  private String provinceCode;

  private String cityCode;

  private String countyCode;

  /** 来源商户编号（云平台商户复制到银行时记录原商户号） */
  private String applyMchid;

  /**
   * User who last modified the record. The caller sets it.
   */
  private String modifyBy;

  /**
   * Time of the last modification. The caller sets it together with modifyBy.
   */
  private Date modifyAt;

  /**
   * Free-text remark.
   */
  private String remark;

  /** 客服电话 */
  private String customerPhone;

  /** 商户等级 */
  private Integer mchLevel;

  /** 支付宝商户号（smid） */
  private String alipayMchNo;

  /** 支付宝间连商户等级 */
  private String alipayMchLive;

  /** 外部商户号 */
  private String outerMchNo;

  /** 外部批次号 */
  private String outerBatchId;

  /** 是否已发送开户邮件：1 是 */
  private Integer sendEmail;

  /** 结算方式：1 渠道（服务商）结算 */
  private Integer settleStyle;

  /** 交易权限（Enums.MchTradeAuth）：0 关，1 开 */
  private Integer tradeAuth;

  /** 交易限额（分） */
  private Long totalFeeLimit = 0L;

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

  /**
   * 0 means not activated and 1 means activated. Set activeTime and activeIllu in the same update.
   */
  public Integer getActiveState() {
    return activeState;
  }

  public void setActiveState(Integer activeState) {
    this.activeState = activeState;
  }

  public String getActiveIllu() {
    return activeIllu;
  }

  public void setActiveIllu(String activeIllu) {
    this.activeIllu = activeIllu;
  }

  public Date getActiveTime() {
    return activeTime;
  }

  public void setActiveTime(Date activeTime) {
    this.activeTime = activeTime;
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

  public String getThridMchno() {
    return thridMchno;
  }

  public void setThridMchno(String thridMchno) {
    this.thridMchno = thridMchno;
  }

  public String getThridAppid() {
    return thridAppid;
  }

  public void setThridAppid(String thridAppid) {
    this.thridAppid = thridAppid;
  }

  /**
   * The signing key is returned exactly as stored. Any output that must not show it has to leave
   * this value out.
   */
  public String getSignkey() {
    return signkey;
  }

  public void setSignkey(String signkey) {
    this.signkey = signkey;
  }

  public Date getExpireTime() {
    return expireTime;
  }

  public void setExpireTime(Date expireTime) {
    this.expireTime = expireTime;
  }

  /**
   * Despite its name, this returns the creator's user name as a String, not a timestamp; the
   * timestamp is in createdTime.
   */
  public String getCreatedAt() {
    return createdAt;
  }

  public void setCreatedAt(String createdAt) {
    this.createdAt = createdAt;
  }

  public Date getCreatedTime() {
    return createdTime;
  }

  public void setCreatedTime(Date createdTime) {
    this.createdTime = createdTime;
  }

  /**
   * Rows flagged 1 are marked removed but stay in the table. Lookups for live merchants must
   * filter on this flag.
   */
  public Integer getIsRemove() {
    return isRemove;
  }

  public void setIsRemove(Integer isRemove) {
    this.isRemove = isRemove;
  }

  public Integer getIssync() {
    return issync;
  }

  public void setIssync(Integer issync) {
    this.issync = issync;
  }

  /**
   * For a store (mchRole 2), groupNo holds the number of its first-level merchant. For example,
   * store S under group G has groupNo G.
   */
  public String getGroupNo() {
    return groupNo;
  }

  public void setGroupNo(String groupNo) {
    this.groupNo = groupNo;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public Integer getOrgId() {
    return orgId;
  }

  public void setOrgId(Integer orgId) {
    this.orgId = orgId;
  }

  /**
   * orgNo holds the same value as merchantNo. Changing one without the other leaves the record
   * inconsistent.
   */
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

  public String getPriAgentid() {
    return priAgentid;
  }

  public void setPriAgentid(String priAgentid) {
    this.priAgentid = priAgentid;
  }

  /**
   * 0 means pending and 1 means approved. Set examTime, examIllu and operationEmp in the same
   * update.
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

  /**
   * Role 0 is an ordinary merchant, 1 a first-level merchant, and 2 a store that refers to a
   * first-level merchant through groupNo.
   */
  public Integer getMchRole() {
    return mchRole;
  }

  public void setMchRole(Integer mchRole) {
    this.mchRole = mchRole;
  }

  public String getPlatVersion() {
    return platVersion;
  }

  public void setPlatVersion(String platVersion) {
    this.platVersion = platVersion;
  }

  /**
   * The lowercase p after get is intentional. Bean introspection turns getpCldKey into the
   * property pCldKey, while getPCldKey would give PCldKey and break the mapping.
   */
  public String getpCldKey() {
    return pCldKey;
  }

  public void setpCldKey(String pCldKey) {
    this.pCldKey = pCldKey;
  }

  public String getParentMchName() {
    return parentMchName;
  }

  public void setParentMchName(String parentMchName) {
    this.parentMchName = parentMchName;
  }

  public String getGoodsName() {
    return goodsName;
  }

  public void setGoodsName(String goodsName) {
    this.goodsName = goodsName;
  }

  public Integer getIsSubmit() {
    return isSubmit;
  }

  public void setIsSubmit(Integer isSubmit) {
    this.isSubmit = isSubmit;
  }

  public String getAscChannel() {
    return ascChannel;
  }

  public void setAscChannel(String ascChannel) {
    this.ascChannel = ascChannel;
  }

  public String getProvince() {
    return province;
  }

  public void setProvince(String province) {
    this.province = province;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public String getCounty() {
    return county;
  }

  public void setCounty(String county) {
    this.county = county;
  }

  public String getAddress() {
    return address;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public String getProvinceName() {
    return provinceName;
  }

  public void setProvinceName(String provinceName) {
    this.provinceName = provinceName;
  }

  public String getCityName() {
    return cityName;
  }

  public void setCityName(String cityName) {
    this.cityName = cityName;
  }

  public String getCountyName() {
    return countyName;
  }

  public void setCountyName(String countyName) {
    this.countyName = countyName;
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

  /**
   * Unlike DealerCodeSubMch.applyMchid, which is a JSON map, this holds a single source merchant
   * number.
   */
  public String getApplyMchid() {
    return applyMchid;
  }

  public void setApplyMchid(String applyMchid) {
    this.applyMchid = applyMchid;
  }

  public String getModifyBy() {
    return modifyBy;
  }

  public void setModifyBy(String modifyBy) {
    this.modifyBy = modifyBy;
  }

  public Date getModifyAt() {
    return modifyAt;
  }

  public void setModifyAt(Date modifyAt) {
    this.modifyAt = modifyAt;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public String getCustomerPhone() {
    return customerPhone;
  }

  public void setCustomerPhone(String customerPhone) {
    this.customerPhone = customerPhone;
  }

  public Integer getMchLevel() {
    return mchLevel;
  }

  public void setMchLevel(Integer mchLevel) {
    this.mchLevel = mchLevel;
  }

  /**
   * Holds the same kind of id as AlipaySecurityRisk.smid, so risk notices can be matched to this
   * merchant by it.
   */
  public String getAlipayMchNo() {
    return alipayMchNo;
  }

  public void setAlipayMchNo(String alipayMchNo) {
    this.alipayMchNo = alipayMchNo;
  }

  public String getAlipayMchLive() {
    return alipayMchLive;
  }

  public void setAlipayMchLive(String alipayMchLive) {
    this.alipayMchLive = alipayMchLive;
  }

  public String getOuterMchNo() {
    return outerMchNo;
  }

  public void setOuterMchNo(String outerMchNo) {
    this.outerMchNo = outerMchNo;
  }

  public String getOuterBatchId() {
    return outerBatchId;
  }

  public void setOuterBatchId(String outerBatchId) {
    this.outerBatchId = outerBatchId;
  }

  /**
   * 1 means the opening email has been sent. Check this flag before sending again to avoid a
   * duplicate email.
   */
  public Integer getSendEmail() {
    return sendEmail;
  }

  public void setSendEmail(Integer sendEmail) {
    this.sendEmail = sendEmail;
  }

  /**
   * Only 1 is documented, meaning settlement through the channel or service provider.
   */
  public Integer getSettleStyle() {
    return settleStyle;
  }

  public void setSettleStyle(Integer settleStyle) {
    this.settleStyle = settleStyle;
  }

  /**
   * 0 means trading is off and 1 means it is on.
   */
  public Integer getTradeAuth() {
    return tradeAuth;
  }

  public void setTradeAuth(Integer tradeAuth) {
    this.tradeAuth = tradeAuth;
  }

  /**
   * The limit is in fen; for example, 5000.00 yuan is stored as 500000. A new instance starts at 0
   * rather than null.
   */
  public Long getTotalFeeLimit() {
    return totalFeeLimit;
  }

  /**
   * A null argument is accepted and replaces the 0 default, so readers must unbox with care.
   */
  public void setTotalFeeLimit(Long totalFeeLimit) {
    this.totalFeeLimit = totalFeeLimit;
  }
}
