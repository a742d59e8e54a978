/*
 * Carries the outcome of reconciling one trade. result holds a level (0 success, 1 warning, 2
 * error) with an optional error code. The object also holds two TradeSettleMch records, a
 * settle-error record, and a trade state taken from Enums.Status success, refund or reverse
 * values. The level and the trade state are set independently. reset returns every field to its
 * starting value so one instance can be reused.
 */
package com.talvofen.service.recon;

import com.talvofen.commons.Enums;
import com.talvofen.domain.recon.TradeSettleError;
import com.talvofen.domain.recon.TradeSettleMch;

import java.io.Serializable;

/**
 * 用途：对账结果
 */
public class ReconResult implements Serializable {
    /**
     * These levels are instance fields rather than constants, and result is compared against them.
     */
    public int SUCCESS = 0;            //对了
    public int WARN = 1;            //警示 轻微错误 对账不通过
    public int ERROR = 2;            //结算错误 对账不通过

    public com.talvofen.supports.lib.Error code = null;
    public int result = 0;
    private TradeSettleMch mch1 = null;
    private TradeSettleMch mch2 = null;
    private TradeSettleError err = null;
    /**
     * Stays 0 until one of the setters stores an Enums.Status value; isTrade, isRefund and
     * isReverse compare against those same values.
     */
    private int tradeState = 0;

    public Boolean isSuccess() {
        return this.result == SUCCESS;
    }

    public Boolean isWarning() {
        return this.result == WARN;
    }

    public Boolean isErrors() {
        return this.result == ERROR;
    }

    // ※ 是否可以发起对账结算
    public Boolean isBanlance() {
        // True for levels 0 and 1, so a warning still allows settlement and only other levels
        // block it.
        return result == SUCCESS || this.result == WARN;
    }

    public void setSuccess() {
        this.result = SUCCESS;
    }

    public void setWarning() {
        this.result = WARN;
    }

    /**
     * warn and error set the level together with the code, while setWarning and setErrors change
     * only the level and keep any earlier code.
     */
    public void warn(com.talvofen.supports.lib.Error error) {
        this.result = WARN;
        this.code = error;
    }

    public void setErrors() {
        this.result = ERROR;
    }

    public void error(com.talvofen.supports.lib.Error error) {
        this.code = error;
        this.result = ERROR;
    }

    public void reset() {
        this.code = null;
        // Level 0 is SUCCESS, so a reset result reads as successful until something sets it
        // otherwise.
        this.result = 0;
        this.mch1 = null;
        this.mch2 = null;
        this.err = null;
        this.tradeState = 0;
    }

    public TradeSettleMch getMch1() {
        return mch1;
    }

    public void setMch1(TradeSettleMch mch1) {
        this.mch1 = mch1;
    }

    public TradeSettleMch getMch2() {
        return mch2;
    }

    public void setMch2(TradeSettleMch mch2) {
        this.mch2 = mch2;
    }

    public TradeSettleError getErr() {
        return err;
    }

    public void setErr(TradeSettleError err) {
        this.err = err;
    }

    public Integer getTradeState() {
        return tradeState;
    }

    /**
     * Stores the same SUCCESS status as setIsTrade.
     */
    public void setTradeState() {
        this.tradeState = Enums.Status.SUCCESS.val();
    }

    public void setIsRefund() {
        this.tradeState = Enums.Status.REFUND.val();
    }

    public void setIsReverse() {
        this.tradeState = Enums.Status.REVERSE.val();
    }

    public Boolean isTrade() {
        return Enums.Status.SUCCESS.val() == tradeState;
    }

    public Boolean isRefund() {
        return Enums.Status.REFUND.val() == tradeState;
    }

    public Boolean isReverse() {
        return Enums.Status.REVERSE.val() == tradeState;
    }

    public void setIsTrade() {
        this.tradeState = Enums.Status.SUCCESS.val();
    }

}
