/*
 * Static fixtures shared by the agent tests. They are usually called in order: key makes a unique
 * key, bank creates the entity_info and bank_org rows under it, bankUser opens a bank admin
 * session, and addAgent creates a first-level agent through the HTTP API. act saves a settlement
 * account for an org id with the given trans ids.
 */
package com.talvofen.action.org.agent;

import com.talvofen.LoginSupport;
import com.talvofen.action.sys.SysUsers;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.BankOrg;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 代理商测试的共用数据：一个新的银行机构（entity_info + bank_org）、其登录用户、代理商与结算账户 */
class Agents {

  /** 新银行机构，机构号即 key（agentNo 3 位） */
  static String bank(String key) {
    // The EntityInfo is saved first because its generated id becomes the BankOrg's orgId.
    EntityInfo org = new EntityInfo();
    org.setOrgNo(key);
    org.setOrgName(key + "银行");
    org.setOrgType("1");
    org.setAppCode("bank_cloud");
    org.setIsRemove(0);
    org.save();
    BankOrg bank = new BankOrg();
    bank.setOrgId(org.getId());
    bank.setOrgNo(key);
    bank.setName(key + "银行");
    bank.setPreEnName("jsa");
    // The key must have at least 3 characters, or substring throws; for example, "J6A123456789"
    // gives agentNo "789".
    bank.setAgentNo(key.substring(key.length() - 3));
    bank.setStatus(1);
    bank.setIsRemove(0);
    bank.save();
    return key;
  }

  /** 银行管理员（bank_cloud，角色 1，机构号 orgNo）的会话 */
  static MockHttpSession bankUser(MockMvc mvc, String orgNo) throws Exception {
    return SysUsers.login(mvc, orgNo, "bank_cloud", orgNo, 1);
  }

  /** 银行人员新增一级代理商（chan_cloud），返回代理商编号 */
  static String addAgent(MockMvc mvc, MockHttpSession bank, String name, String phone) throws Exception {
    // The emails are derived from the phone, so each agent gets distinct addresses; the new
    // agent's code is read from data.chanCode.
    return SysUsers.read(mvc.perform(LoginSupport.postJson(bank, "/bankagentinfo/addagentdetail", "{\"name\":\"" + name
        + "\",\"shortName\":\"" + name + "\",\"orgEmail\":\"a" + phone + "@test.local\",\"email\":\"a" + phone + "@test.local\",\"phone\":\""
        + phone + "\",\"shareRule\":0,\"appCode\":\"chan_cloud\"}")), "$.data.chanCode");
  }

  /** 机构的结算账户（临时表） */
  static BankActTemp act(Integer orgId, String transIds) {
    BankActTemp act = new BankActTemp();
    act.setOrgId(orgId);
    act.setType("2");
    act.setName("结算户");
    act.setBankName("建设银行");
    // nanoTime makes the card number differ between calls.
    act.setBankCardno("6217" + System.nanoTime());
    act.setSubbranchName("福田支行");
    act.setTransId(transIds);
    act.setStatus(1);
    act.setSettleType("1");
    act.save();
    return act;
  }

  /** 测试键：前缀 + 9 位数字 */
  static String key(String prefix) {
    // The remainder has at most 9 digits and is not zero-padded, so a small remainder gives a
    // shorter key; for example, "J6A" + 123456789 gives "J6A123456789".
    return prefix + (System.nanoTime() % 1000000000L);
  }
}
