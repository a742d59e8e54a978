/*
 * Downloads one partner's third-party bill for a date, parses it and stores the outcome as a
 * ThridPartyBillRecord keyed by date and partner. Results use F.Either, with Left for success and
 * Right for an error. download checks for an existing record, verifies the bill config, then looks
 * up a downloader bean by name. It then runs the configured parser through analyze, fills the
 * record and saves or updates it.
 */
package com.talvofen.service.bill;

import com.avaje.ebean.Ebean;
import com.fasterxml.uuid.Generators;
import com.google.common.collect.Maps;
import com.talvofen.commons.CUtil;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.domain.bill.ThridPartyBill;
import com.talvofen.domain.bill.ThridPartyBillRecord;
import com.talvofen.service.bill.analyze.IBillAnalyze;
import com.talvofen.service.bill.download.BillDownload;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Future;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Service;

@Service("cashreq.service.asynBillService")
public class AsynBillService extends BillService {
    private static Logger LOGGER = LoggerFactory.getLogger(AsynBillService.class);

    /**
     * 创建账单文件
     *
     * @return 对账单文件
     */
    public File newBillFile(Date date) {
        // The name is the timestamp of a fresh time-based UUID plus ".csv", so each call names a
        // new file in the date's work directory; the file is not created here.
        long timestamp = Generators.timeBasedGenerator().generate().timestamp();
        String fileName = timestamp + ".csv";
        return new File(getHome(date), fileName);
    }

    /**
     * Spring runs this on its async executor only when it is called through the bean proxy, as
     * ThirdBillService does; failures come back as Right values inside the completed AsyncResult,
     * not as exceptions.
     */
    @Async
    public Future<F.Either<ThridPartyBillRecord, Error>> asyncDownload(String partner, Date date, int force) {
        return new AsyncResult(download(partner, date, force));
    }


    /**
     * 校验商户账单配置存在且不是本地账单
     *
     * @param partner 商户号
     */
    public F.Either<ThridPartyBill, Error> verify(String partner) {
       // No matching row yields PARTY_BILL_NOT_EXIST; billType 0 marks a local bill with nothing
       // to download and yields NOTDOWN_THRIDBILL_LOCAL.
       ThridPartyBill bill = Ebean.find(ThridPartyBill.class)
            .where()
            .eq("companion", partner)
            .findUnique();
        if (bill == null) {
            return F.Either.Right(FailCoding.PARTY_BILL_NOT_EXIST);
        }
        if(bill.getBillType() == 0){
            return F.Either.Right(FailCoding.NOTDOWN_THRIDBILL_LOCAL);
        }
        return F.Either.Left(bill);
    }

    /**
     * @param partner    商户号
     * @param date       对账日期
     * @param force      是否强制重新下载
     */
    public F.Either<ThridPartyBillRecord, Error> download(String partner, Date date, int force) {
        String tradeChan = "";
        // With force 0, a record whose downState is 1 is returned without downloading again; any
        // other force value downloads and overwrites.
        ThridPartyBillRecord record = findBillByDay(date, partner);
        if (record != null) {
            if (record.getDownState() == 1 && force==0) {
                return F.Either.Left(record);
            }
        }
        F.Either<ThridPartyBill, Error> bei = verify(partner);
        if(bei.right.isDefined()){
            return F.Either.Right(bei.right.get());
        }
        ThridPartyBill bill = bei.left.get();

        try {
            // The bean name is PRE_DOWN plus downClass, e.g. "bill.download.JdBillDownload"; a
            // missing bean lands in the BeansException handler.
            BillDownload downInst = Boot.Springs.getBean(PRE_DOWN + bill.getDownClass(), BillDownload.class);
            LOGGER.info("账单下载，开始下载,商户号(partner):{},日期:{}", partner, date);
            File outFile = newBillFile(date);
            F.Either<File, Error> e = downloading(partner, date, tradeChan, bill, downInst, outFile);
            String errmsg = "OK";
            if(e.left.isDefined()){
            }else{
                errmsg = e.right.get()._2;
            }

            String genId = getId(date, partner);
            ThridPartyBillRecord r = new ThridPartyBillRecord();
            r.setId(genId);
            r.setCompanion(partner);
            if (e.left.isDefined()) {
                // For JdBillDownload the saved name comes from the file the downloader returned,
                // which may differ from outFile.
                if("JdBillDownload".equals(bill.getDownClass())){
                    r.setSavePath(e.left.get().getName());
                }else{
                    r.setSavePath(outFile.getName());
                }
                F.Either<File, Error> parseE = analyze(bill, e.left.get(), date);
                if(parseE.right.isDefined()){
                    errmsg = parseE.right.get()._2;
                }else{
                    r.setParsePath(parseE.left.get().getName());
                    // downState becomes 1 only when both download and parse succeed; on a parse
                    // error it is not set to 1 and errmsg holds the parse error, yet Left(r) is
                    // still returned.
                    r.setDownState(1);
                }
            } else {
                r.setDownState(0);
            }
            fillRecord(date, tradeChan, bill, errmsg, r);
            //再次查询是否存在当前，刚才查询之后，异步下载，可能已经下载完成
            ThridPartyBillRecord findRecord = findBillByDay(date, partner);
            // If a concurrent call finished meanwhile and force is 0, that record is returned and
            // r is not saved; otherwise r updates the row with the same date&partner id or inserts
            // it.
            if (findRecord != null) {
                if (findRecord.getDownState() == 1 && force == 0) {
                    return F.Either.Left(findRecord);
                }
            }
            if(findRecord != null){
                r.update();
            }else{
                r.save();
            }

            // A failed download is saved with downState 0 before the error is returned.
            if (e.right.isDefined()) {
                return F.Either.Right(e.right.get());
            }

            return F.Either.Left(r);
        } catch (BeansException e) {
            LOGGER.error(String.format("对账单下载,商户号(partner):%s,日期:%s，未找到下载类", partner, date), e);
            return F.Either.Right(FailCoding.BILL_DOWN_ERROR.after("未找到下载类"));
        } catch (Exception e) {
            LOGGER.error(String.format("对账单下载失败,商户号(partner):%s.日期:%s", partner, date), e);
            return F.Either.Right(FailCoding.BILL_DOWN_ERROR.after(e.getMessage()));
        }
    }

