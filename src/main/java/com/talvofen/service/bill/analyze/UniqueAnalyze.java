/*
 * Parses a row with the same column layout as WxBillAnalyze. It stores the row only when its
 * merchant matches the "allys" entry of feeTypes and its sub-merchant is not among that entry's
 * sub-allies. Rows that are filtered out are dropped without a log line.
 */
package com.talvofen.service.bill.analyze;

import com.talvofen.commons.settle.ReconBean;
import com.talvofen.commons.settle.ReconUtil;
import com.talvofen.service.bill.livedb.LiveDBManager;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("bill.analyze.UniqueAnalyze")
@Scope("prototype")
public class UniqueAnalyze extends AbstractAnalyze
{
    @Override
	protected void analyzeRow(int line, String lineStr, LiveDBManager handler, ByteArrayOutputStream out,
			Map<String, ReconBean> feeTypes) {
    	
        // Columns 7 and 10 are skipped, and every other column up to 23 maps to one bean field.
        String[] tokens = lineStr.split(IBillAnalyze.SEP_WX);

        ReconBean tradeInfo = new ReconBean();
        
        tradeInfo.setTradeTime(tokens[0]);
        
        tradeInfo.setAppId(tokens[1]);
        tradeInfo.setThiMchNo(tokens[2]);
        tradeInfo.setThiSubMchNo(tokens[3]);
        
        tradeInfo.setDeviceId(tokens[4]);
        
        tradeInfo.setTransactionId(tokens[5]);
        tradeInfo.setOrderNo(tokens[6]);
        
        tradeInfo.setTradeType(tokens[8]);
        tradeInfo.setTradeState(convertTradeState(tokens[9]));
        
        tradeInfo.setFeeType(tokens[11]);
        tradeInfo.setTotalFee(ReconUtil.toDouble(tokens[12]));
        tradeInfo.setCouponFee(ReconUtil.toDouble(tokens[13], 0.0d));
        
        tradeInfo.setRefundId(tokens[14]);
        tradeInfo.setRefundNo(tokens[15]);
        tradeInfo.setRefundFee(ReconUtil.toDouble(tokens[16]));
        tradeInfo.setRefundCouponFee(ReconUtil.toDouble(tokens[17], 0.0d));
        
        tradeInfo.setRefundChannel(convertRefundChannel(tokens[18]));
        tradeInfo.setRefundState(convertRefundState(tokens[19]));
        
        tradeInfo.setBody(tokens[20]);
        tradeInfo.setAttache(tokens[21]);
        
        tradeInfo.setThiPocsFee(Math.abs(ReconUtil.toDouble(tokens[22], 0.0d)));
        tradeInfo.setThiBillRate(ReconUtil.convertRate(tokens[23]));
        
        try {
        	
        	// The filter runs inside the try, so a failed key or serialize call is logged with the
        	// row number. A missing "allys" entry makes anyMatch return false, and nothing is
        	// stored.
        	if(anyMatch(tokens[2], tokens[3], feeTypes.get("allys"))) {
        		
        		String tradeKey = ReconUtil.getTradeKey(tradeInfo);
        		byte[] valeus = ReconUtil.serialize(tradeInfo, out);
        		handler.put(tradeKey, valeus);
        		
        	}

        } catch (Exception e) {
            logger.error(String.format("序列化对账单数据错误,行号:%s,数据:%s", line, lineStr), e);
        }
		
	}
    
    // Matches rows of the given merchant whose sub-merchant is not in the known sub-allies
    private Boolean anyMatch(String mchNo, String subMchNo, ReconBean rb){
    	
    	// A blank merchant, blank sub-merchant, or missing entry or sub-ally map counts as no
    	// match.
    	if(StringUtils.isBlank(mchNo) || StringUtils.isBlank(subMchNo) || rb == null || rb.getSubAllys() == null)
    		return false;
    	
    	// Example: the entry has merchant "A" and sub-allies {"S1"}. Row ("A","S2") is stored,
    	// while ("A","S1") and ("B","S2") are not.
    	return mchNo.equals(rb.getMchNo()) && !rb.getSubAllys().containsKey(subMchNo);
    }
}
