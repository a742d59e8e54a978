/*
 * Creates the database rows that organisation tests share, and opens sessions for them. entity()
 * saves the EntityInfo whose generated id becomes the orgId of each bank, agent and account row,
 * so it must run before those rows are built. Agents always get a pending BankActTemp, and once
 * examined they also get a formal BankAct with the same card and trade ids. user() stores the MD5
 * of one fixed password and login() sends that same password, so a user must be saved before
 * login() is called for it.
 */
package com.talvofen.action.org.common;

import com.talvofen.LoginSupport;
import com.talvofen.commons.MD5;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.domain.systems.SystemUserRoleRef;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 机构测试数据：银行、代理商（含结算账户）、登录用户，键带本次运行的唯一前缀 */
public class OrgFixture {

  /**
   * Comma-separated trade ids, written unchanged into the transId of both account kinds.
   */
  public static final String TRANS_IDS = "trade.weixin.jspay,trade.weixin.wappay,trade.alipay.native";

  public static String key() {
    // The prefix is followed by nanoTime in base 36: a nanoTime of 1000 gives "rs", so the key is
    // "j6brs".
    return "j6b" + Long.toString(System.nanoTime(), 36);
  }

  /**
   * orgName copies orgNo, and save() runs before returning so callers can read the generated id.
   */
  static EntityInfo entity(String orgNo, String orgType, String appCode) {
    EntityInfo entity = new EntityInfo();
    entity.setOrgNo(orgNo);
    entity.setOrgName(orgNo);
    entity.setOrgType(orgType);
    entity.setAppCode(appCode);
    entity.setCategoryType("");
    entity.setIsRemove(0);
    entity.save();
    return entity;
  }

  /** 已启用的银行，机构号与代理商前缀 agentNo 均为 orgNo */
  public static void bank(String orgNo) {
    BankOrg bank = new BankOrg();
    // The entity is saved inside this call, so its id is already set when it becomes the bank's
    // orgId.
    bank.setOrgId(entity(orgNo, "1", "bank_cloud").getId());
    bank.setOrgNo(orgNo);
    bank.setName(orgNo);
    bank.setAgentNo(orgNo);
    bank.setStatus(1);
    bank.setIsRemove(0);
    bank.save();
  }

  /** 代理商（chanType 0），带一个覆盖 TRANS_IDS 的待审账户；已审核的另有正式账户 */
  public static ChanInfo agent(String chanCode, String bankNo, String agentno, String parent, int examState) {
    EntityInfo entity = entity(chanCode, "3", "chan_cloud");
    ChanInfo chan = new ChanInfo();
    chan.setChanCode(chanCode);
    chan.setName(chanCode);
    chan.setChanType("0");
    chan.setOrgId(entity.getId());
    chan.setBankCode(bankNo);
    chan.setAgentno(agentno);
    // The agentno length is divided by three in integer division, minus one: an eight-character
    // agentno gives 8/3 - 1 = 1, and a three-character one gives 0.
    chan.setTreelevel(agentno.length() / 3 - 1);
    chan.setParentChanCode(parent);
    chan.setExamState(examState);
    // Active state copies exam state, so exam state 0 also gives active state 0.
    chan.setActiveState(examState);
    chan.setShareRule(1);
    chan.setIsRemove(0);
    chan.save();
    // The pending account is written for every exam state, and its card number is "6222" followed
    // by the chan code.
    BankActTemp temp = new BankActTemp();
    temp.setOrgId(entity.getId());
    temp.setName(chanCode);
    temp.setBankCardno("6222" + chanCode);
    temp.setTransId(TRANS_IDS);
    temp.save();
    // Only exam state 1 adds the formal account, with the same name, card and trade ids as the
    // pending one.
    if (examState == 1) {
      BankAct act = new BankAct();
      act.setOrgId(entity.getId());
      act.setName(chanCode);
      act.setBankCardno("6222" + chanCode);
      act.setTransId(TRANS_IDS);
      act.save();
    }
    return chan;
  }

  /** 登录用户 userName（含 @），密码 j6bpwd，菜单角色 roleId */
  public static void user(String userName, String orgNo, int roleType, String appId, int roleId) {
    SystemUserInfo user = new SystemUserInfo();
    user.setUserName(userName);
    user.setUserPwd(MD5.sign("j6bpwd"));
    user.setRealName(userName);
    user.setAppId(appId);
    user.setOrgNo(orgNo);
    user.setRoleType(roleType);
    user.setIsEnabled(1);
    user.setIsRemove(0);
    user.save();
    SystemUserRoleRef ref = new SystemUserRoleRef();
    // The user has to be saved first so that its generated id can be linked to the role.
    ref.setSubUserId(user.getId());
    ref.setRoleId(roleId);
    ref.setAppId(appId);
    ref.save();
  }

  public static MockHttpSession login(MockMvc mvc, String userName, String appId) throws Exception {
    // Sends the same fixed password that user() hashed.
    return LoginSupport.login(mvc, userName, "j6bpwd", appId);
  }
}
