/*
 * Builds shared data for the provider tests. bank_org rows and payment channels are saved directly
 * through Ebean, while the provider record, accounts, rate and examination go through the admin
 * endpoints over MockMvc. Tests call these in order: key, bank, center, form and provider, then
 * accounts, rate and examine, because each step needs the ids the earlier ones return. key() feeds
 * bank numbers and names, so each run writes fresh rows.
 */
package com.talvofen.action.org.provider;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.TransType;
import com.talvofen.domain.systems.PlatDomain;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;


/** 服务商测试的公共数据：银行机构、支付通道、服务商资料、结算账户、费率、审核 */
class ProviderFixture {

  /** 唯一键：j6d + 纳秒 */
  static String key() {
    // nanoTime differs between calls within a run, so each call names new rows.
    return "j6d" + System.nanoTime();
  }

  /** 新的银行机构（bank_org），返回机构号 */
  static String bank(String key) {
    BankOrg bank = new BankOrg();
    // orgNo takes the key's last 9 characters; key j6d123456789012345 gives J6D789012345, and
    // bank(key + "t") gives J6D89012345t, so two banks from one key differ.
    bank.setOrgNo("J6D" + key.substring(key.length() - 9));
    bank.setName(key + "银行");
    // agentNo is "9" plus the last 2 characters: 945 and 95t in that example.
    bank.setAgentNo("9" + key.substring(key.length() - 2));
    bank.setStatus(1);
    bank.setIsRemove(0);
    bank.save();
    return bank.getOrgNo();
  }

  /** 新的支付通道及其交易类型；other 不为空时是映射到他行通道的行内通道（tradeType 2） */
  static int center(String bankNo, String transId, String rate, DefrCenter other) {
    DefrCenter center;
    do { // trans_type.center_id 须与通道 id 相同：跳过已被别的交易类型占用的 id
      center = newCenter(bankNo, transId, rate, other);
    } while (Ebean.find(TransType.class, center.getId()) != null);
    TransType type = new TransType();
    type.setCenterId(center.getId());
    type.setBankNo(bankNo);
    type.setTransId(transId);
    // The trans type name matches the channel name, bank number plus transId.
    type.setTransType(bankNo + transId);
    type.setTradeChan("WXPAY");
    type.save();
    // The channel id that rates and routes later pass as centerId and ptCenterId.
    return center.getId();
  }

  private static DefrCenter newCenter(String bankNo, String transId, String rate, DefrCenter other) {
    DefrCenter center = new DefrCenter();
    center.setName(bankNo + transId);
    center.setBankNo(bankNo);
    // tradeType is 1 for an own-bank channel and 2 for a mapped one, which also stores the
    // target's id and bank.
    center.setTradeType(other == null ? 1 : 2);
    // The rate string is parsed exactly by BigDecimal, for example "0.0038".
    center.setSettleRate(new BigDecimal(rate));
    center.setIsDeleted(0);
    if (other != null) {
      center.setOtherCenterId(other.getId());
      center.setOtherCenterBank(other.getBankNo());
    }
    center.save();
    return center;
  }

  /** 服务商资料（P 全部必填项） */
  static Map<String, Object> form(String name, String bankCode, int settleStyle, String phone) {
    // LinkedHashMap keeps the order in which keys are put.
    Map<String, Object> form = new LinkedHashMap<String, Object>();
    // Flat key/value pairs read two at a time below, so the array length must stay even.
    String[] p = {"shortName", name + "简", "orgEmail", name + "@test.local", "orgWebsite", "http://x.test", "province", "44",
        "provinceName", "广东", "city", "4403", "cityName", "深圳", "county", "440304", "countyName", "福田", "address", "深南大道1号",
        "certificateType", "1", "linenceNo", "L" + name, "categoryType", "101", "customerPhone", "075500000", "operator", "张三",
        "operatorIdno", "440301199001010011", "contactsType", "1", "linkman", "李四", "phone", phone, "email", name + "@test.local",
        "linenceImg", "l.jpg", "orgAccountImg", "o.jpg", "indentityImg", "i.jpg", "indentityBackImg", "b.jpg", "bankCardImg", "c.jpg"};
    form.put("name", name);
    form.put("bankCode", bankCode);
    for (int i = 0; i < p.length; i += 2) {
      form.put(p[i], p[i + 1]);
    }
    // These two are put as Integers, not strings.
    form.put("shareRule", 1);
    form.put("settleStyle", settleStyle);
    return form;
  }

