/*
 * Tests the /traderuleconf endpoints, which are posted raw JSON with no login session. Saving
 * twice for one parent number updates a single rule. Rule state 0 keeps the given trade id and
 * type, and state 1 stores both as empty strings.
 */
package com.talvofen.action.org.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.core.Boot;
import com.talvofen.domain.payment.TradeRuleConf;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/** 交易路由规则 /traderuleconf/*（无需登录）：一个上级一条规则，自动时清空指定交易类型 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class TradeRuleConfActionTest {

  @Autowired MockMvc mvc;

  /**
   * Posts JSON with no session attached, unlike the postJson helper used by the other endpoint
   * tests.
   */
  ResultActions call(String route, String json) throws Exception {
    return mvc.perform(post(route).contentType(MediaType.APPLICATION_JSON).content(json));
  }

  @Test
  void oneRulePerParentManualKeepsTradeTypeAutoClearsIt() throws Exception {
    // manual is left unclosed so each call appends its own ruleState and the closing brace.
    String parent = "j6c" + System.nanoTime(), manual = "{\"parentNo\":\"" + parent + "\",\"tradeType\":\"微信公众号\",\"tradeId\":\"trade.weixin.jspay\"";
    // Without ruleState the save fails validation, and the message is keyed under data.ruleState.
    call("/traderuleconf/save", manual + "}").andExpect(jsonPath("$.data.ruleState").value("不能为空"));
    call("/traderuleconf/save", manual + ",\"ruleState\":0}").andExpect(jsonPath("$.data.tradeId").value("trade.weixin.jspay"));
    call("/traderuleconf/findunique", "{\"parentNo\":\"" + parent + "\"}").andExpect(jsonPath("$.data.tradeType").value("微信公众号"));
    // A second save for the same parent changes the existing rule; findUnique below expects a
    // single row.
    call("/traderuleconf/save", manual + ",\"ruleState\":1}").andExpect(jsonPath("$.data.ruleState").value(1));
    TradeRuleConf conf = Ebean.find(TradeRuleConf.class).where().eq("parentNo", parent).findUnique();
    // Rule state 1 clears the trade id and type to empty strings, not null.
    assertEquals("", conf.getTradeId());
    assertEquals("", conf.getTradeType());
    call("/traderuleconf/findunique", "{\"id\":" + conf.getId() + "}").andExpect(jsonPath("$.data.parentNo").value(parent));
  }
}
