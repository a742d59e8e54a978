/*
 * Mutable bean for one delayed pay message, pairing a raw payload map with an attempt count, an
 * attempt time and order numbers. Its only logic is equality, which equals and hashCode base on
 * id.
 */
package com.talvofen.form.finder;

import java.util.Date;
import java.util.Map;

/**
 *  hr 代付延迟消息, 按 id 判断是否相同
 *
 */
public class HrAgentPayMsg {
    private String id;//唯一标识
    private int failNum;//拉取次数
    private Date snedTime;//拉取时间
    private Map msg;//拉取信息
    private int orderSign;//订单标识 1. 发起代付   2. 查询  3. 查余
    private Long settleNo;//结算单号
    private String outTradeNo;//查询使用

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getFailNum() {
        return failNum;
    }

    public void setFailNum(int failNum) {
        this.failNum = failNum;
    }

    public Date getSnedTime() {
        return snedTime;
    }

    public void setSnedTime(Date snedTime) {
        this.snedTime = snedTime;
    }

    public Map getMsg() {
        return msg;
    }

    public void setMsg(Map msg) {
        this.msg = msg;
    }

    public int getOrderSign() {
        return orderSign;
    }

    public void setOrderSign(int orderSign) {
        this.orderSign = orderSign;
    }

    public Long getSettleNo() {
        return settleNo;
    }

    public void setSettleNo(Long settleNo) {
        this.settleNo = settleNo;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    /**
     * Identity ignores failNum, msg and every other field, so updating them keeps the message
     * equal to earlier copies with the same id. The id must be set on the receiver before equals
     * is called; a null id on the other object simply yields false.
     */
    @Override
    public boolean equals(Object obj) {

        if(this == obj)
            return true;
        if(!(obj instanceof HrAgentPayMsg))
            return false;
        HrAgentPayMsg other = (HrAgentPayMsg) obj;
        return this.id.equals(other.id);

    }

    /**
     * Uses only id, which keeps it consistent with equals, and a null id hashes to 0. Changing id
     * while the object is in a HashSet, or is a HashMap key, leaves it unfindable there.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
