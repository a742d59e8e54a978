/*
 * Binds one application release record (platform, version string, name, remark and download path)
 * and also carries PageForm paging state.
 */
package com.talvofen.form.sys.platforms;

import com.talvofen.core.mvc.PageForm;

/**
 * 应用版本表单
 */
public class VersionManageForm extends PageForm {

  /**
   * Record id. It is boxed and stays null until it is bound.
   */
  private Integer id;

  /** 平台 */
  private String platform;

  /** 版本号 */
  private String version;

  /** 版本名称 */
  private String versionName;

  /** 版本说明 */
  private String versionRemark;

  /** 下载路径 */
  private String path;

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

  /**
   * Held as text, so nothing here compares versions numerically.
   */
  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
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

  /**
   * The download path is stored as given; it is not resolved or checked.
   */
  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }
}
