/*
 * Fields for searching sub-merchants and fields for recording a review result share one bean, with
 * paging from PageForm. A search request can therefore also carry review fields, and the reverse,
 * because nothing here separates them. All fields are plain values with no checks.
 */
package com.talvofen.form.org.mch;

import com.talvofen.core.mvc.PageForm;

/**
 * 子商户查询与审核表单
 */
public class DealerCodeSubMchForm extends PageForm {

  /** 子商户 id */
  private Integer id;

  /** 商户名称 */
  private String name;

  /** 商户号 */
  private String merchantNo;

  /** 外部批次号 */
  private String outerBatchId;

  /** 银行机构号 */
  private String bankNo;

  /** 渠道编号 */
  private String chanNo;

  /** 审核状态 */
  private Integer examState;

  /** 审核说明 */
  private String examIllu;

  /** 操作人，由登录信息填入 */
  private String operationEmp;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getMerchantNo() {
    return merchantNo;
  }

  public void setMerchantNo(String merchantNo) {
    this.merchantNo = merchantNo;
  }

  public String getOuterBatchId() {
    return outerBatchId;
  }

  public void setOuterBatchId(String outerBatchId) {
    this.outerBatchId = outerBatchId;
  }

  public String getBankNo() {
    return bankNo;
  }

  public void setBankNo(String bankNo) {
    this.bankNo = bankNo;
  }

  public String getChanNo() {
    return chanNo;
  }

  public void setChanNo(String chanNo) {
    this.chanNo = chanNo;
  }

  public Integer getExamState() {
    return examState;
  }

  public void setExamState(Integer examState) {
    // examState is boxed, so an unset state is null and not 0; unboxing it to int without a null
    // check throws NullPointerException.
    this.examState = examState;
  }

  public String getExamIllu() {
    return examIllu;
  }

  public void setExamIllu(String examIllu) {
    // The review note is stored unchanged, with no length limit here.
    this.examIllu = examIllu;
  }

  public String getOperationEmp() {
    return operationEmp;
  }

  public void setOperationEmp(String operationEmp) {
    this.operationEmp = operationEmp;
  }
}
