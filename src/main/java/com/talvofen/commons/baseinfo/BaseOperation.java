package com.talvofen.commons.baseinfo;

import com.avaje.ebean.Ebean;
import com.talvofen.commons.conters.CounterTool;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.systems.SystemGlobalConfig;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * 公共操作：登录用户等。
 */
public class BaseOperation {

  /** 登录时放入会话的属性 */
  private static final String[] LOGIN_ATTRS =
      {"username", "organNo", "realname", "phone", "appId", "roleType", "isSysAdmin", "agentno", "bankNo"};

  /** 当前登录用户（会话属性），未登录时为 null */
  public static Map<String, String> getLoginUser(HttpServletRequest request) {
    HttpSession session = request.getSession(false);
    if (session == null) {
      return null;
    }
    Map<String, String> user = new HashMap<String, String>();
    for (String attr : LOGIN_ATTRS) {
      Object value = session.getAttribute(attr);
      if (value != null) {
        user.put(attr, String.valueOf(value));
      }
    }
    return user;
  }

  /** 系统参数配置，没有时为 null */
  public static SystemGlobalConfig findSysGlobalcfg(String keyCode, int domainId) {
    return Ebean.find(SystemGlobalConfig.class).where().eq("keyCode", keyCode).eq("domainId", domainId)
        .setMaxRows(1).findUnique();
  }

  /** 新的机构/商户号：计数器 mchseq.no 递增后加上基数（配置 mchseq.no，默认 26101000），左补零至 6 位 */
  public static String incrMerchantNo() {
    int incNo = ConfigManager.getInt("mchseq.no", 26101000) + CounterTool.create("mchseq.no", 0).incr(1);
    return StringUtils.leftPad(incNo + "", 6, '0');
  }
}
