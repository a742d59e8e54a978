/*
 * Exposes three HTTP endpoints for cash bills: saving a bill for a given day, downloading an
 * agent-pay bill file for an account and date, and exporting merchant trade data. Each handler
 * reads its request body, hands the work to an injected service, and turns the outcome into a
 * Result through the inherited success and failure helpers. The two download-style handlers follow
 * one pattern: when the service result's right side is defined, its Error is returned as a
 * failure; otherwise the whole result object is wrapped in success.
 */
package com.talvofen.action.cashreq;

import com.avaje.ebean.Ebean;
import com.talvofen.auth.anatation.Cross;
import com.talvofen.commons.DateTools;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.form.cashreq.cash.CashTransForm;
import com.talvofen.service.bill.download.UmspayAgentpayBillDownload;
import com.talvofen.service.cashreq.mchbill.MchBillService;
import com.talvofen.service.cashreq.settle.PaymentCashTransExcelService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import javax.servlet.http.HttpServletResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DownloadReckoningAction extends Control {

    Logger logger = LoggerFactory.getLogger(DownloadReckoningAction.class);

    @Autowired
    PaymentCashTransExcelService paymentcashservice;

    @Autowired
    UmspayAgentpayBillDownload umspayAgentpayBillDownload;

    @Autowired
    MchBillService mchBillService;

    @RequestMapping(RouteInterfaceCashreq.saveBill)
    @Cross
    public Result saveBill(@RequestBody Map<String, String> map) {
        try {

            // billTime is the only required key, and its absence is reported before any date
            // parsing or database work.
            if (!map.containsKey("billTime"))
                return failure("未包含billTime");
            String billTime = map.get("billTime");
            String merchantNo = map.get("merchantNo");
            // A non-blank merchantNo narrows the save to the dealer found by that merchant number.
            // A blank or absent one falls back to the general save, called with 0 as its second
            // argument.
            if (StringUtils.isNotBlank(merchantNo)) {
                DealerInfo paymch = Ebean.find(DealerInfo.class).where().eq("merchantNo", merchantNo).findUnique();
                mchBillService.saveMch(DateTools.toDate(billTime), paymch);
            } else {
                mchBillService.save(DateTools.toDate(billTime), 0);
            }
            return success();
        } catch (Exception e) {
            logger.error("账单保存失败", e);
        }
        return failure("账单保存失败");
    }

    @RequestMapping(RouteInterfaceCashreq.umsAgentpayDownload)
    @ResponseBody
    public Result umsAgentpayDownload(@RequestBody HashMap<String, String> mapForm, HttpServletResponse response) {
        String accountNo = mapForm.get("accountNo");
        String dateAsStr = mapForm.get("date");

        Date date = DateTools.toDate(dateAsStr);

        F.Either<File, Error> e = umspayAgentpayBillDownload.downloading(accountNo, date);


        if (e.right.isDefined()) {
            return failure(e.right.get());
        }
        // The download name has the form <yyyyMMdd>_<accountNo>.csv, built from the same parsed
        // date sent to the service. The header is set only on the success path.
        String fileName = FastDateFormat.getInstance("yyyyMMdd").format(date) + "_" + accountNo + ".csv";
        response.setHeader("Content-Disposition", "attachment; filename=" + fileName);
        return success(e);
    }

    /**
     * 商户交易数据导出
     */
    @RequestMapping(RouteInterfaceCashreq.payCashExport)
    @ResponseBody
    public Result payCashExport(@RequestBody CashTransForm form) throws UnsupportedEncodingException {
        F.Either<File, Error> res = paymentcashservice.payCashExport(form);
        if (res.right.isDefined())
            return failure(res.right.get());
        return success(res);
    }
}