    /**
     * 执行下载账单文件
     * @param partner   商户号
     * @param date      日期
     * @param tradeChan 交易渠道
     * @param bill      账单信息
     * @param downInst  下载处理类
     * @param outFile   目标文件
     * @return File
     */
    private F.Either<File, Error> downloading(String partner, Date date, String tradeChan,
                                              ThridPartyBill bill, BillDownload downInst,
                                              File outFile) {
        // Only bankNo reaches the downloader; a Right result is logged and returned unchanged.
        Map<String, Object> args = Maps.newHashMap();

        args.put("bankNo",bill.getBankNo());

        F.Either<File, Error> e = downInst.download(partner, date, outFile, args);
        if(e.right.isDefined()){
            LOGGER.warn("下载上游对账单错误，错误信息{}",e.right.get());
        }
        return e;
    }

    /**
     * Both timestamps are set to now, also when r later updates an existing row.
     */
    private void fillRecord(Date date, String tradeChan, ThridPartyBill bill, String errmsg, ThridPartyBillRecord r) {
        r.setErrMsg(errmsg);
        r.setRecordDate(date);
        r.setTradeChan(tradeChan);
        r.setThridBillId(bill.getId().intValue());
        r.setUpdatedTime(new Date());
        r.setCreatedTime(new Date());
    }

    /**
     * 解析账单文件
     */
    public F.Either<File, Error> analyze(ThridPartyBill bill, File file, Date date) {
        // Without a parse class the downloaded file is the parse result, so parsePath names the
        // raw file.
        if (StringUtils.isBlank(bill.getParseClass())) {
            return F.Either.Left(file);
        }
        Map<String, Object> args = Maps.newHashMap();
        // bankNo and companion are added only after the JSON parses; a blank or bad classParams
        // leaves an empty map, which AbstractAnalyze treats as having no trade_type.
        if (StringUtils.isNotBlank(bill.getClassParams())) {
            try {
                args = Json.fromJson(Json.parse(bill.getClassParams()), Map.class);
                args.put("bankNo", bill.getBankNo());
                args.put("companion", bill.getCompanion());
            } catch (Exception e) {
                LOGGER.error("账单解析错误，无法转换类解析参数", e);
            }
        }
        // The output sits beside the input with ".db" appended, e.g. 123.csv gives 123.csv.db.
        File dataFile = new File(file.getParent(), file.getName() + ".db");
        try {
            // Parser exceptions, such as AbstractAnalyze's IllegalStateException carrying the line
            // count, become ANALYSE_BILLMAP_ERROR.
            IBillAnalyze parse = Boot.Springs.getBean(PRE_PARSE + bill.getParseClass(), IBillAnalyze.class);
            parse.analyze(file, dataFile, args);
            return F.Either.Left(dataFile);
        } catch (BeansException e) {
            LOGGER.error(String.format("账单下载,未找到账单解析类,商户号(partner):%s,日期:%s", bill.getCompanion(), date), e);
            return F.Either.Right(FailCoding.BILL_DOWN_ERROR.after("未找到账单解析类"));
        } catch (Exception e) {
            LOGGER.error(String.format("账单解析错误,商户号(partner):%s,日期:%s", bill.getCompanion(), date), e);
            return F.Either.Right(FailCoding.ANALYSE_BILLMAP_ERROR.after(e.getMessage()));
        }
    }

    public static ThridPartyBillRecord findBillByDay(Date date, String partner) {
        String id = getId(date, partner);
        return Ebean.find(ThridPartyBillRecord.class, id);
    }

    public static String getId(Date date, String partner) {
        // The id is the date-only text with dashes removed, then "&", then the trimmed partner; a
        // null partner gives an empty suffix.
        String id = CUtil.dateOnly(date).replace("-", "") + "&" + StringUtils.trimToEmpty(partner);
        return id;
    }

    @Override
    public void download() {}
}
