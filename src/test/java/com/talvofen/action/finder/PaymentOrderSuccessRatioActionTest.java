/*
 * Saves hourly DealerTradeBook rows for two banks and checks one bank through three success-ratio
 * routes: a day page, a chart over a range of days and a chart over the hours of one day. Each
 * expected number is derived from book()'s arguments. Counts add submitCount, successes add
 * totalCount, and chart money is fee divided by 100. A ratio is successes over submits as a
 * percentage, rounded to two decimals.
 */
package com.talvofen.action.finder;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.talvofen.LoginSupport;
import com.talvofen.core.Boot;
import com.talvofen.domain.dealer.DealerTradeBook;

import java.sql.Timestamp;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 交易成功率监控 /paymentOrderSuccessRatio/*：读交易系统按小时记的 dealer_trade_book */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PaymentOrderSuccessRatioActionTest {

  @Autowired MockMvc mvc;
  Finder f = new Finder();

  /**
   * bookTime is the day at midnight and createdAt carries the hour, at twenty past. submit goes to
   * submitCount, success to totalCount and fee to totalFee.
   */
  void book(String bankNo, String tradeType, int day, String hour, int submit, int success, long fee) {
    DealerTradeBook b = new DealerTradeBook();
    b.setBookTime(Timestamp.valueOf(f.day(day) + " 00:00:00"));
    b.setCreatedAt(Timestamp.valueOf(f.day(day) + " " + hour + ":20:00"));
    b.setMchNo(f.no(9));
    b.setMchId(f.no);
    b.setMchName("商户" + bankNo);
    b.setTradeType(tradeType);
    b.setTradeName(tradeType + "名");
    b.setBankno(bankNo);
    b.setSubmitCount(submit);
    b.setTotalCount(success);
    b.setTotalFee(fee);
    b.save();
  }

  @Test
  void ratiosPerDayAndPerHourOfABank() throws Exception {
    String bank = f.no(1);
    book(bank, "wx", 0, "10", 10, 8, 8000);
    book(bank, "wx", 0, "11", 5, 5, 5000);
    book(bank, "wx", 2, "09", 4, 1, 100);
    // A second bank on the same day and hour; the bank filter must keep it out of every figure
    // below.
    book(f.no(2), "ali", 0, "10", 4, 2, 300);
    MockHttpSession admin = LoginSupport.admin(mvc);
    // For the bank on day 0: allNum 15 = 10 + 5 submits, sucNum 13 = 8 + 5, and totalFee 13000 =
    // 8000 + 5000. The day 2 row is not counted.
    mvc.perform(LoginSupport.postJson(admin, "/paymentOrderSuccessRatio/search/page", "{\"statisticTime\":\"" + f.day(0) + "\",\"bankNo\":\"" + bank + "\"}"))
        .andExpect(jsonPath("$.data.totalRows").value(1)).andExpect(jsonPath("$.data.innerData[0].allNum").value(15))
        .andExpect(jsonPath("$.data.innerData[0].sucNum").value(13)).andExpect(jsonPath("$.data.innerData[0].totalFee").value(13000));
    // With an empty body, the page still answers with a statisticTime.
    mvc.perform(LoginSupport.postJson(admin, "/paymentOrderSuccessRatio/search/page", "{}")).andExpect(jsonPath("$.data.statisticTime").exists());
    // 三天：有数据的日子是笔数、金额（元）与成功率，中间一天补 0
    mvc.perform(LoginSupport.postJson(admin, "/paymentOrderSuccessRatio/getSuccessRatioMap",
        "{\"tradeTimeStart\":\"" + f.day(0) + "\",\"tradeTimeEnd\":\"" + f.day(2) + "\",\"bankNo\":\"" + bank + "\"}"))
        .andExpect(jsonPath("$.data.data.tradeSum[0].transId").value("wx"))
        .andExpect(jsonPath("$.data.data.tradeSum[0].data", Matchers.contains(15, 0, 4)))
        .andExpect(jsonPath("$.data.data.tradeMoney[0].data", Matchers.contains("130", "0", "1")))
        .andExpect(jsonPath("$.data.data.successRatio[0].data", Matchers.contains(86.67, 0.0, 25.0)));
    // Day 0 splits into 24 hourly slots. Slot 10 is 8 of 10 = 80.0, and slot 11 counts the 5
    // submits booked at eleven.
    mvc.perform(LoginSupport.postJson(admin, "/paymentOrderSuccessRatio/getSuccessRatioMapByHour", "{\"tradeTime\":\"" + f.day(0) + "\",\"bankNo\":\"" + bank + "\"}"))
        .andExpect(jsonPath("$.data.data.successRatio[0].data.length()").value(24))
        .andExpect(jsonPath("$.data.data.successRatio[0].data[10]").value(80.0))
        .andExpect(jsonPath("$.data.data.tradeSum[0].data[11]").value(5));
  }
}
