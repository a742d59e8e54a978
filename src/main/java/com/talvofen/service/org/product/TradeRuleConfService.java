/*
 * Reads and saves the trade routing rule (TradeRuleConf) kept for a parent number. findUnique
 * filters by parent number and/or id and returns at most one row, possibly null. save updates the
 * row for the form's parent number or creates a new one from the form, and turns any exception
 * into TRADERULECONF_SAVE_FAIL.
 */
package com.talvofen.service.org.product;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.domain.payment.TradeRuleConf;
import com.talvofen.form.org.product.TradeRuleConfForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F.Either;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class TradeRuleConfService {

    /**
     * Log entries go under the ProductOpenService logger name.
     */
    private static Logger logger = LoggerFactory.getLogger(ProductOpenService.class);

    public Either<TradeRuleConf, Error> findUnique(TradeRuleConfForm form) {
        ExpressionList<TradeRuleConf> exp = Ebean.find(TradeRuleConf.class).where();

        if (StringUtils.isNotBlank(form.getParentNo())) {
            exp.eq("parentNo", form.getParentNo());
        }

        if (form.getId() != null) {
            exp.eq("id", form.getId());
        }

        // With neither filter set, this returns the first row of the table; with no match, Left
        // holds null.
        exp.setMaxRows(1);
        return Either.Left(exp.findUnique());
    }

    public Either<TradeRuleConf, Error> save(TradeRuleConfForm form) {
        //rulestate非自动时存入tradeType、tradeId，自动时置为空

        try {
            // The rule is looked up by parentNo only; the form's id is not used.
            TradeRuleConf conf = Ebean.find(TradeRuleConf.class).where().eq("parentNo", form.getParentNo()).findUnique();
            if (conf == null) {
                conf = new TradeRuleConf();
                // A new rule copies every form field, trade type and id included, whatever the
                // rule state.
                BeanUtils.copyProperties(form, conf);
            } else {
                // For an existing rule, the enabled state clears trade type and trade id to empty
                // strings; any other state takes them from the form.
                if (form.getRuleState() == Enums.State.ENABLED.val()) { //自动
                    conf.setTradeType("");
                    conf.setTradeId("");
                } else {
                    conf.setTradeType(form.getTradeType());
                    conf.setTradeId(form.getTradeId());
                }
            }
            conf.setRuleState(form.getRuleState());
            conf.setUpdateTime(new Date());
            conf.save();
            return Either.Left(conf);
        } catch (Exception e) {
            logger.error("交易路由保存失败TradeRuleConfService:", e);
            return Either.Right(FailCoding.TRADERULECONF_SAVE_FAIL);
        }
    }
}
