/*
 * Starts and delegates third-party bill downloads to AsynBillService. download() queues
 * yesterday's bill for every configured partner, while download(partner, date, force) runs one
 * download synchronously. It also resolves saved file names against a date's work directory.
 */
package com.talvofen.service.bill;

import com.avaje.ebean.Ebean;
import com.talvofen.commons.CUtil;
import com.talvofen.domain.bill.ThridPartyBill;
import com.talvofen.domain.bill.ThridPartyBillRecord;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cashreq.service.thirdBillService")
public class ThirdBillService extends BillService{
    private static final Logger logger = LoggerFactory.getLogger(ThirdBillService.class);

    @Autowired
    AsynBillService asynService;
    /**
     * path is a record's savePath or parsePath, resolved against the same per-date directory the
     * downloader wrote to.
     */
    public File findReconFile(Date date, String path) {
        return new File(getHome(date), path);
    }

    public File findReconMapFile(Date date, String path) {
        return new File(getHome(date), path);
    }

    public void download() {
        // Each partner is queued with force 0, so days already downloaded are skipped; the futures
        // are not awaited, so the catch sees only submission errors.
        Date date = DateUtils.addDays(CUtil.dateNow(),-1);
        List<ThridPartyBill> bills = Ebean.find(ThridPartyBill.class)
            .findList();
        bills.forEach(bill -> {
            try {
                asynService.asyncDownload(bill.getCompanion(), date,0);
            } catch (Exception e) {
                logger.error(String.format("账单下载异常,商户号(partner):[%s],日期%s",
                    bill.getCompanion(), date), e);
            }
        });
    }

    public F.Either<ThridPartyBillRecord, Error> download(String partner, Date date, int force) {
        return asynService.download(partner,date,force);
    }
}
