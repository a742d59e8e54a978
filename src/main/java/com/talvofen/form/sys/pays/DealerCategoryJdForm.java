/*
 * Maps one external merchant category, by its number, name and parent, onto a platform industry
 * category number. It also carries list filters on top of PageForm's paging state.
 */
package com.talvofen.form.sys.pays;

import com.talvofen.core.mvc.PageForm;

/**
 * 京东商户类别表单
 */
public class DealerCategoryJdForm extends PageForm {

  private Integer id;

  /** 京东类别编号 */
  private String typeNo;

  /** 京东类别名称 */
  private String typeName;

  /** 上级京东类别编号 */
  private String parent;

  /** 对应的平台行业类别编号 */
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

  /**
   * Holds the parent's type number, not its row id; a top-level entry may leave it null.
   */
  public void setParent(String parent) {
    this.parent = parent;
  }

  public String getCategoryNo() {
    return categoryNo;
  }

  public void setCategoryNo(String categoryNo) {
    this.categoryNo = categoryNo;
  }
}
