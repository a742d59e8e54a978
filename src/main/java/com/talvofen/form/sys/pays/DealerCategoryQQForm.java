/*
 * Maps one merchant category onto platform industry categories, with paging state from PageForm.
 * It has the same shape as the other category mapping form, but the platform side is a
 * comma-joined list.
 */
package com.talvofen.form.sys.pays;

import com.talvofen.core.mvc.PageForm;

/**
 * QQ 钱包商户类别表单
 */
public class DealerCategoryQQForm extends PageForm {

  private Integer id;

  /** QQ 类别编号 */
  private String typeNo;

  /** QQ 类别名称 */
  private String typeName;

  /** 上级 QQ 类别编号 */
  private String parent;

  /** 对应的平台行业类别编号，可逗号分隔多个 */
  private String categoryNo;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getTypeNo() {
    return typeNo;
  }

  public void setTypeNo(String typeNo) {
    this.typeNo = typeNo;
  }

  public String getTypeName() {
    return typeName;
  }

  public void setTypeName(String typeName) {
    this.typeName = typeName;
  }

  public String getParent() {
    return parent;
  }

  public void setParent(String parent) {
    this.parent = parent;
  }

  public String getCategoryNo() {
    return categoryNo;
  }

  /**
   * Joined values such as 101,102 are stored as one string; splitting and trimming are left to
   * callers.
   */
  public void setCategoryNo(String categoryNo) {
    this.categoryNo = categoryNo;
  }
}
