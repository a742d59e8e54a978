/*
 * Serves merchant bill file downloads through MchOnLineBillService in three ways, each returning
 * the File from the left of an F.Either or the Error from its right. The plain download takes the
 * merchant from the login user and the date from the raw body. The cross-origin variant takes
 * merchant and date from body parameters and checks them itself. The zip variant reads the
 * merchant from the HTTP session, confirms it in DealerInfo and asks for a start-to-end date
 * range.
 */
package com.talvofen.action.finder.mch;

import com.avaje.ebean.Ebean;
import com.talvofen.auth.anatation.Cross;
import com.talvofen.commons.DateTools;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.service.finder.mch.MchOnLineBillService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.io.File;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 *商户在线 action
 */
@RestController
public class MchOnLineBillAction extends Control {

    @Autowired
    private MchOnLineBillService service;

    /**
     * 身份认证下载
     * @param dateAsStr
     * @param req
     * @return
     */
    @RequestMapping("/mch/onlinebill/download")
    public Result mchBillDownload(@RequestBody String dateAsStr, HttpServletRequest req) {

        Map<String, String> loginUser = BaseOperation.getLoginUser(req);
        String mchNo = loginUser.get("organNo");
        // The whole request body is parsed as the date string, and the merchant comes from the
        // login user, not from the request.
        Date billDate = DateTools.toDate(dateAsStr);
        F.Either<File, Error> rest = service.downloadOnLine(mchNo , billDate);

        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }


    // 跨域调用的下载接口
    @Cross
    @RequestMapping("/mch/onlinebill/downloadcross")
    public Result downloadCross(@RequestBody Map<String , String> params, HttpServletResponse resp) {

        // Merchant and date come only from the body here, not from a login user. Each blank value
        // returns its own failure code before any parsing.
        String mchNo = params.get("mchNo");
        String dateAsStr = params.get("billDate");

        if(StringUtils.isBlank(mchNo))
            return failure(FailCoding.BILL_FILE_DOWNLOAD_MCH_ERROR);
        if(StringUtils.isBlank(dateAsStr))
            return failure(FailCoding.BILL_FILE_DOWNLOAD_BILLDATE_ERROR);
        String billType = "";
        if(StringUtils.isNotBlank(params.get("billType")))
            billType = params.get("billType");
        else
            billType = "2";//默认账单类型

        Date billDate;
        // Any exception from DateTools.toDate maps to the date-format failure code, so an
        // unparsable date never reaches the service.
        try {
            billDate = DateTools.toDate(dateAsStr);
        } catch (Exception e) {
            return failure(FailCoding.BILL_FILE_DOWNLOAD_BILLDATE_FORMAT_ERROR);
        }

        F.Either<File, Error> rest = service.downloadMchBillFile(mchNo,billDate,billType);
        if(rest.right.isDefined())
            return failure(rest.right.get());

        return success(rest.left.get());
    }

    /**
     * 압축 파일을 다운로드함
     * @param req
     * @return
     */
    @RequestMapping("/mch/onlinebill/downloadzip")
    public Result downloadZip(@RequestBody Map<String, String> map, HttpServletRequest req) {
        HttpSession session = req.getSession();
        // A missing organNo attribute becomes 0, which fails the lookup below unless a dealer with
        // merchant number 0 exists. A non-numeric value makes Integer.parseInt throw.
        Integer mchNo = (session.getAttribute("organNo") == null ? 0 :
                Integer.parseInt((String.valueOf(session.getAttribute("organNo")))));
        // findUnique gives null when no row matches, which returns the not-found failure. The
        // service then receives the merchant number read from the entity.
        DealerInfo mch = Ebean.find(DealerInfo.class).where().eq("merchantNo", mchNo).findUnique();
        if (null == mch) {
            return failure(FailCoding.MCH_PAYMENT_MCH_NOTFIND);
        }
        Date startDate = DateTools.toDate(map.get("startDate"));
        Date endDate = DateTools.toDate(map.get("endDate"));
        F.Either<File, Error> rest = service.downloadMchBillZip(mch.getMerchantNo(), startDate, endDate);
        if(rest.right.isDefined())
            return failure(rest.right.get());

        return success(rest.left.get());
    }

}
