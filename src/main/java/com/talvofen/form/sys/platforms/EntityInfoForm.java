/*
 * Carries the filters for an organization query: organization number, organization name and
 * application code, all as plain strings, on top of the paging state inherited from PageForm.
 */
package com.talvofen.form.sys.platforms;

import com.talvofen.core.mvc.PageForm;

/**
 * 机构查询表单
 */
public class EntityInfoForm extends PageForm {

  /** 机构号 */
  private String orgNo;

  /** 机构名称 */
  private String orgName;

  /** 应用编码（EntityInfo.appCode） */
  private String appId;

  public String getOrgNo() {
    return orgNo;
  }

  public void setOrgNo(String orgNo) {
    this.orgNo = orgNo;
  }

  public String getOrgName() {
    return orgName;
  }

  public void setOrgName(String orgName) {
    this.orgName = orgName;
  }

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }
}
