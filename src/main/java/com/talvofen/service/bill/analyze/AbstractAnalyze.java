/*
 * Parses a downloaded reconciliation file into a LiveDBManager store. The format comes from the
 * segment after the dot in params' trade_type: alipay, jdpay or unique, or the WeChat layout when
 * trade_type is absent. Each parser skips header lines and passes each data row to the subclass's
 * analyzeRow with a reused buffer and a shared types map. It stops at the first footer line, then
 * stores the entries of types as serialized totals. The parser that runs closes the stream and the
 * store.
 */
package com.talvofen.service.bill.analyze;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.SqlRow;
import com.google.common.collect.Maps;
import com.talvofen.commons.Enums;
import com.talvofen.commons.settle.ReconBean;
import com.talvofen.service.bill.livedb.LiveDBManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAnalyze implements IBillAnalyze {

    public Logger logger = LoggerFactory.getLogger(AbstractAnalyze.class);

    @Override
    public File analyze(File billFile, File dbFile, Map<String, Object> params) throws IOException {
        return analyze(new FileInputStream(billFile), dbFile, params);
    }

    @Override
    public File analyze(InputStream stream, File dbFile, Map<String, Object> params) throws IOException {
        LiveDBManager dbManager = new LiveDBManager(dbFile);
        Map<String, ReconBean> types = Maps.newHashMap();
        // String.valueOf turns a missing trade_type into "null", which is treated like blank and
        // selects the WeChat layout.
        String tradeType = String.valueOf(params.get("trade_type"));
        if (StringUtils.isBlank(tradeType) || "null".equalsIgnoreCase(tradeType)) {
            parseForWx(stream, dbManager, types);
        }else{
            logger.debug("tradeType:"+tradeType);
            // Only the segment after the first dot is compared, ignoring case, e.g. "x.alipay"
            // picks Alipay; no dot or any other segment runs no parser, and dbFile is returned as
            // given.
            if(tradeType.contains(".")){
                String[] reportChannels = tradeType.split("\\.");
                if (reportChannels.length > 1) {
                    if (StringUtils.isNotBlank(reportChannels[1]) && "alipay".equalsIgnoreCase(reportChannels[1])) {
                        parseForAlipay(stream, dbManager, types);
                    }else if("jdpay".equalsIgnoreCase(reportChannels[1])){
                        String fileName = dbFile.getName();
                        // The bill type is the data file name from index 8 up to the first
                        // underscore; substring throws if the name lacks one there. It reaches
                        // analyzeRow through the "recon" entry.
                        String billType = fileName.substring(8,fileName.indexOf("_"));
                        ReconBean rb = new ReconBean();
                        rb.setTradeType(tradeType);
                        rb.setAttache(billType);
                        types.put("recon",rb);
                        parseForJd(stream, dbManager,types);
                    } else if ("unique".equalsIgnoreCase(reportChannels[1])){
                        String sql = "SELECT sub_mch_id as ally FROM dealer_info_wechat_sub";
                        List<SqlRow> rows = Ebean.createSqlQuery(sql).findList();
                        Map<String, String> map = new HashMap<>();
                        // Each sub_mch_id is mapped to itself, so duplicates collapse; this map
                        // and the companion from params as mchNo reach analyzeRow through the
                        // "allys" entry.
                        rows.stream()
                                .filter(x -> x.containsKey("ally"))
                                .map(y -> String.valueOf(y.get("ally")))
                                .forEach(ally -> {
                                    String s = map.put(ally, ally);
                                });
                        ReconBean rb = new ReconBean();
                        rb.setMchNo(String.valueOf(params.get("companion")));
                        rb.setSubAllys(map);
                        types.put("allys", rb);
                        parseForUnique(stream, dbManager, types);
                    }
                }
            }
        }
        return dbFile;
    }

    /**
     * 解析网商微信对账单
     */
    private void parseForUnique(InputStream stream, LiveDBManager dbManager, Map<String, ReconBean> types){
        int line = 0;
        int end = 0;
        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
             BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));) {
            while (reader.ready()) {
                String lineStr;
                line++;
                lineStr = reader.readLine();
                lineStr = StringUtils.trim(lineStr);
                if (lineStr.length() == 0) {
                    continue;
                }
                // line counts every physical line, blank ones included, so only the first line is
                // skipped as header.
                if(line == 1){
                    continue;
                }

                // The first nonblank line without a leading backtick marks the footer; every later
                // line is skipped, even if it starts with a backtick.
                if (end == 0 && lineStr.charAt(0) != '`') {
                    end = line;
                }
                if (end != 0) {
                    continue;
                }
                // The leading backtick is cut off, and out is reset after each row so analyzeRow
                // always starts with an empty buffer.
                analyzeRow(line, lineStr.substring(1, lineStr.length()), dbManager, out, types);
                out.reset();

            }
            // The lookup entry is removed first so only totals are written, not the sub-merchant
            // map.
            types.remove("allys");
            //写入对账汇总信息
            storeTotalFeeType(dbManager, out, types);
        } catch (Exception e) {
            // Any failure, including one from analyzeRow, is rethrown with the current line count;
            // the finally block closes the stream and the store in every case.
            throw new IllegalStateException(String.format("解析网商微信对账单文件错误,当前解析到[%s]行", line), e);
        } finally {
            IOUtils.closeQuietly(stream);
            dbManager.close();
        }

    }

    private void parseForJd(InputStream stream, LiveDBManager dbManager, Map<String, ReconBean> types){
        boolean flag = false;
        int line = 0;
        int end = 0;
        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
             BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "GBK"));) {
            while(reader.ready()){
                line ++;
                String lineStr;
                lineStr = reader.readLine();
                lineStr = StringUtils.trim(lineStr);
                if (lineStr.length() == 0) {
                    continue;
                }
                if(line == 1){
                    continue;
                }

                if (end == 0 && lineStr.charAt(0) != '=') {
                    end = line;
                }

                if (end != 0) {
                    continue;
                }
                // flag marks that at least one data row was seen; totals are written only then,
                // after the "recon" entry is removed.
                flag = true;
                // JD rows start with '='; every '=', double quote and tab is stripped before
                // analyzeRow.
                lineStr = lineStr.replace("=","").replace("\"","").replace("\t","");
                analyzeRow(line, lineStr, dbManager, out, types);
                out.reset();
            }
            types.remove("recon");
            if (flag) {
                storeTotalFeeType(dbManager, out, types);
            }

        }catch (Exception e) {
            throw new IllegalStateException(String.format("解析京东对账单文件错误,当前解析到[%s]行", line), e);
        } finally {
            IOUtils.closeQuietly(stream);
            dbManager.close();
        }
    }

    /**
     * Same layout as parseForUnique, in UTF-8 with one header line and backtick-prefixed rows, but
     * totals are written even when no row was parsed.
     */
    private void parseForWx(InputStream stream, LiveDBManager dbManager, Map<String, ReconBean> types){
        int line = 0;
        int end = 0;
        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
             BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"));) {
            while (reader.ready()) {
                line++;
                String lineStr;
                lineStr = reader.readLine();
                lineStr = StringUtils.trim(lineStr);
                if (lineStr.length() == 0) {
                    continue;
                }
                if(line == 1){
                    continue;
                }

                if (end == 0 && lineStr.charAt(0) != '`') {
                    end = line;
                }
                if (end != 0) {
                    continue;
                }
                analyzeRow(line, lineStr.substring(1, lineStr.length()), dbManager, out, types);
                out.reset();
            }
            storeTotalFeeType(dbManager, out, types);
        } catch (Exception e) {
            throw new IllegalStateException(String.format("解析微信对账单文件错误,当前解析到[%s]行", line), e);
        } finally {
            IOUtils.closeQuietly(stream);
            dbManager.close();
        }
    }

    private void parseForAlipay(InputStream stream, LiveDBManager dbManager, Map<String, ReconBean> types){
        int line = 0;
        int end = 0;
        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
             BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "GBK"));) {
            String lineStr = null;
            while (reader.ready()) {
                line++;
                lineStr = reader.readLine();
                lineStr = StringUtils.trim(lineStr);
                if (lineStr.length() == 0) {
                    continue;
                }
                // The first five physical lines are skipped by position; rows end at the first
                // line starting with '#', and each row loses its first character.
                if(line <= 5){
                    continue;
                }

                if (end == 0 && lineStr.startsWith("#")) {
                    end = line;
                }

                if (end != 0) {
                    continue;
                }
                analyzeRow(line, lineStr.substring(1, lineStr.length()), dbManager, out, types);
                out.reset();
            }
            storeTotalFeeType(dbManager, out, types);
        } catch (Exception e) {
            throw new IllegalStateException(String.format("解析支付宝对账单文件错误,当前解析到[%s]行", line), e);
        } finally {
            IOUtils.closeQuietly(stream);
            dbManager.close();
        }
    }

    /**
     * Called once per data row with the 1-based physical line number; entries it puts into types
     * are stored as totals after the last row.
     */
    abstract protected void analyzeRow(int line, String lineStr, LiveDBManager dbManager, ByteArrayOutputStream out, Map<String, ReconBean> types);

    public void storeTotalFeeType(LiveDBManager handler, ByteArrayOutputStream out, Map<String, ReconBean> feeTypes) {
        try{
            // Each entry is stored under "FEE_TYPE_TOTAL_" plus its key; a failure is logged and
            // the remaining entries are not written, but the parse still succeeds.
            for(Map.Entry<String,ReconBean> entry: feeTypes.entrySet()){
                out.reset();
                ReconBean.serialize(entry.getValue(),out);
                byte[] valeus = out.toByteArray();
                handler.put("FEE_TYPE_TOTAL_"+entry.getKey(),valeus);
            }
        } catch (Exception e) {
            logger.error(String.format("序列化对币种汇总金额错误,内容:%s", feeTypes), e);
        }
    }

    protected int convertRefundChannel(String st){
        // Blank input maps to 0 instead of an enum value.
        if(StringUtils.isNotBlank(st)){
            return Enums.RefundChannel.fromWeixin(st).val();
        }
        return 0;
    }

    protected int convertRefundState(String state){
        // A blank refund state defaults to PROCESSING.
        if(StringUtils.isNotBlank(state)){
            return Enums.RefundStatus.fromWeixin(state).val();
        }
        return Enums.RefundStatus.PROCESSING.val();
    }

    protected int convertTradeState(String st) {
        // A blank trade state defaults to NOTPAY; other values go through the Weixin lookup.
        if (StringUtils.isNotBlank(st)) {
            return Enums.Status.fromWeixin(st).val();
        } else {
            return Enums.Status.NOTPAY.val();
        }
    }
}
