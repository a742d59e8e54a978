/*
 * Builds the ordered string maps from which the DLOTHSUB, DLOTHCOL and DLOTHDET request XML is
 * generated, filling in merchant identity from the config that subclasses provide. Linked hash
 * maps keep their keys in insertion order, so entries come out in the order they are put.
 * convertDataByModels also sums the record amounts and emits one row map per record.
 */
package com.talvofen.service.settlement.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talvofen.core.config.ISimpleConfig;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.supports.lib.F.Tuple;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonDataBuilder {

    protected  Logger logger = LoggerFactory.getLogger(CommonDataBuilder.class);

    protected  ISimpleConfig conf = getConf();

    protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    protected SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd");

    protected abstract ISimpleConfig getConf();

    /**
     * Adds getCashTotalFee over all records, starting from zero; an empty list yields 0, and a
     * record with a null amount makes add throw NullPointerException.
     */
    public BigDecimal getTotalFee(List<TradeSettleCash> payCheckTradeCashs) {
        BigDecimal totalFee = BigDecimal.ZERO;
        for (TradeSettleCash single : payCheckTradeCashs) {
            totalFee = totalFee.add(single.getCashTotalFee());
        }
        return totalFee;
    }

    /**
     * Returns the batch header map and the per-record row list. The first record supplies the pay
     * account and the settlement date, so the list must hold at least one record; settlementSync
     * rejects empty or null lists before calling here. Example: two records of 10.00 and 5.50 give
     * totalNumber 2 and totalAmount 15.50.
     */
    public Tuple<Map<String, String>, List<? extends Map<String, String>>> convertDataByModels(String floatNum, List<TradeSettleCash> payCheckTradeCashs) {
        BigDecimal totalFee = getTotalFee(payCheckTradeCashs);
        Map<String, String> map = Maps.newLinkedHashMap();
        map.put("action", "DLOTHSUB");
        map.put("merchantId", conf.getStr("merchatId"));
        map.put("userName", conf.getStr("username"));
        map.put("clientID", floatNum);
        map.put("totalNumber", String.valueOf(payCheckTradeCashs.size()));
        map.put("totalAmount", String.valueOf(totalFee));
        map.put("payAccountNo", payCheckTradeCashs.get(0).getPayAccountNo());
        map.put("preNo", floatNum);
        Date settlementDate = payCheckTradeCashs.get(0).getCreateTime();
        map.put("settlementDate", yyyyMMdd.format(settlementDate));
        // merchantDateTime is the clock time of building the request, while settlementDate comes
        // from the first record's creation time.
        map.put("merchantDateTime", sdf.format(new Date()));
        map.put("preFlg", "0");
        map.put("preDate", "");//预约日期  保留填空
        map.put("preTime", "");//预约时间  保留填空
        map.put("memo", "");//附言

        List<Map<String, String>> list = Lists.newArrayList();
        for (TradeSettleCash payCheckTradeCash : payCheckTradeCashs) {
            Map<String, String> single = Maps.newLinkedHashMap();
            // seqNo joins the id and the retry count, e.g. id 42 on retry 1 gives 42_1, so a
            // resubmitted record carries a different sequence number than its earlier attempt.
            String seqNo = String.valueOf(payCheckTradeCash.getId()) + "_" + String.valueOf(payCheckTradeCash.getRetryTimes());
            single.put("seqNo", seqNo);
            single.put("recAccountNo", payCheckTradeCash.getBankCardNo());
            single.put("recAccountName", payCheckTradeCash.getActName());
            single.put("tranAmount", String.valueOf(payCheckTradeCash.getCashTotalFee()));
            single.put("abstract", "");
            list.add(single);
        }
        return new Tuple<>(map, list);
    }

    public Map<String, String> geneDlothcolD(String startT, String endT) {
        Map<String, String> map = Maps.newLinkedHashMap();
        map.put("action", "DLOTHCOL");
        map.put("merchantId", conf.getStr("merchatId"));
        map.put("userName", conf.getStr("username"));
        map.put("startDate", startT);
        map.put("endDate", endT);
        return map;
    }

    public Map<String, String> geneDlothdetD(String clientID) {
        Map<String, String> map = Maps.newLinkedHashMap();
        map.put("action", "DLOTHDET");
        map.put("merchantId", conf.getStr("merchatId"));
        map.put("userName", conf.getStr("username"));
        map.put("clientID", clientID);
        return map;
    }
}
