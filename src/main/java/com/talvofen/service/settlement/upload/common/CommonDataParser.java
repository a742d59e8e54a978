/*
 * Reads a comma-separated result file and sets the sync status of each TradeSettleCash named in
 * it. parse walks the lines until the first blank one. For each line it takes the record id from
 * the text before the underscore in the first field. It passes that id, with the sixth field, to
 * updateStatus, which maps the code to a stored status and saves the record.
 */
package com.talvofen.service.settlement.upload.common;

import com.avaje.ebean.Ebean;
import com.talvofen.commons.Libs;
import com.talvofen.domain.recon.TradeSettleCash;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CommonDataParser {
    private Logger logger = LoggerFactory.getLogger(CommonDataParser.class);

    /**
     * 解析查询文件
     * @param f
     */
    public void parse(File f) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(f));
            while (true) {
                String s = reader.readLine();
                // A blank line or end of file (readLine returns null) stops reading, so any lines
                // after a blank one are ignored.
                if (StringUtils.isBlank(s)) {
                    break;
                }

                String[] fields = s.split(",");
                // For "42_1" the id is 42; -1 is passed to Libs.toInt as its fallback value.
                Integer id = Libs.toInt(fields[0].substring(0, fields[0].indexOf("_")), -1);
                updateStatus(id, fields[5]);
            }
        } catch (FileNotFoundException e) {
            logger.warn("file not found", e);
        } catch (IOException e) {
            logger.warn("read file error", e);
        }
    }

    /**
     * 更新记账状态
     * @param id
     * @param ss
     * @return
     */
    public boolean updateStatus(Integer id, String ss) {
        // Code "1" becomes status 2 and "2" becomes 3; any other value, null included, becomes 1.
        Integer status = 1;
        if ("1".equals(ss)) {
            status = 2;
        } else if ("2".equals(ss)) {
            status = 3;
        }

        TradeSettleCash tradeSettleCash =  Ebean.find(TradeSettleCash.class, id);
        // When no record has this id, the method returns false and nothing is written.
        if (tradeSettleCash == null) {
            return false;
        }
        tradeSettleCash.setSyncStatus(status);
        tradeSettleCash.update();
        return true;
    }
}
