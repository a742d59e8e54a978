/*
 * Holds one link between a service provider number and a bank institution, with the bank's name
 * alongside, as a plain holder whose accessors store and return values without checks or
 * conversion; all four fields start as null.
 */
package com.talvofen.form.org.provider;

/**
 * 服务商报件银行关联表单
 */
public class ProApplybankLinkForm {

  /** 关联 id */
  private Integer id;

  /** 服务商编号 */
  private String proNo;

  /** 银行机构号 */
  private String bankNo;

  /** 银行名称 */
  private String bankName;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getProNo() {
    return proNo;
  }

  public void setProNo(String proNo) {
    this.proNo = proNo;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public String getBankName() {
    return bankName;
  }

  public void setBankName(String bankName) {
    this.bankName = bankName;
  }
}
