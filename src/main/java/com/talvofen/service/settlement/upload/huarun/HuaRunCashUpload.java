/*
 * Sends settlement cash files to one bank's SFTP server and pulls back its result file. upload
 * groups the bank's companions by payment channel. For each companion, uploadSingle queries its
 * records, builds the file text with CommonDataBuilder, writes it to a local temp directory and
 * puts it in a dated folder under upload on the server. query downloads the result file for the
 * settlement day from that dated folder and lets CommonDataParser update each record's sync
 * status. Connection settings are read from configuration each time client() is called.
 */
package com.talvofen.service.settlement.upload.huarun;

import com.avaje.ebean.Ebean;
import com.google.common.collect.Maps;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.TransType;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.service.settlement.upload.ICashUpload;
import com.talvofen.service.settlement.upload.common.CommonDataBuilder;
import com.talvofen.service.settlement.upload.common.CommonDataParser;
import com.talvofen.service.settlement.upload.common.UploadContext;
import com.talvofen.service.settlement.upload.common.UploadReqParam;
import com.talvofen.service.settlement.upload.libs.sftp.SftpClient;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("cashuploadservice.huarun")
public class HuaRunCashUpload implements ICashUpload {
    private Logger logger = LoggerFactory.getLogger(HuaRunCashUpload.class);

    @Autowired
    private CommonDataBuilder commonDataBuilder;
    @Autowired
    private CommonDataParser commonDataParser;

    private FastDateFormat timeFormat = FastDateFormat.getInstance("yyyyMMdd");

    @Override
    public SftpClient client(){
        // Each call returns a fresh client, and every caller connects and disconnects it itself.
        SftpClient client = new SftpClient();
        client.setServer(ConfigManager.getStr("settlement.huarun.sftp.remoteip"));
        client.setPort(ConfigManager.getInt("settlement.huarun.sftp.remoteport"));
        client.setLogin(ConfigManager.getStr("settlement.huarun.sftp.user"));
        client.setPassword(ConfigManager.getStr("settlement.huarun.sftp.password"));

        return client;
    }

    /**
     * 按渠道商归类文件类型
     * @param bankOrg
     * @return 渠道商 -> 文件类型
     */
    public Map<String, String> allaySet(BankOrg bankOrg) {
        List<TransType> transTypes =  Ebean.find(TransType.class).where().eq("bankNo", bankOrg.getOrgNo()).findList();

        Map<String, String> maps = Maps.newHashMap();
        for (TransType single : transTypes) {
            // Only the first TransType seen for a companion decides its file type; later ones are
            // skipped.
            if (maps.get(single.getCompanion()) == null) {
                String transId = single.getTransId();
                String value = "";
                // The checks run in order, so a trans id containing both "weixin" and "qq" is
                // typed weixin.
                if (transId.contains("weixin")) {
                    value = "weixin";
                } else if (transId.contains("alipay")) {
                    value = "alipay";
                } else if (transId.contains("qq")) {
                    value = "qq";
                }

                if (StringUtils.isNotBlank(value)) {
                    maps.put(single.getCompanion(), value);
                } else {
                    // A companion whose trans id matches none of the three channels uses its own
                    // code as the file type.
                    maps.put(single.getCompanion(), single.getCompanion());
                }

            }
        }

        return maps;
    }

    @Override
    public boolean upload(UploadContext context) {
        Map<String, String> allaySet = allaySet(context.getBankOrg());
        logger.info("account type {}", allaySet);

        boolean result = true;
        for (Map.Entry<String, String> kv : allaySet.entrySet()) {
            // The non-short-circuit &= runs every companion even after one fails. The result is
            // true only when all succeed, and an empty map gives true.
            result &= uploadSingle(context, kv.getValue(), kv.getKey());
        }

        return result;
    }

    /**
     * 按照不同的渠道分别生成文件
     * @param context
     * @param fileType  文件类型： weixin/alipay/qq
     * @param allay     渠道商
     * @return
     */
    public boolean uploadSingle(UploadContext context, String fileType, String allay) {
        UploadReqParam uploadReqParam = context.getUploadReqParam();
        // This writes into the context's shared request object, so ally and the defaulted settDate
        // carry over to the next companion and to later query calls.
        uploadReqParam.ally = allay;
        if (uploadReqParam.settDate == null) {
            uploadReqParam.settDate = new Date();
        }

        List<TradeSettleCash> tradeSettleCashes = commonDataBuilder.find(uploadReqParam);
        logger.info("find record count: {} with params: {}", tradeSettleCashes.size(), uploadReqParam);
        // A companion with no records counts as success, and no file is written or sent.
        if (tradeSettleCashes.size() <= 0) {
            return true;
        }
        context.setSettleCashes(tradeSettleCashes);

        String dir = ConfigManager.getStr("assets.file.storage.bucket.temp", "temp");
        // The local name is ulo.<yyyyMMdd>.<ally>.<fileType>.rsp inside the configured temp
        // directory, which defaults to "temp"; the same date also names the remote folder.
        File uploadFile = new File(dir + File.separator + "ulo." + timeFormat.format(uploadReqParam.settDate)
                + "." + allay + "." + fileType + ".rsp");

        StringBuilder sb = new StringBuilder();
        // The header goes first, then one row per record; both are built from the records just set
        // on the context.
        sb.append(commonDataBuilder.geneTitle(context));
        for (String single : commonDataBuilder.geneContent(context)) {
            sb.append(single);
        }

        try {
            FileUtils.writeStringToFile(uploadFile, sb.toString());
            SftpClient client = client();
            client.connect();
            try {
                client.cd("upload");
                String dateDir = timeFormat.format(uploadReqParam.settDate);
                // 创建日期目录，已存在时忽略
                try { client.mkdir(dateDir); } catch (Exception e) {
                    logger.warn("文件夹已存在，无需创建");
                }
                logger.info("upload {} to {}", uploadFile.getPath(), dateDir);
                client.uploadFile(uploadFile.getPath(),dateDir);
            } finally {
                // Disconnect runs whether or not the upload throws; an exception then reaches the
                // outer catch and the method returns false.
                client.disconnect();
            }

            return true;
        } catch (Exception e) {
            logger.error("", e);
            logger.warn("上传处理{}失败", uploadFile.getName());
        }
        return false;
    }

    @Override
    public boolean query(UploadContext context) {
        SftpClient client = client();
        // connect is called before the try, so an exception from it reaches the caller instead of
        // producing false.
        client.connect();
        try {
            UploadReqParam uploadReqParam = context.getUploadReqParam();
            String dir = ConfigManager.getStr("assets.file.storage.bucket.temp", "temp");
            // The remote path is upload/<yyyyMMdd>/crb.<yyyyMMdd>.rsp, saved locally under the
            // same name in the temp directory; settDate must already be set here, for example by
            // an earlier uploadSingle call.
            String fileName = "crb." + timeFormat.format(uploadReqParam.settDate) + ".rsp";
            String downloadFilePath =  dir + File.separator + fileName;
            client.cd("upload");
            client.retrieveFile(timeFormat.format(uploadReqParam.settDate) + "/" + fileName, downloadFilePath);
            // parse logs read errors rather than throwing them, so true here means the file was
            // downloaded, not that every line was applied.
            commonDataParser.parse(new File(downloadFilePath));
            return true;
        } catch (Exception e) {
            logger.warn("", e);
            logger.warn("下载文件失败");
        } finally {
            client.disconnect();
        }
        return false;
    }
}
