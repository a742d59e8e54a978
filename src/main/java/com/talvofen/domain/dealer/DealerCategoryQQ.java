/*
 * Maps QQ Wallet industry categories to platform categories. Each QQ type has a parent QQ type and
 * may map to several platform category numbers.
 */
package com.talvofen.domain.dealer;

import com.avaje.ebean.Model;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * QQ 钱包行业类别（与平台行业类别的映射）
 */
@Entity
public class DealerCategoryQQ extends Model {

  @Id
  private Integer id;

  /** QQ 类别编号 */
  private String typeNo;

  /** QQ 类别名称 */
  private String typeName;

  /** 上级 QQ 类别编号 */
  private String parent;

  /** 对应的平台行业类别编号（可多个，逗号分隔） */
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

  /**
   * categoryNo can list several numbers separated by commas. Finding the QQ type for one platform
   * number therefore needs a split or a contains match, not an equality test.
   */
  public String getCategoryNo() {
    return categoryNo;
  }

  public void setCategoryNo(String categoryNo) {
    this.categoryNo = categoryNo;
  }
}
