/*
 * Builds one settlement record for the merchant named in the WS_CASH_CFG global setting, using
 * that merchant's downloaded bill file for a given day. recon loads the configuration, the dealer
 * and its bank account, and refuses to run twice for the same day. It then finds the bill file
 * recorded for the day and ally and sums successful and refunded rows into a ReconCount. The
 * totals and bank details are written to a new TradeSettleCash. Every outcome, exceptions
 * included, comes back as a value: Left(true) when saved, otherwise Right with a FailCoding error.
 */
package com.talvofen.service.cashreq;

import com.avaje.ebean.Ebean;
import com.talvofen.commons.DateTools;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.commons.settle.ReconCount;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.domain.bill.ThridPartyBillRecord;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.domain.systems.SystemGlobalConfig;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class WSCashService {
    private final static Logger logger = LoggerFactory.getLogger(WSCashService.class);

    public F.Either<Boolean, Error> recon(String cashDay,String ally){
        int line = 0;
        try {
            // A cashDay not in yyyy-MM-dd form throws here and ends in the catch. The parsed date
            // is midnight, and today is midnight of the following day, which later becomes both
            // createTime and the basis of settleNo.
            Date cashRealDay = new SimpleDateFormat("yyyy-MM-dd").parse(cashDay);
            Date today = DateUtils.addDays(cashRealDay, 1);
            // 读取配置
            String value = Optional.ofNullable(BaseOperation.findSysGlobalcfg("WS_CASH_CFG",0)).map(SystemGlobalConfig::getValue).orElse("");
            if (StringUtils.isBlank(value)) {
                logger.error(FailCoding.CASH_WS_CFG_NOT_EXIST.message);
                return F.Either.Right(FailCoding.CASH_WS_CFG_NOT_EXIST);
            }
            Map<String, String> map = (Map<String, String>) Json.fromJson(Json.parse(value), Map.class);
            if (StringUtils.isEmpty(map.get("specNo"))) {
                logger.error(FailCoding.CASH_WS_CFG_NOT_EXIST.message);
                return F.Either.Right(FailCoding.CASH_WS_CFG_NOT_EXIST);
            }
            DealerInfo dealerInfo = Ebean.find(DealerInfo.class).where().eq("merchantNo", map.get("specNo")).findUnique();
            if (null == dealerInfo) {
                return F.Either.Right(FailCoding.MCHINFO_NOT_EXIST);
            }
            // Only the first bank account of the dealer's organisation is used; setMaxRows(1)
            // keeps findUnique from failing when the organisation has several.
            BankAct bankAct = Ebean.find(BankAct.class).where()
                    .eq("orgId", dealerInfo.getOrgId())
                    .setMaxRows(1)
                    .findUnique();
            if (null == bankAct) {
                return F.Either.Right(FailCoding.BANKACCOUNT_NOTFIND);
            }

            // 判断是否已保存
            Date beginDate = DateTools.dayStartTime(today);
            Date endDate = DateTools.dayEndTime(today);
            TradeSettleCash tradeSettleCash = Ebean.find(TradeSettleCash.class).where().eq("specNo", dealerInfo.getMerchantNo())
                    .ge("createTime", beginDate)
                    .le("createTime", endDate)
                    .setMaxRows(1)
                    .findUnique();
            if (tradeSettleCash != null) {
                logger.error(FailCoding.CASH_WS_DATA_EXIST.message);
                return F.Either.Right(FailCoding.CASH_WS_DATA_EXIST);
            }

            // 取出对账单路径
            ThridPartyBillRecord record = Ebean.find(ThridPartyBillRecord.class).select("savePath")
                    .where()
                    .eq("recordDate", cashDay)
                    .eq("companion", ally)
                    .setMaxRows(1).findUnique();
            if (record == null || StringUtils.isBlank(record.getSavePath())) {
                logger.error(FailCoding.CASH_WS_FILE_NOT_EXIST.message);
                return F.Either.Right(FailCoding.CASH_WS_FILE_NOT_EXIST);
            }
            String fileName = record.getSavePath();

            /**
             * 根据路径读取对账单
             * */
            File path = ReconUtil.getWorkDir(cashRealDay);
            File billFile = new File(path, fileName);
            if (!billFile.exists()) {
                logger.error(FailCoding.CASH_WS_FILE_NOT_EXIST.message);
                return F.Either.Right(FailCoding.CASH_WS_FILE_NOT_EXIST);
            }

            InputStream inputStream = new FileInputStream(billFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            ReconCount reconCount = new ReconCount();

            // The counter is raised before the skip test, so the first line read is always treated
            // as the header and dropped.
            while (reader.ready()) {
                line = line +1;
                String lineStr = reader.readLine();
                lineStr = StringUtils.trim(lineStr);
                // 跳过空行和表头
                if (lineStr.length() == 0 || line <= 1) {
                    continue;
                }

                // Fields are separated by a comma followed by a backtick. Rows with six or fewer
                // fields, or whose field at index 6 lacks the fixed prefix, are ignored.
                String[] tokens = lineStr.split(",`");
                // 数据校验
                if (tokens.length <= 6|| !tokens[6].startsWith("MYBKJHZF")) {
                    continue;
                }
                // The status comes from field 9, upper-cased, and statuses other than SUCCESS,
                // REFUND and REVOKED add nothing. A row too short for fields 12, 16 or 22 throws
                // and ends the whole run through the catch.
                switch (Enums.Status.val(StringUtils.upperCase(tokens[9]))) {
                    case SUCCESS: {
                        // Example: amount 100 with fee 0.6 adds 1 to the count, 100 to tradeFee
                        // and tradeNet, 99.4 to settleNet and 0.6 to procsFee.
                        double tradeFee = ReconUtil.toDouble(tokens[12]);
                        double procsFee = ReconUtil.toDouble(tokens[22]);
                        reconCount.setTradeQua(reconCount.getTradeQua() + 1);
                        reconCount.setTradeFee(reconCount.getTradeFee() + tradeFee);
                        reconCount.setTradeNet(reconCount.getTradeNet() + tradeFee);
                        reconCount.setSettleNet(reconCount.getSettleNet() + tradeFee - procsFee);
                        reconCount.setProcsFee(reconCount.getProcsFee() + procsFee);
                    }
                    break;
                    case REFUND:
                    case REVOKED: {
                        // Example: refund 30 with fee 0.2 adds 1 to refundQua and 30 to refundFee,
                        // takes 30 from tradeNet and 30.2 from settleNet, and still adds 0.2 to
                        // procsFee.
                        double refundFee = ReconUtil.toDouble(tokens[16]);
                        double refundProcsFee = ReconUtil.toDouble(tokens[22]);
                        reconCount.setRefundQua(reconCount.getRefundQua() + 1);
                        reconCount.setRefundFee(reconCount.getRefundFee() + refundFee);
                        reconCount.setTradeNet(reconCount.getTradeNet() - refundFee);
                        reconCount.setSettleNet(reconCount.getSettleNet() - refundFee - refundProcsFee);
                        reconCount.setProcsFee(reconCount.getProcsFee() + refundProcsFee);
                    }
                    break;
                }
            }
            IOUtils.closeQuietly(reader);
            TradeSettleCash cash = new TradeSettleCash();
            // Because today is midnight, the 17-digit settleNo ends in nine zeros and is the same
            // for every run on the same cashDay. A 17-digit number fits in a long.
            cash.setSettleNo(Long.valueOf(FastDateFormat.getInstance("yyyyMMddHHmmssSSS").format(today)));
            cash.setAlly(ally);
            cash.setAllyName(map.get("allyName"));
            cash.setSpecNo(dealerInfo.getMerchantNo());
            // 注意这里是名称,不是商户号
            cash.setMerchantName(dealerInfo.getName());
            // agencyCode comes from the configuration, not from the request form.
            cash.setAgencyCode(map.get("agencyCode"));
            cash.setActId(bankAct.getAcntId());
            cash.setActName(bankAct.getName());
            cash.setBankName(bankAct.getBankName());
            cash.setBankCardNo(bankAct.getBankCardno());
            cash.setBankBranchNo(bankAct.getSubbanrchCode());
            cash.setBankBranchName(bankAct.getSubbranchName());
            // The state, type, retry and sync fields start at fixed initial values, and the four
            // extra fee fields start at zero.
            cash.setCashState(0);
            cash.setActType(bankAct.getType());
            cash.setCashType(3);
            cash.setCreateTime(today);
            cash.setEqTotalQua(reconCount.getTradeQua());
            cash.setEqRefundQua(reconCount.getRefundQua());
            // BigDecimal.valueOf converts through each double's shortest string form, so a sum of
            // 99.4 stays 99.4 rather than its exact binary value.
            cash.setEqTotalFee(BigDecimal.valueOf(reconCount.getTradeFee()));
            cash.setEqRefundFee(BigDecimal.valueOf(reconCount.getRefundFee()));
            cash.setPoundage(BigDecimal.valueOf(reconCount.getProcsFee()));
            cash.setCashTotalFee(BigDecimal.valueOf(reconCount.getSettleNet()));
            cash.setRefundPodg(new BigDecimal(0));
            cash.setTrdPodg(new BigDecimal(0));
            cash.setTrdRefundPodg(new BigDecimal(0));
            cash.setCashPodg(new BigDecimal(0));
            cash.setCardType(bankAct.getCardType());
            cash.setRetryTimes(0);
            cash.setSyncStatus(0);
            cash.setSyncMode(false);
            cash.save();
            return F.Either.Left(true);
        }catch (Exception e){
            logger.error("ReconService:recon"+ FailCoding.CASH_SAVE_WS.message, e);
            return F.Either.Right(FailCoding.CASH_SAVE_WS);
        }
    }

}
