/*
 * Turns a batch of settlement cash records into the FuDian payout request, made of a header map
 * plus one detail map per record, and returns both as a tuple. Settings come from the
 * settlement.fudian config node. Linked maps keep the fields in the order they are put.
 */
package com.talvofen.service.settlement.fudian;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.core.config.ISimpleConfig;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.service.settlement.common.CommonDataBuilder;
import com.talvofen.supports.lib.F;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class FuDianCommonDataBuilder extends CommonDataBuilder {

    @Override
    protected ISimpleConfig getConf() {
        return ConfigManager.of("settlement.fudian");
    }


    /**
     * The batch must be non-empty, because get(0) throws on an empty list. The pay account and
     * settlement date are taken from the first record only. floatNum is used both as clientID and
     * as preNo.
     */
    @Override
    public F.Tuple<Map<String, String>, List<? extends Map<String, String>>> convertDataByModels(String floatNum, List<TradeSettleCash> payCheckTradeCashs) {
        //批次金额
        BigDecimal totalFee = getTotalFee(payCheckTradeCashs);

        Map<String, String> map = Maps.newLinkedHashMap();
        // 消息头
        map.put("action", "DLOTHSUB");
        map.put("merchantId", conf.getStr("merchatId"));
        map.put("userName", conf.getStr("username"));
        map.put("clientID", floatNum);
        // 总笔数
        map.put("totalNumber", String.valueOf(payCheckTradeCashs.size()));
        // 总金额
        map.put("totalAmount", String.valueOf(totalFee));
        // 付款账号
        map.put("payAccountNo", payCheckTradeCashs.get(0).getPayAccountNo());
        //预约序号
        map.put("preNo", floatNum);
        map.put("settlementDate", yyyyMMdd.format(payCheckTradeCashs.get(0).getCreateTime()));
        //签名时间
        map.put("merchantDateTime", sdf.format(new Date()));
        //预约标识
        map.put("preFlg", "0");
        map.put("preDate", "");
        map.put("preTime", "");
        map.put("memo", "");

        List<Map<String, String>> list = Lists.newArrayList();
        for (TradeSettleCash payCheckTradeCash : payCheckTradeCashs) {
            Map<String, String> single = Maps.newLinkedHashMap();
            // seqNo joins the record id and its retry count, so a resend of the same record gets a
            // new number; id 1024 on retry 2 gives 1024_2.
            String seqNo = String.valueOf(payCheckTradeCash.getId()) + "_" + String.valueOf(payCheckTradeCash.getRetryTimes());
            single.put("seqNo", seqNo);
            single.put("recAccountNo", payCheckTradeCash.getBankCardNo());
            single.put("recAccountName", payCheckTradeCash.getActName());
            single.put("tranAmount", String.valueOf(payCheckTradeCash.getCashTotalFee()));
            // Only cash type 2 is tagged FEE; a null type or any other value leaves the abstract
            // empty.
            if(payCheckTradeCash.getCashType() != null && 2 == payCheckTradeCash.getCashType()) {
                single.put("abstract", "FEE");
            } else {
                single.put("abstract", "");
            }
            list.add(single);
        }

        return new F.Tuple<>(map, list);
    }
}
