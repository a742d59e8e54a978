/*
 * Gives query tests per-run identifiers and a far-future day so their rows never meet other data,
 * plus helpers to insert a dealer, log a user in and read a response body.
 */
package com.talvofen.action.finder;

import com.avaje.ebean.Ebean;
import com.talvofen.action.sys.SysUsers;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/** 查询测试的数据：本次运行唯一的数字编号（机构号、商户号按 int 解析）和一个唯一的日子 */
public class Finder {

  /** 本次运行的编号基数：9 位数字，其后 +1、+2… 作为机构号、商户号 */
  public final int no = 700000000 + (int) (System.nanoTime() / 1000 % 200000000);

  /** 本次运行的日子（2090 年后的某天，不与别的数据同日） */
  public final LocalDate day = LocalDate.of(2090, 1, 1).plusDays(no % 20000);

  public String no(int plus) {
    // Offsets from the base. Because the base stays below 900000000, small offsets still fit an
    // int; for example, base 712345678 gives no(2) = "712345680".
    return String.valueOf(no + plus);
  }

  public String day(int plus) {
    return day.plusDays(plus).toString();
  }

  /** 某日 0 点：程序（Boot.TIME_ZONE）与表单 @JsonFormat(timezone = "GMT+8") 都按中国时间解析 yyyy-MM-dd */
  public Date gmt8(int plus) throws Exception {
    // Parsed with the JVM default time zone, at midnight of day(plus).
    return new SimpleDateFormat("yyyy-MM-dd").parse(day(plus));
  }

  /** 商户（mch_role：0 普通，1 大商户，2 门店） */
  public void mch(String merchantNo, String name, int mchRole, String bankNo, String chanNo, String agentno) {
    // The dealer is inserted as not removed, active and examined (is_remove 0, active_state 1,
    // exam_state 1).
    Ebean.createSqlUpdate("insert into dealer_info(merchant_no,name,mch_role,bank_no,chan_no,agentno,is_remove,active_state,exam_state)"
        + " values(:no,:name,:role,:bank,:chan,:agentno,0,1,1)").setParameter("no", merchantNo).setParameter("name", name)
        .setParameter("role", mchRole).setParameter("bank", bankNo).setParameter("chan", chanNo).setParameter("agentno", agentno).execute();
  }

  /** 登录用户 j10b&lt;orgNo&gt;&lt;roleType&gt; */
  public MockHttpSession login(MockMvc mvc, String appId, String orgNo, int roleType) throws Exception {
    // The user name puts an r between the org number and the role type; for example, org 700000001
    // with role 2 gives j10b700000001r2.
    return SysUsers.login(mvc, "j10b" + orgNo + "r" + roleType, appId, orgNo, roleType);
  }

  public static String body(ResultActions result) throws Exception {
    // The body is always decoded as UTF-8, whatever charset the response declares.
    return result.andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
  }
}
