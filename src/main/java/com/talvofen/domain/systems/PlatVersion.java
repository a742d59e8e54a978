/*
 * Stores one released app version as an Ebean entity: the platform, the version code and name,
 * release notes, the download path and the release time. Both the version code and the release
 * time are Strings. Because of this, any ordering by them is ordering by text, and the class has
 * no logic of its own.
 */
package com.talvofen.domain.systems;

import com.avaje.ebean.Model;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * App 版本发布
 */
@Entity
public class PlatVersion extends Model {

  /**
   * A surrogate key; it does not show the release order.
   */
  @Id
  private Integer id;

  /** 平台 */
  private String platform;

  /** 版本号（version_code） */
  private String version;

  /** 版本名称 */
  private String versionName;

  /** 版本说明 */
  private String versionRemark;

  /** 下载路径（拼在 CLOUD_PLAT_VERSION_URL 后） */
  private String path;

  /** 发布时间，"yyyy-MM-dd HH:mm:ss" 字符串 */
  private String createTime;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getPlatform() {
    return platform;
  }

  public void setPlatform(String platform) {
    this.platform = platform;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    // As text, "10" sorts before "9", so ordering by this field only follows numeric order if
    // every value has the same number of digits.
    this.version = version;
  }

  public String getVersionName() {
    return versionName;
  }

  public void setVersionName(String versionName) {
    this.versionName = versionName;
  }

  public String getVersionRemark() {
    return versionRemark;
  }

  public void setVersionRemark(String versionRemark) {
    this.versionRemark = versionRemark;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getCreateTime() {
    return createTime;
  }

  /**
   * Because the "yyyy-MM-dd HH:mm:ss" format is fixed-width and zero-padded, sorting these strings
   * as text gives the same order as sorting by time.
   */
  public void setCreateTime(String createTime) {
    this.createTime = createTime;
  }
}
