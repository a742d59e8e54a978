/*
 * Stores one province, city or district code row as an Ebean entity. The codes are Strings, so
 * leading zeros are kept.
 */
package com.talvofen.domain.systems;

import com.avaje.ebean.Model;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * 省市区地区码
 */
@Entity
public class SystemProvCity extends Model {

  @Id
  private Integer id;

  /** 地区码（省 xx0000，市 xxxx00） */
  private String areaCode;

  /** 行政区划码 */
  private String adCode;

  /** 名称 */
  private String name;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getAreaCode() {
    return areaCode;
  }

  public void setAreaCode(String areaCode) {
    // With the patterns noted on this field, "120100" would be a city whose province row has code
    // "120000".
    this.areaCode = areaCode;
  }

  public String getAdCode() {
    return adCode;
  }

  public void setAdCode(String adCode) {
    this.adCode = adCode;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
