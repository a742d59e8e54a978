/*
 * Routes cash file uploads and upload checks to a per-bank ICashUpload bean. uploadSingle and
 * query take the same steps: find the BankOrg by the request's bankNo, fill an UploadContext with
 * the org and the request, then reject a missing org or one without a cash sync service name. They
 * then call the bean named "cashuploadservice." plus that name; true comes back as Left(true) and
 * false as a Right failure code. uploadArr runs uploadSingle for each comma-separated bank number
 * with the current time as settle date and only logs each outcome.
 */
package com.talvofen.service.settlement;

import com.avaje.ebean.Ebean;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.service.settlement.upload.ICashUpload;
import com.talvofen.service.settlement.upload.common.UploadContext;
import com.talvofen.service.settlement.upload.common.UploadReqParam;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.F.Either;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CashUploadService {

    private Logger logger = LoggerFactory.getLogger(CashUploadService.class);

    public void uploadArr(String bankNos) {

        // Entries are not trimmed, so a space after a comma becomes part of the next bank number.
        String[] bankNoArr = bankNos.split(",");

        for(String bankNo : bankNoArr) {
            UploadReqParam uploadReqParam = new UploadReqParam();
            uploadReqParam.settDate = new Date();
            uploadReqParam.bankNo = bankNo;
            F.Either<Boolean, Error> uploadResult = uploadSingle(uploadReqParam);
            logger.info("{} upload file result is: {}", bankNo, uploadResult);
        }

    }

    public F.Either<Boolean, Error> uploadSingle(UploadReqParam reqParam) {

        UploadContext uploadContext = new UploadContext();

        // setMaxRows(1) keeps findUnique from throwing when several orgs share an orgNo; the first
        // row returned is used.
        BankOrg bankOrg = Ebean.find(BankOrg.class).where().eq("orgNo", reqParam.bankNo).setMaxRows(1).findUnique();

        uploadContext.setBankOrg(bankOrg);
        uploadContext.setUploadReqParam(reqParam);

        if (bankOrg == null) {
            logger.warn("can't find bankNo is {} ", reqParam.bankNo);
            return Either.Right(FailCoding.CASH_BANKNO_NOTFOUND_ERR);
        }
        if (StringUtils.isBlank(bankOrg.getCashSyncSrv())) {
            logger.warn("{} not config upload service", bankOrg.getOrgNo());
            return Either.Right(FailCoding.CASH_SERVER_NOTFOUND_ERR);
        }

        // Unlike CashSyncService, the bean lookup is not wrapped in a catch, so a lookup exception
        // reaches the caller.
        ICashUpload cashUpload = (ICashUpload) Boot.Springs.getBean("cashuploadservice." + bankOrg.getCashSyncSrv());

        boolean result = cashUpload.upload(uploadContext);

        if (result) {
            return Either.Left(result);
        }


        return Either.Right(FailCoding.CASH_UPLOAD_ERR);
    }

    public F.Either<Boolean, Error> query(UploadReqParam reqParam) {

        UploadContext uploadContext = new UploadContext();

        BankOrg bankOrg = Ebean.find(BankOrg.class).where().eq("orgNo", reqParam.bankNo).setMaxRows(1).findUnique();

        uploadContext.setBankOrg(bankOrg);
        uploadContext.setUploadReqParam(reqParam);

        if (bankOrg == null) {
            logger.warn("can't find bankNo is {} ", reqParam.bankNo);
            return Either.Right(FailCoding.CASH_BANKNO_NOTFOUND_ERR);
        }
        if (StringUtils.isBlank(bankOrg.getCashSyncSrv())) {
            logger.warn("{} not config upload service", bankOrg.getOrgNo());
            return Either.Right(FailCoding.CASH_SERVER_NOTFOUND_ERR);
        }

        ICashUpload cashUpload = (ICashUpload) Boot.Springs.getBean("cashuploadservice." + bankOrg.getCashSyncSrv());

        // Same lookup and checks as uploadSingle; only the adapter call and the failure code
        // differ.
        boolean result = cashUpload.query(uploadContext);

        if (result) {
            return Either.Left(result);
        }


        return Either.Right(FailCoding.CASH_UPLOAD_QUERY_ERR);
    }
}
