/*
 * The platform's industry category tree. Each row has its own number, a name, its parent's number
 * and the matching Alipay category number. The first digit of the parent number marks a physical
 * (1) or virtual (2) category.
 */
package com.talvofen.domain.dealer;

import com.avaje.ebean.Model;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 商户行业类别
 */
@Entity
public class DealerCategory extends Model {

  @Id
  private Integer id;

  /** 类别编号 */
  private String categoryNo;

  /** 类别名称 */
  private String name;

  /** 上级类别编号（首位 1 实体、2 虚拟） */
  private String parent;

  /** 对应的支付宝行业类别编号 */
  private String alipayTypeno;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getCategoryNo() {
    return categoryNo;
  }

  public void setCategoryNo(String categoryNo) {
    this.categoryNo = categoryNo;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * parent is a category number string, not an object reference. To walk up the tree, look up the
   * row whose categoryNo equals this value.
   */
  public String getParent() {
    return parent;
  }

  public void setParent(String parent) {
    this.parent = parent;
  }

  public String getAlipayTypeno() {
    return alipayTypeno;
  }

  public void setAlipayTypeno(String alipayTypeno) {
    this.alipayTypeno = alipayTypeno;
  }
}