  /** 运营平台新增服务商，返回 chan_info */
  static ChanInfo provider(MockMvc mvc, MockHttpSession admin, Map<String, Object> form) throws Exception {
    mvc.perform(LoginSupport.postJson(admin, "/servicepro/addserviceprovider", form)).andExpect(jsonPath("$.code").value(200));
    // Looks the record up by name and bankCode, so findUnique needs the name to be unique within
    // the bank.
    return Ebean.find(ChanInfo.class).where().eq("name", form.get("name")).eq("bankCode", form.get("bankCode")).findUnique();
  }

  /** 结算账户：每个 transId 前缀一个 */
  static void accounts(MockMvc mvc, MockHttpSession admin, ChanInfo chan, String... transIds) throws Exception {
    StringBuilder json = new StringBuilder("[");
    for (String transId : transIds) {
      // A comma is added only once the buffer holds more than "[", so it falls between items; the
      // card number "62" plus nanoTime differs per account; with no transIds the body is "[]".
      json.append(json.length() > 1 ? "," : "").append("{\"orgId\":").append(chan.getOrgId()).append(",\"type\":\"1\",\"name\":\"")
          .append(chan.getName()).append("\",\"bankCode\":\"102\",\"bankName\":\"工商银行\",\"bankCardno\":\"62").append(System.nanoTime())
          .append("\",\"subbranchName\":\"福田支行\",\"subbranchCode\":\"102584\",\"cardType\":1,\"transId\":\"").append(transId).append("\"}");
    }
    mvc.perform(LoginSupport.postJson(admin, "/servicepro/addbankactlist", json.append("]").toString()))
        .andExpect(jsonPath("$.code").value(200));
  }

  /** 新增一条渠道费率（state 1） */
  static void rate(MockMvc mvc, MockHttpSession admin, ChanInfo chan, String transId, int centerId) throws Exception {
    // transType repeats transId; the rate is added with state 1 and chanRate 0.006.
    mvc.perform(LoginSupport.postJson(admin, "/servicepro/addChanRateInfo", "{\"orgId\":" + chan.getOrgId() + ",\"chanNo\":\""
        + chan.getChanCode() + "\",\"transId\":\"" + transId + "\",\"transType\":\"" + transId + "\",\"bankNo\":\"" + chan.getBankCode()
        + "\",\"centerId\":" + centerId + ",\"chanShareRule\":1,\"categoryType\":1,\"settleCycle\":1,\"combindId\":0,\"chanRate\":0.006,\"state\":1}"))
        .andExpect(jsonPath("$.code").value(200));
  }

  /** 审核通过（首次审核发通知邮件、短信需要服务商平台的域名） */
  static void examine(MockMvc mvc, MockHttpSession admin, ChanInfo chan) throws Exception {
    // The provider_cloud domain is created only when none exists, so all examinations across tests
    // share one row.
    if (Ebean.find(PlatDomain.class).where().eq("appId", "provider_cloud").findCount() == 0) {
      PlatDomain domain = new PlatDomain();
      domain.setName("服务商平台");
      domain.setHosts("j6dpro.test");
      domain.setAppId("provider_cloud");
      domain.setIsEnabled(true);
      domain.save();
    }
    mvc.perform(LoginSupport.postJson(admin, "/servicepro/examine", "{\"id\":" + chan.getId() + ",\"examState\":1,\"examIllu\":\"资料齐全\"}"))
        .andExpect(jsonPath("$.code").value(200));
  }
}
