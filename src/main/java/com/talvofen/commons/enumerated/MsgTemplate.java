/*
 * Maps the numeric template index sent with a mail request to the two system_global_config key
 * names, for body and subject, that belong to it. Lookups scan the constants for a matching index.
 * Indexes 1 to 4 resolve, and any other number gives null from both lookups.
 */
package com.talvofen.commons.enumerated;

/**
 * 邮件模板。每个模板对应 system_global_config 中的两行（domain 0）：正文模板（FreeMarker）和主题模板，
 * 键名见 templateName / msgTitle。
 */
public enum MsgTemplate {

  /** 渠道商（服务商）开户邮件 */
  CHANNEL_CREATE_EMAIL_TEMPLATE(1, "CHANNEL_CREATE_EMAIL_TEMPLATE", "CHANNEL_CREATE_EMAIL_TITLE"),
  /** 商户开户邮件 */
  MCH_CREATE_EMAIL_TEMPLATE(2, "MCH_CREATE_EMAIL_TEMPLATE", "MCH_CREATE_EMAIL_TITLE"),
  /** 渠道商开通产品服务邮件 */
  CHANNEL_PRO_SERVICE_TEMPLATE(3, "CHANNEL_PRO_SERVICE_TEMPLATE", "CHANNEL_PRO_SERVICE_TITLE"),
  /** 银行机构开户邮件 */
  BANKORG_CREATE_EMAIL_TEMPLATE(4, "BANKORG_CREATE_EMAIL_TEMPLATE", "BANKORG_CREATE_EMAIL_TITLE");

  /**
   * Indexes must stay unique, since byIndex returns the first constant whose index matches.
   */
  private final int index;
  private final String templateName;
  private final String msgTitle;

  MsgTemplate(int index, String templateName, String msgTitle) {
    this.index = index;
    this.templateName = templateName;
    this.msgTitle = msgTitle;
  }

  /**
   * 模板序号（邮件请求参数 msgTemplateIndex）
   */
  public int getIndex() {
    return index;
  }

  /**
   * 正文模板在 system_global_config 中的键名；序号不存在时返回 null
   */
  public static String getTemplateNameByIndex(int index) {
    MsgTemplate t = byIndex(index);
    return t == null ? null : t.templateName;
  }

  /**
   * 主题模板在 system_global_config 中的键名；序号不存在时返回 null
   */
  public static String getMsgTitleByIndex(int index) {
    MsgTemplate t = byIndex(index);
    return t == null ? null : t.msgTitle;
  }

  /**
   * Linear scan over values(), which builds a new array per call; with four constants the cost is
   * small.
   */
  private static MsgTemplate byIndex(int index) {
    for (MsgTemplate t : values()) {
      if (t.index == index) {
        return t;
      }
    }
    return null;
  }
}
