/*
 * Checks the merchant bill-file downloads under /mch/onlinebill. bill writes CSV files straight
 * into the directory that ReconUtil.getMchBillDir gives for each day. The test then compares the
 * endpoint's output byte for byte with those files for three cases: a single-day download in a
 * session, a download by merchant number without login, and a zip covering a range of days. A day
 * with no file, a missing billDate and a reversed range each give their own error code.
 */
package com.talvofen.action.finder.mch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.talvofen.LoginSupport;
import com.talvofen.action.finder.Finder;
import com.talvofen.commons.DateTools;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.core.Boot;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/** 商户对账单下载 /mch/onlinebill/*：/cashreq/bill/save 写在 ReconUtil.getMchBillDir 下的 &lt;商户号&gt;_&lt;yyyyMMdd&gt;.csv */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class MchOnLineBillActionTest {

  @Autowired MockMvc mvc;
  Finder f = new Finder();

  /** 照 MchBillGeneHandler 的格式写一个商户一天的对账单：表头、每单一行（,` 分隔的 22 项）、汇总表头与汇总 */
  File bill(String mchNo, int day, String fee) throws Exception {
    // The file name is the merchant number, an underscore, and the day from f.day with its hyphens
    // removed.
    File file = new File(ReconUtil.getMchBillDir(DateTools.toDate(f.day(day))), mchNo + "_" + f.day(day).replace("-", "") + ".csv");
    // Each field is prefixed with a backtick and the fields are separated by commas. fee is the
    // only amount that varies between calls.
    String row = "`" + f.day(day) + " 10:00:00,`" + mchNo + ",`" + mchNo + ",`,`J10B" + mchNo + ",`TX,`OUT,`,`trade.weixin.jspay,`SUCCESS,`,`CNY,`"
        + fee + ",`0,`,`,`0,`0,`,`,`,`";
    // The content starts with a UTF-8 byte order mark and uses CRLF line endings. The summary line
    // counts one trade with fee as the total.
    FileUtils.writeStringToFile(file, "\uFEFF交易时间,商户号,子商户号,设备号,平台单号,第三方单号,商户单号,用户标识,交易类型,交易状态,付款银行,货币种类,"
        + "总金额,红包金额,平台退款单号,商户退款单号,退款金额,企业红包退款金额,退款类型,退款状态,商品名称,商户数据包\r\n" + row
        + "\r\n总交易单数,总交易额,总退款金额,总红包退款金额\r\n`1,`" + fee + ",`0.00,`0\r\n", StandardCharsets.UTF_8);
    return file;
  }

  @Test
  void merchantDownloadsItsBillsOfADayAndZipsARange() throws Exception {
    String m1 = f.no(1), m2 = f.no(2);
    f.mch(m1, "商户一", 0, null, null, null);
    f.mch(m2, "商户二", 0, null, null, null);
    // m1 gets bills for days 0 and 1 and m2 one for day 0; neither merchant has a bill for day 2.
    File day0 = bill(m1, 0, "10.00"), day1 = bill(m1, 1, "5.00"), other = bill(m2, 0, "7.00");
    MockHttpSession mch = f.login(mvc, "mch_cloud", m1, 5);
    // The request body is plain text holding only the date, not JSON.
    mvc.perform(post("/mch/onlinebill/download").session(mch).contentType(MediaType.TEXT_PLAIN).content(f.day(0)))
        .andExpect(content().bytes(Files.readAllBytes(day0.toPath())))
        .andExpect(header().string("Content-Disposition", "attachment; filename=" + day0.getName()));
    // With no file for day 2, the response code is 5555.
    mvc.perform(post("/mch/onlinebill/download").session(mch).contentType(MediaType.TEXT_PLAIN).content(f.day(2)))
        .andExpect(jsonPath("$.code").value(5555));
    // 跨域接口不要登录，按商户号取
    mvc.perform(post("/mch/onlinebill/downloadcross").contentType(MediaType.APPLICATION_JSON)
        .content("{\"mchNo\":\"" + m2 + "\",\"billDate\":\"" + f.day(0) + "\"}")).andExpect(content().bytes(Files.readAllBytes(other.toPath())));
    mvc.perform(post("/mch/onlinebill/downloadcross").contentType(MediaType.APPLICATION_JSON).content("{\"mchNo\":\"" + m2 + "\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.BILL_FILE_DOWNLOAD_BILLDATE_ERROR.code));
    // The range from day 0 to day 2 yields only m1's two files. m2's day-0 bill and the absent day
    // 2 are not in the zip.
    File zip = LoginSupport.file(mvc.perform(LoginSupport.postJson(mch, "/mch/onlinebill/downloadzip",
        "{\"startDate\":\"" + f.day(0) + "\",\"endDate\":\"" + f.day(2) + "\"}")));
    List<String> names = new ArrayList<String>();
    try (ZipFile z = new ZipFile(zip)) {
      z.stream().forEach(e -> names.add(e.getName()));
    }
    // The zip's entry order is not relied on. Natural string order puts the day-0 name first,
    // because both names share m1's prefix and the dates are written year first.
    names.sort(null);
    assertEquals(java.util.Arrays.asList(day0.getName(), day1.getName()), names);
    // 起日在止日之后：没有账单（原先永不结束并逐日建目录）
    mvc.perform(LoginSupport.postJson(mch, "/mch/onlinebill/downloadzip", "{\"startDate\":\"" + f.day(2) + "\",\"endDate\":\"" + f.day(0) + "\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.PAY_THIRD_BILL_NOT_EXIST.code));
  }
}
