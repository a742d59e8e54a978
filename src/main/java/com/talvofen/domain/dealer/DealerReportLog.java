package com.talvofen.domain.dealer;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 商户进件（报备）记录
 */
@Entity
public class DealerReportLog extends Model {

  @Id
  private Integer id;

  /** 商户编号 */
  private String mchNo;

  /** 服务商号 / PID */
  private String chanProviderNo;

  /** 进件通道（如 weixin、alipay，取自 transId） */
  private String reportChannel;

  /** 第三方返回的商户识别码（子商户号） */
  private String mchIdenCode;

  private Date createdTime;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getMchNo() {
    return mchNo;
  }

  public void setMchNo(String mchNo) {
    this.mchNo = mchNo;
  }

  public String getChanProviderNo() {
    return chanProviderNo;
  }

  public void setChanProviderNo(String chanProviderNo) {
    this.chanProviderNo = chanProviderNo;
  }

  public String getReportChannel() {
    return reportChannel;
  }

  public void setReportChannel(String reportChannel) {
    this.reportChannel = reportChannel;
  }

  public String getMchIdenCode() {
    return mchIdenCode;
  }

  public void setMchIdenCode(String mchIdenCode) {
    this.mchIdenCode = mchIdenCode;
  }

  public Date getCreatedTime() {
    return createdTime;
  }

  public void setCreatedTime(Date createdTime) {
    this.createdTime = createdTime;
  }
}
